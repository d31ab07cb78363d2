/*
 * Shows one of several filter pickers (exhibitor, session, speaker, product, map booth, attendee
 * or feed), chosen by the "filterPageType" intent extra, and hands the user's choice back to the
 * caller as an activity result. On non-feed pages, refreshListView builds SQL fragments that pick
 * which filter rows to load into filterCursor, FilterAdapter draws those rows, and taps toggle
 * entries in the FilterItem passed in as "selectedFilters". Drill-down rows open
 * ExhibitorFilterFragment in an overlay through focusOn, and that fragment's callbacks update the
 * same FilterItem. On the feed page the choice is a list of feed uids and "feedUid_hashtag"
 * strings in selectedFeeds, and notifyFeedChange writes each change to the content provider as
 * isFiltered updates. On the map page setBoothCount recomputes a booth total for the toolbar after
 * each change, and the apply and reset buttons finish with the current or a cleared selection.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.fragments.FeedFilterFragment;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeButton;
import com.dranovio.attendee.ui.PullDownListViewTouchListener;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.FeedUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Implements the embedded fragments' selection listeners, the pull-down dismiss callbacks and the
 * BlockDataSource delegate, so the overlay fragments, the touch listener and the map data loader
 * can all call back into this activity and change its shared selection state.
 */
public class FilterActivity extends CSAMenuActivity implements ExhibitorFilterFragment.OnFiltersSelectedListener, BlockDataSource.BlockDataSourceDelegate, View.OnClickListener, PullDownListViewTouchListener.DismissCallbacks, FeedFilterFragment.OnFeedFilterSelectedListener {

    /**
     * Columns requested from the filter query in refreshListView. FilterAdapter and the item click
     * listener read uid, name, groupUid, fontUid, type, isDrillDown and isBanner by name, so
     * dropping any of them breaks those getColumnIndex lookups.
     */
    public static final String FILTER_COLUMNS[] = {
            "_id",
            "uid",
            "name",
            "groupUid",
            "sequence",
            "fontUid",
            "type",
            "isDrillDown",
            "isBanner"
    };

    /**
     * Set once in onCreate from the intent and defaults to EXHIBITOR_FILTERS. Nearly every branch
     * in this class keys off it.
     */
    int PAGE_TYPE;
    /**
     * The FilterItem received from the caller and returned on apply or reset. It is assigned only
     * on non-feed pages and stays null on the feed page, where the feed paths finish or return
     * before they touch it.
     */
    FilterItem selectedFilters;
    ListView filterListView;
    /**
     * Holds the current filter rows. refreshListView closes and replaces it, onDestroy closes it,
     * and both adapters and the click listener read it.
     */
    Cursor filterCursor;

