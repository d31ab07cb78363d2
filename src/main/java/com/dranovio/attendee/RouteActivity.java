/*
 * Lets the user pick a start booth and an end booth for a route on one map, then asks the shared
 * RoutingManager for that route and closes once it reports back. Two autocomplete fields share one
 * filtered booth query, and the start list adds a "Nearest Exhibitor Booth" row first. Picking
 * that row asks the beacon service for the nearest booth and fills the field later through
 * notifyNearestExhibitor. Picks write booth numbers into source and destn, which the floating
 * button sends with mapName. Touches, picks and back presses move the field layout between a
 * centered position and a raised editing position.
 */
package com.dranovio.attendee;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.models.Booth;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.ui.helpers.RoutingManager;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.webservices.BeaconWebAction;
import com.dranovio.attendee.widgets.BoothSelectorTextView;

import java.io.Serializable;

/**
 * Implements three callback roles for itself: text watcher (all no-ops), beacon nearby-booth
 * delegate and routing delegate. The beacon service and RoutingManager therefore call back into
 * this instance. The beacon registration is dropped on button taps, start-field touches, ordinary
 * picks and in onDestroy.
 */
public class RouteActivity extends Activity implements TextWatcher, BeaconService.NearbyBoothDelegate, Serializable, RoutingManager.RoutingDelegate {

    /**
     * Keys for onSaveInstanceState; the values they hold are booth numbers, read back into source
     * and destn.
     */
    private static final String SOURCE_ORG_ID = "SOURCE_ORG_ID";
    private static final String DESTN_ORG_ID = "DESTN_ORG_ID";
    private static final String LOG_TAG = "RouteActivity";

    /**
     * Autocomplete fields; each shows company names while the matching booth number is kept in
     * source or destn.
     */
    private BoothSelectorTextView sourceLocationEditText, destinationLocationEditText;
    private FloatingActionButton fab;
    /**
     * True while the start field is being chosen. updateRouteLayout branches on this flag rather
     * than on its isSrcBooth argument, and notifyNearestExhibitor only writes the start booth
     * while it is true.
     */
    private boolean isSelectingSource = true;
    /**
     * source and destn hold booth numbers passed to routing; an empty source means no start is set
     * or the nearest-booth lookup has not resolved. destnOrgId is read only from a fresh launch
     * intent.
     */
    private String source, destn, mapName, destnOrgId;
    private BoothListAdapter mSrcAdapter, mDstAdapter;
    /**
     * Set by a touch on either field and cleared when the centering animation in
     * resetRouteTextViews ends; onBackPressed reads it to collapse the fields instead of leaving.
     */
    private boolean isTextViewsActive;
    private LinearLayout routeTextViewsLayout;
    private ImageView fabHighlightImageView;
    private TextView chooseLabelTextView;
    private RelativeLayout tourDescLayout;
    private RelativeLayout parentRouteLayout;

