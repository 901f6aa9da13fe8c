/*
 * A confirmation dialog: yes throws away the current playlist and stops playback, while no just
 * closes it. onCreate inflates the layout, finds the views, applies themed images, colours and
 * typefaces, and then wires up the two buttons. The public confirmed flag becomes true only on the
 * continue path and is set before dismiss, so a dismiss listener can tell which button was
 * pressed.
 */
package com.zallalin.aplication.template.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.Playlist;
import com.zallalin.aplication.template.musicPlayer.MusicService;

import me.grantland.widget.AutofitTextView;

public class WarningDialog extends Dialog {

	private ImageView bgImage;
	private ImageView continueButton;
	private ImageView cancelButton;
	private AutofitTextView headerText;
	private AutofitTextView warningText;

	private RelativeLayout headLayout;

	MainActivity mainActivity;

	Context context;

	public boolean confirmed = false;

	public WarningDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		// This cast fails unless the context is a MainActivity; the continue handler uses it to
		// reach the adapter and the player.
		mainActivity = (MainActivity) context;
	}

	private void initViews() {
		headLayout = (RelativeLayout) findViewById(R.id.head);
		headerText = (AutofitTextView) findViewById(R.id.header);
		warningText = (AutofitTextView) findViewById(R.id.warning);
		cancelButton = (ImageView) findViewById(R.id.cancel);
		continueButton = (ImageView) findViewById(R.id.continueBtn);
		bgImage = (ImageView) findViewById(R.id.bgd);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warning);
		initViews();
		applyTheme();

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start a fresh playlist and stop playback
				PlaylistManager.getInstance().currentPlayList = new Playlist();
				// The adapter is pointed at the same entries list object as the new playlist, so
				// later additions to that playlist show up in the adapter.
				mainActivity.playlistAdapter.songs = PlaylistManager.getInstance().currentPlayList.entries ;
				mainActivity.playlistAdapter.refreshItems();
				mainActivity.playlistAdapter.notifyDataSetChanged();
				// setPackage limits the stop intent to this app's own package before it is sent to
				// MusicService.
				context.startService(new Intent(
						MusicService.ACTION_STOP).setPackage(
						context.getPackageName()));
				mainActivity.resetPlayer();
				// Resets the static track index so that the next playback starts from the first
				// entry.
				PlaylistManager.currentTrackIndex = 0;
				confirmed = true;
				dismiss();
			}
		});
	}

	private void applyTheme() {

		bgImage.setImageResource(BaseActivity.getDrawableId("popup_bg", context));
		continueButton.setImageResource(BaseActivity.getDrawableId("yes_btn", context));
		cancelButton.setImageResource(BaseActivity.getDrawableId("no_btn", context));

		headerText.setTextColor(BaseActivity.getThemeColor("popup_text_header", getContext()));
		warningText.setTextColor(BaseActivity.getThemeColor("popup_text", getContext()));

		headerText.setTypeface(MainActivity.primaryTypeface);
		// The header uses the primary typeface and the warning body the secondary one.
		warningText.setTypeface(MainActivity.secondaryTypeface);

	}
}
