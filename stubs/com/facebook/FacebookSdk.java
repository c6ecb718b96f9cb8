/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and loads the saved
 * access token from its SharedPreferences.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    static final String TAG = "Facebook";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        Log.i(TAG, "sdkInitialize");
        AccessToken.loadCurrentAccessToken(applicationContext);
    }

    /** The context given to sdkInitialize, or null before it. */
    static Context getApplicationContext() {
        return applicationContext;
    }
}
