// Stand-in for the Facebook SDK's AppEventsLogger: app activations would go to Facebook's analytics,
// which is not here; nothing is recorded or sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
