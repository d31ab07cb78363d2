/*
 * Downloads the attendee list database on the IntentService worker thread each time an intent
 * arrives, checking the storage-write permission first on API 23 and later.
 */
package com.dranovio.attendee.receiver;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dranovio.attendee.util.DownloadUtil;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DbUpdateReceiver extends IntentService {
    private static final String TAG = "DbUpdateReceiver";

    public DbUpdateReceiver() {
        super("DbUpdateReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // From API 23 storage permission is granted at runtime, so the download is skipped without
        // notice when it is missing; below 23 the download always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                DownloadUtil.downloadAttendeeListDB();
            }
        } else {
            DownloadUtil.downloadAttendeeListDB();
        }
        // Logged after every intent, whether or not the download ran.
        Log.e(TAG, "on Handle Intent********************downloadAttendeeListDB");
    }

}
