/*
 * Stand-in for the Facebook SDK's ShareDialog: shows the share screen (an Intent carrying the
 * link content) on the activity it was made with.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String TAG = "Facebook";
    private static final String ACTION_SHARE = "com.facebook.share.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        String link = text(content.getContentUrl());
        Log.i(TAG, "share " + link);
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("link", link);
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("image", text(content.getImageUrl()));
        activity.startActivity(intent);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
