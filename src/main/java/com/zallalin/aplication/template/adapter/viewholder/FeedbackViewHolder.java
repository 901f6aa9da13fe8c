/*
 * Feedback row built on the native-ad layout from NativeAdViewHolder. Its texts and click handler
 * are set once in the constructor; bind lets the parent set the text colors, then applies the
 * current skin's icon and background. A tap asks PlaylistManager to send a feedback email from the
 * Activity and then calls the listener, which in SongSearchAdapter rebuilds the rows so changed
 * preferences take effect. The context must be an Activity or the cast in the click handler
 * throws.
 */
package com.zallalin.aplication.template.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.common.PlaylistManager;

public class FeedbackViewHolder extends NativeAdViewHolder {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlaylistManager.getInstance().sendFeedbackEmail((Activity) context);

            if (listener != null) {
                listener.onChanged();
            }
        }
    };

    public FeedbackViewHolder(Context ctx, View v, android.view.ViewGroup.LayoutParams layoutParams,
                              int width, OnDataChangedListener listener) {
        // The parent constructor finds the views and uses width as the image weight, so titleView
        // and the other fields are ready from the next line.
        super(v, layoutParams, width);
        this.listener = listener;
        // The parent constructor leaves context unset, and bind needs it for theme colors and skin
        // lookups.
        this.context = ctx;
        titleView.setText(context.getString(R.string.feedback));
        buttonTitleView.setText(context.getString(R.string.feedbackMessage));
        v.setOnClickListener(clickListener);

        arrowView.setImageResource(BaseActivity.getDrawableId("native_arrow", context));
    }

    @Override
    public void bind(int position) {
        super.bind(position);

        // The icon and background follow the current skin.
        adImage.setImageResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_feedback_icon", "drawable",
                context.getPackageName()));
        registrationView.setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable",
                context.getPackageName()));

    }
}
