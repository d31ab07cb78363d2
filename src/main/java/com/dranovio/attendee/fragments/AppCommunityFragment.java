/*
 * Runs the attendee community screen: a tab pager over two shared list fragments, a row of filter
 * bubbles, a search box, a badge counting pending connections, and a first-run tour. Filters
 * picked in FilterActivity come back through onActivityResult, which does four things. It sets one
 * flag per field filter, intersects the id groups of the session, demographic and product filters
 * into selectedFilterCriteriaIds, turns them into the quoted inClause, and reloads both lists.
 * Clicking a bubble removes its filter, on a HandlerThread when database lookups are needed, and
 * afterBubbleRemoved then rebuilds the same state. Much of this state is public static, so it
 * outlives any one instance. onCreate resets it and starts the worker, and must run before bubbles
 * or filter results are handled.
 */
package com.dranovio.attendee.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.AttendeeListFragment;
import com.dranovio.attendee.CSABaseActivity;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.HomeActivity;
import com.dranovio.attendee.NotificationActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.AttendeeFilterCriteria;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeCardLayout;
import com.dranovio.attendee.ui.Bubble;
import com.dranovio.attendee.ui.BubbleAdapter;
import com.dranovio.attendee.ui.BubbleView;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.MainBubbleViewAdapter;
import com.dranovio.attendee.ui.OnBubbleClickListener;
import com.dranovio.attendee.ui.Tag;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.DropDownAnimation;
import com.dranovio.attendee.util.FeedUtils;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppCommunityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, WebActionDelegate, OnBubbleClickListener {
    /**
     * Filled on first call to getAttendeeUserProfile and kept for the life of the process, because
     * the field is static.
     */
    private static UserProfile myUserProfile;
    /**
     * Tab titles. onActivityCreated replaces them according to whether the attendee list is
     * enabled. The adapter's getCount returns this array's length, so the array sets the number of
     * pages.
     */
    private static String[] titles = {"All", "Connections"};
    /**
     * A single instance shared by every instance of this fragment. The adapter returns it for page
     * 0 when the attendee list is enabled, and bubble removal, filter results and search call into
     * it directly.
     */
    private static AttendeeListFragment attendeeListFragment = new AttendeeListFragment();
    private static FriendsListFragment friendsListFragment = new FriendsListFragment();
    /**
     * One flag per field filter type (title, state, country, company, city, two registration
     * codes, registration type). onActivityResult sets a flag when it sees that type, and removing
     * the matching bubble or calling resetAttendeeFlag clears it. When all eight are false, only
     * id-group filters can be active, which decides the filter icon and whether inClause becomes
     * NOATTENDEES.
     */
    public static boolean attendeeTitleFlag;
    public static boolean attendeeStateFlag;
    public static boolean attendeeCountryFlag;
    public static boolean attendeeCompanyFlag;
    public static boolean attendeeCityFlag;
    public static boolean attendeeRegCodeFlag;
    public static boolean attendeeRegCode2Flag;
    public static boolean attendeeRegTypeFlag;

    /**
     * Ids left after intersecting the value ids of each applied filter group. An empty list means
     * no match, or no id group applied. afterBubbleRemoved assigns a new list, while
     * resetAttendeeFlag clears the existing one in place.
     */
    public static ArrayList<String> selectedFilterCriteriaIds = new ArrayList<>();
    /**
     * Comma-joined, single-quoted ids with no trailing comma. For example, ids x and y give
     * 'x','y'. It is NOATTENDEES when an id group was applied but left no ids and no field flag is
     * set, and empty when no id restriction applies.
     */
    public static String inClause = "";
    /**
     * Set false while the bubble panel is expanded and true once it is collapsed.
     */
    public static boolean isSwipeRefreshLayoutEnabled = true;
    /**
     * Current search text. Tab changes and the home button clear it. A non-empty value makes
     * onPrepareOptionsMenu reopen the search view and run the search again.
     */
    public static String mQuery = "";
    /**
     * Projection for the pending-connections loader in onCreateLoader. The cursor's columns follow
     * this order.
     */
    public static final String[] MY_CONNECTION_COLUMNS = new String[]{
            "connectionUid",
            "token",
            "uid",
            "status"

    };

    /**
     * Column list for a user-config query. A cursor built with it returns the columns in this
     * order.
     */
    public static final String[] USER_CONFIG_PROJECTION = new String[]{
            "uid",
            "name",
            "status",
            "fieldName",
            "fieldValue"
    };
    /**
     * Column list for a user display-config query, in cursor column order.
     */
    public static final String[] USER_DISPLAY_CONFIG_PROJECTION = new String[]{
            "uid",
            "configUid",
            "connectionType",
            "fieldName",
            "label",
            "sequence"
    };
    /**
     * Assigned in onCreate from FeedUtils.getCommunityDB().
     */
    public static SQLiteDatabase communityDb;
    /**
     * Keys are filter master uids. onCreate replaces it with an empty FilterItem. onActivityResult
     * replaces it with the copy FilterActivity returns, and bubble removal mutates it, sometimes
     * on the worker thread.
     */
    public static FilterItem selectedFilterItems;
    /**
     * Placed in inClause on its own when the applied id groups leave no ids, so the lists can tell
     * "no match" from "no restriction".
     */
    public static final String NOATTENDEES = "NOATTENDEES";
    private LinearLayout sampleCard;
    private TextView tourTitle;
    private TextView tourSubTitle;
    private TextView tourNextBtn;
    private FrameLayout tourLayout;
    private ViewStub attendeeCardStub;
    private View pointer;
    private View tabLayoutHider;
    private View scanBtnHider;
    /**
     * Number of PENDING connections from the last loader result. It is shown in the notification
     * badge and passed to NotificationActivity.
     */
    private int notificationCount = 0;
    private TabLayout mAttendeeListTabs;
    private ViewPager mAttendeeListPager;

    private BubbleAdapter mBubbleAdapter;

    private BubbleView mBubbleView;
    private FontAwesomeTextView mBubbleExpandBtn;
    private FilterItem mBannerFields;
    /**
     * Tracks whether the bubble panel is expanded, so the expand button knows which way to
     * animate. onBubbleClicked reads it but never changes it.
     */
    private boolean isBubbleViewExpand = false;
    /**
     * Created and started in onCreate and quit in onDestroy. Tasks posted to it run one at a time,
     * in post order, off the UI thread.
     */
    private AppCommunityWorkerThread mWorkerThread;
    /**
     * Created lazily the first time showProgressDialog runs.
     */
    private ProgressDialog mProgressDialog;
    private String TAG = "AppCommunityFragment";
    /**
     * Screen x positions that the tour pointer moves to. They start as offsets from the screen
     * width and are replaced by measured positions when the action views are found.
     */
    int notifyX, filterX;
    /**
     * Index of the current tour page into the title and subtitle arrays in initializeTour. Pages
     * above 4 end the tour.
     */
    int pageCount = 0;
    private FrameLayout mBubbleCollapseView;

    private boolean isTourIntialized;

    /**
     * Always does its work on the UI thread, so worker tasks can call it. The request is silently
     * ignored if the activity is finishing, the app is in the background or the fragment is
     * detached. getActivity() must still be non-null when this is called.
     */
    private void showProgressDialog(final boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = UIUtil.createProgressDialog(getActivity());
                }
                if (mProgressDialog != null && !getActivity().isFinishing() && AttendeeApp.isApplicationInForeground() && !isDetached()) {
                    if (show)
                        mProgressDialog.show();
                    else
                        mProgressDialog.dismiss();
                }
            }
        });
    }


    /**
     * The "clear all" bubble is recognised by its text and empties every filter. Any other bubble
     * is matched against each selected filter. Field types match when the bubble id equals the
     * filter uid. Session and demographic types match a two-part "uid-id" bubble id, and product
     * types a three-part one. Those id types look up attendee tokens on the worker thread before
     * removing the selection.
     */
    @Override
    public void onBubbleClick(final Bubble bubble) {
        // Compares against the localised string resource, so a field or session bubble whose text
        // equals that string would also clear everything.
        if (bubble.getText().equals(getResources().getString(R.string.clear_all))) {
            // Empties the map through its key-set iterator, so the same map object stays in
            // selectedFilterItems.
            for (Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator(); iterator.hasNext(); ) {
                iterator.next();
                iterator.remove();
            }
            // resetAttendeeFlag also clears inClause and selectedFilterCriteriaIds, so both
            // reloads below run with no filter restriction.
            resetAttendeeFlag();
            mBubbleAdapter.removeAllBubbles();
            attendeeListFragment.offset = 0;
            attendeeListFragment.invokeCursorLoader(-1);
            friendsListFragment.invokeCursorLoader(-1);
        } else {
            // Iterates over a copy of the keys, because the branches remove entries from
            // selectedFilterItems during the loop.
            List<String> tempFilterList = new CopyOnWriteArrayList<>();
            tempFilterList.addAll(selectedFilterItems.getSelectedFilters().keySet());
            for (String filterId : tempFilterList) {
                // The filter's type decides how the bubble is matched and what lookups are needed
                // before removal.
                final FilterMaster filter = ManagedObjectContext.getInstance()
                        .findFilterMasterByUID(filterId);
                switch (filter.getFilterType()) {
                    case "A2A_TITLE":
                        // Field filters make one bubble per filter, whose id is the filter uid
                        // itself, so only an exact match removes the filter.
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeTitleFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_CITY":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeCityFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_STATE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeStateFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_COUN":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeCountryFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_COMP":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeCompanyFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_REGEC":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeRegCodeFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_REG2EC":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeRegCode2Flag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_REGTC":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            attendeeRegTypeFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            afterBubbleRemoved();
                        }
                        break;
                    case "A2A_ALLSES":
                        // For a matching bubble, the progress dialog is shown before the task is
                        // posted and hidden on the UI thread after the removal.
                        if (bubble.getFilterId().contains(filter.getUid()) && bubble.getFilterId().split("-").length == 2)
                            showProgressDialog(true);
                        // The task is posted even when the bubble does not match; the check inside
                        // decides. It collects the tokens of attendees linked to the session
                        // through the rxo table, passes them to removeSelectedFilter, then does
                        // the view work back on the UI thread.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (bubble.getFilterId().contains(filter.getUid())) {
                                    // The bubble id was built as filter uid, "-", session id. For
                                    // example, "F1-S9" splits into ["F1","S9"]. A hyphen inside
                                    // either part changes the count, and the task then does
                                    // nothing.
                                    String[] UID_ID = bubble.getFilterId().split("-");
                                    if (UID_ID.length == 2) {
                                        ArrayList<String> selectedAttendees = new ArrayList<>();
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        Cursor rXoCursor;
                                        // If the database is missing or closed, or has no rxo
                                        // table, the token list stays empty and
                                        // removeSelectedFilter is still called with it.
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                                            rXoCursor = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{UID_ID[1]});
                                            // Reads the token column of every matching row. The
                                            // cursor is closed whether or not it had rows.
                                            if (rXoCursor != null) {
                                                if (rXoCursor.getCount() > 0) {
                                                    rXoCursor.moveToFirst();
                                                    do {
                                                        selectedAttendees.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                    } while (rXoCursor.moveToNext());
                                                }
                                                rXoCursor.close();
                                            }

                                        }
                                        // Called on the worker thread, so selectedFilterItems is
                                        // changed off the UI thread while the UI thread may read
                                        // it.
                                        selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedAttendees);
                                        // The adapter, afterBubbleRemoved and the dialog all touch
                                        // views, so they must run on the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBubbleAdapter.remove(bubble);
                                                afterBubbleRemoved();
                                                showProgressDialog(false);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        // The worker runs tasks one at a time, so removals from several bubble
                        // clicks apply in click order.
                        mWorkerThread.postTask(runnable);
                        break;
                    case "A2A_MYSES":
                        if (bubble.getFilterId().contains(filter.getUid()) && bubble.getFilterId().split("-").length == 2)
                            showProgressDialog(true);
                        // Same as the all-sessions branch, also reading tokens from rxo where
                        // opdId is the session id.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (bubble.getFilterId().contains(filter.getUid())) {
                                    String[] UID_ID = bubble.getFilterId().split("-");
                                    if (UID_ID.length == 2) {
                                        ArrayList<String> selectedAttendees = new ArrayList<>();
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        Cursor rXoCursor;
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxo")) {
                                            rXoCursor = db.rawQuery("SELECT token, opdId FROM rxo WHERE opdId= ?", new String[]{UID_ID[1]});
                                            if (rXoCursor != null) {
                                                if (rXoCursor.getCount() > 0) {
                                                    rXoCursor.moveToFirst();
                                                    do {
                                                        selectedAttendees.add(rXoCursor.getString(rXoCursor.getColumnIndex("token")));
                                                    } while (rXoCursor.moveToNext());
                                                }
                                                rXoCursor.close();
                                            }

                                        }
                                        selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedAttendees);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBubbleAdapter.remove(bubble);
                                                afterBubbleRemoved();
                                                showProgressDialog(false);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        mWorkerThread.postTask(runnable);
                        break;
                    case "A2A_DEM":
                        if (bubble.getFilterId().contains(filter.getUid()) && bubble.getFilterId().split("-").length == 2)
                            showProgressDialog(true);
                        // Demographic removal reads tokens from the rxd table where aId equals the
                        // second part of the bubble id, then removes the selection as the session
                        // branches do.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (bubble.getFilterId().contains(filter.getUid())) {
                                    String[] UID_ID = bubble.getFilterId().split("-");
                                    if (UID_ID.length == 2) {
                                        ArrayList<String> selectedAttendees = new ArrayList<>();
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        Cursor rXdCursor;
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                                            rXdCursor = db.rawQuery("SELECT token, aId FROM rxd WHERE aId= ?", new String[]{UID_ID[1]});
                                            if (rXdCursor != null) {
                                                if (rXdCursor.getCount() > 0) {
                                                    rXdCursor.moveToFirst();
                                                    do {
                                                        selectedAttendees.add(rXdCursor.getString(rXdCursor.getColumnIndex("token")));
                                                    } while (rXdCursor.moveToNext());
                                                }
                                                rXdCursor.close();
                                            }

                                        }
                                        selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedAttendees);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBubbleAdapter.remove(bubble);
                                                afterBubbleRemoved();
                                                showProgressDialog(false);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        mWorkerThread.postTask(runnable);
                        break;
                    case "A2A_PCT":
                        // Product bubbles have three parts, because the stored product id itself
                        // contains a hyphen. For example, "F3-12-7" splits into ["F3","12","7"].
                        // Unlike the other branches, the dialog is requested from inside the task,
                        // after the split has been checked.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (bubble.getFilterId().contains(filter.getUid())) {
                                    String[] UID_ID = bubble.getFilterId().split("-");
                                    if (UID_ID.length == 3) {
                                        showProgressDialog(true);
                                        ArrayList<String> selectedAttendees = new ArrayList<>();
                                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                                        Cursor productCursor;
                                        if (db != null && db.isOpen() && AttendeeDBHelper.isTableExist("rxd")) {
                                            Log.e(TAG, UID_ID[0] + "_" + UID_ID[1] + "_" + UID_ID[2]);
                                            // Tokens are looked up by the third part alone. The
                                            // filterId column is read but not used.
                                            productCursor = db.rawQuery("SELECT filterId, token, aId FROM rxd WHERE aId= ?", new String[]{UID_ID[2]});
                                            if (productCursor != null) {
                                                Log.e(TAG, "PRODU:" + productCursor.getCount());
                                                if (productCursor.getCount() > 0) {
                                                    productCursor.moveToFirst();
                                                    do {
                                                        selectedAttendees.add(productCursor.getString(productCursor.getColumnIndex("token")));
                                                    } while (productCursor.moveToNext());
                                                }
                                                productCursor.close();
                                            }

                                        }
                                        Log.e(TAG, "PRODU22:" + selectedAttendees.size());
                                        // The second and third parts are joined back with "-" to
                                        // rebuild the stored product id, "12-7" in the example
                                        // above.
                                        selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1] + "-" + UID_ID[2], selectedAttendees);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mBubbleAdapter.remove(bubble);
                                                afterBubbleRemoved();
                                                showProgressDialog(false);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        mWorkerThread.postTask(runnable);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds selectedFilterCriteriaIds as the intersection of the value ids of the remaining
     * session, demographic and product filters, then rebuilds inClause and reloads both lists.
     */
    private void afterBubbleRemoved() {
        Log.e(TAG, "BubbleRemoved");
        // inClause is rebuilt from scratch on every removal.
        inClause = "";
        // When the last filter is gone, this branch drops the field flags, the list offset and any
        // bubbles left over, so the lists reload from the start.
        if (selectedFilterItems.getSelectedFilters().keySet().size() == 0) {
            selectedFilterItems.getSelectedFilters().clear();
            resetAttendeeFlag();
            attendeeListFragment.offset = 0;
            mBubbleAdapter.removeAllBubbles();
            selectedFilterCriteriaIds.clear();
        }
        selectedFilterCriteriaIds = new ArrayList<>();
        String filterId;
        // Separates "no group applied yet", where the next group's ids are added, from "groups
        // applied but nothing in common", where intersecting keeps the list empty.
        boolean idGroupSeen = false;
        for (Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator(); iterator.hasNext(); ) {
            filterId = iterator.next();
            switch (ManagedObjectContext.getInstance().findFilterMasterByUID(filterId).getFilterType()) {
                case "A2A_ALLSES":
                case "A2A_MYSES":
                case "A2A_DEM":
                case "A2A_PCT":
                    // Each remaining filter's value ids form one group here, so two filters of the
                    // same type are intersected with each other.
                    List<String> valueIds = selectedFilterItems.get(filterId).mSelectedValueIds;
                    if (valueIds.size() > 0) {
                        if (idGroupSeen)
                            selectedFilterCriteriaIds.retainAll(valueIds);
                        else
                            selectedFilterCriteriaIds.addAll(valueIds);
                        idGroupSeen = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Example: ids ["a","b"] give "'a','b',", and the final trim gives "'a','b'".
        if (selectedFilterCriteriaIds.size() > 0) {
            for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                inClause += "'" + selectedFilterCriteriaIds.get(i) + "',";
            }
        } else if (idGroupSeen && !attendeeCityFlag && !attendeeTitleFlag && !attendeeStateFlag && !attendeeCountryFlag && !attendeeCompanyFlag && !attendeeRegCodeFlag && !attendeeRegCode2Flag && !attendeeRegTypeFlag) {
            inClause = NOATTENDEES + ",";
        } else {
            inClause = "";
        }
        // Drops the trailing comma from either form. "NOATTENDEES," becomes NOATTENDEES.
        inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
        // Both lists reload with the current offset. The offset goes back to 0 only when the last
        // filter was removed.
        attendeeListFragment.invokeCursorLoader(-1);
        friendsListFragment.invokeCursorLoader(-1);
    }

    /**
     * Waits 500 ms so the bubble view has been laid out. If it then has a height and the panel is
     * collapsed, the panel expands from one bubble row to the view height plus 60. With no height
     * it is hidden. The expand flag and the arrow symbol are left as they were.
     */
    @Override
    public void onBubbleClicked() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBubbleView.getHeight() > 0) {
                    if (!isBubbleViewExpand) {
                        DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                        isSwipeRefreshLayoutEnabled = false;
                    }
                } else mBubbleCollapseView.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * The host activity is checked against this type in onAttach.
     */
    public interface onTabChangedListener {
        void onTabChanged(Fragment fragment);
    }


    /**
     * Only checks the host's type. It throws ClassCastException at attach time rather than later,
     * and keeps no reference to the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onTabChangedListener tabChangedListener = (onTabChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFiltersSelectedListener");
        }
    }

    /**
     * If UserProfile.getMyUserProfile() returns null, the lookup is tried again on the next call.
     */
    public static UserProfile getAttendeeUserProfile() {
        if (myUserProfile == null) {
            myUserProfile = UserProfile.getMyUserProfile();
        }
        return myUserProfile;
    }

    /**
     * The host must be a HomeActivity or the cast throws. Flags and filter items are reset here,
     * so filters held in the static fields by an earlier instance are dropped. prepareHandler must
     * follow start, because a HandlerThread's getLooper() returns null until the thread is
     * started.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).invokeCursorLoader(-1);
        communityDb = FeedUtils.getCommunityDB();
        resetAttendeeFlag();
        selectedFilterItems = new FilterItem();
        getAttendeeUserProfile();

        mWorkerThread = new AppCommunityWorkerThread("AppCommunityThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs a DISPLAY_NAME argument; a fragment created without arguments fails here.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));

    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops tasks still queued, so a removal posted just before
        // destruction may never run.
        mWorkerThread.quit();
        super.onDestroy();
    }

    /**
     * Builds the pager views and the bubble panel. The tour is checked 1 second later, after the
     * toolbar action views have had time to appear, so their positions can be measured.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_app_community, container, false);
        mAttendeeListTabs = (TabLayout) view.findViewById(R.id.userListTabs);
        mAttendeeListPager = (ViewPager) view.findViewById(R.id.chatListPager);
        Handler newHandler = new Handler();
        newHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTourIntialized && AttendeeApp.isAppCommunityTourEnabled()) {
                    initializeTour(view);
                }
            }
        }, 1000);

        mBubbleAdapter = new MainBubbleViewAdapter(getActivity());
        mBubbleView = (BubbleView) view.findViewById(R.id.bubble_layout);
        mBubbleCollapseView = (FrameLayout) view.findViewById(R.id.bubble_expand_collapse);
        mBubbleExpandBtn = (FontAwesomeTextView) view.findViewById(R.id.bubble_expand_btn);

        mBubbleView.setAdapter(mBubbleAdapter);
        mBubbleView.setBubbleLayoutRes(R.layout.bubble_item);
        // Context.getColor(int) exists only from API 23. Older releases fall back to
        // Resources.getColor(int).
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBubbleView.setBubbleBackgroundColor(getContext().getColor(R.color.toolbarBackgroundColor));
            mBubbleView.setBubbleBackgroundColorSelected(getContext().getColor(R.color.translucent_gray));
        } else {
            mBubbleView.setBubbleBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
            mBubbleView.setBubbleBackgroundColorSelected(getResources().getColor(R.color.translucent_gray));
        }
        // Toggles the panel between one bubble row, the item height, and the full bubble view
        // height plus 60. The arrow symbol and the swipe-refresh flag are updated with it.
        mBubbleExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBubbleCollapseView.clearAnimation();
                if (isBubbleViewExpand) {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                    DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                    isSwipeRefreshLayoutEnabled = true;
                } else {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));
                    DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                    isSwipeRefreshLayoutEnabled = false;
                }
                // Flipped after the animation starts, so the branch above always reads the state
                // before the click.
                isBubbleViewExpand = !isBubbleViewExpand;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Titles must be set before the adapter is created, because getCount and getPageTitle read
        // them.
        if (AttendeeApp.isAttendeeListEnabled()) {
            titles = new String[]{"All", "My Connections"};
        } else {
            titles = new String[]{"My Connections"};
        }
        AttendeeListTabsAdapter attendeeListAdapter = new AttendeeListTabsAdapter(getChildFragmentManager());
        mAttendeeListPager.setAdapter(attendeeListAdapter);
        mAttendeeListPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mAttendeeListTabs));
        mAttendeeListTabs.setTabsFromPagerAdapter(attendeeListAdapter);
        getChildFragmentManager().getFragments();
        mAttendeeListTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs drops the search text, and both lists are refreshed whatever page
                // is selected.
                mQuery = "";
                mAttendeeListPager.setCurrentItem(tab.getPosition());
                if (attendeeListFragment != null)
                    attendeeListFragment.updateAttendeeList();
                if (friendsListFragment != null)
                    friendsListFragment.updateFriendsList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Starts the pending-connections loader under id -1. onLoadFinished turns its count into
        // the badge.
        refreshConnectionList(-1);
    }

    /**
     * Invalidating the menu makes the framework call onPrepareOptionsMenu again, which redraws the
     * badge, the filter icon and the search state.
     */
    public void refreshAppCommunity() {
        if (getActivity() != null) getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Runs each time the menu is invalidated, so the listeners are set again on each pass. The
     * filter icon shows the reset variant when any field flag is set or any criteria id remains.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.search_menu_item).setVisible(AttendeeApp.isAttendeeSearchEnabled());
        final int drawableID = !attendeeCityFlag && !attendeeTitleFlag && !attendeeStateFlag && !attendeeCountryFlag && !attendeeCompanyFlag && !attendeeRegCodeFlag && !attendeeRegCode2Flag && !attendeeRegTypeFlag && selectedFilterCriteriaIds.size() <= 0 ? R.drawable.icon_actionbar_filter_off : R.drawable.icon_actionbar_filter_reset_off;
        menu.findItem(R.id.filter_menu_item).setIcon(drawableID);
        menu.findItem(R.id.filter_menu_item).setVisible(AttendeeApp.isAttendeeFilterEnabled());
        menu.findItem(R.id.notification_menu_item).setVisible(true);
        View view = menu.findItem(R.id.notification_menu_item).getActionView();
        TextView mNotifyCountTxt = (TextView) view.findViewById(R.id.badge_txt);
        if (AttendeeDBHelper.isTableExist("attendee")) {
            // Single digits are padded with spaces, so the badge keeps its width. A count of 3
            // shows " 3 " and 12 shows "12".
            if (notificationCount < 10) {
                mNotifyCountTxt.setText(" " + notificationCount + " ");
            } else {
                mNotifyCountTxt.setText(String.valueOf(notificationCount));
            }
        } else {
            // Without the attendee table the badge shows zero whatever the loader counted.
            mNotifyCountTxt.setText(" 0 ");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notifyIntent = new Intent(getContext(), NotificationActivity.class);
                notifyIntent.putExtra("NOTIFICATION_COUNT",notificationCount);
                // Request code 100 is handled in onActivityResult, which reloads the pending count
                // when the result is RESULT_OK.
                startActivityForResult(notifyIntent, 100);
            }
        });
        final MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the search view clears the search in both lists but leaves mQuery
                // unchanged.
                invokeSearch("");
                return true;
            }
        });
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text is ignored here, so clearing the field by keyboard does not reset the
                // lists. The close button and collapsing do that.
                if (!TextUtils.isEmpty(newText)) {
                    mQuery = newText;
                    invokeSearch(mQuery);
                }
                // Returning false lets the SearchView carry out its default handling of the change
                // as well.
                return false;
            }
        });
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                invokeSearch("");
                searchMenuItem.collapseActionView();
            }
        });
        searchMenuItem.setVisible(AttendeeApp.isAttendeeSearchEnabled());
        // Restores a search that was active before the menu was rebuilt. The query is submitted
        // and the search is run again.
        if (AttendeeApp.isAttendeeSearchEnabled() && !TextUtils.isEmpty(mQuery)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(mQuery, true);
            invokeSearch(mQuery);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent filterActivity;
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.filter_menu_item:
                filterActivity = new Intent(getActivity(), FilterActivity.class);
                // FilterItem is passed as a Serializable extra. The edited copy comes back under
                // the same key and is handled in onActivityResult.
                filterActivity.putExtra("selectedFilters", selectedFilterItems);
                filterActivity.putExtra("filterPageType", AttendeeAppConstants.ATTENDEES_FILTERS);
                startActivityForResult(filterActivity, AttendeeAppConstants.ATTENDEE_FILTER_REQUEST_CODE);
                break;
            case R.id.notification_menu_item:
                // Unlike a click on the badge's action view, this path starts NotificationActivity
                // without asking for a result.
                Intent notifyIntent = new Intent(getContext(),NotificationActivity.class);
                startActivity(notifyIntent);
                ret = super.onOptionsItemSelected(item);
                break;

            case android.R.id.home:
                // Clears an active search when the home button is pressed, and only then.
                if (!TextUtils.isEmpty(mQuery)) {
                    mQuery = "";
                    invokeSearch(mQuery);
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Wraps the query in an ACTION_SEARCH intent under SearchManager.QUERY and hands the same
     * intent to both list fragments. An empty query clears the search.
     */
    private void invokeSearch(String query) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        if (attendeeListFragment != null)
            attendeeListFragment.handleSearchIntent(intent);
        if (friendsListFragment != null)
            friendsListFragment.handleSearchIntent(intent);
    }

    /**
     * With the attendee list enabled, the pager shows the two static fragments at positions 0 and
     * 1, and any other position returns null. Otherwise there is a single tab holding the static
     * friendsListFragment.
     */
    public static class AttendeeListTabsAdapter extends FragmentPagerAdapter {

        public AttendeeListTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for that position is already in
         * the child fragment manager. Otherwise it reattaches the existing one.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (AttendeeApp.isAttendeeListEnabled()) {
                switch (position) {
                    case 0:
                        fragment = attendeeListFragment;
                        break;
                    case 1:
                        fragment = friendsListFragment;
                        break;
                    default:
                        break;
                }
            } else
                fragment = friendsListFragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws ArrayIndexOutOfBoundsException for a position at or beyond the length of
            // titles.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * The id is ignored. It queries connections whose status is PENDING, sorted by status, from
     * the MyConnections content URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "status=? ";
        String[] selectionArgs = {UIUtil.ConnectionStatus.PENDING.name()};
        return new CursorLoader(getActivity(), AppContract.MyConnections.CONTENT_URI, MY_CONNECTION_COLUMNS, selection, selectionArgs, "status");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // The count of pending rows becomes the badge number. Invalidating the menu redraws
            // the badge through onPrepareOptionsMenu.
            notificationCount = data.getCount();
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void actionCompleted(WebAction webAction) {
        // A finished connection-list download reloads the pending count and redraws the menu.
        // Other web actions are ignored.
        if (webAction instanceof ConnectionListWebAction) {
            refreshConnectionList(-1);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * An existing loader is restarted so it queries again. Otherwise a new one is created, and
     * that runs the query once. Nothing happens while the activity is finishing.
     */
    private void refreshConnectionList(int id) {
        if (!getActivity().isFinishing()) {
            Loader<Cursor> loaderCursor = getLoaderManager().getLoader(id);
            if (loaderCursor != null && !loaderCursor.isReset()) {
                getLoaderManager().restartLoader(id, null, AppCommunityFragment.this);
            } else {
                getLoaderManager().initLoader(id, null, AppCommunityFragment.this);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from the badge click. The filter request is handled separately below.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refreshConnectionList(-1);
        }
        final List<Bubble> filterItemList = new ArrayList<>();

        switch (requestCode) {
            case AttendeeAppConstants.ATTENDEE_FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Clears the flags, inClause and the criteria ids, so the appends below start
                    // from an empty string.
                    resetAttendeeFlag();
                    selectedFilterCriteriaIds.clear();
                    ArrayList<String> allSesValues = new ArrayList<>();
                    ArrayList<String> mySesValues = new ArrayList<>();
                    ArrayList<String> demoValues = new ArrayList<>();
                    ArrayList<String> prodValues = new ArrayList<>();

                    ArrayList<String> tempValues;
                    ArrayList<String> tempIds;

                    // With RESULT_OK the intent must carry the selectedFilters extra, which
                    // becomes the new shared selection.
                    selectedFilterItems = (FilterItem) data.getSerializableExtra("selectedFilters");
                    boolean hasFilter = false;
                    String filterId;
                    Session session;
                    // Builds one bubble per field filter and one per selected item of the session,
                    // demographic and product filters. Each group's value ids are collected for
                    // the intersection below.
                    for (Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator(); iterator.hasNext(); ) {
                        filterId = iterator.next();
                        final FilterMaster filter = ManagedObjectContext.getInstance()
                                .findFilterMasterByUID(filterId);
                        Log.e(TAG, "onActivityRes::" + filter.getFilterType() + "-" + filter.getName());
                        switch (filter.getFilterType()) {
                            case "A2A_CITY":
                                attendeeCityFlag = true;
                                hasFilter = true;
                                // Field bubbles carry the filter uid as their id, which
                                // onBubbleClick matches exactly.
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_TITLE":
                                attendeeTitleFlag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_STATE":
                                attendeeStateFlag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_COUN":
                                attendeeCountryFlag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_COMP":
                                attendeeCompanyFlag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_REGEC":
                                attendeeRegCodeFlag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_REG2EC":
                                attendeeRegCode2Flag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_REGTC":
                                attendeeRegTypeFlag = true;
                                hasFilter = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "A2A_ALLSES":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterId).mSelectedValueIds;
                                tempIds = selectedFilterItems.get(filterId).mSelectedIds;
                                // All-sessions only needs value ids to produce bubbles. The other
                                // id-group branches also continue when only the selected ids are
                                // non-empty.
                                if (tempValues.size() > 0) {
                                    allSesValues.addAll(tempValues);
                                    Log.e(TAG, "ALL_SES:" + tempValues);
                                    Log.e(TAG, "MY_SES_ID:" + tempIds);
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        session = ManagedObjectContext.getInstance().findSessionByUID(tempIds.get(i));
                                        // Sessions whose lookup returns null get no bubble, though
                                        // their value ids were already added.
                                        if (session != null)
                                            filterItemList.add(new Tag(session.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                    }
                                }
                                break;
                            case "A2A_MYSES":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterId).mSelectedValueIds;
                                tempIds = selectedFilterItems.get(filterId).mSelectedIds;
                                if (tempValues.size() > 0 || tempIds.size() > 0) {
                                    mySesValues.addAll(tempValues);
                                    Log.e(TAG, "MY_SES:" + tempValues);
                                    Log.e(TAG, "MY_SES_ID:" + tempIds);
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        session = ManagedObjectContext.getInstance().findSessionByUID(tempIds.get(i));
                                        if (session != null)
                                            filterItemList.add(new Tag(session.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                    }
                                }
                                break;
                            case "A2A_DEM":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterId).mSelectedValueIds;
                                tempIds = selectedFilterItems.get(filterId).mSelectedIds;
                                if (tempValues.size() > 0 || tempIds.size() > 0) {
                                    // Value ids from every demographic filter are pooled into one
                                    // group before the intersection.
                                    demoValues.addAll(tempValues);
                                    Log.e(TAG, "Demo:" + tempValues);
                                    Log.e(TAG, "Demo_ID:" + tempIds);
                                    AttendeeFilterCriteria attendeeFilterCriteria;
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        attendeeFilterCriteria = ManagedObjectContext.getInstance().findAttendeeFilterCriteriaByUID(tempIds.get(i));
                                        if (attendeeFilterCriteria != null) {
                                            Log.e(TAG, "Demo___:" + filter.getUid() + "-" + tempIds.get(i));
                                            filterItemList.add(new Tag(attendeeFilterCriteria.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                        }
                                    }
                                }
                                break;
                            case "A2A_PCT":
                                hasFilter = true;
                                tempValues = selectedFilterItems.get(filterId).mSelectedValueIds;
                                tempIds = selectedFilterItems.get(filterId).mSelectedIds;
                                if (tempIds.size() > 0 || tempIds.size() > 0) {
                                    Log.e(TAG, "MY_PRO:" + tempValues);
                                    Log.e(TAG, "MY_PRO_ID:" + tempIds);
                                    prodValues.addAll(tempValues);
                                    ProductCategory productCategory;
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        // Each stored product id has two hyphen-separated parts,
                                        // and the first is parsed as the category's numeric id. A
                                        // non-numeric first part throws NumberFormatException.
                                        String[] UID_ID = tempIds.get(i).split("-");
                                        productCategory = ManagedObjectContext.getInstance().findExhibitorCategoryByID(Long.parseLong(UID_ID[0]));
                                        if (productCategory != null) {
                                            // The bubble id gets three parts, which
                                            // onBubbleClick's product branch splits again.
                                            filterItemList.add(new Tag(productCategory.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                    }
                    // Groups are combined by intersection: the first non-empty group fills the
                    // list, and each later non-empty group keeps only ids it shares with it. For
                    // example, sessions {a,b,c} and demographics {b,c,d} give {b,c}. Once a group
                    // has been applied, an empty list stays empty.
                    boolean idGroupSeen = false;
                    if (allSesValues.size() > 0) {
                        hasFilter = true;
                        if (idGroupSeen)
                            selectedFilterCriteriaIds.retainAll(allSesValues);
                        else
                            selectedFilterCriteriaIds.addAll(allSesValues);
                        idGroupSeen = true;
                    }
                    if (mySesValues.size() > 0) {
                        hasFilter = true;
                        if (idGroupSeen)
                            selectedFilterCriteriaIds.retainAll(mySesValues);
                        else
                            selectedFilterCriteriaIds.addAll(mySesValues);
                        idGroupSeen = true;
                    }
                    if (demoValues.size() > 0) {
                        hasFilter = true;
                        if (idGroupSeen)
                            selectedFilterCriteriaIds.retainAll(demoValues);
                        else
                            selectedFilterCriteriaIds.addAll(demoValues);
                        idGroupSeen = true;
                    }
                    if (prodValues.size() > 0) {
                        hasFilter = true;
                        if (idGroupSeen)
                            selectedFilterCriteriaIds.retainAll(prodValues);
                        else
                            selectedFilterCriteriaIds.addAll(prodValues);
                        idGroupSeen = true;
                    }
                    Log.e("SelectedAttendee", "------------------" + selectedFilterCriteriaIds.size());
                    // Same quoting and trimming as in afterBubbleRemoved. For example, ids a and b
                    // give 'a','b'.
                    if (selectedFilterCriteriaIds.size() > 0) {
                        for (int i = 0; i < selectedFilterCriteriaIds.size(); i++) {
                            inClause += "'" + selectedFilterCriteriaIds.get(i) + "',";
                        }
                    } else if (hasFilter && !attendeeCityFlag && !attendeeTitleFlag && !attendeeStateFlag && !attendeeCountryFlag && !attendeeCompanyFlag && !attendeeRegCodeFlag && !attendeeRegCode2Flag && !attendeeRegTypeFlag) {
                        inClause = NOATTENDEES + ",";
                    } else
                        inClause = "";
                    Log.e("SelectedAttendee", "------------------" + inClause);
                    inClause = inClause.length() > 0 ? inClause.substring(0, inClause.length() - 1) : "";
                    // Same condition as the NOATTENDEES branch. Neither list is reloaded. Their
                    // no-result views are switched on directly, which needs the shown list
                    // fragments to have created their views already.
                    if (hasFilter && selectedFilterCriteriaIds.size() == 0 && !attendeeCityFlag && !attendeeTitleFlag && !attendeeStateFlag && !attendeeCountryFlag && !attendeeCompanyFlag && !attendeeRegCodeFlag && !attendeeRegCode2Flag && !attendeeRegTypeFlag) {
                        if (AttendeeApp.isAttendeeListEnabled()) {
                            attendeeListFragment.mProgress.setVisibility(View.GONE);
                            attendeeListFragment.mAttendeeRecyclerView.setVisibility(View.GONE);
                            attendeeListFragment.mNoConnectionTxt.setVisibility(View.VISIBLE);
                        }

                        friendsListFragment.mProgress.setVisibility(View.GONE);
                        friendsListFragment.mAttendeeRecyclerView.setVisibility(View.GONE);
                        friendsListFragment.mNoConnectionTxt.setVisibility(View.VISIBLE);
                    } else {
                        // Any other result reloads both lists with the new inClause and flags.
                        attendeeListFragment.invokeCursorLoader(-1);
                        friendsListFragment.invokeCursorLoader(-1);
                    }

                    // Redraws the filter icon for the new flags and ids.
                    getActivity().supportInvalidateOptionsMenu();
                    if (filterItemList.size() > 0) {
                        mBubbleView.setBubbleList(filterItemList);
                        mBubbleView.setOnBubbleClickListener(this);
                        mBubbleCollapseView.setVisibility(View.VISIBLE);
                        mBubbleCollapseView.clearAnimation();
                        // The delay gives the new bubbles time to be laid out before the panel
                        // collapses to a single row.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                                isSwipeRefreshLayoutEnabled = true;
                            }
                        }, 500);
                    } else
                        mBubbleCollapseView.setVisibility(View.GONE);

                }
        }

    }

    /**
     * Clears the field flags, inClause and the criteria ids in place. It leaves
     * selectedFilterItems, the bubbles and the list offset alone.
     */
    private void resetAttendeeFlag() {
        attendeeTitleFlag = false;
        attendeeCityFlag = false;
        attendeeStateFlag = false;
        attendeeCountryFlag = false;
        attendeeCompanyFlag = false;
        attendeeRegCodeFlag = false;
        attendeeRegCode2Flag = false;
        attendeeRegTypeFlag = false;
        inClause = "";
        selectedFilterCriteriaIds.clear();
    }

    /**
     * Shows a five-page overlay: filter (0), notification (1), tabs (2), scan button (3) and
     * attendee card (4). A click past page 4 hides it. Disabled features are skipped by moving
     * pageCount forward. For example, with filter and list on and scan off, clicks go 0, 1, 2,
     * then 3 becomes 4 and "Finish" shows, and the next click hides the overlay.
     */
    private void initializeTour(View view) {
        if (!AttendeeApp.isAttendeeFilterEnabled())
            pageCount = 1;
        tourTitle = (TextView) view.findViewById(R.id.tour_title);
        tourSubTitle = (TextView) view.findViewById(R.id.tour_subtitle);
        tourNextBtn = (TextView) view.findViewById(R.id.tour_next_button);
        pointer = view.findViewById(R.id.pointer);
        sampleCard = (LinearLayout) view.findViewById(R.id.sample_card);
        tabLayoutHider = view.findViewById(R.id.tablayout_hider);
        scanBtnHider = view.findViewById(R.id.scan_button_hider);
        tourLayout = (FrameLayout) view.findViewById(R.id.hider);
        attendeeCardStub = (ViewStub) view.findViewById(R.id.attendee_card_stub);

        // inflate() swaps the stub for its layout, so it can run only once per inflated fragment
        // view.
        final View attendeeCardStubView = attendeeCardStub.inflate();
        final AttendeeCardLayout attendeeCardActionLayout = (AttendeeCardLayout) attendeeCardStubView.findViewById(R.id.attendeeCardLayout);
        attendeeCardActionLayout.setSubTitle("Training Associate");
        attendeeCardActionLayout.setCompany("Akme Corporation");
        // Returning false leaves each touch to the view's normal handling.
        attendeeCardStubView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        tourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        pointer.setVisibility(View.VISIBLE);
        tourLayout.setVisibility(View.VISIBLE);
        final int[] titleArrayIds = {
                R.string.filter_tour_title,
                R.string.notification_tour_title,
                R.string.tablayout_tour_title,
                R.string.scan_button_tour_title,
                R.string.know_more_about_attendee_tour_title,
        };
        final int[] subtitleArrayIds = {
                R.string.filter_tour_subtitle,
                R.string.notification_tour_subtitle,
                R.string.tablayout_tour_subtitle,
                R.string.scan_button_tour_subtitle,
                R.string.know_more_about_attendee_tour_subtitle,
        };

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        //Determine the screen size
        Point size = new Point();
        // getSize gives the usable display size in pixels. Its width sets the fallback pointer
        // positions and the middle of the screen for the tab page.
        display.getSize(size);
        final int width = size.x;
        // For example, a 1080-pixel-wide screen gives filterX 730 and notifyX 580 until measured
        // positions replace them.
        filterX = width - 350;
        notifyX = width - 500;
        tourNextBtn.setVisibility(View.VISIBLE);
        View actionBtnView1 = ((CSABaseActivity) getActivity()).findViewById(R.id.notification_badge_layout);
        if (actionBtnView1 != null) {
            int[] location1 = new int[2];
            actionBtnView1.getLocationOnScreen(location1);
            // The pointer is centred on the badge. A badge at x 900 that is 120 wide gives 960.
            notifyX = location1[0] + (actionBtnView1.getWidth() / 2);
        }
        View actionBtnView2 = ((CSABaseActivity) getActivity()).findViewById(R.id.filter_menu_item);
        // The tour can start on the filter page only when the filter is enabled and its toolbar
        // view was found. Otherwise it starts on the notification page, or on page 3 when the
        // attendee list is off.
        if (actionBtnView2 != null && AttendeeApp.isAttendeeFilterEnabled()) {
            int[] location2 = new int[2];
            actionBtnView2.getLocationOnScreen(location2);
            filterX = location2[0];
            pointer.setX(filterX);
        } else {
            pageCount = 1;
            pointer.animate().x(notifyX);
            if (!AttendeeApp.isAttendeeListEnabled())
                pageCount = 3;
        }
        tourTitle.setText(getString(titleArrayIds[pageCount]));
        tourSubTitle.setText(getString(subtitleArrayIds[pageCount]));

        tourNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageCount++;
                // Skips the scan-button page when scanning is off, jumping straight to the
                // attendee card.
                if (pageCount == 3 && !AttendeeApp.isAttendeeScanEnabled())
                    pageCount = 4;
                switch (pageCount) {
                    case 1:
                        pointer.animate().x(notifyX);
                        if (!AttendeeApp.isAttendeeListEnabled())
                            pageCount = 3;
                        break;
                    case 2:
                        pointer.animate().x(width / 2);
                        tabLayoutHider.setVisibility(View.INVISIBLE);
                        // Without the attendee list, the tour moves from here to page 3.
                        if (!AttendeeApp.isAttendeeListEnabled())
                            pageCount = 3;
                        break;
                    case 3:
                        tabLayoutHider.setVisibility(View.VISIBLE);
                        scanBtnHider.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        tabLayoutHider.setVisibility(View.VISIBLE);
                        scanBtnHider.setVisibility(View.VISIBLE);
                        // Sets up the sample card as not yet connected, with the request button
                        // enabled, so the card page shows its actions.
                        attendeeCardActionLayout.setActionButtons(UIUtil.ConnectionStatus.NOTCONNECTED.name(), true);
                        attendeeCardActionLayout.enableRequestActionButton(true);
                        sampleCard.setVisibility(View.VISIBLE);
                        pointer.setVisibility(View.GONE);
                        break;
                    default:
                        // Any page past 4 hides the whole overlay.
                        tourLayout.setVisibility(View.GONE);
                }
                // Stops the arrays from being read past their end once the tour has gone beyond
                // the last page.
                if (pageCount < titleArrayIds.length) {
                    tourTitle.setText(getString(titleArrayIds[pageCount]));
                    tourSubTitle.setText(getString(subtitleArrayIds[pageCount]));
                }
                // On the last page the button reads "Finish" and the tour setting is turned off,
                // so the delayed check in onCreateView skips the tour from then on.
                if (pageCount == titleArrayIds.length - 1) {
                    tourNextBtn.setText("Finish");
                    AttendeeApp.setAppCommunityTourEnabled(false);
                }
            }
        });
    }

    /**
     * A background thread with its own Looper, used to run bubble-removal lookups in post order.
     */
    public class AppCommunityWorkerThread extends HandlerThread {
        private Handler mWorkerHandler;

        public AppCommunityWorkerThread(String name) {
            super(name);
        }

        /**
         * Valid only after prepareHandler; before it, the handler is null.
         */
        public void postTask(Runnable task) {
            mWorkerHandler.post(task);
        }

        /**
         * Binds the handler to this thread's looper. It must be called after start(), when
         * getLooper() returns the looper instead of null.
         */
        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }
}
