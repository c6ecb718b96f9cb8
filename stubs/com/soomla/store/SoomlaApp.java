/*
 * Stand-in for Soomla's SoomlaApp: it keeps the context it is given and logs it under the tag
 * "Soomla".
 */
package com.soomla.store;

import android.content.Context;
import android.util.Log;

public class SoomlaApp {

    private static Context externalContext;

    public static void setExternalContext(Context context) {
        externalContext = context;
        Log.i("Soomla", "setExternalContext " + context.getPackageName());
    }
}
