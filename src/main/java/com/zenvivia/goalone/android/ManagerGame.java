/*
 * Hosts the cocos2d-x game as an Android activity and connects the native engine to Android
 * services: sign-in, Play Games, push notes, Helpshift, attribution and analytics, a small
 * key-value store, deep links and device settings. Once onCreate registers the activity with
 * AndroidNDKHelper, the public methods that take one JSONObject act as entry points for the native
 * side. Results and events go back through callCocosMethod, which posts a named message onto the
 * GL thread. The _didLoadSettings and _handledIntent fields, together with
 * Application.executeDeeplinkAfterStart, coordinate deep links: a link that arrives before
 * loadSettings has run is held on the Application object and delivered later, either with the
 * settings or on the next onResume.
 */
package com.zenvivia.goalone.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import bolts.AppLinks;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.onesignal.OneSignal;
import com.soomla.cocos2dx.store.StoreControllerBridge;
import com.soomla.store.SoomlaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that the native game drives by message name. Lifecycle callbacks are forwarded to the
 * Facebook and Google wrappers, and every reply is sent back as a JSON message.
 */
public class ManagerGame extends AppActivity {

    private static final String TAG = "ManagerGameJavaActivity";
    /**
     * Stays false until loadSettings first runs. handleDeeplink checks it to decide whether to
     * hold a link on the Application, and onResume checks it to decide whether a held link may be
     * replayed.
     */
    private boolean _didLoadSettings;
    /**
     * The intent whose links were last read. It is compared by reference, so the same Intent
     * object is never parsed twice.
     */
    private Intent _handledIntent;
    public static final int REQUEST_SPONSORPAY_ENGAGEMENT = 1234;
    private Intent _spBrandEngageActivity;
    /**
     * Time in milliseconds of the last back press that was passed to the game. It starts at 0, so
     * the first press always gets through.
     */
    private long backPressedTime = 0;

    static { System.loadLibrary("cocos2dcpp"); }

    private String userID= null;

    private FBWrapperAndroid fbWrapper;
    private GoogleWrapperAndroid googleWrapper;

