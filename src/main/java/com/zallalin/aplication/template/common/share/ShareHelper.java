package com.zallalin.aplication.template.common.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shares a text (and an image, when one is given) through a chooser of ACTION_SEND.
 */
public class ShareHelper {
    private static ShareHelper instance;

    private Activity activity;
    private Bitmap image;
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
        this.image = image;
        this.text = text;
        this.subject = subject;
        this.title = title;
    }

    /**
     * With package names given, only the apps among them that take the share are offered; with
     * none named, or none of them installed, every app that takes it is.
     */
    public void share(String[] packages) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null && !subject.equals("")) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (image != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, subject, text);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        } else {
            send.setType("text/plain");
        }

        List<Intent> targeted = new ArrayList<>();
        if (packages != null && packages.length > 0) {
            List<String> allowed = Arrays.asList(packages);
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(send, 0)) {
                if (allowed.contains(info.activityInfo.packageName)) {
                    targeted.add(new Intent(send).setPackage(info.activityInfo.packageName));
                }
            }
        }

        Intent chooser;
        if (targeted.isEmpty()) {
            chooser = Intent.createChooser(send, title);
        } else {
            chooser = Intent.createChooser(targeted.remove(0), title);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted.toArray(new Intent[0]));
        }
        activity.startActivity(chooser);
    }
}
