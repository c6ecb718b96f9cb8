/*
 * Stand-in for AppsFlyer's AFInAppEventType: the names of predefined in-app events.
 */
package com.appsflyer;

public final class AFInAppEventType {

    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
