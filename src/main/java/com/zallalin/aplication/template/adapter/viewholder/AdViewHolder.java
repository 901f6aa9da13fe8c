/*
 * Fills a native ad row from a shared list of CmsNativeAd. Each bind picks the next ad in rotation
 * through the static PlaylistManager.nativeAdCounter rather than by position, so ad rows cycle
 * through the list and a rebound row may show a different ad. Title and description are shortened,
 * the content hides behind a spinner while Universal Image Loader fetches the image, and then the
 * ad registers its click view and may supply an extra view placed in mustViewContainer. The
 * context must be an Activity for registerView.
 */
package com.zallalin.aplication.template.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.BestMusicPlayer.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.models.CmsNativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.common.PlaylistManager;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class AdViewHolder extends BaseViewHolder {

    View registrationView;
    ImageView arrowView, adImage;
    AutofitTextView buttonTitleView;
    AutofitTextView titleView;
    AutofitTextView bodyView;
    RelativeLayout mustViewContainer;
    Context context;
    LinearLayout rootView;
    ProgressBar loadingBar;
    ArrayList<CmsNativeAd> items;

    public AdViewHolder(Context ctx, View pV, android.view.ViewGroup.LayoutParams layoutParams, ArrayList<CmsNativeAd> ads) {
        super(pV, layoutParams);
        context = ctx;
        items = ads;

        registrationView = pV.findViewById(R.id.viewForRegistration);
        adImage = (ImageView) pV.findViewById(R.id.imgNativeAd);
        arrowView = (ImageView) pV.findViewById(R.id.arrow);
        buttonTitleView = (AutofitTextView) pV.findViewById(R.id.txtNativeAdButtonTitle);
        titleView = (AutofitTextView) pV.findViewById(R.id.txtNativeAdTitle);
        bodyView = (AutofitTextView) pV.findViewById(R.id.txtAdText);
        mustViewContainer = (RelativeLayout) pV.findViewById(R.id.rlMustViewHolder);
        rootView = (LinearLayout) pV.findViewById(R.id.llNativeItemRoot);
        loadingBar = (ProgressBar) pV.findViewById(R.id.pgLoading);
    }

    /**
     * Texts over 20 characters are cut to 20 plus an ellipsis, so a 24-character title becomes 21
     * characters; null and empty strings come back unchanged.
     */
    private String truncateTitle(String text) {
        String desc = text;
        if (desc != null && !desc.equalsIgnoreCase("")) {
            if (desc.length() > 20) {
                desc = desc.subSequence(0, 20) + "\u2026";
            }
        }
        return desc;
    }

    /**
     * Cuts to 25 characters with no ellipsis; null and empty strings come back unchanged.
     */
    private String truncateDescription(String text) {
        String desc = text;
        if (desc != null && !desc.equalsIgnoreCase("")) {
            if (desc.length() > 25) {
                desc = desc.subSequence(0, 25).toString();
            }
        }
        return desc;
    }

    public void bind(int position) {
        // With no ads the row is left as inflated, with no text, image or registration.
        if (items == null || items.size() == 0) {
            return;
        }
        buttonTitleView.setTextColor(PlaylistManager.songTitleColor);
        titleView.setTextColor(PlaylistManager.trackDurationColor);
        itemView.findViewById(R.id.viewForRegistration).setBackgroundResource(context.getResources().getIdentifier("skin_" + PlaylistManager.currentSkin + "_playlist_bg", "drawable",
                context.getPackageName()));
        // Post-increment across all ad rows: with 3 ads and a counter of 7 the index is 7 % 3 = 1
        // and the counter becomes 8.
        int index = (PlaylistManager.nativeAdCounter++) % items.size();
        titleView.setText(truncateTitle(items.get(index).getTitle()));
        buttonTitleView.setText(truncateDescription(items.get(index).getDescription()));
        // The ad content stays hidden behind the spinner until its image loads or fails to.
        rootView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        String url = items.get(index).getImageUrl();
        arrowView.setImageResource(BaseActivity.getDrawableId("native_arrow", context));

        // Icon side is 12.75% of the screen width, so a 720 px screen gives 91.8, cut to 91 px.
        adImage.getLayoutParams().width = (int) (UIApplication.screenWidth * 0.1275f);
        adImage.getLayoutParams().height = (int) (UIApplication.screenWidth * 0.1275f);

        ImageLoader.getInstance().displayImage(url, adImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The ad is shown without its image rather than left behind the spinner.
                onLoadingComplete(imageUri, view, null);
            }

            // This callback reveals the content and hides the spinner.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only reveals the content when both views were found in the layout.
                if (loadingBar != null && rootView != null) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // ClassCastException if the context is not an Activity.
        items.get(index).registerView((Activity) context, registrationView);
        View adView = items.get(index).getMustView(context);
        // Clears the previous bind's view, so a recycled holder shows only the current ad's view.
        if (mustViewContainer != null && mustViewContainer.getChildCount() > 0) {
            mustViewContainer.removeAllViews();
        }
        // getMustView may return null, in which case the container stays empty.
        if (adView != null && mustViewContainer != null) {
            mustViewContainer.addView(adView);
        }
    }
}
