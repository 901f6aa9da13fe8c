/*
 * A dialog that saves PlaylistManager's current playlist under a name the user types, either as a
 * new saved playlist or by replacing the entries of a saved playlist with the same name. onCreate
 * inflates the layout, finds the views, applies themed images, colours and fonts, and then
 * attaches the button and input listeners. A text watcher animates the overwrite button's layout
 * weight between 0 and 1. On the first window focus the input is filled with the current
 * playlist's name. The public saveRequested flag is set on every save and overwrite path and can
 * be read after the dialog closes.
 */
package com.zallalin.aplication.template.dialogs;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.model.media.Playlist;

import me.grantland.widget.AutofitTextView;

public class SavePlaylistDialog extends Dialog {

	Context context;
	MainActivity mainActivity;

	private ImageView bgImage;
	private ImageView cancelButton;
	private ImageView overwriteButton;
	private ImageView saveButton;
	private AutofitTextView headerText;
	private EditText nameInput;
	private ImageView editBgImage;

	private RelativeLayout headLayout;

	/**
	 * Makes the prefill in onWindowFocusChanged happen only once, so later focus changes do not
	 * replace what the user has typed.
	 */
	boolean firstFocus = true;

	public boolean saveRequested = false;

	public SavePlaylistDialog(Context context){
		super(context, R.style.Dialog);
		this.context = context;
		mainActivity = (MainActivity) context;
	}

