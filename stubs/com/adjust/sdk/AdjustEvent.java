/*
 * Stand-in for Adjust's AdjustEvent: an event token and, when set, a revenue with its currency.
 */
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;
    boolean hasRevenue;
    double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.hasRevenue = true;
        this.revenue = revenue;
        this.currency = currency;
    }
}
