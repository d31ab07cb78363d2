// Stand-in for the Twitter SDK's Session: the token a session's API requests carry (null for a guest
// session, which sends no Authorization header).
package com.twitter.sdk.android.core;

public class Session {

    private final String authToken;

    public Session(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
