/*
 * Opens HTTP connections and keeps cached app data in private internal-storage files using Java
 * object serialization. executeRequest returns the response stream and ETag in a ResponseMessage
 * but keeps the connection in a field, so closeConnection must be called on the same instance
 * after the stream is read. User coordinates are stored as one growing list: each write extends it
 * and sends a backup broadcast once the file reaches 20000 bytes. Beacons and beacon messages are
 * string-keyed maps that each write replaces. Read methods return null when a file is missing or
 * fails to deserialize, and delete methods remove the file.
 */
package com.dranovio.attendee.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.Beacon;
import com.dranovio.attendee.models.BeaconMessage;
import com.dranovio.attendee.models.UserCoordinate;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class IOUtil {
    private static IOUtil sIOUtil;
    private HttpURLConnection urlConnection = null;
    private static String LOG_TAG = "IOUtil";
    private static String COORDINATES_FILENAME = "user_coordinates";
    private static String BEACONS_FILENAME = "beacons";
    private static String BEACON_MESSAGES_FILENAME = "beacon_messages";

    /**
     * Creates a new instance on every call, so each caller has its own connection field, and
     * closeConnection only affects a connection opened through the same instance.
     */
    public static IOUtil getInstance() {
        sIOUtil = new IOUtil();
        return sIOUtil;
    }

    /**
     * Errors are reported through errorExecuting rather than thrown, and is stays null in that
     * case. The 10-second timeout covers only connecting, not reading. getInputStream throws for
     * HTTP error statuses such as 404, so those responses also set errorExecuting.
     */
    public ResponseMessage executeRequest(URL url) {

        ResponseMessage responseMessage = new ResponseMessage();
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);

            responseMessage.is = new BufferedInputStream(urlConnection.getInputStream());
            // getHeaderField returns null when there is no ETag header. After a successful request
            // eTAG is therefore the header value or null, and the empty default remains only when
            // an exception came first.
            responseMessage.eTAG = urlConnection.getHeaderField("ETag");
        } catch (Exception io) {
            Log.d(LOG_TAG, "Network exception executing " + url.toString(), io);
            responseMessage.errorExecuting = true;
        }

        return responseMessage;
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void closeConnection() {
        if (urlConnection != null) {
            urlConnection.disconnect();
            urlConnection = null;
        }
    }

    /**
     * Loads the whole list, appends one entry and rewrites the whole file. A missing or unreadable
     * file starts a new list.
     */
    public void writeCoordinatesToInternalStorage(Context context, UserCoordinate userCoordinate) {
        try {
            // Starting from an empty list means a missing file (FileNotFoundException) or an
            // unreadable one (IOException) still leads to a one-entry list being written.
            ArrayList<UserCoordinate> coordinatesList = new ArrayList<>();

            //Check if coordinates already cached
            try (FileInputStream fis = context.openFileInput(COORDINATES_FILENAME);
                 ObjectInputStream iis = new ObjectInputStream(fis)) {

                //Get the cached coordinates
                coordinatesList = (ArrayList<UserCoordinate>) iis.readObject();

                fis.close();
                iis.close();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Add the new coordinates to coordinatesList
            coordinatesList.add(userCoordinate);

            //Save the coordinatesList in the file
            try (FileOutputStream fos = context.openFileOutput(COORDINATES_FILENAME, Context
                    .MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // MODE_PRIVATE truncates the file, so it always holds exactly one serialized list
                // containing the whole history.
                oos.writeObject(coordinatesList);

                Log.e(LOG_TAG, "^^^ File size " + fos.getChannel().size());

                //Check if file size is at least 20KB, if it is, request a backup of the coordinates
                if (fos.getChannel().size() >= 20000) {
                    // The size is checked after every write. Once the file is at or above 20000
                    // bytes, every later append sends the broadcast again until the file is
                    // deleted. For example, a file at 19,900 bytes sends nothing, and an append
                    // that takes it to 20,050 sends one broadcast.
                    AttendeeApp.getContext().sendBroadcast(new Intent(
                            "com.dranovio.attendee.BACKUP_USER_COORDINATES"));
                }

                oos.close();
                fos.close();
            }

            Log.e(LOG_TAG, "^^^ Coordinates list: " + coordinatesList);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // Reached when the stored list names a class that cannot be loaded; the inner block
            // does not catch this, so the append and the write are skipped and the file is left as
            // it was.
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when the file is missing or fails to deserialize, so
     * callers must check for null.
     */
    public ArrayList<UserCoordinate> readCoordinatesFromInternalStorage() {
        ArrayList<UserCoordinate> coordinatesList = null;

        //Check if coordinates already cached
        try (FileInputStream fis = AttendeeApp.getContext().openFileInput(COORDINATES_FILENAME);
             ObjectInputStream iis = new ObjectInputStream(fis)) {

            //Get the cached coordinates
            coordinatesList = (ArrayList<UserCoordinate>) iis.readObject();

            fis.close();
            iis.close();

        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return coordinatesList;
    }

    /**
     * Returns null when no list can be read. The file is only written after an append, so a list
     * read from it holds at least one entry; for example, stored entries [a, b, c] give c.
     */
    public UserCoordinate getMostRecentPosition() {
        UserCoordinate currentPosition = null;
        ArrayList<UserCoordinate> cachedCoordinates = readCoordinatesFromInternalStorage();

        //New coordinates are appended, so the most recent one is the last
        if (cachedCoordinates != null)
            currentPosition = cachedCoordinates.get(cachedCoordinates.size() - 1);

        return currentPosition;
    }

    /**
     * Once the file is removed, the next coordinate write starts a new list and readers return
     * null until then.
     */
    public void deleteUserCoordinatesFromInternalStorage() {
        AttendeeApp.getContext().deleteFile(COORDINATES_FILENAME);
    }

    /**
     * The passed map replaces any cached contents and is written to the file.
     */
    public void writeBeaconMessagesToInternalStorage(Context context, HashMap<String,
            BeaconMessage> beaconMessageHashMap) {
        try {
            HashMap<String, BeaconMessage> beaconMessagesList = beaconMessageHashMap;

            //Check if beaconMessagesList already cached
            try (FileInputStream fis = context.openFileInput(BEACON_MESSAGES_FILENAME);
                 ObjectInputStream iis = new ObjectInputStream(fis)) {

                //Get the cached beaconMessagesList
                beaconMessagesList = (HashMap<String, BeaconMessage>) iis.readObject();

                fis.close();
                iis.close();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
                e.printStackTrace();
            }

            //The passed map replaces the cached one
            beaconMessagesList = beaconMessageHashMap;

            //Save the beaconMessagesList in the file
            FileOutputStream fos = context.openFileOutput(BEACON_MESSAGES_FILENAME, Context
                    .MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(beaconMessagesList);

            oos.close();
            fos.close();

            Log.e(LOG_TAG, "^^^ BeaconMessages list: " + beaconMessagesList);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches IndexOutOfBoundsException and, through the general Exception catch, every other
     * exception as well, so every failure path returns null.
     */
    public HashMap<String, BeaconMessage> readBeaconMessagesFromInternalStorage() {
        HashMap<String, BeaconMessage> beaconMessages = null;

        //Check if beaconMessagesList already cached
        try (FileInputStream fis = AttendeeApp.getContext().openFileInput(BEACON_MESSAGES_FILENAME);
             ObjectInputStream iis = new ObjectInputStream(fis)) {

            //Get the cached beaconMessagesList
            beaconMessages = (HashMap<String, BeaconMessage>) iis.readObject();

            fis.close();
            iis.close();

        } catch (FileNotFoundException | IndexOutOfBoundsException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beaconMessages;
    }

    public void deleteBeaconMessagesFromInternalStorage() {
        AttendeeApp.getContext().deleteFile(BEACON_MESSAGES_FILENAME);
    }

    /**
     * As with beacon messages, the passed map replaces an existing file.
     */
    public void writeBeaconsToInternalStorage(Context context, HashMap<String,
            Beacon> beaconHashMap) {
        try {
            HashMap<String, Beacon> beaconsList = beaconHashMap;

            //Check if beaconsList already cached
            try (FileInputStream fis = context.openFileInput(BEACONS_FILENAME);
                 ObjectInputStream iis = new ObjectInputStream(fis)) {

                //Get the cached beaconsList
                beaconsList = (HashMap<String, Beacon>) iis.readObject();

                fis.close();
                iis.close();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
                e.printStackTrace();
            }

            //The passed map replaces the cached one
            beaconsList = beaconHashMap;

            //Save the beaconsList in the file
            FileOutputStream fos = context.openFileOutput(BEACONS_FILENAME, Context
                    .MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(beaconsList);

            oos.close();
            fos.close();

            Log.e(LOG_TAG, "^^^ Beacons list: " + beaconsList);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the message reader, this catches only FileNotFound, IndexOutOfBounds, IO and
     * ClassNotFound exceptions; any other runtime exception reaches the caller.
     */
    public HashMap<String, Beacon> readBeaconsFromInternalStorage() {
        HashMap<String, Beacon> beacons = null;

        //Check if beaconsList already cached
        try (FileInputStream fis = AttendeeApp.getContext().openFileInput(BEACONS_FILENAME);
             ObjectInputStream iis = new ObjectInputStream(fis)) {

            //Get the cached beaconsList
            beacons = (HashMap<String, Beacon>) iis.readObject();

            fis.close();
            iis.close();

        } catch (FileNotFoundException | IndexOutOfBoundsException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return beacons;
    }

    public void deleteBeaconsFromInternalStorage() {
        AttendeeApp.getContext().deleteFile(BEACONS_FILENAME);
    }

    /**
     * Result of executeRequest. is holds the buffered response body when errorExecuting is false,
     * and the caller should read it before calling closeConnection.
     */
    public static class ResponseMessage {
        public InputStream is;
        public String eTAG = "";
        public boolean errorExecuting;
    }
}
