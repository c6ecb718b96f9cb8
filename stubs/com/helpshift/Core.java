/*
 * Stand-in for Helpshift's Core: install, login and device token are logged under the tag
 * "Helpshift"; install refuses missing credentials with an InstallException.
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.helpshift.exceptions.InstallException;

public class Core {

    private static final String TAG = "Helpshift";

    private Core() {
    }

    /**
     * The provider is ignored here, while Helpshift's init registers it as the one that later Core
     * calls go to.
     */
    public static void init(All provider) {
        Log.i(TAG, "init");
    }

    public static void install(Application application, String apiKey, String domain, String appId,
            InstallConfig config) throws InstallException {
        if (isEmpty(apiKey) || isEmpty(domain) || isEmpty(appId)) {
            throw new InstallException("apiKey, domain and appId must not be null or empty");
        }
        Log.i(TAG, "install apiKey=" + apiKey + " domain=" + domain + " appId=" + appId);
    }

    public static void login(String identifier, String name, String email) {
        Log.i(TAG, "login id=" + identifier + " name=" + name + " email=" + email);
    }

    public static void registerDeviceToken(Context context, String token) {
        Log.i(TAG, "registerDeviceToken " + token);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