    /**
     * The wrappers are created before onCreate and keep this activity. From then on the lifecycle
     * and onActivityResult methods below forward to them.
     */
    public ManagerGame() {
        Log.v(TAG, "ManagerGame()");

        _didLoadSettings = false;

        fbWrapper = new FBWrapperAndroid(this);

        googleWrapper = new GoogleWrapperAndroid(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate() PackageName " + getApplicationContext().getPackageName());

        // The native receiver and the wrappers are set up only after the base activity has built
        // its view and GL thread.
        super.onCreate(savedInstanceState);

        AndroidNDKHelper.SetNDKReceiver(this);
        googleWrapper.onCreate(savedInstanceState);

        /// Facebook
        fbWrapper.onCreate();

        ///Check if app was opened by link
        try {
            // Adjust receives the raw data URI of the launching intent. Each call has its own try
            // block, so a failure here does not stop handleDeeplink from running.
            Adjust.appWillOpenUrl(getIntent().getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handleDeeplink();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects a deep link from four sources, in this order: the "deeplink" field of the JSON in
     * the app link target URL's al_applink_data parameter, the "notification" bundle of the intent
     * extras, the app link extras, and the app link data. Each later source is read only while
     * deeplink is still null, so the first one found wins. Example: a push whose notification
     * bundle holds deeplink "shop" and whose app link data holds "news" yields "shop". Exceptions
     * reach the caller after _handledIntent has been set, so a failing intent is not read again.
     */
    private void handleDeeplink() throws Exception{
        // Each intent's link is handled once, so coming back to the app does not open it again.
        if (getIntent() == _handledIntent) return;
        _handledIntent = getIntent();

        Uri appLinkData = AppLinks.getTargetUrl(getIntent());
        String deeplink = null;
        if (appLinkData != null) {
            String applink = appLinkData.getQueryParameter("al_applink_data");

            if (applink != null) {

                // new JSONObject throws JSONException on text that is not valid JSON. The method
                // then ends without sending anything.
                JSONObject appLinkJson = new JSONObject(applink);
                if (appLinkJson.has("deeplink")) {
                    deeplink = appLinkJson.getString("deeplink");
                }

            }
        }


        /// lese push note :
        Bundle b = getIntent().getExtras();

        // und lese deeplink
        if (b != null && deeplink == null) {
            // The cast throws ClassCastException if the "notification" extra is not a Bundle. That
            // also ends the method.
            Bundle additionalData = (Bundle) b.get("notification");
            if (additionalData != null)
                deeplink = additionalData.getString("deeplink");
        }

        /// downlink
        Bundle links = AppLinks.getAppLinkExtras(getIntent());

        if (links != null) {
            if (deeplink == null && links.containsKey("deeplink"))
                deeplink = links.getString("deeplink");
        }

        /// applink
        Bundle applinkData = AppLinks.getAppLinkData(getIntent());


        if (applinkData != null && deeplink == null) {
            Log.v(TAG, "handle deeplink with applinkData");
            if (applinkData.containsKey("deeplink"))
                deeplink = applinkData.getString("deeplink");
        }



        /// zusammenführen
        if (deeplink != null) {
            // The game receives the link as {"deeplink": value}, the same shape that onResume
            // uses.
            JSONObject d = new JSONObject();
            d.put("deeplink", deeplink);

            callCocosMethod("openDeepLink", d);

            // When sharedInstance returns null, the link reaches the game only through the
            // openDeepLink message above.
            Application app = Application.sharedInstance();
            if (app != null && !_didLoadSettings) {
                // Until settings are loaded this keeps the link for later, and loadSettings hands
                // it over in receiveSettings. The openDeepLink call above may arrive before the
                // game is ready to use it.
                app.executeDeeplinkAfterStart = deeplink;
            }
        }


        Log.v(TAG, "handleDeeplink: " + deeplink);
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available, so a device that needs to update Play
     * services reports false. loadSettings sends the result as "1" or "0".
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(getContext());
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Reads a string meta-data entry from the application's manifest. It returns null when the key
     * is absent, and also when the application has no meta-data at all (ai.metaData is null, and
     * the NullPointerException is caught). The Adjust tokens and AppsFlyer event names in
     * logAdjustEvent come from here.
     */
    private String getManifestInfoData(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String strValue = bundle.getString(key);

            Log.v(TAG, "getManifestInfoData " + key + " = " + strValue);
            return strValue;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return null;
    }


    /**
     * The required "layer" key picks the screen, compared without regard to case: "faqSection"
     * needs faqSectionID, "conversation" needs userid and teamid, and "faq" needs nothing. Any
     * other value opens nothing. A missing key throws JSONException, which is caught, so no screen
     * opens.
     */
    public void showHelpshift(final JSONObject prms) {
        try {
            String action = prms.getString("layer"); /// faqSection conversation
            if (action.equalsIgnoreCase("faqSection")) {
                String faqSectionID = prms.getString("faqSectionID");
                Support.showFAQSection(this, faqSectionID);
                Log.v(TAG, "showHelpshift faqSectionID " + faqSectionID);
            }
            if (action.equalsIgnoreCase("conversation")) {
                String userId = prms.getString("userid");
                String teamId = prms.getString("teamid");

                // The user and team ids are attached to the conversation as Helpshift tags under
                // the same key names.
                Map<String, Object> tags = new HashMap<String, Object>();
                tags.put("userid", userId);
                tags.put("teamid", teamId);

                Support.showConversation(this, tags);
            }
            if (action.equalsIgnoreCase("faq"))
                Support.showFAQs(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unsubscribePushNoteDeviceForAllChannels(final JSONObject prms) {

    }
    /**
     * Only logs the channel name; no subscription state changes here. A missing channelName is
     * caught and printed.
     */
    public void unsubscribePushNoteDeviceForChannel(final JSONObject prms) {
        try {
            Log.v(TAG, "unregisterPushNoteDeviceForChannel channelName " + prms.getString("channelName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribePushNoteDeviceForChannel(final JSONObject prms) {
        try {
            Log.v(TAG, "registerPushNoteDeviceForChannel channelName " + prms.getString("channelName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a Base64 "SHA" digest of each certificate the installed package is signed with, one
     * line per signature.
     */
    private void printHashcode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.v("ManagerGame KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs asynchronously: OneSignal calls the handler once ids are available. The handler adds
     * pushProviderUserID and device to the caller's own prms object, sends it back as
     * pushNoteDeviceAvailable, and passes the registration id to Helpshift. callCocosMethod moves
     * the reply onto the GL thread whatever thread the handler runs on.
     */
    public void requestPushNoteDevice(final JSONObject prms) {
        try {
            Log.v(TAG, "requestPushNoteDevice: " + prms);
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String providerUserId, String registrationId) {
                    try {
                        prms.put("pushProviderUserID", providerUserId);
                        prms.put("device", registrationId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callCocosMethod("pushNoteDeviceAvailable", prms);

                    Core.registerDeviceToken(ManagerGame.this, registrationId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the "url" value with ACTION_VIEW. If the key is missing, or no app can handle the URI,
     * the exception is caught and nothing opens.
     */
    public void openUrl(final JSONObject prms) {

        Log.v(TAG, "openUrl " + prms);
        try {
            String url = prms.getString("url");

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // A new link intent replaces the one the activity was started with.
        setIntent(intent);
        try {
            // The new intent is handled at once. When onRestart follows, it sees the same intent
            // object and skips it.
            handleDeeplink();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /// Facebook
        fbWrapper.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();
        try {
            // handleDeeplink reads getIntent(), which onNewIntent replaces. A link that was
            // handled already is not opened again.
            handleDeeplink();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
            
        /// Facebook
        fbWrapper.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
        googleWrapper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
        googleWrapper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        fbWrapper.onResume();

        Log.v(TAG, "onResume");

        Application app = Application.sharedInstance();

        // A deep link saved for later (an opened push) is replayed here only after loadSettings
        // has run.
        // loadSettings also sends and clears any pending link, so each saved link reaches the game
        // through loadSettings or through here, not both.
        if (app != null && app.executeDeeplinkAfterStart != null && _didLoadSettings == true) {
            JSONObject d = new JSONObject();
            try {
                d.put("deeplink", app.executeDeeplinkAfterStart);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callCocosMethod("openDeepLink", d);


            // Clearing the pending link means later resumes do not send it again.
            app.executeDeeplinkAfterStart = null;

        }
    }

    /**
     * super is not called, so the back key never closes the activity on its own. The game receives
     * goBackAndroid and decides what to do, for example through alertCannotGoBack or onExitApp. A
     * press is dropped if it comes within 500 ms of the last press that was passed on. Example:
     * presses at 1000, 1300 and 1600 ms pass, drop (300 ≤ 500) and pass (600 > 500).
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        long t = System.currentTimeMillis();
        if(t - backPressedTime > 500) {
            backPressedTime = t;
            callCocosMethod("goBackAndroid", new JSONObject());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the current display size in pixels after the change. Width and height are sent as
        // strings, for example "1920" and "1080".
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.v(TAG, "onConfigurationChanged:");

        JSONObject prms = new JSONObject();
        try {
            prms.put("width", "" + metrics.widthPixels);
            prms.put("height", "" + metrics.heightPixels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callCocosMethod("orientationChangedAndroid", prms);

    }

    /**
     * The four texts are read in the order title, msg, yes, no. If a key is missing, it and every
     * key after it stay as empty strings, and the dialog is still shown. The positive button
     * finishes the activity and kills the process. The negative button has no listener, so it only
     * dismisses the dialog.
     */
    public void alertCannotGoBack(JSONObject prms) {
        String title = "";
        String msg = "";
        String yes = "";
        String no = "";
        try {
            title = prms.getString("title");
            msg = prms.getString("msg");
            yes = prms.getString("yes");
            no = prms.getString("no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            })
            .setNegativeButton(no, null)
            .show();
    }

    public void onExitApp(final JSONObject prms) {
        // Finishes the activity and then ends the process, so nothing in the app keeps running
        // afterwards; prms is ignored.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new MGGLSurfaceView(this, this);
        // ManagerGame should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        //Pass the view to Soomla SDK
        StoreControllerBridge.setGLView(glSurfaceView);
        SoomlaApp.setExternalContext(getApplicationContext());

        return glSurfaceView;
    }

    /**
     * Returns false and leaves error unchanged when e is null. Otherwise it writes a fixed code
     * and the exception message into error and returns true. If the message is null, org.json's
     * put removes the "description" key instead of storing a value.
     */
    public boolean errorDictByException(Exception e, JSONObject error) {
        if(e == null) return false;
        try {
            error.put("code", 123456);
            error.put("description", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the map that saveDataInKeychain wrote to kcdata.ser in the app's internal files
     * directory and sends it to the game as a flat JSON object. If the file is missing, or reading
     * or casting fails, an empty object is sent instead, so each call produces exactly one
     * receiveKeychainData message.
     */
    public void requestKeychainData(JSONObject prms) {
        // Load from File
        try {
            File file = new File(getFilesDir() + "/kcdata.ser");
            if (file.exists()) {
                Map<String, String> data;
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    data = (Map<String, String>) ois.readObject();
                }
                JSONObject result = new JSONObject();

                Set<String> keys = data.keySet();
                for(String key : keys) {
                    result.put(key, data.get(key));
                }
                callCocosMethod("receiveKeychainData", result);
            } else {
                callCocosMethod("receiveKeychainData", new JSONObject());
            }
        } catch (Exception e) {
            callCocosMethod("receiveKeychainData", new JSONObject());
        }
    }

    /**
     * Replaces the whole stored map with the keys of prms; nothing is merged with what was saved
     * before. Example: after saving {"a":"1"} and then {"b":"2"}, only "b" remains. getString
     * turns non-string values into strings, and a key that fails is skipped. Any I/O failure is
     * only printed, and the game gets no reply.
     */
    public void saveDataInKeychain(JSONObject prms) {
        // Store to file
        try {
            File file = new File(getFilesDir() + "/kcdata.ser");
            Map<String, String> data = new HashMap<String, String>();
            Iterator<String> it = prms.keys();
            while(it.hasNext()) {
                String key = it.next();
                try {
                    String obj = prms.getString(key);
                    data.put(key, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void	onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult1  requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Every result goes to both wrappers, whatever the request code.
        fbWrapper.onActivityResult(requestCode, resultCode, data);
        googleWrapper.onActivityResult(requestCode, resultCode, data);

        // the player signed out inside the achievements / leaderboard screen
        if ((requestCode == GoogleWrapperAndroid.REQUEST_ACHIEVEMENTS) || (requestCode == GoogleWrapperAndroid.REQUEST_LEADERBOARD)) {
            // Only results from the achievements and leaderboard screens that this activity
            // started are checked for this code.
            if (resultCode == 10001) {
                logoutViaAndroidAchievements();
            }
        }
    }

    /**
     * Sends an empty message so that the game can treat the player as logged out.
     */
    private void logoutViaAndroidAchievements(){
        Log.v(TAG, "logoutViaAndroidAchievements");
        try {
            callCocosMethod("receiveLogoutViaAndroidAchievements", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only writes id and desc to the log. If either key is missing, the exception is caught and
     * nothing is logged.
     */
    public void logError(JSONObject prms) {
        try {
            Log.v(TAG, "logError id = " + prms.getString("id") + ", desc = " + prms.getString("desc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userid, username, teamid and teamname are required: a missing one throws before any tag is
     * sent, and the exception is caught. fbid, googleid, brand and env are optional. Example tags:
     * env "prod" with userid "42" adds envUserid "prod_42". Because getString throws rather than
     * returning null, userid and username are always set once the Helpshift login is reached.
     */
    public void logStart(final JSONObject prms) {
        try {
            String userid = prms.getString("userid");
            String username = prms.getString("username");
            String teamid = prms.getString("teamid");
            String teamname = prms.getString("teamname");

            String fbid = null;
            String googleid = null;

            if (prms.has("fbid")) fbid = prms.getString("fbid");
            if (prms.has("googleid")) googleid = prms.getString("googleid");

            String brand = null;
            String env = null;
            if (prms.has("brand")) {
                brand = prms.getString("brand");
            }
            if (prms.has("env")) {
                env = prms.getString("env");
            }

            Log.v(TAG, "logStart userid = " + userid);

            /// one signal
            JSONObject tags = new JSONObject();
            if (userid != null) {
                tags.put("userid", userid);
            }
            if (fbid != null) {
                tags.put("fbid", fbid);
            }
            if (googleid != null) {
                tags.put("googleid", googleid);
            }
            if (brand != null) {
                tags.put("brand", brand);
            }
            if (env != null) {
                tags.put("env", env);
            }
            if (env != null && userid != null) {
                tags.put("envUserid", env + "_" + userid);
            }
            
            
            OneSignal.sendTags(tags);
            /// helpshift
            if (userid != null && username != null) {
                Core.login(userid, username, "");
            } else if (userid != null) {
                Core.login(userid, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each value into a string map, turning non-string values into strings through
     * getString. Keys whose value cannot be read are left out.
     */
    private HashMap<String, String> jsonToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()){
            String key = iter.next();
            try {
                String value = json.getString(key);
                map.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset, written as
     * hex, or "" when MD5 is not available.
     */
    private String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Only three event names, compared without regard to case, produce a Facebook event; any other
     * name does nothing. purchase_completed logs the price as a BigDecimal along with its
     * currency. tutorial_complete logs a name built with the skipped flag, for example skipped "1"
     * gives "tutorial_complete_skipped_1". character_complete logs its name unchanged. Only
     * JSONException is caught here, so other exceptions reach logEvent's catch.
     */
    private void logSocialNetworkEvent(String network, String eventName, JSONObject options) {
        boolean b_purchase_completed = eventName.equalsIgnoreCase("purchase_completed");
        boolean b_tutorial_complete = eventName.equalsIgnoreCase("tutorial_complete");
        boolean b_character_complete = eventName.equalsIgnoreCase("character_complete");


        try {
            if (b_purchase_completed) {

                String price = null;
                String currency = "";

                if (options.has("price")) price = options.getString("price");
                if (options.has("currency")) currency = options.getString("currency");


                // The price string goes through double parsing first, so "0.99" becomes a
                // BigDecimal of 0.99.
                BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(price));
                fbWrapper.logPurchase(bd, currency);
            } else if (b_tutorial_complete) {
                String skipped = "";

                if (options.has("skipped")) skipped = options.getString("skipped");

                String strEvent = eventName+ "_skipped_" + skipped;
                fbWrapper.logEvent(strEvent);
            } else if (b_character_complete) {
                fbWrapper.logEvent(eventName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Event tokens and names come from manifest meta-data through getManifestInfoData. A purchase
     * sends revenue and currency to Adjust, plus revenue, currency and product to AppsFlyer's
     * standard PURCHASE event. A tutorial is tracked only when skipped is exactly "0". A character
     * completion is tracked with zero revenue. Every exception propagates to logEvent.
     */
    private void logAdjustEvent(String eventName, JSONObject options) throws JSONException {
        boolean b_purchase_completed = eventName.equalsIgnoreCase("purchase_completed");
        boolean b_purchase_started = eventName.equalsIgnoreCase("purchase_started");
        boolean b_tutorial_complete = eventName.equalsIgnoreCase("tutorial_complete");
        boolean b_character_complete = eventName.equalsIgnoreCase("character_complete");

        if (b_purchase_completed) {

            String price = null;
            String product = null;
            String currency = "";
            String purchaseData = null;
            String dataSignature = null;

            if (options.has("price")) price = options.getString("price");
            if (options.has("product")) product = options.getString("product");
            if (options.has("currency")) currency = options.getString("currency");
            if (options.has("purchaseData")) purchaseData = options.getString("purchaseData");
            if (options.has("dataSignature")) dataSignature = options.getString("dataSignature");


            String purchase_completed = getManifestInfoData("adjust_event_purchase_completed");
            AdjustEvent event = new AdjustEvent(purchase_completed);
            event.setRevenue(Double.parseDouble(price), currency);
            Adjust.trackEvent(event);

            Map<String, Object> eventValues = new HashMap<String, Object>();

            eventValues.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(price));
            eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
            eventValues.put(AFInAppEventParameterName.CONTENT_ID, product);
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValues);
        } else if (b_tutorial_complete) {
            String skipped = null;

            if (options.has("skipped")) skipped = options.getString("skipped");

            // A tutorial marked as skipped, or one with no skipped value, sends nothing to Adjust
            // or AppsFlyer.
            if (skipped != null && skipped.equalsIgnoreCase("0")) {
                String tutorial_complete = getManifestInfoData("adjust_event_tutorial_complete");
                AdjustEvent event = new AdjustEvent(tutorial_complete);
                Adjust.trackEvent(event);

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AFInAppEventParameterName.REVENUE, Double.parseDouble("0.0"));
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), getManifestInfoData("appflyers_event_purchase_completed"), eventValues);
            }
        } else if (b_character_complete) {
            String character_complete = getManifestInfoData("adjust_event_character_complete");
            AdjustEvent event = new AdjustEvent(character_complete);
            Adjust.trackEvent(event);

            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put(AFInAppEventParameterName.REVENUE, Double.parseDouble("0.0"));

            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), getManifestInfoData("appflyers_event_character_complete"), eventValues);
        }
    }

    /**
     * eventName and pars are required and service is optional. Adjust and AppsFlyer logging runs
     * first, so any exception thrown there skips the Facebook logging for the same event.
     */
    public void logEvent(JSONObject prms) {

        try {
            String eventName = prms.getString("eventName");
            String network = "";

            if (prms.has("service")) network = prms.getString("service");

            JSONObject options = prms.getJSONObject("pars");

            /// Adjustful
            logAdjustEvent(eventName, options);

            logSocialNetworkEvent(network, eventName, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * eventName, pars and end are all required, otherwise the JSONException is caught. On success
     * only the event name is logged.
     */
    public void logEventTimed(JSONObject prms) {

        try {
            String eventName = prms.getString("eventName");
            JSONObject parameters = prms.getJSONObject("pars");

            String end = prms.getString("end");

            Log.v(TAG, "logEvent logEventTimed = " + eventName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the settings message and sends it as receiveSettings, then marks settings as loaded.
     * A deep link held on the Application is moved into the message under "deeplink" and cleared,
     * so onResume will not replay it. If a JSONException stops the building partway, whatever was
     * already added is still sent.
     */
    public void loadSettings(JSONObject prms) {

        Log.v(TAG, "loadSettings");

        JSONObject result = new JSONObject();

        String lang = "";

        try {

            Application app = Application.sharedInstance();
            if( app != null ){
                if (app.executeDeeplinkAfterStart != null) {
                    result.put("deeplink", app.executeDeeplinkAfterStart);
                    app.executeDeeplinkAfterStart = null;
                }
            }

            {
                result.put("playservice", checkPlayServices() ? "1":"0");
                result.put("device", "" + Build.MODEL);
                result.put("os", "" + Build.VERSION.SDK_INT);


                // Locale.toString gives the language and region, for example "de_DE". An empty
                // result falls back to "en".
                lang = getResources().getConfiguration().locale.toString() ;
                if (lang == null || lang.equalsIgnoreCase("")) {
                    lang = "en";
                }

                result.put("fyberEnabled", "0");
                result.put("lang", lang);

                result.put("bundleID", getApplicationContext().getPackageName());

                try {
                    // The version is sent as the versionName string. If the package lookup fails,
                    // "unknown" is sent.
                    result.put("version", "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    result.put("version", "unknown");
                }

                try {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    // A device without a mobile radio has no mobile network info.
                    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    boolean isConnectedMobile = mobile != null && mobile.isConnectedOrConnecting();
                    boolean isConnectedWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

                    // Mobile is checked first, so a device connected through both mobile and wifi
                    // reports "3G". Any exception while reading network state reports "none".
                    if (isConnectedMobile) {
                        result.put("connection", "3G");
                    } else if (isConnectedWifi) {
                        result.put("connection", "wifi");
                    } else {
                        result.put("connection", "none");
                    }
                } catch (Exception e2) {
                    result.put("connection", "none");
                    e2.printStackTrace();
                }



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v(TAG, "loadSettings lang=" + lang);

        callCocosMethod("receiveSettings", result);
        // callCocosMethod only queues the message, so this flag is already true by the time the
        // game receives receiveSettings. From this point on, handleDeeplink sends links through
        // openDeepLink only and holds none.
        _didLoadSettings = true;
    }

    /**
     * All messages to the native side go through here, so they run on the GL thread where the
     * engine lives. The callback string names the native handler. prms is captured by reference,
     * so the values it holds when the runnable runs are the ones sent.
     */
    private void callCocosMethod(final String callback, final JSONObject prms) {
        try {
            this.runOnGLThread(new Runnable() {
                public void run() {
                    Log.v(TAG, "SendMessageWithParameters " + callback + ", " + prms.toString());
                    AndroidNDKHelper.SendMessageWithParameters(callback, prms);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * On the path where the player is signed in, no callback message is sent; the score is simply
     * handed to the Play Games leaderboard client. The score string is parsed as a plain int, for
     * example "1500" gives 1500.
     */
    public void submitPlayServiceLoaderboardScore(JSONObject prms) {

        Log.v(TAG, "submitPlayServiceLoaderboardScore");

        String lid = null;
        String score = null;
        String callback = null;

        try {
            lid = prms.getString("lid");
            score = prms.getString("score");
            callback = prms.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v(TAG, "submitLeaderboardScore lid=" + lid + ", score=" + score);
        // The sign-in check comes before any Games call. Without a live account the caller still
        // gets its callback, carrying error "plus_client_not_connected".
        if (GoogleSignIn.getLastSignedInAccount(this) == null || GoogleSignIn.getLastSignedInAccount(this).isExpired()) {

            JSONObject error = new JSONObject();
            try {
                error.put("error", "plus_client_not_connected");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callCocosMethod(callback, error);


            return;
        }

        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(lid, Integer.parseInt(score));
    }

    /**
     * Achievements need the same live sign-in as leaderboards. The "default" type unlocks the
     * achievement. "incremental" sets its steps to the parsed percent, only when that value is
     * above 0. Both types echo prms back to callback right away, without waiting for Play Games.
     * Example: percent "40" sets 40 steps, while "0" sets nothing but still replies. Any other
     * type sends no reply.
     */
    public void submitPlayServiceAchievement(JSONObject prms) {
        String aid = null;
        String type = null;
        String percent = null;
        String callback = null;

        try {
            aid = prms.getString("aid");
            type = prms.getString("type");
            if (prms.has("percent")) percent = prms.getString("percent");
            callback = prms.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v(TAG, "submitPlayServiceAchievement callback " + callback);
        if (GoogleSignIn.getLastSignedInAccount(this) == null || GoogleSignIn.getLastSignedInAccount(this).isExpired()) {

            JSONObject error = new JSONObject();
            try {
                error.put("error", "plus_client_not_connected");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callCocosMethod(callback, error);


            return;
        }


        if (type.equalsIgnoreCase("default")) {
            Log.v(TAG, "submitPlayServiceAchievement default" );

            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(aid);
            callCocosMethod(callback, prms);
        } else if (type.equalsIgnoreCase("incremental")) {
            int stepCount = Integer.parseInt(percent);
            Log.v(TAG, "submitPlayServiceAchievement incremental " + stepCount );
            if (stepCount > 0) {

                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setSteps(aid, stepCount);
            }
            callCocosMethod(callback, prms);
        }

    }


    /**
     * No sign-in check comes first. The intent is started only if the task succeeds, and the
     * screen's result comes back to onActivityResult under REQUEST_ACHIEVEMENTS.
     */
    public void showPlayServiceAchievements(JSONObject prms) {
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, GoogleWrapperAndroid.REQUEST_ACHIEVEMENTS);
            }
        });
    }

    /**
     * Same pattern as the achievements screen, for the leaderboard named by lid. Its result
     * arrives under REQUEST_LEADERBOARD, where a sign-out inside that screen is detected.
     */
    public void showPlayServiceLeaderboard(JSONObject prms) {
        Log.v(TAG, "showPlayServiceLeaderboard connected " + (GoogleSignIn.getLastSignedInAccount(this) != null && !GoogleSignIn.getLastSignedInAccount(this).isExpired()));
        String lid = null;
        try {
            lid = prms.getString("lid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getLeaderboardIntent(lid).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, GoogleWrapperAndroid.REQUEST_LEADERBOARD);
            }
        });
    }


    /**
     * Like each fb_ and google_ method after it, this one logs and then hands the same JSONObject
     * to the matching wrapper, which does the work and any reply.
     */
    public void fb_closeAndClearTokenInformation(final JSONObject prms) {

        Log.v(TAG, "fb_closeAndClearTokenInformation ");
        fbWrapper.closeAndClearTokenInformation(prms);

    }

    public void google_closeAndClearTokenInformation(final JSONObject prms) {

        Log.v(TAG, "google_closeAndClearTokenInformation ");
        googleWrapper.closeAndClearTokenInformation(prms);

    }

    public void fb_startForMe(final JSONObject prms)
    {
        Log.v(TAG, "fb_startForMe ");
        fbWrapper.startForMe(prms);
    }

    public void google_startForMe(final JSONObject prms)
    {
        Log.v(TAG, "google_startForMe ");
        googleWrapper.startForMe(prms);
    }

    public void fb_invite(final JSONObject prms)
    {
        Log.v(TAG, "fb_invite ");
        fbWrapper.invite(prms);
    }

    public void google_invite(final JSONObject prms)
    {
        Log.v(TAG, "google_invite ");
        googleWrapper.invite(prms);
    }

    /**
     * The publish methods let a JSONException from the wrapper propagate to the caller instead of
     * catching it.
     */
    public void fb_publish(final JSONObject prms) throws JSONException
    {
        Log.v(TAG, "fb_publish ");
        fbWrapper.publish(prms);
    }

    public void google_publish(final JSONObject prms) throws JSONException
    {
        Log.v(TAG, "google_publish ");
        googleWrapper.publish(prms);
    }

    public void fb_friends(final JSONObject prms) {
        Log.v(TAG, "fb_friends ");
        fbWrapper.friends(prms);
    }

    public void google_friends(final JSONObject prms) {
        Log.v(TAG, "google_friends ");
        googleWrapper.friends(prms);
    }

    public void fb_openActiveSessionWithReadPermissions(final JSONObject prms){
        Log.v(TAG, "fb_openActiveSessionWithReadPermissions ");
        fbWrapper.openActiveSessionWithReadPermissions(prms);
    }

    public void google_openActiveSessionWithReadPermissions(final JSONObject prms) {
        Log.v(TAG, "google_openActiveSessionWithReadPermissions ");
        googleWrapper.openActiveSessionWithReadPermissions(prms);
    }

    public void onGotoHelpshiftNotificationTheme(JSONObject prms) {
    }

    public void startParseSetup(final JSONObject prms) {
    }

    public void trainingStarted(final JSONObject prms) {
    }

    public void simulateMemoryWarning(final JSONObject prms) {
    }
    
}