    RelativeLayout mMainContainer;
    Button filterExhibitorsButton;
    Button resetFilterButton;
    FilterAdapter filterAdapter;
    FeedFilterAdapter feedFilterAdapter;
    FrameLayout editableContainer;
    private ContentResolver mContentResolver;
    /**
     * Pending ContentProviderOperations for the feed page. The feed select and deselect methods
     * append to it, and notifyFeedChange applies it and empties it straight away, so it normally
     * holds at most the operations of one change.
     */
    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    /**
     * Org ids gathered from the map booth selections. The whole accumulated list is passed as the
     * selection values each time a map filter is selected or deselected.
     */
    private ArrayList<String> selectedOrgIds = new ArrayList<>();
    /**
     * "All" adds no showCode clause to the exhibitor queries in getCursorCount and setBoothCount.
     * Any other value restricts them to that show code.
     */
    String showCodeSelected = "All";
    /**
     * The result list of the feed page. Each entry is either a plain feed uid or a
     * "feedUid_hashtag" string, and the presence of an underscore decides which content table a
     * change updates.
     */
    private ArrayList<String> selectedFeeds = new ArrayList<>();
    private FeedFilterFragment feedFilterFragment;
    /**
     * True while a fragment is shown in edit_mode_container. focusOn toggles it, and canDismiss
     * and onBackPressed clear it; the list's touch listener swallows drags while it is set.
     */
    boolean editableContainerFlag = false;
    private boolean searchEnabled;
    /**
     * These three flags record selected EXH_SCAN, EXH_MATCH and EXH_NOTE filters. setBoothCount
     * turns them into matchType, prematched and isNoteAdded conditions.
     */
    boolean scannedExhibitorFilterFlag = false;
    boolean recommendedExhibitorFlag = false;
    boolean notesExhibitorFlag = false;
    /**
     * List row last opened or bulk-toggled on the feed page, or -1 when there is none.
     * FeedFilterAdapter uses it to decide how to set the checkbox of a TWITTER row.
     */
    private int mSelectedPosition;
    /**
     * Booth total from setBoothCount, returned as "selectedFiltersCount". Only the map page
     * changes it from 0; reset sets it back to 0.
     */
    private int mBoothCount;
    /**
     * Hashtag selections in "feedUid_hashtag" form. onCreate seeds it from the incoming selection,
     * and the row checkboxes are derived from it when TWITTER rows are drawn.
     */
    private ArrayList<String> mSelectedFeedids = new ArrayList<>();
    /**
     * Row position and row view last passed to focusOn. onConfigurationChanged reuses them to
     * reposition the list while the overlay is open.
     */
    int scrollPosition;
    View mMovableView;
    /**
     * Comma-separated, SQL-quoted filter group uids built by quotedUidList. When empty,
     * refreshListView adds no b.uid IN or NOT IN clause.
     */
    String includedFilter = "";
    String excludedFilter = "";
    boolean disableScannedFilters;
    boolean disableNotesFilters;
    /**
     * Reused scratch rectangle for measuring the tapped row's height, so that no new Rect is
     * allocated on each focusOn or rotation.
     */
    private final Rect mTmpRect = new Rect();

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchMenu = menu.findItem(R.id.search_menu_item);
        searchMenu.setVisible(searchEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation drops any queued feed operations before going back. onBackPressed may
            // only close the overlay instead of leaving the screen.
            case android.R.id.home: {
                batch.clear();
                onBackPressed();
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Falls back to the exhibitor page when the caller passes no page type.
        PAGE_TYPE = getIntent().getIntExtra("filterPageType", AttendeeAppConstants.EXHIBITOR_FILTERS);

        // On the feed page the incoming selection is a string list. Entries containing an
        // underscore are hashtag selections and are copied into mSelectedFeedids. A position of -1
        // lets TWITTER rows take their checked state from a feed match alone. The content resolver
        // is fetched only here, because only the feed paths write to the provider.
        if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
            selectedFeeds = getIntent().getStringArrayListExtra("selectedFilters");
            mContentResolver = AttendeeApp.getContext().getContentResolver();
            mSelectedPosition = -1;
            for (String feeds : selectedFeeds) {
                if (feeds.contains("_")) {
                    mSelectedFeedids.add(feeds);
                }
            }
        } else {
            // Every other page expects a serialized FilterItem under the same extra key.
            selectedFilters = (FilterItem) getIntent().getSerializableExtra("selectedFilters");
        }

        // Title and analytics setup depend on the action bar. The included and excluded group
        // parsing and the map flag setup are inside this block too, so they run only when an
        // action bar exists.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            String gaScreenName = "";
            if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
                setToolbarText(getString(R.string.feed_filter_title));
                gaScreenName = getResources().getString(R.string.feed_filter_screen);
            } else if (PAGE_TYPE == AttendeeAppConstants.EXHIBITOR_FILTERS) {
                setToolbarText(getString(R.string.exhibitor_filter_title));
                gaScreenName = getResources().getString(R.string.exhibitor_filter_screen);
                // quotedUidList turns the raw extras into SQL list bodies that refreshListView
                // inserts into b.uid IN and NOT IN clauses. Only the exhibitor and session pages
                // read these extras.
                includedFilter = quotedUidList(getIntent().getStringExtra("INCLUDED_FILTER_GROUP"));
                excludedFilter = quotedUidList(getIntent().getStringExtra("EXCLUDED_FILTER_GROUP"));
            } else if (PAGE_TYPE == AttendeeAppConstants.SESSION_FILTERS) {
                setToolbarText(getString(R.string.session_filter_title));
                gaScreenName = getResources().getString(R.string.session_filter_screen);
                includedFilter = quotedUidList(getIntent().getStringExtra("INCLUDED_FILTER_GROUP"));
                excludedFilter = quotedUidList(getIntent().getStringExtra("EXCLUDED_FILTER_GROUP"));
            } else if (PAGE_TYPE == AttendeeAppConstants.SPEAKER_FILTERS) {
                setToolbarText(getString(R.string.speaker_filter_title));
                gaScreenName = getResources().getString(R.string.speaker_filter_screen);
            } else if (PAGE_TYPE == AttendeeAppConstants.NPS_FILTERS) {
                setToolbarText(getString(R.string.nps_filter_title));
                gaScreenName = getResources().getString(R.string.products_filter_screen);
            } else if (PAGE_TYPE == AttendeeAppConstants.MAPS_FILTERS) {
                // Two Boolean extras tell refreshListView whether to hide the EXH_SCAN and
                // EXH_NOTE rows on the map page.
                disableScannedFilters = (Boolean) getIntent().getSerializableExtra("disableScannedFilter");
                disableNotesFilters = (Boolean) getIntent().getSerializableExtra("disableNotesFilter");

                setToolbarText(getString(R.string.exhibitor_booth_filter_title));
                gaScreenName = getResources().getString(R.string.maps_filter_screen);
                // When the map page opens with filters already chosen, the scan and note flags are
                // turned on for them and setBoothCount runs, so the toolbar shows a booth total
                // from the start rather than after the first tap.
                if (selectedFilters.getSelectedFilters().size() > 0) {
                    for (String filterKey : selectedFilters.getSelectedFilters().keySet()) {
                        FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);

                        switch (filter.getFilterType()) {
                            case "EXH_NOTE":
                                notesExhibitorFlag = true;
                                break;
                            case "EXH_SCAN":
                                scannedExhibitorFilterFlag = true;
                                break;
                            default:
                                break;
                        }
                    }
                    setBoothCount();
                }
            } else if (PAGE_TYPE == AttendeeAppConstants.ATTENDEES_FILTERS) {
                setToolbarText(getString(R.string.attendee_filter_title));
                // The attendee page records its screen through AppTracker and leaves gaScreenName
                // empty, so the generic screen-view call below is skipped.
                AppTracker.trackAttendeeFilterScreen();
            }

            /**
             * Send the screen view to analytics when a screen name is set
             */
            if (!TextUtils.isEmpty(gaScreenName)) {
                AnalyticUtil.sendScreenView(getEasyTracker(), gaScreenName);
            }
        }
        // These views come from the layout returned by getChildLayout. The reset and apply buttons
        // both route through onClick and are told apart by view id.
        mMainContainer = (RelativeLayout) findViewById(R.id.normal_mode_container);
        filterListView = (ListView) findViewById(R.id.filterListView);
        filterExhibitorsButton = (Button) findViewById(R.id.filter_exhibitors_button);
        resetFilterButton = (Button) findViewById(R.id.reset_filter_button);
        editableContainer = (FrameLayout) findViewById(R.id.edit_mode_container);
        filterExhibitorsButton.setOnClickListener(this);
        resetFilterButton.setOnClickListener(this);
        // Runs the first filter query and installs the adapter and the list listeners.
        refreshListView();
    }

    @Override
    public int getChildLayout() {
        // Layout holding the list, the two buttons and the overlay container that onCreate looks
        // up.
        return R.layout.exhibitors_filter;
    }

    /**
     * Turns a comma-separated list into SQL-quoted literals. Each item is trimmed, one pair of
     * surrounding single or double quotes is removed with doubled single quotes collapsed, blank
     * items are skipped, and the rest are escaped with sqlEscapeString. Example: " a ,'b''c',
     * ,\"d\" " becomes 'a','b''c','d'. A null input returns null, and input with only blanks or
     * commas returns "". Splitting happens before unquoting, so a comma inside quotes still splits
     * the item.
     */
    private static String quotedUidList(String values) {
        if (values == null) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        for (String value : values.split(",")) {
            String item = value.trim();
            if (item.length() >= 2 && ((item.startsWith("'") && item.endsWith("'")) || (item.startsWith("\"") && item.endsWith("\"")))) {
                item = item.substring(1, item.length() - 1).replace("''", "'");
            }
            if (item.length() == 0) {
                continue;
            }
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(DatabaseUtils.sqlEscapeString(item));
        }
        return list.toString();
    }

    /**
     * Appends the map names to mapNames, largest exhibit count first. It does not clear the list,
     * so callers clear mapNames before calling it.
     */
    private void sortMapNames(Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource) {
        //sort map names by exhibit count in descending order
        ArrayList<MapKey> mapKeys = new ArrayList<MapKey>();
        for (String key : dataSource.keySet()) {
            MapKey mapKey = new MapKey();
            mapKey.exhibitCount = dataSource.get(key).size();
            mapKey.name = key;
            mapKeys.add(mapKey);
        }

        Collections.sort(mapKeys, new Comparator<MapKey>() {
            @Override
            public int compare(final MapKey object1, final MapKey object2) {
                // Gives a descending order. Example: counts A=3, B=5 and C=3 sort as B, A, C, and
                // because Collections.sort is stable, the tied A and C keep the order in which the
                // map's key set returned them.
                return object1.exhibitCount == object2.exhibitCount ? 0 : object1.exhibitCount > object2.exhibitCount ? -1 : 1;
            }
        });

        for (MapKey mapKey : mapKeys) {
            mapNames.add(mapKey.name);
        }
    }

    /**
     * Pairs a map name with its exhibit count so the names can be sorted by count.
     */
    private class MapKey {
        public String name;
        public int exhibitCount;

        public MapKey() {
            name = "";
            exhibitCount = 0;
        }
    }

    @Override
    public void onClick(View v) {

        // Both buttons first record a page-specific analytics event. The feed branches then finish
        // on their own, and the other pages share the FilterItem code below.
        switch (v.getId()) {
            case R.id.reset_filter_button: {
                if (PAGE_TYPE == AttendeeAppConstants.EXHIBITOR_FILTERS) {
                    AppTracker.TrackEventClearFilterExhibitor();
                } else if (PAGE_TYPE == AttendeeAppConstants.SESSION_FILTERS) {
                    AppTracker.TrackEventClearFilterSession();
                } else if (PAGE_TYPE == AttendeeAppConstants.SPEAKER_FILTERS) {
                    AppTracker.TrackEventClearFilterSpeaker();
                } else if (PAGE_TYPE == AttendeeAppConstants.NPS_FILTERS) {
                    AppTracker.TrackEventClearFilterProduct();
                } else if (PAGE_TYPE == AttendeeAppConstants.MAPS_FILTERS) {
                    AppTracker.TrackEventClearFilterMap();
                } else if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
                    // Feed reset empties the queue, then queues an isFiltered=true update with no
                    // selection on both the Feed and the HashTag content URIs, applies it at once
                    // and returns an empty selection list. Which rows an unrestricted update
                    // touches is decided by the provider.
                    AppTracker.TrackEventClearFilterMap();
                    batch.clear();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("isFiltered", true);
                    batch.add(ContentProviderOperation.newUpdate(AppContract.Feed.CONTENT_URI)
                            .withValues(contentValues)
                            .build());
                    batch.add(ContentProviderOperation.newUpdate(AppContract.HashTag.CONTENT_URI)
                            .withValues(contentValues)
                            .build());
                    notifyFeedChange();
                    selectedFeeds.clear();
                    Intent intent = new Intent();
                    intent.putExtra("selectedFilters", selectedFeeds);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    // This break leaves the switch, so the FilterItem reset below, which would
                    // dereference the null selectedFilters, never runs on the feed page.
                    break;
                } else if (PAGE_TYPE == AttendeeAppConstants.ATTENDEES_FILTERS) {
                    AppTracker.trackEventClearFilterAttendees();
                }
                // Clears the org ids, the FilterItem and the booth count, then returns the emptied
                // FilterItem under the same keys that apply uses.
                selectedOrgIds.clear();
                selectedFilters.removeAll();
                mBoothCount = 0;
                Intent rdata = new Intent();
                rdata.putExtra("selectedFilters", selectedFilters);
                rdata.putExtra("selectedFiltersCount", mBoothCount);
                // The map page reports a reset as RESULT_CANCELED while the other pages report
                // RESULT_OK. Both carry the emptied data, so callers must read the extras
                // according to the result code they check.
                if (PAGE_TYPE == AttendeeAppConstants.MAPS_FILTERS) {
                    setResult(Activity.RESULT_CANCELED, rdata);
                } else {
                    setResult(Activity.RESULT_OK, rdata);
                }
                finish();
                break;
            }
            case R.id.filter_exhibitors_button: {
                if (PAGE_TYPE == AttendeeAppConstants.EXHIBITOR_FILTERS) {
                    AppTracker.TrackEventApplyFilterExhibitor();
                } else if (PAGE_TYPE == AttendeeAppConstants.SESSION_FILTERS) {
                    AppTracker.TrackEventApplyFilterSession();
                } else if (PAGE_TYPE == AttendeeAppConstants.SPEAKER_FILTERS) {
                    AppTracker.TrackEventApplyFilterSpeaker();
                } else if (PAGE_TYPE == AttendeeAppConstants.NPS_FILTERS) {
                    AppTracker.TrackEventApplyFilterProduct();
                } else if (PAGE_TYPE == AttendeeAppConstants.MAPS_FILTERS) {
                    AppTracker.TrackEventApplyFilterMap();
                } else if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
                    // The feed page returns the current string list directly. Each change was
                    // already written to the provider when it was made.
                    Intent data = new Intent();
                    Log.e("FilterActivity:", selectedFeeds.size() + "-");
                    data.putStringArrayListExtra("selectedFilters", selectedFeeds);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                } else if (PAGE_TYPE == AttendeeAppConstants.ATTENDEES_FILTERS) {
                    AppTracker.trackEventApplyFilterAttendees();
                }
                // Returns the FilterItem together with mBoothCount. The count is non-zero only on
                // the map page, because setBoothCount does nothing elsewhere.
                Intent data = new Intent();
                data.putExtra("selectedFilters", selectedFilters);
                data.putExtra("selectedFiltersCount", mBoothCount);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            }
            default:
        }

    }

    @Override
    public boolean canDismiss(boolean pullDown) {
        enableSearchMenu(false);
        editableContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        editableContainerFlag = false;

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.edit_mode_container);
        if (frag != null) {
            if (pullDown) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
                        .remove(frag)
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                        .remove(frag)
                        .commit();
            }

        }
        filterListView.setScrollContainer(true);
        filterListView.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is added in onResume and removed here, so FILTERS_UPDATED refreshes the
        // list only while this screen is in the foreground.
        AttendeeApp.removeObserver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor opened by refreshListView, unless something already closed it.
        if (filterCursor != null && !filterCursor.isClosed()) {
            filterCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers for the filters-updated broadcast on every resume. The broadcast triggers
        // refreshListView.
        AttendeeApp.addObserver(broadcastReceiver, new IntentFilter("com.dranovio.attendee.FILTERS_UPDATED"));

        // Only the exhibitor page needs map names. If BlockDataSource already holds its data, the
        // names are sorted now. Otherwise, when online, this activity becomes the delegate and
        // waits behind a progress dialog; when offline, nothing is loaded.
        if (PAGE_TYPE == AttendeeAppConstants.EXHIBITOR_FILTERS) {
            BlockDataSource blockDataSource = BlockDataSource.getInstance();
            if (blockDataSource.isDataLoaded()) {

                Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();
                mapNames.clear();
                sortMapNames(dataSource);
            } else {
                if (AttendeeApp.isConnected()) {
                    blockDataSource.delegate = this;

                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.loading_filters_message));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Cancelling the wait detaches the delegate so that no callback reaches this
                    // activity later, and then closes the screen.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            BlockDataSource.getInstance().delegate = null;
                            finish();
                        }
                    });
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Re-queries the filter rows when the app broadcasts that filters changed. The action is
     * checked again even though the registration filter already limits it to that action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dranovio.attendee.FILTERS_UPDATED")) {
                refreshListView();
            }
        }
    };

    /**
     * Builds two SQL fragments and then re-queries. Predicate limits a.type to the page's prefix
     * and adds any group limits; notClause becomes "a.type NOT IN (...)" listing types to hide. On
     * the feed page both are built but ignored, because FeedUtils supplies the cursor.
     */
    public void refreshListView() {

        // Both fragments start as "a.type", which is 6 characters. The length check further down
        // relies on that to tell whether anything was appended.
        String Predicate = "a.type";
        String notClause = "a.type";
        if (PAGE_TYPE == AttendeeAppConstants.EXHIBITOR_FILTERS) {
            // In SQL LIKE the underscore matches any single character, so '%EXH_%' matches any
            // type containing "EXH" followed by at least one more character.
            Predicate += " LIKE '%EXH_%'";
            notClause += " NOT IN (";

            if (includedFilter.length() > 0) {
                Predicate += " AND b.uid IN (" + includedFilter + ")";
            }

            if (excludedFilter.length() > 0) {
                Predicate += " AND b.uid NOT IN (" + excludedFilter + ") ";
            }


            // For signed-in users EXH_MATCH is hidden when no exhibitor is prematched, and
            // EXH_MAPS is always hidden on this page.
            if (AttendeeApp.isUserAuthenticated()) {
                if (getCursorCount(1) == 0) {
                    notClause += "'EXH_MATCH',";
                }
                notClause += "'EXH_MAPS',";

            }

            // The product-category filter is hidden when no ProductCategory objects are loaded.
            if (ManagedObjectContext.getInstance().getListForType(ProductCategory.class).size() == 0) {
                notClause += "'EXH_PCT',";
            }

            // The featured filter is hidden when no featured exhibitor exists in the current show
            // code.
            if (getCursorCount(2) == 0) {
                notClause += "'EXH_FEA',";
            }

            // Removes the trailing comma so the list can be closed with a parenthesis below.
            // Example: a signed-in user with no prematched exhibitors, categories loaded and
            // featured exhibitors present gives "a.type NOT IN ('EXH_MATCH','EXH_MAPS'".
            if (notClause.endsWith(",")) {
                notClause = notClause.substring(0, notClause.length() - 1);
            }
        } else if (PAGE_TYPE == AttendeeAppConstants.SESSION_FILTERS) {
            // The session page hides no types, so notClause stays at its 6-character start and is
            // cleared below.
            Predicate += " LIKE '%SES_%'";
            if (includedFilter.length() > 0) {
                Predicate += " AND b.uid IN (" + includedFilter + ")";
            }

            if (excludedFilter.length() > 0) {
                Predicate += " AND b.uid NOT IN (" + excludedFilter + ") ";
            }

            if (AttendeeApp.isUserAuthenticated()) {
            }
        } else if (PAGE_TYPE == AttendeeAppConstants.NPS_FILTERS) {
            Predicate += " LIKE '%NPS_%'";
            if (AttendeeApp.isUserAuthenticated()) {
                notClause += " NOT IN (";
            }
        } else if (PAGE_TYPE == AttendeeAppConstants.SPEAKER_FILTERS) {
            Predicate += " LIKE '%SPK_%'";
            if (AttendeeApp.isUserAuthenticated()) {
                notClause += " NOT IN (";
            }
        } else if (PAGE_TYPE == AttendeeAppConstants.MAPS_FILTERS) {
            // The map page always hides the featured, visited and mine filters. Depending on the
            // counts, 'EXH_FEA' can be listed twice, which does not change what NOT IN matches.
            Predicate += " LIKE '%EXH_%'";
            notClause += " NOT IN (";
            if (AttendeeApp.isUserAuthenticated()) {
                if (getCursorCount(1) == 0) {
                    notClause += "'EXH_MATCH',";
                }
                notClause += "'EXH_MAPS',";

            }
            notClause += "'EXH_FEA',";
            notClause += "'EXH_VISIT',";
            notClause += "'EXH_MINE',";

            // These two switches come from the extras read in onCreate.
            if (disableScannedFilters) {
                notClause += "'EXH_SCAN',";
            }

            if (disableNotesFilters) {
                notClause += "'EXH_NOTE',";
            }

            if (ManagedObjectContext.getInstance().getListForType(ProductCategory.class).size() == 0) {
                notClause += "'EXH_PCT',";
            }

            if (getCursorCount(2) == 0) {
                notClause += "'EXH_FEA',";
            }
            if (notClause.endsWith(",")) {
                notClause = notClause.substring(0, notClause.length() - 1);
            }
        } else if (PAGE_TYPE == AttendeeAppConstants.ATTENDEES_FILTERS) {
            // The attendee page always hides A2A_MYCONN and hides A2A_MYSES for guests. When a
            // profile exists, every profile-based filter whose field is empty in the user's own
            // profile is hidden too. With no profile only the first two rules apply.
            Predicate += " LIKE '%A2A_%'";
            UserProfile userProfile = UserProfile.getMyUserProfile();
            notClause += " NOT IN (";
            if (!AttendeeApp.isUserAuthenticated()) {
                notClause += "'A2A_MYSES',";
            }
            notClause += "'A2A_MYCONN',";
            if (userProfile != null) {
                if (TextUtils.isEmpty(userProfile.getCity())) {
                    notClause += "'A2A_CITY',";
                }
                if (TextUtils.isEmpty(userProfile.getState())) {
                    notClause += "'A2A_STATE',";
                }
                if (TextUtils.isEmpty(userProfile.getCountry())) {
                    notClause += "'A2A_COUN',";
                }
                if (TextUtils.isEmpty(userProfile.getTitle())) {
                    notClause += "'A2A_TITLE',";
                }
                if (TextUtils.isEmpty(userProfile.getCompany())) {
                    notClause += "'A2A_COMP',";
                }
                if (TextUtils.isEmpty(userProfile.getRegEvtCode())) {
                    notClause += "'A2A_REGEC',";
                }
                if (TextUtils.isEmpty(userProfile.getReg2EvtCode())) {
                    notClause += "'A2A_REG2EC',";
                }
                if (TextUtils.isEmpty(userProfile.getReg3EvtCode())) {
                    notClause += "'A2A_REG3EC',";
                }
                if (TextUtils.isEmpty(userProfile.getReg4EvtCode())) {
                    notClause += "'A2A_REG4EC',";
                }
                if (TextUtils.isEmpty(userProfile.getRegtype_evtcode())) {
                    notClause += "'A2A_REGTC',";
                }
            }

            if (notClause.endsWith(",")) {
                notClause = notClause.substring(0, notClause.length() - 1);
            }
        }

        // Anything longer than the bare "a.type" gets its closing parenthesis. Example: "a.type
        // NOT IN ('EXH_FEA'" becomes "a.type NOT IN ('EXH_FEA')", while an untouched "a.type"
        // becomes "" so the query gets no exclusion.
        if (notClause.length() > 6) {
            notClause += ")";
        } else {
            notClause = "";
        }

        // The old cursor is closed before it is replaced. The adapters keep their own reference to
        // a cursor, so a fresh adapter is built over the new one below.
        if (filterCursor != null && !filterCursor.isClosed()) {
            filterCursor.close();
        }
        if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
            filterCursor = FeedUtils.getFeedFilterCursor();
            feedFilterAdapter = new FeedFilterAdapter(this, filterCursor);
            filterListView.setAdapter(feedFilterAdapter);
        } else {
            Log.e("SessionFragFil", Predicate + "_" + notClause);
            // Loads the filter rows ordered by sequence. The fragments name their columns a.type
            // and b.uid, so they depend on the aliases this query assigns to its tables.
            filterCursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FILTER_COLUMNS, Predicate, "sequence", true);
            // feedFilterAdapter is assigned only on the feed page, so on every other page this
            // branch is taken and each refresh installs a new FilterAdapter over the new cursor.
            if (feedFilterAdapter == null) {
                filterAdapter = new FilterAdapter(this, filterCursor);
                filterListView.setAdapter(filterAdapter);
            } else {
                feedFilterAdapter.notifyDataSetChanged();
            }


        }
        // The listener is replaced on every refresh and reads the filterCursor field, so it always
        // uses the newest cursor.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // On the feed page, rows with priority 1 ignore taps. A drill-down row rebuilds
                // mSelectedFeedids from the feed's filtered hashtags when the row's checkbox is
                // checked, leaves it empty otherwise, and then opens the overlay. A plain row
                // toggles its feed uid.
                if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
                    if (filterCursor.moveToPosition(position)) {
                        final String uid = filterCursor.getString(filterCursor.getColumnIndex("uid"));
                        int isDrillDown = filterCursor.getInt(filterCursor.getColumnIndex("isDrillDown"));
                        int priorityStatus = feedFilterAdapter.getPriorityStatus(position);
                        if (priorityStatus != 1) {
                            if (isDrillDown == 1) {
                                Cursor hashTagCursor = FeedUtils.getFilteredHashTagsForFeedUid(uid);
                                CheckBox checkBox = (CheckBox) view.findViewById(R.id.FilterItemCheckbox);
                                mSelectedFeedids.clear();
                                // The checkbox is read from the tapped row's own view, so its
                                // state reflects what FeedFilterAdapter drew for that row.
                                if (hashTagCursor != null && hashTagCursor.getCount() > 0 && checkBox.isChecked()) {
                                    hashTagCursor.moveToFirst();
                                    do {
                                        mSelectedFeedids.add(uid + "_" + hashTagCursor.getString(hashTagCursor.getColumnIndex("hashtag")));
                                    } while (hashTagCursor.moveToNext());
                                }
                                if (hashTagCursor != null) {
                                    hashTagCursor.close();
                                }
                                // Remembering the row lets FeedFilterAdapter check that row
                                // against both feed and hashtag matches when it next draws it.
                                mSelectedPosition = position;
                                focusOn(view, position, uid, "FEEDS", "");
                            } else {

                                if (selectedFeeds.contains(uid)) {
                                    onFeedFiltersDeSelected(uid);
                                } else {
                                    onFeedFiltersSelected(uid);
                                }
                                // Redraws the rows so the toggled checkbox and button state show
                                // at once.
                                feedFilterAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (filterCursor.moveToPosition(position)) {
                        final String type = filterCursor.getString(filterCursor.getColumnIndex("type"));
                        final String uid = filterCursor.getString(filterCursor.getColumnIndex("uid"));
                        final String name = filterCursor.getString(filterCursor.getColumnIndex("name"));
                        int isDrillDown = filterCursor.getInt(filterCursor.getColumnIndex("isDrillDown"));

                        // Speaker session and date filters always open the overlay whatever their
                        // isDrillDown column says. FilterAdapter.getView applies the same override
                        // to decide how the row is drawn.
                        if (type.equals("SPK_SES") || type.equals("SPK_DATE"))
                            isDrillDown = 1;

                        // Plain rows toggle membership in the FilterItem. Several types also store
                        // the ids their criterion matches, so the caller can filter without
                        // looking them up again.
                        if (isDrillDown == 0) {
                            switch (type) {

                                // Selecting EXH_ADD also stores the matching exhibitor ids, which
                                // setBoothCount intersects with the other value lists. The booth
                                // count is recomputed after both adding and removing.
                                case "EXH_ADD":
                                    if (!selectedFilters.contains(uid)) {
                                    selectedFilters.addFilter(uid, type, name);
                                        selectedFilters.addFilterSelectedValues(uid, type, name, ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteriaByUID(uid));
                                    } else {
                                        selectedFilters.remove(uid);
                                    }
                                    setBoothCount();
                                break;

                            case "SES_ADD":
                            case "SES_GAME":
                                if(!selectedFilters.contains(uid)) {
                                    selectedFilters.addFilter(uid, type, name);
                                    selectedFilters.addFilterSelectedValues(uid, type, name, ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(uid));
                                } else {
                                    selectedFilters.remove(uid);
                                }
                                break;

                            case "SPK_ADD":
                                if (!selectedFilters.contains(uid)) {
                                    selectedFilters.addFilter(uid, type, name);
                                    selectedFilters.addFilterSelectedValues(uid, type, name, ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(uid));
                                } else {
                                    selectedFilters.remove(uid);
                                }
                                break;

                            case "NPS_ADD":
                                if (!selectedFilters.contains(uid)) {
                                    selectedFilters.addFilter(uid, type, name);
                                    selectedFilters.addFilterSelectedValues(uid, type, name, ManagedObjectContext.getInstance().findProductIdForFilterCriteriaByUID(uid));
                                } else {
                                    selectedFilters.remove(uid);
                                }
                                break;
                            // These types need a signed-in user. Guests get a login prompt, and
                            // the selection is left unchanged. EXH_MAPS and NPS_EXH also appear in
                            // the drill-down list below, and the row's isDrillDown value decides
                            // which path they take.
                            case "EXH_MINE":
                            case "EXH_VISIT":
                            case "EXH_NOTE":
                            case "EXH_MATCH":
                            case "EXH_SCAN":
                            case "EXH_MAPS":
                            case "SPK_MINE":
                            case "SPK_NOTE":
                            case "SPK_RANK":
                            case "SES_NOTE":
                            case "SES_MINE":
                            case "SES_RANK":
                            case "NPS_MINE":
                            case "NPS_EXH":
                            case "A2A_TITLE":
                            case "A2A_CITY":
                            case "A2A_STATE":
                            case "A2A_COUN":
                            case "A2A_COMP": {

                                if (!AttendeeApp.isUserAuthenticated()) {
                                    new AttendeeAlertDialog(FilterActivity.this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, loginClickListener, null);
                                } else {
                                    // Signed-in toggles also switch the matching scan, note or
                                    // match flag, so setBoothCount adds or drops that condition.
                                    if (!selectedFilters.contains(uid)) {
                                        selectedFilters.addFilter(uid, type, name);
                                        switch (type) {
                                            case "EXH_NOTE":
                                                notesExhibitorFlag = true;
                                                break;
                                            case "EXH_MATCH":
                                                recommendedExhibitorFlag = true;
                                                break;
                                            case "EXH_SCAN":
                                                scannedExhibitorFilterFlag = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        setBoothCount();
                                    } else {
                                        selectedFilters.remove(uid);
                                        switch (type) {

                                            case "EXH_NOTE":
                                                notesExhibitorFlag = false;
                                                break;
                                            case "EXH_MATCH":
                                                recommendedExhibitorFlag = false;
                                                break;
                                            case "EXH_SCAN":
                                                scannedExhibitorFilterFlag = false;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    setBoothCount();
                                }
                                break;

                            }

                            // Any other plain type is just toggled, with no stored ids and no
                            // booth recount.
                            default:
                                if (!selectedFilters.contains(uid)) {
                                selectedFilters.addFilter(uid, type, name);
                                } else {
                                    selectedFilters.remove(uid);
                                }
                                break;
                            }
                        } else {
                            // A drill-down row first makes sure the FilterItem has an entry for
                            // it, so the fragment opened by focusOn has a place for its choices.
                            // Drill-down types not listed below get the entry but open nothing.
                            if (!selectedFilters.contains(uid)) {
                                selectedFilters.addFilter(uid, type, name);
                            }
                            switch (type) {

                                case "EXH_PCT":
                                case "SPK_ADD":
                                case "EXH_MAPS":
                                case "EXH_ADD":
                                case "SPK_SES":
                                case "SPK_DATE":
                                case "SES_CAT":
                                case "NPS_PCT":
                                case "NPS_EXH":
                                case "A2A_ALLSES":
                                case "A2A_MYSES":
                                case "A2A_DEM":
                                case "A2A_PCT":

                                    focusOn(view, position, uid, type, name);

                            }
                        }
                        // Redraws every row so checkboxes and "items selected" labels match the
                        // FilterItem.
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Consumes drag events while the overlay is open, so the list, shifted up under the
        // fragment, cannot scroll. In every other case it returns false and normal touch handling
        // runs.
        filterListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return event.getAction() == MotionEvent.ACTION_MOVE && editableContainerFlag;

            }
        });
    }


    /**
     * Stores the flag and forces onPrepareOptionsMenu to run again.
     */
    public void enableSearchMenu(boolean isEnabled) {
        searchEnabled = isEnabled;
        supportInvalidateOptionsMenu();

    }

    /**
     * Counts exhibitors for the visibility rules in refreshListView. Type 1 adds a prematched
     * condition, type 2 a featured one, and any other value adds neither. Names containing "dummy"
     * are always excluded. Example: type 2 with show code "All" gives "isFeatured = 1 AND name NOT
     * LIKE '%dummy%'". A null cursor counts as 0, and the cursor is closed before returning.
     */
    public int getCursorCount(int type) {
        String predicateParams = "";

        if (type == 1)
            predicateParams += "prematched" + " = " + 1 + " AND ";
        else if (type == 2)
            predicateParams += "isFeatured" + " = " + 1 + " AND ";

        Cursor c = ManagedObjectContext.getInstance().query(Exhibitor.class, ExhibitorFragment.EXHIBITOR_COLUMNS, predicateParams + (showCodeSelected.equals("All") ? "" : "showCode='" + showCodeSelected + "'  AND ") + "name" + " NOT LIKE '" + "%dummy%'", "name", true);

        int count = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return count;
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
        if (filterAdapter != null) {
            refreshListView();
            filterAdapter.notifyDataSetChanged();
        }
        super.dataUpdateDidFinish(notificationKey);
    }

    /**
     * Draws one filter row per cursor row. Items carry no object and their id is their position,
     * so the click listener reads the cursor itself instead of the adapter.
     */
    public class FilterAdapter extends BaseAdapter {
        public Cursor mCursor;
        public Context mContext;
        public LayoutInflater mLayoutInflator;

        public FilterAdapter(Context context, Cursor cursor) {
            mCursor = cursor;
            mContext = context;
            mLayoutInflator = ((Activity) mContext).getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every view state below is set explicitly on each bind rather
            // than only on new views.
            if (convertView == null) {
                convertView = mLayoutInflator.inflate(R.layout.filter_item_checkable_layout, parent, false);
            }

            if (mCursor.moveToPosition(position)) {

                int isDrillDown = mCursor.getInt(mCursor.getColumnIndex("isDrillDown"));
                final String name = mCursor.getString(mCursor.getColumnIndex("name"));
                final String filterFontUid = mCursor.getString(mCursor.getColumnIndex("fontUid"));
                final String groupUid = mCursor.getString(mCursor.getColumnIndex("groupUid"));
                final String type = mCursor.getString(mCursor.getColumnIndex("type"));
                final int banner = mCursor.getInt(mCursor.getColumnIndex("isBanner"));
                final String filterUid = mCursor.getString(mCursor.getColumnIndex("uid"));

                // A group header is shown on the first row and wherever groupUid differs from the
                // row above. This relies on the query order keeping each group's rows together.
                // Example: groups G1, G1, G2 give headers at positions 0 and 2.
                boolean needsSeparator = false;
                if (position==0)
                    needsSeparator = true;
                else {
                    mCursor.moveToPrevious();
                    String compareStr = mCursor.getString(mCursor.getColumnIndex("groupUid"));
                    if (groupUid.compareTo(compareStr) != 0)
                        needsSeparator = true;
                }

                // Puts the cursor back on this row after looking at the previous one.
                mCursor.moveToPosition(position);

                TextView filterCategoryText = (TextView) convertView.findViewById(R.id.filterCategoryText);
                CheckBox filterCheckBox = (CheckBox) convertView.findViewById(R.id.FilterItemCheckbox);

                TextView filterCountLabel = (TextView) convertView.findViewById(R.id.filterCountLabel);
                TextView ribbonView = (TextView) convertView.findViewById(R.id.FilterRibbon);

                // Looks up the group name for every row, but it stays visible only on the rows
                // that start a group.
                FilterGroup filtergroup = ManagedObjectContext.getInstance().findFilterGroupByUID(groupUid);
                filterCategoryText.setText(filtergroup.getName());


                if (needsSeparator)
                    filterCategoryText.setVisibility(View.VISIBLE);
                else
                    filterCategoryText.setVisibility(View.GONE);

                AttendeeButton attendeeButton = (AttendeeButton) convertView.findViewById(R.id.FilterItemButton);

                attendeeButton.setText(name);
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);

                // Only banner rows with a font entry get a coloured ribbon from the font's colour
                // code. Every other row resets the ribbon to white, which clears a colour left
                // over from a recycled view.
                if (banner == 1 && filterFont != null) {
                    ribbonView.setBackgroundColor(Color.parseColor(filterFont.getColorCode()));
                } else {
                    ribbonView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                if (type.equals("SPK_SES") || type.equals("SPK_DATE"))
                    isDrillDown = 1;

                // Drill-down rows show a count of the ids selected for them instead of a checkbox.
                // Example: three ids chosen in the overlay give "3 items selected". Plain rows
                // show a checkbox that matches FilterItem membership.
                if (isDrillDown == 1) {
                    filterCheckBox.setVisibility(View.GONE);
                    filterCountLabel.setVisibility(View.VISIBLE);
                    filterCountLabel.setText(selectedFilters.get(filterUid, type, name).mSelectedIds.size() + " items selected");
                } else {
                    filterCountLabel.setVisibility(View.GONE);
                    filterCheckBox.setVisibility(View.VISIBLE);
                    if (selectedFilters.contains(filterUid))
                        filterCheckBox.setChecked(true);
                    else
                        filterCheckBox.setChecked(false);
                }

                // The left icon is set only when the font entry has an icon code, so a recycled
                // row that lacks one keeps whatever icon its view last had.
                if (filterFont != null && filterFont.fontAwesomeCode != null)
                    attendeeButton.setDrawableLeftIcon(filterFont.fontAwesomeCode, mContext, Color.parseColor(filterFont.getColorCode()));


            }

            return convertView;
        }

    }

    // called when user has selected a category filter
    @Override
    public void onCategoryFiltersSelected(String filterUid, String selection, ArrayList<String> selectedValues) {
        Log.e("FILTERACT:", filterUid + "-" + selection + "-" + selectedValues);
        // Stores the overlay's values under the filter, then redraws the list so the row's count
        // label updates and recomputes the map booth title.
        selectedFilters.addFilterSelectionValues(filterUid, selection, selectedValues);
        filterAdapter.notifyDataSetChanged();
        setBoothCount();
    }

    // called when user has de-selected a category filter
    @Override
    public void onCategoryFiltersDeselected(String filterUid, String selection, ArrayList<String> selectedValues) {
        // Mirror of the selection callback: removes the values, redraws the list and recounts
        // booths.
        selectedFilters.removeSelectedFilter(filterUid, selection, selectedValues);
        filterAdapter.notifyDataSetChanged();
        setBoothCount();
    }

    @Override
    public void onMapFiltersSelected(String uid, String selection, String filterCriterion) {
        addOrgIdsForBooth(filterCriterion);
        selectedFilters.addFilterSelectionValues(uid, selection, selectedOrgIds);
    }

    @Override
    public void onMapFiltersDeselected(String uid, String selection, String filterCriterion) {
        // Removes this map's org ids from the accumulated list and passes what remains to the
        // FilterItem.
        removeOrgIdsForBooth(filterCriterion);
        selectedFilters.removeFilterSelectionValues(uid, selection, selectedOrgIds);
    }

    @Override
    public void onFeedFiltersSelected(String selectedFilterUid) {
        if (!selectedFeeds.contains(selectedFilterUid)) {

            String feedUid;
            if (selectedFilterUid.contains("_")) {
                String tempArray[] = selectedFilterUid.split("_");
                feedUid = tempArray[0];
                selectedFeeds.add(selectedFilterUid);
                if (selectedFeeds.size() < 1) {
                    filterExhibitorsButton.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.gray));
                    filterExhibitorsButton.setEnabled(false);
                }
                else {
                    filterExhibitorsButton.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.toolbarBackgroundColor));
                    filterExhibitorsButton.setEnabled(true);
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("isFiltered", true);
                // Sets isFiltered to true on the single hashtag row that the full
                // "feedUid_hashtag" id addresses.
                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.buildHashTagUri(selectedFilterUid)))
                        .withValues(contentValues)
                        .build());
                if (!mSelectedFeedids.contains(selectedFilterUid)) {
                    mSelectedFeedids.add(selectedFilterUid);
                }
                feedFilterAdapter.notifyDataSetChanged();
                if (feedFilterFragment != null) {
                    feedFilterFragment.updateFeedData(selectedFeeds);
                }
            } else {
                feedUid = selectedFilterUid;
                selectedFeeds.add(selectedFilterUid);
                ContentValues contentValues = new ContentValues();
                contentValues.put("isFiltered", true);
                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Feed.buildFeedUri(feedUid)))
                        .withValues(contentValues)
                        .build());
            }
            // The queued update is applied at once, so every toggle is written to the provider
            // immediately rather than when the user presses apply.
            notifyFeedChange();
        }

        Log.d("FilterActivity", "size : " + selectedFeeds.size());
        // The apply button is greyed out and disabled while the selection is empty, and coloured
        // and enabled otherwise.
        if (selectedFeeds.size() < 1) {
            filterExhibitorsButton.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.gray));
            filterExhibitorsButton.setEnabled(false);
        }
        else {
            filterExhibitorsButton.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.toolbarBackgroundColor));
            filterExhibitorsButton.setEnabled(true);
        }
    }

    @Override
    public void onFeedFiltersDeSelected(String selectedFilterUid) {
        if (selectedFeeds.contains(selectedFilterUid)) {
            String feedUid;
            if (selectedFilterUid.contains("_")) {
                String tempArray[] = selectedFilterUid.split("_");
                feedUid = tempArray[0];
                selectedFeeds.remove(selectedFilterUid);
                ContentValues contentValues = new ContentValues();
                contentValues.put("isFiltered", false);
                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.HashTag.buildHashTagUri(selectedFilterUid)))
                        .withValues(contentValues)
                        .build());
                if (mSelectedFeedids.contains(selectedFilterUid)) {
                    mSelectedFeedids.remove(selectedFilterUid);
                }
                feedFilterAdapter.notifyDataSetChanged();
                if (feedFilterFragment != null) {
                    feedFilterFragment.updateFeedData(selectedFeeds);
                }
            } else {
                feedUid = selectedFilterUid;
                selectedFeeds.remove(selectedFilterUid);
                ContentValues contentValues = new ContentValues();
                contentValues.put("isFiltered", false);
                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.Feed.buildFeedUri(feedUid)))
                        .withValues(contentValues)
                        .build());
            }
            notifyFeedChange();
        }

        Log.d("FilterActivity", "size : " + selectedFeeds.size());
        if (selectedFeeds.size() < 1) {
            filterExhibitorsButton.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.gray));
            filterExhibitorsButton.setEnabled(false);
        }
        else {
            filterExhibitorsButton.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.toolbarBackgroundColor));
            filterExhibitorsButton.setEnabled(true);
        }
    }

    private void notifyFeedChange() {
        // Applies the queued operations in one batch. A RemoteException or
        // OperationApplicationException is only printed, and the queue is cleared in every case,
        // so failed operations are not retried. Observers of the Feed URI are then notified.
        // mContentResolver is set only on the feed page, and every caller here is a feed path.
        try {
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        batch.clear();
        mContentResolver.notifyChange(AppContract.Feed.CONTENT_URI, null, false);
    }


    /**
     * Matches the value against each map name after trimming the name, then appends the org id of
     * every exhibit in that map. Selecting the same map twice appends its ids twice, because the
     * list allows duplicates.
     */
    private void addOrgIdsForBooth(String value) {
        Map<String, ArrayList<BlockDataSource.ExhibitData>> data = BlockDataSource.getInstance().getData();
        ArrayList<String> name = new ArrayList<>(data.keySet());

        for (int i=0; i < name.size(); i++) {
            String mapName = name.get(i).trim();
            if (value.equals(mapName)) {
                ArrayList<BlockDataSource.ExhibitData> exhibitList = data.get(name.get(i));
                for (BlockDataSource.ExhibitData exhibitData : exhibitList) {
                    selectedOrgIds.add(exhibitData.getOrgId());
                }
            }
        }
    }

    /**
     * Removes the org ids of the named map. ArrayList.remove drops one occurrence per call, so
     * each exhibit removes one copy of its id.
     */
    private void removeOrgIdsForBooth(String mapName) {
        Map<String, ArrayList<BlockDataSource.ExhibitData>> data = BlockDataSource.getInstance().getData();
        ArrayList<String> name = new ArrayList<>(data.keySet());

        for (int i = 0; i < name.size(); i++) {
            String mapName2 = name.get(i).trim();
            if (mapName.equals(mapName2)) {
                ArrayList<BlockDataSource.ExhibitData> exhibitList = data.get(name.get(i));
                for (BlockDataSource.ExhibitData exhibitData : exhibitList) {
                    if (selectedOrgIds.contains(exhibitData.getOrgId()))
                        selectedOrgIds.remove(exhibitData.getOrgId());
                }
            }
        }
    }

    /**
     * Exists only while the exhibitor page waits for BlockDataSource. onResume creates it and
     * blockDataSourceFinishedProcessing dismisses it and clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Map names sorted by exhibit count, largest first. Cleared and refilled each time the block
     * data is read.
     */
    private ArrayList<String> mapNames = new ArrayList<>();

    @Override
    public void blockDataSourceFinishedProcessing() {
        progressDialog.dismiss();
        progressDialog = null;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlockDataSource blockDataSource = BlockDataSource.getInstance();
                blockDataSource.delegate = null;

                Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();
                mapNames.clear();
                sortMapNames(dataSource);

                if (mapNames.size() > 1 || mapNames.size() > 1) {
                }
            }
        });
    }


    /**
     * Draws feed rows from the feed filter cursor. refreshListView passes filterCursor in, so
     * mCursor and filterCursor are the same object here.
     */
    public class FeedFilterAdapter extends BaseAdapter {

        public Cursor mCursor;
        public Context mContext;
        public LayoutInflater mLayoutInflator;

        public FeedFilterAdapter(Context context, Cursor cursor) {
            mCursor = cursor;
            mContext = context;
            mLayoutInflator = ((Activity) mContext).getLayoutInflater();
        }

        @Override
        public int getCount() {
            // A missing cursor shows an empty list instead of failing.
            return mCursor != null ? mCursor.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Moves mCursor to the row, then reads priority through filterCursor, which works because
         * both names refer to one cursor. A null or closed cursor gives 0, which the click
         * listener treats as a row that can be tapped.
         */
        private int getPriorityStatus(int position) {
            int priorityStatus = 0;
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.moveToPosition(position);
                priorityStatus = filterCursor.getInt(filterCursor.getColumnIndex("priority"));
            }
            return priorityStatus;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mLayoutInflator.inflate(R.layout.filter_item_checkable_layout, parent, false);
            }

            if (mCursor.moveToPosition(position)) {

                final String filterUid = mCursor.getString(mCursor.getColumnIndex("uid"));
                String feedName = mCursor.getString(mCursor.getColumnIndex("desc"));
                final String feedType = mCursor.getString(mCursor.getColumnIndex("type"));
                // Read through filterCursor, which the moveToPosition call above already moved to
                // this row.
                int priorityStatus = filterCursor.getInt(filterCursor.getColumnIndex("priority"));

                int isDrillDown = mCursor.getInt(mCursor.getColumnIndex("isDrillDown"));

                TextView filterCategoryText = (TextView) convertView.findViewById(R.id.filterCategoryText);
                CheckBox filterCheckBox = (CheckBox) convertView.findViewById(R.id.FilterItemCheckbox);
                TextView filterCountLabel = (TextView) convertView.findViewById(R.id.filterCountLabel);
                TextView ribbonView = (TextView) convertView.findViewById(R.id.FilterRibbon);

                // Feed rows never show a group header or a ribbon.
                filterCategoryText.setVisibility(View.GONE);
                ribbonView.setVisibility(View.GONE);


                final AttendeeButton attendeeButton = (AttendeeButton) convertView.findViewById(R.id.FilterItemButton);
                attendeeButton.setText(feedName);

                // Drill-down rows hide the checkbox and show a count label, but the TWITTER case
                // below makes the checkbox visible again. Its listener selects or deselects every
                // hashtag of the feed as "feedUid_hashtag", one call per hashtag, and each call
                // applies its own provider update.
                if (isDrillDown == 1) {
                    filterCheckBox.setVisibility(View.GONE);
                    filterCountLabel.setVisibility(View.VISIBLE);
                    filterCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CheckBox cb = (CheckBox) v.findViewById(R.id.FilterItemCheckbox);
                            final Cursor cursor = FeedUtils.getHashTagsForFeedUid(filterUid);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    String selectedUid = cursor.getString(cursor.getColumnIndex("feedUid"));
                                    String hashTag = cursor.getString(cursor.getColumnIndex("hashtag"));
                                    final String selectedFilterId = selectedUid + "_" + hashTag;
                                    mSelectedPosition = position;
                                    if (cb.isChecked()) {
                                        FilterActivity.this.onFeedFiltersSelected(selectedFilterId);
                                    } else {
                                        FilterActivity.this.onFeedFiltersDeSelected(selectedFilterId);
                                    }
                                } while (cursor.moveToNext());
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    });
                } else {

                    // Plain feed rows are checked when their uid is in the selection. Tapping the
                    // checkbox selects or deselects that uid directly.
                    filterCheckBox.setChecked(selectedFeeds != null && selectedFeeds.contains(filterUid));
                    filterCountLabel.setVisibility(View.GONE);
                    filterCheckBox.setVisibility(View.VISIBLE);

                    filterCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CheckBox cb = (CheckBox) v.findViewById(R.id.FilterItemCheckbox);
                            if (cb.isChecked()) {
                                FilterActivity.this.onFeedFiltersSelected(filterUid);
                            } else {
                                FilterActivity.this.onFeedFiltersDeSelected(filterUid);
                            }
                        }
                    });
                }

                // Rows with priority 1 are shaded, and the list's click listener ignores taps on
                // them.
                if (priorityStatus == 1) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.athens_gray));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // A hashtag cursor is opened for every bound row and closed at the end of this
                // method. Only TWITTER rows read it.
                final Cursor hashTagCursor = FeedUtils.getHashTagsForFeedUid(filterUid);
                switch (feedType) {
                    case "FACEBOOK":
                        attendeeButton.setDrawableLeft(getString(R.string.fa_facebook), FilterActivity.this, R.color.dark_blue, 20.0F);
                        filterCountLabel.setVisibility(View.GONE);
                        break;
                    case "RSS":
                        attendeeButton.setDrawableLeft(getString(R.string.fa_rss), FilterActivity.this, R.color.orange_dark, 20.0F);
                        filterCountLabel.setVisibility(View.GONE);
                        break;
                    case "YOUTUBE":
                        attendeeButton.setDrawableLeft(getString(R.string.fa_youtube), FilterActivity.this, R.color.red, 20.0F);
                        filterCountLabel.setVisibility(View.GONE);
                        break;
                    case "TWITTER":
                        attendeeButton.setDrawableLeft(getString(R.string.fa_twitter), FilterActivity.this, R.color.tw__blue_default, 20.0F);
                        // Example: a feed with two hashtags shows "2 Hashtags".
                        filterCountLabel.setText(hashTagCursor.getCount() + " Hashtags");
                        boolean feedChecked = false;
                        boolean hasTagChecked = false;

                        // feedChecked becomes true when a selected id's feed part equals this
                        // row's uid. hasTagChecked becomes true when any selected id's hashtag
                        // part equals any of this feed's hashtags. Example: ["f1_expo"] with row
                        // f1 having hashtags expo and demo sets both to true.
                        for (int i = 0; i < mSelectedFeedids.size(); i++) {
                            String tempArray[] = mSelectedFeedids.get(i).split("_");
                            if (hashTagCursor.getCount() > 0) {
                                hashTagCursor.moveToFirst();
                                do {
                                    String hasTagName = hashTagCursor.getString(hashTagCursor.getColumnIndex("hashtag"));
                                    if (hasTagName.equals(tempArray[1])) {
                                        hasTagChecked = true;
                                    }
                                } while (hashTagCursor.moveToNext());
                            }
                            if (tempArray[0].equals(filterUid)) {
                                feedChecked = true;
                            }
                        }
                        filterCheckBox.setVisibility(View.VISIBLE);
                        // The row last acted on needs both matches to be checked, and with no such
                        // row a feed match is enough. For other rows setChecked is not called
                        // here, so the checkbox keeps whatever state the recycled view had.
                        if (mSelectedPosition == position) {
                            filterCheckBox.setChecked(feedChecked && hasTagChecked);
                        } else if (mSelectedPosition == -1) {
                            filterCheckBox.setChecked(feedChecked);
                        }
                        break;
                    default:
                        break;
                }
                if (hashTagCursor != null) {
                    hashTagCursor.close();
                }
            }
            return convertView;
        }


    }

    @Override
    protected void onStart() {
        // GOOGLE ANALYTICS: send information to google analytics that this screen has been loaded
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.filter_exhibitor_track_button));
        super.onStart();
    }

    private void focusOn(View movableView, int pos, String uid, String type, String name) {
        // Toggles the overlay, so a second call closes it. When it opens, the row is measured and
        // a FeedFilterFragment (feed page) or an ExhibitorFilterFragment with this filter's
        // FilterItem entry is added. When it closes, the row's header is hidden if it was visible,
        // the fragment is removed and the list slides back.
        this.mMovableView = movableView;
        this.scrollPosition = pos;

        editableContainerFlag = !editableContainerFlag;

        editableContainer.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (editableContainerFlag) {
            movableView.getDrawingRect(mTmpRect);

            if (PAGE_TYPE == AttendeeAppConstants.FEEDS_FILTERS) {
                feedFilterFragment = FeedFilterFragment.newInstance(uid, "FEEDS", selectedFeeds);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom).add(R.id.edit_mode_container, feedFilterFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom).add(R.id.edit_mode_container, ExhibitorFilterFragment.newInstance(uid, selectedFilters.get(uid, type, name))).commit();
            }
            // The product-category overlay gets a white container with no top padding. Every other
            // overlay keeps the tapped row in view above the fragment.
            if (type.equals("EXH_PCT")) {
                editableContainer.setBackgroundColor(getResources().getColor(R.color.white));
                editableContainer.setPadding(0, 0, 0, 0);
            } else {
                // Pads the container by the row's height and slides the list up by the row's
                // offset. Example: a row 96 pixels tall at y=240 moves the list up 240, so the row
                // sits at the top and the fragment begins 96 pixels below it.
                editableContainer.setPadding(0, mTmpRect.height(), 0, 0);
                filterListView.setScrollContainer(false);
                filterListView.animate().translationY(-movableView.getY()).setDuration(500).setInterpolator(new DecelerateInterpolator(1)).start();
            }

        } else {
            // Hiding the header before the list slides back keeps the row's height the same as
            // when it was measured. The false tag records that this header was hidden.
            if (movableView.findViewById(R.id.filterCategoryText).getVisibility() == View.VISIBLE) {
                movableView.findViewById(R.id.filterCategoryText).setVisibility(View.GONE);
                movableView.setTag(false);
            }

            movableView.findViewById(R.id.filterCategoryText).setBackgroundColor(getResources().getColor(R.color.athens_gray));
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.edit_mode_container);
            if (frag != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
                        .remove(frag)
                        .commit();
            }
            filterListView.setScrollContainer(true);
            filterListView.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Acts only while an overlay is open. Landscape drops the slide and scrolls the list to
        // the open row. Portrait measures the row again and reapplies the padding and the slide
        // offset, because the row size and position change with orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mMovableView != null && editableContainerFlag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListView.animate().translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator(1)).start();
                        filterListView.setScrollContainer(true);
                        filterListView.setSelection(scrollPosition);
                        filterListView.smoothScrollToPosition(scrollPosition);
                    }
                });
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mMovableView != null && editableContainerFlag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMovableView.getDrawingRect(mTmpRect);
                        editableContainer.setPadding(0, mTmpRect.height(), 0, 0);
                        filterListView.setScrollContainer(false);
                        filterListView.animate().translationY(-mMovableView.getY()).setDuration(500).setInterpolator(new DecelerateInterpolator(1)).start();

                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open overlay first, always with the bottom-slide animation, and leaves
        // the screen only when no overlay is open.
        if (editableContainerFlag) {
            enableSearchMenu(false);
            editableContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            editableContainerFlag = false;

            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.edit_mode_container);
            if (frag != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
                        .remove(frag)
                        .commit();
            }
            filterListView.setScrollContainer(true);
            filterListView.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            super.onBackPressed();
        }

    }

    private void setBoothCount() {
        // Runs only on the map page. It collects conditions from the selected filters, queries the
        // matching exhibitors, adds up their booths and writes a two-line toolbar title with the
        // total.
        if (PAGE_TYPE == AttendeeAppConstants.MAPS_FILTERS) {

            boolean hasValueFilter = false;
            boolean filterflag = false;
            String inClause = "";
            ArrayList<String> spcValues = new ArrayList<String>();
            ArrayList<String> prodValues = new ArrayList<String>();
            ArrayList<String> mapValues = new ArrayList<String>();
            ArrayList<String> selectedFilterCriteriaIds = new ArrayList<String>();
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            Cursor cursor = null;
            mBoothCount = 0;
            // The flags are only ever set to true here. Unselecting a flagged filter clears its
            // flag in the click handler before this method runs.
            for (String filterKey : selectedFilters.getSelectedFilters().keySet()) {

                FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);

                switch (filter.getFilterType()) {
                    case "EXH_SCAN":
                        scannedExhibitorFilterFlag = true;
                        break;

                    case "EXH_NOTE":
                        notesExhibitorFlag = true;
                        break;
                    case "EXH_MATCH":
                        recommendedExhibitorFlag = true;
                        break;

                    case "EXH_MAPS":
                        // Each of these types contributes the value ids stored for it, which are
                        // combined below.
                        ArrayList<String> tempValues3 = selectedFilters.get(filterKey).mSelectedValueIds;
                        if (tempValues3.size() > 0) {
                            mapValues.addAll(tempValues3);
                        }
                        break;
                    case "EXH_PCT":
                        ArrayList<String> tempValues2 = selectedFilters.get(filterKey).mSelectedValueIds;
                        if (tempValues2.size() > 0) {
                            prodValues.addAll(tempValues2);
                        }
                        break;
                    case "EXH_ADD":
                        ArrayList<String> tempValues = selectedFilters.get(filterKey).mSelectedValueIds;
                        if (tempValues.size() > 0) {
                            spcValues.addAll(tempValues);
                        }
                        break;

                    default:
                        break;
                }

            }


            // The value-id lists of product-category, map and EXH_ADD selections are intersected
            // in that order. The first non-empty list seeds the result and each later non-empty
            // list narrows it with retainAll. Example: products [a,b,c], maps [b,c,d], no EXH_ADD
            // values gives [b,c]. hasValueFilter records that at least one such list was selected.
            if (prodValues.size() > 0) {
                hasValueFilter = true;
                if (selectedFilterCriteriaIds.size() > 0) {
                    selectedFilterCriteriaIds.retainAll(prodValues);

                } else {
                    selectedFilterCriteriaIds.addAll(prodValues);
                }
            }

            if (mapValues.size() > 0) {
                hasValueFilter = true;
                if (selectedFilterCriteriaIds.size() > 0) {
                    selectedFilterCriteriaIds.retainAll(mapValues);

                } else {
                    selectedFilterCriteriaIds.addAll(mapValues);
                }
            }

            if (spcValues.size() > 0) {
                hasValueFilter = true;
                if (selectedFilterCriteriaIds.size() > 0) {
                    selectedFilterCriteriaIds.retainAll(spcValues);


                } else {
                    selectedFilterCriteriaIds.addAll(spcValues);
                }
            }

            // Quotes each id and joins them. Example: [a, b] becomes "'a','b',", which the trim
            // below turns into "'a','b'".
            if (selectedFilterCriteriaIds.size() > 0) {
                for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                    inClause += "'" + selectedFilterCriteriaIds.get(i) + "',";
                }
            } else {
                inClause = "";
            }

            if (inClause.length() > 0) {
                inClause = inClause.substring(0, inClause.length() - 1);
            } else {
                inClause = "";
            }

            String predicateParams = "";
            try {
                // Each chosen flag adds one condition, and each condition ends in " AND " so the
                // next part can follow directly.
                if (scannedExhibitorFilterFlag) {
                    predicateParams += "matchType" + " IN (" + "'Q'" + ") " + " AND ";
                    filterflag = true;
                }
                if (recommendedExhibitorFlag) {
                    predicateParams += "prematched" + " = " + 1 + " AND ";
                    filterflag = true;
                }
                if (notesExhibitorFlag) {
                    predicateParams += "isNoteAdded" + " = " + 1 + " AND ";
                    filterflag = true;
                }

                // Exhibitors marked hidden are left out whenever any condition or id list is
                // present.
                if (predicateParams.length() > 0 || inClause.length() > 0) {
                    predicateParams += "hide_exh" + "=0 AND ";
                    filterflag = true;
                }

                if (filterflag) {
                    // The query runs only when at least one condition exists. The empty LIKE
                    // pattern '%%' matches every non-null name, and results are sorted by
                    // sortBooth.
                    cursor = context.query(Exhibitor.class, ExhibitorFragment.EXHIBITOR_COLUMNS, predicateParams + (inClause.equals("") ? "" : ("uid IN (" + inClause + ")") + " AND ") + (showCodeSelected.equals("All") ? "" : "showCode='" + showCodeSelected + "'  AND ") + "name" + " LIKE '%" + "" + "%' AND " + "name" + " NOT LIKE '" + "%dummy%'", "sortBooth", true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // With nothing selected the title stays a single plain line.
            if (predicateParams.length() == 0 && selectedFilters.getSelectedFilters().size() == 0 && filterflag == false) {
                setToolbarText(getString(R.string.exhibitor_booth_filter_title));
            } else {

                String booth = " Booth";
                String filterString = getString(R.string.exhibitor_booth_filter_title);
                if (cursor != null) {
                    // When value filters were chosen but their intersection came out empty, the
                    // total is 0 without counting any booths.
                    if (hasValueFilter && selectedFilterCriteriaIds.size() == 0) {

                        mBoothCount = 0;

                    } else {
                        mBoothCount = 0;

                        // Adds up the booths of every matching exhibitor uid, so an exhibitor with
                        // several booths counts several times.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                mBoothCount += ManagedObjectContext.getInstance().getAllBoothsByOrgId(cursor.getString(cursor.getColumnIndex("uid"))).size();
                            } while (cursor.moveToNext());
                        }


                    }
                    // Only the plural suffix changes. Example: 0 gives "0 Booth" and 3 gives "3
                    // Booths".
                    if (mBoothCount > 0)
                        booth = " Booths";

                    String fillTitle = filterString + "\n" + mBoothCount + booth;

                    // The title line is drawn 1.3 times larger and in bold, and the rest,
                    // including the line break and the count, 0.8 times size.
                    Spannable span = new SpannableString(fillTitle);
                    span.setSpan(new RelativeSizeSpan(1.3f), 0, filterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span.setSpan(new RelativeSizeSpan(.8f), filterString.length(), fillTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    span.setSpan(new StyleSpan(Typeface.BOLD),     // Span to add
                            0,                                          // Start of the span (inclusive)
                            filterString.length(),                      // End of the span (exclusive)
                            0);

                    setToolbarText(span);
                } else {

                    // Selections that produced no query, such as filters with no flag and no
                    // stored ids, give the plain title, and the count stays 0.
                    setToolbarText(filterString);
                }

            }
            // Closes the exhibitor cursor whichever branch ran.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Positive button of the guest login prompt. It records the event and starts LoginActivity
     * with NEW_TASK and CLEAR_TOP, without finishing this screen.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            AppTracker.TrackEventLoginButtonFilter();
            Intent parentActivityIntent = new Intent(FilterActivity.this, LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FilterActivity.this.startActivity(parentActivityIntent);
        }
    };

}
