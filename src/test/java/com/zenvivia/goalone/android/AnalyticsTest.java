/*
 * Checks how the game's logEvent messages reach Adjust, AppsFlyer and the Facebook event logger,
 * each read back from its own log tag after launch() and send(). A priced purchase must reach all
 * three with its price and currency. Tutorial and character events must reach Adjust under a token
 * and AppsFlyer with zero revenue. Launching with a link and pausing must reach Adjust and
 * Facebook in order. The af and count helpers parse or tally the logged lines.
 */
package com.zenvivia.goalone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsTest extends GameTestBase {

    private static final String FB = "AppEventsLogger";

    /** The values of the one AppsFlyer event with that name. */
    private static JSONObject af(String event) throws Exception {
        // AppsFlyer lines read "trackEvent <name> <json>", so the values start after this prefix;
        // a second match fails the test, so the result is the only event of that name.
        String prefix = "trackEvent " + event + " ";
        JSONObject found = null;
        for (String msg : logged("AppsFlyer")) {
            if (msg.startsWith(prefix)) {
                assertEquals("one " + event, null, found);
                found = new JSONObject(msg.substring(prefix.length()));
            }
        }
        assertTrue("AppsFlyer " + event, found != null);
        return found;
    }

    /**
     * Tallies the lines of a tag that start with the prefix; "trackEvent" or "log" counts every
     * event of a kind, whatever its name.
     */
    private static long count(String tag, String prefix) {
        return logged(tag).stream().filter(m -> m.startsWith(prefix)).count();
    }

    @Test
    public void purchaseGoesToAllThree() throws Exception {
        launch();
        send("logEvent", "{\"eventName\":\"purchase_completed\",\"pars\":"
                + "{\"price\":\"0.99\",\"currency\":\"EUR\",\"product\":\"gems_10\"}}");
        // Adjust gets the revenue and currency as sent, 0.99 EUR, under its purchase token.
        assertTrue(logged("Adjust").contains("trackEvent token=adjustpurchase revenue=0.99 currency=EUR"));
        JSONObject v = af("af_purchase");
        assertEquals(0.99, v.getDouble("af_revenue"), 1e-9);
        assertEquals("EUR", v.getString("af_currency"));
        assertEquals("gems_10", v.getString("af_content_id"));
        assertTrue(logged(FB).contains("logPurchase 0.99 EUR"));
    }

    @Test
    public void tutorialCompleteBySkipped() throws Exception {
        launch();
        send("logEvent", "{\"eventName\":\"tutorial_complete\",\"pars\":{\"skipped\":\"0\"}}");
        assertTrue(logged("Adjust").contains("trackEvent token=adjusttutorial"));
        // A finished tutorial reaches AppsFlyer as af_purchase_completed with revenue 0, not as a
        // purchase.
        assertEquals(0, af("af_purchase_completed").getDouble("af_revenue"), 0);
        assertTrue(logged(FB).contains("logEvent tutorial_complete_skipped_0"));

        // A second tutorial_complete, this time skipped, still reaches Facebook under its own name
        // but adds nothing to Adjust or AppsFlyer, so both counts stay at one.
        send("logEvent", "{\"eventName\":\"tutorial_complete\",\"pars\":{\"skipped\":\"1\"}}");
        assertEquals(1, count("Adjust", "trackEvent"));
        assertEquals(1, count("AppsFlyer", "trackEvent"));
        assertTrue(logged(FB).contains("logEvent tutorial_complete_skipped_1"));
    }

    @Test
    public void characterCompleteGoesToAllThree() throws Exception {
        launch();
        send("logEvent", "{\"eventName\":\"character_complete\",\"pars\":{}}");
        assertTrue(logged("Adjust").contains("trackEvent token=adjustcharacter"));
        assertEquals(0, af("af_character_complete").getDouble("af_revenue"), 0);
        assertTrue(logged(FB).contains("logEvent character_complete"));
    }

    @Test
    public void lifecycleAndLinkReachAdjustAndFacebook() throws Exception {
        Uri link = Uri.parse("goalone://open/match?id=7");
        launch(new Intent(Intent.ACTION_VIEW, link));
        List<String> adjust = logged("Adjust");
        assertTrue(adjust.contains("appWillOpenUrl " + link));
        // The resume is the last Adjust line, logged after the link was passed on.
        assertEquals("onResume", adjust.get(adjust.size() - 1));
        assertEquals(List.of("activateApp"), logged(FB));

        // Pausing must add onPause as the last Adjust line and deactivateApp after activateApp for
        // Facebook.
        controller.pause();
        adjust = logged("Adjust");
        assertEquals("onPause", adjust.get(adjust.size() - 1));
        assertEquals(List.of("activateApp", "deactivateApp"), logged(FB));
    }

    @Test
    public void startupStartsAdjustAndAppsFlyer() throws Exception {
        launch();
        assertTrue(logged("Adjust").contains("onCreate appToken=adjustapptoken environment=production"));
        assertEquals(List.of("init devKey=appsflyerapptoken", "startTracking"), logged("AppsFlyer"));
    }

    @Test
    public void purchaseWithoutPriceOrWithUnknownCurrency() throws Exception {
        launch();
        // Without a price the purchase is dropped everywhere: no Adjust or AppsFlyer event and no
        // Facebook line of any kind.
        send("logEvent", "{\"eventName\":\"purchase_completed\",\"pars\":{\"currency\":\"EUR\"}}");
        assertEquals(0, count("Adjust", "trackEvent"));
        assertEquals(0, count("AppsFlyer", "trackEvent"));
        assertEquals(0, count(FB, "log"));

        // An unknown currency code such as XYZ still goes to Adjust and AppsFlyer as given, but
        // Facebook logs nothing for it.
        send("logEvent", "{\"eventName\":\"purchase_completed\",\"pars\":"
                + "{\"price\":\"2.5\",\"currency\":\"XYZ\",\"product\":\"p\"}}");
        assertTrue(logged("Adjust").contains("trackEvent token=adjustpurchase revenue=2.5 currency=XYZ"));
        assertEquals("XYZ", af("af_purchase").getString("af_currency"));
        assertEquals(0, count(FB, "log"));

        // A plain event afterwards shows that Facebook logging still works after the dropped
        // purchase.
        send("logEvent", "{\"eventName\":\"character_complete\",\"pars\":{}}");
        assertTrue(logged(FB).contains("logEvent character_complete"));
    }

    @Test
    public void logEventTimedLogsName() throws Exception {
        launch();
        // logEventTimed only writes the event name under the activity's own log tag.
        send("logEventTimed", "{\"eventName\":\"match\",\"pars\":{},\"end\":\"1\"}");
        assertTrue(logged("ManagerGameJavaActivity").contains("logEvent logEventTimed = match"));
    }
}
