/*
 * Wraps a single SharedPreferences file, named after the package plus ".PREF_NAME" and opened in
 * private mode, behind one lazily created instance. Every write uses apply, so later reads in
 * memory see the value at once while the disk write happens in the background. A string list is
 * stored as its count under the key plus one entry per index, named key0, key1 and so on. Only the
 * first context passed to getInstance is used; later contexts are ignored.
 */
package com.zallalin.aplication.template.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PrefStore {
    private static PrefStore instance = null;
    private final SharedPreferences prefs;

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public static synchronized PrefStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    private PrefStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + ".PREF_NAME", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    /**
     * Removes the entries of the previous list by its stored count, then writes the new count and
     * an indexed entry for each value.
     */
    public void putStringList(String key, ArrayList<String> values) {
        SharedPreferences.Editor editor = prefs.edit();

        int size = prefs.getInt(key, 0);
        for(int i = 0; i < size; i++) {
            editor.remove(key + String.valueOf(i));
        }

        if(size == values.size()) {
            editor.putInt(key, 0);
        }
        editor.apply();


        editor.putInt(key, values.size());
        for(int i = 0; i < values.size(); i++) {
            editor.putString(key + String.valueOf(i), values.get(i));
        }

        editor.apply();
    }

    /**
     * An index missing from the store comes back as an empty string, and a missing count gives an
     * empty list.
     */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> values = new ArrayList<String>();
        int size = prefs.getInt(key, 0);
        for(int i = 0; i < size; i++) {
            values.add(prefs.getString(key + String.valueOf(i), ""));
        }

        return values;
    }
}
