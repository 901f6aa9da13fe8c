/*
 * A themed popup, opened over MainActivity, that offers three actions: rating the app, sharing its
 * store page, and sending feedback by email. onCreate inflates the layout, finds the views, sets
 * their images and then attaches the click listeners, so the views exist before anything touches
 * them. Rating goes through AppRaterDialog unless that dialog reports rating as disabled, in which
 * case the store is opened directly. Both rating and feedback end by rebuilding MainActivity's
 * playlist adapter.
 */
package com.zallalin.aplication.template.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.common.AppRaterDialog;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;
import com.zallalin.aplication.template.common.share.ShareHelper;

public class OptionsDialog extends Dialog {

	Context context;
	private ImageView bgImage;
	private ImageView rateButton;
	private ImageView shareButton;
	private ImageView feedbackButton;

	private RelativeLayout headLayout;

	MainActivity mainActivity;

	public OptionsDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;

		// The cast throws ClassCastException unless the dialog is built with a MainActivity, and
		// refreshList depends on this reference.
		mainActivity = (MainActivity) context;
	}

	private void initViews() {

		headLayout = (RelativeLayout) findViewById(R.id.head);
		bgImage = (ImageView) findViewById(R.id.bgd);
		rateButton = (ImageView) findViewById(R.id.rate);
		shareButton = (ImageView) findViewById(R.id.share);
		feedbackButton = (ImageView) findViewById(R.id.feedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_options);
		// initViews must run before loadImages and the listeners below, because both use the
		// fields it fills.
		initViews();
		loadImages();

		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new rater is built on each click from the shared preferences and the feedback
				// mail string; the numeric arguments are passed through unchanged.
				AppRaterDialog appRaterDialog = new AppRaterDialog(context,
						PrefStore
								.getInstance(context).getPrefs(), 0.0f, 1, 4,
						context.getString(R.string.feedbackMail));
				if (appRaterDialog.isRatingDisabled() == false) {
					appRaterDialog.show();
					// The listener is attached after show() but before the user can close the
					// rater, so it still runs when that dialog is dismissed.
					appRaterDialog
							.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// A used rater drops its row from the main list.
									refreshList();
								}
							});
				} else {
					// The result of rateApp is ignored here; failure is shown only by its toast.
					rateApp(getContext());
				}
			}

		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share text is the app's web store page built from the package name; casting
				// context to Activity relies on the MainActivity cast in the constructor.
				ShareHelper
				.getInstance()
				.setShareContent((Activity) context,
						null,
								"http://play.google.com/store/apps/details?id="
										+ context.getPackageName(), "", "");
				ShareHelper
						.getInstance()
						.share(new String[]{});
			}
		});
		// An empty feedback mail string hides the button and attaches no listener, so feedback
		// cannot be sent.
		if (context.getString(R.string.feedbackMail).equals("")) {
			feedbackButton.setVisibility(View.GONE);
		} else {
			feedbackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlaylistManager.getInstance().sendFeedbackEmail(
							(Activity) context);
					refreshList();
				}
			});
		}

	}



	/**
	 * Tries the market scheme first and falls back to the web store page only on
	 * ActivityNotFoundException; returns 1 if either intent starts, or -1 after a toast if the
	 * fallback also throws.
	 */
	private int rateApp(Context mContext) {

		int appRated = 1;
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ mContext.getPackageName()));
			mContext.startActivity(marketIntent);
		} catch(ActivityNotFoundException ae) {
			// No market app installed, fall back to the web store page
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ mContext.getPackageName()));
				mContext.startActivity(marketIntent);
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.ratingError, Toast.LENGTH_SHORT).show();
				appRated = -1;
			}
		}
		return appRated;
	}
	
	/** Rebuilds the main list's rows, which leave out the rater and feedback rows once used. */
	private void refreshList() {
		// The items are rebuilt before notifyDataSetChanged so the list redraws from the new data
		// rather than the old.
		mainActivity.playlistAdapter.refreshItems();
		mainActivity.playlistAdapter.notifyDataSetChanged();
	}

	private void loadImages() {
		// Each image is looked up by name through BaseActivity.getDrawableId instead of a fixed
		// resource id.
		bgImage.setImageResource(BaseActivity.getDrawableId("popup_bg", context));
		rateButton.setImageResource(BaseActivity.getDrawableId("rate_app", context));
		shareButton.setImageResource(BaseActivity.getDrawableId("share_app", context));
		feedbackButton.setImageResource(BaseActivity.getDrawableId("send_feedback", context));

	}

}
