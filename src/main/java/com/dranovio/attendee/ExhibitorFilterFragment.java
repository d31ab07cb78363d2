/*
 * Shows a checkbox list of choices for one filter type, read from
 * mSelectedFilterItem.mSelectedType, and tells the host activity through OnFiltersSelectedListener
 * each time a choice is checked or unchecked, passing the ids of the records that choice matches.
 * onActivityCreated schedules setUpPages, which fills the list from one of three sources: a
 * session-dates cursor (DatesAdapter), a category or criteria cursor from getNewCategoriesCursor
 * (ExhibitorFilterCursorAdapter), or map names from BlockDataSource (ExhibitorLocationAdapter),
 * loading the map data first and coming back through blockDataSourceFinishedProcessing. The shared
 * itemChecked array holds each row's checked state by position. It is seeded from mSelectedIds,
 * flipped by row clicks and checkbox clicks, saved with the instance state, and remapped by _id
 * when a search requeries the cursor. Each row also shows how many records its choice matches.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.AttendeeFilterCriteria;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorFilterCriteria;
import com.dranovio.attendee.models.Exhibitor_Category;
import com.dranovio.attendee.models.Exhibitor_FilterCriteria;
import com.dranovio.attendee.models.Exhibitor_Product;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.ProductFilterCriteria;
import com.dranovio.attendee.models.Product_Category;
import com.dranovio.attendee.models.Product_FilterCriteria;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Session_FilterCriteria;
import com.dranovio.attendee.models.Session_Speaker;
import com.dranovio.attendee.models.SessionsFilterCriteria;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerFilterCriteria;
import com.dranovio.attendee.models.Speaker_FilterCriteria;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.ui.PullDownListViewTouchListener;
import com.dranovio.attendee.ui.helpers.BlockDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Supplies getNewCursor and setFilterConstraint for AttendeeListCursorAdapter, and receives the
 * finished-loading callback from BlockDataSource. Both scroll callbacks are empty.
 */
public class ExhibitorFilterFragment extends Fragment implements AttendeeListCursorAdapter.IAttendeeListCursorAdapter, BlockDataSource.BlockDataSourceDelegate, AbsListView.OnScrollListener {

    /**
     * Projection for ProductCategory queries. Its type column is the value that
     * getNewCategoriesCursor compares with 'exh' or 'nps' to separate the two kinds of category.
     */
    private static final String EXHIBITOR_CATEGORY_COLUMNS[] = {"_id", "uid", "name", "type"};
    private static final String EXHIBITOR_FILTER_CRITERIA_COLUMNS[] = {"_id", "uid", "name"};

    /**
     * Projection used for the SpeakerFilterCriteria, AttendeeFilterCriteria and
     * SessionsFilterCriteria queries in getNewCategoriesCursor.
     */
    public static final String FILTER_CRITERIA_COLUMNS[] = {"_id", "uid", "name"};

    private static final String PRODUCT_FILTER_CRITERIA_COLUMNS[] = {"_id", "uid", "name"};

    /**
     * Projection passed to queryRelatedEntities for the NPS_EXH branch and the later NPS_PCT
     * branch of getNewCategoriesCursor.
     */
    private static final String EXHIBITOR_COLUMNS[] = {"_id", "uid", "name"};

    /**
     * Session projection used by the A2A_ALLSES and A2A_MYSES queries. The SPK_SES and SPK_DATE
     * related-entity queries also pass it.
     */
    private static final String SESSION_COLUMNS[] = {"_id", "uid", "name", "mine"};
    private final String TAG = "ExhibitorFilterFragment";
    /**
     * Used only for EXH_MAPS. setUpPages builds a new one each time the map data is ready and has
     * at least one map name.
     */
    private ExhibitorLocationAdapter locationAdapter;
    private DatesAdapter mDatesAdapter;
    ListView exhibitorsList;
    /**
     * The host activity, cast in onAttach. Every toggle path, whether from a row click or a
     * checkbox click, reports through it.
     */
    private OnFiltersSelectedListener mCallback;
    /**
     * Indexed by adapter position. Its length equals the row count when setUpPages or a search last
     * built the list.
     */
    private boolean[] itemChecked;
    private AttendeeListCursorAdapter productCategoryListAdapter;
    /**
     * The current search text, placed between % wildcards in the LIKE filters of
     * getNewCategoriesCursor. With no text the pattern is just "%%", so names are not narrowed.
     */
    private CharSequence filterConstraint = "";
    /**
     * Exists only while EXH_MAPS data is loading. blockDataSourceFinishedProcessing dismisses it
     * and sets it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * mapNames and exhibitCounts are parallel lists filled by sortMapNames, so index i in each
     * describes list row i. ExhibitorLocationAdapter reads both by position.
     */
    private ArrayList<String> mapNames = new ArrayList<>();
    private ArrayList<Integer> exhibitCounts = new ArrayList<>();
    // Container Activity must implement this interface
    public interface OnFiltersSelectedListener {
        /**
         * filterUid is always selectedFilterUid. categoryId is the row key in the format its type
         * uses for selection. exhibitorIds holds whatever ids the type's lookup returned, which
         * may be exhibitors, products, sessions, speakers or tokens.
         */
        void onCategoryFiltersSelected(String filterUid, String categoryId, ArrayList<String> exhibitorIds);
        void onCategoryFiltersDeselected(String filterUid, String categoryId, ArrayList<String> exhibitorIds);
        /**
         * Map filters pass the filter type code and the map name, not a list of ids, because a map
         * row is identified only by its name.
         */
        void onMapFiltersSelected(String filterUid, String filterType, String mapName);
        void onMapFiltersDeselected(String filterUid, String filterType, String mapName);
    }

    /**
     * Both scroll callbacks are empty bodies that the OnScrollListener interface requires.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // itemChecked may still be null if setUpPages has not run yet. putBooleanArray stores that
        // null, and onActivityCreated restores it as null.
        outState.putBooleanArray("itemChecked", itemChecked);
    }

    /**
     * Filter master uid. It is set only by newInstance, used in the filterMasterUid clauses of the
     * queries, and passed unchanged to every callback.
     */
    private String selectedFilterUid;

    /**
     * Its mSelectedType picks every branch in this class, and its mSelectedIds lists the keys
     * already chosen, which are used to pre-check rows and to order cursor rows.
     */
    public FilterItem.FilterItemData mSelectedFilterItem;

    /**
     * Create the fragment through this method. onCreate, onCreateView and the queries read
     * mSelectedFilterItem without checking it for null.
     */
    public static ExhibitorFilterFragment newInstance(String filterUid, FilterItem.FilterItemData selectedFilterItem){
        ExhibitorFilterFragment f = new ExhibitorFilterFragment();
        f.selectedFilterUid = filterUid;
        f.mSelectedFilterItem = selectedFilterItem;
        return f;
    }

    /**
     * The last search text. handleSearchIntent overwrites it, and onQueryTextChange sets it only
     * for non-empty text.
     */
    private String query = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the framework would not call onPrepareOptionsMenu, and the search
        // listeners below would never be installed.
        setHasOptionsMenu(true);

