// Stand-in for the Twitter SDK's AppSession: the guest session that TwitterCore.logInGuest hands out;
// it carries no user and no token.
package com.twitter.sdk.android.core;

public class AppSession extends Session {

    public AppSession() {
        super(null);
    }
}
