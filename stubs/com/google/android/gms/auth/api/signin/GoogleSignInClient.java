/*
 * Stand-in for Play services' GoogleSignInClient: builds the sign-in screen's Intent and signs the
 * player out. Logs under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen, with the requested server client ID and whether email/profile are asked. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("email", options.email);
        intent.putExtra("profile", options.profile);
        return intent;
    }

    /** Forgets the stored account. */
    public Task<Void> signOut() {
        GoogleSignIn.clearAccount();
        Log.i(GoogleSignIn.TAG, "signOut");
        return Task.forResult(null);
    }
}
