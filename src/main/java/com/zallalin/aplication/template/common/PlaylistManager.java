/*
 * Holds app-wide playback state in one lazily created instance: the catalog, saved playlists, the
 * current playlist and track index, and a string key-value map. Saved and current playlists are
 * written as XML strings into PrefStore and read back through the two parser classes. UI and
 * playback calls go to the MainActivity stored in mainActivity, which another class must assign;
 * until then those methods do nothing. Static helpers format times, build a feedback email and map
 * list positions while accounting for inserted rows and native ads.
 */
package com.zallalin.aplication.template.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.kovacnicaCmsLibrary.util.DeviceUtils;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.parser.PlaylistParser;
import com.zallalin.aplication.template.parser.StoredPlaylistParser;
import com.zallalin.aplication.template.model.CatalogEntry;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.VideoStream;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class PlaylistManager {
    private static PlaylistManager instance = null;

    public MainActivity mainActivity;

    public final static String[] apiKeys = {"YOUR_API_KEY_1", "YOUR_API_KEY_2", "YOUR_API_KEY_3", "YOUR_API_KEY_4", "YOUR_API_KEY_5", "YOUR_API_KEY_6", "YOUR_API_KEY_7", "YOUR_API_KEY_8", "YOUR_API_KEY_9", "YOUR_API_KEY_10", "YOUR_API_KEY_11", "YOUR_API_KEY_12", "YOUR_API_KEY_13", "YOUR_API_KEY_14", "YOUR_API_KEY_15", "YOUR_API_KEY_16", "YOUR_API_KEY_17", "YOUR_API_KEY_18", "YOUR_API_KEY_19", "YOUR_API_KEY_20", "YOUR_API_KEY_21", "YOUR_API_KEY_22", "YOUR_API_KEY_23", "YOUR_API_KEY_24", "YOUR_API_KEY_25", "YOUR_API_KEY_26", "YOUR_API_KEY_27", "YOUR_API_KEY_28", "YOUR_API_KEY_29", "YOUR_API_KEY_30"};

    public static int songTitleColor=0;
    public static int trackDurationColor=0;



    public static int currentSkin = 1;

    public ArrayList<CatalogEntry> radioCatalog;
    /**
     * Index into currentPlayList.entries; togglePlayback checks it against the list size before
     * reading the entry.
     */
    public static int currentTrackIndex = 0;
    public ArrayList<Playlist> savedPlayLists;
    public Playlist currentPlayList;

    /**
     * Chooses between elapsed time and a minus-prefixed remaining time in updateTimeDisplay.
     */
    public static boolean showRemainingTime = false;
    public static boolean isFiltering = false;
    public ArrayList<String> drawableNames;


    String feedbackHint = "erase this colored text and write your feedback";

    /**
     * Divisor in getAdjustedPosition, so it must stay non-zero whenever ad items are present and
     * the position is above 2.
     */
    public static int nativeAdInterval=4;
    public static int nativeAdCounter=0;

    HashMap<String, String> valueMap = new HashMap<String, String>();

    /**
     * Created on first call and reused afterwards; the private constructor means this is the only
     * way to obtain the object.
     */
    public static PlaylistManager getInstance() {
        if(instance == null) {
            instance = new PlaylistManager();
        }

        return instance;
    }

    private PlaylistManager() {
        radioCatalog = new ArrayList<CatalogEntry>();
        savedPlayLists = new ArrayList<Playlist>();
    }

    /**
     * Returns false only when the map's put throws; a repeated key replaces the earlier value.
     */
    public boolean putValue(String key, String value) {
        boolean success = true;
        try {
            valueMap.put(key, value);
        }catch(Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    public boolean hasValues() {
        return valueMap != null && valueMap.size() > 0;
    }

    public String getValue(String key) {
        return valueMap.get(key);
    }

    /**
     * A key stored with a null value also yields defaultValue.
     */
    public String getValueOrDefault(String key, String defaultValue) {
        return valueMap.get(key) != null ? valueMap.get(key) : defaultValue;
    }

    /**
     * Collects the names of R.drawable fields that start with namePattern followed
     * directly by a digit. For example, "bg" matches "bg1" and "bg12" but not "bgx". drawableNames
     * is replaced on every call, and drawableIds, if given, is cleared and refilled in field
     * order. Returns the id count, which is 0 when drawableIds is null even if names matched.
     */
    public int loadDrawableIds(String namePattern, Context context, ArrayList<Integer> drawableIds) {
        Field[] fields = R.drawable.class.getFields();
        if(drawableIds != null) {
            drawableIds.clear();
        }

        if(drawableNames != null) {
            drawableNames.clear();
        }
        // Clearing before replacing also empties any list a caller kept from an earlier call.
        drawableNames = new ArrayList<String>();

        int drawableId;
        for(Field field : fields) {
            if(field.getName().startsWith(namePattern) && Character.isDigit(field.getName().charAt(namePattern.length()))) {
                // The id is resolved by field name through resources rather than read from the
                // field.
                drawableId = context.getResources().getIdentifier(field.getName(), "drawable", context.getPackageName());
                drawableNames.add(field.getName());
                if(drawableIds != null) {
                    drawableIds.add(drawableId);
                }
            }
        }

        return drawableIds != null ? drawableIds.size() : 0;
    }



    /**
     * Wraps every playlist's XML in one playLists root and stores it under playListsValue,
     * skipping null playlists and playlists with null entries. The current playlist's position in
     * savedPlayLists is stored separately; it is -1 when there is no current playlist or it is not
     * in the saved list.
     */
    public void savePlayLists(Context context) {
        String value = "";

        value += "<?xml version=\"1.0\"?>\n" +
                "<playLists>";
        String playListXML;

        for(Playlist playList : savedPlayLists) {

            if(playList != null && playList.entries != null) {
                playListXML = playList.toXml();
                // toXml has escaped the text, so only "%" is left to store as "&#37;".
                if(playListXML.contains("%")) {
                    playListXML = playListXML.replaceAll("%","&#37;");
                }
                value += playListXML;
            }
        }
        value += "</playLists>";
        PrefStore.getInstance(context).putString("playListsValue", value);

        int currPlayListIndex = -1;
        if(currentPlayList != null) {
            currPlayListIndex = savedPlayLists.indexOf(currentPlayList);
        }
        PrefStore.getInstance(context).putInt("currPlayListIndexValue", currPlayListIndex);

    }


    /**
     * Stores only the current playlist, under tmpPlayListValue, using the same root element as
     * savePlayLists so that the stored form has the same shape.
     */
    public void saveTmpPlayList(Context context) {
        String value = "";

        value += "<?xml version=\"1.0\"?>\n" +
                "<playLists>";
        String playListXML;

        if(getInstance().currentPlayList != null && getInstance().currentPlayList.entries != null) {
            playListXML = getInstance().currentPlayList.toXml();
            if(playListXML.contains("%")) {
                playListXML = playListXML.replaceAll("%","&#37;");
            }
            value += playListXML;
        }
        value += "</playLists>";
        PrefStore.getInstance(context).putString("tmpPlayListValue", value);
    }

    /**
     * An empty stored string means nothing was saved, so parsing is skipped; parse and read errors
     * are printed and otherwise ignored.
     */
    public void restorePlayLists(Context context) {
        String value = PrefStore.getInstance(context).getString("playListsValue", "");
        if(!value.equals("")) {
            PlaylistParser parser = new PlaylistParser(context);
            try {
                parser.parse(value);
            }catch(XmlPullParserException e) {
                e.printStackTrace();
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads back what saveTmpPlayList wrote and hands it to StoredPlaylistParser, with the same
     * empty check and error handling as restorePlayLists.
     */
    public void restoreTmpPlayList(Context context) {
        String value = PrefStore.getInstance(context).getString("tmpPlayListValue", "");
        if(!value.equals("")) {
            StoredPlaylistParser parser = new StoredPlaylistParser(context);
            try {
                parser.parse(value);
            }catch(XmlPullParserException e) {
                e.printStackTrace();
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * True as soon as one entry is not a VideoStream; entries is read without a null check, so it
     * must be non-null whenever currentPlayList is set.
     */
    public boolean hasRegularTracks() {
        boolean hasRegularTracks = false;
        if(getInstance().currentPlayList != null && getInstance().currentPlayList.entries.size() > 0) {
            for(int i = 0; i < getInstance().currentPlayList.entries.size(); i++) {
                if(!(getInstance().currentPlayList.entries.get(i) instanceof VideoStream)) {
                    hasRegularTracks = true;
                    break;
                }
            }
        }

        return hasRegularTracks;
    }

    /**
     * With the video player showing, this hides it and still returns true. Otherwise it returns
     * false only while the current playlist holds a non-video entry, and true in every other case.
     */
    public boolean shouldExit() {
        boolean shouldExit = true;
        if(mainActivity != null && MainActivity.videoPlayerShown) {
            mainActivity.hideVideoPlayer();
            shouldExit = true;
        }else if(hasRegularTracks()) {
            shouldExit = false;
        }

        return shouldExit;
    }

    public void releasePlayer() {
        if(mainActivity != null && MainActivity.videoPlayerShown) {
            mainActivity.releaseVideoPlayer();
        }
    }


    //gui methods
    public void updatePlayButton(boolean isOnPlay, Context context) {
        if(mainActivity != null && !mainActivity.isFinishing() && mainActivity.playButton != null) {

            if(isOnPlay) {
                mainActivity.playButton.setImageResource(BaseActivity.getDrawableId("pause_btn", context));
            }else {
                mainActivity.playButton.setImageResource(BaseActivity.getDrawableId("play_btn", context));
            }
        }
    }


    /**
     * Acts only when the entry at currentTrackIndex is a VideoStream. Play first seeks the video
     * to the seek bar's position so playback resumes where the bar points, and pause only runs
     * while the video is playing.
     */
    public void togglePlayback(boolean isPlay) {
        if(mainActivity != null && currentPlayList != null && currentPlayList.entries.size() > 0) {
            if(isPlay) {
                try {
                    if(mainActivity.videoPlayer != null && !mainActivity.videoPlayer.isPlaying()) {
                        if(currentPlayList.entries.size() > currentTrackIndex && currentPlayList.entries.get(currentTrackIndex) instanceof VideoStream) {
                            if(mainActivity.seekBar != null) {
                                mainActivity.videoPlayer.seekTo(mainActivity.seekBar.getProgress());
                            }

                            mainActivity.videoPlayer.play();
                        }
                    }
                } catch (IllegalStateException e) {
                    e.getMessage();
                }
            }else {
                if(currentPlayList != null && currentPlayList.entries.size() > 0) {
                    try {
                        if(mainActivity.videoPlayer != null && mainActivity.videoPlayer.isPlaying()) {
                            if(currentPlayList.entries.size() > currentTrackIndex && currentPlayList.entries.get(currentTrackIndex) instanceof VideoStream) {
                                try {
                                    mainActivity.videoPlayer.pause();
                                }catch(IllegalStateException e) {
                                    e.getMessage();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

        }
    }

    /**
     * Requires playButton as well as musicPlayer to be present before seeking the music player.
     */
    public void seekTo(int pos) {
        if(mainActivity != null && mainActivity.playButton != null && mainActivity.musicPlayer != null) {
            mainActivity.musicPlayer.seekTo(pos);
        }
    }


    /**
     * The loading indicator and the time text swap visibility: showing one hides the other.
     */
    public void setLoadingVisible(boolean isVisible) {
        if(mainActivity != null) {
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            int progressVisibility = isVisible ? View.GONE : View.VISIBLE;

            if(mainActivity.findViewById(R.id.loading) != null) {
                mainActivity.findViewById(R.id.loading).setVisibility(visibility);
            }

            if(mainActivity.findViewById(R.id.time) != null) {
                mainActivity.findViewById(R.id.time).setVisibility(progressVisibility);
            }
        }
    }

    /**
     * For radio the time text gets a fixed string, the seek bar is reset to 0, and the method
     * returns before the seek bar's maximum is touched. Otherwise the bar's maximum is reset only
     * when the total changes, and its progress is set to the elapsed milliseconds.
     */
    public void updateTimeDisplay(long totalTime, long elapsedTime, boolean isRadio) {
        if(mainActivity != null) {
            if(mainActivity.timeText != null) {
                if(isRadio) {
                    mainActivity.timeText.setText(mainActivity.getString(R.string.radioTime));
                    mainActivity.seekBar.setProgress(0);
                    return;
                }else {
                    if(showRemainingTime) {
                        mainActivity.timeText.setText("-" + formatTime(totalTime - elapsedTime));
                    }else {
                        mainActivity.timeText.setText("" + formatTime(elapsedTime));
                    }
                }
            }

            if(mainActivity.seekBar != null) {

                if(mainActivity.seekBar.getMax() != totalTime) {
                    mainActivity.seekBar.setMax((int)totalTime);
                }
                mainActivity.seekBar.setProgress((int)elapsedTime);
            }

        }
    }

    /**
     * Minutes and seconds are always two digits, hours appear only when non-zero and are not
     * padded, and leftover milliseconds are dropped. For example, 3725000 gives 1, 2 and 5, so
     * "1:02:05", while 65000 gives "01:05".
     */
    public String formatTime(long time) {
        int totalHours = (int)(time / 3600000);
        int hoursDiff = (int)(time % 3600000);

        int totalMin = hoursDiff/60000;
        int minDiff = hoursDiff%60000;

        int totalSec = minDiff/1000;

        String formatedHours = "";
        String formatedMin = totalMin < 10 ? "0" + totalMin : "" + totalMin;
        String formatedSec = totalSec < 10 ? "0" + totalSec : "" + totalSec;

        if(totalHours > 0) {
            formatedHours = totalHours + ":";
        }


        return  formatedHours + formatedMin + ":" + formatedSec;

    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as a literal string, so nonLocalizedLabel is used
        // in that case.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }


    public void sendFeedbackEmail(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks the chooser for apps that handle email.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedbackMail)});
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback) + ": " + getAppName(activity));
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + feedbackHint + "</font><br>_______________________________________________________________<br><br>" +
                    "Device:<br>" + DeviceUtils.getDeviceName() + "<br>Android API:<br>" + getDeviceInfo()));

            try {
                activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                // Cleared only after the chooser starts; getAdjustedPosition reads this flag, so
                // from then on it subtracts one row fewer. When no app is found the flag stays as
                // it was.
                PrefStore.getInstance(activity).putBoolean("showFeedbackValue", false);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public String getDeviceInfo() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;

        // Formatted as the SDK level followed by the release name in parentheses.
        return sdkVersion + " (" + release +")";
    }


    /**
     * Positions 0 to 2 are returned unchanged. Above 2, one is subtracted for each of app rater
     * and feedback that is enabled. With non-empty items, position / nativeAdInterval is also
     * subtracted. For example, position 10 with both enabled gives 10 - 2 = 8, then 8 - 8/4 = 6.
     */
    public static int getAdjustedPosition(int position, Context context, ArrayList<CmsNativeAd> items) {
        int test = position;
        // Unset preferences count as rater enabled and feedback shown.
        boolean appRaterEnabled = !PrefStore.getInstance(context).getBoolean("APP_RATER_DISABLED", false);
        boolean showFeedback = PrefStore.getInstance(context).getBoolean("showFeedbackValue", true);



        if(items != null && items.size() > 0) {
            if(position > 2) {
                if(appRaterEnabled && showFeedback) {
                    position -= 2;
                }else if(!appRaterEnabled && !showFeedback) {
                    position = position;
                }else {
                    position -= 1;
                }
                position = position - (position / nativeAdInterval);
            }else {
                position = position;
            }
        }else {
            if(position > 2) {
                if(appRaterEnabled && showFeedback) {
                    position -= 2;
                }else if(appRaterEnabled || showFeedback) {
                    position -= 1;
                }else {
                    position = position;
                }
            }else {
                position = position;
            }
        }

        // Logs the incoming and adjusted position under the tag Position.
        Log.i("Position", test + " : " + position);
        return position;

    }



}