    final String[] from = {"boothNumber"};
    final int[] to = {R.layout.booth_dropdown_list_item};
    /**
     * Display height in pixels, used to center the field layout. For example 1920 with a 300 px
     * layout gives y = 960 - 150 = 810.
     */
    private int screenHeight;
    /**
     * Row last picked in the start list; 0 is the "Nearest Exhibitor Booth" row, and only then may
     * notifyNearestExhibitor fill the field.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        // On recreation the saved booth numbers are restored, but destnOrgId stays null, so the
        // org-id prefill branch below is skipped.
        if (savedInstanceState != null){
            source = savedInstanceState.getString(SOURCE_ORG_ID);
            destn = savedInstanceState.getString(DESTN_ORG_ID);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("MAP_NAME")) {
                mapName = bundle.getString("MAP_NAME");
            }
        }
        else {
            //Extract extras from bundle
            Bundle bundle = getIntent().getExtras();
            // Fresh launch: an optional org id names the destination, and the map name limits
            // every booth query to one place.
            if (bundle != null && bundle.containsKey("MAPS_LOCATE_ORG_ID")) {
                destnOrgId = bundle.getString("MAPS_LOCATE_ORG_ID");
            }

            if (bundle != null && bundle.containsKey("MAP_NAME")) {
                mapName = bundle.getString("MAP_NAME");
            }
        }

        // Measured once here; later moves use this height and are not updated if the display size
        // changes.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        // Registered before any route request, so finishedRouting reaches this activity and can
        // close it.
        RoutingManager.getInstance().setRoutingDelegate(this);

        //Find the components in the layout and initialize views
        fab = (FloatingActionButton) findViewById(R.id.fab);
        routeTextViewsLayout = (LinearLayout) findViewById(R.id.route_textview_layout);
        sourceLocationEditText = (BoothSelectorTextView) findViewById(R.id.source_location_textview);
        destinationLocationEditText = (BoothSelectorTextView) findViewById(R.id.destination_location_textview);
        fabHighlightImageView = (ImageView) findViewById(R.id.fab_highlight_imageview);
        chooseLabelTextView = (TextView) findViewById(R.id.choose_label_textview);
        tourDescLayout = (RelativeLayout) findViewById(R.id.tour_desc_layout);
        parentRouteLayout = (RelativeLayout) findViewById(R.id.parent_route_relative_layout);

        // Without the guided tour, the tour description and the pulsing highlight around the
        // button are hidden and the layout background is cleared.
        if (!AttendeeApp.isWayFindingTourEnabled()) {
            chooseLabelTextView.setTextColor(Color.WHITE);
            routeTextViewsLayout.setBackgroundColor(Color.TRANSPARENT);
            tourDescLayout.setVisibility(View.INVISIBLE);
            fabHighlightImageView.setVisibility(View.INVISIBLE);
        }

        //Prefill the route
        if (!TextUtils.isEmpty(RoutingManager.getInstance().getSourceBoothNumber())) {
            // Prefill the start from the booth RoutingManager last held. If that booth is found,
            // it overrides any source restored from saved state.
            Booth sourceBooth = ManagedObjectContext.getInstance().findBoothByBoothNumber(RoutingManager.getInstance().getSourceBoothNumber());
            if (sourceBooth != null) {
                sourceLocationEditText.setText(sourceBooth.getCompany());
                source = sourceBooth.getBoothNumber();
            }
        }

        // An org id from the intent sets the destination only when RoutingManager holds no
        // destination; otherwise the stored destination booth wins.
        if (!TextUtils.isEmpty(destnOrgId) && TextUtils.isEmpty(RoutingManager.getInstance().getDestinationBoothNumber())) {
            Booth destnBooth = ManagedObjectContext.getInstance().findBoothByBoothOrgID(destnOrgId);
            if (destnBooth != null) {
                destinationLocationEditText.setText(destnBooth.getCompany());
                destn = destnBooth.getBoothNumber();
            }
        } else if (!TextUtils.isEmpty(RoutingManager.getInstance().getDestinationBoothNumber())) {
            Booth destnBooth = ManagedObjectContext.getInstance().findBoothByBoothNumber(RoutingManager.getInstance().getDestinationBoothNumber());
            if (destnBooth != null) {
                destinationLocationEditText.setText(destnBooth.getCompany());
                destn = destnBooth.getBoothNumber();
            }
        }

        // An empty constraint matches every booth on the map, with the nearest-booth row placed
        // first.
        mSrcAdapter = new BoothListAdapter(this,
                R.layout.booth_dropdown_list_item,
                getBoothCursor("",true),
                new String[]{"company"},
                new int[]{R.id.text1},
                0);

        // Each typed constraint re-runs the booth query. The adapter swaps in the new cursor, so
        // dropdown positions index the latest filtered result.
        mSrcAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getBoothCursor(constraint, true);
            }
        });

        // Text put into the field when a row is picked. For row 0 this is the label "Nearest
        // Exhibitor Booth".
        mSrcAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                int index = cursor.getColumnIndex("company");
                return cursor.getString(index);
            }
        });

        sourceLocationEditText.addTextChangedListener(this);
        sourceLocationEditText.setAdapter(mSrcAdapter);

        // The destination list has no nearest row, so its positions map straight onto booth rows.
        mDstAdapter = new BoothListAdapter(this,
                R.layout.booth_dropdown_list_item,
                getBoothCursor("",false),
                new String[]{"company"},
                new int[]{R.id.text1},
                0);

        mDstAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getBoothCursor(constraint,false);
            }
        });

        mDstAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                int index = cursor.getColumnIndex("company");
                return cursor.getString(index);
            }
        });

        destinationLocationEditText.setAdapter(mDstAdapter);

        // A tap on the surrounding layout closes the activity without setting a result.
        parentRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both booth numbers must be set. Equal numbers only show a message, while
                // different ones start routing.
                if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(destn)){
                    if (source.equals(destn)){
                        Toast.makeText(RouteActivity.this, R.string.source_destinations_same_message, Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(destn)) {

                        // Shows a waiting icon and drops the click listener, so further taps send
                        // no second request; finishedRouting closes the activity.
                        fab.setImageResource(R.drawable.ic_hourglass_full_white_24dp);

                        fab.setOnClickListener(null);

                        RoutingManager.getInstance().getRouteForSourceAndDestination(source, destn, mapName);
                    }
                    // The tour flag is cleared whenever both booths are set, even when they are
                    // the same.
                    AttendeeApp.setWayFindingTourEnabled(false);
                } else {
                    Log.e(LOG_TAG, "----source: " + source + " dest: " + destn);
                    Toast.makeText(RouteActivity.this, R.string.check_exhibitors_message, Toast.LENGTH_SHORT).show();
                }
                // Runs on every tap, so a late beacon result can no longer rewrite source after
                // the button was pressed.
                BeaconService.setNearbyBoothDelegate(null);
            }
        });

        // onTouch runs for each motion event of a gesture, so the raise animation restarts on down
        // and up. Returning false lets the field still take focus and handle the touch itself.
        sourceLocationEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSelectingSource = true;
                isTextViewsActive = true;
                // Raises the layout to near the top so the dropdown has room; the old text is
                // cleared at the start and the dropdown opens at the end.
                routeTextViewsLayout.animate().y(10)
                        .setDuration(100)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                sourceLocationEditText.setText("");
                                sourceLocationEditText.dismissDropDown();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                sourceLocationEditText.showDropDown();
                                // Drops any pending nearest-booth lookup, so a beacon callback
                                // cannot write into the field while the user types.
                                BeaconService.setNearbyBoothDelegate(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                return false;
            }
        });

        destinationLocationEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSelectingSource = false;
                isTextViewsActive = true;
                // Moves the layout up so the destination field sits near the top. For example a
                // 300 px layout and a 60 px field give y = -100 + 60 = -40.
                routeTextViewsLayout.animate().y(-(routeTextViewsLayout.getHeight()/3) + destinationLocationEditText.getHeight())
                        .setDuration(100)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                destinationLocationEditText.setText("");
                                destinationLocationEditText.dismissDropDown();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The dropdown is opened only over an open cursor; onDestroy
                                // closes the adapter cursors.
                                if (!mDstAdapter.getCursor().isClosed())
                                    destinationLocationEditText.showDropDown();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                return false;
            }
        });

        //Setup TextView Listeners in order to show the route//
        sourceLocationEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancels any earlier nearest lookup before the pick is handled; picking row 0
                // registers again inside updateRouteLayout.
                BeaconService.setNearbyBoothDelegate(null);
                updateRouteLayout(true, position);
            }
        });

        destinationLocationEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Needed because updateRouteLayout decides the branch from this flag; a touch on
                // the start field sets it back to true.
                isSelectingSource = false;
                updateRouteLayout(false, position);
            }
        });

        // Consumes the keyboard's Done action so it does nothing else; selection happens only
        // through dropdown picks.
        sourceLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                return handled;
            }
        });

        destinationLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                return handled;
            }
        });

        Handler handler = new Handler();
        // Posted with a delay so it runs after the first layout pass, since getHeight returns 0
        // during onCreate. With a 1920 px screen and a 60 px field, the button goes to y = 960 +
        // 60 + 30 = 1050.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.animate().y(screenHeight/2 +
                        destinationLocationEditText.getHeight() + 30)
                        .setDuration(600)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                resetRouteTextViews();
            }
        }, 200);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Builds one cursor of booths on the current map whose company or booth number contains the
     * constraint, sorted by company. A quote is doubled, so "O'Neil" becomes company LIKE
     * '%O''Neil%'. Both adapters and their filter providers use this query.
     */
    private Cursor getBoothCursor(CharSequence constraint, boolean isSourceSelector) {
        String[] projection = {
                "_id",
                "company",
                "boothNumber",
                "cust_id",
                "org_id",
                "place",
                "color"
        };

        // Escape quotes so the values cannot break out of the SQL literals
        String escapedConstraint = String.valueOf(constraint).replace("'", "''");
        String escapedMapName = String.valueOf(mapName).replace("'", "''");
        String where = "place='" + escapedMapName + "' AND (company LIKE '%" + escapedConstraint + "%' OR " +
                "boothNumber LIKE '%" + escapedConstraint + "%')";
        // The sort order for the returned Cursor
        String sortOrder = "company";

        Cursor mCursor = ManagedObjectContext.getInstance().query(Booth.class,
                projection, where, sortOrder, true);

        // The start list gets an extra row with the same columns, placed first by the MergeCursor
        // so it is always position 0 at any filter text.
        if (isSourceSelector){
            // Nearest Exhibitor Booth label
            MatrixCursor matrixCursor =
                    new MatrixCursor(new String[] { "_id","company","boothNumber","cust_id", "org_id", "place", "color" });
            matrixCursor.addRow(new Object[] { 1L, "Nearest Exhibitor Booth", "", "","","","" });

            mCursor = new MergeCursor(new Cursor[] { matrixCursor, mCursor });
        }
        return mCursor;
    }

