/*
 * Drives the google_ bridge messages, the Play Games score and achievement submits and screens,
 * and the Play Services flag in loadSettings. signIn answers the sign-in screen, started for
 * result with request code 9001, with an account id, display name, server auth code and expiry.
 * LIVE and PAST let tests tell a live connection from a sign-in that has run out. Answers are read
 * by callback name, and the Games and GoogleSignIn lines by log tag.
 */
package com.zenvivia.goalone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.plus.People;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GoogleTest extends GameTestBase {

    /**
     * Expiry values for signIn: the largest long stays in the future, while 1 has long passed.
     */
    private static final long LIVE = Long.MAX_VALUE, PAST = 1;

    /**
     * Sends a request that holds only a callback name and returns the single answer under it.
     */
    private JSONObject go(String method, String cb) throws Exception {
        send(method, "{'callback':'" + cb + "'}");
        return answer(cb);
    }

    /**
     * Starts a sign-in and returns the screen it started for result, together with its request
     * code.
     */
    private IntentForResult open(String cb) throws Exception {
        send("google_openActiveSessionWithReadPermissions", "{'callback':'" + cb + "'}");
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private void signIn(String id, long expires) throws Exception {
        IntentForResult s = open("in");
        // The sign-in screen must be started under request code 9001 for its result to come back
        // to the sign-in handling.
        assertEquals(9001, s.requestCode);
        answerScreen(s.intent, Activity.RESULT_OK, new Intent().putExtra("id", id)
                .putExtra("displayName", "Ann").putExtra("serverAuthCode", "code-" + id)
                .putExtra("expires", expires));
    }

    @Test
    public void openSession() throws Exception {
        launch();
        signIn("u1", LIVE);
        JSONObject in = answer("in");
        assertEquals("code-u1", in.getString("authtoken"));
        // source tells which request produced the answer: oaswrp here, sfm from startForMe.
        assertEquals("oaswrp", in.getString("source"));
        answerScreen(open("no").intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("cancelled", answer("no").getString("error"));
    }

    @Test
    public void startForMe() throws Exception {
        launch();
        // startForMe tells apart no sign-in ("person not set") from a sign-in whose expiry has
        // passed ("not connected").
        assertEquals("person not set", go("google_startForMe", "a").getString("error"));
        signIn("u2", PAST);
        assertEquals("not connected", go("google_startForMe", "b").getString("error"));
        signIn("u3", LIVE);
        JSONObject me = go("google_startForMe", "c");
        assertEquals("Ann", me.getString("name"));
        assertEquals("u3", me.getString("id"));
        assertEquals("code-u3", me.getString("authtoken"));
        assertEquals("sfm", me.getString("source"));
    }

    @Test
    public void friends() throws Exception {
        launch();
        send("google_friends", "{'callback':'none'}");
        // Asking for friends before signing in starts the sign-in screen instead of answering.
        assertEquals(9001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        signIn("f1", LIVE);
        JSONArray people = new JSONArray();
        // 301 visible people are set, and the answer keeps 300, the last of them index 299.
        for (int i = 0; i < 301; i++) {
            people.put(new JSONObject().put("id", "p" + i).put("displayName", "P" + i)
                    .put("imageUrl", "http://img/" + i));
        }
        People.setVisiblePeople("f1", people);
        JSONArray list = go("google_friends", "fr").getJSONArray("list");
        assertEquals(300, list.length());
        JSONObject p = list.getJSONObject(299);
        assertEquals("P299", p.getString("name"));
        assertEquals("p299", p.getString("id"));
        assertEquals("http://img/299", p.getString("imageurl"));
        assertEquals("GOOGLE", p.getString("service"));
    }

    @Test
    public void publish() throws Exception {
        launch();
        // The URLs arrive with backslash-escaped slashes, and the share intent must carry them as
        // plain URLs.
        send("google_publish", "{'callback':'pub','name':'N','caption':'C',"
                + "'description':'D','picture':'http:\\\\/\\\\/x\\\\/p.png','link':'http:\\\\/\\\\/x\\\\/l'}");
        Intent share = nextScreen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the description, while caption goes to the description extra and name
        // to title.
        assertEquals("D", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://x/l", share.getStringExtra("contentUrl"));
        assertEquals("N", share.getStringExtra("title"));
        assertEquals("C", share.getStringExtra("description"));
        assertEquals("http://x/p.png", share.getStringExtra("thumbnailUri"));
        answer("pub");
    }

    @Test
    public void closeSignsOut() throws Exception {
        launch();
        signIn("o1", LIVE);
        // Closing signs out of Google, so startForMe then answers as if no one had signed in.
        go("google_closeAndClearTokenInformation", "out");
        assertTrue(logged("GoogleSignIn").contains("signOut"));
        assertEquals("person not set", go("google_startForMe", "me").getString("error"));
    }

    @Test
    public void playServices() throws Exception {
        launch();
        // The first loadSettings runs before the Play Services package is installed, so
        // playservice goes from 0 to 1.
        send("loadSettings", "{}");
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(game.getPackageManager()).installPackage(gms);
        send("loadSettings", "{}");
        assertEquals("0", answers("receiveSettings").get(0).getString("playservice"));
        assertEquals("1", answers("receiveSettings").get(1).getString("playservice"));
    }

    @Test
    public void submitsToGames() throws Exception {
        launch();
        signIn("g1", LIVE);
        // Score, unlock and step submits reach Games in order, each as the signed-in player g1.
        send("submitPlayServiceLoaderboardScore", "{'lid':'L1','score':'42','callback':'s'}");
        String req = "{'aid':'A1','type':'default','callback':'d'}";
        send("submitPlayServiceAchievement", req);
        // A default achievement answers with its request unchanged.
        assertEquals(new JSONObject(req).toString(), answer("d").toString());
        send("submitPlayServiceAchievement", "{'aid':'A2','type':'incremental','percent':'50','callback':'i'}");
        answer("i");
        List<String> games = logged("Games");
        assertEquals("submitScore L1 42 player=g1", games.get(0));
        assertEquals("unlock A1 player=g1", games.get(1));
        assertEquals("setSteps A2 50 player=g1", games.get(2));
    }

    @Test
    public void gamesNeedLiveSignIn() throws Exception {
        launch();
        // Before any sign-in, score and achievement submits answer plus_client_not_connected.
        send("submitPlayServiceLoaderboardScore", "{'lid':'L','score':'1','callback':'s0'}");
        send("submitPlayServiceAchievement", "{'aid':'A','type':'default','callback':'a0'}");
        assertEquals("plus_client_not_connected", answer("s0").getString("error"));
        assertEquals("plus_client_not_connected", answer("a0").getString("error"));
        // Showing a leaderboard while signed out is refused and logged by Games.
        game.showPlayServiceLeaderboard(new JSONObject("{'lid':'L'}"));
        // A sign-in whose expiry has passed still gets the same errors.
        signIn("x1", PAST);
        send("submitPlayServiceLoaderboardScore", "{'lid':'L','score':'1','callback':'s'}");
        send("submitPlayServiceAchievement", "{'aid':'A','type':'default','callback':'a'}");
        assertEquals("plus_client_not_connected", answer("s").getString("error"));
        assertEquals("plus_client_not_connected", answer("a").getString("error"));
        // The refused leaderboard is the only Games line, so no submit reached Games.
        assertEquals(Arrays.asList("getLeaderboardIntent refused: not signed in"), logged("Games"));
    }

    /**
     * Opens a Games screen while signed in, answers it with result code 10001 and expects exactly
     * one receiveLogoutViaAndroidAchievements message to the engine.
     */
    private void screenLogsOut(String method, String json, int code) throws Exception {
        launch();
        signIn("v1", LIVE);
        send(method, json);
        IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        // Each screen is started under its own request code taken from GoogleWrapperAndroid.
        assertEquals(code, screen.requestCode);
        answerScreen(screen.intent, 10001, null);
        assertEquals(1, answers("receiveLogoutViaAndroidAchievements").size());
    }

    @Test
    public void achievementsScreen() throws Exception {
        screenLogsOut("showPlayServiceAchievements", "{}", GoogleWrapperAndroid.REQUEST_ACHIEVEMENTS);
    }

    @Test
    public void leaderboardScreen() throws Exception {
        screenLogsOut("showPlayServiceLeaderboard", "{'lid':'L1'}", GoogleWrapperAndroid.REQUEST_LEADERBOARD);
    }
}