	private void initViews(){

		headLayout = (RelativeLayout) findViewById(R.id.head);
		bgImage = (ImageView) findViewById(R.id.bgd);
		headerText = (AutofitTextView) findViewById(R.id.header);
		nameInput = (EditText) findViewById(R.id.playlistName);
		cancelButton = (ImageView) findViewById(R.id.cancel);
		overwriteButton = (ImageView) findViewById(R.id.overwrite);
		saveButton = (ImageView) findViewById(R.id.save);
		editBgImage =  (ImageView) findViewById(R.id.editBgd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save);

		initViews();
		applyTheme();
		setupListeners();

		nameInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean eatenEvent = false;
				// Enter is consumed on key down even when the input is empty, but only a non-empty
				// name triggers a save.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					eatenEvent = true;
					if(!nameInput.getText().toString().equals("")) {
						saveRequested = true;
						savePlaylist();
					}
				}
				return eatenEvent;
			}
		});

		// Limits the name to one line and 30 characters.
		nameInput.setMaxLines(1);
		nameInput.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(30)
		});

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The overwrite button is shown only while the name matches a saved playlist
				if(nameExists(s.toString())){


					// The button is shown only from exactly weight 0 and hidden only from exactly
					// 1; while an animation is running the weight lies in between, so a text
					// change at that moment starts no new animation.
					if(((LinearLayout.LayoutParams)overwriteButton.getLayoutParams()).weight == 0){
						showOverwriteButton();
					}
				}else{
					if(((LinearLayout.LayoutParams)overwriteButton.getLayoutParams()).weight == 1) {

						hideOverwriteButton();
					}
				}

			}
		});

	}

	/**
	 * A linear, case-sensitive exact match against every saved playlist name; it returns false
	 * when the saved list is null or empty.
	 */
	public boolean nameExists(String name){

		if(PlaylistManager.getInstance().savedPlayLists != null) {
			for (int g = 0; g < PlaylistManager.getInstance().savedPlayLists.size(); g++) {

				if (PlaylistManager.getInstance().savedPlayLists.get(g).name.equals(name)) {

					return true;
				}
			}

			return false;
		}else{
			return false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(firstFocus){
			firstFocus = false;

			if(PlaylistManager.getInstance().currentPlayList != null){
				String name = PlaylistManager.getInstance().currentPlayList.name;

				// Also skips the literal text "null", so that string is never put into the input.
				if(name != null && !name.equals("null")){
					nameInput.setText(name);
					// Puts the cursor after the prefilled name so that typing appends to it.
					nameInput.setSelection(name.length());
				}
			}

		}

	}

	private void showOverwriteButton(){
		// Over 500 ms the weight rises from 0 to 1, and each frame writes it back to the layout
		// params so the parent LinearLayout gives the button its share of space; the cast needs
		// that parent to be a LinearLayout.
		ValueAnimator animation = ValueAnimator.ofFloat(0,1);
		animation.setDuration(500);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) overwriteButton.getLayoutParams();
				params.weight = value;
				overwriteButton.setLayoutParams(params);
				overwriteButton.invalidate();

				Log.i("TAGG", "Show " + value);
			}
		});

		animation.start();

	}

	private void hideOverwriteButton(){

		// The mirror of showOverwriteButton: the weight falls from 1 to 0 over 500 ms, shrinking
		// the button out of the row.
		ValueAnimator animation = ValueAnimator.ofFloat(1,0);
		animation.setDuration(500);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) overwriteButton.getLayoutParams();
				params.weight = value;
				overwriteButton.setLayoutParams(params);
				overwriteButton.invalidate();
				Log.i("TAGG", "Hide " + value );
			}
		});

		animation.start();
	}


	public void setupListeners(){

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveRequested = true;
				savePlaylist();
			}
		});

		overwriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString();

				// Every saved playlist whose name matches exactly has its entries replaced by the
				// current playlist's; if there is no current playlist, the matched one is left
				// empty. The changes are stored with savePlayLists, and the dialog is then
				// dismissed.
				for (int g = 0; g < PlaylistManager.getInstance().savedPlayLists.size(); g++) {

					if (PlaylistManager.getInstance().savedPlayLists.get(g).name.equals(name)) {
						PlaylistManager.getInstance().savedPlayLists.get(g).entries.clear();
						if (PlaylistManager.getInstance().currentPlayList != null) {
							PlaylistManager.getInstance().savedPlayLists.get(g).entries.addAll(PlaylistManager.getInstance().currentPlayList.entries);
						}
						PlaylistManager.getInstance().savePlayLists(getContext());
						saveRequested = true;
						dismiss();

					}
				}

			}
		});
	}

	/**
	 * For example, if "Mix" and "Mix(1)" are already saved, "Mix(1)" is tried and found, i becomes
	 * 2, and "Mix(2)" is used; each candidate is built from the original input, so suffixes never
	 * pile up as "Mix(1)(2)".
	 */
	private void savePlaylist(){
		String name = nameInput.getText().toString();


		// Append numeric suffixes until the name no longer collides with a saved playlist
		if(nameExists(name)){

			int i = 1;

			name = name + "(1)";

			while(nameExists(name)){

				i++;

				name = nameInput.getText() + "(" + i + ")";
			}
		}


		// With no current playlist nothing is saved, but the dialog is still dismissed below.
		if(PlaylistManager.getInstance().currentPlayList != null) {

			// The saved copy gets its own entries list filled from the current one, and the
			// current playlist is also renamed to the final name.
			Playlist savePlaylist = new Playlist();
			PlaylistManager.getInstance().currentPlayList.name = name;
			savePlaylist.entries.addAll(PlaylistManager.getInstance().currentPlayList.entries);
			savePlaylist.name = name;
			PlaylistManager.getInstance().savedPlayLists.add(savePlaylist);
			PlaylistManager.getInstance().savePlayLists(SavePlaylistDialog.this.getContext());

		}

		dismiss();
	}


	/**
	 * Images come from BaseActivity.getDrawableId and colours from BaseActivity.getThemeColor,
	 * both looked up by name; the header and the input share the primary typeface.
	 */
	private void applyTheme(){

		bgImage.setImageResource(BaseActivity.getDrawableId("popup_bg", context));
		cancelButton.setImageResource(BaseActivity.getDrawableId("cancel_btn", context));
		overwriteButton.setImageResource(BaseActivity.getDrawableId("overwrite_btn", context));
		saveButton.setImageResource(BaseActivity.getDrawableId("save_btn", context));
		headerText.setTextColor(BaseActivity.getThemeColor("popup_text_header", getContext()));
		nameInput.setTextColor(BaseActivity.getThemeColor("popup_text", getContext()));
		editBgImage.setImageResource(BaseActivity.getDrawableId("popup_textbox", context));
		headerText.setTypeface(MainActivity.primaryTypeface);
		nameInput.setTypeface(MainActivity.primaryTypeface);
		nameInput.setTextColor(BaseActivity.getThemeColor("popup_text", getContext()));
		nameInput.setHintTextColor(BaseActivity.getThemeColor("popup_text", getContext()));


	}

}
