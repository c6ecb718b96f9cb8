/*
 * Stand-in for OneSignal's OSNotificationOpenResult: what the opened-notification handler gets.
 */
package com.onesignal;

public class OSNotificationOpenResult {

    public final OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
