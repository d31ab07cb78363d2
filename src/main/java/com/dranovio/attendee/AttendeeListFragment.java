/*
 * Shows a paged, searchable list of event attendees from a local SQLite database, with each card's
 * fields, connection actions and match banners decided by per-user display settings. Startup runs
 * through loaders in a fixed order: user settings (-2) supply the display columns and an exclusion
 * clause, approved connections (-3) add more exclusions, and the connections loader (-1) then
 * triggers the attendee query on a background HandlerThread, whose result is swapped in on the UI
 * thread. Search text, filter flags and the token IN list are read from static fields of the
 * community fragment and pasted into raw SQL. The adapter binds the fragment's current cursor and
 * scans the connections cursor for each row's status. Card buttons write connection status changes
 * through a content-provider batch and then reload.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.fragments.AppCommunityFragment;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.HelperSQLObject;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeCardLayout;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.dranovio.attendee.widgets.IndexScroller;
import com.dranovio.attendee.widgets.IndexableRecylerView;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener, loader callback for the three cursor loaders,
 * index-bar click handler and web action delegate for the server connection fetch.
 */
public class AttendeeListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, IndexScroller.IndexClickListener, WebActionDelegate {
    /**
     * Last search string that caused a reload; handleSearchIntent compares each new query with it,
     * so repeating the same non-empty search does not reload. Being static, it outlives this
     * fragment instance.
     */
    public static String dummyQuery = "";
    /**
     * Sentinel sort mode meaning order by score; getAttendeeCursor rewrites mSortMode to
     * 'scoreCount', so after the first query mSortMode no longer equals this constant.
     */
    private final static String mSortByScore = "sortByScore";
    private final String TAG = AttendeeListFragment.class.getSimpleName();
    public IndexableRecylerView mAttendeeRecyclerView;
    public SwipeRefreshLayout mAttendeeRefreshLayout;
    public ProgressBar mProgress, mAttendeeActionProgress;
    public TextView mNoConnectionTxt;
    public FrameLayout attendeeFrameLayout;
    /**
     * page counts 1-based windows of the list, offset is the SQL OFFSET of the current window,
     * scrollToPos is where the list jumps after a new window loads, and cursorCount is the last
     * row count minus one, so 19 means a full 20-row page.
     */
    public int scrollToPos, page = 1, offset = 0, cursorCount = 0;
    public AttendeeListAdapter mAdapter;
    private FilterItem mBannerFields;
    private LinearLayoutManager mLayoutManager;
    /**
     * Scroll metrics refreshed by the scroll listener; mTotalRequestCount is the show's friend
     * request limit, and a value of 0 or less turns the limit check off.
     */
    private int visibleItemCount, pastVisibleItems, totalItemCount, mTotalRequestCount;
    /**
     * mCursor holds the attendee rows the adapter binds and is owned here, closed on swap and in
     * onDestroy; myConnectionCursor is the loader's connections cursor, only read for status
     * lookups.
     */
    private Cursor mCursor, myConnectionCursor, mAttendeeCursor;
    /**
     * Field names shown to connected (approved) and to other attendees, filled from
     * UserDisplayConfig; the getters create them lazily.
     */
    private ArrayList<String> connectionTypeColumns, nonConnectionTypeColumns;
    /**
     * True while a page load is pending; the scroll listener starts no further page until
     * switchCursor clears it.
     */
    private boolean loading = true;
    /**
     * Set by getAttendeeCursor while a search is active; the scroll listener skips paging then,
     * because search queries carry no LIMIT.
     */
    private boolean isFilterApplied = false;
    private AttendeeListWorkerThread mWorkerThread;
    private final List<String> mSectionNames = new ArrayList<String>();
    private final List<Integer> mSectionPositions = new ArrayList<Integer>();
    private final List<Integer> mAttendeeIndex = new ArrayList<Integer>();
    private ContentResolver mContentResolver;
    /**
     * Pending content-provider writes for one card action; cleared at each click and after each
     * apply.
     */
    private final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    /**
     * Tag of the first card found in the view tree, in 'page_position' form, read on upward
     * scrolls.
     */
    private String firstItemTag;
    private String mSortMode = mSortByScore;
    private boolean isVisible;
    /**
     * SQL fragment of NOT IN conditions built from DONOTLIST settings and approved connections; it
     * is ANDed into every attendee query.
     */
    private String userConfigNotInClause = "";
    /**
     * Raised when the display settings show a name field to connected or to other attendees;
     * together they choose which loader runs next and gate most reloads.
     */
    private boolean isConnectionAvailable = false, isNonConnectionAvailable = false;
    private boolean mExhibitorMatchEnabled = false, mSessionListEnabled = false;
    /**
     * Columns of the connections table read by loader -1: the row's own uid, the other attendee's
     * uid, status, token and request date, used for status and chat lookups.
     */
    private final String[] PROJECTION = new String[]{"uid", "connectionUid", "status", "token", "requestDate"};

    /**
     * Returns the attendee database or null; on null it also starts a download, so every caller
     * checks for null and skips querying.
     */
    private SQLiteDatabase getAttendeeDb() {
        SQLiteDatabase attendeeDb = AttendeeDBHelper.getAttendeeDB();
        if (attendeeDb == null)
            DownloadUtil.downloadAttendeeListDB();
        return attendeeDb;
    }

    /**
     * Lazily creates the list so callers never see null; setUserDisplayConfig clears and refills
     * this same instance.
     */
    public ArrayList<String> getConnectionTypeColumns() {
        if (connectionTypeColumns == null)
            connectionTypeColumns = new ArrayList<String>();
        return connectionTypeColumns;
    }

    public ArrayList<String> getNonConnectionTypeColumns() {
        if (nonConnectionTypeColumns == null)
            nonConnectionTypeColumns = new ArrayList<String>();
        return nonConnectionTypeColumns;
    }

