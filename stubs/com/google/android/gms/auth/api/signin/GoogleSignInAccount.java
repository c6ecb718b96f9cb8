/*
 * Stand-in for Play services' GoogleSignInAccount: the signed-in player's id, display name,
 * server auth code and the time (ms since the epoch) the sign-in expires.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    /** The expiry of an account that does not expire. */
    static final long NEVER = Long.MAX_VALUE;

    private final String id;
    private final String displayName;
    private final String serverAuthCode;
    private final long expires;

    GoogleSignInAccount(String id, String displayName, String serverAuthCode, long expires) {
        this.id = id;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
        this.expires = expires;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** True once the expiry time lies before now. */
    public boolean isExpired() {
        return expires < System.currentTimeMillis();
    }

    long getExpires() {
        return expires;
    }
}
