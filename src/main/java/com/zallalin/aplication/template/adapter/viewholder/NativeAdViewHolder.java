package com.zallalin.aplication.template.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.common.PlaylistManager;

import me.grantland.widget.AutofitTextView;

/**
 * Base for rows that reuse the native-ad layout without a real ad; subclasses set context and
 * listener and fill the texts. bindViews finds the shared views and splits a total weight of 605
 * between image and text by scaling imageWeight to a 720 px reference width. bind loads the theme
 * colors into PlaylistManager statics only while the stored title color is -1, so later binds
 * anywhere reuse them. OnDataChangedListener lets the adapter react when a row changes state.
 */
public class NativeAdViewHolder extends BaseViewHolder {

    public View rootView;
    public View registrationView;
    public AutofitTextView titleView;
    public AutofitTextView buttonTitleView;
    public ImageView adImage;
    public ImageView arrowView;
    public Context context;
    protected OnDataChangedListener listener;
    private int imageWeight;

    public NativeAdViewHolder(View pV, ViewGroup.LayoutParams layoutParams, int imageWeight) {
        super(pV, layoutParams);
        this.imageWeight = imageWeight;
        bindViews(pV);
    }

    public void bind(int position) {
        // -1 marks the colors as not yet loaded; the lookup needs context, so subclasses must set
        // it before bind.
        if (PlaylistManager.songTitleColor == -1) {
            PlaylistManager.songTitleColor = BaseActivity.getThemeColor("song_title", context);
            PlaylistManager.trackDurationColor = BaseActivity.getThemeColor("track_duration", context);
        }

        titleView.setTextColor(PlaylistManager.songTitleColor);
        buttonTitleView.setTextColor(PlaylistManager.trackDurationColor);
    }

    private void bindViews(View v) {

        registrationView = v.findViewById(R.id.viewForRegistration);
        rootView = v.findViewById(R.id.llNativeItemRoot);
        titleView = (AutofitTextView) v.findViewById(R.id.txtNativeAdTitle);
        buttonTitleView = (AutofitTextView) v.findViewById(R.id.txtNativeAdButtonTitle);
        adImage = (ImageView) v.findViewById(R.id.imgNativeAd);
        arrowView = (ImageView) v.findViewById(R.id.arrow);
        // fit the thumbnail image according to screen size for reference we set item size for 720 screen width
        int imageW = (int) (imageWeight * 720 / UIApplication.screenWidth);
        ((LinearLayout.LayoutParams) adImage.getLayoutParams()).weight = imageW;
        ((LinearLayout.LayoutParams) rootView.getLayoutParams()).weight = 605 - imageW;
    }

    public interface OnDataChangedListener {
        void onChanged();
    }

}
