/*
 * Downloads the venue map JSON in the background, compares its ETAG with the one passed in, and on
 * a change rebuilds the stored booths, corners and pathway graph from it. doInBackground drives
 * the flow: executeMapsRequest fetches, convertStreamToJSON parses, deleteAllMapData clears old
 * records, and processResultData writes new records through ManagedObjectContext, sets up routing
 * per map and records the new ETAG. When the ETAG is unchanged, BlockDataSource is reloaded from
 * the database instead if its in-memory ETAG is missing or stale. Either way, map images are then
 * fetched asynchronously into the static bitmap cache.
 */
package com.dranovio.attendee.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.Booth;
import com.dranovio.attendee.models.Booth_Corner;
import com.dranovio.attendee.models.Corner;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.PathwayPoint;
import com.dranovio.attendee.models.PathwayPoint_PathwayPoint;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.ui.helpers.RoutingManager;
import com.dranovio.attendee.util.Astar;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.IOUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class MapsWebAction extends AsyncTask<String, String, Boolean> {

    private static final String LOG_TAG = "MapsWebAction";

    /**
     * Static and shared by all instances: cleared when a run starts and set in onPostExecute, so
     * it reads true only after the last run has finished.
     */
    private static boolean hasExecuted = false;

    /**
     * Map name to image, filled by Ion callbacks that can complete after the task itself has
     * finished, so readers may see it partly filled.
     */
    static HashMap<String, Bitmap> mapsBitmaps = new HashMap<String, Bitmap>();

    public static String LATTICE_POINTS_PARAM = "LATTICE_POINTS";
    public static String CONNECTION_POINTS_PARAM = "CONNECTION_POINTS";
    public static String CORNERS_PARAM = "CORNERS";
    public static String COLORS_PARAM = "COLOR";
    public static String COMPANY_PARAM = "COMPANY";
    public static String ORG_ID_PARAM = "ORG_ID";
    public static String CUST_ID_PARAM = "CUST_ID";
    public static String BOOTH_PARAM = "BOOTH";
    public static String ID_PARAM = "ID";
    public static String X_PARAM = "X";
    public static String Y_PARAM = "Y";
    public static String MULTIPLE_BOOTH_PARAM ="MULTIPLE_BOOTH";
    public static String BOOTHS_PARAM = "BOOTHS";

    JSONObject resultData = null;
    /**
     * Copied from the response in executeMapsRequest; a true value blocks the refresh branch in
     * doInBackground even when the ETAG differs.
     */
    private boolean errorExecuting = false;

    /**
     * Expects params[0] to hold the ETAG stored from the last successful processing; it must be
     * non-null whenever the response carries a non-empty ETAG, since equals is called on it. The
     * result is always false, so callers learn of completion through hasExecuted rather than the
     * returned value.
     */
    @Override
    protected Boolean doInBackground(String... params) {

        hasExecuted = false;

        IOUtil.ResponseMessage rm = executeMapsRequest();
        if (rm == null) {
            return false;
        }

        Log.d(LOG_TAG, "Stored ETAG : '"+params[0]+"' Response ETAG : '"+rm.eTAG+"'");

        try {
             AttendeeApp.getContext().getPackageManager().getPackageInfo(
                    AttendeeApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Refresh when the server sent an ETAG that differs from the stored one and the request
        // raised no error, or unconditionally after an app version update. Example: stored "a1",
        // response "a2", no error gives a full rebuild; stored "a1", response "a1" falls to the
        // else branch.
        if ((!TextUtils.isEmpty(rm.eTAG) && !params[0].equals(rm.eTAG) && !errorExecuting) ||
                AttendeeApp.isAppVersionUpdated()){

            resultData = convertStreamToJSON(rm.is);

            // Old records are cleared and the stored ETAG is reset to empty before the parse
            // result is checked; only processResultData sets it again.
            deleteAllMapData();

            if(resultData != null) {
                BlockDataSource.getInstance().saveData(resultData);
                processResultData(resultData, rm.eTAG);
            } else {
                Log.e(LOG_TAG, "Error parsing JSON");
            }

        } else {

            Log.d(LOG_TAG,"ETAG IN MEMORY : "+BlockDataSource.getInstance().geteTagInMemory());

            // && binds tighter than ||, so this reloads when nothing is in memory, or when the
            // response has an ETAG that differs from the in-memory one. Example: in memory "a1",
            // response "a2" reloads; a response with an empty ETAG while something is in memory
            // skips the reload.
            if(BlockDataSource.getInstance().geteTagInMemory() == null ||
                    !TextUtils.isEmpty(rm.eTAG) && !BlockDataSource.getInstance().geteTagInMemory().equals(rm.eTAG)){
                BlockDataSource.getInstance().saveDataFromDB();
            }

        }

        // Runs on both branches and uses whatever map names BlockDataSource holds at this point.
        cacheMapBitmaps();

        // The stream is closed here, after any parsing, because convertStreamToJSON leaves it
        // open; the shared IOUtil connection is then released.
        try {
            if(rm.is != null) {
                rm.is.close();
            }
            IOUtil.getInstance().closeConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Requests one JPEG per map name from the resource base URL under the first valid event id,
     * with spaces encoded as %20. Example: event ids "E1,E2" and map "Hall A" give
     * <base>E1/maps/Hall%20A.jpg. Requests run asynchronously, so this returns before any image
     * arrives.
     */
    private void cacheMapBitmaps(){
        BlockDataSource blockDataSource = BlockDataSource.getInstance();
        for (final String imageName: blockDataSource.getMapNames()) {

            SettingsManager settings = SettingsManager.getInstance();
            String[] validEventCodes = settings.getValidEventIds().split(",");
            Ion.with(AttendeeApp.getContext())
                    .load((settings.getResourceFetchBaseURL() +validEventCodes[0]+ "/maps/" + imageName + ".jpg")
                            .replaceAll(" ", "%20"))
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Only non-null results are stored, so a failed load leaves any
                            // earlier bitmap for that map in place.
                            if (imageName != null && result != null) {
                                mapsBitmaps.put(imageName, Bitmap.createBitmap(result));
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        hasExecuted = true;
        super.onPostExecute(result);
    }

    public static boolean hasExecuted() {
        return hasExecuted;
    }

    public static void setHasExecuted(boolean executed) {
        hasExecuted = executed;
    }

    /**
     * Returns null without a request when the maps URL is missing or has an empty host, which
     * makes doInBackground stop early. Otherwise the response's error flag is kept in
     * errorExecuting for the refresh decision.
     */
    public IOUtil.ResponseMessage executeMapsRequest() {
        IOUtil.ResponseMessage rm = null;

        URL mapsURL = SettingsManager.getInstance().getMapsURL();

        if(mapsURL == null || mapsURL.getHost() == null || mapsURL.getHost().equals("")) {
            return rm;
        }

        Log.d(LOG_TAG, "Executing : " + mapsURL);

        rm = IOUtil.getInstance().executeRequest(SettingsManager.getInstance().getMapsURL());
        errorExecuting = rm.errorExecuting;
        return rm;
    }

    /**
     * Reads the whole stream as UTF-8 and parses it with json-simple; a null stream yields an
     * empty object, which processResultData treats as having no maps.
     */
    private JSONObject convertStreamToJSON(InputStream content) {
        JSONObject jsonResponse;
        if (content != null) {
            BufferedReader streamReader = null;
            StringBuilder responseStrBuilder = new StringBuilder();

            try {
                streamReader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Log.d(LOG_TAG, "***** convertStreamToJSON UnsupportedEncodingException: '"+e1);
            }
            String inputStr;
            try {
                while ((inputStr = streamReader.readLine()) != null) {
                    // Lines are joined without separators; line breaks in valid JSON can only be
                    // whitespace between tokens, so dropping them leaves the parsed content
                    // unchanged.
                    responseStrBuilder.append(inputStr);
                }
            } catch (IOException e) {
                Log.d(LOG_TAG, "***** convertStreamToJSON IO Exception: '"+e);
                e.printStackTrace();
            }

            jsonResponse = (JSONObject) JSONValue.parse(responseStrBuilder.toString());
        } else {
            jsonResponse = new JSONObject();
        }
        Log.d(LOG_TAG, "***** convertStreamToJSON end json not null? " + (jsonResponse != null));
        return jsonResponse;
    }

    /**
     * Treats each top-level key except MULTIPLE_BOOTH as a map name: its BOOTHS become booth and
     * corner records, and its LATTICE_POINTS become a pathway graph with an A* instance for that
     * map. Records are saved once at the end, routing is initialized for maps not yet ready, and
     * only then is the ETAG stored in preferences and in BlockDataSource. Any exception is printed
     * and ends processing.
     */
    public void processResultData(JSONObject saveData, String mapETAG){

        try {
            Log.d(LOG_TAG, "Begin processing data");
            ManagedObjectContext context = ManagedObjectContext.getInstance();

            Set keys;
            long start;
            int i, j, latticePointsCount, cornerCount;

            JSONObject placeObject;

            JSONArray latticePoints,  corners, multipleBootheJSONArray;

            start = System.currentTimeMillis();

            keys = saveData.keySet();

            List<String> mapNames = new ArrayList<String>();
            for (Object key : keys) {
                if (!key.equals(MULTIPLE_BOOTH_PARAM)) {
                    Log.d(LOG_TAG, "Accessing key : " + key.toString());

                    mapNames.add((String) key);

                    placeObject = (JSONObject) saveData.get(key);

                    JSONArray array = (JSONArray) placeObject.get(BOOTHS_PARAM);

                    for (i = 0; i < array.size(); i++) {

                        JSONObject exhibitJSON = (JSONObject) array.get(i);
                        String desc = (String) exhibitJSON.get(COMPANY_PARAM);
                        String orgId = "0";
                        try{
                            orgId = (String)exhibitJSON.get(ORG_ID_PARAM);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        String boothId = "0";
                        try{
                            // String.valueOf turns a numeric id such as 42 into "42" and a missing
                            // id into "null".
                            boothId = String.valueOf(exhibitJSON.get(ID_PARAM));
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        String cusId = "0";
                        try{
                            cusId = (String) exhibitJSON.get(CUST_ID_PARAM);;
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        String booth = "0";
                        try{
                            // The booth number may arrive as a JSON integer or a string: a Long
                            // such as 105 becomes "105", a string makes the cast fail and is read
                            // directly in the catch, and a missing value ends as "0".
                            Long tempBooth = (Long) exhibitJSON.get(BOOTH_PARAM);
                            booth = tempBooth != null ? String.valueOf(tempBooth) : null;
                        } catch (Exception e){
                            booth =  (String) exhibitJSON.get(BOOTH_PARAM);
                        }
                        if( booth == null){
                           booth= "0";
                        }
                        String color = "";
                        // Colors are stored without the leading hash: "#1A2B3C" becomes "1A2B3C";
                        // a missing value or the literal text "null" becomes empty.
                        try{
                            color =  (String) exhibitJSON.get(COLORS_PARAM);
                            if(!TextUtils.isEmpty(color)){
                                color = color.replace("#", "");
                            }
                        } catch (Exception e){

                        }
                        if(color == null || color.equalsIgnoreCase("null")){
                            color = "";
                        }

                        Booth newBooth;

                        corners = (JSONArray) exhibitJSON.get(CORNERS_PARAM);

                        if(corners != null) {
                            cornerCount = corners.size();

                            if (cornerCount > 0) {
                                // Booth.getBooth is reached only for booths with at least one
                                // corner and is called once per corner with the same arguments;
                                // each corner is created with its position j in the array.
                                for (j = 0; j < cornerCount; j++) {
                                    JSONObject corner = (JSONObject) corners.get(j);
                                    newBooth = Booth.getBooth(ManagedObjectContext.getInstance(), boothId, booth, desc, (String) key, cusId, orgId, color);
                                    // The ternary's type is double, so an integer coordinate such
                                    // as 3 is passed on as 3.0.
                                    Corner.createNewCorner(context, j, (corner.get(X_PARAM) instanceof  Long) ? (long) corner.get(X_PARAM) : (double) corner.get(X_PARAM),
                                            (corner.get(Y_PARAM) instanceof  Long) ? (long) corner.get(Y_PARAM) : (double) corner.get(Y_PARAM), (String) key, newBooth.getBoothId());
                                    if((String)key == null || newBooth.getBoothId() ==null){
                                        Log.d(LOG_TAG, "null detected");
                                    }
                                }
                            }
                        }
                    }

                    latticePoints = (JSONArray) placeObject.get(LATTICE_POINTS_PARAM);
                    if (latticePoints != null) {
                        latticePointsCount = latticePoints.size();
                        for (i = 0; i < latticePointsCount; i++) {
                            JSONObject latticePointJSON = (JSONObject) latticePoints.get(i);

                            String id = (String) latticePointJSON.get(ID_PARAM);

                            // Coordinates that are neither Long nor Double, including missing
                            // ones, fall back to 1.
                            double x = 1;
                            double y = 1;

                            if (latticePointJSON.get(X_PARAM) instanceof Long) {
                                x = (Long)latticePointJSON.get(X_PARAM);
                            } else if(latticePointJSON.get(X_PARAM) instanceof Double) {
                                x = (double)latticePointJSON.get(X_PARAM);
                            }

                            if (latticePointJSON.get(Y_PARAM) instanceof Long) {
                                y = (Long)latticePointJSON.get(Y_PARAM);
                            } else if(latticePointJSON.get(Y_PARAM) instanceof Double) {
                                y = (double)latticePointJSON.get(Y_PARAM);
                            }

                            PathwayPoint pathwayPoint = PathwayPoint.getPathwayPoint((String) key, id, x, y, context);

                            JSONArray connectedPointsArr = (JSONArray) latticePointJSON.get(CONNECTION_POINTS_PARAM);
                            for (j = 0; j < connectedPointsArr.size(); j++) {
                                String pid = (String) connectedPointsArr.get(j);
                                // Neighbours are looked up by id in the same map with coordinates
                                // 0, 0; when the lookup returns null, no relation is added for
                                // that id.
                                PathwayPoint p2 = PathwayPoint.getPathwayPoint((String) key, pid, 0, 0, context);
                                if (p2 != null) {
                                    pathwayPoint.relatePathwayPoint(p2);
                                }
                            }
                        }
                        // Built after every lattice point of this map has been linked, and only
                        // for maps that have LATTICE_POINTS.
                        RoutingManager.getInstance().setAstarInstance((String)key, new Astar((String)key));

                        Log.d(LOG_TAG, "Done initializing astar for "+key);

                    }
                    // The elapsed time counts from the start of the whole call, so later maps
                    // report a running total.
                    Log.d(LOG_TAG, "millis to process json: " + (System.currentTimeMillis() - start));
                }
                // This block sits inside the key loop, so it runs once per top-level key and sets
                // the same exhibitor locations on each pass. Each entry's BOOTH becomes the
                // exhibitor's location and the record is marked dirty; unknown org ids are
                // skipped.
                multipleBootheJSONArray = (JSONArray)saveData.get(MULTIPLE_BOOTH_PARAM);
                if(multipleBootheJSONArray != null){
                    int multipleBooths = multipleBootheJSONArray.size();
                    if(multipleBooths > 0){
                        for(i = 0; i < multipleBooths; i++){
                            JSONObject multipleBoothJSON = (JSONObject) multipleBootheJSONArray.get(i);
                            String orgID = (String)multipleBoothJSON.get(ORG_ID_PARAM);
                            Exhibitor exhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(orgID);
                            if(exhibitor != null){
                                exhibitor.setLocation((String) multipleBoothJSON.get(BOOTH_PARAM));
                                exhibitor.setRecordDirty(true);
                            }
                        }
                    }
                }
            }

            // One save commits all queued records before A* setup runs for maps that
            // RoutingManager reports as not ready.
            ManagedObjectContext.getInstance().save();

            for(i = 0; i < mapNames.size(); i++){
                String mapName = mapNames.get(i);
                if(!RoutingManager.getInstance().isReady(mapName)) {
                    RoutingManager.getInstance().initializeAstar(mapName);
                }
            }

            // Reached only when every step above succeeded, so after an exception neither ETAG is
            // changed by this call.
            setMapETAG(mapETAG);
            BlockDataSource.getInstance().seteTagInMemory(mapETAG);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queues every booth, corner, pathway point and both join records for deletion, commits them
     * in one save, then stores an empty ETAG.
     */
    private void deleteAllMapData() {

        // Booths and corners are cached only on request, so they are loaded to be queued as well.
        ManagedObjectContext.getInstance().loadMapsData();
        List<Booth> booths = ManagedObjectContext.getInstance().getAllBooths();
        List<Booth_Corner> boothCorners = ManagedObjectContext.getInstance().getAllBoothCorners();
        List<Corner> corners = ManagedObjectContext.getInstance().getAllCorners();
        List<PathwayPoint> pathwayPoints = ManagedObjectContext.getInstance().getAllPathwayPoints();
        List<PathwayPoint_PathwayPoint> pathwayPoint_pathwayPoints = ManagedObjectContext.getInstance().getAllPathwayPoint_PathwayPoints();

        // Join records are queued before the booths, corners and pathway points they link.
        for (Booth_Corner boothCorner : boothCorners) {
            ManagedObjectContext.getInstance().addDeletedObject(boothCorner);
        }

        for (PathwayPoint_PathwayPoint pathwaypoint : pathwayPoint_pathwayPoints) {
            ManagedObjectContext.getInstance().addDeletedObject(pathwaypoint);
        }

        for (Booth booth : booths) {
            ManagedObjectContext.getInstance().addDeletedObject(booth);
        }

        for (Corner corner : corners) {
            ManagedObjectContext.getInstance().addDeletedObject(corner);
        }

        for (PathwayPoint pathwayPoint : pathwayPoints) {
            ManagedObjectContext.getInstance().addDeletedObject(pathwayPoint);
        }
        ManagedObjectContext.getInstance().save();

        setMapETAG("");
    }

    public static HashMap<String, Bitmap> getMapsBitmaps() {
        return mapsBitmaps;
    }


    /**
     * Persists the ETAG under MAP_ETAG in the Settings preferences; commit writes synchronously
     * before returning.
     */
    public static void setMapETAG(String mapETAG) {

        Log.d("ETAG_SET", "ETAG SET");

        SharedPreferences settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("MAP_ETAG", mapETAG);
        editor.commit();
    }

}
