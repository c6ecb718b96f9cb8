/*
 * Stand-in for OneSignal's OSNotificationPayload: the push the service delivered, of which the
 * project reads the custom data (the payload's "additionalData" object, null when it has none).
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public final JSONObject additionalData;

    OSNotificationPayload(JSONObject json) {
        this.additionalData = json.optJSONObject("additionalData");
    }
}