        // The search menu is enabled only for EXH_PCT. The host must be a FilterActivity, or this
        // cast throws ClassCastException.
        if (mSelectedFilterItem.mSelectedType.equals("EXH_PCT")){
            ((FilterActivity)getActivity()).enableSearchMenu(true);
        }
        else{
            ((FilterActivity)getActivity()).enableSearchMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        View view =
                inflater.inflate(R.layout.exhibitorfilterlayout, null);
        exhibitorsList = (ListView) view.findViewById(R.id.exhibitorFilterListView);

        // EXH_PCT is also the one type that gets the search menu. For it, the header separator is
        // hidden.
        if (mSelectedFilterItem.mSelectedType.equals("EXH_PCT")){
            view.findViewById(R.id.headerSeparator).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets focusable children such as each row's checkbox take focus inside the rows, while
        // the list's item click listener still handles taps on the row body.
        exhibitorsList.setItemsCanFocus(true);

        // The pull-down touch handling gets both the list and the host activity.
        exhibitorsList.setOnTouchListener(new PullDownListViewTouchListener(exhibitorsList, (FilterActivity)getActivity()));

        // The Handler is created on the main thread, so setUpPages runs there 300 ms later instead
        // of inside this lifecycle call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpPages();
            }
        }, 300);

        // This restore runs after the post is queued but before it executes, so setUpPages sees
        // the restored array. setUpPages then replaces it with a fresh array whenever its list has
        // rows.
        if (savedInstanceState != null){
            itemChecked = savedInstanceState.getBooleanArray("itemChecked");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast at attach time, so every later mCallback call can assume a listener is
            // present.
            mCallback = (OnFiltersSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFiltersSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Assumes the host's menu defines search_menu_item. Both the expand listener and the
        // SearchView below are looked up through it.
        final MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        // Collapsing the search view sends an empty query. handleSearchIntent then clears
        // filterConstraint, requeries the full list, and keeps the checks by _id.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
          new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clear the filter when the search view collapses
                Intent searchIntent = new Intent();
                searchIntent.setAction(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, "");
                handleSearchIntent(searchIntent);

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // The action view must be the support-library SearchView for this cast to succeed.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu_item));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String searchQuery) {
                // Returning false leaves submit to SearchView's default handling. Filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String searchQuery) {
                // Empty text is ignored here, so erasing the box keeps the last non-empty filter
                // until the close button or a collapse sends an empty query.
                if (!TextUtils.isEmpty(searchQuery)) {
                    query = searchQuery;

                    // Perform the filtering if the search query is not empty
                    Intent searchIntent = new Intent();
                    searchIntent.setAction(Intent.ACTION_SEARCH);
                    searchIntent.putExtra(SearchManager.QUERY, query);
                    handleSearchIntent(searchIntent);
                }
                // Returning false lets SearchView go on with its own default handling of the
                // change.
                return false;
            }
        });

        // search_close_btn is the clear button inside the support SearchView, found by its id.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false means nothing is submitted. The onQueryTextChange this triggers
                // gets empty text and does nothing, so the explicit empty search below is what
                // resets the list.
                searchView.setQuery("", false);
                Intent searchIntent = new Intent();
                searchIntent.setAction(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, "");
                handleSearchIntent(searchIntent);
                // Collapsing fires onMenuItemActionCollapse, which runs the empty search a second
                // time.
                searchMenuItem.collapseActionView();
            }
        });
    }

    /**
     * Requeries the category cursor with the new text and carries the checks across by _id, since
     * positions change. For example, rows A(_id 5) and B(_id 7) with itemChecked [false, true],
     * searched down to just B, give checkedIds ["7"] and a new itemChecked of [true]. It works
     * only on productCategoryListAdapter, so setUpPages must already have built that adapter.
     */
    private void handleSearchIntent(Intent intent){
        // All three callers build their intent with ACTION_SEARCH. The extra is null only if no
        // query was put on the intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                filterConstraint = query;
                ArrayList<String> checkedIds = new ArrayList<>();
                Cursor oldCursor = productCategoryListAdapter.getCursor();
                // Collects the _id of each checked row from the old cursor. The loop stops at the
                // shorter of the array and the cursor, or when moveToPosition fails.
                for (int i = 0; itemChecked != null && i < itemChecked.length && oldCursor.moveToPosition(i); i++) {
                    if (itemChecked[i])
                        checkedIds.add(oldCursor.getString(oldCursor.getColumnIndex("_id")));
                }
                // changeCursor closes the previous cursor, so the checked ids have to be read from
                // oldCursor before this line.
                productCategoryListAdapter.changeCursor(getNewCursor());
                Cursor newCursor = productCategoryListAdapter.getCursor();
                // The array is resized to the new row count so that positions line up with the
                // requeried cursor.
                itemChecked = new boolean[newCursor.getCount()];
                for (int i = 0; i < itemChecked.length; i++) {
                    if (newCursor.moveToPosition(i) && checkedIds.contains(newCursor.getString(newCursor.getColumnIndex("_id"))))
                        itemChecked[i] = true;
                }
                // Redraws the rows so each checkbox reads the remapped state in getView.
                productCategoryListAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Builds or refreshes the list for the current type and resets itemChecked. It is called from
     * the delayed post in onActivityCreated and from blockDataSourceFinishedProcessing. Types not
     * named in any case leave the list without an adapter.
     */
    private void setUpPages() {
        switch (mSelectedFilterItem.mSelectedType) {
            case "SPK_DATE":

                if (mDatesAdapter == null) {
                    // The date cursor has _id, dateString, startDate and endDate columns, all read
                    // later. The from and to arrays are empty because getView fills the row
                    // itself.
                    mDatesAdapter = new DatesAdapter(getActivity(), R.layout.exhibitors_filter_list_item, ManagedObjectContext.getInstance().queryDatesForSession(), new String[]{}, new int[]{}, 0, "dateString"
                    );
                } else {
                    mDatesAdapter.getCursor().close();
                    mDatesAdapter.changeCursor(ManagedObjectContext.getInstance().queryDatesForSession());
                }

                // With no dates, the list gets no adapter and no click listener, and itemChecked
                // keeps whatever it held before.
                if (mDatesAdapter.getCursor().getCount() > 0) {
                    // Initialize checkbox states with false values
                    itemChecked = new boolean[mDatesAdapter.getCursor().getCount()];
                    for (int i = 0; i < mDatesAdapter.getCursor().getCount(); i++)
                        itemChecked[i] = false;
                    // Selected ids are compared as strings with each row's _id, so row positions
                    // holding a previously chosen date start checked.
                    if (mSelectedFilterItem.mSelectedIds != null && mSelectedFilterItem.mSelectedIds.size() > 0) {

                        Cursor cursor = mDatesAdapter.getCursor();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            if (cursor.moveToPosition(i)) {
                                String selectedId = String.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
                                if (mSelectedFilterItem.mSelectedIds.contains(selectedId))
                                    itemChecked[i] = true;
                            }
                        }
                    }

                    exhibitorsList.setAdapter(mDatesAdapter);
                    // A row click looks up the speaker UIDs for the date's start and end range on
                    // each click, flips the state, and reports with the _id as key.
                    exhibitorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Cursor cursor = mDatesAdapter.getCursor();
                            if (cursor.moveToPosition(position)) {
                                // _id is read as an int and turned into a string by concatenation,
                                // which is the same string form compared against mSelectedIds
                                // during seeding.
                                int selectedId = cursor.getInt(cursor.getColumnIndex("_id"));
                                long startDate = cursor.getLong(cursor.getColumnIndex("startDate"));
                                long endDate = cursor.getLong(cursor.getColumnIndex("endDate"));
                                ArrayList<String> selectedSpeakers = ManagedObjectContext.getInstance().querySpeakerUIDForSessionDates(startDate, endDate);

                                // Flipped before the callback, so the choice between selected and
                                // deselected reflects the new state.
                                itemChecked[position] = !itemChecked[position];
                                if (itemChecked[position])
                                    mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedId + "", selectedSpeakers);
                                else
                                    mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedId + "", selectedSpeakers);
                                // Redraws the rows so the checkbox shows the flipped state through
                                // getView.
                                mDatesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
            case "EXH_PCT":
            case "EXH_ADD":
            case "SES_CAT":
            case "SES_ADD":
            case "SPK_ADD":
            case "NPS_PCT":
            case "NPS_EXH":
            case "SPK_SES":
            case "A2A_ALLSES":
            case "A2A_MYSES":
            case "A2A_DEM":
            case "A2A_PCT":
                // One cursor adapter serves all of these types. It is created once and requeried
                // on later calls.
                if (productCategoryListAdapter == null)
                    productCategoryListAdapter = new
                            ExhibitorFilterCursorAdapter(getActivity(), R.layout.exhibitors_filter_list_item,
                            getNewCursor(),
                            new String[]{}, new int[]{}, 0, "name");
                else {
                    productCategoryListAdapter.getCursor().close();
                    productCategoryListAdapter.changeCursor(getNewCursor());
                }

                    // With an empty cursor, no adapter or listener is set, just as in the dates
                    // case.
                    if (productCategoryListAdapter.getCursor().getCount() > 0) {
                        // Initialize checkbox states with false values
                        itemChecked = new boolean[productCategoryListAdapter.getCursor().getCount()];
                        for (int i = 0; i < productCategoryListAdapter.getCursor().getCount(); i++)
                            itemChecked[i] = false;
                        if (mSelectedFilterItem.mSelectedIds != null && mSelectedFilterItem.mSelectedIds.size() > 0) {

                            Cursor cursor = productCategoryListAdapter.getCursor();
                            for (int i = 0; i < cursor.getCount(); i++) {
                                if (cursor.moveToPosition(i)) {
                                    String selectedId = String.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
                                    String selectedUId = String.valueOf(cursor.getString(cursor.getColumnIndex("uid")));

                                    // The selection key depends on the type. A2A_DEM, A2A_MYSES
                                    // and A2A_ALLSES match the row uid. A2A_PCT matches "_id-uid",
                                    // so _id 12 with uid "abc" gives "12-abc". All other types
                                    // match the _id.
                                    if ((mSelectedFilterItem.mSelectedType.equals("A2A_DEM")) || (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES") || (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES"))))
                                    {
                                        if (mSelectedFilterItem.mSelectedIds.contains(selectedUId))
                                            itemChecked[i] = true;
                                    }
                                    else if (mSelectedFilterItem.mSelectedType.equals("A2A_PCT")) {
                                        if (mSelectedFilterItem.mSelectedIds.contains(selectedId+ "-" + selectedUId))
                                            itemChecked[i] = true;
                                    } else{
                                        if (mSelectedFilterItem.mSelectedIds.contains(selectedId))
                                            itemChecked[i] = true;
                                    }
                                    // This runs after the type-specific test, so for every type a
                                    // row whose _id appears in mSelectedIds is also checked.
                                    if (mSelectedFilterItem.mSelectedIds.contains(selectedId))
                                        itemChecked[i] = true;
                                }
                            }
                        }

                        exhibitorsList.setAdapter(productCategoryListAdapter);
                        // A row click resolves the ids of the records matched by this row for the
                        // current type, flips the checked state, and reports with a key in the
                        // same format that seeding compares.
                        exhibitorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Cursor cursor = productCategoryListAdapter.getCursor();
                                if (cursor.moveToPosition(position)) {
                                    int selectedId = cursor.getInt(cursor.getColumnIndex("_id"));
                                    String selectedUID = cursor.getString(cursor.getColumnIndex("uid"));

                                    ArrayList<String> selectedExhibitors = new ArrayList<>();

                                    // EXH_PCT, EXH_ADD, NPS_PCT, NPS_EXH and SPK_SES look up by
                                    // _id. The SES types and SPK_ADD look up by uid. If no branch
                                    // matches, the list stays empty.
                                    if (mSelectedFilterItem.mSelectedType.equals("EXH_PCT"))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findExhibitorIdForCategory(selectedId);
                                    else if (mSelectedFilterItem.mSelectedType.equals("EXH_ADD"))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteria(selectedId);
                                    else if (mSelectedFilterItem.mSelectedType.equals("SES_CAT") || mSelectedFilterItem.mSelectedType.equals("SES_ADD") || (mSelectedFilterItem.mSelectedType.equals("SES_GAME")))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(selectedUID);
                                    else if (mSelectedFilterItem.mSelectedType.equals("NPS_PCT"))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findProductIdForCategory(selectedId);
                                    else if (mSelectedFilterItem.mSelectedType.equals("NPS_EXH"))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findProductIdForExhibitor(selectedId);
                                    else if (mSelectedFilterItem.mSelectedType.equals("SPK_SES"))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findSpeakerIdForSession(selectedId);
                                    else if (mSelectedFilterItem.mSelectedType.equals("SPK_ADD"))
                                        selectedExhibitors = ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(selectedUID);
                                    else if (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES"))
                                    {
                                        // The session A2A types gather tokens from rxo rows whose
                                        // opdId equals the session's UID. If the database is
                                        // closed, the table is missing or the session is not
                                        // found, the list stays empty.
                                        Session mSession = ManagedObjectContext.getInstance().findSessionByID(selectedId);
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                                            if (mSession != null) {
                                                Cursor rXoCursor = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{String.valueOf(mSession.getUID())});
                                                if (rXoCursor != null && rXoCursor.getCount() > 0) {
                                                    rXoCursor.moveToFirst();
                                                    // Clears the list before filling it with tokens, one
                                                    // per matching row.
                                                    selectedExhibitors.clear();
                                                    do {
                                                        selectedExhibitors.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                    } while (rXoCursor.moveToNext());
                                                }
                                                if (rXoCursor != null)
                                                    rXoCursor.close();
                                            }
                                        }
                                    }
                                    else if (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES"))
                                    {
                                        Session mSession = ManagedObjectContext.getInstance().findSessionByID(selectedId);
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                                            if (mSession != null) {
                                                Cursor rXoCursor = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{String.valueOf(mSession.getUID())});
                                                if (rXoCursor != null && rXoCursor.getCount() > 0) {
                                                    rXoCursor.moveToFirst();
                                                    selectedExhibitors.clear();
                                                    do {
                                                        selectedExhibitors.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                    } while (rXoCursor.moveToNext());
                                                }
                                                if (rXoCursor != null)
                                                    rXoCursor.close();
                                            }
                                        }
                                    }
                                    else if (mSelectedFilterItem.mSelectedType.equals("A2A_DEM"))
                                    {
                                        // A2A_DEM gathers tokens from rxd rows whose aId equals
                                        // this row's uid. The log lines record the uid and each
                                        // token.
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                                            Log.e(TAG, "selectedUID:" + selectedUID);
                                            Cursor rXoCursor = db.rawQuery("SELECT token, aId FROM rxd WHERE aId= ?", new String[]{String.valueOf(selectedUID)});
                                            if (rXoCursor != null && rXoCursor.getCount() > 0) {
                                                rXoCursor.moveToFirst();
                                                selectedExhibitors.clear();
                                                do {
                                                    Log.e(TAG, "DemoToken:" + rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                    selectedExhibitors.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                } while (rXoCursor.moveToNext());
                                            }
                                            if (rXoCursor != null)
                                                rXoCursor.close();
                                        }
                                    }
                                    else if (mSelectedFilterItem.mSelectedType.equals("A2A_PCT"))
                                    {
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                                            // A2A_PCT runs the same rxd lookup by aId. filterId is
                                            // selected as well, but only the token column is
                                            // collected.
                                            Cursor rXoCursor = db.rawQuery("SELECT filterId, token, aId FROM rxd WHERE aId= ?", new String[]{String.valueOf(selectedUID)});
                                            if (rXoCursor != null && rXoCursor.getCount() > 0) {
                                                rXoCursor.moveToFirst();
                                                selectedExhibitors.clear();
                                                do {
                                                    selectedExhibitors.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                } while (rXoCursor.moveToNext());
                                            }
                                            if (rXoCursor != null)
                                                rXoCursor.close();
                                        }
                                    }

                                    // The key is built the same way as in the seeding step above,
                                    // so when the filter screen is reopened with the stored keys,
                                    // this row starts checked again.
                                    itemChecked[position] = !itemChecked[position];
                                    if ((mSelectedFilterItem.mSelectedType.equals("A2A_DEM")) || (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES") || (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES")))) {
                                        if (itemChecked[position])
                                            mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedUID + "", selectedExhibitors);
                                        else
                                            mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedUID + "", selectedExhibitors);
                                    }
                                    else if (mSelectedFilterItem.mSelectedType.equals("A2A_PCT")) {
                                        if (itemChecked[position])
                                            mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedId + "" + "-" + selectedUID, selectedExhibitors);
                                        else
                                            mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedId + "" + "-" + selectedUID, selectedExhibitors);
                                    } else {
                                        if (itemChecked[position])
                                            mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedId + "", selectedExhibitors);
                                        else
                                            mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedId + "", selectedExhibitors);
                                    }
                                    productCategoryListAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    break;
            // The map filter lists map names taken from BlockDataSource instead of from a cursor.
            case "EXH_MAPS":
                BlockDataSource blockDataSource = BlockDataSource.getInstance();
                // If the data is loaded, the list is built now. If not, and the device is
                // connected, a blocking progress dialog waits for the delegate callback. When
                // offline, nothing is shown.
                if (blockDataSource.isDataLoaded()) {

                    Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();

                    mapNames.clear();
                    // sortMapNames appends to mapNames, so mapNames is cleared first to avoid
                    // duplicate rows on a later call.
                    sortMapNames(dataSource);
                    if (mapNames.size() > 0) {
                        // The adapter's constructor resets the entries of the current itemChecked
                        // array, and the next line then replaces that array with one sized to the
                        // map names.
                        locationAdapter = new ExhibitorLocationAdapter(getActivity());

                        itemChecked = new boolean[locationAdapter.getCount()];

                        if (mSelectedFilterItem.mSelectedIds != null && mSelectedFilterItem.mSelectedIds.size() > 0) {

                            for (int i = 0; i < mapNames.size(); i++) {
                                String mapName = mapNames.get(i);
                                // For maps, the selection key is the map name itself, at the same
                                // index as its row.
                                if (mSelectedFilterItem.mSelectedIds.contains(mapName))
                                    itemChecked[i] = true;
                            }
                        }

                        exhibitorsList.setAdapter(locationAdapter);
                        exhibitorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Flips the state, then reports the map name at that position
                                // together with the type code.
                                itemChecked[position] = !itemChecked[position];
                                if (itemChecked[position])
                                    mCallback.onMapFiltersSelected(selectedFilterUid, mSelectedFilterItem.mSelectedType, mapNames.get(position));
                                else
                                    mCallback.onMapFiltersDeselected(selectedFilterUid, mSelectedFilterItem.mSelectedType, mapNames.get(position));

                                locationAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    if (AttendeeApp.isConnected()) {
                        // Registers for blockDataSourceFinishedProcessing before showing the
                        // dialog that the callback later dismisses.
                        blockDataSource.delegate = this;
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.loading_filters_message));
                        progressDialog.setIndeterminate(true);
                        // Back cancels the dialog, and touching outside it does not. Cancelling
                        // detaches the delegate and finishes the activity, because there is no
                        // list to show without the data.
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Detaching the delegate stops the load-finished callback from
                                // reaching this fragment after its activity has been closed.
                                BlockDataSource.getInstance().delegate = null;
                                getActivity().finish();
                            }
                        });
                        progressDialog.show();
                    }
                }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setFilterConstraint(final CharSequence filterConstraint) {
        this.filterConstraint = filterConstraint;
    }



    /**
     * Lists map names with exhibit counts by position from the two parallel lists. getItem returns
     * null and getItemId returns 0, so clicks identify a row only by its position.
     */
    private class ExhibitorLocationAdapter extends BaseAdapter {
        private FragmentActivity mContext;

        public ExhibitorLocationAdapter(FragmentActivity c){
            mContext = c;
            // Clears the entries of whatever array exists when the adapter is created. setUpPages
            // replaces the array right after.
            if (itemChecked != null) {
                for (int i = 0; i < itemChecked.length; i++) {
                    itemChecked[i] = false;
                }
            }
        }

        @Override
        public int getCount() {
            return mapNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Sets the name in both the new and the recycled branch, and sets the checkbox listener on
         * every bind, so a recycled row reports for its current position and not an earlier one.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final int tempPos = position;
            View v;
            if (convertView == null)
            {
                v = mContext.getLayoutInflater().inflate(R.layout.exhibitors_filter_list_item, null);
                TextView filterName = (TextView) v.findViewById(R.id.filter_name_text_view);
                filterName.setText(mapNames.get(position));
            }
            else
            {
                v = convertView;
                TextView filterName = (TextView) v.findViewById(R.id.filter_name_text_view);
                filterName.setText(mapNames.get(position));
            }

            CheckBox cBox = (CheckBox) v.findViewById(R.id.filter_checkbox);
            cBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v.findViewById(R.id.filter_checkbox);
                    // isChecked already reflects the state the click toggled to, so it decides
                    // between selected and deselected.
                    if(cb.isChecked()) {
                        itemChecked[tempPos] = true;
                        mCallback.onMapFiltersSelected(selectedFilterUid, mSelectedFilterItem.mSelectedType, mapNames.get(position));
                    } else {
                        itemChecked[tempPos] = false;
                        mCallback.onMapFiltersDeselected(selectedFilterUid, mSelectedFilterItem.mSelectedType, mapNames.get(position));
                    }
                }
            });

            // If itemChecked is shorter than the list, the exception is swallowed and the checkbox
            // keeps its previous state.
            try {
                cBox.setChecked(itemChecked[tempPos]);
            } catch (ArrayIndexOutOfBoundsException e) {

            }

            TextView filterResultsCount = (TextView) v.findViewById(R.id.filter_results_count_label);
            // Shows the count stored at the same index as the name, for example 7 gives "7
            // Exhibitors".
            filterResultsCount.setText(String.valueOf(exhibitCounts.get(position)) + " Exhibitors");

            return v;
        }
    }


    /**
     * Cursor adapter over session dates. Each row shows the date, a checkbox tied to itemChecked,
     * and the number of speakers in that date's time range.
     */
    private class DatesAdapter extends AttendeeListCursorAdapter {

        ManagedObjectContext mContext = ManagedObjectContext.getInstance();

        public DatesAdapter(Context context , int layout, Cursor c, String[] from, int[] to, int flags, String indexColumnName)
        {
            // The flags argument is ignored and 0 is passed on. The constructor then clears the
            // first getCount entries of any existing itemChecked.
            super(context, layout, c, from, to, 0, indexColumnName, false);

            for (int i = 0; i < getCount(); i++) {
                if (itemChecked != null)
                    itemChecked[i] = false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The superclass creates or reuses the row. This method then binds the checkbox, the
            // name and the count for the cursor row at this position.
            View row = super.getView(position, convertView, parent);
            final Cursor cursor = getCursor();
            final int tempPos = position;
            if (cursor.moveToPosition(position)) {
                final int selectedId = cursor.getInt(cursor.getColumnIndex("_id"));
                final String SessionDate = cursor.getString(cursor.getColumnIndex("dateString"));
                final long startDate = cursor.getLong(cursor.getColumnIndex("startDate"));
                final long endDate = cursor.getLong(cursor.getColumnIndex("endDate"));

                // The row's tag carries the date string.
                row.setTag(SessionDate);
                final CheckBox cBox = (CheckBox) row.findViewById(R.id.filter_checkbox);
                cBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v.findViewById(R.id.filter_checkbox);
                        // Speaker UIDs for the date range are queried on each checkbox click, not
                        // cached.
                        ArrayList<String> selectedSpeakers = ManagedObjectContext.getInstance().querySpeakerUIDForSessionDates(startDate, endDate);

                        if(cb.isChecked()) {
                            itemChecked[tempPos] = true;
                            mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedId + "", selectedSpeakers);
                        } else {
                            itemChecked[tempPos] = false;
                            mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedId + "", selectedSpeakers);
                        }
                    }
                });
                // setChecked does not fire the OnClickListener set just above, so binding a row
                // does not report a selection.
                cBox.setChecked(itemChecked[tempPos]);

                TextView filterName = (TextView) row.findViewById(R.id.filter_name_text_view);
                filterName.setText(SessionDate);

                // The speaker count comes from a separate cursor that is closed in finally after
                // its count is read.
                Cursor c = null;
                try {
                    c = mContext.querySpeakerForSessionDates(startDate, endDate);

                    TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                    filterResultsCount.setText(c.getCount() + " Speakers");

                }finally {
                    c.close();
                }

            }
            return row;
        }
    }

    /**
     * Cursor adapter for all category and criteria types. Each row shows the name, a checkbox tied
     * to itemChecked, and a count of matching records worked out per type.
     */
    private class ExhibitorFilterCursorAdapter extends AttendeeListCursorAdapter {
        ManagedObjectContext mContext = ManagedObjectContext.getInstance();

        public ExhibitorFilterCursorAdapter(Context context , int layout, Cursor c, String[] from, int[] to, int flags, String indexColumnName)
        {
            // The flags argument is ignored and 0 is passed on. The first getCount entries of any
            // existing itemChecked are cleared.
            super(context, layout, c, from, to, 0,indexColumnName, false);

            for (int i = 0; i < getCount(); i++) {
                if (itemChecked != null)
                    itemChecked[i] = false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = super.getView(position, convertView, parent);
            final Cursor cursor = getCursor();
            final int tempPos = position;
            if (cursor.moveToPosition(position)) {
                final int selectedId = cursor.getInt(cursor.getColumnIndex("_id"));
                final String UID = cursor.getString(cursor.getColumnIndex("uid"));
                // The row's tag carries the row uid.
                row.setTag(UID);
                final CheckBox cBox = (CheckBox) row.findViewById(R.id.filter_checkbox);
                cBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v.findViewById(R.id.filter_checkbox);
                        ArrayList<String> selectedExhibitors = new ArrayList<>();

                        // The checkbox path repeats the row-click lookup, but here the SES types
                        // look up by _id through findSessionIdForFilterCriteria, while the row
                        // click looks them up by uid.
                        if (mSelectedFilterItem.mSelectedType.equals("EXH_PCT"))
                            selectedExhibitors = ManagedObjectContext.getInstance().findExhibitorIdForCategory(selectedId);
                        else if (mSelectedFilterItem.mSelectedType.equals("NPS_PCT"))
                            selectedExhibitors = ManagedObjectContext.getInstance().findProductIdForCategory(selectedId);
                        else if (mSelectedFilterItem.mSelectedType.equals("NPS_EXH"))
                            selectedExhibitors = ManagedObjectContext.getInstance().findProductIdForExhibitor(selectedId);
                        else if (mSelectedFilterItem.mSelectedType.equals("EXH_ADD"))
                            selectedExhibitors = ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteria(selectedId);
                        else if (mSelectedFilterItem.mSelectedType.equals("SES_CAT") || mSelectedFilterItem.mSelectedType.equals("SES_ADD") || (mSelectedFilterItem.mSelectedType.equals("SES_GAME")))
                            selectedExhibitors = ManagedObjectContext.getInstance().findSessionIdForFilterCriteria(selectedId);
                        else if (mSelectedFilterItem.mSelectedType.equals("SPK_SES"))
                            selectedExhibitors = ManagedObjectContext.getInstance().findSpeakerIdForSession(selectedId);
                        else if (mSelectedFilterItem.mSelectedType.equals("SPK_ADD"))
                            selectedExhibitors = ManagedObjectContext.getInstance().findSpeakerIdForFilterCriteriaByUID(UID);
                        else if (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES"))
                        {
                            // Tokens from rxo rows whose opdId equals the session UID. The list
                            // stays empty if the database, the table or the session is
                            // unavailable.
                            SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                            if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                                Session mSession = ManagedObjectContext.getInstance().findSessionByID(selectedId);
                                if (mSession != null) {
                                    Cursor cursor = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{String.valueOf(mSession.getUID())});
                                    if (cursor != null && cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        selectedExhibitors.clear();
                                        do {
                                            selectedExhibitors.add(cursor.getString(cursor.getColumnIndex("token")));
                                        } while (cursor.moveToNext());
                                    }
                                    if (cursor != null)
                                        cursor.close();
                                }
                            }
                        }
                        else if (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES"))
                        {
                            SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                            if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                                Session mSession = ManagedObjectContext.getInstance().findSessionByID(selectedId);
                                if (mSession != null) {
                                    Cursor cursor = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{String.valueOf(mSession.getUID())});
                                    if (cursor != null && cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        selectedExhibitors.clear();
                                        do {
                                            selectedExhibitors.add(cursor.getString(cursor.getColumnIndex("token")));
                                        } while (cursor.moveToNext());
                                    }
                                    if (cursor != null)
                                        cursor.close();
                                }
                            }
                        }
                        else if (mSelectedFilterItem.mSelectedType.equals("A2A_DEM"))
                        {
                            // Tokens from rxd rows whose aId equals the row uid.
                            SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                            if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                                Cursor rXoCursor = db.rawQuery("SELECT token, aId FROM rxd WHERE aId= ?", new String[]{String.valueOf(UID)});
                                if (rXoCursor != null && rXoCursor.getCount() > 0) {
                                    rXoCursor.moveToFirst();
                                    selectedExhibitors.clear();
                                    do {
                                        selectedExhibitors.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                    } while (rXoCursor.moveToNext());
                                }
                                if (rXoCursor != null)
                                    rXoCursor.close();
                            }
                        }
                        else if (mSelectedFilterItem.mSelectedType.equals("A2A_PCT"))
                        {
                            SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                            if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                                Cursor rXoCursor = db.rawQuery("SELECT filterId, token, aId FROM rxd WHERE aId= ?", new String[]{String.valueOf(UID)});
                                if (rXoCursor != null && rXoCursor.getCount() > 0) {
                                    rXoCursor.moveToFirst();
                                    selectedExhibitors.clear();
                                    do {
                                        selectedExhibitors.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                    } while (rXoCursor.moveToNext());
                                }
                                if (rXoCursor != null)
                                    rXoCursor.close();
                            }
                        }
                        // Reports with the same key formats as the row-click path: uid for A2A_DEM
                        // and the session A2A types, "_id-uid" for A2A_PCT, and _id otherwise.
                        if ((mSelectedFilterItem.mSelectedType.equals("A2A_DEM")) || (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES") || (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES")))){
                            if(cb.isChecked()) {
                                itemChecked[tempPos] = true;
                                mCallback.onCategoryFiltersSelected(selectedFilterUid, UID + "", selectedExhibitors);
                            } else {
                                itemChecked[tempPos] = false;
                                mCallback.onCategoryFiltersDeselected(selectedFilterUid, UID + "", selectedExhibitors);
                            }
                        }
                        else if (mSelectedFilterItem.mSelectedType.equals("A2A_PCT")) {
                            if(cb.isChecked()) {
                                itemChecked[tempPos] = true;
                                mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedId + "-" + UID, selectedExhibitors);
                            } else {
                                itemChecked[tempPos] = false;
                                mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedId + "-" + UID, selectedExhibitors);
                            }
                        } else{
                            if(cb.isChecked()) {
                                itemChecked[tempPos] = true;
                                mCallback.onCategoryFiltersSelected(selectedFilterUid, selectedId + "", selectedExhibitors);
                            } else {
                                itemChecked[tempPos] = false;
                                mCallback.onCategoryFiltersDeselected(selectedFilterUid, selectedId + "", selectedExhibitors);
                            }
                        }
                    }
                });
                // Binding sets the checkbox from the shared state without triggering the click
                // listener.
                cBox.setChecked(itemChecked[tempPos]);

                TextView filterName = (TextView) row.findViewById(R.id.filter_name_text_view);
                filterName.setText(cursor.getString(cursor.getColumnIndex("name")));

                // The uid read again here is the key used to find the related record whose matches
                // are counted.
                String categoryUID = cursor.getString(cursor.getColumnIndex("uid"));

                // Each branch opens a cursor of related records, writes its count with a noun for
                // the kind of record, and closes the cursor in finally.
                if (mSelectedFilterItem.mSelectedType.equals("EXH_PCT")) {
                    // Looked up with type "exh". If the category is not found, the label is not
                    // set, so a recycled row keeps its earlier text.
                    ProductCategory selectedCategory = mContext.findExhibitorCategoryByUID(categoryUID, "exh");
                    if (selectedCategory != null) {
                        Cursor c = null;
                        try {
                            c = mContext.queryRelatedEntities(Exhibitor_Category.class, selectedCategory, new String[]{"name"}, null, "name", true);

                            TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                            filterResultsCount.setText(c.getCount() + " Exhibitors");

                        } finally {
                            c.close();
                        }
                    }
                } else if (mSelectedFilterItem.mSelectedType.equals("EXH_ADD")) {
                    Cursor c = null;
                    ExhibitorFilterCriteria selectedCategory = mContext.findExhibitorFilterCriteriaByUID(categoryUID);
                    try {
                        // The EXH_ADD count is the number of exhibitors linked to the criteria
                        // row, ordered by name.
                        c = mContext.queryRelatedEntities(Exhibitor_FilterCriteria.class, selectedCategory, new String[]{"uid", "name"}, null, "name", true);

                        TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                        filterResultsCount.setText(c.getCount() + " Exhibitors");


                    } finally {
                        c.close();
                    }
                } else if (mSelectedFilterItem.mSelectedType.equals("SPK_ADD")) {
                    Cursor c = null;
                    SpeakerFilterCriteria selectedCategory = mContext.findSpeakerFilterCriteriaByUID(categoryUID);
                    try {
                        // Speakers are counted by their link to the criteria row, using firstName
                        // as the sort column.
                        c = mContext.queryRelatedEntities(Speaker_FilterCriteria.class, selectedCategory, new String[]{"uid", "firstName"}, null, "firstName", true);

                        TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                        filterResultsCount.setText(c.getCount() + " Speakers");


                    } finally {
                        c.close();
                    }
                } else if (mSelectedFilterItem.mSelectedType.equals("NPS_ADD")) {
                    Cursor c = null;
                    // NPS_ADD has a count branch here and a query in getNewCategoriesCursor.
                    ProductFilterCriteria selectedCategory = mContext.findProductFilterCriteriaByUID(categoryUID);
                    try {
                        c = mContext.queryRelatedEntities(Product_FilterCriteria.class, selectedCategory, new String[]{"uid", "name"}, null, "name", true);

                        TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                        filterResultsCount.setText(c.getCount() + " Products");


                    } finally {
                        c.close();
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("NPS_PCT")){
                    Cursor c = null;
                    // Product categories are looked up with type "nps", which matches the type
                    // filter used for NPS_PCT rows.
                    ProductCategory productCategory = mContext.findExhibitorCategoryByUID(categoryUID, "nps");
                    if (productCategory != null) {
                        try {
                            c = mContext.queryRelatedEntities(Product_Category.class, productCategory, new String[]{"uid", "name"}, null, "name", true);

                            TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                            filterResultsCount.setText(c.getCount() + " Products");


                        } finally {
                            c.close();
                        }
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("NPS_EXH")){
                    Cursor c = null;
                    // For NPS_EXH, the row uid is treated as an exhibitor's uid, and the count is
                    // that exhibitor's products.
                    Exhibitor exhibitor = mContext.findExhibitorByUID(categoryUID);
                    if (exhibitor != null) {
                        try {
                            c = mContext.queryRelatedEntities(Exhibitor_Product.class, exhibitor, new String[]{"uid", "name"}, null, "name", true);

                            TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                            filterResultsCount.setText(c.getCount() + " Products");


                        } finally {
                            c.close();
                        }
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("SPK_SES"))
                {
                    Cursor c = null;
                    // The row uid is treated as a session uid, and the count is that session's
                    // speakers.
                    Session selectedSession = mContext.findSessionByUID(categoryUID);
                    try {
                        c = mContext.queryRelatedEntities(Session_Speaker.class, selectedSession, new String[]{"uid", "firstName"}, null, "firstName", true);

                        TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                        filterResultsCount.setText(c.getCount() + " Speakers");


                    } finally {
                        c.close();
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("SPK_DATE"))
                {
                    Cursor c = null;
                    Session selectedSession = mContext.findSessionByUID(categoryUID);
                    try {
                        c = mContext.queryRelatedEntities(Session_Speaker.class, selectedSession, new String[]{"uid", "firstName"}, null, "firstName", true);

                        TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                        filterResultsCount.setText(c.getCount() + " Speakers");


                    } finally {
                        c.close();
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES"))
                {
                    // The A2A counts come straight from the rxo or rxd tables. When the database
                    // is closed or the table is missing, the label reads "0 Attendees".
                    Cursor c = null;
                    SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                    TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                    try {
                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                            Session selectedSession = mContext.findSessionByUID(categoryUID);
                            // The count is the number of rxo rows whose opdId equals the session
                            // UID.
                            c = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{String.valueOf(selectedSession.getUID())});
                            filterResultsCount.setText(c.getCount() + " Attendees");
                        }else{
                            filterResultsCount.setText("0 Attendees");
                        }
                    } finally {
                        if (c != null)
                        c.close();
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES")){
                    Cursor c = null;
                    SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                    TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                    try {
                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                            Session selectedSession = mContext.findSessionByUID(categoryUID);
                            c = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{String.valueOf(selectedSession.getUID())});
                            filterResultsCount.setText(c.getCount() + " Attendees");
                        }else{
                            filterResultsCount.setText("0 Attendees");
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("A2A_DEM")){
                    Cursor c = null;
                    SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                    TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                    try {
                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                            Log.e(TAG, "DemoCount:" + categoryUID);
                            // For A2A_DEM, the count is the number of rxd rows whose aId equals
                            // the row uid.
                            c = db.rawQuery("SELECT filterId, token, aId FROM rxd WHERE aId= ?", new String[]{String.valueOf(categoryUID)});
                            filterResultsCount.setText(c.getCount() + " Attendees");
                        }else{
                            filterResultsCount.setText("0 Attendees");
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                else if (mSelectedFilterItem.mSelectedType.equals("A2A_PCT")){
                    Cursor c = null;
                    SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                    TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                    try {
                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                            // SQLite column names are case-insensitive, so aid here names the same
                            // column as aId.
                            c = db.rawQuery("SELECT filterId, token, aId FROM rxd WHERE aid= ?", new String[]{String.valueOf(categoryUID)});
                            filterResultsCount.setText(c.getCount() + " Attendees");
                        }else{
                            filterResultsCount.setText("0 Attendees");
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                else{

                    // Any other type is counted through the SessionsFilterCriteria link, leaving
                    // out sessions marked excludeFromAllSessions, and labelled as Sessions.
                    Cursor c = null;
                    SessionsFilterCriteria selectedCategory = mContext.findSessionsFilterCriteriaByUID(categoryUID);
                    try {
                        c = mContext.queryRelatedEntities(Session_FilterCriteria.class, selectedCategory, new String[]{"uid", "name"}, "excludeFromAllSessions=0", "name", true);

                        TextView filterResultsCount = (TextView) row.findViewById(R.id.filter_results_count_label);
                        filterResultsCount.setText(c.getCount() + " Sessions ");

                    }finally
                    {
                        c.close();
                    }
                }
            }

            return row;
        }
    }

    /**
     * Pairs a map name with its exhibit count so the two can be sorted together.
     */
    private class MapKey {
        public String name = "";
        public int exhibitCount = 0;
    }

    /**
     * Turns the map into the parallel lists, largest exhibit count first. For example, Hall A with
     * 3 and Hall B with 7 give mapNames [Hall B, Hall A] and exhibitCounts [7, 3].
     * Collections.sort is stable, so maps with equal counts keep their keySet order.
     */
    private void sortMapNames(Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource) {
        ArrayList<MapKey> mapKeys = new ArrayList<MapKey>();

        for (String key : dataSource.keySet()) {
            MapKey mapKey = new MapKey();
            mapKey.exhibitCount = dataSource.get(key).size();
            mapKey.name = key;
            mapKeys.add(mapKey);
        }

        // Sorting by exhibit count, largest first
        Collections.sort(mapKeys, new Comparator<MapKey>() {
            @Override
            public int compare(MapKey object1, MapKey object2) {
                // Returns -1 when object1 has more exhibits, which places larger counts earlier.
                // For 7 against 3 the result is -1, for 3 against 7 it is 1, and equal counts give
                // 0.
                return object1.exhibitCount == object2.exhibitCount ? 0 : object1.exhibitCount > object2.exhibitCount ? -1 : 1;
            }
        });

        // Appends to both lists without clearing them, so the caller is responsible for resetting
        // them first.
        for (MapKey mapKey : mapKeys) {
            mapNames.add(mapKey.name);
            exhibitCounts.add(mapKey.exhibitCount);
        }
    }


    /**
     * Called when the category adapter is built or requeried, by setUpPages and
     * handleSearchIntent.
     */
    @Override
    public Cursor getNewCursor()
    {
        return getNewCategoriesCursor();
    }

    /**
     * Builds the quoted list of selected ids used to sort chosen rows to the top, then runs the
     * query for the current type. For example, ids 4 and 9 give "'4','9'", and the ORDER BY CASE
     * gives those rows 0 and all others 1. getmSelectedIds must not be null here.
     */
    private Cursor getNewCategoriesCursor()
    {
        String inClause = "";
        // Each id is quoted and escaped by sqlEscapeString before it is joined into the IN list.
        for (int i=0;i < mSelectedFilterItem.getmSelectedIds().size(); i++) {
            inClause += DatabaseUtils.sqlEscapeString(String.valueOf(mSelectedFilterItem.getmSelectedIds().get(i))) + ",";
        }

        // Drops the trailing comma. With no selections the clause is empty, and SQLite treats an
        // empty IN list as matching no rows, so nothing is moved to the top.
        if (inClause.length() > 0) {
            inClause = inClause.substring(0, inClause.length()-1);
        } else {
            inClause = "";
        }

        Cursor cursor;
        // EXH_PCT, NPS_PCT and A2A_PCT are all answered here from ProductCategory. NPS_PCT uses
        // type 'nps' and the other two use 'exh'.
        if ((mSelectedFilterItem.mSelectedType.equals("EXH_PCT") || mSelectedFilterItem.mSelectedType.equals("NPS_PCT") || mSelectedFilterItem.mSelectedType.equals("A2A_PCT"))) {
            String type;
            if (mSelectedFilterItem.mSelectedType.equals("NPS_PCT"))
                type = "'nps'";
            else
                type = "'exh'";

            // The search text is escaped as one SQL string, but any % or _ it contains still act
            // as LIKE wildcards. Rows are ordered selected first, then by name.
            cursor= ManagedObjectContext.getInstance().query(ProductCategory.class, EXHIBITOR_CATEGORY_COLUMNS, "name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterConstraint + "%") + " AND type=" + type, null,
                            "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END), name", true);
        } else if (mSelectedFilterItem.mSelectedType.equals("EXH_ADD")) {
            // Criteria rows belong to selectedFilterUid through filterMasterUid. They are ordered
            // with selected rows first, with no further sort by name.
            cursor = ManagedObjectContext.getInstance().query(ExhibitorFilterCriteria.class, EXHIBITOR_FILTER_CRITERIA_COLUMNS, "filterMasterUid=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedFilterUid)) + " AND name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterConstraint + "%"), null,
                   "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END) ", true);
        } else if (mSelectedFilterItem.mSelectedType.equals("SPK_ADD")){
            cursor = ManagedObjectContext.getInstance().query(SpeakerFilterCriteria.class, FILTER_CRITERIA_COLUMNS, "filterMasterUid=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedFilterUid)) + " AND name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterConstraint + "%"), null,
                   "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END) ", true);
        }else if (mSelectedFilterItem.mSelectedType.equals("NPS_ADD")){
            cursor = ManagedObjectContext.getInstance().query(ProductFilterCriteria.class, PRODUCT_FILTER_CRITERIA_COLUMNS, "filterMasterUid=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedFilterUid)) + " AND name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterConstraint + "%"), null,
                            "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END) ", true);
        }else if (mSelectedFilterItem.mSelectedType.equals("NPS_EXH")) {
            // The related-entity query takes no name filter, so the search text does not affect
            // NPS_EXH.
            String sortBy = "a.name";
            cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Exhibitor_Product.class, Product.class, EXHIBITOR_COLUMNS, null, sortBy, true);
        }else if (mSelectedFilterItem.mSelectedType.equals("NPS_PCT")) {
            String sortBy = "a.name";
            cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Exhibitor_Product.class, Product.class, EXHIBITOR_COLUMNS, null, sortBy, true);
        }else if (mSelectedFilterItem.mSelectedType.equals("SPK_SES")) {
            String sortBy = "a.name";
            // SPK_SES and SPK_DATE list speakers through the session-speaker link, sorted by
            // a.name, without applying the search text.
            cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session_Speaker.class, Speaker.class, SESSION_COLUMNS, null, sortBy, true);
        }else if (mSelectedFilterItem.mSelectedType.equals("SPK_DATE")) {
            String sortBy = "a.name";
            cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session_Speaker.class, Speaker.class, SESSION_COLUMNS, null, sortBy, true);
        }else if (mSelectedFilterItem.mSelectedType.equals("A2A_ALLSES")) {
            // All sessions that are neither hidden nor excluded, with selected rows first and then
            // sorted by name. The search text is not applied.
            cursor = ManagedObjectContext.getInstance().query(Session.class, SESSION_COLUMNS, "excludeFromAllSessions=0 AND hidden=0",
                    "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END), name", true);
        }else if (mSelectedFilterItem.mSelectedType.equals("A2A_MYSES")) {
            // The same as A2A_ALLSES, but limited to sessions whose mine column is 1.
            cursor = ManagedObjectContext.getInstance().query(Session.class, SESSION_COLUMNS, "mine=1 AND excludeFromAllSessions=0 AND hidden=0",
                    "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END), name", true);
        }else if (mSelectedFilterItem.mSelectedType.equals("A2A_DEM")) {
            // Attendee criteria for this filter master, with no name filter and no selected-first
            // ordering.
            cursor = ManagedObjectContext.getInstance().query(AttendeeFilterCriteria.class, FILTER_CRITERIA_COLUMNS, "filterMasterUid=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedFilterUid)) + " ", null,
                    true);
            Log.e(TAG, "GetDemo:"+cursor.getCount());
        }else{
            // Every remaining type, including SES_CAT and SES_ADD, reads SessionsFilterCriteria
            // for this filter master, narrowed by the search text.
            cursor= ManagedObjectContext.getInstance().query(SessionsFilterCriteria.class, FILTER_CRITERIA_COLUMNS, "filterMasterUid=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedFilterUid)) + " AND name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterConstraint + "%"), null,
                    "(CASE WHEN _id IN (" + inClause + ") THEN 0 ELSE 1 END) ", true);
        }

        return cursor;
    }

    /**
     * Called through BlockDataSource.delegate, which is set only together with showing
     * progressDialog, so the dialog is non-null here. setUpPages is moved to the UI thread with
     * runOnUiThread. If the fragment is no longer attached, nothing is done. The cancel listener
     * clears the delegate so this is not reached after the activity finishes.
     */
    @Override
    public void blockDataSourceFinishedProcessing() {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // The dialog is dismissed and dropped here, so the next load starts with a new dialog.
        progressDialog.dismiss();
        progressDialog = null;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpPages();
            }
        });
    }


    /**
     * Turns the host's search menu off as the fragment goes away, because onCreate may have
     * enabled it for EXH_PCT.
     */
    @Override
    public void onDestroy() {
        ((FilterActivity)getActivity()).enableSearchMenu(false);

        super.onDestroy();
    }
}
