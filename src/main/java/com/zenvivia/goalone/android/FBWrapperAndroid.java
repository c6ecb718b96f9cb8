/*
 * Bridges Cocos2d-x game requests to the Facebook SDK. Each request method takes a JSONObject
 * whose "callback" names the game-side handler. It checks the current AccessToken, may start a
 * login through LoginManager with the shared CallbackManager, and replies asynchronously through
 * callCocosMethod. That method merges the request into the reply and posts it to the GL thread.
 * The activity has to forward onActivityResult here so login results reach the registered
 * callbacks. onCreate initializes the SDK, onResume and onPause switch app-event activation, and
 * onDestroy stops any pending token tracker.
 */
package com.zenvivia.goalone.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBWrapperAndroid {

    private static final String TAG = "ManagerGameJava FBWrapperAndroid";

    public FBWrapperAndroid(Cocos2dxActivity activity) {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Login results only reach the FacebookCallbacks registered on callbackManager through this
     * forwarding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private Cocos2dxActivity activity;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;

    /**
     * These three flags are not read or written by the methods here.
     */
    boolean didLoadInviteableFriends = false;
    boolean didLoadFriends = false;
    boolean didLoadWithError = false;

    /**
     * Static, so one logger is shared by every wrapper and is built from whichever activity asks
     * first.
     */
    private static AppEventsLogger _fbAppEventsLogger;
    private AppEventsLogger getFBAppEventsLogger() {
        if (_fbAppEventsLogger == null) {
            _fbAppEventsLogger = AppEventsLogger.newLogger(this.activity);
        }

        return _fbAppEventsLogger;
    }

    /**
     * Copies every key of prms into prms2Send on the calling thread before posting, and a key in
     * prms replaces the same key in the reply. For example, reply {"list":[]} with prms
     * {"callback":"cb","x":1} is sent as {"list":[],"callback":"cb","x":1}.
     */
    private void callCocosMethod(final String callback, final JSONObject prms2Send, final JSONObject prms) {
        Log.v(TAG, "callCocosMethod callback "+callback);

        Iterator<String> iterator = prms.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();

            try {
                prms2Send.put(key, prms.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(TAG, "callCocosMethod "+e);
            }
        }

        // The message is delivered on the Cocos2d-x GL thread, not on the SDK callback thread that
        // produced the reply.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "SendMessageWithParameters thread "+callback);
                AndroidNDKHelper.SendMessageWithParameters(callback, prms2Send);
            }
        });
    }

    /**
     * Returns null when "callback" is missing, after printing the exception.
     */
    private String callbackByPars(JSONObject prms) {
        String callback = null;

        try {
            callback = prms.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return callback;
    }

    public void onDestroy() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    public void onPause() {
        // Ensures the shared logger exists before app events are deactivated.
        getFBAppEventsLogger();
        AppEventsLogger.deactivateApp(this.activity);
    }

    public void onCreate() {
        FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
    }

    public void onResume() {
        // Ensures the shared logger exists before app events are activated.
        getFBAppEventsLogger();
        AppEventsLogger.activateApp(this.activity.getApplication());
    }

    public void logEvent(final String eventName) {
        getFBAppEventsLogger().logEvent(eventName);
    }

    public void logPurchase(final BigDecimal amount, final String currencyCode) {
        // currencyCode is resolved with Currency.getInstance, so it has to be an ISO 4217 code
        // such as "EUR", or that call throws.
        getFBAppEventsLogger().logPurchase(amount, Currency.getInstance(currencyCode));
    }

    public void invite(JSONObject prms) {}

    /**
     * Replies with up to 20 friends under "list", with an empty "list" when login is cancelled,
     * fails or lacks user_friends, and with only "error" when the Graph request fails.
     */
    public void friends(final JSONObject prms)
    {
        Log.v(TAG, "friends "+prms);

        final String callback = callbackByPars(prms);

        AccessToken token = AccessToken.getCurrentAccessToken();

        // Without a usable token it logs in asking for user_friends and returns; a successful
        // login calls friends again with the same request.
        if(token ==null || token.isExpired()) {
            FacebookCallback<LoginResult> callbackLogin = new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult value) {
                    Log.v(TAG, "friends onSuccess");
                    // If the user declined user_friends, this second call stops at the permission
                    // check and replies with an empty list.
                    friends(prms);
                }

                @Override
                public void onCancel() {
                    Log.v(TAG, "friends onCancel");

                    JSONObject object = new JSONObject();

                    try {
                        object.put("list", new JSONArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callCocosMethod(callback, object, prms);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.v(TAG, "friends onError");

                    JSONObject object = new JSONObject();

                    try {
                        object.put("list", new JSONArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callCocosMethod(callback, object, prms);
                }
            };

            LoginManager.getInstance().registerCallback(callbackManager, callbackLogin);
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_friends"));

            return;
        }

        // A valid token without user_friends gets no login prompt, only an empty list.
        if(!token.getPermissions().contains("user_friends")) {
            Log.v(TAG, "friend permission not granted");

            JSONObject object = new JSONObject();

            try {
                object.put("list", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callCocosMethod(callback, object, prms);

            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                token,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonObjects, GraphResponse response) {
                        Log.v(TAG, "friends onCompleted "+jsonObjects+", response "+response);

                        // A Graph error reply carries "error" and no "list" key.
                        if(response.getError()!= null) {
                            JSONObject object = new JSONObject();

                            try {
                                object.put("error", response.getError().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.v(TAG, "friends onCompleted "+e);
                            }

                            callCocosMethod(callback, object, prms);

                            return;
                        }

                        // Caps the copied entries as well as the page size requested below, so 25
                        // returned friends still yield 20.
                        int limit = 20;
                        JSONArray friends = new JSONArray();

                        for(int i=0; i<jsonObjects.length() && i< limit; i++) {
                            try {
                                JSONObject friend = jsonObjects.getJSONObject(i);
                                JSONObject o = new JSONObject();

                                // imageurl is added only when picture.data.url exists, so entries
                                // without a photo simply lack that key.
                                if(friend.has("picture")) {
                                    JSONObject picture = friend.getJSONObject("picture");

                                    if(picture.has("data")) {
                                        JSONObject pictureData = picture.getJSONObject("data");

                                        if(pictureData.has("url"))
                                        {
                                            o.put("imageurl", pictureData.getString("url"));
                                        }
                                    }
                                }

                                o.put("id", friend.getString("id"));
                                o.put("name", friend.getString("name"));
                                o.put("g1user", "1");
                                o.put("service", "FACEBOOK");

                                // The entry is added only after every put succeeds. A friend
                                // missing "id" or "name" throws before this line and is skipped,
                                // even if "id" was already written into o.
                                friends.put(o);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.v(TAG, "friends onCompleted "+e);
                            }
                        }

                        JSONObject object = new JSONObject();

                        try {
                            object.put("list", friends);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.v(TAG, "friends onCompleted "+e);
                        }

                        callCocosMethod(callback, object, prms);
                    }
                }
        );

        Bundle parameters = new Bundle();
        // Asks only for the fields read above, with the same 20 limit as the loop.
        parameters.putString("fields", "id,name,picture");
        parameters.putInt("limit", 20);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void publish(final JSONObject prms) {

        Log.v(TAG, "publish "+prms);

        // Replies with an "error" on cancel or login error. Otherwise it replies with an empty
        // object right after showing the share dialog, without waiting for the share outcome.
        final String callback = callbackByPars(prms);
        AccessToken token = AccessToken.getCurrentAccessToken();

        // Requires the "email" read permission before sharing. Without it this logs in and calls
        // itself again; a login that still lacks "email" replies as a cancel. The error string
        // on cancel is sent as written.
        if(token==null || token.isExpired() || token.getPermissions().contains("email")==false){
            FacebookCallback<LoginResult> callbackLogin = new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult value) {
                    Log.v(TAG, "publish onSuccess");
                    if (value.getAccessToken().getPermissions().contains("email")) {
                        publish(prms);
                    } else {
                        onCancel();
                    }
                }

                @Override
                public void onCancel() {
                    Log.v(TAG, "publish onCancel ");

                    JSONObject object = new JSONObject();

                    try {
                        object.put("error", "publich cancelled");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callCocosMethod(callback, object, prms);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.v(TAG, "publish onError "+error);

                    JSONObject object = new JSONObject();

                    try {
                        object.put("error", error.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callCocosMethod(callback, object, prms);

                }
            };

            LoginManager.getInstance().registerCallback(callbackManager, callbackLogin);
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));

            return;
        }


        try {
            ShareDialog shareDialog = new ShareDialog(activity);

            // All four keys link, description, name and picture are required. A missing one throws
            // inside this try, which only logs, so no reply reaches the callback.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(prms.getString("link")))
                    .setContentDescription(prms.getString("description"))
                    .setContentTitle(prms.getString("name"))
                    .setImageUrl(Uri.parse(prms.getString("picture")))
                    .build();

            shareDialog.show(shareLinkContent);

            callCocosMethod(callback, new JSONObject(), prms);

        } catch(Exception e){
            e.printStackTrace();
            Log.v(TAG, "publish Exception "+ e);
        }

    }

    /**
     * With any existing token, even an expired one, this refreshes and replies from the tracker,
     * or with an "error" when the refresh fails. Without one it logs in asking for public_profile
     * and user_friends.
     */
    public void openActiveSessionWithReadPermissions(final JSONObject prms)
    {
        final String callback = callbackByPars(prms);
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken!=null) {
            Log.v(TAG, "openActiveSessionWithReadPermissions has token");

            // Replaces any tracker left by an earlier call.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if(currentAccessToken==null) {
                        // A refresh that clears the token starts over down the login path, which
                        // replies itself.
                        stopTracking();
                        openActiveSessionWithReadPermissions(prms);
                    } else {
                        Log.v(TAG, "openActiveSessionWithReadPermissions accessTokenTracker onCurrentAccessTokenChanged");

                        JSONObject object = new JSONObject();

                        try {
                            object.put("accesstoken", currentAccessToken.getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This tracker stops before the reply and the field is cleared afterwards,
                        // so only the first new token is reported and onDestroy has nothing left
                        // to stop.
                        stopTracking();

                        callCocosMethod(callback, object, prms);

                        accessTokenTracker = null;
                    }
                }
            };

            accessTokenTracker.startTracking();

            // The refresh callback keeps this call's own tracker, because the field can be cleared
            // or replaced before the refresh fails.
            final AccessTokenTracker tracker = accessTokenTracker;
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    Log.v(TAG, "openActiveSessionWithReadPermissions OnTokenRefreshFailed");
                    tracker.stopTracking();

                    JSONObject object = new JSONObject();

                    try {
                        object.put("error", exception.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callCocosMethod(callback, object, prms);
                }
            });

            return;
        }

        Log.v(TAG, "openActiveSessionWithReadPermissions no token");

        // Login replies with "accesstoken" on success and with "error" on cancel ("cancelled") or
        // on failure.
        FacebookCallback<LoginResult> callbackLogin = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.v(TAG, "openActiveSessionWithReadPermissions onSuccess");

                JSONObject object = new JSONObject();

                try {
                    object.put("accesstoken", result.getAccessToken().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.v(TAG, "openActiveSessionWithReadPermissions onSuccess "+e);
                }

                callCocosMethod(callback, object, prms);
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "openActiveSessionWithReadPermissions onCancel");

                JSONObject object = new JSONObject();

                try {
                    object.put("error", "cancelled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callCocosMethod(callback, object, prms);
            }

            @Override
            public void onError(FacebookException error) {
                Log.v(TAG, "openActiveSessionWithReadPermissions onError");

                JSONObject object = new JSONObject();

                try {
                    object.put("error", error.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callCocosMethod(callback, object, prms);
            }
        };

        LoginManager.getInstance().registerCallback(callbackManager, callbackLogin);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Logs out and replies at once with the request's own keys and nothing else.
     */
    public void closeAndClearTokenInformation(final JSONObject prms) {
        final String callback = callbackByPars(prms);

        Log.v(TAG, "closeAndClearTokenInformation callback "+callback);

        LoginManager.getInstance().logOut();
        callCocosMethod(callback, new JSONObject(), prms);
    }

    /**
     * Never starts a login. A missing, expired or public_profile-less token gets an "error" reply
     * immediately.
     */
    public void startForMe(JSONObject prms) {
        final String callback = callbackByPars(prms);

        AccessToken token = AccessToken.getCurrentAccessToken();

        if(token==null || token.isExpired()) {
            Log.v(TAG, "startForMe no valid token");

            JSONObject object = new JSONObject();

            try {
                object.put("error", "no valid token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callCocosMethod(callback, object, prms);

            return;
        }

        if(token.getPermissions().contains("public_profile")==false) {
            Log.v(TAG, "public profile not granted");
            JSONObject object = new JSONObject();

            try {
                object.put("error", "public_profile not granted");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callCocosMethod(callback, object, prms);

            return;
        }

        Log.v(TAG, "public profile was granted");

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A Graph error replies with "error" only.
                        if(response.getError()!= null) {
                            JSONObject error = new JSONObject();
                            try {
                                error.put("error", response.getError().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            callCocosMethod(callback, error, prms);

                            return;
                        }

                        // Failures while filling the reply are only printed, and the reply is
                        // still sent. If "name" is missing, it carries "id" but no name or
                        // accesstoken.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("id", object.getString("id"));
                            data.put("name", object.getString("name"));
                            data.put("accesstoken", token.getToken());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callCocosMethod(callback, data, prms);
                    }
                }
        );

        request.setParameters(parameters);
        request.executeAsync();
    }
}
