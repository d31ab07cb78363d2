package com.dranovio.attendee.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.dranovio.attendee.webservices.A2ARegistrantsListWebAction;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WebActionIntentService extends IntentService {
    private static final String TAG = "WebActionIntentService";

    public WebActionIntentService() {
        super("WebActionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must set SERVICE_ACTION_NAME. Switching on a null String throws
        // NullPointerException, and unknown names fall through and do nothing.
        String webActionName = intent.getStringExtra("SERVICE_ACTION_NAME");
        switch (webActionName) {
            case "a2aRegistrantsListDelta.jsp":
                new A2ARegistrantsListWebAction().execute();
                break;

        }
    }

}
