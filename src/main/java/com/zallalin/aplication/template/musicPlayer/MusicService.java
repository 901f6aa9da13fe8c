/*
 * Runs playback as a started service driven only by intents: onStartCommand maps each action to
 * stop, play or togglePlayback. play takes the entry from PlaylistManager's current playlist,
 * releases any old MediaPlayer and prepares a new one asynchronously; onPrepared starts it,
 * onCompletion advances to the next index, and onError stops. The static playState and
 * PlaylistManager.currentTrackIndex are shared with the UI, and MainActivity.musicPlayer is
 * pointed at the live player. While playing, a main-looper runnable pushes time and button updates
 * to PlaylistManager every 500 ms.
 */
package com.zallalin.aplication.template.musicPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.RadioStream;
import com.zallalin.aplication.template.model.media.VideoStream;

import java.io.IOException;

/**
 * Plays the current playlist's phone files and radio streams in a MediaPlayer. It takes STOP,
 * SKIP (with the int extra "index") and TOGGLE_PLAYBACK; a video entry is handed to MainActivity's
 * video player instead.
 */
public class MusicService extends Service {

    public static final String ACTION_STOP = "com.example.android.musicplayer.action.STOP";
    public static final String ACTION_SKIP = "com.example.android.musicplayer.action.SKIP";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.example.android.musicplayer.action.TOGGLE_PLAYBACK";

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;

    /**
     * Static so screens can read it without binding; onDestroy resets it, so it reads stopped once
     * the service is gone.
     */
    public static int playState = STATE_STOPPED;

    private static final long PROGRESS_INTERVAL_MS = 500;

    private MediaPlayer player;
    private MediaEntry playingEntry;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A self-rescheduling tick: each run posts itself again only while a player exists and the
     * state is PLAYING, so after a pause or stop the chain ends at the next tick even without
     * removeCallbacks.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && playState == STATE_PLAYING) {
                PlaylistManager.getInstance().updateTimeDisplay(player.getDuration(), player.getCurrentPosition(), playingEntry instanceof RadioStream);
                PlaylistManager.getInstance().updatePlayButton(true, MusicService.this);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing; START_NOT_STICKY keeps the system
        // from restarting the service after it is killed.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_SKIP.equals(action)) {
            // Without an index extra, SKIP plays the current track index again from the start.
            play(intent.getIntExtra("index", PlaylistManager.currentTrackIndex));
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            togglePlayback();
        }
        return START_NOT_STICKY;
    }

    private void togglePlayback() {
        // There are three cases. Playing pauses and stops the ticks, paused resumes the same
        // player, and stopped begins a fresh play of the current index. While PREPARING the toggle
        // is ignored, so a second tap cannot create a second player.
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            playState = STATE_PAUSED;
            handler.removeCallbacks(progressUpdater);
            PlaylistManager.getInstance().updatePlayButton(false, this);
        } else if (player != null && playState == STATE_PAUSED) {
            startPlaying();
        } else if (playState != STATE_PREPARING) {
            play(PlaylistManager.currentTrackIndex);
        }
    }

    /**
     * Plays the entry at index of the current playlist; past the end, playback stops.
     */
    private void play(int index) {
        Playlist playlist = PlaylistManager.getInstance().currentPlayList;
        // Example: with 3 entries, index 3 (reached when track 2 completes) stops playback and the
        // service itself.
        if (playlist == null || index < 0 || index >= playlist.entries.size()) {
            stop();
            return;
        }
        // Releasing first keeps at most one MediaPlayer alive and stops the old one's listeners
        // from firing into the new track.
        releasePlayer();
        PlaylistManager.currentTrackIndex = index;
        playingEntry = playlist.entries.get(index);
        MainActivity mainActivity = PlaylistManager.getInstance().mainActivity;

        if (playingEntry instanceof VideoStream) {
            // Video entries get no MediaPlayer; the state goes to STOPPED and the activity's video
            // player takes over, so a later toggle calls play again for the same index.
            playState = STATE_STOPPED;
            if (mainActivity != null) {
                mainActivity.playVideo((VideoStream) playingEntry);
            }
            return;
        }
        if (mainActivity != null) {
            // Any video on screen is stopped before audio starts.
            mainActivity.stopVideo();
            mainActivity.updateNowPlaying();
        }

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                PlaylistManager.getInstance().setLoadingVisible(false);
                startPlaying();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play(PlaylistManager.currentTrackIndex + 1);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion and skip to the next track.
                stop();
                return true;
            }
        });
        if (mainActivity != null) {
            mainActivity.musicPlayer = player;
        }
        try {
            // setDataSource can throw for a bad or unreadable URI, and the catch turns that into a
            // full stop; the state becomes PREPARING only after the source is accepted.
            player.setDataSource(this, playingEntry.getUri());
            playState = STATE_PREPARING;
            PlaylistManager.getInstance().setLoadingVisible(true);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stop();
        }
    }

    private void startPlaying() {
        // Called from onPrepared or when resuming from pause; removing pending ticks before the
        // immediate run keeps exactly one progress chain alive.
        player.start();
        playState = STATE_PLAYING;
        handler.removeCallbacks(progressUpdater);
        progressUpdater.run();
    }

    private void stop() {
        releasePlayer();
        playState = STATE_STOPPED;
        PlaylistManager.getInstance().setLoadingVisible(false);
        PlaylistManager.getInstance().updatePlayButton(false, this);
        // stopSelf ends the service, and its onDestroy releases again without effect because
        // player is already null.
        stopSelf();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            MainActivity mainActivity = PlaylistManager.getInstance().mainActivity;
            // The identity check clears the activity's reference only if it still points at this
            // player.
            if (mainActivity != null && mainActivity.musicPlayer == player) {
                mainActivity.musicPlayer = null;
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        playState = STATE_STOPPED;
        super.onDestroy();
    }
}
