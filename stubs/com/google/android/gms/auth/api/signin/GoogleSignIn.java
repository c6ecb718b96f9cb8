/*
 * Stand-in for Play services' GoogleSignIn: reads the sign-in screen's result Intent and keeps the
 * last signed-in account in the app's SharedPreferences. Logs under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static final String TAG = "GoogleSignIn";

    private static final String PREFS = "google_sign_in_stub";
    private static final String KEY_ID = "id";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_SERVER_AUTH_CODE = "serverAuthCode";
    private static final String KEY_EXPIRES = "expires";

    private static Context appContext;

    private GoogleSignIn() {
    }

    /**
     * The application context is kept only here, so a sign-in result read before any getClient
     * call is not stored, while Play services keeps the last account whether or not a client was
     * made.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        Log.i(TAG, "getClient serverClientId=" + options.serverClientId);
        return new GoogleSignInClient(options);
    }

    /** The stored account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id,
                prefs.getString(KEY_DISPLAY_NAME, null),
                prefs.getString(KEY_SERVER_AUTH_CODE, null),
                prefs.getLong(KEY_EXPIRES, GoogleSignInAccount.NEVER));
    }

    /**
     * Reads the sign-in screen's result: String extras "id" (required), "displayName",
     * "serverAuthCode" and long "expires". Success stores the account as the last signed-in one.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(KEY_ID);
        if (id == null) {
            Log.i(TAG, "signIn failed");
            // A failed sign-in gives an IllegalStateException here, unlike Play services, whose
            // task fails with an ApiException.
            return Task.forException(new IllegalStateException("sign-in failed or cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(KEY_DISPLAY_NAME),
                data.getStringExtra(KEY_SERVER_AUTH_CODE),
                data.getLongExtra(KEY_EXPIRES, GoogleSignInAccount.NEVER));
        if (appContext != null) {
            prefs(appContext).edit()
                    .putString(KEY_ID, account.getId())
                    .putString(KEY_DISPLAY_NAME, account.getDisplayName())
                    .putString(KEY_SERVER_AUTH_CODE, account.getServerAuthCode())
                    .putLong(KEY_EXPIRES, account.getExpires())
                    .commit();
        }
        Log.i(TAG, "signedIn " + id);
        return Task.forResult(account);
    }

    static void clearAccount() {
        if (appContext != null) {
            prefs(appContext).edit().clear().commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