    //Below methods handle the camera permission for the scanner
    private void requestPermission() {
        // Opens the scanner at once when camera permission is held; otherwise asks for it with
        // request code 222, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 222);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 222);
            }
        } else {
            invokeScanActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 222: {   // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    invokeScanActivity();
                } else {
                    // Permission denied: explain why it is needed.
                    showPermissionDialog(R.string.permission_storage_msg);
                }
                return;
            }
        }
    }

    private void showPermissionDialog(int msg) {
        // The dialog object is built only for its side effect and not kept; it gets the title and
        // message resources and an OK label.
        new AttendeeAlertDialog(getActivity(), 0, null, R.string.permission_required, msg, "", 0, R.string.ok_button, 0, null, null);
    }

    private void invokeScanActivity() {
        // The extra tells the scanner screen the request came from the attendee list.
        Intent scanExhibitorIntent = new Intent(getActivity(), CaptureActivity.class);
        scanExhibitorIntent.putExtra("CAME_FROM_ATTENDEE_LIST", true);
        startActivity(scanExhibitorIntent);
    }

    /**
     * Runs on the UI thread and only while the app is in the foreground and the activity is alive.
     * Showing also schedules a hide after 10000 ms, so a missing completion cannot leave the
     * screen blocked; that delayed hide runs only if the spinner is still shown.
     */
    private void showProgressDialog(final boolean showProgress) {
        if (AttendeeApp.isApplicationInForeground() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (showProgress) {
                        showActionProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAttendeeActionProgress.isShown())
                                    hideActionProgress();
                            }
                        }, 10000);
                    } else
                        hideActionProgress();
                }
            });
        }
    }

    private void hideActionProgress() {
        // Lets touches through again; the window flag is cleared only with a live activity, but
        // the views are hidden either way.
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mAttendeeActionProgress.setVisibility(View.GONE);
        attendeeFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay and spinner and sets FLAG_NOT_TOUCHABLE on the window so the list cannot
     * be used while a request runs.
     */
    private void showActionProgress() {
        attendeeFrameLayout.setVisibility(View.VISIBLE);
        mAttendeeActionProgress.setVisibility(View.VISIBLE);

        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContentResolver = AttendeeApp.getContext().getContentResolver();
        mBannerFields = new FilterItem();
        mWorkerThread = new AttendeeListWorkerThread("AttendeeListThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
        AppTracker.trackAttendeeListScreen();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the scan button, which stays hidden unless attendee
        // scanning is enabled.
        View view = inflater.inflate(R.layout.attendee_frag, container, false);
        mAttendeeRecyclerView = (IndexableRecylerView) view.findViewById(R.id.user_profile_recycler_view);
        mAttendeeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.user_profile_refresh_layout);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_user_profile);
        mAttendeeActionProgress = (ProgressBar) view.findViewById(R.id.attendee_action_progress);
        attendeeFrameLayout = (FrameLayout) view.findViewById(R.id.attendee_frame_layout);
        mNoConnectionTxt = (TextView) view.findViewById(R.id.no_user_profile_label);
        Button scanButton = (Button) view.findViewById(R.id.scan_exhibitor_btn);
        scanButton.setVisibility(AttendeeApp.isAttendeeScanEnabled() ? View.VISIBLE : View.GONE);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks apply from Android 6.0 (API 23); older versions open
                // the scanner directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission();
                } else {
                    invokeScanActivity();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mAttendeeRecyclerView.setLayoutManager(layoutManager);
        mAttendeeRecyclerView.setHasFixedSize(true);
        mAttendeeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // This second layout manager replaces the first; it is the one the scroll listener
        // measures, so the view and mLayoutManager must stay the same object.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAttendeeRecyclerView.setLayoutManager(mLayoutManager);
        mAttendeeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isVisible = true;
        mProgress.setVisibility(View.VISIBLE);
        mAdapter = new AttendeeListAdapter();
        mAttendeeRecyclerView.setFastScrollEnabled(true);
        mAttendeeRecyclerView.setIndexClickListener(this);
        mAttendeeRecyclerView.enableIndex(false);
        mAttendeeRecyclerView.setHasFixedSize(true);
        mAttendeeRecyclerView.setAdapter(mAdapter);
        loading = false;
        Show currentShow = AttendeeApp.getCurrentShow();
        if (currentShow != null) {
            mTotalRequestCount = currentShow.getFriendRequestLimit();
            mExhibitorMatchEnabled = currentShow.getIsExhibitorMatchingEnabled();
        }
        // Session scores count only when at least one Session object is loaded.
        mSessionListEnabled = ManagedObjectContext.getInstance().getListForType(Session.class).size() <=0 ? false : true;
        invokeCursorLoader(-2);
        mAttendeeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isFilterApplied) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                    if (dy > 0) {
                        if (!loading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // cursorCount 19 means the last query returned 20 rows, a full page,
                            // so more may follow; a shorter page stops downward paging.
                            if (cursorCount == 19) {
                                loading = true;
                                page++;
                                // Trace: page 1, offset 0, 20 items, first visible 12, 8 visible.
                                // Page becomes 2, offset 20, scrollToPos (20-12)+1 = 9, and the
                                // branch below sets offset to 20-(20-(12-8)) = 4, so the new
                                // window starts at row 4 and overlaps the old one.
                                offset = offset + 20;
                                scrollToPos = (totalItemCount - pastVisibleItems) + 1;
                                if (page > 1)
                                    offset = (offset - (totalItemCount - (pastVisibleItems - visibleItemCount)));
                                else
                                    offset = 0;
                                invokeCursorLoader(-1);
                            }
                        }
                    } else {
                        // Finds the first attendee card in the view tree and keeps its
                        // 'page_position' tag.
                        if (mAttendeeRecyclerView.getRootView() != null && mAttendeeRecyclerView.getRootView().findViewById(R.id.attendeeCardLayout) != null) {
                            Object tagName = mAttendeeRecyclerView.getRootView().findViewById(R.id.attendeeCardLayout).getTag();
                            if (tagName != null)
                                firstItemTag = tagName.toString();
                        }
                        // Fires only when the card tagged as position 0 of the current page is
                        // found, that is, the top of the current window.
                        if (!loading && page > 1 && !TextUtils.isEmpty(firstItemTag) && firstItemTag.equals(page + "_0")) {
                            loading = true;
                            page--;
                            // Example: offset 24, 20 items, last visible 5 on page 3: page becomes
                            // 2 and offset 24-(20-5) = 9. Returning to page 1 resets offset to 0.
                            if (page > 1)
                                offset = offset - (totalItemCount - lastVisibleItem);
                            else
                                offset = 0;
                            // Unlike the downward branch, loading is cleared immediately here
                            // rather than waiting for switchCursor.
                            loading = false;
                            scrollToPos = cursorCount;
                            invokeCursorLoader(-1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Swaps in a newly loaded attendee cursor on the UI thread. A null cursor, or an empty one
     * with no search, leaves the current list in place; an empty later page with no search and no
     * filter flags returns early so the rows already shown stay.
     */
    private void switchCursor(Cursor newCursor) {
        loading = false;
        // Pull-to-refresh is allowed only on the first window, where offset is 0.
        mAttendeeRefreshLayout.setEnabled(offset == 0);
        if (newCursor != null && (newCursor.getCount() > 0 || !TextUtils.isEmpty(AppCommunityFragment.mQuery))) {
            if (page > 1 && newCursor.getCount() == 0 && TextUtils.isEmpty(AppCommunityFragment.mQuery) && !AppCommunityFragment.attendeeCityFlag && !AppCommunityFragment.attendeeTitleFlag && !AppCommunityFragment.attendeeStateFlag && !AppCommunityFragment.attendeeCountryFlag && !AppCommunityFragment.attendeeCompanyFlag && !AppCommunityFragment.attendeeRegCodeFlag && !AppCommunityFragment.attendeeRegCode2Flag && !AppCommunityFragment.attendeeRegTypeFlag)
                return;
            else {
                // The old cursor is closed only after mCursor points at the new one, so the
                // adapter never reads a closed cursor.
                Cursor oldCursor = mCursor;
                mCursor = newCursor;
                if (oldCursor != null && !oldCursor.isClosed())
                    oldCursor.close();
                mAdapter.changeCursor();
                mAdapter.notifyDataSetChanged();
                if (page > 1) {
                    // After a page change, jumps to the position computed by the scroll listener
                    // instead of the top.
                    mAttendeeRecyclerView.scrollToPosition(scrollToPos);
                }
                // Banner filter definitions are reloaded after every swap.
                getBannerItemsForAttendees();
            }
        }
        // Updates the empty-state label even when the cursor was not adopted.
        updateNotAvailableLabelVisibility(newCursor);
        // A cursor that was not adopted is closed here; an adopted one now belongs to mCursor.
        if (newCursor != null && newCursor != mCursor)
            newCursor.close();
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private String escapeSqlValue(String value) {
        // Example: O'Neil becomes O''Neil; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    // Wraps a column name in double quotes so it is read as a single identifier
    private String quoteSqlIdentifier(String name) {
        // Example: the name my"col becomes "my""col", with the inner quote doubled.
        return name == null ? null : "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds and runs the attendee query on the worker thread. The WHERE clause is assembled in
     * order: profile-match flags, the IN list, opt-in, search text, settings exclusions and the
     * user's own row; ORDER BY and paging apply only without a search. Returns null for the
     * 'NOATTENDEES' marker or a missing database, and records the row count minus one in
     * cursorCount.
     */
    private Cursor getAttendeeCursor() {
        Cursor cursor = null;

        // This marker means the active filter matched nobody, so no query runs and switchCursor
        // receives null.
        if (AppCommunityFragment.inClause.equals("NOATTENDEES")) {
            return cursor;
        }

        String predicateParams = "";
        String selection = "";

        UserProfile userProfile = UserProfile.getMyUserProfile();
        // Each raised flag adds a LIKE match against the user's own profile value, e.g. the city
        // flag with city Boston adds "city LIKE 'Boston' AND "; with no profile no flag applies.
        if (userProfile != null) {

            if (AppCommunityFragment.attendeeTitleFlag)
                predicateParams = predicateParams + "title LIKE '" + escapeSqlValue(userProfile.getTitle()) + "' AND ";
            if (AppCommunityFragment.attendeeCityFlag)
                predicateParams = predicateParams + "city LIKE '" + escapeSqlValue(userProfile.getCity()) + "' AND ";
            if (AppCommunityFragment.attendeeStateFlag)
                predicateParams = predicateParams + "state LIKE '" + escapeSqlValue(userProfile.getState()) + "' AND ";
            if (AppCommunityFragment.attendeeCompanyFlag)
                predicateParams = predicateParams + "company LIKE '" + escapeSqlValue(userProfile.getCompany()) + "' AND ";
            if (AppCommunityFragment.attendeeCountryFlag)
                predicateParams = predicateParams + "country LIKE '" + escapeSqlValue(userProfile.getCountry()) + "' AND ";
            if (AppCommunityFragment.attendeeRegCodeFlag)
                predicateParams = predicateParams + "reg_evtcode LIKE '" + escapeSqlValue(userProfile.getRegEvtCode()) + "' AND ";
            if (AppCommunityFragment.attendeeRegCode2Flag)
                predicateParams = predicateParams + "reg2_evtcode LIKE '" + escapeSqlValue(userProfile.getReg2EvtCode()) + "' AND ";
            if (AppCommunityFragment.attendeeRegTypeFlag)
                predicateParams = predicateParams + "regtype_evtcode LIKE '" + escapeSqlValue(userProfile.getRegtype_evtcode()) + "' AND ";

        }

        if (predicateParams.length() > 0) {
            // Drops the trailing " AND " (5 characters) left by the last flag.
            predicateParams = predicateParams.substring(0, predicateParams.length() - 5);
            selection = selection + " WHERE  " + predicateParams;
            // The IN list from the community fragment limits rows to chosen tokens and is inserted
            // as given.
            selection = selection + ((!AppCommunityFragment.inClause.equals("")) ? " AND token IN (" + AppCommunityFragment.inClause + ") " : "");
        } else {
            selection = (!AppCommunityFragment.inClause.equals("")) ? " WHERE token IN (" + AppCommunityFragment.inClause + ") " : "";
        }

        // Only attendees who opted in are listed.
        if (selection.length() > 0) {
            selection = selection + " AND optInFlag=1 ";
        } else {
            selection = selection + " WHERE optInFlag=1 ";
        }

        // Search text is matched against first plus last name, each name part, company and title,
        // but only fields shown to that kind of attendee: rows with isAttendeeConnected=0 use the
        // non-connection fields, rows with 1 the connection fields. mQuery already has its quotes
        // doubled by handleSearchIntent.
        if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
            String querySelection = "(";
            if (getNonConnectionTypeColumns().contains("name_first") || getNonConnectionTypeColumns().contains("name_last") || getNonConnectionTypeColumns().contains("company") || getNonConnectionTypeColumns().contains("title")) {
                querySelection = querySelection + " (";
                querySelection = querySelection + "isAttendeeConnected=0 AND ";
                querySelection = querySelection + " (";
                if (getNonConnectionTypeColumns().contains("name_first") && getNonConnectionTypeColumns().contains("name_last"))
                    querySelection = querySelection + "name_first || ' ' || name_last LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getNonConnectionTypeColumns().contains("name_first"))
                    querySelection = querySelection + "name_first LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getNonConnectionTypeColumns().contains("name_last"))
                    querySelection = querySelection + "name_last LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getNonConnectionTypeColumns().contains("company"))
                    querySelection = querySelection + "company LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getNonConnectionTypeColumns().contains("title"))
                    querySelection = querySelection + "title LIKE '%" + AppCommunityFragment.mQuery + "%' ";
                // Removes the trailing "OR " so the group closes after the last LIKE; a title
                // match adds no OR, so nothing is cut then.
                if (querySelection.length() > 0 && querySelection.endsWith(" OR "))
                    querySelection = querySelection.substring(0, querySelection.length() - 3);
                querySelection = querySelection + " )";
                querySelection = querySelection + " )";
            }

            if (getConnectionTypeColumns().contains("name_first") || getConnectionTypeColumns().contains("name_last") || getConnectionTypeColumns().contains("company") || getConnectionTypeColumns().contains("title")) {
                // A length over 2 means the non-connection group was added after the opening '(',
                // so the two groups are joined with OR.
                if (querySelection.length() > 2)
                    querySelection = querySelection + " OR ";
                querySelection = querySelection + " (";
                querySelection = querySelection + "isAttendeeConnected=1 AND ";
                querySelection = querySelection + " (";
                if (getConnectionTypeColumns().contains("name_first") && getConnectionTypeColumns().contains("name_last"))
                    querySelection = querySelection + "name_first || ' ' || name_last LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getConnectionTypeColumns().contains("name_first"))
                    querySelection = querySelection + "name_first LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getConnectionTypeColumns().contains("name_last"))
                    querySelection = querySelection + "name_last LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getConnectionTypeColumns().contains("company"))
                    querySelection = querySelection + "company LIKE '%" + AppCommunityFragment.mQuery + "%' OR ";
                if (getConnectionTypeColumns().contains("title"))
                    querySelection = querySelection + "title LIKE '%" + AppCommunityFragment.mQuery + "%' ";
                if (querySelection.length() > 0 && querySelection.endsWith(" OR "))
                    querySelection = querySelection.substring(0, querySelection.length() - 3);
                querySelection = querySelection + " )";
                querySelection = querySelection + " )";
            }
            querySelection = querySelection + ")";

            if (selection.length() > 0) {
                selection = selection + " AND " + querySelection;
            } else {
                selection = selection + " WHERE " + querySelection;
            }
        }

        // Adds the DONOTLIST and approved-connection exclusions built by setUserConfig and
        // getMyConnectionsToken.
        if (userConfigNotInClause.length() > 0) {
            if (selection.length() > 0) {
                selection = selection + " AND " + userConfigNotInClause;
            } else {
                selection = selection + " WHERE " + userConfigNotInClause;
            }
        }

        // Excludes the user's own row: by token when signed in, otherwise by attendee uid unless
        // it is empty or the '-1' marker.
        if (AttendeeApp.isUserAuthenticated()) {
            if (selection.length() > 0) {
                selection = selection + " AND token NOT IN ('" + escapeSqlValue(AttendeeApp.getToken()) + "')";
            } else {
                selection = selection + " WHERE token NOT IN ('" + escapeSqlValue(AttendeeApp.getToken()) + "')";
            }
        } else {
            if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                if (selection.length() > 0) {
                    selection = selection + " AND uid NOT IN ('" + escapeSqlValue(AttendeeApp.getAttendeeUid()) + "')";
                } else {
                    selection = selection + " WHERE uid NOT IN ('" + escapeSqlValue(AttendeeApp.getAttendeeUid()) + "')";
                }
            }
        }

        // Rewrites mSortMode in place, e.g. 'name_first' becomes 'name_first COLLATE NOCASE ' and
        // the sentinel becomes 'scoreCount'; the ORDER BY below is built from score columns, not
        // from this value.
        switch (mSortMode) {
            case "name_first":
                mSortMode += " COLLATE NOCASE ";
                break;
            case "name_last":
                mSortMode += " DESC ";
                break;
            case mSortByScore:
                mSortMode = "scoreCount";
                break;
        }

        try {
            // A negative offset from the scroll arithmetic is clamped to 0.
            if (offset < 0)
                offset = 0;

            String orderBy = "";
            String scoreCount = "";
            if (TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                isFilterApplied = false;
                String limit = "";
                // LIMIT 20 paging applies only to the plain list with no IN list and no profile
                // flags; filtered lists load in full.
                if (TextUtils.isEmpty(AppCommunityFragment.inClause) && !AppCommunityFragment.attendeeCityFlag && !AppCommunityFragment.attendeeTitleFlag && !AppCommunityFragment.attendeeStateFlag && !AppCommunityFragment.attendeeCountryFlag && !AppCommunityFragment.attendeeCompanyFlag && !AppCommunityFragment.attendeeRegCodeFlag && !AppCommunityFragment.attendeeRegCode2Flag && !AppCommunityFragment.attendeeRegTypeFlag)
                    limit = " LIMIT  20 OFFSET " + offset;

                // Each score column has NULL replaced by '0' so the sum in ORDER BY is never NULL.
                // Product and session scores join the sum only when their feature and data are
                // enabled; e.g. scores 3, 2 and 1 give a sort key of 6.
                scoreCount = ", (CASE WHEN demographicScore IS NULL THEN '0' ELSE demographicScore END ) AS demoScore";
                String scoreOrderBy = " (demoScore";
                if (AttendeeApp.isAttendeeProductFilterEnabled() && mExhibitorMatchEnabled) {
                    scoreCount += ", (CASE WHEN productInterestScore IS NULL THEN '0' ELSE productInterestScore END ) AS productScore";
                    scoreOrderBy += "+productScore";
                }

                if (AttendeeApp.isAttendeeSessionFilterEnabled() && mSessionListEnabled) {
                    scoreCount += ", (CASE WHEN sessionScore IS NULL THEN '0' ELSE sessionScore END ) AS sessionScore";
                    scoreOrderBy += "+sessionScore";
                }

                scoreOrderBy += ") ";
                // Rows are grouped by token and uid so duplicates collapse, then sorted by summed
                // score descending and first name ascending.
                orderBy = " GROUP BY token, uid ORDER BY " + scoreOrderBy + " DESC, name_first ASC " + limit;
            } else
                isFilterApplied = true;

            // The full statement is logged at error level.
            Log.e(TAG, "QUERY:SELECT * " + scoreCount + " FROM attendee " + selection + orderBy);

            SQLiteDatabase attendeeDb = getAttendeeDb();
            // Queries only when the database is open and has an attendee table; otherwise the
            // cursor stays null.
            if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("attendee"))
                cursor = attendeeDb.rawQuery("SELECT *" + scoreCount + " FROM attendee " + selection + orderBy, null);
        } catch (SQLiteDatabaseCorruptException e) {
            // A corrupt database restarts the download and the list is treated as empty.
            cursorCount = 0;
            DownloadUtil.restartDbDownload();
        } catch (Exception e) {
            cursorCount = 0;
            e.printStackTrace();
        }

        if (cursor != null && cursor.getCount() > 0) {
            // Stores count minus one, so 20 rows give 19, the value the scroll listener treats as
            // a full page; the cursor is left on its first row.
            cursorCount = cursor.getCount() - 1;
            cursor.moveToFirst();
            Log.e(TAG, "Cursor count: " + cursor.getCount());
        } else {
            Log.e(TAG, "Cursor count::: " + 0);
            cursorCount = 0;
        }
        return cursor;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.sort_order).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_order:
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle(R.string.sort_attendees_by_label);
                int selected;
                // Maps the current mode to the preselected item, falling back to 0 for any other
                // value, including the 'scoreCount' form set by getAttendeeCursor.
                switch (mSortMode) {
                    case "name_first":
                        selected = 0;
                        break;
                    case "name_last":
                        selected = 1;
                        break;
                    case mSortByScore:
                        selected = 2;
                        break;
                    default:
                        selected = 0;
                }
                String[] types = {getString(R.string.score_label), getString(R.string.first_name_label), getString(R.string.last_name_label)};
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mAdapter != null) {
                            invokeCursorLoader(-1);
                        }
                    }
                });
                b.setSingleChoiceItems(types, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                mSortMode = "name_first";
                                break;
                            case 1:
                                mSortMode = "name_last";
                                break;
                            case 2:
                                mSortMode = mSortByScore;
                                break;
                        }
                    }
                });
                b.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible gates section building in findSections.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

        if (mAttendeeRefreshLayout != null) {
            mAttendeeRefreshLayout.setRefreshing(false);
            mAttendeeRefreshLayout.destroyDrawingCache();
            mAttendeeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        showProgressDialog(false);
        if (mWorkerThread != null)
            mWorkerThread.quit();
        isVisible = false;
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onDestroy();
    }

    /**
     * Runs a search from a search intent only when non-connection fields are shown. Quotes are
     * doubled before storing, because mQuery is pasted into SQL string literals. A reload runs
     * when the query changed or is empty; an empty query clears the search.
     */
    public void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (isNonConnectionAvailable) {
                AppCommunityFragment.mQuery = intent.getStringExtra(SearchManager.QUERY).replaceAll("'", "''");
                Log.d(TAG, "mQuery1: " + AppCommunityFragment.mQuery);
                if (!dummyQuery.equals(AppCommunityFragment.mQuery) || TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                    dummyQuery = AppCommunityFragment.mQuery;
                    invokeCursorLoader(-1);
                }
            }
        }
    }

    /**
     * Fetches the connection list from the server when online, showing the blocking spinner that
     * actionCompleted hides.
     */
    private void getConnectionList() {
        if (AttendeeApp.isConnected()) {
            showProgressDialog(true);
            ConnectionListWebAction connectionListWebAction = new ConnectionListWebAction();
            connectionListWebAction.setDelegate(this);
            connectionListWebAction.execute();
        }
    }

    @Override
    public void onDetach() {
        getLoaderManager().destroyLoader(-1);
        getLoaderManager().destroyLoader(-2);
        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
        super.onDetach();
    }

    /**
     * Shows the list when the cursor has rows and the empty message otherwise; a null cursor
     * changes nothing, and an empty later page with no search or flags is ignored as in
     * switchCursor.
     */
    private void updateNotAvailableLabelVisibility(Cursor cursor) {
        if (cursor != null) {
            if (page > 1 && cursor.getCount() == 0 && TextUtils.isEmpty(AppCommunityFragment.mQuery) && !AppCommunityFragment.attendeeCityFlag && !AppCommunityFragment.attendeeTitleFlag && !AppCommunityFragment.attendeeStateFlag && !AppCommunityFragment.attendeeCountryFlag && !AppCommunityFragment.attendeeCompanyFlag && !AppCommunityFragment.attendeeRegCodeFlag && !AppCommunityFragment.attendeeRegCode2Flag && !AppCommunityFragment.attendeeRegTypeFlag)
                return;

            if (cursor.getCount() > 0) {
                mProgress.setVisibility(View.GONE);
                mAttendeeRecyclerView.setVisibility(View.VISIBLE);
                mNoConnectionTxt.setVisibility(View.GONE);
            } else {
                displayNotAvailableView();
            }
        }
    }

    private void displayNotAvailableView() {
        // Hides the progress bar and list and shows the no-attendees message.
        mProgress.setVisibility(View.GONE);
        mAttendeeRecyclerView.setVisibility(View.GONE);
        mNoConnectionTxt.setVisibility(View.VISIBLE);
        mNoConnectionTxt.setText(getResources().getString(R.string.no_attendee_msg));
    }

    @Override
    public void onRefresh() {
        if (AttendeeApp.isConnected()) {
            ConnectionListWebAction connectionListWebAction = new ConnectionListWebAction();
            connectionListWebAction.setDelegate(this);
            connectionListWebAction.execute();
        }
    }

    /**
     * Starts or restarts a loader. Loader -2 always runs; the others run only once non-connection
     * fields are known to be shown. A live loader is restarted to requery; a missing or reset one
     * is created and forceLoad makes it deliver at once.
     */
    public void invokeCursorLoader(int id) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (isNonConnectionAvailable || id == -2) {
                Loader<Cursor> loader = getLoaderManager().getLoader(id);
                if (loader != null && !loader.isReset())
                    getLoaderManager().restartLoader(id, null, this);
                else
                    getLoaderManager().initLoader(id, null, this).forceLoad();
            }
        }
    }

    /**
     * Picks the next load from the display flags: with both kinds shown, connections (-1) load
     * directly; with only non-connection fields, approved connections (-3) load first so they can
     * be excluded; otherwise the empty message shows.
     */
    private void invokeCursorLoaderForConfigFlag() {
        if (!getActivity().isFinishing()) {
            if (isConnectionAvailable && isNonConnectionAvailable) {
                invokeCursorLoader(-1);
            } else if (!isConnectionAvailable && isNonConnectionAvailable) {
                invokeCursorLoader(-3);
            } else {
                displayNotAvailableView();
            }
        } else {
            displayNotAvailableView();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == -1) {
            loader = new CursorLoader(getActivity(), AppContract.MyConnections.CONTENT_URI, PROJECTION, null, null, null);
        } else if (id == -2) {
            loader = new CursorLoader(getActivity(), AppContract.UserConfigs.CONTENT_URI, AppCommunityFragment.USER_CONFIG_PROJECTION, null, null, null);
        } else if (id == -3) {
            String selection = "status=? ";
            String[] selectionArgs = {"APPROVED"};
            loader = new CursorLoader(getActivity(), AppContract.MyConnections.CONTENT_URI, AppCommunityFragment.MY_CONNECTION_COLUMNS, selection, selectionArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Dispatches by loader id; -1 is the step that actually fills the list.
        int id = loader.getId();
        if (id == -1) {
            // The loader keeps ownership of this cursor; it is only read for status lookups and
            // dropped in onLoaderReset.
            myConnectionCursor = data;
            // The attendee query runs on the worker thread and the result is posted back to the UI
            // thread; if the fragment has lost its activity, the cursor is closed instead.
            Runnable runnable = new Runnable() {
                public void run() {
                    final Cursor attendeeCursor = getAttendeeCursor();
                    Activity activity = getActivity();
                    if (activity == null) {
                        if (attendeeCursor != null)
                            attendeeCursor.close();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            switchCursor(attendeeCursor);
                        }
                    });
                }
            };
            mWorkerThread.postTask(runnable);
            // Refreshes the options menu after a load with no search.
            if (getActivity() != null && TextUtils.isEmpty(AppCommunityFragment.mQuery))
                getActivity().supportInvalidateOptionsMenu();
        } else if (id == -2)
            setUserConfig(data);
        else if (id == -3)
            getMyConnectionsToken(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the connections cursor reference because the loader is releasing it.
        myConnectionCursor = null;
    }

    @Override
    public void actionCompleted(WebAction webaction) {
        if (webaction instanceof ConnectionListWebAction) {
            showProgressDialog(false);
            mAttendeeRefreshLayout.setRefreshing(false);
            if (!isConnectionAvailable && isNonConnectionAvailable)
                invokeCursorLoader(-3);
        }
    }

    /**
     * Reads the user settings cursor. PROFILE rows contribute config uids, OR-joined, used to look
     * up display fields; enabled DONOTLIST rows add a 'field NOT IN (value)' condition,
     * AND-joined. Example: PROFILE uids a and b give "configUid='a' OR configUid='b'". With no
     * rows or no PROFILE uid, the empty message shows.
     */
    private void setUserConfig(Cursor data) {
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            // The exclusion clause is rebuilt from scratch on each settings load.
            userConfigNotInClause = "";
            String userConfigClause = "";
            do {
                String module = data.getString(data.getColumnIndex("name"));
                // Any positive status counts as enabled; it only matters for DONOTLIST rows.
                boolean status = data.getInt(data.getColumnIndex("status")) > 0 ? true : false;
                if (!TextUtils.isEmpty(module)) {
                    switch (module) {
                        case "PROFILE":
                            String uid = data.getString(data.getColumnIndex("uid"));
                            if (!TextUtils.isEmpty(uid)) {
                                userConfigClause = userConfigClause + "configUid='" + escapeSqlValue(uid) + "' OR ";
                            }
                            break;

                        case "DONOTLIST":
                            String fieldName = data.getString(data.getColumnIndex("fieldName"));
                            String fieldValue = data.getString(data.getColumnIndex("fieldValue"));
                            if (status)
                                userConfigNotInClause = userConfigNotInClause + quoteSqlIdentifier(fieldName) + " NOT IN ('" + escapeSqlValue(fieldValue) + "') AND ";
                            break;
                    }
                }
            } while (data.moveToNext());

            // Drops the trailing "AND " (4 characters) here and the trailing "OR " (3 characters)
            // below.
            if (userConfigNotInClause.length() > 0 && userConfigNotInClause.endsWith("AND "))
                userConfigNotInClause = userConfigNotInClause.substring(0, userConfigNotInClause.length() - 4);

            if (userConfigClause.length() > 0 && userConfigClause.endsWith("OR "))
                userConfigClause = userConfigClause.substring(0, userConfigClause.length() - 3);
            if (!TextUtils.isEmpty(userConfigClause)) {
                setUserDisplayConfig(userConfigClause);
                return;
            }
        }
        displayNotAvailableView();
    }

    /**
     * Loads the field display rules for the given config uids in sequence order, rebuilds both
     * column lists and raises the availability flags when a name field is shown. If a flag is
     * raised the next loader starts; if the community database is missing or no rule raises a
     * flag, the empty message shows.
     */
    private void setUserDisplayConfig(String userConfigClause) {
        Log.e("AttendeeListFragment*", "setUserDisplayConfig");
        if (AppCommunityFragment.communityDb != null) {
            getConnectionTypeColumns().clear();
            getNonConnectionTypeColumns().clear();
            // The clause comes from setUserConfig with uids already quote-escaped.
            String query = "SELECT * FROM UserDisplayConfig WHERE " + userConfigClause + " ORDER BY sequence";
            Cursor cursor = AppCommunityFragment.communityDb.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String fieldName = cursor.getString(cursor.getColumnIndex("fieldName"));
                    int connectionType = cursor.getInt(cursor.getColumnIndex("connectionType"));
                    // 1: connections only, 2: non-connections only, 3: both
                    if (connectionType == 2) {
                        if (fieldName.equals("name_first") || fieldName.equals("name_last"))
                            isNonConnectionAvailable = true;
                        getNonConnectionTypeColumns().add(fieldName);
                    } else if (connectionType == 1) {
                        if (fieldName.equals("name_first") || fieldName.equals("name_last"))
                            isConnectionAvailable = true;
                        getConnectionTypeColumns().add(fieldName);
                    } else if (connectionType == 3) {
                        if (fieldName.equals("name_first") || fieldName.equals("name_last")) {
                            isConnectionAvailable = true;
                            isNonConnectionAvailable = true;
                        }
                        getConnectionTypeColumns().add(fieldName);
                        getNonConnectionTypeColumns().add(fieldName);
                    }
                } while (cursor.moveToNext());
                cursor.close();
                // The flags are only ever set true here, so a flag raised by an earlier load stays
                // raised.
                if (isConnectionAvailable || isNonConnectionAvailable) {
                    invokeCursorLoaderForConfigFlag();
                    return;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        displayNotAvailableView();
    }

    /**
     * Collects tokens and connection uids of approved connections into quoted, comma-separated
     * lists and adds NOT IN conditions for them, so connected attendees drop out of this list.
     * Example: tokens t1 and t2 give "token NOT IN ('t1','t2') ". Loader -1 runs afterwards even
     * with no approved rows.
     */
    private void getMyConnectionsToken(Cursor data) {
        if (data != null && data.getCount() > 0) {
            String token = "";
            String uid = "";
            data.moveToFirst();
            do {
                token = token + "'" + escapeSqlValue(data.getString(data.getColumnIndex("token"))) + "',";
                uid = uid + "'" + escapeSqlValue(data.getString(data.getColumnIndex("connectionUid"))) + "',";
            } while (data.moveToNext());
            // Removes the final comma from each list.
            if (token.length() > 0)
                token = token.substring(0, token.length() - 1);
            else
                token = "";

            if (uid.length() > 0)
                uid = uid.substring(0, uid.length() - 1);
            else
                uid = "";

            // With no prior exclusion the token condition starts the clause; otherwise each part
            // is joined with AND.
            if (userConfigNotInClause.length()==0) {
                if (token.length() > 0)
                    userConfigNotInClause = "token NOT IN (" + token + ") ";
                if (uid.length() > 0) {
                    if (userConfigNotInClause.length() > 0)
                        userConfigNotInClause = userConfigNotInClause + " AND ";
                    userConfigNotInClause = userConfigNotInClause + "uid NOT IN (" + uid + ") ";
                }
            }else{
                if (token.length() > 0)
                    userConfigNotInClause = userConfigNotInClause + " AND token NOT IN (" + token + ") ";
                if (uid.length() > 0) {
                    if (userConfigNotInClause.length() > 0)
                        userConfigNotInClause = userConfigNotInClause + " AND ";
                    userConfigNotInClause = userConfigNotInClause + "uid NOT IN (" + uid + ") ";
                }
            }

        }
        invokeCursorLoader(-1);
    }

    /**
     * Finds this attendee's connection status by scanning the connections cursor: by token when
     * set and not the '-1' marker, otherwise by uid against connectionUid. Returns NOTCONNECTED
     * when nothing matches or the cursor is missing or empty. It moves the shared cursor's
     * position.
     */
    private String getConnectionStatus(String uid, String token) {
        if (myConnectionCursor != null && myConnectionCursor.getCount() > 0) {
            myConnectionCursor.moveToFirst();
            if (!TextUtils.isEmpty(token) && !token.equals("-1")) {
                do {
                    String conToken = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("token"));
                    if (!TextUtils.isEmpty(conToken) && conToken.equals(token)) {
                        return myConnectionCursor.getString(myConnectionCursor.getColumnIndex("status"));
                    }
                } while (myConnectionCursor.moveToNext());
            } else if (!TextUtils.isEmpty(uid)) {
                myConnectionCursor.moveToFirst();
                do {
                    String conUid = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("connectionUid"));
                    if (!TextUtils.isEmpty(conUid) && !TextUtils.isEmpty(uid) && conUid.equals(uid)) {
                        return myConnectionCursor.getString(myConnectionCursor.getColumnIndex("status"));
                    }
                } while (myConnectionCursor.moveToNext());
            }
        }
        return UIUtil.ConnectionStatus.NOTCONNECTED.name();
    }

    /**
     * Same scan as getConnectionStatus but returns the connection row's own uid, used to open a
     * chat; an empty string when not found.
     */
    private String getConnectionUid(String uid, String token) {
        if (myConnectionCursor != null && myConnectionCursor.getCount() > 0) {
            myConnectionCursor.moveToFirst();
            if (!TextUtils.isEmpty(token) && !token.equals("-1")) {
                do {
                    String conToken = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("token"));
                    if (!TextUtils.isEmpty(conToken) && conToken.equals(token)) {
                        return myConnectionCursor.getString(myConnectionCursor.getColumnIndex("uid"));
                    }
                } while (myConnectionCursor.moveToNext());
            } else if (!TextUtils.isEmpty(uid)) {
                myConnectionCursor.moveToFirst();
                do {
                    String conUid = myConnectionCursor.getString(myConnectionCursor.getColumnIndex("connectionUid"));
                    if (!TextUtils.isEmpty(conUid) && !TextUtils.isEmpty(uid) && conUid.equals(uid)) {
                        return myConnectionCursor.getString(myConnectionCursor.getColumnIndex("uid"));
                    }
                } while (myConnectionCursor.moveToNext());
            }
        }
        return "";
    }

    /**
     * Jumps the list to a letter from the index bar: loads up to 20 attendees whose first name
     * starts with it, with '#' mapped to '0'. If fewer than 10 match, the next section's letter is
     * added to fill the view. Offset then comes from the tapped row id and page from indexItem/20.
     */
    @Override
    public void onIndexClicked(int indexItem, String index) {
        String selection = " WHERE substr(name_first,1,1) LIKE '%" + escapeSqlValue((index.equals("#") ? "0" : index)) + "%'";
        Cursor cursor = getAttendeeCursorBySelection(selection);
        if (cursor.getCount() < 10) {
            final List<Integer> indexList = mAttendeeRecyclerView.getAttendeeIndexItem();
            final List<String> sectionList = mAttendeeRecyclerView.getSections();
            int position;
            String nextSection = "";
            if (indexList.size() > 0) {
                // indexItem is a row id; its place in the index id list finds the tapped section,
                // and the section after it supplies the extra letter.
                position = indexList.indexOf(indexItem);
                if (sectionList != null && sectionList.size() > 0 && position + 1 < sectionList.size())
                    nextSection = sectionList.get(position + 1);
                if (nextSection.length() > 0) {
                    selection += " OR substr(name_first,1,1) LIKE '%" + escapeSqlValue(nextSection) + "%'";
                    Cursor newCursor = getAttendeeCursorBySelection(selection);
                    // The widened result replaces the first only if it has rows; otherwise the
                    // first is kept and the second closed.
                    if (newCursor != null && newCursor.getCount() > 0) {
                        cursor.close();
                        cursor = newCursor;
                    } else if (newCursor != null)
                        newCursor.close();
                }
            }
        }
        getPositionForIndex(indexItem);
        // Integer division: indexItem 45 gives 45/20 = 2, so page 2; ids up to 9 leave page
        // unchanged.
        if (indexItem > 9)
            page = Math.round((indexItem / 20));
        Log.e(TAG, indexItem + "::" + page);
        // The index result goes through the same swap used for paging.
        switchCursor(cursor);
    }

    /**
     * Runs the given WHERE clause against the attendee table ordered by first name, at most 20
     * rows; null when the database or table is missing.
     */
    private Cursor getAttendeeCursorBySelection(String selection) {
        SQLiteDatabase attendeeDb = getAttendeeDb();
        Cursor cursor = null;
        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("attendee")) {
            Log.e(TAG, "IndexClick:SELECT * FROM attendee " + selection + " order by name_first LIMIT 20");
            cursor = attendeeDb.rawQuery("SELECT * FROM attendee " + selection + " order by name_first LIMIT 20", null);

            if (cursor != null && cursor.getCount() > 0 && cursor.getCount() > 10) {

            }
        }
        return cursor;
    }

    /**
     * Sets offset to the number of attendee rows with a smaller _id than the given id, its 0-based
     * place in _id order; e.g. with ids 1, 2 and 5, id 5 gives 2. Nothing changes when the id is
     * not found.
     */
    private void getPositionForIndex(int index) {
        Cursor cursor = null;
        SQLiteDatabase attendeeDb = getAttendeeDb();
        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("attendee"))
            cursor = attendeeDb.rawQuery("SELECT _id, (SELECT COUNT(*) from attendee b WHERE a._id>b._id)as cnt FROM attendee a WHERE _id=" + index, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            offset = cursor.getInt(cursor.getColumnIndex("cnt"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Public reload hook; it does nothing until non-connection display fields are known.
     */
    public void updateAttendeeList() {
        Log.e(TAG, "updateFriendsList");
        if (isNonConnectionAvailable)
            invokeCursorLoader(-1);
    }

    /**
     * True only when both values are non-empty and exactly equal; case and spacing must match.
     */
    private boolean isBannerEnabled(String myValue, String attendeeValue) {
        return (!TextUtils.isEmpty(myValue) && !TextUtils.isEmpty(attendeeValue) && (myValue.equals(attendeeValue))) ? true : false;
    }

    /**
     * Applies the pending operations in one batch to the connections provider. The batch is
     * cleared even after a failure, which is only logged, and the connections URI is notified
     * without a network sync request.
     */
    private void applyAttendeeBatch() {
        try {
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        batch.clear();
        mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null, false);
    }

    /**
     * Loads attendee-to-attendee banner filter definitions in sequence order into mBannerFields,
     * which onBindViewHolder uses to pick a card's match banners. Guests lose five banner types
     * tied to a signed-in profile or connections; signed-in users get an empty NOT IN list, which
     * excludes nothing.
     */
    public void getBannerItemsForAttendees() {
        Cursor cursor;
        int drillDown;
        int banner;
        String filterUid, filterName, filterType, Predicate, NotClause, fontUid;

        NotClause = "a.type";
        Predicate = "a.isBanner=1 AND a.type";
        Predicate += " LIKE '%A2A_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            NotClause = NotClause + " NOT IN (";
        } else {
            // Example for a guest: a.type NOT IN
            // ('A2A_MYCONN','A2A_MYSES','A2A_CITY','A2A_TITLE','A2A_COMP').
            NotClause = NotClause + " NOT IN (";
            NotClause = NotClause + "'A2A_MYCONN',";
            NotClause = NotClause + "'A2A_MYSES',";
            NotClause = NotClause + "'A2A_CITY',";
            NotClause = NotClause + "'A2A_TITLE',";
            NotClause = NotClause + "'A2A_COMP'";
        }
        NotClause = NotClause + ")";

        cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, NotClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                filterType = cursor.getString(cursor.getColumnIndex("type"));
                drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                filterName = cursor.getString(cursor.getColumnIndex("name"));

                fontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(fontUid);
                if (mBannerFields != null) {
                    // Only non-drill-down banner filters are registered, with their font; the
                    // listed types also record their selected filter values.
                    if (drillDown == 0 && banner == 1) {
                        mBannerFields.addFilter(filterUid, filterType, filterName);
                        mBannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
                        if (filterType.equals("A2A_TITLE") || filterType.equals("A2A_CITY") || filterType.equals("A2A_STATE") || filterType.equals("A2A_COUN") || filterType.equals("A2A_COMP") || filterType.equals("A2A_REGEC") || filterType.equals("A2A_REG2EC") || filterType.equals("A2A_REG3EC") || filterType.equals("A2A_REG4EC") || filterType.equals("A2A_REGTC") || filterType.equals("A2A_ALLSES") || filterType.equals("A2A_MYSES") || filterType.equals("A2A_MYCONN")) {
                            mBannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findExhibitorIdForFilterCriteriaByUID(filterUid));
                        }
                    }
                }
            }
        }
        // The cursor is closed after the loop; mBannerFields keeps the data read from it.
        cursor.close();
    }

    /**
     * Returns one row per first-name initial, grouped without case, with the smallest _id of each
     * group, ordered by initial; null when the database is unavailable.
     */
    private Cursor getIndexingCursor() {
        String query;
        Cursor cursor = null;
        SQLiteDatabase attendeeDb = getAttendeeDb();
        if (attendeeDb != null && attendeeDb.isOpen() && AttendeeDBHelper.isTableExist("attendee")) {
            query = "select min(_id) as _id , substr(name_first, 1, 1) collate nocase as name_first from attendee T1 group by substr(name_first, 1, 1)  collate nocase order by substr(name_first, 1, 1)  collate nocase";
            cursor = attendeeDb.rawQuery(query, null);
        }

        return cursor;
    }

    /**
     * Background thread with its own message queue that runs the attendee queries off the UI
     * thread. prepareHandler must follow start, since getLooper waits for the running thread's
     * Looper; postTask before prepareHandler would find no handler.
     */
    public class AttendeeListWorkerThread extends HandlerThread {

        private Handler mWorkerHandler;

        public AttendeeListWorkerThread(String name) {
            super(name);
        }

        public void postTask(Runnable task) {
            // Queues a task on the worker; tasks run one at a time in post order.
            mWorkerHandler.post(task);
        }

        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }

    /**
     * Builds fast-scroll sections. It starts no thread of its own: start posts a single task 500
     * ms later on the Handler of the calling thread. The three section lists are fragment fields,
     * cleared on construction and for each new cursor.
     */
    private class LoadAttendeeIndexThread {
        /**
         * volatile so stopRunning from another thread is seen by the delayed task.
         */
        private volatile boolean running = true;
        Cursor attendeeCursor;

        LoadAttendeeIndexThread() {
            mSectionNames.clear();
            mSectionPositions.clear();
            mAttendeeIndex.clear();
        }

        /**
         * Clears the shared section lists and rearms the task for a new cursor.
         */
        public void setAttendeeCursor(Cursor attendeeCursor) {
            mSectionNames.clear();
            mSectionPositions.clear();
            mAttendeeIndex.clear();
            this.attendeeCursor = attendeeCursor;
            running = true;
        }

        public void stopRunning() {
            running = false;
        }

        public void start() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs only if still wanted and the cursor is open and can advance one row; it
                    // then rewinds, builds sections from the indexing query, hands them to the
                    // scroller and marks itself done.
                    if (running && attendeeCursor != null && !attendeeCursor.isClosed()) {
                        if (!attendeeCursor.isAfterLast() && attendeeCursor.moveToNext()) {
                            attendeeCursor.moveToFirst();
                            findSections(getIndexingCursor());
                            mAttendeeRecyclerView.mScroller.notifyChanges(mSectionNames, mSectionPositions, mAttendeeIndex);
                            running = false;
                        }
                    }
                }
            }, 500);
        }

        /**
         * Walks the cursor and records a section whenever the first character of name_first
         * differs from the previous row's, with its position and _id. Example: Ann, Bob, Ben give
         * A at 0 and B at 1. Blank names add no section but still take a position; the walk stops
         * if the fragment becomes invisible.
         */
        private void findSections(Cursor mCursor) {
            if (isVisible && mCursor != null) {
                mCursor.moveToFirst();
                int position = 0;
                int columnNameIndex = mCursor.getColumnIndex("name_first");
                do {
                    if (!isVisible)
                        break;

                    if (position == 0)
                        mCursor.moveToFirst();

                    boolean needsSeparator = false;
                    String title = mCursor.getString(columnNameIndex);
                    final int _id = mCursor.getInt(mCursor.getColumnIndex("_id"));

                    if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {
                        char currentChar = title.trim().charAt(0);
                        if (position == 0) {
                            needsSeparator = true;
                        } else {
                            // Steps back to read the previous row; moveToPosition below returns to
                            // the current row before moveToNext advances.
                            mCursor.moveToPrevious();
                            String previousStr = mCursor.getString(columnNameIndex);
                            if (!TextUtils.isEmpty(previousStr) && !TextUtils.isEmpty(previousStr.trim())) {
                                char previousChar = previousStr.trim().charAt(0);
                                if (previousChar != currentChar) {
                                    needsSeparator = true;
                                }
                            }
                        }

                        mCursor.moveToPosition(position);

                        if (needsSeparator) {
                            mSectionNames.add("" + currentChar);
                            mSectionPositions.add(position);
                            mAttendeeIndex.add(_id);
                        }
                    }
                    position++;
                } while (mCursor.moveToNext());
            }
        }
    }//End of LoadAttendeeIndexThread

    /**
     * Binds rows of the fragment's mCursor to attendee cards; it keeps no cursor of its own, so
     * swapping mCursor and notifying is enough to change the data.
     */
    public class AttendeeListAdapter extends RecyclerView.Adapter<AttendeeListAdapter.ViewHolder> {

        public AttendeeListAdapter() {
        }

        public void changeCursor() {
            // Only notifies; switchCursor does the swap itself.
            if (mCursor != null) {
                notifyDataSetChanged();
            }
        }

        public Cursor getCursor() {
            return mCursor;
        }

        @Override
        public AttendeeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_card_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            boolean hasDemoGraphicsScore, hasSessionScore, hasProductInterestScore, isApproved = false;
            // Nothing is bound when the cursor cannot move to this position.
            if (getCursor().moveToPosition(position)) {
                String uid = getCursor().getString(getCursor().getColumnIndex("uid"));
                String token = getCursor().getString(getCursor().getColumnIndex("token"));
                String firstName = getCursor().getString(getCursor().getColumnIndex("name_first"));
                String lastName = getCursor().getString(getCursor().getColumnIndex("name_last"));
                String title = getCursor().getString(getCursor().getColumnIndex("title"));
                String company = getCursor().getString(getCursor().getColumnIndex("company"));
                String demographicsScore = getCursor().getString(getCursor().getColumnIndex("demographicScore"));
                String productsInterestScore = getCursor().getString(getCursor().getColumnIndex("productInterestScore"));
                String sessionScore = getCursor().getString(getCursor().getColumnIndex("sessionScore"));
                String imageUrl = getCursor().getString(getCursor().getColumnIndex("comm_photo_url"));
                String status = getConnectionStatus(uid, token);
                String profileTxtName = "";

                // Only APPROVED counts as connected for field visibility.
                if (status.equals(UIUtil.ConnectionStatus.APPROVED.name()))
                    isApproved = true;

                Log.d(TAG, "isApproved" + isApproved);

                // Shown names get a trailing space for joining; hidden or empty names become empty
                // strings.
                if (isApproved) {
                    if (!TextUtils.isEmpty(firstName) && getConnectionTypeColumns().contains("name_first"))
                        firstName = firstName + " ";
                    else
                        firstName = "";

                    if (!TextUtils.isEmpty(lastName) && getConnectionTypeColumns().contains("name_last"))
                        lastName = lastName + " ";
                    else
                        lastName = "";
                } else {
                    if (!TextUtils.isEmpty(firstName) && getNonConnectionTypeColumns().contains("name_first"))
                        firstName = firstName + " ";
                    else
                        firstName = "";

                    if (!TextUtils.isEmpty(lastName) && getNonConnectionTypeColumns().contains("name_last"))
                        lastName = lastName + " ";
                    else
                        lastName = "";
                }

                // Initials for the photo placeholder, e.g. 'Ann ' and 'Lee ' give 'AL'; the first
                // initial is skipped when the rest of the first name is digits only.
                if (firstName.length() > 0 && !TextUtils.isDigitsOnly(firstName.substring(1)))
                    profileTxtName = firstName.substring(0, 1).toUpperCase();

                if (!TextUtils.isEmpty(lastName))
                    profileTxtName += lastName.substring(0, 1).toUpperCase();

                // mQuery holds doubled quotes for SQL; they are undone here so the highlight
                // matches the shown text.
                String searchText = AppCommunityFragment.mQuery.replace("''", "'");
                String fullName = Html.fromHtml(firstName + " " + lastName).toString();
                SpannableStringBuilder fullNameSpanText = new SpannableStringBuilder(fullName);
                if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                    // Case-insensitive search for the first match; the gray span covers
                    // searchText.length() characters from there, e.g. 'ann' in 'Joanne Lee '
                    // covers 2 to 5.
                    int startIndex = fullName.toLowerCase().indexOf(searchText.toLowerCase());
                    if (startIndex > -1)
                        fullNameSpanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), (startIndex), (searchText.length() + startIndex), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (isApproved) {
                    // The title is shown, HTML entities decoded and highlighted, only when allowed
                    // for this kind of attendee; otherwise the subtitle view is hidden.
                    if (!TextUtils.isEmpty(title) && getConnectionTypeColumns().contains("title")) {
                        SpannableStringBuilder titleSpanNameText = new SpannableStringBuilder(Html.fromHtml(title).toString());
                        if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                            int startIndex = titleSpanNameText.toString().toLowerCase().indexOf(searchText.toLowerCase());
                            if (startIndex > -1)
                                titleSpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), (startIndex), (searchText.length() + startIndex), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        holder.attendeeCardLayout.setSubTitle(titleSpanNameText);
                    } else {
                        holder.attendeeCardLayout.hideSubTitleView();
                    }
                } else {
                    if (!TextUtils.isEmpty(title) && getNonConnectionTypeColumns().contains("title")) {
                        SpannableStringBuilder titleSpanNameText = new SpannableStringBuilder(Html.fromHtml(title).toString());
                        if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                            int startIndex = titleSpanNameText.toString().toLowerCase().indexOf(searchText.toLowerCase());
                            if (startIndex > -1)
                                titleSpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), (startIndex), (searchText.length() + startIndex), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        holder.attendeeCardLayout.setSubTitle(titleSpanNameText);
                    } else {
                        holder.attendeeCardLayout.hideSubTitleView();
                    }
                }

                if (isApproved) {
                    // Company follows the same rule, but when not allowed it is set to an empty
                    // string rather than hidden.
                    if (!TextUtils.isEmpty(company) && getConnectionTypeColumns().contains("company")) {
                        SpannableStringBuilder companySpanNameText = new SpannableStringBuilder(Html.fromHtml(company).toString());
                        if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                            int startIndex = companySpanNameText.toString().toLowerCase().indexOf(searchText.toLowerCase());
                            if (startIndex > -1)
                                companySpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), (startIndex), (searchText.length() + startIndex), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        holder.attendeeCardLayout.setCompany(companySpanNameText);
                    } else {
                        holder.attendeeCardLayout.setCompany("");
                    }
                } else {
                    if (!TextUtils.isEmpty(company) && getNonConnectionTypeColumns().contains("company")) {
                        SpannableStringBuilder companySpanNameText = new SpannableStringBuilder(Html.fromHtml(company).toString());
                        if (!TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                            int startIndex = companySpanNameText.toString().toLowerCase().indexOf(searchText.toLowerCase());
                            if (startIndex > -1)
                                companySpanNameText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)), (startIndex), (searchText.length() + startIndex), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        holder.attendeeCardLayout.setCompany(companySpanNameText);
                    } else {
                        holder.attendeeCardLayout.setCompany("");
                    }
                }


                //Tag holds "page_position"; the scroll listener reads it to detect the first item of a page
                holder.attendeeCardLayout.setTag(page + "_" + position);
                holder.attendeeCardLayout.setTitle(fullNameSpanText);


                // Scores are parsed as doubles and a missing one draws an empty bar; a score
                // counts as present only when it is not the string '0'.
                if (!TextUtils.isEmpty(demographicsScore)) {
                    holder.attendeeCardLayout.setDemographicsProgressBar(Double.parseDouble(demographicsScore));
                    hasDemoGraphicsScore = demographicsScore.equals("0") ? false : true;
                } else {
                    hasDemoGraphicsScore = false;
                    holder.attendeeCardLayout.setDemographicsProgressBar(Double.parseDouble("0"));
                }

                // Session and product bars get real values only when their feature is on for the
                // show; otherwise they get 0 and false.
                if (!TextUtils.isEmpty(sessionScore) && AttendeeApp.isAttendeeSessionFilterEnabled() && mSessionListEnabled) {
                    holder.attendeeCardLayout.setSessionProgressBar(Double.parseDouble(sessionScore), true);
                    hasSessionScore = sessionScore.equals("0") ? false : true;
                } else {
                    hasSessionScore = false;
                    holder.attendeeCardLayout.setSessionProgressBar(Double.parseDouble("0"), false);
                }

                if (!TextUtils.isEmpty(productsInterestScore) && AttendeeApp.isAttendeeProductFilterEnabled() && mExhibitorMatchEnabled) {
                    holder.attendeeCardLayout.setProductsProgressBar(Double.parseDouble(productsInterestScore), true);
                    hasProductInterestScore = productsInterestScore.equals("0") ? false : true;
                } else {
                    hasProductInterestScore = false;
                    holder.attendeeCardLayout.setProductsProgressBar(Double.parseDouble("0"), false);
                }

                // The score area appears only when some score is non-zero and no search is active.
                holder.attendeeCardLayout.enableScoreView(((hasDemoGraphicsScore || hasSessionScore || hasProductInterestScore) && TextUtils.isEmpty(AppCommunityFragment.mQuery)));

                holder.attendeeCardLayout.setActionButtons(status, TextUtils.isEmpty(AppCommunityFragment.mQuery));

                // Photos appear only outside search and only when comm_photo_url is an allowed
                // field; otherwise the card gets the initials, and during search neither.
                if (TextUtils.isEmpty(AppCommunityFragment.mQuery)) {
                    if (isApproved) {
                        if (getConnectionTypeColumns().contains("comm_photo_url"))
                            holder.attendeeCardLayout.setImage(imageUrl, profileTxtName);
                        else
                            holder.attendeeCardLayout.setImage(null, profileTxtName);
                    } else {
                        if (getNonConnectionTypeColumns().contains("comm_photo_url"))
                            holder.attendeeCardLayout.setImage(imageUrl, profileTxtName);
                        else
                            holder.attendeeCardLayout.setImage(null, profileTxtName);
                    }
                } else {
                    holder.attendeeCardLayout.setImage(null, null);
                }

                // The chat status indicator is updated only when this attendee is online.
                if (AttendeeApp.isUserOnline(UIUtil.getUserId(uid))) {
                    holder.attendeeCardLayout.updateChatsStatus(status);
                }

                // Banners are keyed by banner name in insertion order; each appears when its
                // filter is configured and the user's own value equals the attendee's, with
                // A2A_MYCONN needing APPROVED status. Without the user's profile the map stays
                // empty.
                Map<String, FilterFont> banners = new LinkedHashMap<>();
                final UserProfile myUserProfile = AppCommunityFragment.getAttendeeUserProfile();
                if (myUserProfile != null) {
                    String city = getCursor().getString(getCursor().getColumnIndex("city"));
                    String state = getCursor().getString(getCursor().getColumnIndex("state"));
                    String country = getCursor().getString(getCursor().getColumnIndex("country"));
                    String reg_evtcode = getCursor().getString(getCursor().getColumnIndex("reg_evtcode"));
                    String reg2_evtcode = getCursor().getString(getCursor().getColumnIndex("reg2_evtcode"));
                    String reg3_evtcode = getCursor().getString(getCursor().getColumnIndex("reg3_evtcode"));
                    String reg4_evtcode = getCursor().getString(getCursor().getColumnIndex("reg4_evtcode"));
                    String regType_evtcode = getCursor().getString(getCursor().getColumnIndex("regtype_evtcode"));

                    if (mBannerFields.containsFilterType("A2A_MYCONN") && status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                        FilterItem.FilterItemData myConnectionBanner = mBannerFields.getFilterType("A2A_MYCONN");
                        banners.put(myConnectionBanner.getSelectedFilterName(), myConnectionBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_TITLE") && isBannerEnabled(myUserProfile.getTitle(), title)) {
                        FilterItem.FilterItemData titleBanner = mBannerFields.getFilterType("A2A_TITLE");
                        banners.put(titleBanner.getSelectedFilterName(), titleBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_CITY") && isBannerEnabled(myUserProfile.getCity(), city)) {
                        FilterItem.FilterItemData cityBanner = mBannerFields.getFilterType("A2A_CITY");
                        banners.put(cityBanner.getSelectedFilterName(), cityBanner.getBannerFont());
                    }
                    if (mBannerFields.containsFilterType("A2A_STATE") && isBannerEnabled(myUserProfile.getState(), state)) {
                        FilterItem.FilterItemData stateBanner = mBannerFields.getFilterType("A2A_STATE");
                        banners.put(stateBanner.getSelectedFilterName(), stateBanner.getBannerFont());
                    }
                    if (mBannerFields.containsFilterType("A2A_COUN") && isBannerEnabled(myUserProfile.getCountry(), country)) {
                        FilterItem.FilterItemData countryBanner = mBannerFields.getFilterType("A2A_COUN");
                        banners.put(countryBanner.getSelectedFilterName(), countryBanner.getBannerFont());
                    }
                    if (mBannerFields.containsFilterType("A2A_COMP") && isBannerEnabled(myUserProfile.getCompany(), company)) {
                        FilterItem.FilterItemData companyBanner = mBannerFields.getFilterType("A2A_COMP");
                        banners.put(companyBanner.getSelectedFilterName(), companyBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_REGEC") && isBannerEnabled(myUserProfile.getRegEvtCode(), reg_evtcode)) {
                        FilterItem.FilterItemData regEvtCodeBanner = mBannerFields.getFilterType("A2A_REGEC");
                        banners.put(regEvtCodeBanner.getSelectedFilterName(), regEvtCodeBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_REG2EC") && isBannerEnabled(myUserProfile.getReg2EvtCode(), reg2_evtcode)) {
                        FilterItem.FilterItemData reg2EvtCodeBanner = mBannerFields.getFilterType("A2A_REG2EC");
                        banners.put(reg2EvtCodeBanner.getSelectedFilterName(), reg2EvtCodeBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_REG3EC") && isBannerEnabled(myUserProfile.getReg3EvtCode(), reg3_evtcode)) {
                        FilterItem.FilterItemData reg3EvtCodeBanner = mBannerFields.getFilterType("A2A_REG3EC");
                        banners.put(reg3EvtCodeBanner.getSelectedFilterName(), reg3EvtCodeBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_REG4EC") && isBannerEnabled(myUserProfile.getReg4EvtCode(), reg4_evtcode)) {
                        FilterItem.FilterItemData reg4EvtCodeBanner = mBannerFields.getFilterType("A2A_REG4EC");
                        banners.put(reg4EvtCodeBanner.getSelectedFilterName(), reg4EvtCodeBanner.getBannerFont());
                    }

                    if (mBannerFields.containsFilterType("A2A_REGTC") && isBannerEnabled(myUserProfile.getRegtype_evtcode(), regType_evtcode)) {
                        FilterItem.FilterItemData regTypeEvtCodeBanner = mBannerFields.getFilterType("A2A_REGTC");
                        banners.put(regTypeEvtCodeBanner.getSelectedFilterName(), regTypeEvtCodeBanner.getBannerFont());
                    }

                    // The status is always added; then the map is padded with keys '0', '1' and so
                    // on to four entries, e.g. one banner plus status gives size 2, so '0' and '1'
                    // are added.
                    banners.put(status, null);
                    if (banners.size() < 4) {
                        int size = banners.size();
                        for (int k = 0; k < (4 - size); k++) {
                            banners.put((k + ""), null);
                        }
                    }
                }

                holder.attendeeCardLayout.setBannerCategory(banners, TextUtils.isEmpty(AppCommunityFragment.mQuery));

                // The first action and the main view always get listeners; each captures this
                // position and the current cursor.
                holder.attendeeCardLayout.setActionOneClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));

                if (status.equals(UIUtil.ConnectionStatus.PENDING.name())) {
                    holder.attendeeCardLayout.setActionTwoClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));
                    holder.attendeeCardLayout.setActionThreeClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));
                }

                if (status.equals(UIUtil.ConnectionStatus.APPROVED.name()))
                    holder.attendeeCardLayout.setActionFourClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));

                holder.attendeeCardLayout.setMainViewClickListener(position, new AttendeeItemClickListener(holder.base, position, getCursor()));
            }
        }

        @Override
        public int getItemCount() {
            // A null or closed cursor reports no items, so binding is never requested for rows of
            // a closed cursor.
            return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
        }

        /**
         * Click handler for one card; it keeps the cursor and position from binding and rereads
         * the row on click.
         */
        private class AttendeeItemClickListener extends RecyclerViewItemClickListener {
            final Cursor cursor;
            int position;

            public AttendeeItemClickListener(View view, int position, Cursor cursor) {
                super(view, position);
                this.cursor = cursor;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                batch.clear();
                if (cursor != null && !cursor.isClosed()) {
                    if (AttendeeApp.isAttendeeProfileEnabled()) {
                        if (!TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                            onActionClick(v, cursor);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("MESSAGE_TITLE", getResources().getString(R.string.update_profile_title));
                            bundle.putString("MESSAGE_TO_SHOW", getResources().getString(R.string.profile_update_message));
                            bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.update_button));
                            bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.cancel_button_text));
                            PopupManager.getInstance(getFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                                @Override
                                public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                    if (positiveResponse) {
                                        startActivity(new Intent(getActivity(), EditProfileActivity.class));
                                    }
                                }
                            }, v.getId());
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.profile_disable_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            /**
             * Dispatches by button id. Connection changes ask for confirmation, then update or
             * create the connection row, write it through the batch, reload loader -1 and fetch
             * connections from the server.
             */
            private void onActionClick(View v, Cursor cursor) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.moveToPosition(position);
                    final String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    final String token = cursor.getString(cursor.getColumnIndex("token"));
                    switch (v.getId()) {
                        case R.id.cardItemActionButtonFirst:
                            final String status = getConnectionStatus(uid, token);
                            // Request limit: when approved connections already reach
                            // mTotalRequestCount, any action that would add or accept a connection
                            // is refused with a toast; break leaves the switch and the finally
                            // still closes the query cursor.
                            if (mTotalRequestCount > 0) {
                                ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
                                String selection = "status=?";
                                String[] selectionArgs = {UIUtil.ConnectionStatus.APPROVED.name()};
                                Cursor myConnectionCursor = contentResolver.query(AppContract.MyConnections.CONTENT_URI, HelperSQLObject.getColumnNames(MyConnections.class), selection, selectionArgs, null);
                                if (myConnectionCursor != null && !myConnectionCursor.isClosed()) {
                                    try {
                                        if (myConnectionCursor.getCount() >= mTotalRequestCount && (status.equals(UIUtil.ConnectionStatus.NOTCONNECTED.name()) || status.equals(UIUtil.ConnectionStatus.CANCELLED.name()) || status.equals(UIUtil.ConnectionStatus.UNBLOCKED.name()) || status.equals(UIUtil.ConnectionStatus.IDENIED.name()) || status.equals(UIUtil.ConnectionStatus.YDENIED.name()) || status.equals(UIUtil.ConnectionStatus.PENDING.name()))) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.attendee_limit_msg), Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                    } finally {
                                        myConnectionCursor.close();
                                    }
                                }
                            }

                            // An empty attendee uid shows the guest login toast instead of the
                            // confirmation.
                            if (TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.guest_login_message), Toast.LENGTH_SHORT).show();
                            } else {
                                // The confirmation uses the button text as title and a message
                                // chosen for action 1 and the current status.
                                Bundle bundle = new Bundle();
                                bundle.putString("MESSAGE_TITLE", "" + ((TextView) v).getText());
                                bundle.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(1, status));
                                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
                                bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
                                PopupManager.getInstance(getFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                                    @Override
                                    public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                        if (positiveResponse) {
                                            MyConnections myConnections;
                                            // Looks up the existing row by token, or by connection
                                            // uid when the token is the '-1' marker; if none is
                                            // found a record is obtained by the same key, and
                                            // isNewRecord later picks insert or update.
                                            if (!token.equals("-1")) {
                                                myConnections = MyConnections.findMyConnectionsByToken(token);
                                            } else {
                                                myConnections = MyConnections.findMyConnectionsByConnectionUid(uid);
                                            }

                                            if (myConnections == null) {
                                                if (token.equals("-1")) {
                                                    myConnections = MyConnections.getMyConnections(uid);
                                                } else {
                                                    myConnections = MyConnections.getMyConnectionsByToken(token);
                                                }
                                            }

                                            // A new record gets an empty uid; an existing one
                                            // keeps its own.
                                            if (myConnections.isNewRecord()) {
                                                myConnections.setUid("");
                                            } else {
                                                myConnections.setUid(myConnections.getUid());
                                            }
                                            myConnections.setConnectionUid(uid);
                                            myConnections.setToken(token);
                                            // Transitions: NOTCONNECTED, IDENIED, YDENIED,
                                            // CANCELLED or UNBLOCKED become REQUESTED; REQUESTED
                                            // and APPROVED become CANCELLED; PENDING becomes
                                            // APPROVED; IBLOCKED becomes UNBLOCKED. Any other
                                            // status is left unchanged.
                                            if (status.equals(UIUtil.ConnectionStatus.NOTCONNECTED.name()) || status.equals(UIUtil.ConnectionStatus.IDENIED.name()) || status.equals(UIUtil.ConnectionStatus.YDENIED.name()) || status.equals(UIUtil.ConnectionStatus.CANCELLED.name()) || status.equals(UIUtil.ConnectionStatus.UNBLOCKED.name())) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.REQUESTED.name());
                                                AppTracker.trackEventAddConnectionAttendee();
                                            } else if (status.equals(UIUtil.ConnectionStatus.REQUESTED.name())) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.CANCELLED.name());
                                                AppTracker.trackEventCancelConnectionAttendee();
                                            } else if (status.equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.CANCELLED.name());
                                                AppTracker.trackEventRemoveConnectionAttendee();
                                            } else if (status.equals(UIUtil.ConnectionStatus.PENDING.name())) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.APPROVED.name());
                                                AppTracker.trackEventApproveConnectionAttendee();
                                            } else if (status.equals(UIUtil.ConnectionStatus.IBLOCKED.name())) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.UNBLOCKED.name());
                                                AppTracker.trackEventUnblockConnectionAttendee();
                                            }

                                            // The original request date is kept; only a row
                                            // without one gets the current time.
                                            if (myConnections.getRequestDate() != 0)
                                                myConnections.setRequestDate(myConnections.getRequestDate());
                                            else
                                                myConnections.setRequestDate(new Date().getTime());
                                            // Marked dirty before writing; new rows are inserted,
                                            // existing ones updated by connection uid when the
                                            // token is '-1', else by token.
                                            myConnections.setIsDirty(true);
                                            if (myConnections.isNewRecord()) {
                                                batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI)).withValues(myConnections.getContentValues()).build());
                                            } else {
                                                if (token.equals("-1")) {
                                                    batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(uid))).withValues(myConnections.getContentValues()).build());
                                                } else {
                                                    batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(token))).withValues(myConnections.getContentValues()).build());
                                                }
                                            }

                                            // Applies the write, requeries so the card shows the
                                            // new status, then fetches the connection list from
                                            // the server.
                                            applyAttendeeBatch();
                                            invokeCursorLoader(-1);
                                            getConnectionList();
                                        }
                                    }
                                }, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                            }
                            break;
                        // Buttons two and three answer a pending request: decline sets IDENIED and
                        // block sets IBLOCKED. The popup hands back the clicked button id as
                        // recyclerViewItemId, which picks the status.
                        case R.id.cardItemActionButtonSecond:
                        case R.id.cardItemActionButtonThird:
                            if (TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.guest_login_message), Toast.LENGTH_SHORT).show();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("MESSAGE_TITLE", "" + ((TextView) v).getText());
                                bundle.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(((v.getId() == R.id.cardItemActionButtonSecond) ? 2 : 3), UIUtil.ConnectionStatus.PENDING.name()));
                                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
                                bundle.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
                                PopupManager.getInstance(getFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, new PopupManager.PopupListener() {
                                    @Override
                                    public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                                        if (positiveResponse) {
                                            // Lookup order differs from the first button: by
                                            // connection uid only for the '-1' token, then by
                                            // token.
                                            MyConnections myConnections = null;
                                            if (token.equals("-1"))
                                                myConnections = MyConnections.findMyConnectionsByConnectionUid(uid);

                                            if (myConnections == null)
                                                myConnections = MyConnections.findMyConnectionsByToken(token);

                                            if (myConnections == null) {
                                                if (token.equals("-1"))
                                                    myConnections = MyConnections.getMyConnections(uid);
                                                else
                                                    myConnections = MyConnections.getMyConnectionsByToken(token);
                                            }

                                            if (myConnections.isNewRecord()) {
                                                myConnections.setUid("");
                                            } else {
                                                myConnections.setUid(myConnections.getUid());
                                            }

                                            myConnections.setConnectionUid(uid);
                                            myConnections.setToken(token);

                                            if (recyclerViewItemId == R.id.cardItemActionButtonSecond) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.IDENIED.name());
                                                AppTracker.trackEventDeclineConnectionAttendee();
                                            } else if (recyclerViewItemId == R.id.cardItemActionButtonThird) {
                                                myConnections.setStatus(UIUtil.ConnectionStatus.IBLOCKED.name());
                                                AppTracker.trackEventBlockConnectionAttendee();
                                            }

                                            if (myConnections.getRequestDate() != 0)
                                                myConnections.setRequestDate(myConnections.getRequestDate());
                                            else
                                                myConnections.setRequestDate(new Date().getTime());

                                            myConnections.setIsDirty(true);
                                            if (myConnections.isNewRecord()) {
                                                batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI)).withValues(myConnections.getContentValues()).build());
                                            } else {
                                                if (token.equals("-1")) {
                                                    batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(uid))).withValues(myConnections.getContentValues()).build());
                                                } else {
                                                    batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(token))).withValues(myConnections.getContentValues()).build());
                                                }
                                            }

                                            applyAttendeeBatch();
                                            invokeCursorLoader(-1);
                                            getConnectionList();
                                        }
                                    }
                                }, v.getId());
                            }
                            break;
                        // Opens a chat only when a connection row for this attendee exists,
                        // passing that row's uid as ConUID.
                        case R.id.cardItemActionButtonFourth:

                            if (!TextUtils.isEmpty(uid)) {
                                final String conUID = getConnectionUid(uid, token);
                                if (!TextUtils.isEmpty(conUID)) {
                                    AppTracker.trackEventChatAttendee();
                                    Intent chatConversation = new Intent(getActivity(), ChatConversationActivity.class);
                                    chatConversation.putExtra("ReceiverUID", uid);
                                    chatConversation.putExtra("ConUID", conUID);
                                    startActivity(chatConversation);
                                }
                            }
                            break;
                        // Tapping the card opens the attendee's profile with token, uid and
                        // whether session lists exist.
                        case R.id.mainLayout:
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("token", token);
                            intent.putExtra("uid", uid);
                            intent.putExtra("SESSION_LIST_ENABLED_FLAG", mSessionListEnabled);
                            startActivity(intent);
                            break;
                    }
                }
            }

        }//End of AttendeeItemClickListener

        /**
         * Holds the card found by R.id.attendeeCardLayout, the same id the scroll listener
         * searches for when reading page tags.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final AttendeeCardLayout attendeeCardLayout;
            public final View base;

            ViewHolder(View base) {
                super(base);
                this.base = base;
                attendeeCardLayout = (AttendeeCardLayout) base.findViewById(R.id.attendeeCardLayout);
            }
        }//End of ViewHolder
    }//End of AttendeeListAdapter
}//End of AttendeeListFragment