    /**
     * Moves the picked adapter's current cursor to the clicked row and reads its booth number,
     * then repositions the layout. The branch is chosen by isSelectingSource; isSrcBooth only
     * picks which adapter's cursor is read.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateRouteLayout(boolean isSrcBooth, int position) {
        Cursor selectedCursor;
        if (isSrcBooth){
            selectedCursor = mSrcAdapter.getCursor();
        } else {
            selectedCursor = mDstAdapter.getCursor();
        }

        // Without this move, the getString calls below would read whatever row the cursor was left
        // on.
        selectedCursor.moveToPosition(position);

        if (isSelectingSource) {
            Log.e(LOG_TAG, "position: " + position);
            selectedPosition = position;

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //If it is "nearest exhibitor" option  Check beacon flags and
            //send request to beacon service
            if (position==0){
                source = "";
                boolean isShowUsingBeaconNotifications = false;

                // Beacon lookup is possible only with a non-empty beacon message set and beacons
                // enabled.
                if ( BeaconWebAction.getInstance().getBeaconMessageSet() != null &&
                        BeaconWebAction.getInstance().getBeaconMessageSet().size() > 0
                        && AttendeeApp.isBeaconsEnabled()){
                    isShowUsingBeaconNotifications = true;
                }

                if(!AttendeeApp.isShowON){
                    Toast.makeText(RouteActivity.this, getString(R.string.exhibitor_search_failed_message), Toast.LENGTH_SHORT).show();
                    sourceLocationEditText.setText("");
                }

                else if(!isShowUsingBeaconNotifications || bluetoothAdapter == null) {
                    Toast.makeText(RouteActivity.this, getString(R.string.exhibitor_search_failed_message), Toast.LENGTH_SHORT).show();
                    sourceLocationEditText.setText("");
                } else if (AttendeeApp.isShowON && !bluetoothAdapter.isEnabled() && isShowUsingBeaconNotifications){
                    sourceLocationEditText.setText("");
                    //Prompt user to turn on bluetooth if off
                    if (!bluetoothAdapter.isEnabled()){
                        AppTracker.TrackEventBeaconPopup();
                        Intent btIntent = new Intent(RouteActivity.this, BluetoothPromptActivity.class);
                        // A new-task flag is added to the prompt intent.
                        btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(btIntent);
                    }
                } else if(AttendeeApp.isShowON && bluetoothAdapter.isEnabled() && isShowUsingBeaconNotifications){
                    // Service already running: register for callbacks, use any nearby id it
                    // already has, and start the timeout below.
                    if (AttendeeApp.isBeaconServiceRunning()){
                        BeaconService.setNearbyBoothDelegate(this);
                        Log.d(LOG_TAG,"Nearby : " + BeaconService.nearByExhibitorId);
                        AppTracker.TrackEventNearestExhibitorSearch();
                        if(TextUtils.isEmpty(BeaconService.nearByExhibitorId)) {
                            // This placeholder makes the field non-empty, so the check below moves
                            // focus on to the destination field.
                            sourceLocationEditText.setText("Looking for nearby exhibitor booth..");
                        } else {
                            Exhibitor nearbyExh = ManagedObjectContext.getInstance().findExhibitorByUID(BeaconService.nearByExhibitorId);
                            if (nearbyExh != null) {
                                // The exhibitor's location becomes the start booth number passed
                                // to routing.
                                source = nearbyExh.getLocation();
                                sourceLocationEditText.setText(nearbyExh.getName());
                                Log.e(LOG_TAG, "Yay!! Nearby Exh booth: " + source );
                            }
                        }
                        //Show a failure message if no booth is found in time
                        nearbyBeaconTimeOutHandler();
                    }
                    else {
                        //try waking up the beacon service and display the searching label
                        AttendeeApp.getContext().sendBroadcast(new Intent("com.dranovio.attendee.BEACON_SERVICE_WAKEUP"));
                        //set delegate and wait for callback
                        BeaconService.setNearbyBoothDelegate(this);
                        // No timeout is scheduled on this path; the placeholder stays until
                        // notifyNearestExhibitor fills the field.
                        if (TextUtils.isEmpty(BeaconService.nearByExhibitorId)) {
                            sourceLocationEditText.setText("Looking for nearby exhibitor booth..");
                        }
                    }
                }
            }
            else {
                // Ordinary booth row: store its number, cancel any nearest lookup, and recenter if
                // a destination was already chosen.
                source = selectedCursor.getString(selectedCursor.getColumnIndex("boothNumber"));
                BeaconService.setNearbyBoothDelegate(null);
                if (destn != null)
                    resetRouteTextViews();
            }

            // After a start pick, an empty destination gets focus and its dropdown. If both fields
            // have text, the layout is centered and the button faded in.
            if (!TextUtils.isEmpty(sourceLocationEditText.getText()) &&
                    TextUtils.isEmpty(destinationLocationEditText.getText())) {
                    destinationLocationEditText.requestFocus();
                    destinationLocationEditText.showDropDown();

            } else if (!TextUtils.isEmpty(sourceLocationEditText.getText()) &&
                    !TextUtils.isEmpty(destinationLocationEditText.getText())) {
                routeTextViewsLayout.animate().y(screenHeight/2
                        -(routeTextViewsLayout.getHeight()/2))
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                //hide the soft keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        sourceLocationEditText.getWindowToken(),
                                        0);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fab.animate()
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .alpha(1.0f)
                                        .setDuration(300);
                                fab.requestFocus();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
            }

        } else {
            // Destination pick: stores the booth number and centers the layout. Resetting
            // isSelectingSource to true below makes the next pick count as a start pick unless the
            // destination field is touched again.
            destn = selectedCursor.getString(selectedCursor.getColumnIndex("boothNumber"));
            routeTextViewsLayout.animate().y(screenHeight/2
                    -(routeTextViewsLayout.getHeight()/2))
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .alpha(1.0f)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        //hide the soft keyboard
                                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(
                                                destinationLocationEditText.getWindowToken(),
                                                0);
                                        destinationLocationEditText.dismissDropDown();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        fab.animate()
                                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                                .alpha(1.0f)
                                                .setDuration(300);
                                        fab.requestFocus();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}
                                                });
            isSelectingSource=true;
        }

    }

    //Callback for nearby exhibitor data
    @Override
    public void notifyNearestExhibitor(){
        // May run off the UI thread, so only the field update is posted with runOnUiThread. source
        // is set only while the start field is active, row 0 was the last pick and the id resolves
        // to an exhibitor.
        final Exhibitor nearbyExh = ManagedObjectContext.getInstance().findExhibitorByUID(BeaconService.nearByExhibitorId);
        if (!TextUtils.isEmpty(BeaconService.nearByExhibitorId) &&  nearbyExh != null
                && isSelectingSource && selectedPosition==0){
            Log.e(LOG_TAG, "Yay!! src in run: " + nearbyExh.getLocation());
            source = nearbyExh.getLocation();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Conditions are checked again when the posted runnable runs, since the user may
                // have picked another row meanwhile.
                if (!TextUtils.isEmpty(BeaconService.nearByExhibitorId) && nearbyExh != null
                        && isSelectingSource && selectedPosition==0) {
                    sourceLocationEditText.setText(nearbyExh.getName());
                }
            }
        };

        runOnUiThread(runnable);
        Log.e(LOG_TAG, "Yay!! Notif Nearby Exh booth: " + source);
    }

    //region    ----- Listener methods implemented for RoutingDelegate interface
    @Override
    public void isInitializing(String mapName) {}

    @Override
    public void finishedInitializing(String mapName) {}

    @Override
    public void routingUnderProgress(String source, String destination) {}

    /**
     * Route ready: returns MapsActivity's route code as the result and closes.
     */
    @Override
    public void finishedRouting() {
        setResult(MapsActivity.ROUTE_RETURNED_CODE);
        finish();
    }
    //endregion ----- Listener methods implemented for RoutingDelegate interface

private class BoothListAdapter extends SimpleCursorAdapter {

