package com.zenvivia.goalone.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app on Robolectric as Android does (the manifest's Application, then the launcher
 * activity ManagerGame, created, started and resumed) and plays the game's engine: each line of
 * the file named on the command line is an engine message, a bridge method's name and its JSON
 * parameters, dispatched through AndroidNDKHelper. It prints what the app sends back to the engine,
 * what the stand-ins record and the screens the app starts. Not a test: run it with
 * mvn -q process-test-classes exec:exec@start -Dstart.messages=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The log tags of the engine bridge and the stand-ins in stubs/. */
    private static final Set<String> RECORDING = new HashSet<>(Arrays.asList(AndroidNDKHelper.TAG,
            "MultiDex", "Soomla", "OneSignal", "Helpshift", "Adjust", "AppsFlyer", "AppEventsLogger",
            "Facebook", "GoogleSignIn", "Games", "Plus"));

    private int printed = 0;

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, so the file name goes by a property.
        System.setProperty("start.messages", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // AsyncTasks (the Google token fetch) run on the calling thread, so each answer is printed
        // with its message.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ManagerGame> controller = Robolectric.buildActivity(ManagerGame.class, launch).setup();
        ManagerGame activity = controller.get();
        report(activity);

        String messages = System.getProperty("start.messages", "");
        List<String> lines = messages.isEmpty() ? List.of() : Files.readAllLines(Paths.get(messages));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            JSONObject prms = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            System.out.println("> " + method + " " + prms);
            AndroidNDKHelper.ReceiveEngineMessage(method, prms);
            report(activity);
        }
        controller.pause().stop().destroy();
        report(activity);
    }

    private void report(ManagerGame activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (RECORDING.contains(item.tag)) System.out.println("  " + item.tag + ": " + item.msg);
        }
        Intent screen;
        while ((screen = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  screen: " + screen.getAction() + " " + screen.getData() + " " + screen.getExtras());
        }
    }
}
