/*
 * Robolectric tests of MusicPickerActivity as opened from MainActivity's add-music button, and of
 * what its result does to the current playlist. Files are created under Robolectric's external
 * storage directory. The picker is started with the exact intent MainActivity asked to start for a
 * result, and its rows are read straight from the list adapter. Its finishing result is then
 * handed back to MainActivity with receiveResult, and MainActivity's playlist and list are
 * checked.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.filepicker.base.BasePickerActivity;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.customComponents.MusicPickerActivity;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding music from the phone's storage through the picker, and playing it. */
public class MusicPickerTest extends AppTestSupport {

    /**
     * Set by openPicker; press delivers the picker's result to this activity.
     */
    private MainActivity main;
    /**
     * The request intent; receiveResult needs it to match the result to MainActivity's request.
     */
    private Intent started;

    /** A Music folder on the phone's storage: two audio files, a text file and a subfolder. */
    private static File musicFolder() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // mkdirs and createNewFile return false when the folder or file already exists, so these
        // assertions allow only one call per test.
        assertTrue(new File(music, "Albums").mkdirs());
        for (String name : new String[] {"b.ogg", "A.MP3", "notes.txt"}) {
            assertTrue(new File(music, name).createNewFile());
        }
        return music;
    }

    private Activity openPicker() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.addMusicBtn).performClick();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MusicPickerActivity.class, started).setup().get();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match. A
     * null text matches any view of the type. A non-null text casts the view to TextView, so text
     * searches are only made with TextView types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> rows(Activity picker) {
        ListView list = find(picker.getWindow().getDecorView(), ListView.class, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row each time, and each row's root is
            // read as a TextView.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void tap(Activity picker, String row) {
        int position = rows(picker).indexOf(row);
        // The row text is the failure message, so a missing row names itself.
        assertTrue(row, position >= 0);
        // The position is passed as both position and id, with no row view.
        find(picker.getWindow().getDecorView(), ListView.class, null).performItemClick(null, position, position);
    }

    private void press(Activity picker, String button) {
        find(picker.getWindow().getDecorView(), TextView.class, button).performClick();
        // The button must finish the picker; only then are its result code and intent handed to
        // MainActivity, as if it had returned.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void pickerListsFoldersAndAudioFilesOnly() throws Exception {
        musicFolder();
        Activity picker = openPicker();
        tap(picker, "Music");
        // The parent entry ".." comes first, then folders, then audio files by name regardless of
        // case (A.MP3 before b.ogg). The upper-case extension is accepted, and notes.txt is left
        // out.
        assertEquals(Arrays.asList("..", "Albums", "A.MP3", "b.ogg"), rows(picker));
    }

    @Test
    public void pickedFilesAreAddedAndOnePlays() throws Exception {
        File music = musicFolder();
        String a = new File(music, "A.MP3").getAbsolutePath();
        String b = new File(music, "b.ogg").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song A");
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        // Only A gets metadata. The duration string "185000" becomes the long 185000 on the entry,
        // while b falls back to its file name and a duration of 0.
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        Activity picker = openPicker();
        tap(picker, "Music");
        tap(picker, "A.MP3");
        tap(picker, "b.ogg");
        press(picker, "OK");

        ArrayList<MediaEntry> entries = PlaylistManager.getInstance().currentPlayList.entries;
        assertEquals(2, entries.size());
        PhoneFile first = (PhoneFile) entries.get(0);
        PhoneFile second = (PhoneFile) entries.get(1);
        assertEquals(Arrays.asList(a, "Song A", "Band", 185000L), Arrays.asList(first.path, first.name, first.artist, first.duration));
        // No metadata: the file name is the name.
        assertEquals(Arrays.asList(b, "b.ogg", 0L), Arrays.asList(second.path, second.name, second.duration));

        // The user taps the first row to play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(a)), new ShadowMediaPlayer.MediaInfo(185000, 0));
        // Media info is registered first, because the shadow player cannot play a path it knows
        // nothing about.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.playList);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemsRoot).performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        assertEquals("Song A", ((TextView) main.findViewById(R.id.nowPlaying)).getText().toString());
    }

    @Test
    public void missingStartFolderOpensExternalStorage() {
        String storage = Environment.getExternalStorageDirectory().getPath();
        // A folder that does not exist and an absent start path must both open external storage.
        // String.valueOf gives the null case a readable failure message.
        for (String start : new String[] {storage + "/missing", null}) {
            Intent intent = new Intent(app(), MusicPickerActivity.class).putExtra(BasePickerActivity.EXTRA_START_PATH, start);
            Activity picker = Robolectric.buildActivity(MusicPickerActivity.class, intent).setup().get();
            ListView list = find(picker.getWindow().getDecorView(), ListView.class, null);
            // The path label is read as the first child of the list's parent.
            TextView path = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
            assertEquals(String.valueOf(start), storage, path.getText().toString());
        }
    }

    @Test
    public void cancellingAddsNothing() throws Exception {
        musicFolder();
        Activity picker = openPicker();
        tap(picker, "Music");
        tap(picker, "A.MP3");
        press(picker, "Cancel");
        // Even though A.MP3 was ticked, Cancel must leave both the playlist and the adapter empty.
        assertEquals(0, PlaylistManager.getInstance().currentPlayList.entries.size());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.playList)).getAdapter().getItemCount());
    }
}
