/*
 * Stand-in for Play Games' LeaderboardsClient: submits scores for the player and builds the
 * leaderboard screen's Intent. Logs under the tag "Games".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Sends score to leaderboardId; without a player nothing is sent. */
    public void submitScore(String leaderboardId, long score) {
        if (account == null) {
            Log.w(Games.TAG, "submitScore " + leaderboardId + " refused: not signed in");
            return;
        }
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score + " player=" + account.getId());
    }

    /** The leaderboard screen for leaderboardId; a failed task without a player. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (account == null) {
            Log.w(Games.TAG, "getLeaderboardIntent refused: not signed in");
            return Task.forException(new IllegalStateException("not signed in"));
        }
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra("leaderboardId", leaderboardId);
        return Task.forResult(intent);
    }
}
