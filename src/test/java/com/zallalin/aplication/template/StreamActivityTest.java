/*
 * Robolectric tests of the YouTube search screen, run against a local stub server that each test
 * starts from a TSV fixture. openSearchScreen points PlaylistManager's "youtubeApiRoot" value at
 * the stub, opens the screen through the main screen's stream button and keeps the launching
 * intent so the result can be delivered back, and stopServer shuts the stub down after each test.
 * search drives the field the way a soft keyboard would. It then idles until the progress bar is
 * gone and every row shows a duration, because the results and their durations arrive
 * asynchronously. The row helpers read only the RecyclerView's attached child views, not the
 * adapter.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.common.VideoDurationFetcher;
import com.zallalin.aplication.template.model.media.MediaEntry;
import com.zallalin.aplication.template.model.media.VideoStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import youtube.stub.YouTubeApiServer;

/** The YouTube search screen, opened from the main screen's stream button. */
public class StreamActivityTest extends AppTestSupport {

    private YouTubeApiServer server;
    private MainActivity main;
    private Intent started;
    private StreamActivity screen;
    private EditText input;

    @Before
    public void openSearchScreen() throws Exception {
        server = YouTubeApiServer.start(new File("stubs/youtube/videos.tsv"));
        // The API root is set before the screen is opened, so the screen's requests go to the stub
        // and not to a real server.
        PlaylistManager.getInstance().putValue("youtubeApiRoot", server.rootUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.streamBtn).performClick();
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(StreamActivity.class, started).setup().get();
        input = screen.findViewById(R.id.search);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the query on the phone's keyboard, presses its Enter and waits for the results and their durations. */
    private void search(String query) throws InterruptedException {
        // The field is cleared first so the committed query replaces the earlier text instead of
        // adding to it.
        input.setText("");
        keyboardEnter(query);
        awaitResults();
    }

    /** Commits the text through the field's input connection, then sends Enter as a keyboard does for that field. */
    private void keyboardEnter(String text) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = input.onCreateInputConnection(info);
        // A newCursorPosition of 1 puts the cursor after the committed text, as typing would.
        connection.commitText(text, 1);
        // Reads the action the field asked the keyboard for in imeOptions. With no action, or with
        // IME_FLAG_NO_ENTER_ACTION set, Enter inserts a line break. Otherwise the keyboard sends
        // that action, so the test uses whichever path the field's own setup chooses.
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE
                || action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            connection.commitText("\n", 1);
        } else {
            connection.performEditorAction(action);
        }
    }

    private void awaitResults() throws InterruptedException {
        // The progress bar hides first. The durations are then waited for separately, because
        // rows() reports a hidden duration as "". With no rows at all, the list contains no "", so
        // the second wait ends at once.
        idleUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idleUntil(() -> !rows(R.id.duration).contains(""));
    }

    /** The given text of each song row shown, in list order; "" while hidden. */
    private List<String> rows(int textId) {
        RecyclerView list = screen.findViewById(R.id.searchList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Only song rows have a select view. Any other child is skipped, so the returned list
            // matches the song rows in order.
            if (list.getChildAt(i).findViewById(R.id.select) != null) {
                texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
            }
        }
        return texts;
    }

    private void tapRow(String title) {
        RecyclerView list = screen.findViewById(R.id.searchList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.songTitle);
            if (text != null && text.getText().toString().equals(title)) {
                // Every attached row with this title is clicked, not just the first one.
                list.getChildAt(i).findViewById(R.id.linearContainer).performClick();
            }
        }
    }

    private int doneIcon() {
        return shadowOf(((ImageView) screen.findViewById(R.id.done)).getDrawable()).getCreatedFromResId();
    }

    private List<String> bubble() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.historyLayout.getChildCount(); i++) {
            texts.add(((TextView) screen.historyLayout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchListsMatchingVideosWithDurations() throws Exception {
        search("rock");
        assertEquals(Arrays.asList("Classic Rock Anthems Live", "Garage Rock Rehearsal Take 3", "Soft Rock Ballad for Rainy Days",
                "Rock and Roll Dance Party Mix", "Piano Cover of a Rock Classic"), rows(R.id.songTitle));
        // Durations show as minutes and seconds with no hours part, so a 62-minute video shows as
        // "62:05".
        assertEquals(Arrays.asList("04:13", "03:41", "05:02", "62:05", "03:20"), rows(R.id.duration));
        assertEquals(View.GONE, screen.findViewById(R.id.tutorial).getVisibility());
    }

    @Test
    public void searchWithoutMatchListsNoneAndScreenStaysUsable() throws Exception {
        // The size is taken before the search, to show that Done with nothing selected adds no
        // entries.
        int before = PlaylistManager.getInstance().currentPlayList.entries.size();
        search("polka");
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.searchList)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorial).getVisibility());
        screen.findViewById(R.id.selectAll).performClick();
        // Select all on an empty list leaves the close icon, because nothing could be selected.
        assertEquals(BaseActivity.getDrawableId("close_btn", screen), doneIcon());
        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(before, PlaylistManager.getInstance().currentPlayList.entries.size());
    }

    @Test
    public void queriesGoIntoRecentSearchesOfferedInTheBubble() throws Exception {
        // Searches q0 to q10 are eleven queries, and repeating q3 moves it to the end. The stored
        // list keeps the last ten, oldest first, so q0 drops out and q3 becomes newest.
        for (int i = 0; i <= 10; i++) {
            search("q" + i);
        }
        search("q3");
        List<String> recent = Arrays.asList("q1", "q2", "q4", "q5", "q6", "q7", "q8", "q9", "q10", "q3");
        assertEquals(recent, PrefStore.getInstance(app()).getStringList("recentValue"));
        input.setText("");
        input.performClick();
        idle();
        // The bubble shows the same recent searches newest first, the reverse of the stored order.
        assertEquals(Arrays.asList("q3", "q10", "q9", "q8", "q7", "q6", "q5", "q4", "q2", "q1"), bubble());
        // The bubble hangs under the search box, as wide as it and four boxes tall.
        View box = screen.findViewById(R.id.searchBgd);
        int[] boxAt = new int[2], bubbleAt = new int[2];
        box.getLocationInWindow(boxAt);
        screen.historyScroll.getLocationInWindow(bubbleAt);
        // The bubble's top edge sits at the search box's bottom edge, within the window's
        // coordinates.
        assertEquals(boxAt[1] + box.getHeight(), bubbleAt[1]);
        assertEquals(Arrays.asList(box.getWidth(), 4 * box.getHeight()),
                Arrays.asList(screen.historyScroll.getWidth(), screen.historyScroll.getHeight()));
        input.setText("q1");
        // Typing "q1" narrows the bubble to recent searches that contain it, q10 and q1, still
        // newest first.
        assertEquals(Arrays.asList("q10", "q1"), bubble());
        screen.historyLayout.getChildAt(0).performClick();
        assertEquals("q10", input.getText().toString());
        // Choosing a suggestion fills the field but leaves the recent list unchanged.
        assertEquals(recent, PrefStore.getInstance(app()).getStringList("recentValue"));
    }

    @Test
    public void selectionSwitchesTheDoneIcon() throws Exception {
        int done = BaseActivity.getDrawableId("done_btn", screen);
        int close = BaseActivity.getDrawableId("close_btn", screen);
        search("jazz");
        assertEquals(close, doneIcon());
        screen.findViewById(R.id.selectAll).performClick();
        assertEquals(done, doneIcon());
        screen.findViewById(R.id.deselectAll).performClick();
        assertEquals(close, doneIcon());
        // Late Night is selected, then Gypsy, then Late Night is un-selected, so one row is still
        // chosen and the icon is done. Un-selecting Gypsy leaves none, and the icon goes back to
        // close.
        tapRow("Late Night Jazz Saxophone");
        tapRow("Gypsy Jazz Guitar Jam");
        tapRow("Late Night Jazz Saxophone");
        assertEquals(done, doneIcon());
        tapRow("Gypsy Jazz Guitar Jam");
        assertEquals(close, doneIcon());
    }

    @Test
    public void doneAppendsTheChosenVideosFromTwoSearchesToThePlaylist() throws Exception {
        int before = PlaylistManager.getInstance().currentPlayList.entries.size();
        search("jazz");
        // A row picked in one search stays selected after a second search, and Done appends both
        // in the order they were picked.
        tapRow("Jazz Piano Trio Live");
        search("piano");
        tapRow("Piano Cover of a Rock Classic");
        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();

        ArrayList<MediaEntry> entries = PlaylistManager.getInstance().currentPlayList.entries;
        assertEquals(before + 2, entries.size());
        VideoStream first = (VideoStream) entries.get(before), second = (VideoStream) entries.get(before + 1);
        // The duration is stored in milliseconds: 495000 ms is 8 minutes 15 seconds, shown below
        // as "08:15", and 200000 ms is "03:20".
        assertEquals(Arrays.asList("Gm5Sd9Ft2Hk", "Jazz Piano Trio Live", "https://img.example/vi/Gm5Sd9Ft2Hk/default.jpg", 495000L),
                Arrays.asList(first.videoId, first.name, first.thumbUrl, first.duration));
        assertEquals(Arrays.asList("Kl7Mn8Bv9Cx", "Piano Cover of a Rock Classic", "https://img.example/vi/Kl7Mn8Bv9Cx/default.jpg", 200000L),
                Arrays.asList(second.videoId, second.name, second.thumbUrl, second.duration));
        RecyclerView playList = main.findViewById(R.id.playList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < playList.getChildCount(); i++) {
            View row = playList.getChildAt(i);
            if (row.findViewById(R.id.songTitle) != null) {
                shown.add(((TextView) row.findViewById(R.id.songTitle)).getText() + " " + ((TextView) row.findViewById(R.id.duration)).getText());
            }
        }
        // containsAll is used because the main list may hold other entries and rows, and only
        // attached children are read.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Jazz Piano Trio Live 08:15", "Piano Cover of a Rock Classic 03:20")));
    }

    @Test
    public void failedSearchKeepsTheEarlierResults() throws Exception {
        search("drum");
        // With the stub stopped, the "jazz" request fails. awaitResults still returns, and the
        // list must still show the "drum" results.
        server.stop();
        search("jazz");
        assertEquals(Arrays.asList("Drum Solo Warm Up"), rows(R.id.songTitle));
    }

    @Test
    public void enterSubmitsOnlyTextAndALineBreakSubmitsTheTextBeforeIt() throws Exception {
        // Enter on the empty field is consumed, but like the keyboard path below it starts no
        // search: nothing is saved to recent searches and the tutorial stays visible.
        assertTrue(input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        keyboardEnter("");
        idle();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorial).getVisibility());
        assertEquals(0, PrefStore.getInstance(app()).getStringList("recentValue").size());
        // Text containing a line break is cut to the part before it, and that part is searched, so
        // the field ends as "drum".
        input.setText("drum\nsolo");
        awaitResults();
        assertEquals("drum", input.getText().toString());
        assertEquals(Arrays.asList("Drum Solo Warm Up"), rows(R.id.songTitle));
    }

    @Test
    public void aFetcherAskedTwiceGivesEachCallerItsOwnDuration() throws Exception {
        VideoDurationFetcher fetcher = new VideoDurationFetcher();
        long[] got = new long[2];
        // Two requests go through one fetcher before either finishes. Each listener writes its own
        // slot, so different values in each slot show that the callers were not mixed up.
        fetcher.fetchDuration("rK7vQm2LpXa", into(got, 0));
        fetcher.fetchDuration("Jz8Kc3Wd5Qe", into(got, 1));
        // A failed fetch writes -1, which also ends this wait, so the test then fails on the
        // assertions instead of waiting forever.
        idleUntil(() -> got[0] != 0 && got[1] != 0);
        assertEquals(253000, got[0]);
        assertEquals(750000, got[1]);
    }

    private static VideoDurationFetcher.DurationListener into(long[] got, int i) {
        // The listener writes the duration in milliseconds to got[i], or -1 when the fetch fails,
        // and so stays tied to one caller's slot.
        return new VideoDurationFetcher.DurationListener() {
            @Override
            public void onDurationReady(long millis) {
                got[i] = millis;
            }

            @Override
            public void onFetchFailed(String message) {
                got[i] = -1;
            }
        };
    }
}
