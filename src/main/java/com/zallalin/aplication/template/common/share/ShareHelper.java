/*
 * Keeps one lazily created shared instance. setShareContent fills its fields and share reads them,
 * so setShareContent must run first or share fails on a null activity. share builds a plain-text
 * send intent and opens a system chooser titled with title.
 */
package com.zallalin.aplication.template.common.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shares a text through a chooser of ACTION_SEND.
 */
public class ShareHelper {
    private static ShareHelper instance;

    private Activity activity;
    private String text;
    private String subject;
    private String title;

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void setShareContent(Activity activity, Bitmap image, String text, String subject, String title) {
        this.activity = activity;
        this.text = text;
        this.subject = subject;
        this.title = title;
    }

    public void share(String[] packages) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A null or empty subject is left out instead of being sent as a blank extra.
        if (subject != null && !subject.equals("")) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        send.setType("text/plain");
        activity.startActivity(Intent.createChooser(send, title));
    }
}
