// Stand-in for the Facebook Audience Network SDK's AdSettings (ad services are not rebuilt):
// test devices are accepted and not used, as there are no ads.
package com.facebook.ads;

public class AdSettings {

    /**
     * This does nothing here, while the Audience Network SDK serves test ads to the device with
     * this hash.
     */
    public static void addTestDevice(String hash) {
    }
}
