// Stand-in for the app maker's ad/CMS service library (not served by any registry): a native ad,
// under the obfuscated names the app calls. Clicks are not tracked and there is no extra ad view.
package com.kovacnicaCmsLibrary.c;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class b {

    private final String title;
    private final String text;
    private final String imageUrl;

    public b(String title, String text, String imageUrl) {
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    /** The ad's title. */
    public String o() {
        return title;
    }

    /** The call-to-action text. */
    public String p() {
        return text;
    }

    /** The image url. */
    public String f() {
        return imageUrl;
    }

    /** Registers the view for clicks; does nothing more here. */
    public void a(Activity activity, View view) {
    }

    /** No extra ad view: always null. */
    public View a(Context context) {
        return null;
    }
}
