/*
 * Stand-in for the Facebook SDK's AccessToken: the current sign-in (token string, granted
 * permissions, expiry), kept in the SharedPreferences of the context given to sdkInitialize.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessToken";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_EXPIRES = "expires";
    private static final String REFRESH_PATH = "oauth/access_token";

    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    /** Internal (used by the LoginManager): expires null means the token never expires. */
    public AccessToken(String token, Collection<String> permissions, Date expires) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(permissions == null
                ? new LinkedHashSet<>() : new LinkedHashSet<>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Internal (used by the LoginManager): makes accessToken (or null) current, saves it when a
     * context is known and tells the tracking AccessTokenTrackers (old, new) when it changed.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        save(FacebookSdk.getApplicationContext(), accessToken);
        if (old != accessToken) {
            AccessTokenTracker.broadcast(old, accessToken);
        }
    }

    /** Told how a refresh ended: with the new current token, or with why it failed. */
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /** Asks the Graph data for "oauth/access_token" later, on the main looper. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> refresh(callback));
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return expires != null && expires.before(new Date());
    }

    private static void refresh(AccessTokenRefreshCallback callback) {
        AccessToken old = current;
        if (old == null) {
            failed(callback, "no current token");
            return;
        }
        GraphResponse response = GraphRequest.answer(REFRESH_PATH);
        if (response.getError() != null) {
            failed(callback, response.getError().getErrorMessage());
            return;
        }
        JSONObject data = response.getData() instanceof JSONObject
                ? (JSONObject) response.getData() : null;
        String newToken = data == null ? null : data.optString("access_token", null);
        if (newToken == null) {
            failed(callback, "no access_token in " + REFRESH_PATH);
            return;
        }
        Date expires = data.has("expires") ? new Date(data.optLong("expires")) : old.expires;
        Log.i(FacebookSdk.TAG, "refresh " + newToken);
        setCurrentAccessToken(new AccessToken(newToken, old.permissions, expires));
        callback.OnTokenRefreshed(current);
    }

    private static void failed(AccessTokenRefreshCallback callback, String why) {
        Log.i(FacebookSdk.TAG, "refresh failed " + why);
        callback.OnTokenRefreshFailed(new FacebookException("refresh failed " + why));
    }

    /** Makes the token saved in context's SharedPreferences (or none) current, telling no one. */
    static void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String savedToken = prefs.getString(KEY_TOKEN, null);
        if (savedToken == null) {
            current = null;
            return;
        }
        Set<String> savedPermissions = prefs.getStringSet(KEY_PERMISSIONS, null);
        Date savedExpires = prefs.contains(KEY_EXPIRES)
                ? new Date(prefs.getLong(KEY_EXPIRES, 0)) : null;
        current = new AccessToken(savedToken, savedPermissions, savedExpires);
    }

    private static void save(Context context, AccessToken accessToken) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .clear();
        if (accessToken != null) {
            editor.putString(KEY_TOKEN, accessToken.token);
            editor.putStringSet(KEY_PERMISSIONS, new HashSet<>(accessToken.permissions));
            if (accessToken.expires != null) {
                editor.putLong(KEY_EXPIRES, accessToken.expires.getTime());
            }
        }
        editor.apply();
    }
}
