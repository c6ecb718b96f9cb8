/*
 * Stand-in for Helpshift's Support: each screen is an Intent with action
 * "com.helpshift.support.SHOW" and the screen's "mode" in its extras, logged under "Helpshift".
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Each show method builds its Intent through screen(), adds its own extras (a conversation gets a
 * copy of its tags, empty for null), then show() logs the mode and starts the Intent from the
 * caller's activity.
 */
public class Support {

    private static final String TAG = "Helpshift";
    private static final String ACTION_SHOW = "com.helpshift.support.SHOW";

    private Support() {
    }

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        Intent intent = screen("faqSection");
        intent.putExtra("sectionPublishId", sectionPublishId);
        show(activity, intent);
    }

    public static void showConversation(Activity activity, Map<String, Object> tags) {
        Intent intent = screen("conversation");
        HashMap<String, Object> copy = new HashMap<String, Object>();
        if (tags != null) {
            copy.putAll(tags);
        }
        intent.putExtra("tags", copy);
        show(activity, intent);
    }

    public static void showFAQs(Activity activity) {
        show(activity, screen("faqs"));
    }

    private static Intent screen(String mode) {
        Intent intent = new Intent(ACTION_SHOW);
        intent.putExtra("mode", mode);
        return intent;
    }

    private static void show(Activity activity, Intent intent) {
        Log.i(TAG, "show " + intent.getStringExtra("mode"));
        activity.startActivity(intent);
    }
}
