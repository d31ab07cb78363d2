/*
 * Downloads a gzip-compressed attendee database for the current event ids into app-private
 * storage, unpacks it and then refreshes connection data. downloadAttendeeListDB checks
 * allowExecute, then runs an AsyncTask on the thread pool. doInBackground streams the file and
 * records its size and Last-Modified time. onPostExecute marks the DB as downloaded, updates
 * approved connections, cancels an alarm when both alarm fields are set, and posts follow-up web
 * actions to a lazily created HandlerThread. The static fields lastExecutedTime, isStartDownload
 * and hasExecuted are state shared across calls that throttles and tracks runs.
 */
package com.dranovio.attendee.util;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.webservices.A2AMatchingScoresListWebAction;
import com.dranovio.attendee.webservices.A2ARegistrantsListWebAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * compressed DB download will be implemented here
 *
 */
public class DownloadUtil {
    private static final String TAG = DownloadUtil.class.getSimpleName();
    /**
     * Appended after the base URL and the valid event ids to form the download URL.
     */
    private static final String FILE_PATH = "/community/CSAttendeeList.db.gz";
    /**
     * 0 lifts the throttle; any other value is the wall-clock millis that allowExecute compares
     * against a 10-minute window.
     */
    private static long lastExecutedTime = 0;
    private static boolean hasExecuted = false;
    /**
     * True while a download task is queued or running, so allowExecute refuses a second start;
     * cleared in the finally block or when offline.
     */
    private static boolean isStartDownload = false;
    private static long interval = 1000 * 60 * 2;// 2 min
    private static AlarmManager mAlarmManager;
    private static PendingIntent mPendingIntent;
    private static DownloadUtilWorkerThread mWorkerThread;

    /**
     * True once a background run has finished, successful or not; reset to false at the start of
     * each download.
     */
    public static boolean hasExecuted(){
        return hasExecuted;
    }

    public static boolean hasDbDownloaded(){
        return AttendeeApp.hasAttendeeDbDownloaded();
    }

    /**
     * Restarts db download
     */
    public static void restartDbDownload() {
        // Clearing the timestamp sends allowExecute down its first branch and skips the 10-minute
        // wait, though a running download, a disabled module or a missing permission still blocks
        // it.
        lastExecutedTime = 0;
        downloadAttendeeListDB();
    }

