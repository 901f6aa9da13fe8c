// Stand-in for the app maker's ad/CMS service library (not served by any registry): device name
// helper.
package com.kovacnicaCmsLibrary.util;

import android.os.Build;

public class DeviceUtils {

    /** The device's name: the model, preceded by the manufacturer unless the model already starts with it. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (manufacturer.isEmpty() || model.regionMatches(true, 0, manufacturer, 0, manufacturer.length())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
