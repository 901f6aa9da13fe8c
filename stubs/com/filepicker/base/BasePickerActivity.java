// Stand-in for the file picker library's base activity (not served by any registry): reads the
// picker settings from the intent and shows the picker fragment made by the subclass.
package com.filepicker.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public abstract class BasePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "com.filepicker.base.START_PATH";
    public static final String EXTRA_MODE = "com.filepicker.base.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "com.filepicker.base.ALLOW_CREATE_DIR";
    public static final String EXTRA_ALLOW_EXISTING_FILE = "com.filepicker.base.ALLOW_EXISTING_FILE";
    /** Result extra: ArrayList of the chosen absolute paths. */
    public static final String EXTRA_PATHS = "com.filepicker.base.PATHS";

    public static final int MODE_FILE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            BasePickerFragment<File> fragment = createPickerFragment(
                    intent.getStringExtra(EXTRA_START_PATH),
                    intent.getIntExtra(EXTRA_MODE, MODE_FILE),
                    intent.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false),
                    intent.getBooleanExtra(EXTRA_ALLOW_EXISTING_FILE, false));
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    protected abstract BasePickerFragment<File> createPickerFragment(String initialDirectory, int selectionMode,
            boolean newFolderAllowed, boolean allowExistingFileSelection);
}
