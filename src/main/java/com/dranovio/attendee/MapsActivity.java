/*
 * Shows one exhibition map as an OpenGL surface that the user can pan, pinch, double-tap and tap,
 * and highlights the booths of exhibitors chosen through toolbar tabs, a filter screen or a search
 * suggestion. onCreate decides which map to open, either from an exhibitor id to locate or from a
 * passed map name, then builds the TouchSurfaceView and MapsGLRenderer. A progress dialog stays up
 * until the renderer's finishedLoading callback refreshes the tabs and the highlight. Filter
 * flags, the static inClause id list and searchedOrgId are shared state: getExhibitorsFilterIds
 * turns them into an exhibitor query, and refreshMaps or locateBooths hands the resulting id set
 * to the renderer. RoutingManager callbacks reveal the wayfinding button once routes for this map
 * are ready, and a Timer rotates sponsor banners while the screen is resumed.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.models.Booth;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.MapsGLRenderer;
import com.dranovio.attendee.ui.helpers.BitmapRequestManager;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.ui.helpers.MatrixTrackingGL;
import com.dranovio.attendee.ui.helpers.RoutingManager;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL;

/**
 * Acts as the click listener for the filter tabs and the ad banner, and as the RoutingManager
 * delegate that learns when routes for a map are ready. The bitmap-download callback is
 * implemented with an empty body.
 */
