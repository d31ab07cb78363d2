/*
 * Uploads the user coordinates kept in internal storage to the server, then clears them locally
 * once the server reports that all of them were updated. The constructor sends the auth token, or
 * "-1" when no user is signed in, plus the device identifier as receiverId. Both execute paths
 * first call buildPostData, which reads the stored coordinates into mUserCoordinatesList, and send
 * a request only when at least one coordinate was found. setResultsData depends on that same list
 * to know how many coordinates were sent, so a build must come before any result is handled.
 */
package com.dranovio.attendee.webservices;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.GimbalManager;
import com.dranovio.attendee.models.UserCoordinate;
import com.dranovio.attendee.util.IOUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class SetUserCoordinatesWebAction extends NativeWebAction {

    /**
     * Snapshot of the stored coordinates taken by the latest buildPostData call; it stays null
     * until that call runs, and its size is the count compared against the server's updateCount.
     */
    List<UserCoordinate> mUserCoordinatesList;


    public SetUserCoordinatesWebAction() {
        setAction("setUserCoordinates.jsp");
        // An unauthenticated user still gets a token parameter, set to "-1".
        getParameters().put("token", AttendeeApp.isUserAuthenticated() ? AttendeeApp.getAuthenticationToken() : "-1");
        String receiverId = GimbalManager.getInstance().getDeviceIdentifier();
        getParameters().put("receiverId", receiverId);
    }

    private void buildPostData() {
        Map<String, Object> post = new HashMap<>(); // Post data
        // Storage is read again on every build, so each request carries everything stored up to
        // that moment.
        mUserCoordinatesList = IOUtil.getInstance().readCoordinatesFromInternalStorage();
        if (mUserCoordinatesList != null && mUserCoordinatesList.size() > 0) {
            List<Map<String, Object>> coords = new ArrayList<>(mUserCoordinatesList.size()); // list of coordinates

            for (int i = 0; i < mUserCoordinatesList.size(); i++) {
                Map<String, Object> coordinatesMap = new HashMap<>();
                UserCoordinate coordinate = mUserCoordinatesList.get(i);
                coordinatesMap.put(JSON.X, coordinate.getX());
                coordinatesMap.put(JSON.Y, coordinate.getY());
                coordinatesMap.put(JSON.TRACK_TIME, coordinate.getTrackedTime());
                coords.add(coordinatesMap);
            }
            // The body is one key holding a list of maps; two stored coordinates give
            // {"UserCoordinates": [{X, Y, trackTime}, {X, Y, trackTime}]}.
            post.put(JSON.COORDS, coords);
        }
        // With no stored coordinates the map stays empty, and both execute methods skip the
        // request.
        setPostData(post);

    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        if (results != null) {
            // Integers from json-simple arrive as Long, so a missing "success" key fails on
            // unboxing.
            long success = (Long) results.get("success");
            if (success == 1) {
                long updateCount = (Long) results.get("updateCount");
                // Sent coordinates are deleted only when every one was updated. For example, if
                // 5 are sent and 4 are updated, the file is kept for the next upload. Coordinates
                // stored after the sent ones are written back for the next upload.
                if (updateCount == mUserCoordinatesList.size()) {
                    // Storage is re-read before deleting; with 5 sent and 7 now stored, the loop
                    // below rewrites only entries 5 and 6.
                    List<UserCoordinate> stored = IOUtil.getInstance().readCoordinatesFromInternalStorage();
                    IOUtil.getInstance().deleteUserCoordinatesFromInternalStorage();
                    for (int i = mUserCoordinatesList.size(); stored != null && i < stored.size(); i++) {
                        IOUtil.getInstance().writeCoordinatesToInternalStorage(AttendeeApp.getContext(), stored.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void execute() {
        buildPostData();
        // An empty body means nothing was stored, so no request is made.
        if (getPostData().size() > 0) {
            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        buildPostData();
        if (getPostData().size() > 0) {
            Log.e(SetUserCoordinatesWebAction.class.getSimpleName(), "*** post:" + getPostData());
            super.executeInSameThread();
        }
    }


    /**
     * Recursively turns nested collections into JSONArray and maps into org.json JSONObject, using
     * each key's toString; any other value is returned unchanged.
     */
    private static Object jsonEncode(Object data) throws JSONException {
        if (data instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object child : (Collection<?>) data)
                array.put(jsonEncode(child));
            return array;
        } else if (data instanceof Map) {
            org.json.JSONObject object = new org.json.JSONObject();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) data).entrySet()) {
                String key = child.getKey().toString();
                Object value = child.getValue();
                object.put(key, jsonEncode(value));
            }
            return object;
        } else {
            return data;
        }
    }

    /**
     * Key names used in the upload body.
     */
    private static final class JSON {
        public static final String COORDS = "UserCoordinates";
        public static final String GIMBAL_RECEIVER_ID = "receiverId";
        public static final String X = "X";
        public static final String Y = "Y";
        public static final String TRACK_TIME = "trackTime";

    }
}
