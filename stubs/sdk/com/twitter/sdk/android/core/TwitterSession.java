// Stand-in for the Twitter SDK's TwitterSession: a signed-in user (id, screen name, and the token the
// stand-in server knows them by).
package com.twitter.sdk.android.core;

public class TwitterSession extends Session {

    private final long userId;
    private final String userName;

    public TwitterSession(String authToken, long userId, String userName) {
        super(authToken);
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
