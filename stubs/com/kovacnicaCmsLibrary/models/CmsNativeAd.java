// Stand-in for the app maker's ad/CMS service library (not served by any registry): a native ad.
// The stand-in serves no ads, so none is ever made.
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class CmsNativeAd {

    /** The ad's title. */
    public String getTitle() {
        return null;
    }

    /** The description. */
    public String getDescription() {
        return null;
    }

    /** The image url. */
    public String getImageUrl() {
        return null;
    }

    /** Registers the view for clicks. */
    public void registerView(Activity activity, View view) {
    }

    /** No view that the ad must show: always null. */
    public View getMustView(Context context) {
        return null;
    }
}
