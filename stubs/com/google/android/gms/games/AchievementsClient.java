/*
 * Stand-in for Play Games' AchievementsClient: unlocks achievements and sets their steps for the
 * player, and builds the achievements screen's Intent. Logs under the tag "Games".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Unlocks achievement id; without a player nothing is sent. */
    public void unlock(String id) {
        if (account == null) {
            Log.w(Games.TAG, "unlock " + id + " refused: not signed in");
            return;
        }
        Log.i(Games.TAG, "unlock " + id + " player=" + account.getId());
    }

    /** Sets the steps of incremental achievement id; without a player nothing is sent. */
    public void setSteps(String id, int steps) {
        if (account == null) {
            Log.w(Games.TAG, "setSteps " + id + " refused: not signed in");
            return;
        }
        Log.i(Games.TAG, "setSteps " + id + " " + steps + " player=" + account.getId());
    }

    /** The achievements screen; a failed task without a player. */
    public Task<Intent> getAchievementsIntent() {
        if (account == null) {
            Log.w(Games.TAG, "getAchievementsIntent refused: not signed in");
            return Task.forException(new IllegalStateException("not signed in"));
        }
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
