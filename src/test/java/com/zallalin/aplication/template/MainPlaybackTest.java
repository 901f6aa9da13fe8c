/*
 * Robolectric tests that drive MainActivity with taps and simulated time, then read MusicService's
 * static playState, PlaylistManager's static currentTrackIndex and the activity's views. Every
 * test starts from the same playlist built in the @Before method: two phone files of 60 and 90
 * seconds and a 120-second video stream. That playlist is made PlaylistManager's current playlist
 * before the activity is created. Clicks that reach the service are followed by
 * deliverServiceIntents, and time is moved with the main looper's idleFor or with playFor, so each
 * assertion sees the state after a known number of simulated seconds.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.VideoStream;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** The main screen's playlist and player: MainActivity, CurrentPlaylistAdapter and MusicService. */
public class MainPlaybackTest extends AppTestSupport {

    /**
     * The very list object the activity plays from, so tests that append to it, or compare its
     * entries by identity after a delete or a drag, act on the live playlist.
     */
    private Playlist playlist;
    /**
     * Kept so theCurrentPlaylistIsBackAfterARestart can pause, stop and destroy the first activity
     * before building a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startWithPlaylist() {
        playlist = new Playlist();
        playlist.entries.add(phoneFile("Alpha", "/sdcard/Music/alpha.mp3", 60000));
        playlist.entries.add(phoneFile("Beta", "/sdcard/Music/beta.mp3", 90000));
        VideoStream video = new VideoStream();
        video.name = "Gamma video";
        video.videoId = "gammaVid001";
        video.duration = 120000;
        playlist.entries.add(video);
        // The playlist must be in place before buildActivity, because setup() runs the activity
        // through create and resume, and the rows are expected to be showing when setup returns.
        PlaylistManager.getInstance().currentPlayList = playlist;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private PhoneFile phoneFile(String name, String path, int duration) {
        PhoneFile file = new PhoneFile();
        file.name = name;
        file.path = path;
        file.duration = duration;
        // ShadowMediaPlayer can only play a data source that has MediaInfo registered for it. The
        // entry's own duration is reused here, so the shadow track ends exactly when the entry
        // says it should, which the completion tests rely on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.playList);
    }

    private View row(int position, int viewId) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for such a row; tests call idle() after the list changes and before the next
        // row lookup.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private void tapRow(int position) {
        row(position, R.id.itemsRoot).performClick();
        // A row tap starts work in MusicService, so its intents are delivered here before the
        // caller asserts on playState.
        deliverServiceIntents();
    }

    private int playButtonIcon() {
        // Reads the resource id the current drawable was created from; tests compare it with
        // BaseActivity.getDrawableId for "pause_btn" or "play_btn".
        return shadowOf(main.playButton.getDrawable()).getCreatedFromResId();
    }

    private String time() {
        return main.timeText.getText().toString();
    }

    @Test
    public void tappingARowPlaysItAndTheTimeMoves() {
        tapRow(1);
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        assertEquals(1, PlaylistManager.currentTrackIndex);
        assertEquals("Beta", ((android.widget.TextView) main.findViewById(R.id.nowPlaying)).getText().toString());
        assertEquals(BaseActivity.getDrawableId("pause_btn", main), playButtonIcon());
        // After three simulated seconds of Beta, the time reads "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", time());

        // Clicking the time switches it to remaining time: after one more second, 4 of Beta's 90
        // seconds are gone, so 86 remain and the display reads "-01:26".
        main.timeText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("-01:26", time());
    }

    @Test
    public void playPauseToggles() {
        tapRow(0);
        main.playButton.performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_PAUSED, MusicService.playState);
        assertEquals(BaseActivity.getDrawableId("play_btn", main), playButtonIcon());
        main.playButton.performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
    }

    @Test
    public void seekingMovesThePosition() {
        tapRow(0);
        // The max is set to Alpha's 60000 ms, and the listener is called directly with fromUser
        // true, as a drag would call it. The position 30000 plus one more second of play gives
        // "00:31".
        main.seekBar.setMax(60000);
        shadowOf(main.seekBar).getOnSeekBarChangeListener().onProgressChanged(main.seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:31", time());
    }

    @Test
    public void atCompletionTheNextRowPlays() {
        tapRow(0);
        // Alpha lasts 60 seconds, so 61 seconds take it past its end and index 1, Beta, starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, PlaylistManager.currentTrackIndex);
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        // Beta's 90 seconds end within the next 91, and index 2, the video stream, takes over and
        // shows the video player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(MainActivity.videoPlayerShown);
    }

    @Test
    public void aVideoRowShowsTheVideoPlayerAndAPhoneRowHidesIt() {
        tapRow(2);
        assertTrue(MainActivity.videoPlayerShown);
        assertEquals(View.VISIBLE, main.findViewById(R.id.videoContainer).getVisibility());
        assertEquals("gammaVid001", main.videoPlayer.getVideoId());
        assertTrue(main.videoPlayer.isPlaying());

        // While a video row is current, the play button pauses the video player itself.
        main.playButton.performClick();
        assertFalse(main.videoPlayer.isPlaying());

        // Going back to a phone-file row hides the video container again.
        tapRow(0);
        assertFalse(MainActivity.videoPlayerShown);
        assertEquals(View.GONE, main.findViewById(R.id.videoContainer).getVisibility());
    }

    private VideoStream video(String name, String videoId, long duration) {
        VideoStream video = new VideoStream();
        video.name = name;
        video.videoId = videoId;
        video.duration = duration;
        return video;
    }

    /** Lets the given seconds pass in small steps, frames paused, handing on what the app starts. */
    private void playFor(int seconds) {
        // Choreographer frames are paused for the whole loop and are left paused afterwards.
        ShadowChoreographer.setPaused(true);
        // Four 250 ms steps per second, so playFor(4) is 16 steps. Intents are delivered after
        // each step, so when one entry ends and starts the next, that start is handled within the
        // same call.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            deliverServiceIntents();
        }
    }

    @Test
    public void theEndOfAVideoPlaysTheNextEntryAndTheLastEndStops() {
        // The three appended entries take indices 3 to 5. Starting on Gamma (120 s), 121 seconds
        // pass its end and Delta (3 s) starts. Four more seconds pass Delta and start Epsilon, a
        // phone file of 2 s, which hides the video. Three more start Zeta (2 s). Three more pass
        // the last entry, which stops the service and puts back the play icon.
        playlist.entries.add(video("Delta video", "deltaVid002", 3000));
        playlist.entries.add(phoneFile("Epsilon", "/sdcard/Music/epsilon.mp3", 2000));
        playlist.entries.add(video("Zeta video", "zetaVid003", 2000));
        tapRow(2);
        playFor(121);
        assertEquals(3, PlaylistManager.currentTrackIndex);
        assertEquals("deltaVid002", main.videoPlayer.getVideoId());
        assertTrue(main.videoPlayer.isPlaying());

        playFor(4);
        assertEquals(4, PlaylistManager.currentTrackIndex);
        assertFalse(MainActivity.videoPlayerShown);
        assertEquals(View.GONE, main.findViewById(R.id.videoContainer).getVisibility());
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);

        playFor(3);
        assertEquals("zetaVid003", main.videoPlayer.getVideoId());
        playFor(3);
        assertFalse(main.videoPlayer.isPlaying());
        assertEquals(MusicService.STATE_STOPPED, MusicService.playState);
        assertEquals(BaseActivity.getDrawableId("play_btn", main), playButtonIcon());
    }

    @Test
    public void deletingRowsKeepsTheRightEntryPlaying() {
        tapRow(1);
        MediaEntry playing = playlist.entries.get(1);
        // Deleting Alpha, above the playing Beta, shifts Beta to index 0. The current index must
        // follow it while playback goes on.
        row(0, R.id.delete_layout).performClick();
        deliverServiceIntents();
        assertEquals(0, PlaylistManager.currentTrackIndex);
        assertSame(playing, playlist.entries.get(0));
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);

        // idle lets the list lay out again, so row 0's holder exists for the second delete.
        idle();
        // This time row 0 is the playing entry itself, so its deletion stops playback and leaves
        // only Gamma.
        row(0, R.id.delete_layout).performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_STOPPED, MusicService.playState);
        assertEquals(1, playlist.entries.size());
    }

    @Test
    public void draggingReordersThePlaylist() throws Exception {
        tapRow(0);
        MediaEntry first = playlist.entries.get(0);
        // Both fields are private, so reflection reads MainActivity's itemTouchHelper and the
        // helper's mCallback. onMove is then called directly, as a drag of row 0 over row 2 would
        // call it.
        Field helperField = MainActivity.class.getDeclaredField("itemTouchHelper");
        helperField.setAccessible(true);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(helperField.get(main));
        callback.onMove(list(), list().findViewHolderForAdapterPosition(0), list().findViewHolderForAdapterPosition(2));
        assertSame(first, playlist.entries.get(2));
        // The moved entry was playing, so the current index moves with it from 0 to 2.
        assertEquals(2, PlaylistManager.currentTrackIndex);
    }

    @Test
    public void theFilterNarrowsTheRowsAndTurnsDragOff() throws Exception {
        EditText search = main.findViewById(R.id.search);
        // "BET" matches "Beta" ignoring case. idleUntil waits for the filtered result, and the
        // following idle lays out its row before it is read.
        search.setText("BET");
        idleUntil(() -> list().getAdapter().getItemCount() == 1);
        assertTrue(PlaylistManager.isFiltering);
        idle();
        assertEquals("Beta", ((android.widget.TextView) row(0, R.id.songTitle)).getText().toString());
        // While filtering, each row's drag handle is hidden.
        assertEquals(View.GONE, row(0, R.id.drag).getVisibility());

        search.setText("");
        // Waits until the adapter holds the playlist's own list object again; this is an identity
        // check, not an equality check.
        idleUntil(() -> main.playlistAdapter.songs == playlist.entries);
        assertFalse(PlaylistManager.isFiltering);
    }

    @Test
    public void deletingAFilteredRowRemovesItsOwnEntryFromThePlaylist() throws Exception {
        tapRow(1);
        MediaEntry beta = playlist.entries.get(1);
        EditText search = main.findViewById(R.id.search);
        search.setText("alp");
        idleUntil(() -> list().getAdapter().getItemCount() == 1);
        idle();
        row(0, R.id.delete_layout).performClick();
        deliverServiceIntents();
        assertEquals(2, playlist.entries.size());
        assertSame(beta, playlist.entries.get(PlaylistManager.currentTrackIndex));

        // After Alpha's removal, Beta is playlist index 0 and Gamma index 1, yet Gamma is filtered
        // row 0. Deleting by row number would therefore remove the playing Beta; the continued
        // playback and Beta's survival show that Gamma was removed instead.
        search.setText("gam");
        idleUntil(() -> list().getAdapter().getItemCount() == 1);
        idle();
        row(0, R.id.delete_layout).performClick();
        deliverServiceIntents();
        assertEquals(MusicService.STATE_PLAYING, MusicService.playState);
        search.setText("");
        idleUntil(() -> list().getAdapter().getItemCount() == 1);
        assertSame(beta, playlist.entries.get(0));
    }

    @Test
    public void theCurrentPlaylistIsBackAfterARestart() throws Exception {
        // The name holds &, <, >, quotes and %, so the save-and-load round trip is checked on
        // characters a stored text format may need to escape.
        playlist.entries.get(0).name = "Alpha & <Live> \"100%\"";
        controller.pause().stop().destroy();
        // Once the first activity is gone and resetProcessState has run, the entries asserted
        // below have to come back from what the app stored, and the new adapter must show that
        // same list object.
        resetProcessState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<MediaEntry> entries = PlaylistManager.getInstance().currentPlayList.entries;
        assertEquals(3, entries.size());
        assertEquals("Alpha & <Live> \"100%\"", entries.get(0).name);
        assertEquals("/sdcard/Music/beta.mp3", ((PhoneFile) entries.get(1)).path);
        assertEquals("gammaVid001", ((VideoStream) entries.get(2)).videoId);
        assertSame(entries, main.playlistAdapter.songs);
    }
}
