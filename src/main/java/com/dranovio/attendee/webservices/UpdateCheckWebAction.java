/*
 * Background task that fetches a properties file from the update URL, reads the version listed for
 * the configured event under "<eventId>_version" and compares it with the app's version_number
 * string. When the server's version is higher, it sends an APPLICATION_UPDATED_NEEDED intent
 * through AttendeeApp. The static hasExecuted flag is cleared when work starts and set in
 * onPostExecute, so it is shared by all instances. doInBackground returns false on every path.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UpdateCheckWebAction  extends AsyncTask<String, String, Boolean> {

    /**
     * Set from the request result, and also when the properties cannot be loaded or a version part
     * is not a number.
     */
    private boolean errorExecuting;
    private static final String LOG_TAG = UpdateCheckWebAction.class.getSimpleName();
    private static boolean hasExecuted = false;


    @Override
    protected Boolean doInBackground(String... params)
    {
        hasExecuted = false;
        IOUtil.ResponseMessage responseMessage= IOUtil.getInstance().executeRequest(SettingsManager.getInstance().getUpdateURL());
        InputStream result = responseMessage.is;
        errorExecuting = responseMessage.errorExecuting;

        // The default "0" means a missing event id or version key compares lower than any positive
        // app version, so no notification is sent.
        String serverVersion = "0";
        if (!errorExecuting)
        {
            if (result != null)
            {
                Properties props = new Properties();
                try
                {
                    props.load(result);
                    String currentVersion = AttendeeApp.getContext().getResources().getString(R.string.version_number);

                    String eventID = SettingsManager.getInstance().getValidEventIds();
                    if(!TextUtils.isEmpty(eventID))
                    {
                        String versionNumber = props.getProperty(eventID + "_version");
                        if (!TextUtils.isEmpty(versionNumber)) {
                            serverVersion = versionNumber.trim();
                        }
                    }

                    Log.d(LOG_TAG, "ServerVersion : " + serverVersion+"  --- CurrentVersion :" +currentVersion);
                    // Versions compare part by part as whole numbers, so "1.10" is higher than "1.9".
                    if(compareVersions(serverVersion, currentVersion) > 0)
                    {
                        Intent intent = new Intent("com.dranovio.attendee.APPLICATION_UPDATED_NEEDED");
                        AttendeeApp.sendNotification(intent);
                    }

                }
                catch (IOException e)
                {
                    errorExecuting = true;
                    e.printStackTrace();
                    Log.e(LOG_TAG, "Loading update properties failed", e);
                }
                catch (NumberFormatException e)
                {
                    // Thrown by compareVersions when a part is not a whole number, for example
                    // "1.2b".
                    errorExecuting = true;
                    Log.e(LOG_TAG, "Invalid version number", e);
                }
                finally {
                    // The stream and the connection are closed whether loading succeeded or
                    // failed; this is only reached when a stream was returned.
                    try {
                        result.close();
                        IOUtil.getInstance().closeConnection();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Missing trailing parts count as 0, so "1.2" equals "1.2.0" and gives 0, while "2.0" against
     * "1.9" stops at the first part and gives a positive result.
     */
    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return Integer.compare(part, otherPart);
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Boolean aVoid) {
        // Set after the background work ends, before the base class's handling runs.
        hasExecuted = true;
        super.onPostExecute(aVoid);
    }
}
