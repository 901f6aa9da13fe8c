/*
 * Runs the main screen. onCreate registers the screen with the PlaylistManager singleton, restores
 * or creates the current playlist, binds views and wires controls, then applies the skin and fills
 * the list. Audio is driven through MusicService intents (toggle, skip, stop). YouTube entries
 * play in an embedded player, and a Handler runnable polls its progress every half second. Static
 * fields such as currentTrackIndex, currentSkin, isFiltering and videoPlayerShown carry state that
 * the adapter also reads. Results from the screens opened for a result decide whether to re-theme,
 * reset the player or append picked files, and every path ends by rebinding the list.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.filepicker.base.BasePickerActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.zallalin.aplication.template.adapter.CurrentPlaylistAdapter;
import com.zallalin.aplication.template.common.LoadingOverlay;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.common.callback.OnStartDragListener;
import com.zallalin.aplication.template.common.drag.DragCallback;
import com.zallalin.aplication.template.customComponents.MusicPickerActivity;
import com.zallalin.aplication.template.dialogs.OptionsDialog;
import com.zallalin.aplication.template.dialogs.SavePlaylistDialog;
import com.zallalin.aplication.template.dialogs.WarningDialog;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.PhoneFile;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.VideoStream;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: the current playlist, the player controls, the video player, and the buttons
 * that open the other screens and the dialogs.
 */
public class MainActivity extends BaseActivity implements OnStartDragListener {

    /**
     * Static, so the rows built by CurrentPlaylistAdapter use the same faces as this screen's
     * labels.
     */
    public static Typeface primaryTypeface = Typeface.DEFAULT;
    public static Typeface secondaryTypeface = Typeface.SANS_SERIF;

    /**
     * Decides whether the play button, the seek bar and the poller act on the video player or on
     * MusicService. playVideo sets it and hideVideoPlayer clears it.
     */
    public static boolean videoPlayerShown = false;

    /**
     * onActivityResult uses these to tell which screen returned. REQUEST_RADIO and REQUEST_STREAM
     * have no branch of their own and end in a plain list refresh.
     */
    static final int REQUEST_PLAYLISTS = 1;
    static final int REQUEST_RADIO = 2;
    static final int REQUEST_STREAM = 3;
    static final int REQUEST_SKINS = 4;
    static final int REQUEST_MUSIC = 5;

    /**
     * Delay between two reads of the video position while the video plays.
     */
    private static final long VIDEO_PROGRESS_INTERVAL_MS = 500;

    public ImageView playButton;
    public SeekBar seekBar;
    public TextView timeText;
    public MediaPlayer musicPlayer;
    public YouTubePlayerView videoPlayer;
    public CurrentPlaylistAdapter playlistAdapter;

    private View videoContainer;
    private TextView nowPlaying;
    private EditText search;
    private ImageView searchBgd;
    private RecyclerView playList;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Created with the activity, so it posts to the main thread. It runs only the video poller,
     * and onDestroy empties it.
     */
    private final Handler handler = new Handler();

