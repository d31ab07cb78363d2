// Stand-in for the Twitter SDK's SessionManager: holds the active session, in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T extends Session> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
