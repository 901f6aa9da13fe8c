/*
 * Rate-the-app row built on the native-ad layout from NativeAdViewHolder. The constructor sets the
 * texts and a click handler that builds an AppRaterDialog with the same arguments as
 * BaseItemAdapter.addRaterItem and shows it. When the dialog is dismissed the listener fires, and
 * in SongSearchAdapter this rebuilds the rows, so the rater row is left out once isRatingDisabled
 * returns true. bind lets the parent set the text colors, then applies the current skin's icon and
 * background.
 */
package com.zallalin.aplication.template.adapter.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.common.AppRaterDialog;
import com.zallalin.aplication.template.common.PlaylistManager;
import com.zallalin.aplication.template.common.PrefStore;

public class RaterViewHolder extends NativeAdViewHolder {

    public RaterViewHolder(Context ctx, View v, android.view.ViewGroup.LayoutParams layoutParams,
                           int imageWidth, OnDataChangedListener listener) {
        super(v, layoutParams, imageWidth);
        this.listener = listener;
        // Set after the parent constructor, which leaves context unset; the texts below and bind
        // depend on it.
        this.context = ctx;
        titleView.setText(context.getString(R.string.rater));
        buttonTitleView.setText(context.getString(R.string.raterMessage));

        arrowView.setImageResource(BaseActivity.getDrawableId("native_arrow", context));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRaterDialog raterDialog = new AppRaterDialog(context, PrefStore.getInstance(context).getPrefs(), 0.0F, 1, 4,
                        context.getString(R.string.feedbackMail));
                raterDialog.show();
                // Every dismissal triggers the listener, whatever the user chose in the dialog.
                raterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (RaterViewHolder.this.listener != null) {
                            RaterViewHolder.this.listener.onChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void bind(int position) {
        super.bind(position);

        adImage.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_rate_icon", "drawable",
                context.getPackageName()));
        registrationView.setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable",
                context.getPackageName()));
    }
}
