// Stand-in for the Gimbal SDK's Gimbal: takes the app's API key and gives this app instance an
// identifier, made from the package name and the key (the same every time).
package com.gimbal.android;

import android.app.Application;

import java.nio.charset.Charset;
import java.util.UUID;

public final class Gimbal {

    private static volatile String applicationInstanceIdentifier;

    private Gimbal() {
    }

    public static void setApiKey(Application application, String apiKey) {
        String key = application.getPackageName() + ":" + apiKey;
        applicationInstanceIdentifier = UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * Null until setApiKey has run.
     */
    public static String getApplicationInstanceIdentifier() {
        return applicationInstanceIdentifier;
    }
}
