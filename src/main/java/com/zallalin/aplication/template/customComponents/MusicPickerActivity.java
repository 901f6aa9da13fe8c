/*
 * Builds the picker fragment for a file-browsing activity and gives it a start directory. The
 * requested path is used when it names an existing directory, and otherwise the external storage
 * root is used. The selection mode and folder flags pass through to setup unchanged.
 */
package com.zallalin.aplication.template.customComponents;

import android.os.Environment;

import com.filepicker.base.BasePickerActivity;
import com.filepicker.base.BasePickerFragment;

import java.io.File;
import java.util.ArrayList;

public class MusicPickerActivity extends BasePickerActivity
{

	private static ArrayList<Object> items = null;

	@Override
	protected BasePickerFragment<File> createPickerFragment(String initialDirectory,int selectionMode, boolean newFolderAllowed, boolean allowExistingFileSelection)
	{
	
		BasePickerFragment<File> fileChooser = new MusicPickerFragment();

		if (initialDirectory!=null )
		{
			File directory = new File(initialDirectory);

			// isDirectory is false both for a missing path and for a plain file, so either case
			// falls back to external storage.
			if (directory.isDirectory())
			{
				fileChooser.setup(initialDirectory, selectionMode, newFolderAllowed, allowExistingFileSelection);
			}
			else
			{
				fileChooser.setup(Environment.getExternalStorageDirectory().getPath(), selectionMode, newFolderAllowed, allowExistingFileSelection);
			}
		}
		else
		{
			fileChooser.setup(Environment.getExternalStorageDirectory().getPath(), selectionMode, newFolderAllowed, allowExistingFileSelection);
		}

		return fileChooser;
	}

	
	
}
