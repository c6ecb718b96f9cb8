/*
 * Bridges the Cocos2d-x game to Google Sign-In and Google+ services. Each request arrives as a
 * JSON object with a "callback" name. Each reply is a result object with the request's parameters
 * copied in, sent through AndroidNDKHelper on the GL thread. onCreate must run first to build
 * mSignInClient, and the host activity forwards its onActivityResult calls here. Sign-in is
 * asynchronous: openActiveSessionWithReadPermissions stores success and failure handlers in fields
 * and launches the sign-in intent, and onActivityResult later runs one of them and clears it. A
 * successful session leads to retrieveToken, which reads the server auth code off the UI thread
 * and reports the code or an error.
 */
package com.zenvivia.goalone.android;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapperAndroid {
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Host activity used to launch intents, read the signed-in account and post replies to the GL
     * thread.
     */
    Cocos2dxActivity activity;
    public GoogleSignInClient mSignInClient;
    private JSONObject _prms2Send;
    // Bool to track whether the app is already resolving an error
    private boolean mResolvingError = false;

    /**
     * Last non-null auth code seen by retrieveToken, reused when a later lookup returns null.
     */
    private String _cachedToken;
    /**
     * Pending handlers set by openActiveSessionWithReadPermissions; each is nulled after it runs,
     * so a later activity result cannot fire an earlier request's callback again.
     */
    private CallbackWithPar _onConnectionFailed = null;
    private CallbackWithPar _onConnectionSucceed = null;
    private CallbackWithPar _onConnectionAbort = null;
    private static final String TAG = "ManagerGameJava GoogleWrapperAndroid";
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.login profile https://www.googleapis.com/auth/plus.me";
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so they
     * must stay distinct.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    public static final int REQUEST_ACHIEVEMENTS = 1222;
    public static final int REQUEST_LEADERBOARD = 1223;
    private static final int REQUEST_AUTHORIZATION = 1002;

    private ConnectionResult mConnectionResult;
    /**
     * When the flag is true, retrieveToken launches this intent under REQUEST_AUTHORIZATION
     * instead of replying.
     */
    private Intent _onUserRecoverableIntent = null;
    private boolean _hasUserRecoverableAuthException = false;
    private String googleClientID = null;

    public void onStart() {
    }

    public void onStop() {
    }

    public GoogleWrapperAndroid(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    // The Activity passes its onActivityResult calls here.
    public void onActivityResult(int request, int response, Intent data) {
        // Without a client from onCreate, every result is ignored, including authorization
        // results.
        if (mSignInClient == null) return;
        if (request == RC_SIGN_IN) {
            // Only the task's immediate success is checked; on success the pending success handler
            // runs once and is cleared.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                if (_onConnectionSucceed != null) {
                    _onConnectionSucceed.run();
                    _onConnectionSucceed = null;
                }
                return;
            }

            if (_onConnectionFailed != null) {
                Log.v(TAG, "onActivityResult resultCode == Cocos2dxActivity.RESULT_CANCELED");
                // A failed sign-in result is tagged as "cancelled" with code "0", whatever the
                // underlying cause.
                _onConnectionFailed.err = "cancelled";
                _onConnectionFailed.code = "" + 0;
                if (_onConnectionSucceed != null) {
                    _onConnectionFailed.run();
                    _onConnectionFailed = null;
                }
                return;
            }
        }

        if (request == REQUEST_RESOLVE_ERROR) {
            // Clearing the flag lets onConnectionFailed start another resolution once this one has
            // returned.
            mResolvingError = false;
            if (response == Cocos2dxActivity.RESULT_OK) {
                Log.v(TAG, "onActivityResult resultCode == Cocos2dxActivity.RESULT_OK");
            } else {
                Log.v(TAG, "onActivityResult resultCode != Cocos2dxActivity.RESULT_OK");

                if (_onConnectionFailed != null) {
                    if (response == Cocos2dxActivity.RESULT_CANCELED) {
                        Log.v(TAG, "onActivityResult resultCode == Cocos2dxActivity.RESULT_CANCELED");
                    } else {
                        Log.v(TAG, "onActivityResult _onConnectionFailed is null:" + ((_onConnectionFailed == null) ? "yes" : "no"));
                        Log.v(TAG, "onActivityResult resultCode " + response);
                    }

                    // Any non-OK result, canceled or not, is reported as "cancelled" with the raw
                    // result code; for example, RESULT_CANCELED gives code "0".
                    _onConnectionFailed.err = "cancelled";
                    _onConnectionFailed.code = "" + response;
                    _onConnectionFailed.run();
                    _onConnectionFailed = null;
                } else {
                    Log.v(TAG, "onActivityResult _onConnectionFailed is null:" + ((_onConnectionFailed == null) ? "yes" : "no"));
                    Log.v(TAG, "onActivityResult resultCode " + response);
                }
            }
        }

        if (request == REQUEST_AUTHORIZATION) {
            Log.v(TAG, "onActivityResult requestCode==REQUEST_AUTHORIZATION");
            // Any result but RESULT_CANCELED after a recoverable auth error retries the token fetch,
            // tagged with source "oar".
            if (_hasUserRecoverableAuthException && response != Cocos2dxActivity.RESULT_CANCELED) {

                try {
                    _prms2Send.put("source", "oar");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                retrieveToken(_prms2Send);
            } else if (response == Cocos2dxActivity.RESULT_CANCELED)
            {
                Log.i(TAG, "requestCode==REQUEST_AUTHORIZATION resultCode==0");

                // On cancel, the reply carries the error "session cancelled" together with the
                // stored parameters.
                JSONObject result = new JSONObject();
                String callback = callbackByPars(_prms2Send);

                try {
                    result.put("error", "session cancelled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callCocosMethod(callback, result, _prms2Send);
            }
        }
    }

    // Read out value from given manifest tag.
    private String getManifestInfoData(String nameIn) {
        // Returns null when the package lookup fails, when the app has no meta-data bundle (caught
        // as NullPointerException), or when the key is absent.
        String value = null;

        try {
            ApplicationInfo ainfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            value = ainfo.metaData.getString(nameIn);
            Log.v(TAG, "getManifestInfoData " + nameIn + " = " + value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return value;
    }

    /**
     * Must run before the other request methods, because they dereference mSignInClient. Options
     * extend the default games sign-in and ask for email, profile, an ID token and a server auth
     * code for the client ID string resource. Any failure is printed and leaves mSignInClient
     * null.
     */
    public void onCreate(Bundle savedInstanceState) {
        googleClientID = getManifestInfoData("googleClientID");
        Log.v(TAG, "googleClientID = " + googleClientID);

        Games.GamesOptions.builder();
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.
                    Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(activity.getString(R.string.googleClientID))
                    .requestServerAuthCode(activity.getString(R.string.googleClientID))
                    .build();
            mSignInClient = GoogleSignIn.getClient(activity, gso);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    // Called when the client is temporarily in a disconnected state.
    public void onConnectionSuspended(int cause) {
        Log.v(TAG, "onConnectionSuspended");
    }

    /**
     * Allows only one resolution at a time: while mResolvingError is set, further failures are
     * ignored until onActivityResult sees REQUEST_RESOLVE_ERROR or onDialogDismissed clears the
     * flag.
     */
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingError) { // Already attempting to resolve an error.
            Log.d(TAG, "onConnectionFailed Already attempting to resolve an error");
            return;
        } else {
            if (result.hasResolution()) {
                Log.d(TAG, "onConnectionFailed hasResolution err code " + result.getErrorCode());
                Log.d(TAG, "onConnectionFailed hasResolution string " + result.toString());
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, falls back to the plain sign-in
                    // flow.
                    Intent signInIntent = mSignInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            } else {
                // With no resolution available, the flag is still set, so later failures are
                // ignored until onDialogDismissed resets it.
                mResolvingError = true;
                Log.d(TAG, "onConnectionFailed Show err dialog. hasHandler: " + ((_onConnectionFailed == null) ? "n" : "y"));
            }

        }
    }

    public void onDialogDismissed() {
        mResolvingError = false;
    }

    // Called when the client is connected and ready for use.
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        if (_onConnectionSucceed != null) {
            _onConnectionSucceed.run();
            _onConnectionSucceed = null;
        }
    }

    /**
     * Copies every key of newValues into prms2Send, replacing keys of the same name, then sends
     * prms2Send. Callers pass the fresh result as prms2Send and the request as newValues; for
     * example, result {"authtoken":"t"} plus request {"callback":"cb","source":"sfm"} sends all
     * three keys. Delivery is posted to the GL thread, so it happens after this method returns.
     */
    private void callCocosMethod(final String callback, final JSONObject prms2Send, JSONObject newValues) {
        for (Iterator<String> iterator = newValues.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                prms2Send.put(key, newValues.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "SendMessageWithParameters " + callback);
                AndroidNDKHelper.SendMessageWithParameters(callback, prms2Send);
            }
        });
    }

    /**
     * Returns null, after printing the exception, when prms has no "callback" string.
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

    /**
     * Loads the visible Google+ people for the last signed-in account and replies with a "list" of
     * entries tagged service "GOOGLE". If there is no unexpired account, it only launches the
     * sign-in intent and sends no reply for this request.
     */
    public void friends(JSONObject prms) {
        Log.v(TAG, "startForMe friends ");
        final String callback = callbackByPars(prms);
        final ResultCallback<People.LoadPeopleResult> callbackComplete = new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(People.LoadPeopleResult peopleData) {
                Log.v(TAG, "startForMe friends callbackComplete");
                JSONObject result = new JSONObject();
                // A null result still produces a reply, holding only the request parameters.
                if (peopleData != null) {
                    PersonBuffer personBuffer = peopleData.getPersonBuffer();
                    JSONArray list = new JSONArray();
                    try {
                        if (personBuffer != null) {
                            int count = personBuffer.getCount();
                            // The list is capped at 300 entries. A person whose fields throw is
                            // skipped, so the list can be shorter than count.
                            for (int i = 0; i < count && i < 300; i++)
                            {
                                try {
                                    Person friend = personBuffer.get(i);
                                    Log.v(TAG, " person " + friend.toString());
                                    String name = friend.getDisplayName();
                                    String uid = friend.getId();
                                    String urlpic = friend.getImage().getUrl();
                                    JSONObject item = new JSONObject();
                                    item.put("name", name);
                                    item.put("id", uid);
                                    item.put("service", "GOOGLE");
                                    item.put("imageurl", urlpic);
                                    item.put("g1user", "unknown");
                                    item.put("is_silhouette", "");
                                    list.put(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The buffer is closed once every entry has been copied into JSON.
                            personBuffer.close();
                        }
                        result.put("list", list);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callCocosMethod(callback, result, prms);

            }
        };
        if (GoogleSignIn.getLastSignedInAccount(activity) == null || GoogleSignIn.getLastSignedInAccount(activity).isExpired()) {
            Intent signInIntent = mSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);

        } else {
            People.loadVisible(activity, GoogleSignIn.getLastSignedInAccount(activity), callbackComplete);
        }
    }

    public void invite(JSONObject prms) {

    }

    /**
     * Throws JSONException before sharing if any of name, caption, picture, description or link is
     * missing.
     */
    public void publish(JSONObject prms) throws JSONException {
        Log.v(TAG, "publish " + prms);
        String name = prms.getString("name");
        String caption = prms.getString("caption");
        String picuri = prms.getString("picture");
        String description = prms.getString("description");
        String link = prms.getString("link");

        // Strips escaping backslashes from the URLs; for example, "a\/b" becomes "a/b".
        picuri = picuri.replace("\\", "");
        link = link.replace("\\", "");

        try {
            Intent plusShareIntent = new PlusShare.Builder(activity).setType("text/plain")
                    .setText(description)
                    .setContentDeepLinkId("/goalone",
                            name,
                            caption,
                            Uri.parse(picuri))
                    .setContentUrl(Uri.parse(link))
                    .getIntent();
            activity.startActivity(plusShareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replies right after handing off the share intent, whether or not starting it succeeded
        // and without waiting for the share to finish.
        callCocosMethod(callbackByPars(prms), new JSONObject(), prms);
    }

    // Fetches the server auth code in the background and reports it to the callback.
    private void retrieveToken(final JSONObject prms) {
        // The account lookup runs on a background thread; onPostExecute then runs on the UI thread
        // to cache the result and reply.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    // When no account is signed in, this throws and is caught here, leaving token
                    // null.
                    token = GoogleSignIn.getLastSignedInAccount(activity).getServerAuthCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // For example, a null lookup after an earlier code "abc" reports "abc", while any
                // non-null code replaces the cache.
                if (token == null && _cachedToken != null)// fall back to the cached token
                {
                    token = _cachedToken;
                } else if (token != null) {
                    _cachedToken = token;
                }
                // No reply is sent on this branch; the REQUEST_AUTHORIZATION result in
                // onActivityResult continues the flow.
                if (_hasUserRecoverableAuthException) {
                    Log.i(TAG, "onPostExecute hasUserRecoverableAuthException");
                    activity.startActivityForResult(_onUserRecoverableIntent, REQUEST_AUTHORIZATION);
                } else {
                    Log.i(TAG, "onPostExecute Access token retrieved:" + (token != null));
                    JSONObject result = new JSONObject();
                    String callbackPar = callbackByPars(prms);
                    try {
                        // The error names the caller's source tag, such as "sfm", "oaswrp" or
                        // "oar", or "?" when none is set.
                        if (token == null)
                            result.put("error", "Google AuthToken not set (src: " + (prms.has("source") ? prms.getString("source") : "?") + ")");
                        else
                            result.put("authtoken", token);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callCocosMethod(callbackPar, result, prms);
                }
            }
        }.execute();
    }

    /**
     * Replaces any pending handlers from an earlier request, then launches the sign-in intent so
     * that onActivityResult runs one of them. On success, prms is tagged with source "oaswrp" and
     * retrieveToken sends the reply. On failure, the reply carries the handler's err text.
     */
    public void openActiveSessionWithReadPermissions(JSONObject prms) {
        Log.v(TAG, "openActiveSessionWithReadPermissions");
        final String callback = callbackByPars(prms);

        _onConnectionFailed = new CallbackWithPar() {
            public void run() {
                Log.v(TAG, "openActiveSessionWithReadPermissions _onConnectionFailed run");
                JSONObject result = new JSONObject();
                try {
                    result.put("error", err.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callCocosMethod(callback, result, prms);
            }
        };

        _onConnectionSucceed = new CallbackWithPar() {
            public void run() {
                Log.v(TAG, "openActiveSessionWithReadPermissions _onConnectionSucceed run");
                try {
                    prms.put("source", "oaswrp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                retrieveToken(prms);
            }
        };

        if (GoogleSignIn.getLastSignedInAccount(activity) != null &&
                !GoogleSignIn.getLastSignedInAccount(activity).isExpired()) {

            Log.v(TAG, "openActiveSessionWithReadPermissions mClient.isConnected()");
            Intent signInIntent = mSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Intent signInIntent = mSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Signs out only when an account exists, and replies at once without waiting for signOut to
     * complete. A thrown exception is printed, and the reply is still sent.
     */
    public void closeAndClearTokenInformation(JSONObject prms) {

        try {
            if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                mSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callCocosMethod(callbackByPars(prms), new JSONObject(), prms);
    }

    /**
     * Replies "not connected" for an expired account and "person not set" when there is no
     * account. Otherwise it adds name, id and source "sfm" to prms, and retrieveToken sends a
     * reply carrying those profile fields along with the token or error.
     */
    public void startForMe(JSONObject prms) {
        final String callback = callbackByPars(prms);
        GoogleSignInAccount person = GoogleSignIn.getLastSignedInAccount(activity);

        if (person != null && person.isExpired()) {
            JSONObject result = new JSONObject();
            try {
                result.put("error", "not connected");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callCocosMethod(callback, result, prms);
            return;
        }

        if (person == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("error", "person not set");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callCocosMethod(callback, result, prms);
            return;
        }
        String name = person.getDisplayName();
        String uid = person.getId();
        try {
            prms.put("name", name);
            prms.put("id", uid);
            prms.put("source", "sfm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        retrieveToken(prms);
    }
}