public class MapsActivity extends CSAMenuActivity implements View.OnClickListener,
        RoutingManager.RoutingDelegate, BitmapRequestManager.BitmapRequestCompleteListener {

    /**
     * Shown in onCreate and again in every onResume, dismissed by the renderer's finishedLoading
     * callback and cancelled in onPause.
     */
    private ProgressDialog progressDialog;

    /**
     * Saved-state key for searchedOrgId, so a booth picked from search stays singled out after the
     * activity is recreated.
     */
    public static final String SEARCHED_EXHIBITOR = "SEARCHED_EXHIBITOR";

    /**
     * Set by onActivityResult, which has already cycled glView through pause and resume; onResume
     * then skips its own cycle once and clears the flag.
     */
    private boolean ifResultReturned = false;

    /**
     * Set by dataUpdateDidFinish. While it is false, onQueryTextChange keeps the typed text in
     * query so that onPrepareOptionsMenu can put it back. Each menu preparation clears it again.
     */
    private boolean isDataUpdateFinish = false;

    public TouchSurfaceView glView = null;
    private MapsGLRenderer renderer = null;
    /**
     * Requested orientation from before onCreate pins the screen to its current orientation;
     * finishedLoading restores it, so the map cannot rotate while it is still loading.
     */
    private int prevOrientation;
    private ImageView adImageView = null;
    /**
     * Posted to adImageView by the timer task on each tick. onPause sets it to null.
     */
    private Runnable sponsorRotation = null;
    /**
     * Null whenever no rotation is scheduled. updateSponsor creates it only while it is null, and
     * onPause cancels it and sets it back to null.
     */
    private Timer timer;
    /**
     * Intent extra key that onCreate reads for the map name when no MAPS_LOCATE_ORG_ID extra is
     * given.
     */
    public static final String MAP_NAME = "MAPS_MAP_NAME";
    /**
     * Request code for RouteActivity. onActivityResult also compares the result code with this
     * value and sets the zoom to 1.5 when they match.
     */
    public static final int ROUTE_RETURNED_CODE = 100;
    /**
     * This key and the keys below make the round trip between onSaveInstanceState and onCreate.
     * SCANNEDEXHIBITORS_ENABLED and NOTESEXHIBITORS_ENABLED carry scannedExhibitorFilterFlag and
     * notesExhibitorFlag.
     */
    public static final String MYEXHIBITORS_ENABLED = "MYEXHIBITORS_ENABLED";
    public static final String MATCHEDEXBITORS_ENABLED = "MATCHEDEXBITORS_ENABLED";
    public static final String VISITEDEXHIBITORS_ENABLED = "VISITEDEXHIBITORS_ENABLED";
    public static final String FEATUREDEXHIBITORS_ENABLED = "FEATUREDEXHIBITORS_ENABLED";
    public static final String SCANNEDEXHIBITORS_ENABLED = "SCANNEDEXHIBITORS_ENABLED";
    public static final String NOTESEXHIBITORS_ENABLED = "NOTESEXHIBITORS_ENABLED";
    public static final String MORE_EXHIBITORS_ENABLED = "MORE_EXHIBITORS_ENABLED";
    public static final String HIGHLIGHT_ENABLED = "HIGHLIGHT_ENABLED";
    /**
     * Projection for the exhibitor query in getExhibitorsFilterIds; only the uid column is read
     * back from it here.
     */
    public static final String[] EXHIBITOR_COLUMNS = new String[]{
            "_id", "uid", "name", "mine", "location",
            "visited", "matchType", "isFeatured", "showCode",
            "imageURL", "purchasedLeadRetrieval", "note_id", "isNoteAdded", "noteDirty", "sortBooth", "prematched", "isFeatured"};
    /**
     * Last search text typed before a data update finished, with apostrophes already doubled. It
     * is put back into the search view after the menu is prepared.
     */
    private String query = "";
    /**
     * Preferences file named "Settings". onPrepareOptionsMenu reads its myExhibitorsEnabled entry
     * to decide whether to show the scan item.
     */
    SharedPreferences settings;
    private SearchView searchView = null;
    /**
     * Suggestion adapter that maps the booth "company" column to text1. It starts with no cursor,
     * and populateAdapter swaps in a new cursor as the user types.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * "0" means no particular exhibitor is being located; otherwise it holds the exhibitor uid
     * from the intent. A search suggestion click or a filter result resets it to "0", and
     * refreshMapActions only redraws the filter highlight while it is "0".
     */
    String orgId = "0";
    private String mapName;
    /**
     * Running zoom used for pinch gestures. It starts at the renderer's zoom, is multiplied by
     * each pinch step and clamped, and a double-tap overwrites it with the new renderer zoom.
     */
    private float mScaleFactor = 1.f;
    RoutingManager routingManager;
    /**
     * Value ids common to every product, map and additional filter family chosen on the filter
     * screen. These ids become inClause.
     */
    ArrayList<String> selectedFilterCriteriaIds = new ArrayList<>();
    /**
     * Filters currently chosen. The object is passed to FilterActivity and replaced by its result,
     * and the scanned and notes tabs add or remove entries in it directly.
     */
    FilterItem selectedFilterItems;
    private RelativeLayout mapsTourLayout;
    /**
     * Result of the last suggestion query. onSuggestionClick reads the clicked row from it by
     * position, so it must be the same cursor the adapter is showing.
     */
    private Cursor boothCursor;
    /**
     * The *Enabled flags are toggled by the tabs; the *Flag fields are set from filter-screen
     * results. getExhibitorsFilterIds reads all of them except featuredExhibitorFlag, which, like
     * visitedExhibitorFilterFlag, is read only when choosing the filter menu icon.
     */
    private boolean myExhibitorsEnabled, matchedExhibitorsEnabled, visitedExhibitorsEnabled,
            featuredExhibitorsEnabled, recommendedExhibitorFlag, scannedExhibitorFilterFlag,
            notesExhibitorFlag, featuredExhibitorFlag, moreExhibitorsEnabled;
    /**
     * Value passed to renderer.highlightFilteredBooths by refreshMaps. It is saved with the
     * instance state.
     */
    private boolean highlightEnabled;
    private boolean visitedExhibitorFilterFlag;
    private TextView myExhibitorsTab, featuredTab, visitedTab, matchedTab, scannedTab, notesTab, moreFiltersTab;
    /**
     * Reused set that locateBooths fills with the filtered exhibitor ids and hands to the
     * renderer. It is cleared before each fill.
     */
    private HashSet<String> specialFilteredExhibitors = new HashSet<>();
    /**
     * "All" adds no showCode clause to the exhibitor query; any other value restricts the query to
     * that show code.
     */
    private String showCodeSelected = "All";
    private FloatingActionButton fab;
    private LinearLayout toolTipLayout;
    private android.widget.ImageView tooltipCloseButton;
    /**
     * Map name shown as the toolbar title. setToolBarTitle places its spans by this string's
     * length.
     */
    private String mTitle = "";
    private GestureDetector gestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Sum of booths across all matching exhibitors; -1 means no filter is active, and the title
     * then shows no count.
     */
    private int mExhibitorsCount;
    /**
     * Key of the booth chosen from search: its org id, or its booth subtitle when the org id is
     * empty. While it is non-null, refreshMaps highlights only this booth. The search close button
     * and every tab click clear it.
     */
    private String searchedOrgId;

    /**
     * Different modes
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Set by TouchSurfaceView: DRAG on the first finger down, ZOOM when a second finger lands more
     * than 10 px away, and NONE when any extra pointer lifts. Only DRAG moves the map.
     */
    int mode = NONE;

    /**
     * start is the drag anchor and is moved to the finger after each move, so every pan step uses
     * only the latest offset. mid receives the two-finger midpoint when zoom mode begins.
     */
    PointF start = new PointF();
    PointF mid = new PointF();

    /**
     * Comma-separated list of SQL-quoted exhibitor uids from the filter screen. Because it is
     * static, every instance of the activity shares it; onCreate resets it through
     * clearMoreFilter.
     */
    private static String inClause = "";

    /**
     * Layout whose map holder, tabs, tooltip and ad view are looked up by id in onCreate.
     */
    @Override
    public int getChildLayout() {
        return R.layout.maps_layout;
    }


    /**
     * Setup order matters here. The map and title must be resolved before the renderer is built,
     * the renderer must exist before the gesture detectors and zoom limits, and the tab views must
     * be found before the flags are applied to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the maps data before any booth lookup runs. onDestroy removes it again with
        // removeMapsData.
        ManagedObjectContext.getInstance().loadMapsData();

        // Restores the flags only on recreation. visitedExhibitorFilterFlag,
        // recommendedExhibitorFlag and inClause are not part of the saved state.
        if (savedInstanceState != null) {
            myExhibitorsEnabled = savedInstanceState.getBoolean(MYEXHIBITORS_ENABLED);
            matchedExhibitorsEnabled = savedInstanceState.getBoolean(MATCHEDEXBITORS_ENABLED);
            visitedExhibitorsEnabled = savedInstanceState.getBoolean(VISITEDEXHIBITORS_ENABLED);
            featuredExhibitorsEnabled = savedInstanceState.getBoolean(FEATUREDEXHIBITORS_ENABLED);
            scannedExhibitorFilterFlag = savedInstanceState.getBoolean(SCANNEDEXHIBITORS_ENABLED);
            notesExhibitorFlag = savedInstanceState.getBoolean(NOTESEXHIBITORS_ENABLED);
            moreExhibitorsEnabled = savedInstanceState.getBoolean(MORE_EXHIBITORS_ENABLED);
            searchedOrgId = savedInstanceState.getString(SEARCHED_EXHIBITOR);
            highlightEnabled = savedInstanceState.getBoolean(HIGHLIGHT_ENABLED);
        }

        String[] from = new String[]{"company"};
        int[] to = new int[]{R.id.text1};
        // Created without a cursor; populateAdapter supplies one once the user types.
        mAdapter = new SimpleCursorAdapter(this, R.layout.booth_dropdown_list_item, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);


        adImageView = (ImageView) findViewById(R.id.ad_imageview);


        // Pins the current orientation for the length of the load. In landscape the ad also uses
        // CENTER_INSIDE, matching onConfigurationChanged.
        prevOrientation = this.getRequestedOrientation();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }


        settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // When MAPS_LOCATE_ORG_ID is present, the map is found from that exhibitor. Without it,
        // the map name has to come from the MAP_NAME extra.
        Bundle b = this.getIntent().getExtras();
        if (b != null && b.containsKey("MAPS_LOCATE_ORG_ID")) {
            orgId = b.getString("MAPS_LOCATE_ORG_ID");
        }
        // Locate mode needs a map that lists the exhibitor and a booth for it with at least one
        // corner. If either is missing, the activity shows a toast and finishes, and the return
        // stops the rest of the setup from running.
        if (!orgId.equals("0")) {
            mapName = findMapNameForBooth(orgId, "");
            int boothCornerCount = findIsEmptyBooth(orgId);
            if (mapName != null && boothCornerCount != 0) {
                mTitle = mapName;
            } else {
                Toast.makeText(this, R.string.booth_not_found_toast, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {

            // Pass the name of the map as a bundle value when sending activity. Element is named MAP_NAME.
            mapName = b.getString(MAP_NAME);
            // The title is the map name itself, such as "OVERVIEW" for the overview map.
            mTitle = mapName;
        }


        // Passing -1 shows the title without a booth count until a filter result arrives.
        setToolBarTitle(-1);
        getSupportActionBar().show();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Show spinner
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user, so it blocks interaction until
        // finishedLoading dismisses it or onPause cancels it.
        progressDialog.setMessage(getString(R.string.loading_map_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        progressDialog.show();
        routingManager = RoutingManager.getInstance();


        // Every GL instance the surface creates is wrapped in MatrixTrackingGL before the renderer
        // uses it.
        glView = new TouchSurfaceView(this);
        glView.setGLWrapper(new GLSurfaceView.GLWrapper() {
            @Override
            public GL wrap(GL gl) {
                return new MatrixTrackingGL(gl);
            }
        });
        // The renderer gets the exhibitor id only in locate mode.
        if (!orgId.equals("0"))
            renderer = new MapsGLRenderer(this, mapName, orgId);
        else
            renderer = new MapsGLRenderer(this, mapName);
        // After loading, the dialog is dismissed and the saved orientation restored. The tab
        // refresh is posted with runOnUiThread because it touches views. In locate mode the
        // highlight flag passed is false; otherwise it is true.
        renderer.setMapsRendererDelegate(new MapsGLRenderer.MapsRendererDelegate() {
            @Override
            public void finishedLoading() {
                progressDialog.dismiss();
                setRequestedOrientation(prevOrientation);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refreshMapActions();
                        if (!orgId.equals("0"))
                            renderer.highlightFilteredBooths(false);
                        else
                            renderer.highlightFilteredBooths(true);
                    }
                });
            }
        });
        glView.setRenderer(renderer);
        // Zero height with weight 1 makes the map take up all height left over by the other
        // children of the vertical holder.
        glView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // Routes finishedInitializing and finishedRouting to this activity. onPause clears the
        // delegate and onResume sets it again.
        routingManager.setRoutingDelegate(this);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.maps_view_holder);


        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Inserted at index 0, so the map sits above the other views in the holder.
        linearLayout.addView(glView, 0);

        // Get gesture detectors
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());
        // Both detectors are fed every event by TouchSurfaceView.onTouchEvent.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        // Seeds the pinch scale from the renderer's zoom, so the first pinch continues from the
        // current zoom instead of from 1.
        mScaleFactor = renderer.getZoom();

        // The overview map gets its own minimum zoom of 50.
        if (mapName.equals("OVERVIEW")) {
            renderer.setMinZoom(50);
        }


        // If routes for this map are already available, the directions button and tooltip appear
        // at once; otherwise they wait for the finishedInitializing callback.
        if (routingManager.isReady(mapName)) {
            finishedInitializing(mapName);
        } else {
            isInitializing(mapName);
        }

        myExhibitorsTab = (TextView) findViewById(R.id.myExhbitors_tab);
        featuredTab = (TextView) findViewById(R.id.featured_tab);
        visitedTab = (TextView) findViewById(R.id.visited_tab);
        matchedTab = (TextView) findViewById(R.id.matched_tab);
        scannedTab = (TextView) findViewById(R.id.scanned_tab);
        notesTab = (TextView) findViewById(R.id.notes_tab);
        mapsTourLayout = (RelativeLayout) findViewById(R.id.maps_tour_layout);
        moreFiltersTab = (TextView) findViewById(R.id.more_filters_tab);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        tooltipCloseButton = (android.widget.ImageView) findViewById(R.id.tooltip_close_button);
        toolTipLayout = (LinearLayout) findViewById(R.id.include);
        // Both the tooltip and the button stay hidden until routing for this map is ready.
        toolTipLayout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        // Opens RouteActivity. It first clears all filters and highlights, and passes the
        // exhibitor id only in locate mode. The GL view is paused before leaving, and the result
        // arrives under ROUTE_RETURNED_CODE.
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBooths();
                String navMapName = mapName;
                fab.setVisibility(View.GONE);
                toolTipLayout.setVisibility(View.GONE);
                Intent routerIntent = new Intent(MapsActivity.this, RouteActivity.class);
                routerIntent.putExtra("MAP_NAME", navMapName);
                if (!orgId.equals("0")) {
                    Bundle extras = new Bundle();
                    extras.putString("MAPS_LOCATE_ORG_ID", orgId);
                    routerIntent.putExtras(extras);
                    AppTracker.TrackEventFindDirection();

                } else AppTracker.TrackEventWayFinding();
                glView.onPause();
                startActivityForResult(routerIntent, ROUTE_RETURNED_CODE);
            }
        });

        // Closing the tooltip also turns off the wayfinding tour through AttendeeApp, so
        // finishedInitializing will not show it again.
        tooltipCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toolTipLayout.setVisibility(View.GONE);
                AttendeeApp.setWayFindingTourEnabled(false);

            }
        });
        // The tour overlay is shown only until it has been tapped once.
        showTour();

        // All seven tabs share onClick, which tells them apart by view id.
        myExhibitorsTab.setOnClickListener(this);
        featuredTab.setOnClickListener(this);
        visitedTab.setOnClickListener(this);
        matchedTab.setOnClickListener(this);
        scannedTab.setOnClickListener(this);
        notesTab.setOnClickListener(this);
        moreFiltersTab.setOnClickListener(this);


        // The featured, matched and my-exhibitors tabs appear only when the data or the show
        // settings support them.
        if (ManagedObjectContext.getInstance().isFeaturedExhibitorsAvailable()) {
            featuredTab.setVisibility(View.VISIBLE);
        }
        if (AttendeeApp.isExhibitorMatchEnabled()) {
            matchedTab.setVisibility(View.VISIBLE);
        }
        if (Show.getShow(ManagedObjectContext.getInstance()).getIsMyExhibitorEnabled())
            myExhibitorsTab.setVisibility(View.VISIBLE);
        else myExhibitorsTab.setVisibility(View.GONE);

        // selectedFilterItems must exist before clearMoreFilter, which clears its map.
        // showFilterTab then sets the visibility of the scanned and notes tabs.
        selectedFilterItems = new FilterItem();
        clearMoreFilter();
        showFilterTab();

    }

    /**
     * Shows the tour overlay until the first tap on it, then records that it has been shown.
     */
    private void showTour() {
        if (!AttendeeApp.isMapsTourShown()) {
            mapsTourLayout.setVisibility(View.VISIBLE);
            mapsTourLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttendeeApp.setMapsTourShown(true);
                    mapsTourLayout.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Scans every map in BlockDataSource in key-set order and returns the key of the first map
     * holding an exhibit whose org id equals orgId or whose subtitle equals boothId. An empty
     * argument disables that test; for example, ("", "A12") matches only by subtitle "A12".
     * Returns null when nothing matches.
     */
    private String findMapNameForBooth(String orgId, String boothId) {
        Map<String, ArrayList<BlockDataSource.ExhibitData>> dataMap = BlockDataSource.getInstance().getData();
        ArrayList<String> mapKeysArrayList = new ArrayList<>(dataMap.keySet());
        ArrayList<BlockDataSource.ExhibitData> exhibitDataArrayList;
        for (int i = 0; i < mapKeysArrayList.size(); i++) {
            String mapName = mapKeysArrayList.get(i);
            exhibitDataArrayList = dataMap.get(mapName);
            for (BlockDataSource.ExhibitData exhibit : exhibitDataArrayList) {
                if ((!orgId.equals("") && exhibit.getOrgId().equals(orgId)) || (!boothId.equals("") && exhibit.getSubtitle().equals(boothId))) {
                    return mapName;
                }

            }
        }
        return null;
    }

    /**
     * Returns the corner count of the first exhibit with this org id that has any corners, or 0
     * when there is none. onCreate treats 0 as "booth not found".
     */
    private int findIsEmptyBooth(String orgId) {
        Map<String, ArrayList<BlockDataSource.ExhibitData>> dataMap = BlockDataSource.getInstance().getData();
        ArrayList<String> mapKeysArrayList = new ArrayList<>(dataMap.keySet());
        ArrayList<BlockDataSource.ExhibitData> exhibitDataArrayList;
        for (int i = 0; i < mapKeysArrayList.size(); i++) {
            String mapName = mapKeysArrayList.get(i);
            exhibitDataArrayList = dataMap.get(mapName);
            for (BlockDataSource.ExhibitData exhibit : exhibitDataArrayList) {
                if (exhibit.getOrgId().equals(orgId) && (exhibit.getCorners().length != 0)) {
                    return exhibit.getCorners().length;
                }

            }
        }
        return 0;
    }

    /**
     * The screen view is recorded before the superclass start runs.
     */
    @Override
    protected void onStart() {
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.maps_info_screen));
        super.onStart();
    }

    /**
     * When no result came back, the GL view is cycled through pause and resume here; when a result
     * came back, onActivityResult has already done this. Route readiness is checked again because
     * the delegate was cleared in onPause, and the dialog is reshown while the renderer is marked
     * as not drawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ifResultReturned) {
            Log.d("MapsActivity", "No calling activity");
            glView.onPause();
            glView.onResume();
        }
        ifResultReturned = false;

        routingManager.setRoutingDelegate(this);
        if (routingManager.isReady(mapName)) {
            finishedInitializing(mapName);
        }

        if(!progressDialog.isShowing())
            progressDialog.show();
        renderer.setDrawn(false);

        updateSponsor();

    }

    /**
     * Releases the renderer's objects, detaches from routing, stops the banner timer and hides the
     * directions UI. onResume brings the directions UI back through finishedInitializing once
     * routes are ready.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
        // Clean up the buffers
        renderer.clearObjects();

        // Clear all old runnables
        sponsorRotation = null;

        // Clear delegate for routing
        routingManager.setRoutingDelegate(null);

        // Stop the rotation of sponsors
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressDialog != null)
            progressDialog.cancel();
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
        if (toolTipLayout != null) {
            toolTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rotation runs only when there is more than one sponsor. The timer task runs on the Timer
     * thread, so it posts to adImageView to change the banner on the UI thread. The first run and
     * the period both wait banner_rotation_duration.
     */
    private void updateSponsor() {
        // Check for next sponsor
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

        // With no sponsor to show, the banner is hidden and no timer is set up.
        if (displayedSponsor != null) {

            // Each tick advances to the next sponsor before redrawing.
            sponsorRotation = new Runnable() {
                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };


            // The timer thread only posts the runnable; displayBanner itself runs on the UI
            // thread.
            TimerTask rotationTimerTask = new TimerTask() {

                @Override
                public void run() {
                    adImageView.post(sponsorRotation);
                }
            };

            // The timer is only created when none exists, so repeated resumes never stack timers.
            // A single sponsor is shown once, without rotation.
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(rotationTimerTask, getResources().getInteger(R.integer.banner_rotation_duration),
                            getResources().getInteger(R.integer.banner_rotation_duration));

                    displayBanner();
                }
            } else {
                displayBanner();
            }
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the banner when there is no sponsor; otherwise Ion loads the sponsor's server image
     * into the view.
     */
    private void displayBanner() {
        if (displayedSponsor != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion
                    .with(this)
                    .load(displayedSponsor.getServerLocation())
                    .intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * The settings item needs a signed-in user, and the scan item also needs a camera and the
     * myExhibitorsEnabled setting. The filter icon is only changed when filters apply here at all;
     * it becomes the reset icon when any flag or criteria id is active. The search view is then
     * wired to the suggestion adapter.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        }
        boolean myExhibitorsOn = settings.getBoolean("myExhibitorsEnabled", false);
        if (getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && myExhibitorsOn && AttendeeApp.isUserAuthenticated()) {
            menu.findItem(
                    R.id.scan_exhibitors_menu_item).setVisible(true);
        }
        if (myExhibitorsEnabled || visitedExhibitorFilterFlag ||
                scannedExhibitorFilterFlag || recommendedExhibitorFlag || notesExhibitorFlag
                || featuredExhibitorFlag ||
                ManagedObjectContext.getInstance().getListForType(ProductCategory.class).size() > 0 ||
                (BlockDataSource.getInstance().isDataLoaded() && BlockDataSource.getInstance().getData().size() > 1)) {
            (menu.findItem(R.id.filter_menu_item)).setIcon((myExhibitorsEnabled || visitedExhibitorFilterFlag ||
                    scannedExhibitorFilterFlag || recommendedExhibitorFlag ||
                    featuredExhibitorFlag || notesExhibitorFlag || selectedFilterCriteriaIds.size() > 0)
                    ? R.drawable.icon_actionbar_filter_reset_off
                    : R.drawable.icon_actionbar_filter_off);
        }


        MenuItem item = menu.findItem(R.id.search_menu_item);
        menu.findItem(R.id.search_menu_item).setVisible(true);

        searchView = (SearchView) item.getActionView();
        searchView.setSuggestionsAdapter(mAdapter);
        searchView.setIconifiedByDefault(false);
        // The close button is looked up by its view id only on Honeycomb and later; tapping it
        // clears the query and drops the searched booth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

            if (closeButton != null) {
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setQuery("", false);
                        searchedOrgId = null;

                    }
                });
            }
        }

        // Returning true from onSuggestionSelect consumes suggestion selection, so it does nothing
        // further.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                orgId = "0";
                AppTracker.TrackEventMapsSearch();
                // Positions in the suggestion list match rows in boothCursor because
                // populateAdapter gave the adapter this same cursor.
                boothCursor.moveToPosition(position);
                String booth_orgID = boothCursor.getString(boothCursor.getColumnIndex("org_id"));
                String boothNumber = boothCursor.getString(boothCursor.getColumnIndex("boothNumber"));
                // When no map list comes back, boothOrg stays null and the booth-not-found toast
                // is shown.
                ArrayList<BlockDataSource.ExhibitData> exhibitDataArrayList = BlockDataSource.getInstance().getData().get(findMapNameForBooth(booth_orgID, boothNumber));
                BlockDataSource.ExhibitData boothOrg = null;
                if (exhibitDataArrayList != null)
                    for (BlockDataSource.ExhibitData exhibit : exhibitDataArrayList) {
                        if ((!TextUtils.isEmpty(booth_orgID) && exhibit.getOrgId().equals(booth_orgID)) || (!TextUtils.isEmpty(boothNumber) && exhibit.getSubtitle().equals(boothNumber))) {
                            boothOrg = exhibit;
                            break;
                        }
                    }

                if (boothOrg != null) {

                    // Booths without an org id are keyed by their subtitle; for example, an
                    // unassigned booth "B7" is stored as "B7".
                    if (TextUtils.isEmpty(boothOrg.getOrgId()))
                        searchedOrgId = boothOrg.getSubtitle();
                    else
                        searchedOrgId = boothOrg.getOrgId();
                    searchView.setQuery(boothOrg.getTitle(), false);
                    clearBooths();
                    HashSet<String> exhibitorIds = new HashSet<String>();
                    exhibitorIds.add(searchedOrgId);
                    renderer.setFilteredExhibitors(exhibitorIds);
                    // Uses the same false value that refreshMaps will pass later while
                    // searchedOrgId is set.
                    highlightEnabled = false;
                    renderer.highlightFilteredBooths(highlightEnabled);


                }

                if (boothOrg != null)
                    renderer.centerOnIndividualBooth(boothOrg);
                else
                    Toast.makeText(MapsActivity.this, R.string.booth_not_found_toast, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Submitting does nothing beyond the default (returns false); only text changes drive the
        // suggestion list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Doubles apostrophes because populateAdapter places the text inside a quoted LIKE
                // literal, so "O'Neil" becomes "O''Neil".
                String filterText = newText.replaceAll("'", "''");
                if (!isDataUpdateFinish) {
                    query = filterText;
                }
                // Non-empty text requeries suggestions. Clearing the text, when not in locate
                // mode, brings back the filter-based highlight.
                if (filterText.length() > 0) {
                    populateAdapter(filterText);
                } else {
                    if(renderer!=null){
                        if(orgId.equals("0")){
                            renderer.setFilteredExhibitors(getExhibitorsFilterIds());
                            renderer.highlightFilteredBooths(true);
                        }

                    }
                }
                return false;
            }
        });

        // Restore the last typed query into the search view shortly after the menu is prepared
        searchView.postDelayed(new Runnable() {
            // Waits 500 ms, then puts the remembered query back into the search view.
            @Override
            public void run() {
                if (searchView != null && !TextUtils.isEmpty(query))
                    searchView.setQuery(query, false);
            }
        }, 500);
        // Clearing the flag lets the next typed text be remembered again.
        isDataUpdateFinish = false;
        return true;
    }


    /**
     * Home closes the screen. Settings and scan pause the GL view before leaving, and the scan
     * result comes back with request code 0, which onActivityResult handles only through its
     * shared steps. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.settings_menu_item:
                Intent settingsIntent = new Intent(this,
                        SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                glView.onPause();
                startActivity(settingsIntent);
                break;

            case R.id.scan_exhibitors_menu_item:
                Intent scanIntent = new Intent(this,
                        CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                glView.onPause();
                startActivityForResult(scanIntent, 0);
                break;
        }
        return true;
    }

    /**
     * Clears the filter-screen flags and inClause. The tab flags, myExhibitorsEnabled and
     * featuredExhibitorFlag are left as they are.
     */
    private void resetExhibitorMapFlag() {
        visitedExhibitorFilterFlag = false;
        scannedExhibitorFilterFlag = false;
        recommendedExhibitorFlag = false;
        notesExhibitorFlag = false;
        inClause = "";
    }

    /**
     * Runs for every launched activity, so the GL view is cycled here and onResume skips its own
     * cycle. A cancelled result switches the more-filters tab off. The filter result rebuilds the
     * flags and inClause from the returned selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ifResultReturned = true;

        glView.onPause();
        glView.onResume();
        if (resultCode == Activity.RESULT_CANCELED) {
            moreExhibitorsEnabled = false;
            refreshMoreExhibitorsTab();
        } else if (resultCode == ROUTE_RETURNED_CODE) {
            renderer.setZoom(1.5f);

        }
        // Only the filter screen's result is handled below; other request codes stop after the
        // shared steps above.
        switch (requestCode) {
            case AttendeeAppConstants.MAPS_FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    // The count from the filter screen is shown straight away;
                    // getExhibitorsFilterIds overwrites it during updateBooths.
                    mExhibitorsCount = Integer.valueOf(intent.getIntExtra("selectedFiltersCount", 0));
                    setToolBarTitle(mExhibitorsCount);

                    // Resetting first means flags and ids left over from the previous selection do
                    // not survive; inClause starts empty before it is rebuilt below.
                    resetExhibitorMapFlag();
                    selectedFilterCriteriaIds = new ArrayList<String>();
                    ArrayList<String> tempSPCValue = new ArrayList<String>();
                    ArrayList<String> tempPRDValue = new ArrayList<String>();
                    ArrayList<String> tempMAPValue = new ArrayList<String>();

                    // The returned object replaces the local selection, so onClick later sends
                    // this same set back to the filter screen.
                    selectedFilterItems = (FilterItem) intent.getSerializableExtra("selectedFilters");
                    orgId = "0";
                    renderer.highlightFilteredBooths(true);
                    // An empty selection only flips the more-filters tab off again and leaves the
                    // map as it is.
                    if (selectedFilterItems.getSelectedFilters().size() == 0) {
                        moreExhibitorsEnabled = !moreExhibitorsEnabled;
                        refreshMoreExhibitorsTab();
                        break;
                    }
                    // Each selected key is resolved to its filter master. Flag types switch a flag
                    // on, while value types collect their chosen ids per family.
                    for (String key : selectedFilterItems.getSelectedFilters().keySet()) {

                        FilterMaster filterMaster = ManagedObjectContext.getInstance().findFilterMasterByUID(key);
                        switch (filterMaster.getFilterType()) {
                            case "EXH_FEA":
                                featuredExhibitorFlag = true;
                                break;
                            case "EXH_SCAN":
                                scannedExhibitorFilterFlag = true;
                                break;
                            case "EXH_MINE":
                                myExhibitorsEnabled = true;
                                break;

                            case "EXH_VISIT":
                                visitedExhibitorFilterFlag = true;
                                break;

                            case "EXH_NOTE":
                                notesExhibitorFlag = true;
                                break;
                            case "EXH_MATCH":
                                recommendedExhibitorFlag = true;
                                break;

                            case "EXH_MAPS":
                                ArrayList<String> tempselectedSpcFilterList3 = selectedFilterItems.get(key).mSelectedValueIds;
                                if (tempselectedSpcFilterList3.size() > 0) {
                                    tempMAPValue.addAll(tempselectedSpcFilterList3);
                                }
                                break;
                            case "EXH_PCT":

                                ArrayList<String> tempselectedSpcFilterList2 = selectedFilterItems.get(key).mSelectedValueIds;
                                if (tempselectedSpcFilterList2.size() > 0) {
                                    tempPRDValue.addAll(tempselectedSpcFilterList2);
                                }
                                break;
                            case "EXH_ADD":

                                ArrayList<String> tempselectedSpcFilterList = selectedFilterItems.get(key).mSelectedValueIds;
                                if (tempselectedSpcFilterList.size() > 0) {
                                    tempSPCValue.addAll(tempselectedSpcFilterList);
                                }
                                break;

                            default:
                                break;
                        }

                    }
                    // The scanned and notes tabs now reflect flags the filter screen may have set.
                    refreshScannedTab();
                    refreshNotesTab();
                    showFilterTab();

                    // Families combine as an intersection. The first non-empty family seeds the
                    // list and later ones keep only common ids; for example, products {p1,p2} then
                    // maps {p2,m1} leaves {p2}. If an intersection empties the list, the next
                    // family seeds it again.
                    if (tempPRDValue.size() > 0) {
                        if (selectedFilterCriteriaIds.size() > 0)
                            selectedFilterCriteriaIds.retainAll(tempPRDValue);
                        else
                            selectedFilterCriteriaIds.addAll(tempPRDValue);
                    }
                    if (tempMAPValue.size() > 0) {
                        if (selectedFilterCriteriaIds.size() > 0)
                            selectedFilterCriteriaIds.retainAll(tempMAPValue);
                        else
                            selectedFilterCriteriaIds.addAll(tempMAPValue);
                    }
                    if (tempSPCValue.size() > 0) {
                        if (selectedFilterCriteriaIds.size() > 0)
                            selectedFilterCriteriaIds.retainAll(tempSPCValue);
                        else
                            selectedFilterCriteriaIds.addAll(tempSPCValue);
                    }
                    // Each id is quoted and escaped for SQL and followed by a comma; for example,
                    // ids a and b give "'a','b',".
                    if (selectedFilterCriteriaIds.size() > 0) {
                        for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                            inClause = inClause + DatabaseUtils.sqlEscapeString(selectedFilterCriteriaIds.get(i)) + ",";
                        }
                    } else inClause = "";

                    // Drops the trailing comma, so "'a','b'," becomes "'a','b'"; an empty string
                    // stays empty.
                    inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
                    updateBooths();

                } else {
                    setToolBarTitle(-1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Joins the current filter ids with commas for locateBooths, which splits them again. Calling
     * getExhibitorsFilterIds also updates the booth count in the title.
     */
    private void updateBooths() {
        String locateBooth_id = "";
        for (String uid : getExhibitorsFilterIds()) {
            locateBooth_id += uid + ",";
        }
        if (locateBooth_id.length() > 0)
            locateBooths(locateBooth_id.substring(0, locateBooth_id.length() - 1));
        else locateBooths("");
    }

    /**
     * A non-empty list highlights exactly those exhibitors. An empty list clears the renderer's
     * set and turns the highlight off. In both cases refreshMaps then sets the renderer's set
     * again, from searchedOrgId or a fresh filter query, together with highlightEnabled.
     */
    private void locateBooths(String locateBooth_id) {
        if (!TextUtils.isEmpty(locateBooth_id)) {
            Log.d("locateBooth_id", locateBooth_id);
            highlightEnabled = true;
            String[] arrOfStr;
            // A single id with no comma becomes a one-element array.
            arrOfStr = locateBooth_id.contains(",")
                    ? locateBooth_id.split(",") : new String[]{locateBooth_id};
            specialFilteredExhibitors.clear();
            Collections.addAll(specialFilteredExhibitors, arrOfStr);
            renderer.setFilteredExhibitors(specialFilteredExhibitors);
            renderer.highlightFilteredBooths(true);
        } else {
            refreshMoreExhibitorsTab();
            renderer.setFilteredExhibitors(new HashSet<String>());
            renderer.highlightFilteredBooths(false);
        }
        refreshMaps();

    }

    /**
     * Called before opening routing. It switches off every tab and filter flag, clears inClause
     * and the selected filters, then redraws the tabs and, outside locate mode, the map with no
     * filter.
     */
    private void clearBooths() {
        moreExhibitorsEnabled = false;
        refreshMoreExhibitorsTab();
        resetExhibitorMapFlag();
        specialFilteredExhibitors.clear();
        selectedFilterItems.getSelectedFilters().clear();
        highlightEnabled = true;
        renderer.highlightFilteredBooths(highlightEnabled);
        // resetAllFlags sets highlightEnabled back to false after the true value was passed to the
        // renderer above.
        resetAllFlags();
        refreshMapActions();
    }

    /**
     * Clears the scanned, notes and filter-screen state; it runs during onCreate and when the
     * more-filters tab is switched off. Tab flags such as myExhibitorsEnabled stay as they are.
     */
    private void clearMoreFilter() {
        inClause = "";
        notesExhibitorFlag = false;
        scannedExhibitorFilterFlag = false;
        specialFilteredExhibitors.clear();
        selectedFilterItems.getSelectedFilters().clear();
        highlightEnabled = false;
        renderer.highlightFilteredBooths(highlightEnabled);
        // The renderer ends with highlighting on, even though highlightEnabled stays false.
        renderer.highlightFilteredBooths(true);
        refreshScannedTab();
        refreshNotesTab();
    }

    /**
     * Switches off every tab flag, recommendedExhibitorFlag and highlightEnabled. inClause and the
     * selected filters are not touched here.
     */
    private void resetAllFlags() {
        myExhibitorsEnabled = false;
        visitedExhibitorsEnabled = false;
        featuredExhibitorsEnabled = false;
        recommendedExhibitorFlag = false;
        matchedExhibitorsEnabled = false;
        highlightEnabled = false;
        moreExhibitorsEnabled = false;
        scannedExhibitorFilterFlag = false;
        notesExhibitorFlag = false;

    }


    /**
     * Distance between the first two pointers; for example, (0,0) and (30,40) give 50. The event
     * must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Averages the first two pointers; for example, (0,0) and (30,40) give (15,20).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /**
     * Returning true from onDown lets the detector keep tracking the gesture so that taps and
     * double-taps are reported.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Adds one zoom step only while the result stays below the maximum; for example, with a
         * maximum of 4, zoom 2 becomes 3, but 3.5 is left as it is. The pinch scale is synced so
         * the next pinch continues from here.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (renderer.getZoom() + 1 < renderer.getMaxZoom())
                renderer.setZoom(renderer.getZoom() + 1);
            mScaleFactor = renderer.getZoom();
            return true;
        }

        /**
         * Converts the tapped screen point into map coordinates through the renderer's view ray.
         * Every exhibit on the current map whose rectangle contains that point is logged and
         * tracked, and those with a stored exhibitor open its info screen.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //Recognized touch event, so get the x, y coordinate and convert it to a point in the view
            float pT[] = {e.getX(), e.getY()};

            //Get the ray from origin to the point touched
            float rayPt[] = renderer.getViewRay(pT);

            Map<String, ArrayList<BlockDataSource.ExhibitData>> dataMap = BlockDataSource.getInstance().getData();
            ArrayList<String> mapKeysArrayList = new ArrayList<>(dataMap.keySet());

            //Iterate through the values and test for positive values inside object

            ArrayList<BlockDataSource.ExhibitData> exhibitDataArrayList;
            // Only the exhibits of the map on screen are tested.
            exhibitDataArrayList = dataMap.get(mapName);
            for (BlockDataSource.ExhibitData exhibit : exhibitDataArrayList) {

                if (exhibit.getRect().contains(rayPt[0], rayPt[1])) {
                    Log.i("V3", "<<----Recognised a tap!!! on orgId:" + exhibit.getOrgId());
                    AppTracker.TrackEventBoothSelection(exhibit.getOrgId());

                    Exhibitor cuExhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(exhibit.getOrgId());
                    if (cuExhibitor != null) {
                        glView.onPause();
                        Intent boothIntent = new Intent(MapsActivity.this, ExhibitorInfoActivity.class);
                        boothIntent.putExtra("uid", exhibit.getOrgId());
                        startActivity(boothIntent);
                    }
                }
            }


            return true;
        }


    }

    /**
     * Multiplies the running scale by each pinch step and clamps it between the renderer's limits;
     * for example, 3 × 1.5 = 4.5 becomes 4 when the maximum is 4.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(renderer.getMinZoom(), Math.min(mScaleFactor, renderer.getMaxZoom()));
            renderer.setZoom(mScaleFactor);
            return true;
        }
    }

    /**
     * Passes each touch to both gesture detectors, then applies its own drag logic and asks for a
     * redraw. Returning true keeps the rest of the gesture's events coming to this view.
     */
    class TouchSurfaceView extends GLSurfaceView {
        public TouchSurfaceView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            // Masking drops the pointer index bits, so the second-finger down and up actions match
            // for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Fingers 10 px apart or closer do not start zoom mode.
                    if (oldDist > 10f) {
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if(start.x == event.getX() && start.y == event.getY()) {
                    }
                    break;

                // Lifting any extra finger ends both drag and zoom until the next first-finger
                // down.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The pan offset is divided by the zoom, since zoom/zoom² = 1/zoom. For
                    // example, at zoom 2 a 40 px drag to the right gives start.x − x = −40, and
                    // the center's x grows by 40 × 2/4 = 20. The y offset is applied with the
                    // opposite sign.
                    if (mode == DRAG) {
                        float currentScale = renderer.getZoom() * renderer.getZoom();
                        float newCenterX = renderer.getCenter().x - (start.x - event.getX())*(renderer.getZoom()/currentScale);
                        float newCenterY = renderer.getCenter().y + (start.y - event.getY())*(renderer.getZoom()/currentScale);
                        renderer.setCenterX(newCenterX);
                        renderer.setCenterY(newCenterY);
                        // Moving the anchor makes the next move use only the new offset.
                        start.set(event.getX(), event.getY());
                    }

                    break;

                default:
                    break;
            }

            // Redraw
            requestRender();

            // Return true for continual events to the OS
            return true;
        }

    }

    /**
     * Finger spacing measured when a second pointer lands; it is compared with 10 px.
     */
    float oldDist;

    /**
     * Clears the routes and removes the maps data that onCreate loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (routingManager != null)
            routingManager.clearRoutes();
        ManagedObjectContext.getInstance().removeMapsData();
    }


    /**
     * Nothing is shown while routes load; the directions button stays hidden until
     * finishedInitializing.
     */
    @Override
    public void isInitializing(String mapName) {
    }

    /**
     * Ignores other maps. It is called by the routing manager and also directly from onCreate and
     * onResume, so the view changes are posted with runOnUiThread. The tooltip appears only while
     * the wayfinding tour is enabled.
     */
    @Override
    public void finishedInitializing(String mapName) {
        if (mapName.equals(this.mapName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toolTipLayout != null && AttendeeApp.isWayFindingTourEnabled())
                        toolTipLayout.setVisibility(View.VISIBLE);
                    if (fab != null) {
                        fab.setVisibility(View.VISIBLE);
                    }

                }
            });

        }
    }

    @Override
    public void routingUnderProgress(String startLocation, String endLocation) {

    }

    /**
     * Brings the directions button back once a route has finished.
     */
    @Override
    public void finishedRouting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fab != null) {
                    fab.setVisibility(View.VISIBLE);
                }


            }
        });
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
        super.dataUpdateDidFinish(notificationKey);
        // Stops onQueryTextChange from replacing the remembered query until the next menu
        // preparation clears the flag.
        isDataUpdateFinish = true;

    }


    /**
     * The ad banner is handled first. For the tabs, guests may only use the featured and
     * more-filters tabs; any other tab shows a sign-in toast. A tab click clears the search,
     * toggles its flag, and then highlights the recomputed filter set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_imageview) {
            if (displayedSponsor != null) {
                // Ad type 0 links to a web site, anything else to an exhibitor
                if (displayedSponsor.getAdType() == 0) {
                    if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
                        glView.onPause();
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // nothing was started, so this screen stays and its map runs on
                            glView.onResume();
                        }
                    } else {
                        new AttendeeAlertDialog(this, 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
                    }
                } else {
                    // For non-web ads the target holds an exhibitor uid, which must exist before
                    // its info screen opens; otherwise an error dialog is shown.
                    String exhibitorId = displayedSponsor.getTarget();
                    if (ManagedObjectContext.getInstance().findExhibitorByUID(exhibitorId) != null) {
                        Intent intent = new Intent(this

                                , ExhibitorInfoActivity.class);
                        intent.putExtra("uid", exhibitorId);
                        glView.onPause();
                        startActivity(intent);
                    } else {
                        new AttendeeAlertDialog(this, 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
                    }
                }
            }
            return;
        }
        // Stops the click before any flag changes, so a guest's tap leaves the map as it is.
        if (!AttendeeApp.isUserAuthenticated() && v.getId()!=R.id.featured_tab && v.getId() != R.id.more_filters_tab) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_message), Toast.LENGTH_SHORT).show();
            return;
        }

        // Dropping the searched booth lets refreshMaps use the filter ids again.
        searchView.setQuery("", false);
        searchedOrgId = null;

        switch (v.getId()) {

            case R.id.myExhbitors_tab:
                AppTracker.TrackEventMyExhibitorMaps();
                myExhibitorsEnabled = !myExhibitorsEnabled;
                refreshMyExhibitorsTab();
                break;
            case R.id.matched_tab:
                AppTracker.TrackEventMatchedExhibitorMaps();
                matchedExhibitorsEnabled = !matchedExhibitorsEnabled;
                refreshMatchedExhibitorsTab();
                break;
            case R.id.visited_tab:
                AppTracker.TrackEventVisitedExhibitorMaps();
                visitedExhibitorsEnabled = !visitedExhibitorsEnabled;
                refreshVisitedExhibitorsTab();
                break;
            case R.id.featured_tab:
                AppTracker.TrackEventFeaturedExhibitorMaps();
                featuredExhibitorsEnabled = !featuredExhibitorsEnabled;
                refreshFeaturedExhibitorsTab();
                break;

            case R.id.scanned_tab:
                // The scanned and notes tabs also add or remove their entry in
                // selectedFilterItems, so the filter screen sees the same choice.
                scannedExhibitorFilterFlag = !scannedExhibitorFilterFlag;
                refreshScannedTab();

                if (scannedExhibitorFilterFlag) {
                    // The type is passed already quoted because addSelectedMapsFilter places it
                    // inside an SQL IN list.
                    addSelectedMapsFilter("'EXH_SCAN'");
                } else {
                    removeSelectedMapsFilter();
                }
                break;
            case R.id.notes_tab:
                notesExhibitorFlag = !notesExhibitorFlag;
                refreshNotesTab();
                if (notesExhibitorFlag) {
                    addSelectedMapsFilter("'EXH_NOTE'");
                } else {
                    removeSelectedMapsFilter();
                }
                break;

            // Turning the tab on opens the filter screen with the current selection; turning it
            // off clears the filter-screen state.
            case R.id.more_filters_tab:
                AppTracker.TrackEventMoreFilterMaps();
                moreExhibitorsEnabled = !moreExhibitorsEnabled;
                refreshMoreExhibitorsTab();
                if (moreExhibitorsEnabled) {
                    glView.onPause();
                    Intent filterIntent = new Intent(this, FilterActivity.class);
                    filterIntent.putExtra("selectedFilters", selectedFilterItems);
                    filterIntent.putExtra("filterPageType", AttendeeAppConstants.MAPS_FILTERS);
                    // isShown is true only when the tab is visible on screen; the disable extras
                    // are set to true when the matching tab is shown.
                    if (scannedTab.isShown()) {
                        filterIntent.putExtra("disableScannedFilter", true);

                    } else {
                        filterIntent.putExtra("disableScannedFilter", false);

                    }
                    if (notesTab.isShown()) {
                        filterIntent.putExtra("disableNotesFilter", true);

                    } else {
                        filterIntent.putExtra("disableNotesFilter", false);

                    }
                    startActivityForResult(filterIntent, AttendeeAppConstants.MAPS_FILTER_REQUEST_CODE);
                } else {
                    clearMoreFilter();
                }
                break;
            default:
                break;

        }
        // Every tab path ends by switching highlighting on and recomputing the booths.
        highlightEnabled = true;
        renderer.highlightFilteredBooths(highlightEnabled);
        updateBooths();
    }

    /**
     * Closes the screen directly.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Looks up booths on the current map whose company or booth number contains the text; for
     * example, "A1" matches booth "A12". The map name is escaped with sqlEscapeString, and the
     * text arrives with its apostrophes already doubled. The cursor is kept in boothCursor for the
     * suggestion click.
     */
    private void populateAdapter(String query) {
        String booth_select = "place=" + DatabaseUtils.sqlEscapeString(mapName) + " AND " +
                "(company like '%" + query + "%' OR boothNumber like '%" + query + "%')";
        boothCursor = ManagedObjectContext.getInstance().query(Booth.class, null, booth_select, null);
        if (null != boothCursor && !boothCursor.isClosed()) {
            // changeCursor closes the adapter's previous cursor.
            mAdapter.changeCursor(boothCursor);
        }
    }

    /**
     * Writes exactly the keys that onCreate reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(MYEXHIBITORS_ENABLED, myExhibitorsEnabled);
        savedInstanceState.putBoolean(MATCHEDEXBITORS_ENABLED, matchedExhibitorsEnabled);
        savedInstanceState.putBoolean(VISITEDEXHIBITORS_ENABLED, visitedExhibitorsEnabled);
        savedInstanceState.putBoolean(FEATUREDEXHIBITORS_ENABLED, featuredExhibitorsEnabled);
        savedInstanceState.putBoolean(SCANNEDEXHIBITORS_ENABLED, scannedExhibitorFilterFlag);
        savedInstanceState.putBoolean(NOTESEXHIBITORS_ENABLED, notesExhibitorFlag);
        savedInstanceState.putBoolean(MORE_EXHIBITORS_ENABLED, moreExhibitorsEnabled);
        savedInstanceState.putBoolean(HIGHLIGHT_ENABLED, highlightEnabled);
        savedInstanceState.putString(SEARCHED_EXHIBITOR, searchedOrgId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Redraws the tab backgrounds. The map highlight is refreshed only outside locate mode, so a
     * located booth keeps its highlight.
     */
    private void refreshMapActions() {

        refreshMyExhibitorsTab();
        refreshMatchedExhibitorsTab();
        refreshVisitedExhibitorsTab();
        refreshFeaturedExhibitorsTab();
        refreshMoreExhibitorsTab();
        if (orgId.equals("0"))
            refreshMaps();
    }

    /**
     * A searched booth takes priority over the filters; otherwise the renderer gets the current
     * filter ids. Either way, highlightEnabled decides how the renderer highlights them.
     */
    private void refreshMaps() {
        if (searchedOrgId != null) {
            HashSet<String> exhibitorIds = new HashSet<String>();
            exhibitorIds.add(searchedOrgId);
            renderer.setFilteredExhibitors(exhibitorIds);
            renderer.highlightFilteredBooths(highlightEnabled);
        } else {
            HashSet<String> exhibitorIds = getExhibitorsFilterIds();
            renderer.setFilteredExhibitors(exhibitorIds);
            renderer.highlightFilteredBooths(highlightEnabled);

        }

    }


    /**
     * An enabled tab uses the toolbar background color and a disabled one uses black; the featured
     * and my-exhibitors tabs also switch their FontAwesome symbol.
     */
    private void refreshFeaturedExhibitorsTab() {

        featuredTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                featuredExhibitorsEnabled ? R.color.toolbarBackgroundColor : R.color.black));

        ((FontAwesomeTextView) featuredTab).setSymbol(featuredExhibitorsEnabled ?
                getResources().getString(R.string.fa_featured_on) : getResources().getString(R.string.fa_featured_off));

    }

    private void refreshVisitedExhibitorsTab() {

        visitedTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                visitedExhibitorsEnabled ? R.color.toolbarBackgroundColor : R.color.black));

    }

    private void refreshMatchedExhibitorsTab() {

        matchedTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                matchedExhibitorsEnabled ? R.color.toolbarBackgroundColor : R.color.black));
    }


    private void refreshMyExhibitorsTab() {
        myExhibitorsTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                myExhibitorsEnabled ? R.color.toolbarBackgroundColor : R.color.black));

        ((FontAwesomeTextView) myExhibitorsTab).setSymbol(myExhibitorsEnabled ?
                getResources().getString(R.string.fa_myexhibitors_on) : getResources().getString(R.string.fa_myexhibitors_off));
        
    }

    /**
     * Only the background color follows the flag; the same symbol is set in both states.
     */
    private void refreshScannedTab() {
        scannedTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                scannedExhibitorFilterFlag ? R.color.toolbarBackgroundColor : R.color.black));
        ((FontAwesomeTextView) scannedTab).setSymbol(scannedExhibitorFilterFlag ?
                getResources().getString(R.string.fa_scan) : getResources().getString(R.string.fa_scan));
    }

    private void refreshNotesTab() {
        notesTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                notesExhibitorFlag ? R.color.toolbarBackgroundColor : R.color.black));
        ((FontAwesomeTextView) notesTab).setSymbol(notesExhibitorFlag ?
                getResources().getString(R.string.fa_note) : getResources().getString(R.string.fa_note));
    }

    private void refreshMoreExhibitorsTab() {
        moreFiltersTab.setBackgroundColor(getApplicationContext().getResources().getColor(
                moreExhibitorsEnabled ? R.color.toolbarBackgroundColor : R.color.black));
        ((FontAwesomeTextView) moreFiltersTab).setSymbol(moreExhibitorsEnabled ?
                getResources().getString(R.string.fa_more) : getResources().getString(R.string.fa_more));
    }

    /**
     * Resets the ad's scale type for the new orientation and recomputes the tab visibility, which
     * depends on it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        showFilterTab();
    }


    /**
     * Builds the exhibitor query from the active flags and inClause. It returns the matching uids
     * and also updates the booth count shown in the title. With no filter active it returns an
     * empty set and shows a title without a count.
     */
    private HashSet<String> getExhibitorsFilterIds() {

        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        HashSet<String> exhibitorIdList = new HashSet<>();
        try {
            // Every clause ends in " AND " so the next one can follow; the closing "name NOT LIKE
            // '%dummy%'" ends the chain. For example, visited plus featured gives "visited!=0  AND
            // isFeatured = 1 AND hide_exh=0 AND name LIKE '%%' AND name NOT LIKE '%dummy%'".
            String Predicate = "";
            if (myExhibitorsEnabled) {
                Predicate += "mine = 1";
                Predicate += " AND matchType IN ('S','Q','G') AND ";
            }
            if (visitedExhibitorsEnabled) {
                Predicate += "visited!=0  AND ";
            }

            if (matchedExhibitorsEnabled) {
                Predicate += "prematched =1  AND ";
            }
            if (featuredExhibitorsEnabled) {
                Predicate += "isFeatured = 1 AND ";
            }
            if (scannedExhibitorFilterFlag) {
                Predicate += "matchType IN ('Q')  AND ";
            }
            if (recommendedExhibitorFlag) {
                Predicate += "prematched = 1 AND ";
            }

            if (notesExhibitorFlag) {

                Predicate += "isNoteAdded = 1 AND ";
            }
            // Hidden exhibitors are excluded only when some filter is active.
            boolean hasFilter = false;
            if (Predicate.length() > 0 || inClause.length() > 0) {
                hasFilter = true;
                Predicate += "hide_exh=" + 0 + " AND ";
            }

            if (hasFilter) {
                // The uid IN clause and the show-code clause are added only when they are set.
                Cursor exhibitorCursor = moc.query(Exhibitor.class,
                        EXHIBITOR_COLUMNS,
                        Predicate +
                                (!inClause.equals("") ? "uid IN (" + inClause + ") AND " : "") +
                                (!showCodeSelected.equals("All") ?
                                        "showCode='" + showCodeSelected + "'  AND " :
                                        "") +
                                "name" + " LIKE '%" + "" + "%' AND " +
                                "name" + " NOT LIKE '%dummy%'", "sortBooth", true);
                mExhibitorsCount = 0;

                if (exhibitorCursor.getCount() > 0) {
                    exhibitorCursor.moveToFirst();
                    do {
                        // Counts booths, not exhibitors; for example, one exhibitor with two
                        // booths adds 2.
                        mExhibitorsCount = mExhibitorsCount + ManagedObjectContext.getInstance().getAllBoothsByOrgId(exhibitorCursor.getString(exhibitorCursor.getColumnIndex("uid"))).size();
                        exhibitorIdList.add(exhibitorCursor.getString(exhibitorCursor.getColumnIndex("uid")));
                    } while (exhibitorCursor.moveToNext());
                    setToolBarTitle(mExhibitorsCount);
                } else setToolBarTitle(mExhibitorsCount);
                exhibitorCursor.close();
            } else {

                // -1 marks "no filter" for the title and the count field.
                mExhibitorsCount = -1;
                setToolBarTitle(-1);
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
        return exhibitorIdList;
    }

    /**
     * A negative count shows only the bold title, enlarged by 1.3. Otherwise a second, smaller
     * line is added; for example, "Hall A" with 3 gives "Hall A\n3 Booths", while 0 gives "0
     * Booth".
     */
    private void setToolBarTitle(int mExhibitorsCount) {
        if (mExhibitorsCount >= 0) {
            String booth = " Booth";
            if (mExhibitorsCount > 0) {
                booth = " Booths";
            }
            // The 0.8 span starts at the newline, right after the title, and covers the count
            // line.
            String fillTitle = mTitle + "\n" + mExhibitorsCount + booth;
            Spannable titleSpan = new SpannableString(fillTitle);
            titleSpan.setSpan(new RelativeSizeSpan(1.3f), 0, mTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
            titleSpan.setSpan(new RelativeSizeSpan(0.8f), mTitle.length(), fillTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
            titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, mTitle.length(), 0);
            setToolbarText(titleSpan);
        } else {
            Spannable titleSpan = new SpannableString(mTitle);
            titleSpan.setSpan(new RelativeSizeSpan(1.3f), 0, mTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
            titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, mTitle.length(), 0);
            setToolbarText(titleSpan);
        }
    }


    /**
     * Landscape screens and tablets show both the scanned and notes tabs. Portrait phones show
     * only the scanned tab, and only when neither the featured nor the matched tab is available;
     * otherwise both are hidden. An undefined orientation is treated as portrait.
     */
    private void showFilterTab() {
        boolean isLandScape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape mode
            isLandScape = true;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait mode
            isLandScape = false;
        }
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isLandScape || isTablet) {

            scannedTab.setVisibility(View.VISIBLE);
            notesTab.setVisibility(View.VISIBLE);

        } else {
            if (!ManagedObjectContext.getInstance().isFeaturedExhibitorsAvailable() && !AttendeeApp.isExhibitorMatchEnabled()) {
                scannedTab.setVisibility(View.VISIBLE);
                notesTab.setVisibility(View.GONE);

            } else {
                scannedTab.setVisibility(View.GONE);
                notesTab.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Looks up filter entities whose type is in the given list and matches EXH_, in sequence
     * order, and adds the first row to selectedFilterItems; for example, "'EXH_SCAN'" builds
     * "a.type IN ('EXH_SCAN')". When no row matches, nothing is added.
     */
    private void addSelectedMapsFilter(String type) {
        String filterTableNameCol = "a.type";
        String filterRelationTableNameCol = "a.type";
        String col = filterRelationTableNameCol + " IN (";
        filterTableNameCol += " LIKE '%EXH_%'";
        col += type;
        col += ")";
        final Cursor cursor = ManagedObjectContext.getInstance()
                .queryFilterRelatedEntities(Show_FilterGroup.class,
                        FilterMaster.class, FilterGroup.class, col,
                        FilterActivity.FILTER_COLUMNS,
                        filterTableNameCol, "sequence", true);


        // Only the first row is used, even when several rows match.
        if (cursor != null && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            String type2 = cursor.getString(cursor.getColumnIndex("type"));
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            selectedFilterItems.addFilter(uid, type2, name);
        }
        if (cursor != null)
            cursor.close();

    }

    /**
     * Removes the scan or note entry only when its flag is off, so switching one tab off keeps the
     * other tab's entry.
     */
    private void removeSelectedMapsFilter() {
        //To avoid concurrentModificationException and copy key in current temporary list.
        List<String> list = new CopyOnWriteArrayList<String>();
        list.addAll(selectedFilterItems.getSelectedFilters().keySet());
        // Each key is resolved to its filter master so that its type can be checked.
        for (String key : list) {
            FilterMaster filterMaster = ManagedObjectContext.getInstance().findFilterMasterByUID(key);
            switch (filterMaster.getFilterType()) {
                case "EXH_SCAN":
                    if (!scannedExhibitorFilterFlag)
                        selectedFilterItems.remove(filterMaster.getUid());
                    break;
                case "EXH_NOTE":
                    if (!notesExhibitorFlag)
                        selectedFilterItems.remove(filterMaster.getUid());
                    break;
            }
        }
    }

    /**
     * Nothing happens when bitmap downloads finish.
     */
    @Override
    public void notifyBitmapDownloadsCompleted() {

    }
}
