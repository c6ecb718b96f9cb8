/*
 * Sets up the app process. The constructor records itself as a static singleton, attachBaseContext
 * installs multidex, and onCreate starts the Helpshift, OneSignal, Adjust and AppsFlyer SDKs in
 * turn, reading each key from manifest meta-data through getManifestInfoData. The Helpshift
 * install, OneSignal, Adjust and AppsFlyer each sit in their own try block, so a caught failure in
 * one is logged and the rest still run. The notification handler registered with OneSignal writes
 * a pending deep link back into this singleton.
 */
package com.zenvivia.goalone.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.onesignal.OneSignal;

import java.util.Map;

public class Application extends MultiDexApplication {

    private static final String TAG = "ManagerGameJavaApplication";
    
	/**
	 * Set by the constructor; sharedInstance returns null until the process has constructed this
	 * class.
	 */
	private static Application _instance = null;

    public	boolean willOpenViaPush = false;
	/**
	 * Deep link from an opened push notification, stored by GoalOneNotificationOpenedHandler; null
	 * means none is pending.
	 */
	public String executeDeeplinkAfterStart = null;
	
	public static Application sharedInstance() {
		return _instance;
	}
	
    public Application() {
        Log.v(TAG, "Application "+hashCode());
        _instance = this;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate "+hashCode());
        super.onCreate();

        InstallConfig installConfig = new InstallConfig.Builder().build();
        // Core.init runs before Core.install, and only InstallException is caught around the
        // install.
        Core.init(All.getInstance());
        try {
            Core.install(this,
                    getManifestInfoData("helpshift_apikey"),
                    getManifestInfoData("helpshift_domain"),
                    getManifestInfoData("helpshift_appid"),
                    installConfig);
        } catch (InstallException e) {
            Log.e(TAG, "invalid install credentials : ", e);
        }

		try {
			OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).setNotificationOpenedHandler(new GoalOneNotificationOpenedHandler()).init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Adjust initialization
        try {
			String adjustAppToken = getManifestInfoData("adjust_apptoken");
        	Log.v(TAG, "Application onCreate adjust appToken loaded");
			AdjustConfig config = new AdjustConfig(this, adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
			Adjust.onCreate(config);
        } catch(Exception e) {
            e.printStackTrace();
        }

		// AppsFlyer initialization
		try {

			 // All four callbacks are empty, so attribution data and failures are ignored.
			 AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
				 @Override
				 public void onInstallConversionDataLoaded(Map<String, String> map) {
				 }

				 @Override
				 public void onInstallConversionFailure(String s) {
				 }

				 @Override
				 public void onAppOpenAttribution(Map<String, String> map) {
				 }

				 @Override
				 public void onAttributionFailure(String s) {
				 }
			 };

			String appsFlyerAppToken = getManifestInfoData("appsflyer_apptoken");

			// init with the token comes before startTracking.
			AppsFlyerLib.getInstance().init(appsFlyerAppToken, conversionListener, getApplicationContext());
			AppsFlyerLib.getInstance().startTracking(this);
		} catch(Exception e) {
			e.printStackTrace();
		}

		registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

	/**
	 * Returns null when the key is absent, when the package lookup fails, or when the manifest has
	 * no meta-data, because metaData is then null and the NullPointerException is caught.
	 */
	private String getManifestInfoData(String key) {
		String result = null;
		try {
			ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			result = bundle.getString(key);
			Log.v(TAG, "getManifestInfoData "+key);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());

		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		return result;
	}
	
    @Override
	public void attachBaseContext(Context base) {
		// Runs before onCreate, so the secondary dex files are installed before onCreate touches
		// the SDK classes.
		MultiDex.install(this);
		super.attachBaseContext(base);
	}

}
