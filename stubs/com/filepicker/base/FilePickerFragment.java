// Stand-in for the file picker library's file fragment (not served by any registry): the picker
// working on java.io.File.
package com.filepicker.base;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickerFragment extends BasePickerFragment<File> {

    @Override
    protected File getItem(String path) {
        return new File(path);
    }

    @Override
    protected String getFullPath(File item) {
        return item.getAbsolutePath();
    }

    @Override
    protected String getName(File item) {
        return item.getName();
    }

    @Override
    protected boolean isDir(File item) {
        return item.isDirectory();
    }

    @Override
    protected File getParent(File item) {
        return item.getAbsoluteFile().getParentFile();
    }

    /** The folder's visible entries; an unreadable folder lists nothing. */
    @Override
    protected List<File> listItems(File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir.canRead() ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (isItemVisible(file)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /** Whether the entry is listed; all are by default. */
    protected boolean isItemVisible(File file) {
        return true;
    }
}
