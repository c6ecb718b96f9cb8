/*
 * Stand-in for OneSignal's OSNotification: the opened notification, holding its payload.
 */
package com.onesignal;

public class OSNotification {

    public final OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
