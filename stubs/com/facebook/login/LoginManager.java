/*
 * Stand-in for the Facebook SDK's LoginManager: starts the login screen (an Intent) and turns its
 * result, forwarded through a CallbackManager, into the current token and a FacebookCallback call.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Login here starts an Intent with its own action and reads the result's extras; the SDK instead
 * opens its own login activity and builds the token from the server's answer.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 64206;

    private static final String TAG = "Facebook";
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final String EXTRA_EXPIRES = "expires";
    private static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** A later registration on the same CallbackManager replaces the earlier one. */
    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> requested = new ArrayList<>(permissions);
        Log.i(TAG, "logInWithReadPermissions " + requested);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, requested);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the current access token is cleared here, while the SDK's logOut also clears the
     * current Profile.
     */
    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data,
            FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.i(TAG, "login cancelled");
            callback.onCancel();
            return;
        }
        String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null) {
            String error = data.getStringExtra(EXTRA_ERROR);
            if (error == null) {
                error = "no access token";
            }
            Log.i(TAG, "login error " + error);
            callback.onError(new FacebookException(error));
            return;
        }
        ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        Date expires = data.hasExtra(EXTRA_EXPIRES)
                ? new Date(data.getLongExtra(EXTRA_EXPIRES, 0L)) : null;
        AccessToken accessToken = new AccessToken(token, granted, expires);
        Log.i(TAG, "login " + token);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
