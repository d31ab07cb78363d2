// Stand-in for the Twitter SDK's TwitterCore: the session manager, guest log-in and API clients.
// API requests go to the stand-in server under <base>twitter (system property "stubs.server.url",
// default http://127.0.0.1:18080/; setServerUrl overrides it, e.g. in a test).
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();
    private static String serverUrl = System.getProperty("stubs.server.url", "http://127.0.0.1:18080/");

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return instance;
    }

    /**
     * The base ends with "/".
     */
    public static void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    static String getServerUrl() {
        return serverUrl;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * A guest session needs no user, so it is always granted.
     */
    public void logInGuest(Callback<AppSession> callback) {
        callback.success(new Result<AppSession>(new AppSession(), null));
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
