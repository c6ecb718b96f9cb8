/*
 * Stand-in for OneSignal's OSNotificationPayload: the JSON the push service delivered.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    private final JSONObject json;

    OSNotificationPayload(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
