/*
 * Narrows the picker's listing to directories plus files whose extension is in a fixed audio set;
 * the check uses only the name and never reads the file's contents.
 */
package com.zallalin.aplication.template.customComponents;

import com.filepicker.base.FilePickerFragment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File picker fragment that lists only folders and audio files (recognised by extension).
 */
public class MusicPickerFragment extends FilePickerFragment {

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "ogg", "oga", "opus", "wav", "flac", "wma", "amr", "mid", "midi", "3gp", "mka"));

    @Override
    protected boolean isItemVisible(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        // lastIndexOf takes the final suffix, so song.backup.mp3 matches on mp3; a name with no
        // dot, or ending in a dot, is hidden, and lower-casing in the ROOT locale lets SONG.MP3
        // match.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
