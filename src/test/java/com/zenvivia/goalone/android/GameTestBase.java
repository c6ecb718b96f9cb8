package com.zenvivia.goalone.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher does and plays the engine: sends bridge messages through
 * AndroidNDKHelper and reads what the app answers and what the stand-ins log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected ActivityController<ManagerGame> controller;
    protected ManagerGame game;

    /** AsyncTasks (the Google token fetch) run on the calling thread; their results post to the main looper. */
    @Before
    public void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected ManagerGame launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected ManagerGame launch(Intent intent) {
        controller = Robolectric.buildActivity(ManagerGame.class, intent).setup();
        game = controller.get();
        idle();
        return game;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void send(String method, String json) throws JSONException {
        AndroidNDKHelper.ReceiveEngineMessage(method, new JSONObject(json));
        idle();
    }

    /** Every answer the app sent to the engine under that name, oldest first. */
    protected static List<JSONObject> answers(String name) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String msg : logged(AndroidNDKHelper.TAG)) {
            int space = msg.indexOf(' ');
            if (msg.substring(0, space).equals(name)) found.add(new JSONObject(msg.substring(space + 1)));
        }
        return found;
    }

    /** The one answer the app sent under that name. */
    protected static JSONObject answer(String name) throws JSONException {
        List<JSONObject> found = answers(name);
        assertEquals("answers " + name, 1, found.size());
        return found.get(0);
    }

    protected static List<String> logged(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    protected Intent nextScreen() {
        return shadowOf(game).getNextStartedActivity();
    }

    /** The screen answers the request it was started with, as Android hands it back. */
    protected void answerScreen(Intent screen, int resultCode, Intent data) {
        shadowOf(game).receiveResult(screen, resultCode, data);
        idle();
    }
}
