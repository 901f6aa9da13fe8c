// Stand-in for the Facebook Audience Network SDK's AdSettings (ad services are not rebuilt):
// only remembers the test device hashes.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {

    private static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String hash) {
        testDevices.add(hash);
    }
}
