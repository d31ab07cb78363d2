/*
 * Fetches beacon settings, messages and beacon positions from the beacon URL in settings, or from
 * a bundled raw resource when no stream comes back, and caches them in internal storage tied to an
 * ETag kept in shared preferences. execute() runs BeaconRequestTask on the thread pool. Its
 * doInBackground compares the stored ETag with the response's: on a match it reloads the cached
 * maps and starts or stops BeaconService; on a mismatch it deletes the cache, parses the stream,
 * runs processResultData and stores the new ETag. The static maps beaconMessageSet and beaconSet
 * are shared by both paths and by the getters, and each beacon is linked to its message through
 * the message UID.
 */
package com.dranovio.attendee.webservices;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.BeaconService;
import com.dranovio.attendee.GimbalManager;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.Beacon;
import com.dranovio.attendee.models.BeaconMessage;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.BeaconUtil;
import com.dranovio.attendee.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class BeaconWebAction {

    private static final String TAG = "BeaconWebAction";

    /**
     * Keyed by message UID; rebuilt by processResultData or reloaded from storage by the
     * background task.
     */
    private static HashMap<String, BeaconMessage> beaconMessageSet;
    /**
     * Keyed by beacon minor value, so two beacons with the same minor leave only the last one.
     */
    private static HashMap<String, Beacon> beaconSet;

    private static final String REPLACE_TAG = "[name]";

    /**
     * Holds the ETag read from preferences at the start of each background run.
     */
    private String eTag = "";

    private static BeaconWebAction beaconWebAction;
    /**
     * Cleared when a background run starts and set in onPostExecute, so it stays false while a
     * request is in flight.
     */
    private static boolean hasExecuted = false;

    /**
     * Parsed response from the last changed-data run, passed straight to processResultData.
     */
    JSONObject resultData = null;

    public static boolean hasExecuted() {
        return hasExecuted;
    }

    public static void setHasExecuted(boolean b) {
        hasExecuted = b;

    }

    /**
     * Lazily created with no synchronization, so the first callers should be on one thread.
     */
    public static BeaconWebAction getInstance() {
        if (beaconWebAction == null) {
            beaconWebAction = new BeaconWebAction();
        }
        return beaconWebAction;
    }

    public void execute() {
        // The single empty parameter is ignored by doInBackground.
        new BeaconRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Read data and parse
     */
    public void processResultData(JSONObject saveData) {
        // Fresh maps are made on each call, so entries from an earlier run are dropped even if
        // parsing fails later.
        beaconMessageSet = new HashMap<String, BeaconMessage>();
        beaconSet = new HashMap<String, Beacon>();

        ManagedObjectContext context = ManagedObjectContext.getInstance();
        try {
            JSONObject jsonBeaconObject;
            JSONObject jsonMessageObject;
            String type = "";
            String title = "";
            String body = "";
            String targetedID = "";
            String messageUID = "";

            String name = "";

            // A null argument skips everything, leaving both maps empty but non-null.
            if (saveData != null) {

                long startMillis = System.currentTimeMillis();

                String UUID = (String) saveData.get("UUID");
                // These casts unbox directly, so a missing key throws NullPointerException, which
                // the outer catch logs and which stops processing with the maps only partly
                // filled.
                long RSSIValue = (Long) saveData.get("RSSIValue");
                boolean PathTracingEnabled = (Boolean) saveData.get("PathTracing");
                boolean LocateMeEnabled = (Boolean) saveData.get("LocateMe");
                // Not stored on the show; it is only used for the Gimbal start/stop decision
                // below.
                boolean GimbalMonitoring = (Boolean) saveData.get("GimbalMonitoring");


                Show show = AttendeeApp.getCurrentShow();
                show.setIsPathTracingEnabled(PathTracingEnabled);
                show.setRssiValue(RSSIValue);
                show.setUUID(UUID);
                show.setIsLocateMeEnabled(LocateMeEnabled);
                show.setRecordDirty(true);
                // The show is saved before the messages are read, so its new settings persist even
                // if a later message or beacon entry fails.
                context.save();

                JSONArray messages = (JSONArray) saveData.get("Messages");
                JSONArray beacons = (JSONArray) saveData.get("Beacons");

                // Messages must be parsed before beacons, because the beacon loop attaches each
                // beacon to a message already in beaconMessageSet.
                for (int i = 0; i < messages.size(); i++) {

                    jsonMessageObject = (JSONObject) messages.get(i);
                    name = "";

                    // Missing keys fall back to empty strings, so a message without message_uid is
                    // stored under the key "".
                    type = jsonMessageObject.containsKey("type") ? (String) jsonMessageObject.get("type") : "";
                    title = jsonMessageObject.containsKey("message_title") ? (String) jsonMessageObject.get("message_title") : "";
                    body = jsonMessageObject.containsKey("message_text") ? (String) jsonMessageObject.get("message_text") : "";
                    targetedID = jsonMessageObject.containsKey("targetedID") ? (String) jsonMessageObject.get("targetedID") : "";
                    messageUID = jsonMessageObject.containsKey("message_uid") ? (String) jsonMessageObject.get("message_uid") : "";

                    // The placeholder is filled from the targeted exhibitor, session or app name;
                    // e.g. body "Visit [name] today" with an exhibitor named "Blue Stand" becomes
                    // "Visit Blue Stand today". An unknown type or an unresolved target leaves the
                    // placeholder in place.
                    if (type.equals("myexhibitors") && Exhibitor.getExhibitor(context, targetedID) != null) {
                        name = Exhibitor.getExhibitor(context, targetedID).getName();
                    } else if (type.equals("sessions") && Session.getSession(context, targetedID, AttendeeApp.getCurrentShow()) != null) {
                        name = Session.getSession(context, targetedID, AttendeeApp.getCurrentShow()).getName();
                    } else if (type.equals("express_reg")) {
                        name = AttendeeApp.getContext().getResources().getString(R.string.app_name);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        body = body.replace(REPLACE_TAG, name);
                    }

                    BeaconMessage beaconMessage = new BeaconMessage();
                    beaconMessage.setBody(body);
                    beaconMessage.setType(type);
                    beaconMessage.setTargetedId(targetedID);
                    beaconMessage.setTitle(title);
                    // A repeated message_uid overwrites the earlier message.
                    beaconMessageSet.put(messageUID, beaconMessage);
                }

                // Messages are written before beacons are attached, so the stored messages do not
                // carry their beacon lists; the same-ETag path rebuilds those links after reading.
                if (beaconMessageSet != null)
                    IOUtil.getInstance().writeBeaconMessagesToInternalStorage(AttendeeApp.getContext(), beaconMessageSet);

                Log.e(TAG, "BeaconMessageSet:" + beaconMessageSet);

                for (int i = 0; i < beacons.size(); i++) {
                    jsonBeaconObject = (JSONObject) beacons.get(i);

                    String minor = jsonBeaconObject.containsKey("minor") ? (String) jsonBeaconObject.get("minor") : "";
                    // Going through toString accepts both whole and decimal JSON numbers; a
                    // missing coordinate becomes 0.0.
                    Double X = jsonBeaconObject.containsKey("X") ? Double.valueOf(jsonBeaconObject.get("X").toString()) : 0.00;
                    Double Y = jsonBeaconObject.containsKey("Y") ? Double.valueOf(jsonBeaconObject.get("Y").toString()) : 0.00;
                    String messageUid = jsonBeaconObject.containsKey("message_uid") ? (String) jsonBeaconObject.get("message_uid") : "";


                    Beacon beacon = new Beacon();
                    beacon.setMinor(minor);
                    beacon.setX(X);
                    beacon.setY(Y);
                    beacon.setMessageUID(messageUid);
                    beaconSet.put(minor, beacon);

                    Log.d(TAG, "beacon Storing for : " + minor + " messageUid: " + messageUid + " contains? " + beaconMessageSet.get(messageUid));
                    // A beacon whose message_uid matches no message is still kept in beaconSet but
                    // is attached to nothing.
                    if (beaconMessageSet != null && beaconMessageSet.get(messageUid) != null) {
                        (beaconMessageSet.get(messageUid)).addBeacons(beacon);
                    }
                }
                if (beaconSet != null)
                    IOUtil.getInstance().writeBeaconsToInternalStorage(AttendeeApp.getContext(), beaconSet);

                // When path tracing is on but there are no beacons, neither broadcast is sent.
                if (PathTracingEnabled == true && beaconSet != null && beaconSet.size() > 0) {
                    Log.e(TAG, " Schedule backup notification broadcast sent");
                    AttendeeApp.getContext().sendBroadcast(new Intent("com.dranovio.attendee.SCHEDULE_USER_COORDINATES_BACKUP"));
                } else if (PathTracingEnabled == false) {
                    AttendeeApp.getContext().sendBroadcast(new Intent("com.dranovio.attendee.CANCEL_USER_COORDINATES_BACKUP"));
                }

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // Monitoring starts only if the beacon service is running, the server enables it,
                // Bluetooth is on and the device is Gimbal compatible; any failed condition stops
                // monitoring.
                if (AttendeeApp.isBeaconServiceRunning() && GimbalMonitoring && bluetoothAdapter.isEnabled() && BeaconUtil.isGimbalCompatible()) {
                    GimbalManager.getInstance().startMonitoring();
                    BeaconUtil.postGimbalDeviceId(true);
                } else {
                    GimbalManager.getInstance().stopMonitoring();
                }

                long endMillis = System.currentTimeMillis() - startMillis;

                Log.d(TAG, "millis to process json: " + endMillis);

                // Second save after all parsing; the show was already saved above.
                ManagedObjectContext.getInstance().save();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing JSON : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Convert input stream in to json
     */
    private JSONObject convertStreamToJSON(InputStream content) {
        // Lines are joined with no separator, which is harmless for JSON but merges text split
        // across lines. A null stream yields an empty object rather than null.
        JSONObject jsonObject;

        if (content != null) {
            BufferedReader streamReader = null;
            StringBuilder responseStrBuilder = new StringBuilder();

            try {
                streamReader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String inputStr;
            try {
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A response whose top level is not a JSON object fails this cast.
            jsonObject = (JSONObject) JSONValue.parse(responseStrBuilder.toString());
        } else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }


    public HashMap<String, BeaconMessage> getBeaconMessageSet() {
        return beaconMessageSet;
    }

    public HashMap<String, Beacon> getBeaconSet() {
        return beaconSet;
    }


    private class BeaconRequestTask extends AsyncTask<String, String, Boolean> {

        // The instance that opens the connection is the one that can close it.
        private final IOUtil ioUtil = IOUtil.getInstance();

        @Override
        protected Boolean doInBackground(String... params) {
            BeaconWebAction.hasExecuted = false;

            eTag = getBeaconMessagesETAG();
            IOUtil.ResponseMessage rm = executeBeaconRequest();

            Log.d(TAG, "Stored ETAG : '" + eTag + "' Response ETAG : '" + rm.eTAG + "'");

            // The stream is closed unread here; the data comes from the files written by the last
            // changed-data run. When the stored ETag is null neither branch runs and nothing is
            // loaded.
            if (eTag != null && eTag.equals(rm.eTAG)) { // Same data from previous request

                beaconMessageSet = IOUtil.getInstance().readBeaconMessagesFromInternalStorage();
                beaconSet = IOUtil.getInstance().readBeaconsFromInternalStorage();

                // Rebuilds the beacon-to-message links that the stored message file lacks.
                if (beaconSet != null && beaconMessageSet != null) {
                    for (Beacon beacon : beaconSet.values()) {
                        if (beaconMessageSet.get(beacon.getMessageUID()) != null) {
                            (beaconMessageSet.get(beacon.getMessageUID())).addBeacons(beacon);
                        }
                    }
                }

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (beaconSet != null && beaconSet.size() > 0) {
                    Log.d(TAG, "Checking for BeaconService : beaconSet - OK");
                    // Passes only when both dates are set, now is after the start and now is not
                    // past the end; e.g. with start 1000 and end 5000, now 3000 passes while now
                    // 500 or 6000 fails.
                    if (!(AttendeeApp.getShowStartDate() == -1 || System.currentTimeMillis() <= AttendeeApp.getShowStartDate())
                            && (AttendeeApp.getShowEndDate() != -1 && System.currentTimeMillis() <= AttendeeApp.getShowEndDate())) {
                        Log.d(TAG, "Checking for BeaconService : Date - OK");
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            Log.d(TAG, "Checking for BeaconService :Bluetooth - OK");
                            if (AttendeeApp.getCurrentShow().getUUID() != null) {
                                Log.d(TAG, "Starting BeaconService..");
                                Intent serviceIntent = new Intent(AttendeeApp.getContext(), BeaconService.class);
                                // Stopping first means an already running service is restarted
                                // rather than left as it was.
                                AttendeeApp.getContext().stopService(serviceIntent);
                                AttendeeApp.getContext().startService(serviceIntent);
                            }
                        }
                    }
                    Log.d(TAG, "Having " + beaconMessageSet.size() + " messages with " + beaconMessageSet.keySet().toString());
                } else {
                    Log.d(TAG, "Having no beacons. Stopping service");
                    AttendeeApp.getContext().stopService(new Intent(AttendeeApp.getContext(), BeaconService.class));
                }

                try {
                    rm.is.close();
                    ioUtil.closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (eTag != null && !(eTag.equals(rm.eTAG))) { // if updated data is available
                Log.d(TAG, "Beacon Data Changed. Deleting data");

                // The cache is cleared before parsing, so if parsing throws, no stale files
                // remain.
                deleteLocalBeaconData();

                // The stream is fully read into JSON before it is closed, and the connection is
                // released before the slower parsing work.
                resultData = convertStreamToJSON(rm.is);
                try {
                    rm.is.close();
                    ioUtil.closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                processResultData(resultData);
                // The ETag is stored even when processResultData logged an error, so the next run
                // with the same tag reuses whatever was written.
                setBeaconMessagesETAG(rm.eTAG);
            }
            // The result is always false; only onPostExecute's flag marks completion.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            BeaconWebAction.hasExecuted = true;
            super.onPostExecute(result);
        }

        /**
         * Returns a response whose stream is never null. Because the fallback sets the ETag
         * "localData", a second run that also falls back matches the stored tag and reuses the
         * cache instead of reparsing.
         */
        private IOUtil.ResponseMessage executeBeaconRequest() {
            IOUtil.ResponseMessage responseMessage = null;
            // With no beacon URL configured, no request is made and the bundled resource is used.
            if (SettingsManager.getInstance().getBeaconURL() != null) {
                Log.d(TAG, "Executing : " + SettingsManager.getInstance().getBeaconURL());
                responseMessage = ioUtil.executeRequest(SettingsManager.getInstance().getBeaconURL());
            }
            /*Read from Local Resource if server request fails*/
            if (responseMessage == null || responseMessage.is == null) {
                if (responseMessage == null) {
                    responseMessage = new IOUtil.ResponseMessage();
                }
                responseMessage.is = AttendeeApp.getContext().getResources().openRawResource(R.raw.beacon);
                responseMessage.eTAG = "localData";
            }
            return responseMessage;
        }

    }

    public static void setBeaconMessagesETAG(String beaconMessagesETAG) {
        // MODE_MULTI_PROCESS and the synchronous commit let other processes reading "Settings" see
        // the new tag.
        SharedPreferences settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BEACON_ETAG", beaconMessagesETAG);
        editor.commit();
    }

    public static String getBeaconMessagesETAG() {
        // Defaults to "" when nothing is stored, so the first run matches only if the response
        // ETag is also "".
        return AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getString("BEACON_ETAG", "");
    }

    /**
     * Clear all the locally stored beacon data in files
     */
    private void deleteLocalBeaconData() {
        IOUtil.getInstance().deleteBeaconMessagesFromInternalStorage();
        IOUtil.getInstance().deleteBeaconsFromInternalStorage();
    }
}
