/*
 * Stand-in for OneSignal's push SDK: it makes this install's ids once, logs tags under the tag
 * "OneSignal", and hands a notification opened from the run to the registered handler.
 */
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

public class OneSignal {

    private static final String TAG = "OneSignal";

    private static String userId;
    private static String registrationId;
    private static NotificationOpenedHandler openedHandler;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {

        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                registrationId = UUID.randomUUID().toString();
            }
            openedHandler = handler;
            Log.i(TAG, "init userId=" + userId);
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Answers later, on the main looper, with the ids as they are now (nulls before init). */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        final String user = userId;
        final String registration = registrationId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(user, registration);
            }
        });
    }

    public static void sendTags(JSONObject tags) {
        Log.i(TAG, "sendTags " + tags);
    }

    /** The push service's side: the user opened a notification carrying payload. */
    public static void handleNotificationOpened(JSONObject payload) {
        Log.i(TAG, "notificationOpened " + payload);
        if (openedHandler == null) {
            return;
        }
        OSNotificationPayload notificationPayload = new OSNotificationPayload(payload);
        openedHandler.notificationOpened(
                new OSNotificationOpenResult(new OSNotification(notificationPayload)));
    }
}
