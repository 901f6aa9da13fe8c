/*
 * Finds skin resources by name, built as skin_ plus PlaylistManager.currentSkin plus a suffix, so
 * the same suffix resolves to another resource once the skin changes. On every resume it calls
 * onCmsLoaded with the cms_native string, and subclasses that show ads override that hook to
 * reload them.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.Context;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;

/**
 * Base of every screen: looks up the current skin's drawables and colours, and asks for the CMS
 * native ads each time a screen comes to the front.
 */
public class BaseActivity extends Activity {

    /**
     * The drawable named skin_<currentSkin>_<name>, or 0 when there is none.
     */
    public static int getDrawableId(String name, Context context) {
        // getIdentifier searches only this app's package, and the whole name changes with
        // currentSkin.
        return context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_" + name, "drawable", context.getPackageName());
    }

    /**
     * The colour resource named skin_<currentSkin>_<name>.
     */
    public static int getThemeColor(String name, Context context) {
        int colorId = context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_" + name, "color", context.getPackageName());
        // The lookup runs again on every call. Callers such as loadColorPreferences cache the
        // result and have to call again after a skin change.
        return context.getResources().getColor(colorId);
    }

    protected void applyTheme() {
    }

    /**
     * Called with the name of the CMS ads to load; screens that show ads override it.
     */
    public void onCmsLoaded(String appName) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onCmsLoaded(getString(R.string.cms_native));
    }
}
