/*
 * Robolectric tests of PlaylistsActivity opened from MainActivity, and of saved and current
 * playlists outliving a restart. Saved playlists are either added to pm() directly or saved
 * through MainActivity's save dialog. The playlists screen is started with the intent MainActivity
 * requested, and its result is handed back with receiveResult. Row positions and drag targets
 * count the rater and feedback rows that follow the third row. restart destroys the activity, runs
 * resetProcessState and the application's onCreate, then builds a new MainActivity.
 */
package com.zallalin.aplication.template;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.filepicker.base.BasePickerActivity;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.*;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The saved playlists screen, and saved playlists across a restart. */
public class PlaylistsTest extends AppTestSupport {

    /**
     * Replaced by restart, so each teardown acts on the activity that is current.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Set by openPlaylists and used by rows, row, list and leave.
     */
    private ActivityController<PlaylistsActivity> screen;

    /** The main screen showing song "x", with playlists saved before, each holding one song. */
    private MainActivity main(String... saved) {
        // For example main("Rock") saves a playlist "Rock" holding one song named "rock".
        for (String n : saved) {
            Playlist p = new Playlist();
            p.name = n;
            p.entries.add(song(n.toLowerCase()));
            pm().savedPlayLists.add(p);
        }
        // A mutable ArrayList is passed rather than the fixed-size result of asList, since tests
        // later add entries to the current playlist.
        pm().currentPlayList = new Playlist(new ArrayList<>(asList(song("x"))));
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    private static void saveAs(MainActivity main, String name) {
        main.findViewById(R.id.savePlaylistBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlistName)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
    }

    /** Texts of a view in a list's rows; rows without it (rater, feedback) are skipped. */
    private static List<String> texts(Activity activity, int listId, int textId) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The holder is null for a row that is not laid out, which is why idle runs first.
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    private static List<String> titles(MainActivity main) {
        return texts(main, R.id.playList, R.id.songTitle);
    }

    private List<String> rows() {
        return texts(screen.get(), R.id.playListsList, R.id.playListName);
    }

    private RecyclerView list() {
        return screen.get().findViewById(R.id.playListsList);
    }

    private View row(int position, int id) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private List<String> openPlaylists(MainActivity main) {
        main.findViewById(R.id.playlistsBtn).performClick();
        // The screen is built from the intent MainActivity started for a result.
        screen = Robolectric.buildActivity(PlaylistsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        return rows();
    }

    /** Clicks a row (-1: the back icon), then hands the result to the main screen. */
    private void leave(MainActivity main, int position) {
        (position < 0 ? screen.get().findViewById(R.id.back) : row(position, R.id.itemsRoot)).performClick();
        // The screen's own intent serves as the request, and it is destroyed afterwards, so the
        // next openPlaylists starts a fresh one.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
    }

    /** Swipes the row open, then clicks the delete button it reveals. */
    private void delete(int position) {
        ((SwipeRevealLayout) row(position, R.id.swipe_layout)).open(false);
        // open(false) skips the animation, so the delete button is visible at once.
        assertEquals(View.VISIBLE, row(position, R.id.delete_layout).getVisibility());
        row(position, R.id.delete_layout).performClick();
    }

    /** Moves the row at from to to, one row at a time, as ItemTouchHelper does during a drag. */
    private void drag(int from, int to) throws Exception {
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // ItemTouchHelper attaches itself to the list as an item decoration, and the first
        // decoration is taken to be that helper.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list().getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = list().findViewHolderForAdapterPosition(from);
        int step = Integer.signum(to - from);
        // For example drag(5, 2) steps by -1 over targets 4, 3 and 2. The rater and feedback rows
        // at 4 and 3 refuse the drop, so only the move onto row 2 happens.
        for (int p = from + step; p != to + step; p += step) {
            RecyclerView.ViewHolder target = list().findViewHolderForAdapterPosition(p);
            // Every move that is allowed must report success.
            if (callback.canDropOver(list(), dragged, target)) assertTrue(callback.onMove(list(), dragged, target));
        }
    }

    /** Ends the app and starts it again as a new process would, keeping the preferences. */
    private MainActivity restart() throws Exception {
        mainController.pause().stop().destroy();
        resetProcessState();
        // app().onCreate() runs again, as a fresh process would call it.
        app().onCreate();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    @Test
    public void savedPlaylistsAreListedAndFilteredByName() throws Exception {
        MainActivity main = main("Rock", "Pop rock", "Blues");
        saveAs(main, "Road trip");
        assertEquals(asList("Rock", "Pop rock", "Blues", "Road trip"), openPlaylists(main));
        EditText search = screen.get().findViewById(R.id.search);
        search.setText("ROCK");
        // "ROCK" matches "Rock" and "Pop rock" ignoring case. The count of 2 shows the extra rows
        // are gone while filtering.
        idleUntil(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(asList("Rock", "Pop rock"), rows());
        assertEquals(View.GONE, row(0, R.id.drag).getVisibility());
        search.setText("");
        // 6 is the four playlists plus the rater and feedback rows.
        idleUntil(() -> list().getAdapter().getItemCount() == 6);
        assertEquals(asList("Rock", "Pop rock", "Blues", "Road trip"), rows());
        assertEquals(View.VISIBLE, row(0, R.id.drag).getVisibility());
    }

    @Test
    public void draggingReordersRowsButNotOntoTheRaterAndFeedbackRows() throws Exception {
        openPlaylists(main("Rock", "Jazz", "Pop", "Blues"));
        drag(0, 1);
        assertEquals(asList("Jazz", "Rock", "Pop", "Blues"), rows());
        // Rows 4 and 3 are the feedback and rater rows, so dragging Blues from row 5 up to 3 moves
        // nothing.
        drag(5, 3);
        assertEquals(asList("Jazz", "Rock", "Pop", "Blues"), rows());
        drag(5, 2);
        assertEquals(asList("Jazz", "Rock", "Blues", "Pop"), rows());
        // The reorder also changes pm()'s saved list, not just the rows on screen.
        assertEquals("Blues", pm().savedPlayLists.get(2).name);
    }

    @Test
    public void deletingARevealedRowRemovesItAndStopsItWhenCurrent() {
        MainActivity main = main("Rock", "Jazz");
        // Naming the current playlist "Rock" makes deleting Rock a deletion of the current
        // playlist.
        pm().currentPlayList.name = "Rock";
        openPlaylists(main);
        delete(1);
        // Deleting a playlist that is not current starts no service.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(asList("Rock"), rows());
        delete(0);
        assertEquals(MusicService.ACTION_STOP, shadowOf(app()).getNextStartedService().getAction());
        assertEquals(asList(), rows());
        assertTrue(pm().savedPlayLists.isEmpty());
        leave(main, -1);
        assertEquals(asList(), titles(main));
        // With the current playlist deleted, the main screen shows no rows and an empty
        // now-playing text.
        assertEquals("", ((TextView) main.findViewById(R.id.nowPlaying)).getText().toString());
    }

    @Test
    public void openingAPlaylistMakesItCurrentOnTheMainScreen() {
        MainActivity main = main("Rock", "Jazz");
        openPlaylists(main);
        leave(main, 1);
        assertEquals("Jazz", pm().currentPlayList.name);
        assertEquals(asList("jazz"), titles(main));
        assertEquals("jazz", ((TextView) main.findViewById(R.id.nowPlaying)).getText().toString());
    }

    @Test
    public void rowsAfterTheRaterAndFeedbackRowsActOnTheirOwnPlaylist() {
        MainActivity main = main("Rock", "Jazz", "Pop", "Blues", "Soul");
        openPlaylists(main);
        // Rows are Rock, Jazz, Pop, rater, feedback, Blues, Soul, so row 5 is Blues. After the
        // delete, Soul moves into row 5, and its row must not be left swiped open.
        delete(5);
        assertEquals(asList("Rock", "Jazz", "Pop", "Soul"), rows());
        assertFalse(((SwipeRevealLayout) row(5, R.id.swipe_layout)).isOpened());
        leave(main, 5);
        assertEquals(asList("soul"), titles(main));
    }

    @Test
    public void savedPlaylistsComeBackAfterARestart() throws Exception {
        MainActivity main = main();
        // Entry names, a radio URL with query parameters and %20, and a thumbnail URL all carry
        // characters that a stored text format may need to escape, and each must come back
        // unchanged.
        pm().currentPlayList.entries.get(0).name = "Tom & Jerry <Live> 50%";
        RadioStream radio = new RadioStream();
        radio.name = "Radio <FM> & Co";
        radio.url = "http://radio.example/live?a=1&b=2%20";
        VideoStream video = new VideoStream();
        video.name = "Clip <\"100%\">";
        video.thumbUrl = "http://img.example/1.jpg?w=1&h=2";
        video.duration = 90;
        pm().currentPlayList.entries.addAll(asList(radio, video));
        saveAs(main, "Rock & <\"100%\">");
        saveAs(main, "Jazz");

        // Besides the saved playlists, the current playlist's three entries also have to come back
        // after the restart.
        main = restart();
        assertEquals(asList("Rock & <\"100%\">", "Jazz"), openPlaylists(main));
        List<MediaEntry> back = pm().savedPlayLists.get(0).entries;
        assertEquals("Tom & Jerry <Live> 50%", back.get(0).name);
        assertEquals(radio.url, ((RadioStream) back.get(1)).url);
        assertEquals(video.thumbUrl, ((VideoStream) back.get(2)).thumbUrl);
        assertEquals(90, ((VideoStream) back.get(2)).duration);
        assertEquals(asList("Tom & Jerry <Live> 50%", "Radio <FM> & Co", "Clip <\"100%\">"), titles(main));
    }

    @Test
    public void newUserSavesTwoPlaylistsRestartsOpensTheFirstAndDeletesTheSecond() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        addMusic(main, "a", "b");
        saveAs(main, "First");
        // A new playlist followed by continue leaves the current playlist empty, so only c is
        // added to it and saved as "Second".
        main.findViewById(R.id.newPlaylistBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBtn).performClick();
        addMusic(main, "c");
        saveAs(main, "Second");

        main = restart();
        // After the restart, the main screen shows the last current playlist, "Second".
        assertEquals(asList("c.mp3"), titles(main));
        assertEquals(asList("First", "Second"), openPlaylists(main));
        leave(main, 0);
        assertEquals(asList("a.mp3", "b.mp3"), titles(main));
        openPlaylists(main);
        delete(1);
        leave(main, -1);
        // Deleting the saved "Second" playlist leaves the current "First" rows untouched, and
        // after a further restart only "First" is still listed.
        assertEquals(asList("a.mp3", "b.mp3"), titles(main));
        assertEquals(asList("First"), openPlaylists(restart()));
    }

    private static void addMusic(MainActivity main, String... files) {
        main.findViewById(R.id.addMusicBtn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        // Paths are built under /sdcard/Music, and the rows show each file's name, such as
        // "a.mp3".
        for (String f : files) paths.add("/sdcard/Music/" + f + ".mp3");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(BasePickerActivity.EXTRA_PATHS, paths));
    }
}
