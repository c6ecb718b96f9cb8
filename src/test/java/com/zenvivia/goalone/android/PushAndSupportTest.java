/*
 * Checks how the game activity handles push notifications and the Helpshift support screens. Each
 * test launches the activity, sends engine messages through send and opens pushes through
 * OneSignal. It then checks the answers sent back to the engine, the lines logged under each
 * library's tag and the screens started. The push and screen helpers wrap the two steps the tests
 * repeat: opening a notification, and asking for a Helpshift screen and checking its action and
 * mode.
 */
package com.zenvivia.goalone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.onesignal.OneSignal;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class PushAndSupportTest extends GameTestBase {

    /**
     * Log tag of the activity; the channel and error bridge calls are checked only through lines
     * logged under it.
     */
    private static final String ACT = "ManagerGameJavaActivity";

    /**
     * Opens a notification with the given payload as if the user tapped it, then idles so the
     * following steps see its effect.
     */
    private static void push(String json) throws Exception {
        OneSignal.handleNotificationOpened(new JSONObject(json));
        idle();
    }

    /**
     * Returns the started intent so callers can also check screen-specific extras such as
     * sectionPublishId or tags.
     */
    private Intent screen(String json, String mode) throws Exception {
        send("showHelpshift", json);
        Intent i = nextScreen();
        assertEquals("com.helpshift.support.SHOW", i.getAction());
        assertEquals(mode, i.getStringExtra("mode"));
        return i;
    }

    @Test
    public void pushDeeplinkGoesToSettingsThenResume() throws Exception {
        launch();
        push("{\"title\":\"t\",\"additionalData\":{\"deeplink\":\"goalone://a\"}}");
        send("loadSettings", "{}");
        send("loadSettings", "{}");
        List<JSONObject> s = answers("receiveSettings");
        assertEquals("goalone://a", s.get(0).getString("deeplink"));
        // The second loadSettings has no deeplink, which shows the first answer used it up.
        assertFalse(s.get(1).has("deeplink"));
        assertTrue(answers("openDeepLink").isEmpty());
        push("{\"additionalData\":{\"deeplink\":\"goalone://b\"}}");
        controller.pause().resume();
        idle();
        assertEquals("goalone://b", answer("openDeepLink").getString("deeplink"));
    }

    @Test
    public void pushDeviceAnswered() throws Exception {
        launch();
        // The first OneSignal line is logged at launch and has the form "init userId=<id>".
        String init = logged("OneSignal").get(0);
        assertTrue(init, init.startsWith("init userId="));
        send("requestPushNoteDevice", "{\"callback\":\"cb\"}");
        JSONObject a = answer("pushNoteDeviceAvailable");
        assertEquals("cb", a.getString("callback"));
        // pushProviderUserID must equal the text after "init userId=" in that first line.
        assertEquals(init.substring("init userId=".length()), a.getString("pushProviderUserID"));
        String device = a.getString("device");
        assertFalse(device.isEmpty());
        // The device token given to the engine must also be registered with Helpshift.
        assertTrue(logged("Helpshift").contains("registerDeviceToken " + device));
    }

    @Test
    public void logStartTagsAndLogin() throws Exception {
        launch();
        send("logStart", "{\"userid\":\"42\",\"username\":\"max\",\"teamid\":\"7\","
                + "\"teamname\":\"FC\",\"fbid\":\"f1\",\"googleid\":\"g1\",\"brand\":\"gb\","
                + "\"env\":\"prod\"}");
        // Index 1 because index 0 is the init line logged at launch.
        String sent = logged("OneSignal").get(1);
        assertTrue(sent, sent.startsWith("sendTags "));
        // 9 skips the prefix "sendTags " (8 letters and a space), leaving the JSON.
        JSONObject t = new JSONObject(sent.substring(9));
        // Six tags: username, teamid and teamname are not sent, and envUserid is added as env +
        // "_" + userid, here "prod" and "42" give "prod_42".
        assertEquals(6, t.length());
        assertEquals("42", t.getString("userid"));
        assertEquals("f1", t.getString("fbid"));
        assertEquals("g1", t.getString("googleid"));
        assertEquals("gb", t.getString("brand"));
        assertEquals("prod", t.getString("env"));
        assertEquals("prod_42", t.getString("envUserid"));
        // The email is empty because logStart carried none.
        assertTrue(logged("Helpshift").contains("login id=42 name=max email="));
    }

    @Test
    public void showHelpshiftScreens() throws Exception {
        launch();
        // faqSectionID is passed on as the sectionPublishId extra.
        Intent f = screen("{\"layer\":\"faqSection\",\"faqSectionID\":\"s1\"}", "faqSection");
        assertEquals("s1", f.getStringExtra("sectionPublishId"));
        Intent c = screen("{\"layer\":\"conversation\",\"userid\":\"42\",\"teamid\":\"7\"}",
                "conversation");
        // A conversation screen carries userid and teamid as its tags map.
        assertEquals(Map.of("userid", "42", "teamid", "7"), c.getSerializableExtra("tags"));
        // Layer "faq" opens mode "faqs", not "faq".
        screen("{\"layer\":\"faq\"}", "faqs");
    }

    @Test
    public void channelsAndErrorLogged() throws Exception {
        launch();
        send("subscribePushNoteDeviceForChannel", "{\"channelName\":\"news\"}");
        send("unsubscribePushNoteDeviceForChannel", "{\"channelName\":\"news\"}");
        send("logError", "{\"id\":\"5\",\"desc\":\"boom\"}");
        List<String> log = logged(ACT);
        assertTrue(log.contains("registerPushNoteDeviceForChannel channelName news"));
        assertTrue(log.contains("unregisterPushNoteDeviceForChannel channelName news"));
        assertTrue(log.contains("logError id = 5, desc = boom"));
    }

    @Test
    public void missingKeysSendNothing() throws Exception {
        launch();
        send("logStart", "{\"userid\":\"42\",\"username\":\"max\",\"teamid\":\"7\"}");
        for (String m : logged("OneSignal")) assertFalse(m, m.startsWith("sendTags"));
        for (String m : logged("Helpshift")) assertFalse(m, m.startsWith("login"));
        send("showHelpshift", "{\"layer\":\"other\"}");
        send("showHelpshift", "{\"layer\":\"conversation\",\"userid\":\"42\"}");
        assertNull(nextScreen());
    }

    @Test
    public void startInstallsHelpshiftAndIgnoresPlainPush() throws Exception {
        launch();
        // Launch installs Helpshift with the placeholder key, domain and app id.
        assertTrue(logged("Helpshift").contains("install apiKey=helpshift_apikey_placeholder"
                + " domain=helpshift_domain_placeholder appId=helpshift_appid_placeholder"));
        // A push with no additionalData deeplink must add nothing to settings and send no
        // openDeepLink on resume.
        push("{\"title\":\"hi\"}");
        send("loadSettings", "{}");
        assertFalse(answer("receiveSettings").has("deeplink"));
        controller.pause().resume();
        idle();
        assertTrue(answers("openDeepLink").isEmpty());
    }
}
