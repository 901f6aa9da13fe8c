// Stand-in for the file picker library's base activity (not served by any registry): reads the
// picker settings from the intent and shows the picker fragment made by the subclass.
package com.filepicker.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

public abstract class BasePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "com.filepicker.base.START_PATH";
    public static final String EXTRA_MODE = "com.filepicker.base.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "com.filepicker.base.ALLOW_CREATE_DIR";
    public static final String EXTRA_ALLOW_EXISTING_FILE = "com.filepicker.base.ALLOW_EXISTING_FILE";
    /** Result extra: ArrayList of the chosen absolute paths. */
    public static final String EXTRA_PATHS = "com.filepicker.base.PATHS";

    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;
    public static final int MODE_FILE_AND_DIR = 2;

    private static final String STATE_CONTAINER_ID = "com.filepicker.base.CONTAINER_ID";

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps its container id, so the restored fragment finds its place.
        containerId = savedInstanceState != null ? savedInstanceState.getInt(STATE_CONTAINER_ID) : 0;
        if (containerId == 0) {
            containerId = View.generateViewId();
        }
        FrameLayout content = new FrameLayout(this);
        content.setId(containerId);
        setContentView(content);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            BasePickerFragment<File> fragment = createPickerFragment(
                    intent.getStringExtra(EXTRA_START_PATH),
                    intent.getIntExtra(EXTRA_MODE, MODE_FILE),
                    intent.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false),
                    intent.getBooleanExtra(EXTRA_ALLOW_EXISTING_FILE, false));
            getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    protected abstract BasePickerFragment<File> createPickerFragment(String initialDirectory, int selectionMode,
            boolean newFolderAllowed, boolean allowExistingFileSelection);
}
