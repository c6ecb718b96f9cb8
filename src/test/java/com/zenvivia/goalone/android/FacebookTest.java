/*
 * Drives the fb_ bridge messages for opening a session, fetching me and friends, publishing and
 * closing, and checks the JSON each one answers under the callback name it was given. Login runs
 * through a started screen, answered by answerScreen with a token and granted permissions built by
 * tok. Graph answers come from JSON set by graph and keyed by request path, and up clears that
 * data before each launch. A request without a valid token or the right permission either starts a
 * login screen for it or answers with an error.
 */
package com.zenvivia.goalone.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends GameTestBase {
    static final String OPEN = "fb_openActiveSessionWithReadPermissions", ME = "fb_startForMe",
            FR = "fb_friends", PUB = "fb_publish", CLOSE = "fb_closeAndClearTokenInformation";

    @Before
    public void up() {
        GraphRequest.setGraphData(null);
        launch();
    }

    /**
     * Builds the result a login screen hands back: an access token and the list of permissions
     * granted with it.
     */
    static Intent tok(String t, String... p) {
        return new Intent().putExtra("access_token", t)
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(p)));
    }

    /**
     * Opens a session and grants token t1 with the given permissions, answering callback "in", so
     * a test starts logged in.
     */
    private void login(String... p) throws Exception {
        send(OPEN, "{'callback':'in'}");
        answerScreen(nextScreen(), Activity.RESULT_OK, tok("t1", p));
    }

    static void graph(String json) throws Exception {
        GraphRequest.setGraphData(new JSONObject(json));
    }

    @Test
    public void openSession() throws Exception {
        send(OPEN, "{'callback':'c'}");
        Intent s = nextScreen();
        assertEquals("com.facebook.login.LOGIN", s.getAction());
        // A fresh login asks for public_profile and user_friends, in that order.
        assertEquals(Arrays.asList("public_profile", "user_friends"), s.getStringArrayListExtra("permissions"));
        answerScreen(s, Activity.RESULT_OK, tok("t1", "public_profile"));
        assertEquals("t1", answer("c").getString("accesstoken"));
    }

    @Test
    public void openSessionCancelAndError() throws Exception {
        send(OPEN, "{'callback':'c'}");
        answerScreen(nextScreen(), Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", answer("c").getString("error"));
        send(OPEN, "{'callback':'e'}");
        // An OK result that carries an error extra instead of a token answers with an error
        // containing its text.
        answerScreen(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "boom"));
        assertTrue(answer("e").getString("error").contains("boom"));
    }

    @Test
    public void openSessionRefreshes() throws Exception {
        login("public_profile");
        // With a live token, opening again refreshes it through oauth/access_token instead of
        // starting a screen, so r gets t2 and no screen is queued.
        graph("{'oauth/access_token':{'access_token':'t2'}}");
        send(OPEN, "{'callback':'r'}");
        assertEquals("t2", answer("r").getString("accesstoken"));
        assertNull(nextScreen());
        // Opening again under s must not add a second answer under r.
        send(OPEN, "{'callback':'s'}");
        assertEquals(1, answers("r").size());
        // A refresh that Graph answers with an error passes the error message on.
        graph("{'oauth/access_token':{'error':{'message':'revoked'}}}");
        send(OPEN, "{'callback':'f'}");
        assertTrue(answer("f").getString("error").contains("revoked"));
    }

    @Test
    public void startForMe() throws Exception {
        login("public_profile");
        graph("{'me':{'id':'7','name':'Ann'}}");
        send(ME, "{'callback':'m'}");
        JSONObject a = answer("m");
        assertEquals("7", a.getString("id"));
        assertEquals("Ann", a.getString("name"));
        assertEquals("t1", a.getString("accesstoken"));
    }

    @Test
    public void startForMeErrors() throws Exception {
        // Before login, me answers "no valid token"; after a login granting only user_friends, it
        // answers that public_profile is not granted.
        send(ME, "{'callback':'a'}");
        assertEquals("no valid token", answer("a").getString("error"));
        login("user_friends");
        send(ME, "{'callback':'b'}");
        assertEquals("public_profile not granted", answer("b").getString("error"));
        // Closing clears the token, so the next login can grant public_profile.
        send(CLOSE, "{'callback':'x'}");
        login("public_profile");
        graph("{'me':{'error':{'message':'bad','code':190}}}");
        send(ME, "{'callback':'c'}");
        // A Graph error is answered as its text form with code and message.
        assertEquals("{FacebookRequestError code: 190, message: bad}", answer("c").getString("error"));
    }

    /**
     * Builds a me/friends answer of n friends with ids 0 to n-1, each named n<i> except friend 1,
     * which has no name.
     */
    static String friends(int n) {
        StringBuilder b = new StringBuilder("{'me/friends':{'data':[");
        for (int i = 0; i < n; i++)
            b.append(i > 0 ? "," : "").append("{'id':'" + i + "'" + (i == 1 ? "" : ",'name':'n" + i + "'") + "}");
        return b.append("]}}").toString();
    }

    @Test
    public void friends() throws Exception {
        login("user_friends");
        // Friend 0 also gets a picture URL; of 25 friends, the answer holds 19 entries.
        graph(friends(25).replace("{'id':'0'", "{'picture':{'data':{'url':'u0'}},'id':'0'"));
        send(FR, "{'callback':'f'}");
        JSONArray l = answer("f").getJSONArray("list");
        assertEquals(19, l.length());
        JSONObject o = l.getJSONObject(0);
        // Each entry carries id, name, the picture URL as imageurl, g1user 1 and service FACEBOOK.
        assertEquals("0 n0 u0 1 FACEBOOK", String.join(" ", o.getString("id"), o.getString("name"),
                o.getString("imageurl"), o.getString("g1user"), o.getString("service")));
        // The second entry has id 2, so the nameless friend 1 is left out.
        assertEquals("2", l.getJSONObject(1).getString("id"));
        assertFalse(l.getJSONObject(1).has("imageurl"));
    }

    @Test
    public void friendsBranches() throws Exception {
        // Without a token, fb_friends starts a login asking only for user_friends and answers once
        // it is granted; of 3 friends the nameless one is dropped, leaving 2.
        graph(friends(3));
        send(FR, "{'callback':'a'}");
        Intent s = nextScreen();
        assertEquals(Arrays.asList("user_friends"), s.getStringArrayListExtra("permissions"));
        answerScreen(s, Activity.RESULT_OK, tok("t1", "user_friends"));
        assertEquals(2, answer("a").getJSONArray("list").length());
        send(CLOSE, "{'callback':'x'}");
        login("public_profile");
        // Logged in without user_friends, friends answers an empty list rather than an error.
        send(FR, "{'callback':'b'}");
        assertEquals(0, answer("b").getJSONArray("list").length());
    }

    /**
     * Publish parameters; the share screen carries name as title and picture as image.
     */
    static final String P = "{'callback':'p','link':'http://l','description':'d','name':'n','picture':'http://i'}";

    @Test
    public void publish() throws Exception {
        login("public_profile");
        send(PUB, P);
        Intent s = nextScreen();
        // Publishing first asks for the email permission and then starts the share screen.
        assertEquals(Arrays.asList("email"), s.getStringArrayListExtra("permissions"));
        answerScreen(s, Activity.RESULT_OK, tok("t2", "email"));
        s = nextScreen();
        assertEquals("com.facebook.share.SHARE", s.getAction());
        assertEquals("http://l d n http://i", String.join(" ", s.getStringExtra("link"),
                s.getStringExtra("description"), s.getStringExtra("title"), s.getStringExtra("image")));
        // On success the callback gets back the request parameters unchanged.
        assertEquals(new JSONObject(P).toString(), answer("p").toString());
    }

    @Test
    public void publishCancelled() throws Exception {
        send(PUB, P);
        answerScreen(nextScreen(), Activity.RESULT_CANCELED, null);
        assertEquals("publich cancelled", answer("p").getString("error"));
        // A login that grants public_profile instead of the requested email also answers as
        // cancelled and starts no share screen.
        send(PUB, P.replace("'p'", "'q'"));
        answerScreen(nextScreen(), Activity.RESULT_OK, tok("t2", "public_profile"));
        assertEquals("publich cancelled", answer("q").getString("error"));
        assertNull(nextScreen());
    }

    @Test
    public void close() throws Exception {
        login("public_profile");
        // Close echoes its parameters back and drops the token, so me then answers "no valid
        // token".
        send(CLOSE, "{'callback':'x','k':'v'}");
        assertEquals("v", answer("x").getString("k"));
        send(ME, "{'callback':'m'}");
        assertEquals("no valid token", answer("m").getString("error"));
    }
}
