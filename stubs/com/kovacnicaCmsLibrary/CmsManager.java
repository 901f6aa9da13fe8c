// Stand-in for the app maker's ad/CMS service library (not served by any registry): takes its
// settings and serves no ads.
package com.kovacnicaCmsLibrary;

import android.content.Context;

import com.kovacnicaCmsLibrary.models.CmsNativeAd;

import java.util.ArrayList;

public class CmsManager {

    public static void init(boolean fromServer, String startInterstitialId, String appLovinId, boolean crossPromotion) {
    }

    /** Always a new empty list: there are no ads. */
    public static ArrayList<CmsNativeAd> getNativeAds(Context context, String type) {
        return new ArrayList<>();
    }
}
