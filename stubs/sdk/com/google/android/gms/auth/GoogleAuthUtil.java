// Stand-in for Google Play services' GoogleAuthUtil: gives an OAuth token only for the Google account
// handed to it with setSignInAccount, which a test playing the user calls; for any other account (and
// with none, as under the start command) getToken fails.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static volatile String signInAccountName;
    private static volatile String signInToken;

    private GoogleAuthUtil() {
    }

    /**
     * The Google account on this device (name, e.g. an e-mail address) and its token. A null name
     * leaves no account: the account picker is then cancelled and getToken fails.
     */
    public static void setSignInAccount(String accountName, String token) {
        signInAccountName = accountName;
        signInToken = token;
    }

    public static String getSignInAccountName() {
        return signInAccountName;
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null || !accountName.equals(signInAccountName)) {
            throw new GoogleAuthException("No token for account " + accountName);
        }
        return signInToken;
    }
}
