/*
 * Covers the game activity itself: the GL view and SDK setup at launch, deep links from app links
 * and push bundles, the loadSettings answer, the back and menu keys, size changes, the quit dialog
 * and exit, saved keychain data and opening a URL. Each test launches through GameTestBase, then
 * plays bridge messages or lifecycle steps through the controller. It checks the answers sent to
 * the engine by name and the lines logged under each tag.
 */
package com.zenvivia.goalone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class ManagerGameTest extends GameTestBase {

    /**
     * Builds a view intent with an app-link bundle whose target_url carries the given data,
     * URL-encoded, in the al_applink_data query parameter.
     */
    private static Intent appLink(String alApplinkData) {
        Bundle al = new Bundle();
        al.putString("target_url", "https://goalone.test/open?al_applink_data=" + Uri.encode(alApplinkData));
        return new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", al);
    }

    @Test
    public void startShowsGLViewWithStoreBridgeAndGoogleClient() {
        launch();
        View content = game.findViewById(android.R.id.content);
        // The first child of the content view must be the GL surface, and the same view is handed
        // to Soomla.
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof MGGLSurfaceView);
        assertTrue(logged("Soomla").contains("setGLView MGGLSurfaceView"));
        assertTrue(logged("GoogleSignIn").contains("getClient serverClientId=" + game.getString(R.string.googleClientID)));
        assertTrue(logged("Facebook").contains("sdkInitialize"));
    }

    @Test
    public void appLinkAtLaunchOpensDeepLinkAndIsHandedOverOnce() throws Exception {
        // The deeplink inside the app-link data is sent as openDeepLink at launch and repeated by
        // the first loadSettings only, so it is handed over once.
        launch(appLink("{\"deeplink\":\"goalone://match/7\"}"));
        assertEquals("goalone://match/7", answer("openDeepLink").getString("deeplink"));
        send("loadSettings", "{}");
        send("loadSettings", "{}");
        assertEquals("goalone://match/7", answers("receiveSettings").get(0).getString("deeplink"));
        assertFalse(answers("receiveSettings").get(1).has("deeplink"));
    }

    @Test
    public void pushBundleOpensOnceAndANewIntentOpensItsLink() throws Exception {
        Bundle notification = new Bundle();
        notification.putString("deeplink", "goalone://shop");
        // A notification bundle's deeplink is opened at launch.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("notification", notification));
        assertEquals(1, answers("openDeepLink").size());
        // A pause and resume must not open it again; the link stays pending until loadSettings
        // reports it.
        controller.pause().resume();
        assertEquals("pending link waits for loadSettings", 1, answers("openDeepLink").size());
        send("loadSettings", "{}");
        assertEquals("goalone://shop", answer("receiveSettings").getString("deeplink"));
        // A full stop and restart with the same intent opens no link again.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("restart opens no link again", 1, answers("openDeepLink").size());
        notification.putString("deeplink", "goalone://news");
        // A new intent whose notification holds another link opens it as a second openDeepLink.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("notification", notification));
        idle();
        assertEquals(2, answers("openDeepLink").size());
        assertEquals("goalone://news", answers("openDeepLink").get(1).getString("deeplink"));
    }

    @Test
    public void malformedAppLinkDataOpensNothing() throws Exception {
        // App-link data that is not JSON is ignored: there is no openDeepLink and no deeplink in
        // the settings.
        launch(appLink("{not json"));
        assertTrue(answers("openDeepLink").isEmpty());
        send("loadSettings", "{}");
        assertFalse(answer("receiveSettings").has("deeplink"));
    }

    @Test
    public void loadSettingsAnswersDeviceAndApp() throws Exception {
        launch();
        send("loadSettings", "{}");
        org.json.JSONObject s = answer("receiveSettings");
        assertEquals(android.os.Build.MODEL, s.getString("device"));
        // The expected values match the test runtime's SDK level and locale and the app's package
        // name and version.
        assertEquals("35", s.getString("os"));
        assertEquals("en_US", s.getString("lang"));
        assertEquals("com.zenvivia.goalone.android", s.getString("bundleID"));
        assertEquals("4.022", s.getString("version"));
        assertEquals("0", s.getString("fyberEnabled"));
        assertEquals("3G", s.getString("connection"));
    }

    @Test
    public void backAndMenuGoBackOnceIn500ms() throws Exception {
        launch();
        View view = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Back and then menu within 500 ms send only one goBackAndroid.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        assertEquals(1, answers("goBackAndroid").size());
        // After 600 ms a back press counts again, and the activity does not finish.
        Thread.sleep(600);
        game.onBackPressed();
        idle();
        assertEquals(2, answers("goBackAndroid").size());
        assertFalse(game.isFinishing());
        // The view takes a second pointer's down event but not a plain one-finger down.
        MotionEvent second = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                new MotionEvent.PointerProperties[] {pointer(0), pointer(1)}, new MotionEvent.PointerCoords[] {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()},
                0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(view.onTouchEvent(second));
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        return p;
    }

    @Test
    public void configurationChangeSendsSize() throws Exception {
        launch();
        // Switching to portrait sends the display width and height in pixels, as strings.
        Configuration portrait = new Configuration(game.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        idle();
        org.json.JSONObject size = answer("orientationChangedAndroid");
        android.util.DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        assertEquals("" + metrics.widthPixels, size.getString("width"));
        assertEquals("" + metrics.heightPixels, size.getString("height"));
    }

    @Test
    public void alertCannotGoBackYesEndsAppNoCloses() throws Exception {
        launch();
        // No closes the dialog and keeps the app running.
        send("alertCannotGoBack", "{\"title\":\"Quit?\",\"msg\":\"Sure?\",\"yes\":\"Yes\",\"no\":\"No\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        // A dialog built without msg, yes or no still shows, with an empty message; Yes finishes
        // the activity and kills the process.
        send("alertCannotGoBack", "{\"title\":\"Quit?\"}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void onExitAppEndsApp() throws Exception {
        launch();
        // onExitApp finishes the activity and kills the process, as Yes does.
        send("onExitApp", "{}");
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void keychainGivesBackWhatWasSavedAsStrings() throws Exception {
        launch();
        // With nothing saved, the keychain answer is an empty object.
        send("requestKeychainData", "{}");
        send("saveDataInKeychain", "{\"token\":\"abc\",\"coins\":5}");
        send("requestKeychainData", "{}");
        assertEquals(0, answers("receiveKeychainData").get(0).length());
        org.json.JSONObject data = answers("receiveKeychainData").get(1);
        assertEquals("abc", data.getString("token"));
        // Saved values come back as strings, so the number 5 returns as "5".
        assertEquals("5", data.get("coins"));
        // Overwriting kcdata.ser in the files directory with bytes that cannot be read back makes
        // the next request answer an empty object again.
        try (FileOutputStream broken = new FileOutputStream(new File(game.getFilesDir(), "kcdata.ser"))) {
            broken.write("broken".getBytes());
        }
        send("requestKeychainData", "{}");
        assertEquals(0, answers("receiveKeychainData").get(2).length());
    }

    @Test
    public void openUrlStartsView() throws Exception {
        launch();
        send("openUrl", "{\"url\":\"https://goalone.test/news\"}");
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://goalone.test/news", view.getDataString());
        // openUrl starts exactly one view screen.
        assertNull(nextScreen());
    }
}
