/*
 * Stand-in for the Adjust attribution SDK: what the app reports to Adjust is logged under the
 * tag "Adjust".
 */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public class Adjust {

    public static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment);
    }

    /** A null url (the app was not opened by a link) has nothing to attribute: nothing is sent. */
    public static void appWillOpenUrl(Uri url) {
        if (url == null) {
            return;
        }
        Log.i(TAG, "appWillOpenUrl " + url);
    }

    public static void trackEvent(AdjustEvent event) {
        String message = "trackEvent token=" + event.eventToken;
        if (event.hasRevenue) {
            message += " revenue=" + event.revenue + " currency=" + event.currency;
        }
        Log.i(TAG, message);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