    /**
     * Each run pushes duration and position to the time display. At the end of the video it asks
     * MusicService to skip. It reschedules itself only while the video keeps playing, so a pause
     * ends the loop until something posts it again.
     */
    private final Runnable videoProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoPlayerShown) {
                int duration = videoPlayer.getDurationMillis();
                int position = videoPlayer.getCurrentTimeMillis();
                PlaylistManager.getInstance().updateTimeDisplay(duration, position, false);
                // The player stops by itself at the end, so the end is checked before isPlaying.
                if (duration > 0 && position >= duration) {
                    videoPlayer.pause();
                    // The next index is sent as is. For example, after index 3 the service is
                    // asked for 4.
                    startService(new Intent(MusicService.ACTION_SKIP).setPackage(getPackageName())
                            .putExtra("index", PlaylistManager.currentTrackIndex + 1));
                } else if (videoPlayer.isPlaying()) {
                    handler.postDelayed(this, VIDEO_PROGRESS_INTERVAL_MS);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so later code can reach this screen through the
        // manager. onDestroy clears the reference only if it still points here.
        PlaylistManager manager = PlaylistManager.getInstance();
        manager.mainActivity = this;
        // The saved skin is read before setContentView and applyTheme, because every resource
        // lookup embeds currentSkin. The value already in currentSkin is the default when nothing
        // is stored.
        PlaylistManager.currentSkin = PrefStore.getInstance(this).getInt("skinsValue", PlaylistManager.currentSkin);
        // A playlist the singleton still holds is reused. Otherwise the copy saved in onStop is
        // restored, and if that also leaves none, an empty playlist is made so later code can read
        // entries without a null check.
        if (manager.currentPlayList == null) {
            manager.restoreTmpPlayList(this);
        }
        if (manager.currentPlayList == null) {
            manager.currentPlayList = new Playlist();
        }

        setContentView(R.layout.activity_main);
        playButton = (ImageView) findViewById(R.id.play);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        timeText = (TextView) findViewById(R.id.time);
        nowPlaying = (TextView) findViewById(R.id.nowPlaying);
        search = (EditText) findViewById(R.id.search);
        searchBgd = (ImageView) findViewById(R.id.searchBgd);
        playList = (RecyclerView) findViewById(R.id.playList);
        videoContainer = findViewById(R.id.videoContainer);
        videoPlayer = (YouTubePlayerView) findViewById(R.id.videoPlayer);
        // Built only for its effect on the overlay layout; the instance is not kept.
        new LoadingOverlay((RelativeLayout) findViewById(R.id.loadingOverlay));

        // Starts with no ads. onResume later calls onCmsLoaded, which supplies them.
        playlistAdapter = new CurrentPlaylistAdapter(this, this, null);
        playList.setLayoutManager(new LinearLayoutManager(this));
        playList.setAdapter(playlistAdapter);
        // DragCallback reorders through the adapter, and onStartDrag below hands the touched row
        // to this helper.
        itemTouchHelper = new ItemTouchHelper(new DragCallback(playlistAdapter));
        itemTouchHelper.attachToRecyclerView(playList);
        // Only the swipe states of the rows come from the bundle; the list contents come from the
        // playlist.
        if (savedInstanceState != null) {
            playlistAdapter.restoreState(savedInstanceState);
        }

        // Order matters. applyTheme needs the views and playlistAdapter, and showPlaylist points
        // the adapter at the playlist's entries after the skin colours are loaded.
        setupControls();
        applyTheme();
        showPlaylist();
    }

    private void setupControls() {
        openForResult(R.id.playlistsBtn, PlaylistsActivity.class, REQUEST_PLAYLISTS);
        openForResult(R.id.radioBtn, RadioStationActivity.class, REQUEST_RADIO);
        openForResult(R.id.streamBtn, StreamActivity.class, REQUEST_STREAM);
        openForResult(R.id.skinsBtn, SkinsActivity.class, REQUEST_SKINS);
        findViewById(R.id.addMusicBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the external storage root in file mode, without folder
                // creation. The chosen paths come back in onActivityResult under REQUEST_MUSIC.
                Intent intent = new Intent(MainActivity.this, MusicPickerActivity.class)
                        .putExtra(BasePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath())
                        .putExtra(BasePickerActivity.EXTRA_MODE, BasePickerActivity.MODE_FILE)
                        .putExtra(BasePickerActivity.EXTRA_ALLOW_CREATE_DIR, false)
                        .putExtra(BasePickerActivity.EXTRA_ALLOW_EXISTING_FILE, true);
                startActivityForResult(intent, REQUEST_MUSIC);
            }
        });
        findViewById(R.id.optionsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OptionsDialog(MainActivity.this).show();
            }
        });
        findViewById(R.id.savePlaylistBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SavePlaylistDialog(MainActivity.this).show();
            }
        });
        findViewById(R.id.newPlaylistBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WarningDialog(MainActivity.this).show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video branch runs only when the player is shown and the current entry is a
                // VideoStream. Every other case toggles MusicService. Posting the poller restarts
                // progress updates after resuming from a pause.
                if (videoPlayerShown && currentEntry() instanceof VideoStream) {
                    boolean play = !videoPlayer.isPlaying();
                    PlaylistManager.getInstance().togglePlayback(play);
                    PlaylistManager.getInstance().updatePlayButton(play, MainActivity.this);
                    handler.post(videoProgressUpdater);
                } else {
                    startService(new Intent(MusicService.ACTION_TOGGLE_PLAYBACK).setPackage(getPackageName()));
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek. Without this check, setProgress(0) from code would
                // also seek to 0.
                if (!fromUser) {
                    return;
                }
                // The same bar value goes to whichever player the static flag says is visible.
                if (videoPlayerShown) {
                    videoPlayer.seekTo(progress);
                } else {
                    PlaylistManager.getInstance().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag flips here; no redraw is requested.
                PlaylistManager.showRemainingTime = !PlaylistManager.showRemainingTime;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drag and swipe stay off while the filter holds text.
                PlaylistManager.isFiltering = s.length() > 0;
                // Filter.filter runs the matching on a worker thread and then publishes on the UI
                // thread by replacing the adapter's songs list.
                playlistAdapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * requestCode is captured per button, so onActivityResult can tell the screens apart.
     */
    private void openForResult(int buttonId, final Class<?> screen, final int requestCode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, screen), requestCode);
            }
        });
    }

    @Override
    protected void applyTheme() {
        // Every skinned image is looked up by suffix. A skin that lacks a name gives id 0, which
        // clears that image or background.
        findViewById(R.id.root).setBackgroundResource(getDrawableId("bg", this));
        ((ImageView) findViewById(R.id.playlistsBtn)).setImageResource(getDrawableId("playlists_btn", this));
        ((ImageView) findViewById(R.id.radioBtn)).setImageResource(getDrawableId("radio_btn", this));
        ((ImageView) findViewById(R.id.streamBtn)).setImageResource(getDrawableId("stream_btn", this));
        ((ImageView) findViewById(R.id.addMusicBtn)).setImageResource(getDrawableId("add_music_btn", this));
        ((ImageView) findViewById(R.id.skinsBtn)).setImageResource(getDrawableId("skins_btn", this));
        ((ImageView) findViewById(R.id.optionsBtn)).setImageResource(getDrawableId("options_btn", this));
        ((ImageView) findViewById(R.id.savePlaylistBtn)).setImageResource(getDrawableId("save_playlist_btn", this));
        ((ImageView) findViewById(R.id.newPlaylistBtn)).setImageResource(getDrawableId("new_playlist_btn", this));
        searchBgd.setImageResource(getDrawableId("search_box", this));
        search.setTypeface(primaryTypeface);
        search.setTextColor(getThemeColor("search_text2", this));
        search.setHintTextColor(getThemeColor("search_text1", this));
        nowPlaying.setTypeface(primaryTypeface);
        nowPlaying.setTextColor(getThemeColor("song_title", this));
        timeText.setTypeface(secondaryTypeface);
        timeText.setTextColor(getThemeColor("track_duration", this));
        // Redraws the play button for the current player state after a skin change.
        refreshPlayerState();
        // Colours are reloaded before the adapter is reattached, so the rebuilt rows read the new
        // skin.
        playlistAdapter.loadColorPreferences();
        // The rater and feedback rows take their arrow only when built, so all rows are built anew.
        playList.setAdapter(playlistAdapter);
    }

    /**
     * Points the list at the current playlist's entries and shows them.
     */
    private void showPlaylist() {
        // The adapter now shares the playlist's list object, so edits made through the adapter
        // change the playlist. refreshItems has to run before the notify, because the row count
        // comes from viewTypes.
        playlistAdapter.songs = PlaylistManager.getInstance().currentPlayList.entries;
        playlistAdapter.refreshItems();
        playlistAdapter.notifyDataSetChanged();
        updateNowPlaying();
    }

    /**
     * Returns null for any index outside the list, such as -1.
     */
    private MediaEntry currentEntry() {
        ArrayList<MediaEntry> entries = PlaylistManager.getInstance().currentPlayList.entries;
        int index = PlaylistManager.currentTrackIndex;
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public void updateNowPlaying() {
        MediaEntry entry = currentEntry();
        nowPlaying.setText(entry != null ? entry.getName() : "");
        // The current row is rebound so that its highlight follows the index.
        playlistAdapter.refreshItem(PlaylistManager.currentTrackIndex);
    }

    /**
     * Called by the adapter after a row tap; it only refreshes the title and the highlight.
     */
    public void onTrackSelected() {
        updateNowPlaying();
    }

    /**
     * Shows the play or pause icon for what plays now, after the list changed under the player.
     */
    public void refreshPlayerState() {
        // Video state comes from the player itself, and audio state from MusicService's static
        // playState.
        boolean playing = videoPlayerShown ? videoPlayer.isPlaying() : MusicService.playState == MusicService.STATE_PLAYING;
        PlaylistManager.getInstance().updatePlayButton(playing, this);
    }

    /**
     * Puts the controls back to a stopped state. It hides any video, zeroes the bar and the time,
     * shows the play icon and refreshes the title for the current index.
     */
    public void resetPlayer() {
        stopVideo();
        seekBar.setProgress(0);
        timeText.setText(PlaylistManager.getInstance().formatTime(0));
        PlaylistManager.getInstance().updatePlayButton(false, this);
        updateNowPlaying();
    }

    /**
     * Called by MusicService for a video entry: shows the video player and plays the video.
     */
    public void playVideo(VideoStream video) {
        // The flag is set before the poller runs, because run() does nothing while it is false.
        videoContainer.setVisibility(View.VISIBLE);
        videoPlayerShown = true;
        videoPlayer.loadVideo(video.videoId, video.duration);
        videoPlayer.play();
        seekBar.setProgress(0);
        PlaylistManager.getInstance().updatePlayButton(true, this);
        updateNowPlaying();
        // Removing first leaves a single poller loop when a new video starts while one is running.
        handler.removeCallbacks(videoProgressUpdater);
        handler.post(videoProgressUpdater);
    }

    /**
     * Does nothing when no video is shown, so callers can use it for any entry type.
     */
    public void stopVideo() {
        if (videoPlayerShown) {
            videoPlayer.pause();
            hideVideoPlayer();
        }
    }

    /**
     * Unlike stopVideo, this always pauses and hides. It also removes the pending poll, so the
     * poller no longer reads the hidden player.
     */
    public void hideVideoPlayer() {
        videoPlayer.pause();
        handler.removeCallbacks(videoProgressUpdater);
        videoContainer.setVisibility(View.GONE);
        videoPlayerShown = false;
    }

    public void releaseVideoPlayer() {
        hideVideoPlayer();
        // Hiding first also stops the poller before the player is released.
        videoPlayer.release();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Rows call this when their drag handle is touched.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCmsLoaded(String appName) {
        // Only the name sent by onResume is handled. A null or empty ad list leaves the adapter's
        // current ads in place.
        if (appName.equalsIgnoreCase(getString(R.string.cms_native))) {
            ArrayList<CmsNativeAd> ads = CmsManager.getNativeAds(this, appName);
            if (ads != null && ads.size() > 0) {
                // Ads change where rows go, so viewTypes is rebuilt before the notify.
                playlistAdapter.items = ads;
                playlistAdapter.refreshItems();
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen left with back may still have changed the playlist: deleting the current one
        // on the playlists screen empties it.
        if (resultCode != RESULT_OK) {
            showPlaylist();
            return;
        }
        if (requestCode == REQUEST_SKINS) {
            applyTheme();
        } else if (requestCode == REQUEST_PLAYLISTS) {
            // Another playlist is current now: what played belongs to the old one.
            startService(new Intent(MusicService.ACTION_STOP).setPackage(getPackageName()));
            // Playback starts over from the first entry of the playlist chosen on the playlists
            // screen.
            PlaylistManager.currentTrackIndex = 0;
            resetPlayer();
        } else if (requestCode == REQUEST_MUSIC && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(BasePickerActivity.EXTRA_PATHS);
            if (paths != null) {
                for (String path : paths) {
                    PlaylistManager.getInstance().currentPlayList.entries.add(readPhoneFile(path));
                }
            }
        }
        // Every successful result ends here, so the list and the title match the playlist
        // afterwards.
        showPlaylist();
    }

    /**
     * Name, artist and duration come from the file's metadata; without a title the file name is
     * the name.
     */
    private PhoneFile readPhoneFile(String path) {
        // The file name is set before metadata is read, so it stays as the name if setDataSource
        // fails.
        PhoneFile file = new PhoneFile();
        file.setPath(path);
        file.setName(new File(path).getName());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // setDataSource throws IllegalArgumentException, a RuntimeException, for an unreadable
        // path. The entry is then still returned with only its path and file name.
        try {
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null && !title.equals("")) {
                file.setName(title);
            }
            file.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // METADATA_KEY_DURATION is in milliseconds, the unit the adapter's formatDuration
                // expects. A non-numeric value throws NumberFormatException, which the catch below
                // takes.
                file.duration = Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally, so the retriever is freed on every path; errors from
                // release are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only swipe states go into the bundle, and the adapter skips even that while a filter is
        // active.
        playlistAdapter.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // When shouldExit is false, the whole task moves to the background instead of this screen
        // finishing.
        if (PlaylistManager.getInstance().shouldExit()) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onStop() {
        // Saved on every stop; this is the copy onCreate restores when the singleton holds no
        // playlist.
        PlaylistManager.getInstance().saveTmpPlayList(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // null removes every pending post, including the video poller, so nothing runs against the
        // destroyed views.
        handler.removeCallbacksAndMessages(null);
        PlaylistManager.getInstance().releasePlayer();
        // A newer MainActivity may already have registered itself, so only this instance's own
        // reference is cleared.
        if (PlaylistManager.getInstance().mainActivity == this) {
            PlaylistManager.getInstance().mainActivity = null;
        }
        super.onDestroy();
    }
}