        /**
         * Plain SimpleCursorAdapter; getView only delegates to the superclass.
         */
        public BoothListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            return rowView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes each adapter's current cursor, which after filtering is the latest query result.
        // The beacon delegate is then cleared so the service does not call a destroyed activity.
        mSrcAdapter.getCursor().close();
        mDstAdapter.getCursor().close();
        BeaconService.setNearbyBoothDelegate(null);
    }

    @Override
    public void onBackPressed() {
        // While a field is being edited, Back collapses the fields instead of leaving. With a 1920
        // px screen, a 300 px layout and a 140 px button, the button goes to y = 960 + 150 - 140 -
        // 20 = 950.
        if (isTextViewsActive){
            resetRouteTextViews();
            fab.animate().y(screenHeight/2 +
                    routeTextViewsLayout.getHeight()/2 - fab.getHeight() - 20)
                    .setDuration(800)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
        }
        else
            super.onBackPressed();
    }

    /**
     * Hides the keyboard and both dropdowns, then centers the layout over 600 ms. When that ends
     * it clears isTextViewsActive, fades the button in and starts the tour highlight if the tour
     * is on. The button is made visible at once, not at the end.
     */
    private void resetRouteTextViews() {
        //hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                routeTextViewsLayout.getWindowToken(),
                0);

