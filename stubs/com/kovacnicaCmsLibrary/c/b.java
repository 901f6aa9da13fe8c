// Stand-in for the app maker's ad/CMS service library (not served by any registry): a native ad,
// under the obfuscated names the app calls. The stand-in serves no ads, so none is ever made.
package com.kovacnicaCmsLibrary.c;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class b {

    /** The ad's title. */
    public String o() {
        return null;
    }

    /** The call-to-action text. */
    public String p() {
        return null;
    }

    /** The image url. */
    public String f() {
        return null;
    }

    /** Registers the view for clicks. */
    public void a(Activity activity, View view) {
    }

    /** No extra ad view: always null. */
    public View a(Context context) {
        return null;
    }
}
