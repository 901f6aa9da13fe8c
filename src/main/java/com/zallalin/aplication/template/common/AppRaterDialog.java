package com.zallalin.aplication.template.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BestMusicPlayer.FunStudioPhotoApps.R;

/**
 * Rating prompt with a five-star bar. A rating at or above ratingThreshold sends the user to the
 * store. A lower rating offers a feedback email instead. State is kept in SharedPreferences:
 * APP_RATER_DISABLED, APP_RATER_ACTIONS, APP_RATER_LAST_PROMPT and APP_RATER_SHOW_FIRST_TIME.
 */
public class AppRaterDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Number of show() calls before rating dialog is shown
     */
    public static int actionsUntilPrompt = 1;
    /**
     * Milliseconds between rating dialogs
     */
    long promptIntervalMillis;
    /**
     * SharedPreferences
     */
    SharedPreferences preferences;
    /**
     * SharedPreferences Editor
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Dialog message
     */
    TextView messageView;
    /**
     * "Yes" button
     */
    TextView yesButton;
    /**
     * "No" button
     */
    TextView noButton;
    /**
     * Rating bar
     */
    RatingBar ratingBar;
    /**
     * Layout holding buttons
     */
    LinearLayout buttonsLayout;
    /**
     * Rating threshold for dialog dismissing and opening store
     */
    public int ratingThreshold;
    /**
     * Default rating question
     */
    String ratingQuestion;
    /**
     * Default message shown if user gives negative feedback
     */
    String dislikeMessage;
    /**
     * Default text shown on the "Yes" button
     */
    String feedbackButtonText;
    /**
     * Default text shown on the "No" button
     */
    String cancelButtonText;
    /**
     * Default feedback email subject
     */
    String feedbackSubject;
    /**
     * Default feedback chooser title
     */
    String chooserTitle;
    /**
     * Default error message
     */
    String rateErrorMessage;
    /**
     * Default no email clients found message
     */
    String noEmailClientsMessage;
    /**
     * Default message body template
     */
    String feedbackBodyTemplate;


    /**
     * Constructor
     *
     * @param context context
     */
    public AppRaterDialog(final Context context, SharedPreferences shPreferences, float daysUntilPrompt, int launchesUntilPrompt, int threshold,
                          String feedbackEmail) {
        super(context);
        this.dislikeMessage = "Tell us what you don't like and we will fix it!";
        this.cancelButtonText = "Cancel";
        this.feedbackButtonText = "Send feedback";
        this.ratingQuestion = "How much do you like this app?";
        this.rateErrorMessage = "Error while rating this app, please try again later!";
        this.noEmailClientsMessage = "There are no email clients installed.";
        // getIdentifier returns 0 when no app_name string exists, so the subject falls back to the
        // package name, giving "<app name or package> feedback".
        this.feedbackSubject =
                (getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()) == 0 ?
                        getContext().getPackageName() : getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string",
                        getContext().getPackageName()))) + " " + "feedback";
        this.chooserTitle = "Send feedback Via:";
        this.feedbackBodyTemplate = "erase this colored text and write your feedback";
        // 86,400,000 ms is 24 hours. This default survives only if the preferences already mark
        // the rater disabled.
        this.promptIntervalMillis = 86400000L;
        this.ratingThreshold = 4;
        this.context = context;
        // A null preferences argument selects a private file named APP_RATER_SHARED_PREFS.
        if (shPreferences != null) {
            preferences = shPreferences;
        } else {
            preferences = getContext().getSharedPreferences("APP_RATER_SHARED_PREFS", Context.MODE_PRIVATE);
        }
        preferencesEditor = preferences.edit();
        // When the rater is already disabled, feedbackEmail and every shown* string stay null and
        // the thresholds keep their defaults. show() returns early in that state, so the null
        // texts are never displayed.
        if (!preferences.getBoolean("APP_RATER_DISABLED", false)) {
            // The days are multiplied by 86,400,000 and truncated to long. For example 1 gives
            // 86,400,000 and 0.5 gives 43,200,000.
            promptIntervalMillis = (long) (daysUntilPrompt * 24 * 60 * 60 * 1000);
            // This field is static, so each constructed dialog overwrites the count for every
            // other instance.
            actionsUntilPrompt = launchesUntilPrompt;
            ratingThreshold = threshold;
            this.feedbackEmail = feedbackEmail;
            // Taps outside the dialog do not dismiss it; only the rating flow or the buttons do.
            setCanceledOnTouchOutside(false);
            shownDislikeText = dislikeMessage;
            shownNoButtonText = cancelButtonText;
            shownYesButtonText = feedbackButtonText;
            shownFeedbackBody = feedbackBodyTemplate;
            shownFeedbackSubject = feedbackSubject;
            shownRatingQuestion = ratingQuestion;
            shownChooserTitle = chooserTitle;
            shownNoEmailMessage = noEmailClientsMessage;
            shownErrorMessage = rateErrorMessage;
        }
    }

    /**
     * String that holds the message shown on rating dislike
     */
    String shownDislikeText;
    /**
     * String that holds the text shown on the "No" button
     */
    String shownNoButtonText;
    /**
     * String that holds the text shown on the "Yes" button
     */
    String shownYesButtonText;

    /**
     * String that holds the feedback email body
     */
    String shownFeedbackBody;
    /**
     * String that holds the feedback email subject
     */
    String shownFeedbackSubject;
    /**
     * String that holds the rating question shown to the user
     */
    String shownRatingQuestion;
    /**
     * String that holds the feedback chooser title
     */
    String shownChooserTitle;
    /**
     * String that holds the error message shown for device with no email clients installed
     */
    String shownNoEmailMessage;
    /**
     * String that holds the error message shown when the store cannot be opened
     */
    String shownErrorMessage;
    /**
     * Context
     */
    Context context;
    /**
     * String that holds the feedback receipt email
     */
    String feedbackEmail;

    /**
     * Check whether the rating alert is disabled
     */
    public boolean isRatingDisabled() {
        return preferences.getBoolean("APP_RATER_DISABLED", false);
    }


    /**
     * Handle the rating. Open the store or dismiss the dialog. Also set the APP_RATER_DISABLED accordingly.
     *
     * @param rate int
     */
    void handleRating(int rate) {
        // A rate equal to the threshold counts as positive; with the default of 4, both 4 and 5
        // open the store.
        if (rate >= ratingThreshold) {
            int result = openStore(getContext());
            // The rater is disabled only if a store page actually opened. If openStore fails, the
            // prompt stays enabled and can appear again.
            if (result > 0) {
                // .apply() updates data in memory immediately, writes to disk asynchronously
                // .commit() updates data in memory immediately, writes to disk synchronously
                preferencesEditor.putBoolean("APP_RATER_DISABLED", true).apply();
            }
            dismiss();
        } else {
            // A low rating disables the rater whether or not feedback is sent afterwards.
            preferencesEditor.putBoolean("APP_RATER_DISABLED", true).apply();
            // With no feedback address there is nothing to offer, so the dialog simply closes.
            if (feedbackEmail == null || feedbackEmail.equalsIgnoreCase("")) {
                dismiss();
            } else {
                // The same dialog is reused: the rating bar is hidden and the button row appears
                // with the feedback and cancel texts.
                messageView.setText(shownDislikeText);
                ratingBar.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                yesButton.setText(shownYesButtonText);
                noButton.setText(shownNoButtonText);
                noButton.setOnClickListener(this);
                yesButton.setOnClickListener(this);
            }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must run before setContentView, otherwise the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is cleared so the rounded GradientDrawable set on raterRoot is
        // what shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.rater_dialog_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        messageView = (TextView) findViewById(R.id.txtMessage);
        yesButton = (TextView) findViewById(R.id.btnYes);
        noButton = (TextView) findViewById(R.id.btnNo);
        messageView.setText(shownRatingQuestion);
        double screenDiagonal = getScreenDiagonalInches(getContext());
        // Three size tiers by diagonal: 10 inches or more gives 40/45 sp, 6 to under 10 gives
        // 30/35 sp, and anything smaller gives 20/25 sp.
        final int shown_buttons_text_size = (screenDiagonal >= 10 ? 40 : ((screenDiagonal >= 6) && (screenDiagonal < 10)) ? 30 : 20);
        final int shown_text_size = (screenDiagonal >= 10 ? 45 : ((screenDiagonal >= 6) && (screenDiagonal < 10)) ? 35 : 25);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, shown_buttons_text_size);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, shown_buttons_text_size);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, shown_text_size);
        // Returning true consumes every touch, so the RatingBar's own drag handling never runs.
        // The rating is set only on ACTION_DOWN; moving the finger afterwards does not change it.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            // The rating is taken from the touch position on the bar, in whole stars
            int rating = 5;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP acts on the value chosen at DOWN, or on the initial 5 if no DOWN was seen.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleRating(rating);
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touch x is mapped to fifths of the bar width. For example x=50 on a 500
                    // px bar gives 1, and x=450 gives 5.
                    rating = (int) ((event.getX() / ratingBar.getWidth()) * 5.0f) + 1;
                    ratingBar.setStepSize(1.0f);
                    ratingBar.setRating(rating);
                    ratingBar.setProgress(rating);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;
            }
        });
        // Each colour can be overridden by defining a color resource with this name in the app;
        // otherwise the literal fallback is used.
        int dialogBgdColor = getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()) != 0
                ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()))
                : Color.parseColor("#ff9F5412");
        ((TextView) findViewById(R.id.txtMessage)).setTextColor((getContext().getResources().getIdentifier("raterMessageTextColor", "color",
                        getContext().getPackageName()) != 0) ?
                        getContext().getResources().getColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color",
                                getContext().getPackageName()))
                        : Color.parseColor("#ffffffff")
        );
        int buttonsTextColor = getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()) != 0
                ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()))
                : Color.parseColor("#ffffffff");
        int buttonsBgdColor = getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()) != 0
                ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()))
                : Color.parseColor("#ffF3BD49");
        TextView btnYesDialog = (TextView) findViewById(R.id.btnYes);
        TextView btnNoDialog = (TextView) findViewById(R.id.btnNo);
        btnYesDialog.setTextColor(buttonsTextColor);
        btnNoDialog.setTextColor(buttonsTextColor);
        btnYesDialog.setBackgroundColor(buttonsBgdColor);
        btnNoDialog.setBackgroundColor(buttonsBgdColor);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(dialogBgdColor);
        // The corner radius is in raw pixels and is not scaled for density.
        gd.setCornerRadius(10);
        int strokeSize = 3;
        // 3 dp is converted to pixels, for example 6 px at density 2.0.
        strokeSize = (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, strokeSize, getContext().getResources().getDisplayMetrics());
        int dialogBordersColor =
                getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()) != 0
                        ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()))
                        : Color.parseColor("#ff462604");
        gd.setStroke(strokeSize, dialogBordersColor);
        int padding = 15;
        // 15 dp of padding becomes 30 px at density 2.0.
        padding = (int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, padding, getContext().getResources().getDisplayMetrics());
        findViewById(R.id.raterRoot).setPadding(padding, padding, padding, padding);
        findViewById(R.id.raterRoot).setBackgroundDrawable(gd);
    }

    /**
     * Show rate dialog if the criteria are satisfied
     */
    @Override
    public void show() {
        // Show if not agreed to rate
        if (!preferences.getBoolean("APP_RATER_DISABLED", false)) {
            // Get total launch count
            // .apply() updates data in memory immediately, writes to disk asynchronously
            // .commit() updates data in memory immediately, writes to disk synchronously
            int launchCount = preferences.getInt("APP_RATER_ACTIONS", 0) + 1;
            // commit writes synchronously, so the incremented count is stored before the prompt
            // decision.
            preferencesEditor.putInt("APP_RATER_ACTIONS", launchCount).commit();
            // Get current time
            long currentTime = System.currentTimeMillis();
            // Get last prompt time
            long timeReminderAt = preferences.getLong("APP_RATER_LAST_PROMPT", 0);
            // App launch count satisfied
            if (launchCount >= actionsUntilPrompt) {
                // First time the dialog is shown without waiting for the interval
                if (preferences.getBoolean("APP_RATER_SHOW_FIRST_TIME", true)) {
                    // The very first time the count is reached, the dialog shows without checking
                    // the interval. Later it shows only once promptIntervalMillis has passed since
                    // APP_RATER_LAST_PROMPT. Both paths reset the count to 0 and record the time.
                    // If the count is reached but the interval has not passed, the count is not
                    // reset and keeps growing.
                    preferencesEditor.putBoolean("APP_RATER_SHOW_FIRST_TIME", false).putInt("APP_RATER_ACTIONS", 0).putLong("APP_RATER_LAST_PROMPT"
                            , System.currentTimeMillis()).apply();
                    super.show();
                } else if (currentTime > timeReminderAt + promptIntervalMillis) {
                    // If the criteria are satisfied, reset launch count and launch dialog
                    // Reset launch count
                    preferencesEditor.putInt("APP_RATER_ACTIONS", 0).putLong("APP_RATER_LAST_PROMPT", System.currentTimeMillis()).apply();
                    // Launch dialog
                    super.show();
                }
            } else {
                preferencesEditor.putInt("APP_RATER_ACTIONS", launchCount).apply();
            }
        }
    }


    /**
     * Dismiss the rate alert
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Open the google play app on this apps' store page
     *
     * @param appContext context
     * @return state
     */
    private int openStore(final Context appContext) {
        int val = 1;
        try {
            // The market: scheme goes to an installed store app. Only ActivityNotFoundException
            // falls through to the web URL; any other exception from this call propagates.
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketAppUrl(appContext.getPackageName()))));
        } catch (final ActivityNotFoundException anfe) {
            try {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreAppUrl(appContext.getPackageName()))));
            } catch (Exception e) {
                // -1 tells handleRating not to disable the rater, so the prompt can return.
                val = -1;
                Toast.makeText(appContext, shownErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }
        return val;
    }

    /**
     * Get the apps' url on google play
     */
    private String getMarketAppUrl(String appPackage) {
        return "market://details?id=" + appPackage;
    }

    /**
     * Return apps's google play url
     *
     * @param appPackage package
     * @return url
     */
    private String getStoreAppUrl(String appPackage) {
        return "http://play.google.com/store/apps/details?id=" + appPackage;
    }

    /**
     * Send the feedback email to the defined feedback receipt
     *
     * @return state
     */
    private int sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto: URI limits the candidates to email apps and pre-fills the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, shownFeedbackSubject);
        // The template is shown in red so the user can see what to erase. The device model and API
        // level are appended below a separator line.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + feedbackBodyTemplate + "</font>"+"<br>_______________________________________________________________<br><br>Device:<br>" + getDeviceName() + "<br>Android API:<br>" + getAndroidInfo()));
        int result = 1;
        try {
            getContext().startActivity(Intent.createChooser(intent, shownChooserTitle));
        } catch (Exception anfe) {
            // This cast requires the constructor's context to be an Activity whenever this branch
            // runs.
            Toast.makeText((Activity) context, shownNoEmailMessage, Toast.LENGTH_SHORT).show();
            result = -1;
        }
        return result;
    }

    /**
     * Return current android version as API and name
     *
     * @return info
     */
    public String getAndroidInfo() {
        String androidName = android.os.Build.VERSION.RELEASE;
        String androidApi = "" + android.os.Build.VERSION.SDK_INT;
        return androidApi + " (" + androidName + ")";
    }

    /**
     * Returns the consumer friendly device name
     *
     * @return name
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. For example, manufacturer "acme" and model "X1" give "Acme
        // X1"; model "acme X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Capitalize first letter of the string
     *
     * @param s string
     * @return s
     */
    private String capitalize(String s) {
        // Null or empty input yields an empty string rather than throwing.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Handle onClick of a btn
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                // The rater is disabled only if the chooser started; the dialog closes either way.
                int result = sendFeedbackEmail();
                if (result > 0) {
                    // .apply() updates data in memory immediately, writes to disk asynchronously
                    // .commit() updates data in memory immediately, writes to disk synchronously
                    preferencesEditor.putBoolean("APP_RATER_DISABLED", true).apply();
                }
                dismiss();
                break;
            case R.id.btnNo:
                // Cancel needs no preference write, because handleRating already set
                // APP_RATER_DISABLED before these buttons appeared.
                dismiss();
                break;
        }
    }

    /**
     * Calculate the screen diagonal size in inches
     */
    public static double getScreenDiagonalInches(final Context context) {
        WindowManager wi = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wi.getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by the density bucket approximate inches. For example, 1080x1920 at 480
        // dpi gives 2.25 and 4.0, so the diagonal is about 4.59 inches.
        return Math.sqrt(Math.pow((double) metrics.widthPixels / metrics.densityDpi, 2) +
                Math.pow((double) metrics.heightPixels / metrics.densityDpi, 2));
    }
}
