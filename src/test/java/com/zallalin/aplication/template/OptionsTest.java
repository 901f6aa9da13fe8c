package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.adapter.viewholder.FeedbackViewHolder;
import com.zallalin.aplication.template.adapter.viewholder.RaterViewHolder;
import com.zallalin.aplication.template.common.AppRaterDialog;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.model.media.RadioStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Options dialog (rate, share, feedback), the star rater, and the rater and feedback list rows. */
public class OptionsTest extends AppTestSupport {

    private static final String STORE = "details?id=com.BestMusicPlayer.FunStudioPhotoApps";

    private MainActivity main;

    /**
     * Songs are named S0, S1 and so on. The playlist is replaced before the activity is built, so
     * calling this a second time in a test gives a fresh playlist and a new activity.
     */
    private void start(int songs) {
        PlaylistManager.getInstance().currentPlayList = new Playlist();
        for (int i = 0; i < songs; i++) {
            RadioStream song = new RadioStream();
            song.name = "S" + i;
            song.url = "http://radio/" + i;
            PlaylistManager.getInstance().currentPlayList.entries.add(song);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private Dialog options() {
        main.findViewById(R.id.optionsBtn).performClick();
        // The options dialog is assumed to be the most recent dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses and lifts a finger on the rater's star bar at the given share of its width. */
    private static AppRaterDialog rate(float atWidth) {
        // idle first, so the rater dialog is laid out and its bar has a width.
        idle();
        AppRaterDialog rater = (AppRaterDialog) ShadowDialog.getLatestDialog();
        View bar = rater.findViewById(R.id.ratingBar);
        // The touch point is a share of the bar's width; per these tests, 0.7 gives 4 stars and
        // 0.5 gives 3.
        float x = bar.getWidth() * atWidth;
        long t = SystemClock.uptimeMillis();
        // Down and up happen at the same time and point, a plain tap; y of 5 is just inside the
        // bar's top.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        return rater;
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = main.findViewById(R.id.playList);
        // The list is measured and laid out at 720 by 4000 pixels, so every row of these short
        // lists gets a holder and findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String song(int position) {
        View v = row(position).itemView;
        // For example "4 S3": row numbers start at 1 while names start at S0.
        return ((TextView) v.findViewById(R.id.songNumber)).getText() + " " + ((TextView) v.findViewById(R.id.songTitle)).getText();
    }

    private int rows() {
        return ((RecyclerView) main.findViewById(R.id.playList)).getAdapter().getItemCount();
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off the queue, or null if none is left, so the
        // order of calls matters.
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean raterOff() {
        return PrefStore.getInstance(app()).getBoolean("APP_RATER_DISABLED", false);
    }

    @Test
    public void rateShowsTheRaterWhileOnAndTheStorePageOnceOff() {
        start(0);
        Dialog options = options();
        options.findViewById(R.id.rate).performClick();
        Dialog rater = ShadowDialog.getLatestDialog();
        assertTrue(rater instanceof AppRaterDialog && rater.isShowing());
        assertNull(nextStarted());
        rater.dismiss();

        // Once the preference is on, Rate opens the store directly and no new dialog appears; the
        // latest dialog is still the dismissed rater.
        PrefStore.getInstance(app()).putBoolean("APP_RATER_DISABLED", true);
        options.findViewById(R.id.rate).performClick();
        assertEquals("market://" + STORE, nextStarted().getDataString());
        assertEquals(rater, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fourStarsOpenTheStoreAndTurnTheRaterOff() {
        start(0);
        options().findViewById(R.id.rate).performClick();
        // Four stars open the store page, close the dialog and turn the rater off.
        AppRaterDialog rater = rate(0.7f);
        assertEquals(4f, ((RatingBar) rater.findViewById(R.id.ratingBar)).getRating(), 0f);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://" + STORE, store.getDataString());
        assertFalse(rater.isShowing());
        assertTrue(raterOff());
    }

    @Test
    public void threeStarsTurnTheRaterOffAndOfferAFeedbackMail() {
        start(4);
        options().findViewById(R.id.rate).performClick();
        // Three stars open nothing, but still turn the rater off; the bar is hidden and a feedback
        // mail is offered instead.
        AppRaterDialog rater = rate(0.5f);
        assertNull(nextStarted());
        assertTrue(raterOff());
        assertEquals(View.GONE, rater.findViewById(R.id.ratingBar).getVisibility());
        TextView send = rater.findViewById(R.id.btnYes);
        assertTrue(send.isShown());
        // Dark text on the light #F3BD49 buttons.
        assertTrue(Color.luminance(send.getCurrentTextColor()) < 0.2f);

        send.performClick();
        // The chooser wraps a SENDTO intent addressed with mailto and the app's feedback address.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedbackMail), mail.getDataString());
        assertFalse(rater.isShowing());
        // Once the rater has been used, its row leaves the list and the feedback row moves up to
        // position 3.
        idle();
        assertTrue(row(3) instanceof FeedbackViewHolder);
    }

    @Test
    public void shareStartsAChooserWithTheStoreLink() {
        start(0);
        options().findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://play.google.com/store/apps/" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackStartsAMailChooserAndDropsTheFeedbackRow() {
        start(4);
        // With four songs, rows 0 to 2 are songs, 3 is the rater, 4 is feedback and 5 holds S3.
        assertTrue(row(4) instanceof FeedbackViewHolder);
        options().findViewById(R.id.feedback).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.feedbackMail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The mail body carries the device model and API level as Robolectric reports them.
        assertTrue(body, body.contains("Device:\n" + Build.MODEL));
        assertTrue(body, body.contains("Android API:\n" + Build.VERSION.SDK_INT + " ("));

        idle();
        // After feedback is used only the rater row stays at 3, which puts S3 at 4.
        assertTrue(row(3) instanceof RaterViewHolder);
        assertEquals("4 S3", song(4));
    }

    @Test
    public void listShowsRaterAndFeedbackRowsAfterTheThirdUntilUsed() {
        start(4);
        assertEquals("3 S2", song(2));
        assertTrue(row(3) instanceof RaterViewHolder);
        assertTrue(row(4) instanceof FeedbackViewHolder);
        assertEquals("4 S3", song(5));

        // Tapping the rater row opens the rater, and a high rating opens the store and removes
        // that row.
        row(3).itemView.performClick();
        rate(0.9f);
        assertEquals("market://" + STORE, nextStarted().getDataString());
        assertTrue(row(3) instanceof FeedbackViewHolder);
        assertEquals("4 S3", song(4));

        // Tapping the feedback row starts a chooser and removes that row too, so only the four
        // songs are left.
        row(3).itemView.performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertEquals("4 S3", song(3));
        assertEquals(4, rows());
    }

    @Test
    public void extraRowsNeedThreeSongs() {
        // Two songs show no extra rows; three songs show 3 + 2 = 5 rows.
        start(2);
        assertEquals(2, rows());
        start(3);
        assertEquals(5, rows());
        assertTrue(row(3) instanceof RaterViewHolder);
        assertTrue(row(4) instanceof FeedbackViewHolder);
    }

    @Test
    public void storeFallsBackToTheWebPageAndKeepsTheRaterOnWhenNothingOpens() {
        start(0);
        // With checkActivities on, Robolectric starts only intents that resolve to an activity.
        // Nothing resolves yet, so the store cannot open: nothing starts, a toast appears, and the
        // rater stays on.
        shadowOf(app()).checkActivities(true);
        options().findViewById(R.id.rate).performClick();
        AppRaterDialog rater = rate(0.9f);
        assertNull(nextStarted());
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(raterOff());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // A browser is registered for the web address, so the fallback can now start.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // the rater's prompt interval
        options().findViewById(R.id.rate).performClick();
        // A new rater dialog appears this time, not the earlier one.
        assertTrue(rate(0.9f) != rater);
        assertEquals(web.getDataString(), nextStarted().getDataString());
        assertTrue(raterOff());
        // With the rater off, Options' rate falls back to the web page as well.
        options().findViewById(R.id.rate).performClick();
        assertEquals(web.getDataString(), nextStarted().getDataString());
    }
}
