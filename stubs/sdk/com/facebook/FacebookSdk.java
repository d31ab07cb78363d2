// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and the base URL of the
// stand-in server that answers Graph requests (system property "stubs.server.url", default
// http://127.0.0.1:18080/; setServerUrl overrides it, e.g. in a test).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String serverUrl = System.getProperty("stubs.server.url", "http://127.0.0.1:18080/");

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The base ends with "/"; Graph paths are requested under base + "graph".
     */
    public static void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    static String getServerUrl() {
        return serverUrl;
    }
}
