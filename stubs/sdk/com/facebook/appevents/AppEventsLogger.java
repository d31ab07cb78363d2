// Stand-in for the Facebook SDK's AppEventsLogger: records app activations in memory (nothing is
// sent anywhere); getActivationCount reads them.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private static int activationCount;

    public static synchronized void activateApp(Context context) {
        activationCount++;
    }

    public static synchronized int getActivationCount() {
        return activationCount;
    }
}
