/*
 * Builds and holds, per map name, the booth shapes that a map screen draws, loading them either
 * from the local database or from a JSON payload. For each booth, corner coordinates become
 * floats, Y is flipped against a height of 1500, a bounding rectangle is computed, and a default
 * colour fills in a missing one. The booths go into an ExhibitData that also triangulates the
 * outline. After loading, sortBooths builds four edge-sorted copies of each map's list, and the
 * delegate is told that loading finished. A single shared instance holds all these maps, so every
 * caller reads the same lists.
 */
package com.dranovio.attendee.ui.helpers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.Booth;
import com.dranovio.attendee.models.Corner;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.webservices.MapsWebAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BlockDataSource {

    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static BlockDataSource sInstance = null;
    /**
     * Keyed by map name; each list holds that map's booths in load order and is the source that
     * sortBooths copies.
     */
    private volatile Map<String, ArrayList<ExhibitData>> data= new HashMap<String, ArrayList<ExhibitData>>();
    /**
     * Set to true by setDataLoaded, by saveData after sorting, or by saveDataFromDB when there is
     * no wayfinding.
     */
    private boolean dataLoaded = false;
    /**
     * Receives blockDataSourceFinishedProcessing whenever a load is marked done; when null,
     * loading completes without any notification.
     */
    public BlockDataSourceDelegate delegate = null;
    private String eTagInMemory = null;

    /**
     * Each map holds, per map name, a copy of that map's list in data sorted by one rectangle
     * edge, rebuilt by sortBooths after every load.
     */
    private volatile Map<String, ArrayList<ExhibitData>> leftSortedBooths = new HashMap<String, ArrayList<ExhibitData>>();;
    private volatile Map<String, ArrayList<ExhibitData>> rightSortedBooths = new HashMap<String, ArrayList<ExhibitData>>();;
    private volatile Map<String, ArrayList<ExhibitData>> topSortedBooths = new HashMap<String, ArrayList<ExhibitData>>();;
    private volatile Map<String, ArrayList<ExhibitData>> bottomSortedBooths = new HashMap<String, ArrayList<ExhibitData>>();;


    public static BlockDataSource getInstance() {
        if (sInstance == null) {
            sInstance = new BlockDataSource();
        }

        return sInstance;
    }

    private BlockDataSource(){}

    public String geteTagInMemory() {
        return eTagInMemory;
    }

    public void seteTagInMemory(String eTagInMemory) {
        this.eTagInMemory = eTagInMemory;
    }


    /**
     * The context's maps data must be loaded before the corner and booth lookups below, and it is
     * removed only at the end. finishedSignalled stops the final setDataLoaded from signalling a
     * second time when the no-wayfinding branch already did. If an exception ends the loop, the
     * data is still marked loaded.
     */
    public void saveDataFromDB(){
        ManagedObjectContext.getInstance().loadMapsData();
        // A non-zero pathway point count is the only thing that switches this load into the
        // wayfinding branch.
        int size = ManagedObjectContext.getInstance().getAllPathwayPoints().size();
        boolean finishedSignalled = false;
        try{

            boolean hasWayfinding = size > 0;
            long start = System.currentTimeMillis();
            HashSet<String> mapNames = new HashSet<String>();
            List<Booth> boothList = ManagedObjectContext.getInstance().getAllBooths();
            for(Booth currentbooth : boothList){

                // Corners are looked up by passing the booth's place first and its booth id
                // second.
                List<Corner> corners =  ManagedObjectContext.getInstance().findAllCornersForBoothIdAndMapName(currentbooth.getPlace(), currentbooth.getBoothId());
                String companyName = currentbooth.getCompany();
                // Concatenating with an empty string turns the numeric booth number into text,
                // e.g. 104 becomes "104".
                String booth = "" + currentbooth.getBoothNumber();
                String orgId = currentbooth.getOrg_id();
                String color = currentbooth.getColor();

                float[] xs = new float[corners.size()];
                float[] ys = new float[corners.size()];
                PointF[] mapCorners = new PointF[corners.size()];

                //Load the x,y points into their own arrays for use by the getMin and getMax functions.
                for (int j = 0; j<corners.size(); j++) {
                    Corner corner = corners.get(j);
                    Double x = corner.getX();
                    Double y = corner.getY();

                    xs[j] = x.floatValue();
                    ys[j] = y.floatValue();
                }

                //Y values are flipped against a map height of 1500
                RectF rect = new RectF();
                // Example: corner ys of 100 and 300 give top = 1500 - 300 = 1200 and bottom = 1500
                // - 100 = 1400, so top stays below bottom as RectF expects. With no corners,
                // getMin and getMax return their start values and the rectangle is inverted.
                rect.set(getMin(xs), 1500 - getMax(ys), getMax(xs), 1500 - getMin(ys));

                //Load the PointF array with the values from the previously loaded x,y arrays.
                for (int j = 0; j<corners.size(); j++) {
                    // Each corner is flipped the same way as the rectangle so the outline lines up
                    // with its bounds.
                    mapCorners[j] = new PointF(xs[j], 1500-ys[j]);
                }

                // The resource colour has its '#' removed to match the stored format, e.g.
                // "#AABBCC" becomes "AABBCC".
                if (TextUtils.isEmpty(color)) {
                    color = AttendeeApp.getContext().getResources().getString(R.string.mapBoothColor).replace("#", "");
                }

                // Creates the map's list on its first booth so the add below has a list to append
                // to.
                if(getData().get(currentbooth.place)==null){
                    getData().put(currentbooth.place,new ArrayList<BlockDataSource.ExhibitData>());
                }

                getData().get(currentbooth.place).add(new ExhibitData(companyName, booth, orgId, rect, mapCorners, color));
                // Collects the distinct map names so routing is set up once per map.
                if(!mapNames.contains(currentbooth.place)){
                    mapNames.add(currentbooth.place);
                }
                
            }

            // Runs only after every booth is added, so the sorted copies include all of them.
            sortBooths();

            if (hasWayfinding) {
                for (String mapName : mapNames) {
                    // Initialization is skipped for maps the RoutingManager already reports as
                    // ready.
                    if(!RoutingManager.getInstance().isReady(mapName)){
                        RoutingManager.getInstance().initializeAstar(mapName);
                    }
                }
            } else {
                dataLoaded = true;
                if(delegate != null) {
                    delegate.blockDataSourceFinishedProcessing();
                }
                finishedSignalled = true;
            }
            Log.d("BLOCKDATASOURCE", "millis to get values from DB: " + (System.currentTimeMillis() - start));
        }catch(Exception e){
            Log.d("Blockdatasource","Error loading Blockdatasource from local");
            e.printStackTrace();
        }

        // Runs even after a caught exception, so the in-memory eTag always tracks the stored one
        // after this call.
        getInstance().seteTagInMemory(AttendeeApp.getStoredMapEtag());
        if (!finishedSignalled) getInstance().setDataLoaded();

        ManagedObjectContext.getInstance().removeMapsData();
    }

    /**
     * Each top-level key except MULTIPLE_BOOTH_PARAM is a map name whose object carries a booth
     * array. Booths without a corners array are skipped. Any exception is printed and ends the
     * load, leaving dataLoaded unchanged and the delegate not called.
     */
    public void saveData(JSONObject jsonObject)  {
        try {
        long start = System.currentTimeMillis();
            for(Object key : jsonObject.keySet()) { //Loops through all the maps in the JSON file

                if (key.equals(MapsWebAction.MULTIPLE_BOOTH_PARAM)) continue;
                //Retrieve the current map
                JSONObject placeObject = (JSONObject) jsonObject.get(key);

                //Load the lattice and booths for this map
                JSONArray array = (JSONArray) placeObject.get(MapsWebAction.LATTICE_POINTS_PARAM);
                JSONArray booths = (JSONArray) placeObject.get(MapsWebAction.BOOTHS_PARAM);

                for (int i=0; i<booths.size(); i++) {//Loops through all the booths in this map
                    //Retrieve current booth
                    JSONObject exhibitJSON = (JSONObject) booths.get(i);
                    JSONArray corners = (JSONArray) exhibitJSON.get(MapsWebAction.CORNERS_PARAM);

                    if (corners!=null) {
                        //Retrieve the booth's number, ID, and company
                        String companyName = null;
                        String orgId;
                        String booth = null;

                        float[] xs = new float[corners.size()];
                        float[] ys = new float[corners.size()];
                        int j = 0;

                        //Loop through corners and fill xs and ys for corners
                        for (j=0; j<corners.size(); j++) {
                            JSONObject corner = (JSONObject) corners.get(j);
                            // JSON numbers come back as Double or Long. The Double cast is tried
                            // first and a Long is converted when it throws, e.g. 12 parsed as Long
                            // gives 12.0.
                            Double X = 0.0;
                            Double Y = 0.0;
                            try {
                                X = (Double) corner.get(MapsWebAction.X_PARAM);
                            } catch (ClassCastException e) {
                                X = ((Long) corner.get(MapsWebAction.X_PARAM)).doubleValue();
                            }

                            try {
                                Y = (Double) corner.get(MapsWebAction.Y_PARAM);
                            } catch (ClassCastException e) {
                                Y = ((Long) corner.get(MapsWebAction.Y_PARAM)).doubleValue();
                            }

                            xs[j] = X.floatValue();
                            ys[j] = Y.floatValue();
                        }

                        PointF[] mapCorners = new PointF[corners.size()];

                        companyName = (String) exhibitJSON.get(MapsWebAction.COMPANY_PARAM);
                        // The "0" default is overwritten by whatever the cast returns. A missing
                        // key yields null, and the ExhibitData constructor then keeps its own ""
                        // default.
                        orgId = "0";
                        try {
                            orgId = (String) exhibitJSON.get(MapsWebAction.ORG_ID_PARAM);
                        }catch(Exception e){}

                        // A numeric booth value is read as Long. When the value is text, the cast
                        // throws and the String is read instead. A missing value ends up as "0".
                        try {
                            Long tempBooth = (Long) exhibitJSON.get(MapsWebAction.BOOTH_PARAM);
                            booth = tempBooth != null ? String.valueOf(tempBooth) : null;
                        }catch (Exception e){
                            booth = (String) exhibitJSON.get(MapsWebAction.BOOTH_PARAM);
                        }
                        if(booth==null)booth = "0";

                        // The resource colour without '#' is the default. A JSON colour replaces
                        // it unless it is null or the literal text "null", e.g. "#FF0000" becomes
                        // "FF0000". An empty string still replaces the default.
                        String color = AttendeeApp.getContext().getResources().getString(R.string.mapBoothColor).replace("#", "");
                        String tempColor = null;
                        try{
                            tempColor = (String) exhibitJSON.get(MapsWebAction.COLORS_PARAM);
                            if (!TextUtils.isEmpty(tempColor)) tempColor = tempColor.replace("#", "");

                        }catch(Exception e){}
                        if (tempColor!=null && !tempColor.equalsIgnoreCase("null")) color = tempColor;
                        //Define the smallest rectangle that surrounds the set of points defining the current booth
                        RectF rect = new RectF();
                        // Applies the same 1500-based Y flip as the database path, so booths from
                        // both sources share one coordinate space.
                        rect.set(getMin(xs), 1500-getMax(ys), getMax(xs), 1500-getMin(ys));

                        //Add a new element to the PointF[] array for every pair of x,y coordinates in the corners array
                        for (j=0; j<corners.size(); j++) {
                            mapCorners[j] = new PointF(xs[j], 1500-ys[j]);
                        }

                        //Add the booth to the ArrayList of booths for the current map
                        if(getData().get(key) ==null){
                            getData().put((String)key,new ArrayList<BlockDataSource.ExhibitData>());
                        }

                        getData().get((String)key).add(new ExhibitData(companyName, booth, orgId, rect, mapCorners, color));
                    }
                }
            }

            sortBooths();

            dataLoaded = true;
            if(delegate != null) {
                delegate.blockDataSourceFinishedProcessing();
            }
            Log.d("JSONTEST", "millis to process json: " + (System.currentTimeMillis() - start));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Marks the data as loaded and notifies the delegate, the same completion step the loaders
     * perform inline.
     */
    public void setDataLoaded() {
        dataLoaded = true;
        if(delegate != null) {
            delegate.blockDataSourceFinishedProcessing();
        }
    }

    /**
     * Returns Float.MAX_VALUE for an empty array, because no element replaces the start value.
     */
    float getMin(float[] numbers){
        float min = Float.MAX_VALUE;
        for(float i : numbers){
            min = Math.min(min, i);
        }
        return min;
    }

    /**
     * Starts at -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive float
     * and would be wrong for negative inputs. Returns that start value for an empty array.
     */
    float getMax(float[] numbers){
        float max = -Float.MAX_VALUE;
        for(float i : numbers){
            max = Math.max(max, i);
        }
        return max;
    }


    /**
     * Returns the shared map itself, so callers see and can change the singleton's live lists.
     */
    public Map<String, ArrayList<ExhibitData>> getData() {
        return data;
    }

    public Map<String, ArrayList<ExhibitData>> getLeftSortedBooths(){
        return leftSortedBooths;
    }

    public Map<String, ArrayList<ExhibitData>> getRightSortedBooths(){
        return rightSortedBooths;
    }

    public Map<String, ArrayList<ExhibitData>> getTopSortedBooths(){
        return topSortedBooths;
    }

    public Map<String, ArrayList<ExhibitData>> getBottomSortedBooths(){
        return bottomSortedBooths;
    }

    /**
     * Left and bottom are sorted ascending, right and top descending. Example: rect lefts 50 and
     * 20 give left order 20, 50, and rights 80 and 120 give right order 120, 80. The copies hold
     * the same ExhibitData objects, so setSelected or setColorCode on one shows in all five lists.
     */
    private void sortBooths(){
        for (String key : data.keySet()) {
            ArrayList<ExhibitData> array = data.get(key);
            ArrayList<ExhibitData> leftArray = new ArrayList<ExhibitData>(array);
            ArrayList<ExhibitData> rightArray = new ArrayList<ExhibitData>(array);
            ArrayList<ExhibitData> topArray = new ArrayList<ExhibitData>(array);
            ArrayList<ExhibitData> bottomArray = new ArrayList<ExhibitData>(array);

            Collections.sort(leftArray, new Comparator<ExhibitData>() {
                @Override
                public int compare(ExhibitData object1, ExhibitData object2) {
                    return object1.rect.left < object2.rect.left ? -1
                            : object1.rect.left > object2.rect.left ? 1 : 0;
                }
            });

            Collections.sort(rightArray, new Comparator<ExhibitData>() {
                @Override
                public int compare(ExhibitData object1, ExhibitData object2) {
                    return object1.rect.right > object2.rect.right ? -1
                            : object1.rect.right < object2.rect.right ? 1 : 0;
                }
            });

            Collections.sort(topArray, new Comparator<ExhibitData>() {
                @Override
                public int compare(ExhibitData object1, ExhibitData object2) {
                    return object1.rect.top > object2.rect.top ? -1
                            : object1.rect.top < object2.rect.top ? 1 : 0;
                }
            });

            Collections.sort(bottomArray, new Comparator<ExhibitData>() {
                @Override
                public int compare(ExhibitData object1, ExhibitData object2) {
                    return object1.rect.bottom < object2.rect.bottom ? -1
                            : object1.rect.bottom > object2.rect.bottom ? 1 : 0;
                }
            });

            leftSortedBooths.put(key, leftArray);
            rightSortedBooths.put(key, rightArray);
            topSortedBooths.put(key, topArray);
            bottomSortedBooths.put(key, bottomArray);
        }

    }

    /**
     * Orders map names by booth count, largest first, e.g. {A: 3, B: 7} gives [B, A].
     * Collections.sort is stable, so ties keep the key set's iteration order, which HashMap does
     * not define.
     */
    public List<String> sortMapNames(Map<String, ArrayList<ExhibitData>> dataSource) {
        ArrayList<MapKey> mapKeys = new ArrayList<MapKey>();
        for (String key : dataSource.keySet()) {
            MapKey mapKey = new MapKey();
            mapKey.exhibitCount = dataSource.get(key).size();
            mapKey.name = key;
            mapKeys.add(mapKey);
        }

        Collections.sort(mapKeys, new Comparator<MapKey>() {
            @Override
            public int compare(MapKey object1, MapKey object2) {
                return object1.exhibitCount == object2.exhibitCount? 0 :
                        object1.exhibitCount > object2.exhibitCount ? -1 : 1;
            }
        });

        ArrayList<String> mapNames = new ArrayList<String>();

        for (MapKey mapKey : mapKeys) {
            mapNames.add(mapKey.name);
        }

        return mapNames;
    }

    /**
     * Returns the names in the data map's key order, unsorted; use sortMapNames for a count-based
     * order.
     */
    public List<String> getMapNames() {
        ArrayList<String> mapNames = new ArrayList<String>();

        for (String key : getData().keySet()) {
            mapNames.add(key);
        }



        return mapNames;
    }


    /**
     * Inner, non-static class, so each instance is tied to the enclosing BlockDataSource.
     */
    public class ExhibitData {
        private String title;
        private String subtitle;
        public BoothNumberLabel boothnumber;
        private RectF rect;
        private PointF[] corners;
        private PointF[] lineCorners;
        private float[] verts;
        private int triCount;
        private Integer triangleKey;
        private Integer polyKey;
        private String colorCode;
        private String orgId = "";
        private boolean selected;



        /**
         * Public and empty at construction; nothing in this class fills it.
         */
        public Map<String, TextLabel> labelMap = new HashMap<String, TextLabel>();

        /**
         * Sets only title and rect; verts, corners, keys and colour stay at their defaults, e.g.
         * triCount 0 and triangleKey null.
         */
        public ExhibitData(String exhTitle, RectF exhRect) {

            title = exhTitle;
            rect = exhRect;
        }

        /**
         * Null title, subtitle or orgId leaves the field's default, so orgId stays "" rather than
         * null. lineCorners refers to the same array as corners, not a copy.
         */
        public ExhibitData(String exhTitle, String exhSubTitle, String exhOrgId, RectF exhRect, PointF[] exhCorners, String colorCode) {
            if (exhTitle!=null) title = exhTitle;
            if (exhSubTitle!=null) subtitle = exhSubTitle;
            if (exhOrgId!=null) orgId = exhOrgId;
            rect = exhRect;
            corners = exhCorners;
            lineCorners = corners;
            this.colorCode = colorCode;

            // Triangulate.Process fills results from the outline, and each resulting point becomes
            // an x, y, 0 triplet in verts.
            List<PointF> results = new ArrayList<PointF>();
            Triangulate.Process(corners, results);
            List<Float> vertsList = new ArrayList<Float>();

            for (PointF point : results) {
                vertsList.add(point.x);
                vertsList.add(point.y);
                vertsList.add(0.0f);
            }

            int i = 0;
            verts = new float[vertsList.size()];
            for (Float f : vertsList) {
                // A null Float would become NaN rather than throwing during unboxing.
                verts[i++] = (f != null ? f : Float.NaN);
            }

            // Counts the points Triangulate produced, not the corners passed in.
            triCount = results.size();

            // Uses the array's identity hash, so two booths with equal coordinates still get
            // different keys. polyKey is one higher, e.g. 41 gives 42.
            triangleKey = corners.hashCode();
            polyKey = triangleKey.intValue() + 1;
        }

        /**
         * Sets only title and corners; rect, verts and both keys stay unset.
         */
        public ExhibitData(String exhTitle, PointF[] exhCorners) {

            title = exhTitle;
            corners = exhCorners;

        }

        public String getTitle() { return title; }
        public String getSubtitle() { return subtitle; }
        public String getOrgId() { return orgId; }
        public RectF getRect() { return rect; }
        public PointF[] getCorners() { return corners; }
        public PointF[] getLineCorners() { return lineCorners; }
        public float[] getVerts() { return verts; }
        public int getTriCount() { return triCount; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean isSelected) { this.selected = isSelected; }
        public Integer getTriangleKey() { return triangleKey; }
        public Integer getPolyKey() { return polyKey; }
        public String getColorCode() { return colorCode; }
        public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    }

    /**
     * Holds a map name with its booth count so sortMapNames can sort by count and then read back
     * the names.
     */
    private class MapKey {
        public String name = "";
        public int exhibitCount = 0;
    }

    /**
     * Implemented by whoever needs to know when booth data has finished loading and sorting.
     */
    public interface BlockDataSourceDelegate{
        void blockDataSourceFinishedProcessing();
    }
}
