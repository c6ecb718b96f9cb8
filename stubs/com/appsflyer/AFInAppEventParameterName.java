/*
 * Stand-in for AppsFlyer's AFInAppEventParameterName: the names of in-app event values.
 */
package com.appsflyer;

public final class AFInAppEventParameterName {

    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String CONTENT_ID = "af_content_id";

    private AFInAppEventParameterName() {
    }
}
