package com.dranovio.attendee.util;

import android.app.Activity;
import android.os.Handler;

/**
 * Finishes an activity after a period without activity, for example a scanner left open. Every
 * onActivity call restarts the countdown; onPause and shutdown stop it.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler();
    private boolean running;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            running = false;
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        cancel();
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void onPause() {
        cancel();
    }

    public void onResume() {
        onActivity();
    }

    public void shutdown() {
        cancel();
    }

    private void cancel() {
        handler.removeCallbacks(finishTask);
        running = false;
    }
}
