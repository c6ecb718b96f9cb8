/*
 * Handles taps on OneSignal notifications by storing any "deeplink" from the push's custom data on
 * the Application singleton for later use. Every Throwable is caught, so a malformed payload or a
 * missing singleton only prints a stack trace.
 */
package com.zenvivia.goalone.android;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

class GoalOneNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
		// Passes the push's custom data, where "deeplink" is looked up at its top level.
		notificationOpened(result.notification.payload.additionalData);
	}

	/**
	 * additionalData is null when the push has no custom data; then nothing is stored or logged.
	 */
	private void notificationOpened(JSONObject additionalData) {
		try {

			if (additionalData != null) {


				if (additionalData.has("deeplink")) {
					String deepLink = additionalData.getString("deeplink");
					// Stored before the log below reads "actionSelected". If that key is missing,
					// getString throws, but the deep link is already kept.
					Application.sharedInstance().executeDeeplinkAfterStart = deepLink;
					Log.v("GoalOneNotificationOpenedHandler", "OneSignal notification button with id " + additionalData.getString("actionSelected") + " pressed");
				}

				Log.v("GoalOneNotificationOpenedHandler", "Full additionalData:\n" + additionalData.toString());
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
