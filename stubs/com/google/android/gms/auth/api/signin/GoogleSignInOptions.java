/*
 * Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for (email, profile, an ID
 * token and a server auth code for a client ID).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * These options request no scope here, while Play services' games default asks for the Games
     * scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(false, false, null, null);

    final boolean email;
    final boolean profile;
    final String idTokenClientId;
    final String serverClientId;

    private GoogleSignInOptions(boolean email, boolean profile, String idTokenClientId, String serverClientId) {
        this.email = email;
        this.profile = profile;
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private boolean email;
        private boolean profile;
        private String idTokenClientId;
        private String serverClientId;

        /** Starts from the requests of options. */
        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        /**
         * A second call with another client ID just overwrites it here, while Play services
         * rejects that with an IllegalArgumentException.
         */
        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, idTokenClientId, serverClientId);
        }
    }
}
