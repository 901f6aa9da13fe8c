/*
 * Robolectric tests of the main screen's save-playlist and new-playlist dialogs, checked through
 * the state they leave in the PlaylistManager singleton (pm). main(...) seeds the current playlist
 * with the given songs before building MainActivity. saveDialog opens the save dialog and gives it
 * window focus, and saveAs types a name and presses save. The assertions then read savedPlayLists
 * and the current playlist's name and entries, and the new-playlist test also checks the music
 * service's play state and the main screen's list and now-playing text.
 */
package com.zallalin.aplication.template;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.*;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's save-playlist and new-playlist dialogs. */
public class SavePlaylistDialogTest extends AppTestSupport {

    /** The main screen showing the given songs as the current playlist. */
    private static MainActivity main(String... songs) {
        // The playlist is replaced before the activity is built, so the main screen's setup
        // already sees these songs.
        pm().currentPlayList = new Playlist();
        for (String s : songs) pm().currentPlayList.entries.add(song(s));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog saveDialog(MainActivity main) {
        main.findViewById(R.id.savePlaylistBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives the dialog's window focus before the test touches it, so anything the dialog does
        // on gaining focus has already run.
        d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return d;
    }

    private static EditText name(Dialog d) {
        return d.findViewById(R.id.playlistName);
    }

    private static void saveAs(MainActivity main, String name) {
        Dialog d = saveDialog(main);
        name(d).setText(name);
        d.findViewById(R.id.save).performClick();
    }

    private static List<String> names(List<?> items) {
        List<String> out = new ArrayList<>();
        // Playlists and media entries are both read by their name field, so one helper serves
        // savedPlayLists and a playlist's entries.
        for (Object o : items) out.add(o instanceof Playlist ? ((Playlist) o).name : ((MediaEntry) o).name);
        return out;
    }

    @Test
    public void savingNamesTheCurrentPlaylist() {
        MainActivity main = main("a", "b");
        saveAs(main, "Road trip");
        assertEquals("Road trip", pm().currentPlayList.name);
        assertEquals(asList("Road trip"), names(pm().savedPlayLists));
        assertEquals(asList("a", "b"), names(pm().savedPlayLists.get(0).entries));
        // Opening the dialog again shows the name the current playlist was saved under.
        assertEquals("Road trip", name(saveDialog(main)).getText().toString());
    }

    @Test
    public void savingUnderATakenNameAddsASuffix() {
        MainActivity main = main("a");
        // The first save keeps "Mix", the second becomes "Mix(1)" and the third "Mix(2)", and none
        // replaces another.
        for (int i = 0; i < 3; i++) saveAs(main, "Mix");
        assertEquals(asList("Mix", "Mix(1)", "Mix(2)"), names(pm().savedPlayLists));
    }

    @Test
    public void overwriteShowsOnlyForATakenNameAndReplacesItsEntries() {
        MainActivity main = main("x");
        saveAs(main, "Mix");
        saveAs(main, "Other");
        // After this "y" is added, the current playlist differs from both saved copies, which
        // still hold only "x".
        pm().currentPlayList.entries.add(song("y"));
        Dialog d = saveDialog(main);
        View overwrite = d.findViewById(R.id.overwrite);
        List<Float> weights = new ArrayList<>();
        // The dialog opens with the taken name "Other" filled in, then the user types.
        for (String typed : asList("Other", "Mi", "Mix", "Mixes", "Mix")) {
            // setText is skipped when the text already matches, so the first step checks the
            // prefilled "Other" without changing the text.
            if (!typed.equals(name(d).getText().toString())) name(d).setText(typed);
            // Advances the main looper by 600 ms, so work the dialog posts with a delay after the
            // text changes has run before the weight is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            weights.add(((LinearLayout.LayoutParams) overwrite.getLayoutParams()).weight);
        }
        // A weight of 1 shows the overwrite button and 0 collapses it. Taken names ("Other",
        // "Mix") give 1, and untaken ones ("Mi", "Mixes") give 0.
        assertEquals(asList(1f, 0f, 1f, 0f, 1f), weights);
        // Overwrite closes the dialog and gives the existing "Mix" the current entries x and y. It
        // adds no new list, and "Other" keeps just x.
        overwrite.performClick();
        assertFalse(d.isShowing());
        assertEquals(asList("Mix", "Other"), names(pm().savedPlayLists));
        assertEquals(asList("x", "y"), names(pm().savedPlayLists.get(0).entries));
        assertEquals(asList("x"), names(pm().savedPlayLists.get(1).entries));
    }

    @Test
    public void enterSavesATypedNameButNotAnEmptyOne() {
        Dialog d = saveDialog(main("a"));
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Enter on an empty name is still consumed (true), but the dialog stays open and nothing
        // is saved.
        assertTrue(name(d).dispatchKeyEvent(enter));
        assertTrue(d.isShowing());
        assertTrue(pm().savedPlayLists.isEmpty());
        name(d).setText("Evening");
        name(d).dispatchKeyEvent(enter);
        assertFalse(d.isShowing());
        assertEquals(asList("Evening"), names(pm().savedPlayLists));
    }

    @Test
    public void newPlaylistEmptiesAndStopsTheCurrentOneUnlessCancelled() {
        MainActivity main = main("a", "b");
        // Registers 60000 ms of media info for this file path, so the shadow media player can
        // start the first song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.playButton.performClick();
        // Play sends intents to the music service, and they must be delivered before playState
        // changes.
        deliverServiceIntents();
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        RecyclerView list = main.findViewById(R.id.playList);
        TextView nowPlaying = main.findViewById(R.id.nowPlaying);

        main.findViewById(R.id.newPlaylistBtn).performClick();
        // Cancel must leave playback, both list rows and the now-playing title exactly as they
        // were.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a", nowPlaying.getText().toString());

        main.findViewById(R.id.newPlaylistBtn).performClick();
        // Continue stops playback, empties the current playlist and its list view, and clears the
        // now-playing text.
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBtn).performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_STOPPED, MusicService.playState);
        assertTrue(pm().currentPlayList.entries.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", nowPlaying.getText().toString());
    }
}