    /**
     * Allows a download when storage permission is granted, the community module is enabled,
     * no download is running and there was no download yet or the last one is over 10 minutes old
     */
    private static boolean allowExecute() {
        boolean executable = false;
        // Below Android M storage permission is granted at install time, so only M and later need
        // the runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(AttendeeApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Both branches also require no running download and the community module to be
            // enabled. The second branch allows a rerun once more than 600000 ms have passed, e.g.
            // a run stamped at t=0 may repeat at t=600001.
            if(lastExecutedTime == 0
                    && !isStartDownload
                    && AttendeeApp.isCommunityModuleEnabled()){
                executable = true;
            }else if((System.currentTimeMillis() - lastExecutedTime) > (1000 * 60 * 10)
                    && !isStartDownload
                    && AttendeeApp.isCommunityModuleEnabled()){
                executable = true;
            }
        }
        return executable;
    }

    /**
     * Delete existing db
     * */
    private static void deleteExistingDb(){
        // Same name and directory that openFileOutput writes to, so this removes the compressed
        // download.
        File db = new File(AttendeeApp.getContext().getFilesDir(), "CSAttendeeList.db.gz");
        if(db.exists()){
            boolean success= db.delete();
            if(success) {
                Log.e(TAG, "Deleted Successfully");
            }
        }
    }

    /**
     * Downloading and unzipping the .gz file
     */
    public static void downloadAttendeeListDB() {

        Log.e(TAG, "------------------Start downloadAttendeeListDB----------------------");
        // The URL is built before the allowExecute check.
        final String filePath = AttendeeApp.getContext().getResources().getString(R.string.resourceFetchBaseURL) + SettingsManager.getInstance().getValidEventIds() + FILE_PATH;
        if(!allowExecute()){
            Log.e(TAG, "------------------stop downloadAttendeeListDB----------------------");
            return;
        }
        // Both flags are set before the task runs, so a concurrent call is refused by
        // allowExecute.
        hasExecuted = false;
        isStartDownload = true;
        AsyncTask<Void, String, String> asyncTask = new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InputStream is = null;
                HttpURLConnection connection = null;
                FileOutputStream fos = null;

                Log.e(TAG, "------------------Start download----------------------" + filePath);

                try {
                    URL url = new URL(filePath);
                    connection = (HttpURLConnection) url.openConnection();
                    // Headers are read before the body; Last-Modified becomes dbCreationTime,
                    // which later seeds the registrant list's last-update id.
                    String created = connection.getHeaderField("Last-Modified");
                    String fileSize = connection.getHeaderField("content-Length");
                    Log.e(TAG,"FileSize:"+fileSize);
                    // A missing content length is stored as 0; a non-numeric one throws
                    // NumberFormatException, which is caught below and returns null.
                    if(!TextUtils.isEmpty(fileSize)){
                        AttendeeApp.setAttendeeDbSize(Long.parseLong(fileSize));
                    }else{
                        AttendeeApp.setAttendeeDbSize(0L);
                    }
                    Date date = null;

                    // The US locale makes the parser expect English day and month abbreviations
                    // whatever the device language.
                    SimpleDateFormat dateFormt = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);

                    if(created!= null){
                    date = dateFormt.parse(created);
                        AttendeeApp.dbCreationTime =  date.getTime();
                    Log.e(TAG, "GMT:"+created);
                    Log.e(TAG,"CST:"+date.getTime());}
                    else{
                        // -1 records that the server sent no Last-Modified header.
                        AttendeeApp.dbCreationTime = -1;
                    }

                    is = new BufferedInputStream(connection.getInputStream());

                    BufferedInputStream in = new BufferedInputStream(is);

					// MODE_PRIVATE replaces any earlier file of this name in app-private storage.
					fos = AttendeeApp.getContext().openFileOutput(
							"CSAttendeeList.db.gz", Context.MODE_PRIVATE);

					byte[] buffer = new byte[1024];

					int length;

					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					while ((length = in.read(buffer)) > 0) {
						fos.write(buffer, 0, length);
					}

					fos.flush();
					fos.close();
                    in.close();

                    Log.e(TAG,"------------------downloaded------------------"+AttendeeDBHelper.mDbFile.length());


                    // Unpacks by file name before deleteExistingDb removes the compressed file.
                    ZipManager.unzip("CSAttendeeList.db.gz");

                    deleteExistingDb();

                    return "success";

                } catch (IOException ioe) {
                    // An IOException falls through to the null return after the finally block.
                    Log.e(TAG, "Error: " + ioe);
                } catch (NumberFormatException nfe) {
                    return null;
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    return null;
                } finally {
                    // Runs on success and on every caught failure. lastExecutedTime is stamped
                    // only if the downloaded flag is already set; otherwise it is cleared, so the
                    // next call is not throttled.
                    hasExecuted = true;
                    isStartDownload = false;
                    if (hasDbDownloaded()) {
                        lastExecutedTime = System.currentTimeMillis();
                    } else {
                        lastExecutedTime = 0;
                    }
                    // On success the streams were already closed above; these closes cover the
                    // exception paths.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;

            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);

                // Only the exact "success" string continues; a null result leaves the downloaded
                // flag and the connections unchanged.
                if (!TextUtils.isEmpty(result) && result.equals("success")) {
                    AttendeeApp.setAttendeeDbDownloaded(true);
                    String whereClause = "status=? ";
                    // The status value matched is the enum constant's name, APPROVED.
                    String[] whereArgs = {UIUtil.ConnectionStatus.APPROVED.name()};

                    AttendeeDBHelper.updateAttendeeConnection(whereClause, whereArgs);
                    if (mAlarmManager != null && mPendingIntent != null) {
                        mAlarmManager.cancel(mPendingIntent);
                    }
                    Log.e(TAG,"POSTEXE:"+result);
                    // The follow-up web actions run on the worker thread instead of the main
                    // thread that onPostExecute uses.
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {


                            A2ARegistrantsListWebAction aRegistrantsListWebAction = new A2ARegistrantsListWebAction();
                            A2AMatchingScoresListWebAction aMatchingScoresListWebAction = new A2AMatchingScoresListWebAction();
                            // Registrant updates resume from the database's Last-Modified time, or
                            // -1 when it was absent. The matching-score id is cleared, and scores
                            // are then fetched only for an authenticated user.
                            aRegistrantsListWebAction.setA2ARegLastUpdateId(AttendeeApp.dbCreationTime);
                            aMatchingScoresListWebAction.removeLastUpdateId();
                            if (AttendeeApp.isUserAuthenticated()) {
                                aMatchingScoresListWebAction.execute();
                            }
                        }
                    };
                    getMyWorkerThread().postTask(myRunnable);
                }

            }
        };
        // When offline the task never starts, so isStartDownload is cleared here and hasExecuted
        // stays false.
        if(AttendeeApp.isConnected()){
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}
        else {
            isStartDownload = false;
        }
    }

    /**
     * Creates the worker on first use; prepareHandler must follow start because it needs the
     * thread's looper.
     */
    public static DownloadUtilWorkerThread getMyWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new DownloadUtilWorkerThread("DownloadUtil");
            mWorkerThread.start();
            mWorkerThread.prepareHandler();
        }

        return mWorkerThread;
    }

    /**
     * A HandlerThread with one Handler bound to its looper; postTask needs prepareHandler to have
     * run first, or mWorkerHandler is still null.
     */
    public static class DownloadUtilWorkerThread extends HandlerThread {

        private Handler mWorkerHandler;

        public DownloadUtilWorkerThread(String name) {
            super(name);
        }

        public void postTask(Runnable task) {
            mWorkerHandler.post(task);
        }

        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }
}
