// Stand-in for the app maker's ad/CMS service library (not served by any registry): the warning
// dialog is never suppressed.
package com.kovacnicaCmsLibrary.util;

import android.content.Context;

public class CmsUtils {

    public static boolean isWarningSuppressed(Context context) {
        return false;
    }
}