        sourceLocationEditText.dismissDropDown();
        destinationLocationEditText.dismissDropDown();

        routeTextViewsLayout.animate()
                .y(screenHeight/2 - routeTextViewsLayout.getHeight()/2)
                .setDuration(600)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isTextViewsActive = false;
                        fab.animate()
                                .alpha(1.0f);
                        if (AttendeeApp.isWayFindingTourEnabled()) {
                            highlightFab(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        fab.setVisibility(View.VISIBLE);
    }

    /**
     * After the beacon_timeout delay, a still-empty source means no nearby booth arrived, so the
     * field is cleared with a failure message. The delegate stays registered, so a later callback
     * can still fill the field.
     */
    private void nearbyBeaconTimeOutHandler() {
        //Handler to detect beacon timeout
        Handler beaconTimeOutHandler = new Handler();
        beaconTimeOutHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (TextUtils.isEmpty(source)) {
                    sourceLocationEditText.setText("");
                    Toast.makeText(RouteActivity.this, getString(R.string.exhibitor_search_failed_message),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, getResources().getInteger(R.integer.beacon_timeout));
    }

    //Store values of the source and destination in the bundle
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These booth numbers are read back in onCreate. mapName is read back from the intent,
        // and destnOrgId is not stored.
        savedInstanceState.putString(SOURCE_ORG_ID, source);
        savedInstanceState.putString(DESTN_ORG_ID, destn);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * true moves the highlight image onto the button's center in a 1 ms animation, then makes it
     * blink forever. For example a button at x 900 and 140 wide with a 200 wide image gives x =
     * 900 + 70 - 100 = 870. false only hides it.
     */
    private void highlightFab(boolean visibility) {
        if (visibility){
            fabHighlightImageView.animate()
                    .x(fab.getX() + fab.getWidth()/2 - fabHighlightImageView.getWidth()/2)
                    .y(fab.getY() + fab.getHeight()/2 - fabHighlightImageView.getHeight()/2)
                    .setDuration(1)
                    .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    fabHighlightImageView.setVisibility(View.VISIBLE);
                                    //Blink the image
                                    AlphaAnimation blinkanimation = new AlphaAnimation(0.0f, 1.0f);
                                    // Fades from 0 to 1 over 800 ms and reverses on each repeat,
                                    // giving a steady pulse.
                                    blinkanimation.setDuration(800);
                                    blinkanimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                    blinkanimation.setRepeatCount(Animation.INFINITE);
                                    blinkanimation.setRepeatMode(Animation.REVERSE);

                                    fabHighlightImageView.setAnimation(blinkanimation);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
       } else {
            fabHighlightImageView.setVisibility(View.INVISIBLE);
        }
    }


}
