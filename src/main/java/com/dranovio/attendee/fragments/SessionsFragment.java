/*
 * Shows the current show's sessions as a card list read from a database cursor, which the user
 * narrows by day, search text, filter-screen choices and a dashboard filter expression, re-sorts,
 * acts on per row and refreshes from the server. Eight type flags, inClause, filterInClause,
 * mFilterConstraint, currentViewDate and mSortMode are shared state that getNewSessionsCursor
 * folds into one WHERE clause on each call. Most change paths end by taking a new cursor into
 * switchCursors or changeCursor, which close the cursor they replace. onActivityCreated runs
 * setShowStartEndDate and getDashBoardFilter before the first query and assigns mStickyCursor
 * before building the adapter, whose constructor reads it.
 */
package com.dranovio.attendee.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.CSABaseActivity;
import com.dranovio.attendee.CaptureActivity;
import com.dranovio.attendee.DashboardItemsManager;
import com.dranovio.attendee.EventInfoActivity;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.LoginActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.RecyclerViewItemClickListener;
import com.dranovio.attendee.SettingsActivity;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.calendar.CalendarManager;
import com.dranovio.attendee.calendar.OnCalendarEventListener;
import com.dranovio.attendee.models.Dashboard;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.Item;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Section;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Session_FilterCriteria;
import com.dranovio.attendee.models.SessionsFilterCriteria;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeListCursorAdapter;
import com.dranovio.attendee.ui.Bubble;
import com.dranovio.attendee.ui.BubbleAdapter;
import com.dranovio.attendee.ui.BubbleView;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.HorizontalCalendarView;
import com.dranovio.attendee.ui.MainBubbleViewAdapter;
import com.dranovio.attendee.ui.OnBubbleClickListener;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.SessionCardLayout;
import com.dranovio.attendee.ui.Tag;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.DropDownAnimation;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.SessionFlagsWebAction;
import com.dranovio.attendee.webservices.SessionListWebAction;
import com.dranovio.attendee.webservices.SetSessionFlagsWebAction;
import com.dranovio.attendee.widgets.IndexableRecylerView;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.koushikdutta.ion.Ion;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionsFragment extends Fragment implements AttendeeListCursorAdapter.IAttendeeListCursorAdapter, OnCalendarEventListener, WebActionDelegate,
        SwipeRefreshLayout.OnRefreshListener, HorizontalCalendarView.OnDateClickListener, OnBubbleClickListener {

    /**
     * Bundle key under which actionCompleted passes the toast text to addOrRemoveFromSchHandler,
     * which reads it back with the same key.
     */
    private static final String TOAST_MESSAGE_KEY = "toastMessage";

    /**
     * Creates the state that later lifecycle steps read: the layout manager attached to the list
     * in onCreateView, the empty filter containers and the bubble adapter. The DISPLAY_NAME
     * argument selects the dashboard item in getDashBoardFilter, so getArguments must be non-null
     * here. currentViewDate starts as null, meaning all days, until setShowStartEndDate may
     * replace it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        bannerFields = new FilterItem();
        mDisplayName = getArguments().getString("DISPLAY_NAME");
        currentViewDate = null;
        selectedFilterItems = new FilterItem();
        selectedSessionIds = new ArrayList<>();
        mBubbleAdapter = new MainBubbleViewAdapter(getContext());
        mRemoveFilterList = new ArrayList<>();
    }

    /**
     * Only looks up views and configures the list; the adapter is attached later in
     * onActivityCreated, once the first cursor exists. Fast scroll is switched on here, but its
     * letter index is filled only while the sort mode is plain name.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sessions, container, false);
        horizontalCalendarView = ((HorizontalCalendarView) view.findViewById(R.id.horizontal_calendar_view));
        mSessionsRecyclerView = (IndexableRecylerView) view.findViewById(R.id.session_recycler_view);
        mAdImageView = (ImageView) view.findViewById(R.id.ad_imageview);
        mSessionRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sessionRefreshLayout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_sessions);
        mNoSessionsLabel = (TextView) view.findViewById(R.id.no_sessions_label);
        appbar = (AppBarLayout) view.findViewById(R.id.appbar);
        mBubbleView = (BubbleView) view.findViewById(R.id.bubble_layout);
        mBubbleCollapseView = (FrameLayout) view.findViewById(R.id.bubble_expand_collapse);
        mBubbleExpandBtn = (FontAwesomeTextView) view.findViewById(R.id.bubble_expand_btn);
        // Tells RecyclerView that adapter changes never alter the list view's own size, so item
        // changes do not force a relayout of its parent.
        mSessionsRecyclerView.setHasFixedSize(true);
        mSessionsRecyclerView.setLayoutManager(mLayoutManager);
        mSessionsRecyclerView.setFastScrollEnabled(true);
        return view;
    }

    /**
     * Wires the bubble strip and swipe refresh. The landscape scale type is applied here for the
     * starting orientation; onConfigurationChanged applies the matching scale type for later
     * rotations.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBubbleView.setAdapter(mBubbleAdapter);
        mBubbleView.setBubbleLayoutRes(R.layout.bubble_item);
        mBubbleView.setBubbleBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
        mBubbleView.setBubbleBackgroundColorSelected(getResources().getColor(R.color.translucent_gray));
        mSessionRefreshLayout.setOnRefreshListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: it may set currentViewDate to the first session day, and both the
        // highlighted date and the first cursor depend on that value.
        setShowStartEndDate();
        horizontalCalendarView.setHighlightedDate(currentViewDate);
        // Fills filterInClause from the dashboard before the first query, so a list opened from a
        // dashboard filter item is narrowed from its first frame.
        getDashBoardFilter();
        // The SessionListAdapter constructor reads mStickyCursor, so this assignment has to come
        // before the adapter is built on the next line.
        mStickyCursor = getNewSessionsCursor();
        mAdapter = new SessionListAdapter();

        // Toggles the bubble strip between one row of bubbles and its full height plus 60 px.
        // Swipe refresh is disabled while the strip is expanded, so a downward drag inside the
        // open strip cannot start a refresh.
        mBubbleExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any running drop-down animation before starting the opposite one, so the
                // new animation starts from a still view.
                mBubbleCollapseView.clearAnimation();
                if (isBubbleViewExpand) {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                    DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                    mSessionRefreshLayout.setEnabled(true);
                } else {
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));
                    DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                    mSessionRefreshLayout.setEnabled(false);
                }
                // The state flips only after the animation starts, because the branch above has to
                // read the old value.
                isBubbleViewExpand = isBubbleViewExpand ? false : true;
            }
        });
        // Swipe refresh is allowed only while the first row is fully visible, so pulling mid-list
        // scrolls instead of refreshing. Any scroll also collapses an expanded bubble strip and
        // resets its arrow.
        mSessionsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition returns 0 only at the very top; for an
                // empty list it returns NO_POSITION (-1), which leaves refresh disabled.
                mSessionRefreshLayout.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                if (isBubbleViewExpand) {
                    isBubbleViewExpand = false;
                    mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                    DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                }
            }
        });
        mSessionsRecyclerView.setAdapter(mAdapter);
        // Registered only after mAdapter exists, because onDateClicked reads mAdapter.getCursor().
        horizontalCalendarView.setDateClickListener(this);
    }

    /**
     * Reloads the cursor on each resume so rows reflect database changes made while the fragment
     * was paused, then decides between the progress indicator and the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // isVisible gates popups in actionCompleted and the section scan in findSections; onPause
        // and onDestroy set it back to false.
        isVisible = true;
        // Starts the sponsor banner; onPause cancels its timer and clears mTimer, so each resume
        // can schedule a fresh one.
        updateSponsor();

        if (mAdapter != null) {
            mAdapter.changeCursor(getNewSessionsCursor());
        }
        // The activity progress indicator is shown only while online, with an empty list, and with
        // both the speaker list and the session filter downloads still in progress; in every other
        // case the list is shown and the empty label updated.
        if (AttendeeApp.isConnected() && mAdapter.getItemCount() == 0 && ((CSABaseActivity) getActivity()).isLoadingData("speakersListV2.0.jsp")
                && ((CSABaseActivity) getActivity()).isLoadingData("sessionFiltersV2.0.jsp")) {
            getActivity().setProgressBarVisibility(true);
        } else {
            mSessionsRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            getActivity().setProgressBarVisibility(false);
            updateNotAvailableLabelVisibility();
        }
        updateNotAvailableLabelVisibility();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every supportInvalidateOptionsMenu call, which several handlers here make after
     * filters or flags change, so the filter icon and the search view listeners are set again each
     * time.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        }
        menu.findItem(R.id.sort_order).setVisible(true);
        // The scan item needs a camera, a signed-in user and the exhibitor feature enabled; all
        // three must hold.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }

        MenuItem searchMenuItem = menu.findItem(R.id.search_menu_item);
        MenuItem filterMenuItem = menu.findItem(R.id.filter_menu_item);
        // The reset-style filter icon appears when any of the eight type flags is set or any
        // session id is selected, otherwise the plain icon. Example: choosing only the mine filter
        // sets mySessionFlag, so the reset icon shows.
        filterMenuItem.setIcon(mySessionFlag || soldSessionFlag || paidSessionFlag || freeSessionFlag || sessionNoteFlag
                || sessionRankFlag || restrictedSessionFlag || nonRestrictedSessionFlag
                || selectedSessionIds.size() > 0 ? R.drawable.icon_actionbar_filter_reset_off : R.drawable.icon_actionbar_filter_off);
        filterMenuItem.setVisible(true);
        // Collapsing the search view sends an empty query through handleSearchIntent, which clears
        // mFilterConstraint, shows the day strip again and reloads the unsearched list.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem item) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, "");
                handleSearchIntent(intent);
                return true;
            }
        });
        menu.findItem(R.id.search_menu_item).setVisible(true);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard and re-centers the empty label; the list was
                // already filtered by onQueryTextChange while the user typed.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getActivity() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                mNoSessionsLabel.setGravity(Gravity.CENTER);
                mNoSessionsLabel.setPadding(0, 0, 0, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A null text keeps the previous query; every change, including deleting down to
                // empty, reruns the search.
                if (s != null) {
                    mQuery = s;
                }
                invokeSearch(mQuery);
                // Returning false lets the SearchView carry on with its default handling as well.
                return false;
            }
        });

        // mSearchQuery is static and is set when a row is tapped or data finishes loading, so a
        // query survives a trip to the detail screen. It is consumed once here: cleared, written
        // back into the search view and run again.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            mQuery = mSearchQuery;
            mSearchQuery = "";
            searchView.setQuery(mQuery, true); // submit query to pre-populate and filter the list
            invokeSearch(mQuery);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent settingsIntent;
        switch (item.getItemId()) {
            // Opens the filter screen with the current selections and the dashboard include and
            // exclude group uids; the result comes back in onActivityResult under
            // SESSION_FILTER_REQUEST_CODE.
            case R.id.filter_menu_item:
                AppTracker.TrackEventSessionFilter();
                Intent filterActivity = new Intent(getContext(), FilterActivity.class);
                filterActivity.putExtra("selectedFilters", selectedFilterItems);
                filterActivity.putExtra("filterPageType", AttendeeAppConstants.SESSION_FILTERS);
                filterActivity.putExtra("INCLUDED_FILTER_GROUP", mIncludedSession);
                filterActivity.putExtra("EXCLUDED_FILTER_GROUP", mExcludedSession);
                startActivityForResult(filterActivity, AttendeeAppConstants.SESSION_FILTER_REQUEST_CODE);
                break;
            case R.id.settings_menu_item:
                settingsIntent = new Intent(getContext(), SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);
                break;
            case R.id.scan_exhibitors_menu_item:
                AppTracker.TrackEventScanExhibitorSession();
                Intent scanIntent = new Intent(getContext(), CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                // Request code 0 has no case in onActivityResult, whose switch covers only the
                // filter request code, so nothing here reacts to the scan result.
                startActivityForResult(scanIntent, 0);
                break;
            // Builds a single-choice dialog of three sort keys. The preselected row comes from
            // mSortMode; the value "uid, a.name" matches none of the cases, so it preselects row
            // 0. The tracker calls here record the mode in force when the dialog opens, not the
            // one the user then picks.
            case R.id.sort_order:
                AppTracker.TrackEventSessionSort();
                AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                b.setTitle(R.string.sort_sessions_by_label);
                int selected = 0;
                switch (mSortMode) {
                    case "dateTime":
                        AppTracker.TrackEventSessionStartTimeSessionSort();
                        selected = 0;
                        break;
                    case "name":
                        AppTracker.TrackEventSessionTitleSessionSort();
                        selected = 1;
                        break;
                    case "location":
                        AppTracker.TrackEventSessionLocationSessionSort();
                        selected = 2;
                        break;
                }
                String[] types = {getString(R.string.start_time_label), getString(R.string.session_title_label), getString(R.string.room_location_label)};
                // Dialog delivers its dismiss listener through a posted message, so this runs
                // after the click handler below has set the new mode. It reloads the list in the
                // new order and turns on the letter index only for plain name sort.
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mAdapter != null) {
                            switchCursors(getNewSessionsCursor());
                            if (mSortMode.equals("name")) {
                                // setSessionCursor re-arms the running flag, so start() scans this
                                // cursor even if an earlier scan already finished.
                                mLoadSessionIndexThread.setSessionCursor(mAdapter.getCursor());
                                mLoadSessionIndexThread.start();
                                mSessionsRecyclerView.enableIndex(true);

                            } else {
                                mSessionsRecyclerView.enableIndex(false);
                            }
                        }
                    }
                });
                // mSortMode goes into the query as the ORDER BY text and into findSections as a
                // column name. When the show prepends session uids to titles, name sort becomes
                // "uid, a.name", ordering by uid first to match the "uid : name" titles; that mode
                // gets no letter index.
                b.setSingleChoiceItems(types, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        mSortMode = "dateTime";
                                        break;
                                    case 1:
                                        if (AttendeeApp.getCurrentShow().isShouldPrependSessionUid()) {
                                            mSortMode = "uid, a.name";
                                        } else {
                                            mSortMode = "name";
                                        }
                                        break;
                                    case 2:
                                        mSortMode = "location";
                                        break;
                                }
                            }
                        });
                b.show();
                break;
        }


        // Returns true for every item, including ids not handled by the switch.
        return true;
    }

    /**
     * Wraps the text in an ACTION_SEARCH intent so typing, collapsing the search view and the
     * restored query all go through handleSearchIntent. While typing, the empty label is pinned to
     * the top with 100 px of top padding; onQueryTextSubmit restores the centered layout with no
     * padding.
     */
    private void invokeSearch(String query) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        handleSearchIntent(intent);
        mNoSessionsLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mNoSessionsLabel.setPadding(0, 100, 0, 0);
    }

    /**
     * Intents with any other action are ignored. The query is trimmed before use, so "  ai " and
     * "ai" search alike.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()), getString(R.string.ui_event_category), getString(R.string.button_press_action), getString(R.string.search_session_track_button));
            String query = intent.getStringExtra(SearchManager.QUERY);
            mFilterConstraint = query.trim();
            // The day strip is hidden during a search because getNewSessionsCursor drops the date
            // window whenever mFilterConstraint is non-empty, so results span all days.
            if (TextUtils.isEmpty(mFilterConstraint)) {
                horizontalCalendarView.setVisibility(View.VISIBLE);
            } else {
                horizontalCalendarView.setVisibility(View.GONE);
            }
            switchCursors(getNewSessionsCursor());
            mSessionsRecyclerView.invalidate();
            updateNotAvailableLabelVisibility();
        }
    }

    /**
     * Wraps a value in single quotes and doubles any quote inside it, for splicing into SQL text;
     * for example O'Neil becomes 'O''Neil'. A null value becomes the quoted text 'null' through
     * String.valueOf.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Called by the swipe layout. From Honeycomb on, the task is handed to the thread-pool
     * executor; older releases use plain execute. The task is kept in getDataTask so
     * onSaveInstanceState can cancel it.
     */
    public void onRefresh() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            getDataTask = new GetDataTask();
            getDataTask.execute((Void[]) null);
        }
    }

    /**
     * Callback from CalendarManager after an event was written. It stores the new event id on
     * mSelectedSession, which onClick set to the row whose export button was tapped, marks the
     * record dirty, saves, and asks the adapter to rebind.
     */
    public void onCalendarEventAdded(long eventID, String uid) {

        Toast toast = Toast.makeText(getContext(), R.string.toast_session_added_to_calendar, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        getActivity().supportInvalidateOptionsMenu();
        mSelectedSession.setCalendarEventId(eventID);
        mSelectedSession.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counterpart of onCalendarEventAdded: id 0 marks the session as having no calendar event, the
     * value exportToCal tests (0 or less) to offer adding rather than removing.
     */
    public void onCalendarEventRemoved(String uid) {
        Toast toast = Toast.makeText(getContext(), R.string.toast_session_removed_from_calendar, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        getActivity().supportInvalidateOptionsMenu();
        mSelectedSession.setCalendarEventId(0);
        mSelectedSession.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the same long toast for any error code; the code itself is not inspected.
     */
    @Override
    public void onCalendarEventError(int errorCode) {
        Toast toast = Toast.makeText(getContext(), R.string.unable_to_find_calendar, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        getActivity().supportInvalidateOptionsMenu();
    }

    // Shows the toast for add to / remove from schedule results
    final Handler addOrRemoveFromSchHandler = new Handler() {
        // Created with the no-argument Handler, so it runs on the looper of the thread that built
        // the fragment. Besides the toast it invalidates the options menu, which makes
        // onPrepareOptionsMenu refresh the filter icon.
        @Override
        public void handleMessage(Message msg) {
            String toastMessage = msg.getData().getString(TOAST_MESSAGE_KEY);
            Toast toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            getActivity().supportInvalidateOptionsMenu();
        }
    };

    /**
     * Called for each finished web action whose delegate is this fragment; only
     * SetSessionFlagsWebAction results go past the popup dismissal. On success with a clean
     * selected session it shows either the server's error for that uid or a schedule toast, then
     * re-reads flags; a session left dirty gets the retry popup and its dirty mark cleared.
     */
    public void actionCompleted(WebAction webaction) {
        if (isVisible) {
            // Any open popup is closed first, whatever the action or its outcome, but only while
            // the fragment is visible.
            PopupManager.getInstance(getChildFragmentManager(), this).dismissCurrentPopup();
        }
        // isDirty and setDirty are a separate mark from the setRecordDirty call used by the
        // calendar callbacks.
        if (webaction.success() && webaction instanceof SetSessionFlagsWebAction && mSelectedSession != null && !mSelectedSession.isDirty()) {
            String errorMsg = ((SetSessionFlagsWebAction) webaction).getErrorDescription(mSelectedSession.getUID());
            if (isVisible && !TextUtils.isEmpty(errorMsg)) {
                Bundle bundle = new Bundle();
                // The title depends on isMine as it stands after the action: a session now marked
                // mine gets the remove title, otherwise the add title.
                bundle.putString("MESSAGE_TITLE", mSelectedSession.isMine() ? getString(R.string.remove_event_alert_title) : getString(R.string.add_event_alert_title));
                bundle.putString("MESSAGE_TO_SHOW", errorMsg);
                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                PopupManager.getInstance(getChildFragmentManager(), this).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
            } else {
                Bundle messageBundle;
                Message theMessage = addOrRemoveFromSchHandler.obtainMessage();
                String toastMessage = "";

                // After a successful change, isMine tells which way it went: true means the
                // session was just added, so its own alert message is preferred over the default
                // added text whenever it is non-empty.
                if (mSelectedSession != null && mSelectedSession.isMine()) {
                    if (mSelectedSession.getAlertmessage() != null && !mSelectedSession.getAlertmessage().equals("")) {
                        toastMessage = mSelectedSession.getAlertmessage();
                    } else {
                        toastMessage = getResources().getString(R.string.toast_session_added_to_schedule);
                    }
                } else {
                    toastMessage = getResources().getString(R.string.toast_session_removed_from_schedule);

                    CalendarManager cm = new CalendarManager(getContext());
                    // check for any autogen sessions to delete here
                    ArrayList<String> autogenIds = ((SetSessionFlagsWebAction) webaction).getAutogenIds();
                    for (String autogenId : autogenIds) {
                        Session autogenSession = ManagedObjectContext.getInstance().findSessionByUID(autogenId);
                        if (autogenSession != null) {
                            cm.removeEventFromCalendar(autogenSession.getCalendarEventId(), autogenId);
                            autogenSession.setCalendarEventId(0);
                        }
                    }

                    cm.setOnCalendarEventListener(this);
                    cm.removeEventFromCalendar(mSelectedSession.getCalendarEventId(), mSelectedSession.getUID());
                    mSelectedSession.setCalendarEventId(0);
                    ManagedObjectContext.getInstance().save();
                }
                messageBundle = new Bundle(1);
                messageBundle.putString(SessionsFragment.TOAST_MESSAGE_KEY, toastMessage);
                theMessage.setData(messageBundle);
                // The toast text travels through the handler rather than a direct Toast call from
                // here.
                addOrRemoveFromSchHandler.sendMessage(theMessage);
                // Only rebinds rows from the current cursor; the fresh cursor arrives when
                // GetSessionFlagDataTask finishes and calls switchCursors.
                mAdapter.notifyDataSetChanged();

                // Re-fetches the server flags after the change, choosing the executor the same way
                // onRefresh does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    GetSessionFlagDataTask getSessionFlagDataTask;
                    getSessionFlagDataTask = new GetSessionFlagDataTask();
                    getSessionFlagDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    GetSessionFlagDataTask getSessionFlagDataTask;
                    getSessionFlagDataTask = new GetSessionFlagDataTask();
                    getSessionFlagDataTask.execute((Void[]) null);
                }

            }
        } else if (webaction instanceof SetSessionFlagsWebAction && mSelectedSession != null && mSelectedSession.isDirty()) {
            // Reached when the set-flags action left the selected session dirty, whatever success
            // reported. The retry message is shown only while visible, but the dirty mark is
            // cleared and saved in either case.
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE_TITLE", mSelectedSession.isMine() ? getString(R.string.remove_event_alert_title) : getString(R.string.add_event_alert_title));
            bundle.putString("MESSAGE_TO_SHOW", getString(R.string.nonetwork_try_again));
            bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
            if (isVisible) {
                PopupManager.getInstance(getChildFragmentManager(), this).showDialogForType(PopupManager.PopupType.MESSAGE, bundle, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
            }
            mSelectedSession.setDirty(false);
            ManagedObjectContext.getInstance().save();
        }
    }

    /**
     * currentViewDate drives the 24-hour window in getNewSessionsCursor. switchCursors already
     * schedules an index scan; the next two lines re-arm and schedule it again for the same
     * cursor.
     */
    @Override
    public void onDateClicked(Date selectedDate) {
        currentViewDate = selectedDate;
        switchCursors(getNewSessionsCursor());
        mLoadSessionIndexThread.setSessionCursor(mAdapter.getCursor());
        mLoadSessionIndexThread.start();
    }

    /**
     * Clears every type flag and the uid list, leaving filterInClause from the dashboard and
     * mFilterConstraint from the search untouched. onActivityResult clears the same flags inline
     * instead of calling this.
     */
    private void resetSessionFlag() {
        mySessionFlag = false;
        freeSessionFlag = false;
        paidSessionFlag = false;
        soldSessionFlag = false;
        sessionNoteFlag = false;
        sessionRankFlag = false;
        restrictedSessionFlag = false;
        nonRestrictedSessionFlag = false;
        inClause = "";
    }

    /**
     * Removing one bubble undoes one selection and rebuilds inClause from what remains; the bubble
     * whose text is exactly "CLEAR ALL" drops every selection. Both paths re-read the dashboard
     * filter, reload the list and refresh the menu.
     */
    @Override
    public void onBubbleClick(Bubble bubble) {
        boolean isBubbleRemoved = false;
        if (bubble.getText().equals("CLEAR ALL")) {
            // Removing through the key-set iterator deletes the matching entries from the
            // selection map itself.
            Iterator<String> iterator = selectedFilterItems.getSelectedFilters().keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
            resetSessionFlag();
            mBubbleAdapter.removeAllBubbles();

            selectedSessionIds.clear();
            getDashBoardFilter();

            switchCursors(getNewSessionsCursor());
            getActivity().supportInvalidateOptionsMenu();
        } else {
            // The keys are copied first because the branches below remove entries from
            // selectedFilterItems, which would break iteration over its live key set.
            List<String> tempFilterList = new CopyOnWriteArrayList<>();
            tempFilterList.addAll(selectedFilterItems.getSelectedFilters().keySet());
            Iterator<String> iterator = tempFilterList.iterator();


            while (iterator.hasNext()) {
                String filterKey = iterator.next();
                // Each selected key is looked up as a filter master; only the one whose uid
                // matches the bubble's filter id is changed, so one click removes one selection.
                FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);

                // For the eight type filters, removal also clears the matching flag, so
                // getNewSessionsCursor stops adding that condition.
                switch (filter.getFilterType()) {
                    case "SES_PAID":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            paidSessionFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_FREE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            freeSessionFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_MINE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            mySessionFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_NOTE":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            sessionNoteFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_RANK":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            sessionRankFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_SOLD":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            soldSessionFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_REST":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            restrictedSessionFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_NONRES":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            nonRestrictedSessionFlag = false;
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_ADD":
                        if (bubble.getFilterId().equals(filter.getUid())) {
                            selectedFilterItems.remove(filter.getUid());
                            mBubbleAdapter.remove(bubble);
                            isBubbleRemoved = true;
                        }
                        break;
                    case "SES_CAT":
                        // Category bubbles carry ids of the form filterUid-criteriaId built in
                        // onActivityResult, e.g. "F7-42". The id is split on '-' and only a
                        // two-part result is handled: criteria 42 and its session ids are removed
                        // from filter F7. An id with more parts leaves the selection as it is.
                        if (bubble.getFilterId().contains(filter.getUid())) {

                            String[] UID_ID = bubble.getFilterId().split("-");
                            if (UID_ID.length == 2) {
                                ArrayList<String> selectedSessions = ManagedObjectContext.getInstance().findSessionIdForFilterCriteria(Integer.parseInt(UID_ID[1]));
                                selectedFilterItems.removeSelectedFilter(UID_ID[0], UID_ID[1], selectedSessions);
                                mBubbleAdapter.remove(bubble);
                                isBubbleRemoved = true;
                            }
                        }
                        break;
                    case "SES_GAME":
                        break;
                }
            }

            // After a removal, the session id list and inClause are rebuilt from the selections
            // that remain. If none remain, every flag and bubble is reset too, leaving only
            // dashboard and search narrowing.
            if (isBubbleRemoved) {
                inClause = "";
                selectedSessionIds = new ArrayList<>();
                if (selectedFilterItems.getSelectedFilters().size() == 0) {
                    selectedFilterItems.getSelectedFilters().clear();
                    resetSessionFlag();
                    mBubbleAdapter.removeAllBubbles();
                    selectedSessionIds.clear();
                }
                // Collects the value ids of every remaining selection into one list; an id
                // selected under two filters appears twice.
                for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
                    selectedSessionIds.addAll(selectedFilterItems.get(filterKey).mSelectedValueIds);
                }

                // Example: ids S1 and S2 build "'S1','S2',", and the trailing comma is cut below
                // to give "'S1','S2'".
                if (selectedSessionIds.size() > 0) {
                    for (int i = 0; i < selectedSessionIds.size(); i++) {
                        inClause = inClause + quote(selectedSessionIds.get(i)) + ",";
                    }
                } else {
                    inClause = "";
                }
                if (inClause.length() > 0) {
                    inClause = inClause.substring(0, inClause.length() - 1); //need to remove last comma from string
                } else {
                    inClause = "";
                }

                // The menu refresh updates the filter icon, and the dashboard filter is re-read
                // before the new query.
                getActivity().supportInvalidateOptionsMenu();
                getDashBoardFilter();
                switchCursors(getNewSessionsCursor());
            }
        }


    }

    /**
     * Waits 500 ms before reading the bubble view's height. A height of 0 hides the whole strip;
     * otherwise the strip expands to full height plus 60 px unless it is already expanded, and
     * swipe refresh is disabled.
     */
    @Override
    public void onBubbleClicked() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBubbleView.getHeight() > 0) {
                    if (!isBubbleViewExpand) {
                        DropDownAnimation.expandView(mBubbleCollapseView, mBubbleView.getBubbleItemHeight(), mBubbleView.getHeight() + 60);
                        mSessionRefreshLayout.setEnabled(false);
                        mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_up_arrow));
                        isBubbleViewExpand = true;
                    }
                } else {
                    mBubbleCollapseView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Records the screen view under the DISPLAY_NAME argument each time the fragment starts,
     * before the base class runs.
     */
    @Override
    public void onStart() {
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
        super.onStart();
    }

    /**
     * Cancels a running pull-to-refresh task when state is saved. The flag-only task started by
     * actionCompleted is not kept in a field and is not cancelled here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
    }


    /**
     * Pull-to-refresh work: runs the session list and session flags web actions one after the
     * other off the UI thread, publishing each finished key so dataUpdateDidFinish runs on the UI
     * thread between them. It always returns true, and onPostExecute swaps in a fresh cursor and
     * ends the refresh spinner.
     */
    private class GetDataTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            SessionListWebAction sesWebAction = new SessionListWebAction();
            // The session list download is skipped when DataUpdater already reports it updating or
            // the adapter's cursor is closed; its key is published either way, so the list still
            // reloads.
            if (DataUpdater.getInstance().getWebActionState(sesWebAction.getAction()) != NativeWebAction.STATE_UPDATING && !mAdapter.getCursor().isClosed()) {
                sesWebAction.executeInSameThread();
            }
            publishProgress("sessionsListV2.0.jsp");

            // The flags action has this fragment as delegate, so actionCompleted also receives its
            // result and dismisses any open popup.
            final SessionFlagsWebAction sessAction = new SessionFlagsWebAction();
            sessAction.setDelegate(SessionsFragment.this);
            sessAction.executeInSameThread();
            publishProgress("sessionsFlagsV2.0_ASPS.jsp");

            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // progress[0] is the single key passed to publishProgress in doInBackground.
            dataUpdateDidFinish(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            switchCursors(getNewSessionsCursor());
            mSessionRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Started by actionCompleted after a schedule change to re-read server flags. Unlike
     * GetDataTask it calls execute() rather than executeInSameThread() and publishes its key right
     * after; onPostExecute then reloads the cursor and stops the refresh spinner.
     */
    private class GetSessionFlagDataTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            final SessionFlagsWebAction sessAction = new SessionFlagsWebAction();
            sessAction.setDelegate(SessionsFragment.this);
            sessAction.execute();
            publishProgress("sessionsFlagsV2.0_ASPS.jsp");

            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dataUpdateDidFinish(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            switchCursors(getNewSessionsCursor());
            mSessionRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The text is set to the sessions-not-available string only during a search; otherwise the
     * label keeps whatever text the layout or an earlier search gave it.
     */
    private void updateNotAvailableLabelVisibility() {
        if (!TextUtils.isEmpty(mFilterConstraint)) {
            mNoSessionsLabel.setText(R.string.sessions_not_available_label);
        }
        // if no items and not loading data then update not available label visibility
        if (mAdapter.getCursor().getCount() > 0 || mProgressBar.getVisibility() == View.VISIBLE) {
            mNoSessionsLabel.setVisibility(View.GONE);
        } else {
            mNoSessionsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list without loading a cursor. onActivityResult uses it when a value filter
     * matched no sessions, so the old rows stay in the adapter but out of sight.
     */
    public void noSessionsAvailable() {
        mSessionsRecyclerView.setVisibility(View.GONE);
        mNoSessionsLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Load all session_banner filter
     */
    public void getBannerItemsForSession() {
        // Builds two SQL fragments for queryFilterRelatedEntities: one requires isBanner = 1 and a
        // type containing SES_, the other excludes types. Signed-in users get an empty NOT IN ()
        // list, which in SQLite excludes nothing; guests exclude SES_MINE, SES_NOTE and SES_RANK.
        String type = "a.isBanner=1 AND a.type";
        String eventType = "a.type";
        type = type + " LIKE '%SES_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            eventType = eventType + " NOT IN (";
        } else {
            eventType = eventType + " NOT IN ('SES_MINE','SES_NOTE','SES_RANK'";
        }
        eventType = eventType + ")";
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class,
                FilterGroup.class, eventType, FilterActivity.FILTER_COLUMNS, type, "sequence", true);

        // Only banner rows without drill-down are kept. SES_CAT and SES_ADD entries also receive
        // their linked session ids; onBindViewHolder checks those ids for SES_ADD to decide
        // whether a row carries that banner.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor.getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                if (bannerFields != null && drillDown == 0 && banner == 1) {
                    bannerFields.addFilter(filterUid, filterType, filterName);
                    bannerFields.addBannerFilterFont(filterUid, filterName, filterFont);

                    if (filterType.equals("SES_CAT") || filterType.equals("SES_ADD")) {
                        bannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterUid));
                    }
                }
            }

        }
        cursor.close();
    }


    private Cursor getNewSessionsCursor() {
        // Runs at the start of every query, so banner filters are re-read each time the list
        // reloads and are current when rows are bound.
        getBannerItemsForSession();
        // Each set type flag adds one condition ending in AND, so several flags combine as AND;
        // mine plus free gives "a.mine = 1 AND a.cost < 1.0 AND". The non-restricted flag adds two
        // conditions, eligibility 1 and cost 0.
        String predicateParams = "";
        if (mySessionFlag) {
            predicateParams = predicateParams + "  a.mine = 1  AND ";
        }
        if (soldSessionFlag) {
            predicateParams = predicateParams + " a.isSoldOut=1  AND ";
        }
        if (freeSessionFlag) {
            predicateParams = predicateParams + " a.cost < 1.0 AND ";
        }
        if (restrictedSessionFlag) {
            predicateParams = predicateParams + " a.eligibleToAdd = 0 AND";
        }
        if (nonRestrictedSessionFlag) {
            predicateParams = predicateParams + " a.eligibleToAdd = 1 AND";
            predicateParams = predicateParams + " a.cost = 0 AND ";
        }
        if (paidSessionFlag) {
            predicateParams = predicateParams + " a.cost >= 1.0 AND ";
        }
        if (sessionNoteFlag) {
            predicateParams = predicateParams + " a.isNoteAdded = 1 AND ";
        }
        if (sessionRankFlag) {
            predicateParams = predicateParams + " a.isRateAdded = 1 AND ";
        }

        if (predicateParams.length() > 0 || inClause.length() > 0) {
            predicateParams = predicateParams + " a." + "excludeFromAllSessions" + "=0 AND ";
        }
        // The search text is wrapped in % and escaped by quote, so "key" becomes '%key%' and
        // matches anywhere in uid, name or location. An empty search uses a.name LIKE '%%', which
        // matches every non-null name.
        String searchPattern = quote("%" + mFilterConstraint + "%");
        String searchPredicate = TextUtils.isEmpty(mFilterConstraint) ? "a.name LIKE '%%'" : "(a.uid LIKE " + searchPattern + " OR a.name LIKE " + searchPattern
                + " OR a.location LIKE " + searchPattern + ")";
        // Without a search only top-level rows are listed: sessions that are neither parents nor
        // primaries, plus parents whose joined b row has isParentPrimary = 1; children then appear
        // inside their parent's card. A search lists matching rows at any level. A null
        // currentViewDate lists all days.
        Cursor cursor;

        if (currentViewDate == null) {
            AppTracker.TrackEventCalendarAllSession();
            cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session.class, Session.class, "uid", "parentUid",
                    SESSION_COLUMNS, predicateParams +
                            (!inClause.equals("") ? " a.uid IN (" + inClause + ") AND " : "")
                            + (!filterInClause.equals("") ? "(" + filterInClause + ") AND " : "")
                            + (TextUtils.isEmpty(mFilterConstraint) ? " (( a.isParent=0 AND  a.isParentPrimary=0) OR (a.isParent=1 AND b.isParentPrimary = 1)) AND " : "")
                            + " a." + "excludeFromAllSessions" + "=0 AND " + "a." + "hidden" + "=0 AND " + searchPredicate, mSortMode, true);
        } else {
            // The day window is 24 hours in milliseconds from the selected date: a date of
            // 1,700,000,000,000 gives endTime 1,700,086,400,000, and only sessions starting
            // strictly between the two are kept. The window is skipped during a search.
            Long endTime = currentViewDate.getTime() + (1000 * 60 * 60 * 24);
            AppTracker.TrackEventCalendarDateSelectionSession();
            cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session.class, Session.class, "uid", "parentUid",
                    SESSION_COLUMNS, predicateParams +
                            (!inClause.equals("") ? " a.uid IN (" + inClause + ") AND " : "")
                            + (!filterInClause.equals("") ? "(" + filterInClause + ") AND " : "")
                            + (TextUtils.isEmpty(mFilterConstraint) ? " (( a.isParent=0 AND  a.isParentPrimary=0) OR (a.isParent=1 AND b.isParentPrimary = 1)) AND " : "")
                            + " a." + "excludeFromAllSessions" + "=0 AND " + "a." + "hidden" + "=0 AND "
                            + searchPredicate
                            + (TextUtils.isEmpty(mFilterConstraint) ? " AND a.dateTime>" + currentViewDate.getTime() + " AND a.dateTime<" + endTime : ""), mSortMode, true);
        }
        return cursor;
    }

    /**
     * Finds the dashboard item whose display name equals DISPLAY_NAME and whose type is FILTER,
     * records its include or exclude filter-group uid for the filter screen, and turns its filter
     * expression into filterInClause through getValidPredicateUids. Nothing changes without a
     * display name or dashboard; filterInClause is reset only once a dashboard is present.
     */
    private void getDashBoardFilter() {
        if (!TextUtils.isEmpty(mDisplayName)) {
            Dashboard dashboardObj = DashboardItemsManager.getInstance().dashboardObj;
            if (dashboardObj != null) {
                ArrayList<Section> allSections = (ArrayList<Section>) dashboardObj.getSections();
                filterInClause = "";
                boolean isFilterAvailable = false;
                if (allSections != null && allSections.size() > 0) {
                    for (int i = 0; i < allSections.size(); i++) {
                        Section section = allSections.get(i);
                        ArrayList<Item> allDashboardItems = (ArrayList<Item>) section.getItems();

                        // If several items match, the last one wins for both the group uid and
                        // filterInClause.
                        for (Item item : allDashboardItems) {
                            if (item != null && item.getDisplayName() != null && item.getType() != null &&
                                    item.getDisplayName().equals(mDisplayName) && item.getType().equals("FILTER")) {
                                isFilterAvailable = true;
                                if (item.getFilterGroupStatus().equals("INCLUDE")) {
                                    mIncludedSession = quote(item.getFilterGroupUid());
                                } else if (item.getFilterGroupStatus().equals("EXCLUDE")) {
                                    mExcludedSession = quote(item.getFilterGroupUid());
                                }
                                String filterMasterId = item.getFilterMasterUid();
                                filterInClause = getValidPredicateUids(filterMasterId);
                            }
                        }
                    }
                    // A matching item whose expression yields no valid predicate still narrows the
                    // list, to sessions whose uid is literally NO_FILTER; with no matching item,
                    // dashboard narrowing is off.
                    if (isFilterAvailable) {
                        if (filterInClause.length() == 0) {
                            filterInClause = "a.uid IN('NO_FILTER')";
                        }
                    } else {
                        filterInClause = "";
                    }
                }
            }
        }
    }

    /**
     * Rewrites a space-separated expression of filter-master uids and operators into SQL over
     * a.uid. Operand tokens become a uid IN list or a standard condition from getSessionUids;
     * operator tokens emit nothing themselves but are kept in lastString and prefixed to the next
     * operand. Example: "F1 OR F2", with F1 linked to S1 and S2 and F2 to S3, becomes "a.uid
     * IN('S1','S2')  OR a.uid IN('S3')".
     */
    private String getValidPredicateUids(String filterStr) {
        String[] splitStr = filterStr.split(" ");
        String predicate = "";
        String lastString = "";
        int predicateCount = 0;


        for (String oldString : splitStr) {
            String resultString = "";
            if (!oldString.equals("")) {
                String splitedStr = oldString.replaceAll("[()]", "").trim();
                // The operator test is by substring, so any token whose text contains NOT, OR, AND
                // or IN is handled as an operator.
                if (!splitedStr.contains("NOT") && !splitedStr.contains("OR") && !splitedStr.contains("AND") && !splitedStr.contains("IN")) {
                    String[] sessionResult = getSessionUids(" uid IN (" + quote(splitedStr) + ")", lastString);
                    // sessionResult is null only when the filter-master query returned no cursor;
                    // then the token yields no operand and predicateCount does not advance.
                    if (sessionResult != null && sessionResult.length > 1) {
                        String sessionUids = sessionResult[0];
                        // An empty uid list means the operand is a standard type filter, so its
                        // SQL condition at index 1 is used instead.
                        if (TextUtils.isEmpty(sessionUids)) {
                            sessionUids = sessionResult[1];
                        }

                        if (!TextUtils.isEmpty(sessionUids)) {
                            boolean isStandardFilter = sessionResult[2].equals("true");

                            if (!isStandardFilter) {
                                // After NOT the operand becomes NOT IN and is joined with AND when
                                // something precedes it; the operator that came before NOT is not
                                // carried into the result.
                                if (lastString.equals("NOT")) {
                                    resultString = oldString.replace(oldString, "a.uid NOT IN(" + (TextUtils.isEmpty(sessionUids) ? "" : sessionUids) + ")");
                                    if (predicateCount > 0 && resultString.length() > 0) {
                                        resultString = " AND " + resultString;
                                    }
                                } else {
                                    resultString = oldString.replace(oldString, "a.uid IN(" + (TextUtils.isEmpty(sessionUids) ? "" : sessionUids) + ")");
                                }

                                if (predicateCount > 0 && resultString.length() > 0 && !lastString.equals("NOT")) {
                                    resultString = lastString + " " + resultString;
                                }
                            } else {
                                // Standard conditions are wrapped in parentheses, e.g. SES_FREE
                                // gives " ( a.cost < 1.0) ". getSessionUids has already inverted
                                // the condition after NOT, so only AND is added here.
                                resultString = oldString.replace(oldString, " (" + (TextUtils.isEmpty(sessionUids) ? "" : sessionUids) + ") ");
                                if (predicateCount > 0) {
                                    if (lastString.equals("NOT")) {
                                        resultString = " AND " + resultString;
                                    } else {
                                        resultString = lastString + resultString;
                                    }
                                }
                            }
                        } else {
                            // An operand with neither uids nor a condition becomes the comparison
                            // a.uid = -1, joined like any other operand.
                            if (predicateCount > 0) {
                                if (lastString.equals("NOT")) {
                                    resultString = " AND  (a.uid =-1)";
                                } else {
                                    resultString = lastString + " (a.uid =-1)";
                                }
                            } else {
                                resultString = " (a.uid =-1)";
                            }
                        }

                        predicateCount++;
                    }
                }
                // Every token, operator or not, contributes its own opening and closing
                // parentheses, so the grouping of the expression is kept even where a token
                // produced no text.
                resultString = UIUtil.getOpenParentheses(oldString) + resultString.trim() + UIUtil.getCloseParentheses(oldString);
                lastString = splitedStr;
                predicate = predicate + resultString + " ";
            }
        }
        // A non-empty result that UIUtil.isPredicateValid rejects is dropped entirely, which
        // getDashBoardFilter then turns into the NO_FILTER clause.
        if (predicate.trim().length() > 0 && !UIUtil.isPredicateValid(predicate)) {
            predicate = "";
        }
        Log.e(TAG, "FINAL_PREDICATE:" + predicate);
        return predicate.trim();
    }

    /**
     * Resolves one operand: the filter-master query is limited to types containing SES_ and its
     * rows are walked. Drill-down masters and SES_ADD collect the uids of sessions linked through
     * filter criteria to the master or to one criteria uid; other types map to a fixed condition,
     * inverted when lastPredicate contains NOT. Returns the uid list, the condition and "true" or
     * "false" for standard, or null without a cursor.
     */
    private String[] getSessionUids(String predicate, String lastPredicate) {
        String sessionUids;
        String sessionStandardFilter = "";
        int id;
        String uid;
        String filterType;
        long isDrillDown;
        boolean isStandardFilter = false;
        predicate = predicate + " AND type LIKE '%SES_%'";
        Log.e(TAG, "predicate-" + predicate);
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterMaster(predicate, null, true);
        if (cursor != null) {
            sessionUids = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    uid = cursor.getString(cursor.getColumnIndex("uid"));
                    filterType = cursor.getString(cursor.getColumnIndex("type"));
                    isDrillDown = cursor.getLong(cursor.getColumnIndex("isDrillDown"));
                    // With several matching rows, uids accumulate across them, while the condition
                    // and the standard flag keep the last row's values.
                    if (isDrillDown > 0 || filterType.equals("SES_ADD")) {
                        isStandardFilter = false;
                        String predicateStr = "(c.filterMasterUid=" + quote(uid) + " OR c.uid=" + quote(uid) + ")";

                        Cursor filteredCursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session_FilterCriteria.class, Session.class, SessionsFilterCriteria.class,
                                SESSION_COLUMNS, predicateStr, null, true);

                        if (filteredCursor != null) {
                            Log.e(TAG, id + ":" + uid + ":" + filteredCursor.getCount());
                            if (filteredCursor.getCount() > 0) {
                                filteredCursor.moveToFirst();
                                do {
                                    sessionUids = sessionUids + quote(filteredCursor.getString(filteredCursor.getColumnIndex("uid"))) + ",";
                                } while (filteredCursor.moveToNext());
                            }
                            filteredCursor.close();
                        }
                    } else {
                        isStandardFilter = true;
                        switch (filterType) {

                            // The inversions pair up: NOT paid gives cost < 1.0 and NOT free gives
                            // cost >= 1.0, so the two split every cost at 1.0.
                            case "SES_PAID":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.cost < 1.0";
                                } else {
                                    sessionStandardFilter = " a.cost >= 1.0";
                                }
                                break;
                            case "SES_FREE":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.cost >= 1.0";
                                } else {
                                    sessionStandardFilter = " a.cost < 1.0";
                                }
                                break;
                            case "SES_MINE":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = "  a.mine = 0 ";
                                } else {
                                    sessionStandardFilter = "  a.mine = 1 ";
                                }
                                break;
                            case "SES_NOTE":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.isNoteAdded = 0";
                                } else {
                                    sessionStandardFilter = " a.isNoteAdded = 1";
                                }
                                break;
                            case "SES_RANK":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.isRateAdded = 0";
                                } else {
                                    sessionStandardFilter = " a.isRateAdded = 1";
                                }
                                break;
                            case "SES_SOLD":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.isSoldOut!=1 ";
                                } else {
                                    sessionStandardFilter = " a.isSoldOut=1 ";
                                }
                                break;
                            case "SES_REST":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.eligibleToAdd = 1 ";
                                } else {
                                    sessionStandardFilter = " a.eligibleToAdd = 0 ";
                                }
                                break;
                            // NOT non-restricted negates both parts of eligibleToAdd = 1 AND cost
                            // = 0, giving eligibleToAdd = 0 OR cost > 0; getValidPredicateUids
                            // wraps it in parentheses, which keeps the OR contained.
                            case "SES_NONRES":
                                if (lastPredicate.contains("NOT")) {
                                    sessionStandardFilter = " a.eligibleToAdd = 0 OR";
                                    sessionStandardFilter = sessionStandardFilter + " a.cost > 0";
                                } else {
                                    sessionStandardFilter = " a.eligibleToAdd = 1 AND";
                                    sessionStandardFilter = sessionStandardFilter + " a.cost = 0";
                                }
                                break;
                            case "SES_GAME":
                                break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            Log.e(TAG, "getSessionUids:" + sessionUids + "_" + sessionStandardFilter + "_" + isStandardFilter);
            cursor.close();
            // Example: rows S1 and S2 build "'S1','S2',", trimmed here to "'S1','S2'".
            if (sessionUids.length() > 0) {
                sessionUids = sessionUids.substring(0, sessionUids.length() - 1); //need to remove last comma from string
            } else {
                sessionUids = "";
            }
        } else {
            return null;
        }
        return new String[]{sessionUids, sessionStandardFilter, isStandardFilter + ""};
    }

    private String[] getSessionUids(String predicate) {
        String sessionUids;
        String sessionUidsForNotDrilDown = "";
        int id;
        String uid;
        String filterType;
        long isDrillDown;
        predicate = predicate + " AND type LIKE '%SES_%'";
        Log.e(TAG, "predicate-" + predicate);
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterMaster(predicate, null, true);

        if (cursor != null) {
            sessionUids = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    uid = cursor.getString(cursor.getColumnIndex("uid"));
                    filterType = cursor.getString(cursor.getColumnIndex("type"));
                    isDrillDown = cursor.getLong(cursor.getColumnIndex("isDrillDown"));
                    if (isDrillDown > 0 || filterType.equals("SES_ADD")) {
                        String predicateStr = "(c.filterMasterUid=" + quote(uid) + " OR c.uid=" + quote(uid) + ")";

                        Cursor filteredCursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session_FilterCriteria.class, Session.class, SessionsFilterCriteria.class,
                                SESSION_COLUMNS, predicateStr, null, true);

                        if (filteredCursor != null) {
                            Log.e(TAG, id + ":" + uid + ":" + filteredCursor.getCount());
                            if (filteredCursor.getCount() > 0) {
                                filteredCursor.moveToFirst();
                                do {
                                    sessionUids = sessionUids + quote(filteredCursor.getString(filteredCursor.getColumnIndex("uid"))) + ",";
                                } while (filteredCursor.moveToNext());
                            }
                            filteredCursor.close();
                        }

                    } else {
                        switch (filterType) {

                            case "SES_PAID":
                                sessionUidsForNotDrilDown = " a.cost >= 1.0 AND ";
                                break;
                            case "SES_FREE":
                                sessionUidsForNotDrilDown = " a.cost < 1.0 AND ";
                                break;
                            case "SES_MINE":
                                sessionUidsForNotDrilDown = "  a.mine = 1  AND ";
                                break;
                            case "SES_NOTE":
                                sessionUidsForNotDrilDown = " a.isNoteAdded = 1 AND ";
                                break;
                            case "SES_RANK":
                                sessionUidsForNotDrilDown = " a.isRateAdded = 1 AND ";
                                break;
                            case "SES_SOLD":
                                sessionUidsForNotDrilDown = " a.isSoldOut=1  AND ";
                                break;
                            case "SES_REST":
                                sessionUidsForNotDrilDown = " a.eligibleToAdd = 0 AND";
                                break;
                            case "SES_NONRES":
                                sessionUidsForNotDrilDown = " a.eligibleToAdd = 1 AND";
                                sessionUidsForNotDrilDown = sessionUidsForNotDrilDown + " a.cost = 0 AND ";
                                break;
                            case "SES_GAME":
                                break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            Log.e(TAG, "getSessionUids:" + sessionUids);
            cursor.close();
            if (sessionUids.length() > 0) {
                sessionUids = sessionUids.substring(0, sessionUids.length() - 1); //need to remove last comma from string
            } else {
                sessionUids = "";
            }
        } else {
            return null;
        }
        return new String[]{sessionUids, sessionUidsForNotDrilDown};
    }

    /**
     * Looks the session up by uid in the current show and builds a confirmation dialog: add when
     * calendarEventId is 0 or less, remove otherwise; a missing session gets no dialog. One
     * listener serves both buttons and acts only on BUTTON_POSITIVE. Results return through
     * onCalendarEventAdded, onCalendarEventRemoved or onCalendarEventError.
     */
    private void exportToCal(final String speakerUID) {
        final Session selectedSession = Session.getSession(ManagedObjectContext.getInstance(), speakerUID, AttendeeApp.getCurrentShow());
        DialogInterface.OnClickListener theAddListener, theRemoveListener;
        // The add listener reads mCalendarAlertDialog.dialog when clicked, not when built, so it
        // sees the dialog assigned below in this same call.
        mCalendarAlertDialog = null;
        if (selectedSession != null) {
            if (selectedSession.getCalendarEventId() <= 0) {
                AppTracker.TrackEventAddToCalendarSession(speakerUID);

                theAddListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            CalendarManager cm = new CalendarManager(getContext());
                            cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                            cm.setOnCalendarEventListener(SessionsFragment.this);
                            dialog.dismiss();
                            // Start and end go in as epoch milliseconds together with the show's
                            // time zone; the current calendarEventId is passed along too.
                            cm.addEventToCalendar(selectedSession.getUID(), selectedSession.getName(), selectedSession.getDescription(),
                                    selectedSession.getLocation(), selectedSession.getDateTime().getTime(),
                                    selectedSession.getEndDateTime().getTime(), TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), mCalendarAlertDialog.dialog, selectedSession.getCalendarEventId());
                        }
                    }
                };

                mCalendarAlertDialog = new AttendeeAlertDialog(getContext(), Gravity.NO_GRAVITY,
                        null, R.string.add_calendar_event_alert_title, R.string.add_calendar_event_alert_message, "", 0,
                        R.string.add, R.string.cancel_button_title, theAddListener, theAddListener);
            } else {
                AppTracker.TrackEventRemoveFromCalendarSession(speakerUID);

                theRemoveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            CalendarManager cm = new CalendarManager(getContext());
                            cm.setOnCalendarEventListener(SessionsFragment.this);
                            dialog.dismiss();
                            cm.removeEventFromCalendar(selectedSession.getCalendarEventId(), selectedSession.getUID());
                        }
                    }
                };
                mCalendarAlertDialog = new AttendeeAlertDialog(getContext(), Gravity.NO_GRAVITY,
                        null, R.string.remove_event_alert_title, R.string.remove_event_calendar_alert_message, "", 0,
                        R.string.remove_btn_text, R.string.cancel_button_title, theRemoveListener, theRemoveListener);
            }
        }
    }

    /**
     * Not a thread: start() posts one runnable to the current thread's looper after 500 ms.
     * setSessionCursor sets running, and the runnable or stopRunning clears it, so when start() is
     * called twice only the first post does work. The scan runs only in plain name sort on an
     * open, non-empty cursor, then feeds letters and positions to the fast scroller.
     */
    private class LoadSessionIndexThread {
        private volatile boolean running = true;
        Cursor sessionIndexCursor;

        public void start() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        if (mSortMode.equals("name")) {
                            if (sessionIndexCursor != null && !sessionIndexCursor.isClosed() && sessionIndexCursor.getCount() > 0) {
                                sessionIndexCursor.moveToFirst();
                                findSections();
                                // mScroller receives the letter names and row positions that
                                // findSections just filled.
                                mSessionsRecyclerView.mScroller.notifyChanges(mSectionNames, mSectionPositions);
                            }
                        }
                        running = false;
                    }
                }
            }, 500);
        }


        /**
         * Clears the index lists at once and re-arms running, so the next start() scans this
         * cursor.
         */
        public void setSessionCursor(Cursor cursor) {
            mSectionNames.clear();
            mSectionPositions.clear();
            sessionIndexCursor = cursor;
            running = true;
        }

        public void stopRunning() {
            running = false;
        }

        /**
         * Walks the cursor once, comparing the first character of each row's mSortMode column with
         * the previous row's, and records a letter and position wherever it changes. Example:
         * Apple, Avocado, Banana give A at 0 and B at 2. Titles are trimmed and compared
         * case-sensitively; empty titles add nothing and do not advance position. The scan stops
         * as soon as the fragment is no longer visible.
         */
        private void findSections() {
            boolean needsSeparator;
            String charString;
            String title;
            char currentChar;
            char previousChar;
            int columnNameIndex;
            int position = 0;

            if (isVisible && sessionIndexCursor != null) {
                sessionIndexCursor.moveToFirst();
                do {
                    if (position == 0) {
                        sessionIndexCursor.moveToFirst();
                    }

                    needsSeparator = false;

                    if (!isVisible) {
                        return;
                    }
                    columnNameIndex = sessionIndexCursor.getColumnIndex(mSortMode);
                    title = sessionIndexCursor.getString(columnNameIndex);

                    if (!TextUtils.isEmpty(title)) {
                        currentChar = title.trim().charAt(0);

                        if (position == 0) {
                            needsSeparator = true;
                        } else {
                            // Steps back to read the previous row; moveToPosition(position) below
                            // returns to the current row so moveToNext advances correctly.
                            sessionIndexCursor.moveToPrevious();
                            if (sessionIndexCursor.getString(columnNameIndex) != null) {
                                charString = sessionIndexCursor.getString(columnNameIndex).trim();
                                if (!TextUtils.isEmpty(charString)) {
                                    previousChar = charString.charAt(0);

                                    if (previousChar != currentChar) {
                                        needsSeparator = true;
                                    }
                                }
                            }
                        }
                        sessionIndexCursor.moveToPosition(position);
                        if (needsSeparator) {
                            mSectionNames.add(currentChar + "");
                            mSectionPositions.add(position);
                        }
                        position++;
                    }
                }
                while (sessionIndexCursor.moveToNext());
            }
        }

    }

    /**
     * The Class SessionListAdapter.
     */
    public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {
        Resources resources;
        private ManagedObjectContext context;
        private Cursor sessionCursor;
        private boolean shouldShowSession;
        private boolean isSessionRatingEnabled;

        /**
         * Starts on mStickyCursor, so it must be built after that field is set. Two show settings
         * are read once here, whether titles get a "uid : " prefix and whether rating is enabled,
         * so a change to either takes effect only with a new adapter.
         */
        public SessionListAdapter() {
            context = ManagedObjectContext.getInstance();
            resources = getResources();

            sessionCursor = mStickyCursor;

            shouldShowSession = Show.getShow(ManagedObjectContext.getInstance()).isShouldPrependSessionUid();
            isSessionRatingEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSessionRankingEnabled();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_card_layout, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Swaps the reference, closes the old cursor and records the new one as mStickyCursor. It
         * does not notify the view, so callers follow it with notifyDataSetChanged or
         * notifyItemChanged.
         */
        public void changeCursor(Cursor cursor) {
            if (sessionCursor != null && sessionCursor != cursor && !sessionCursor.isClosed()) {
                sessionCursor.close();
            }
            sessionCursor = cursor;
            mStickyCursor = cursor;
        }

        public Cursor getCursor() {
            return sessionCursor;
        }

        /**
         * Binds one card from the cursor row at position; if the cursor cannot move there, the
         * holder keeps what it showed before. Besides cursor columns it loads the session, its
         * parent, its speakers and, for parents outside a search, its children from the database,
         * so each bind runs several queries.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if (getCursor().moveToPosition(position)) {
                String sessionUID = sessionCursor.getString(sessionCursor.getColumnIndex("uid"));
                String sessionName;

                // Names go through Html.fromHtml to drop markup; with uid prefixing on, "S12" and
                // "Keynote" give "S12 : Keynote". Primary rows additionally get their parentUid in
                // front.
                if (shouldShowSession) {
                    sessionName = sessionUID + " : " + Html.fromHtml("" + sessionCursor.getString(sessionCursor.getColumnIndex("name"))).toString();
                } else {
                    sessionName = Html.fromHtml("" + sessionCursor.getString(sessionCursor.getColumnIndex("name"))).toString();
                }

                if (sessionCursor.getInt(sessionCursor.getColumnIndex("isParentPrimary")) > 0) {
                    sessionName = sessionCursor.getString(sessionCursor.getColumnIndex("parentUid")) + " : " + sessionName;
                }

                SpannableStringBuilder sessionNameSpanText = new SpannableStringBuilder(sessionName);
                // Highlights only the first case-insensitive match, spanning the search text's
                // length. Example: "Opening Keynote" searched for "key" gets the gray span from
                // index 8 to 11; with a uid prefix the indexes shift by the prefix length.
                if (!TextUtils.isEmpty(mFilterConstraint)) { // add highlight to the matched word
                    int startIndex = sessionName.toLowerCase().indexOf(mFilterConstraint.toString().toLowerCase());
                    if (startIndex > -1) {
                        sessionNameSpanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.gray)),
                                startIndex, mFilterConstraint.length() + startIndex,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                holder.sessionCardLayout.setTitle(sessionNameSpanText);
                holder.sessionCardLayout.setImage(sessionCursor.getString(sessionCursor.getColumnIndex("imageURL")));

                // Child sessions show "part of" plus the parent's name in capitals as the
                // secondary line; all others hide that line.
                Session session = context.findSessionByUID(sessionUID);
                if (!TextUtils.isEmpty(session.getParentUid())) {
                    String parentSessionName = context.findSessionByUID(session.getParentUid()).getName();
                    holder.sessionCardLayout.setSecondaryText(getResources().getString(R.string.part_of) + " " + parentSessionName.toUpperCase(), getResources().getColor(R.color.dark_green));
                } else {
                    holder.sessionCardLayout.getSecondaryText().setVisibility(View.GONE);
                }

                String location;
                // A non-null location gets a trailing newline before it is handed to the card; a
                // null one becomes empty text.
                if (sessionCursor.getString(sessionCursor.getColumnIndex("location")) != null) {
                    location = sessionCursor.getString(sessionCursor.getColumnIndex("location")) + "\n";
                } else {
                    location = "";
                }
                Date startDate = new Date(sessionCursor.getLong(sessionCursor.getColumnIndex("dateTime")));
                Date endDate = new Date(sessionCursor.getLong(sessionCursor.getColumnIndex("endDateTime")));
                holder.sessionCardLayout.setSessionStartEndDate(startDate, endDate);
                holder.sessionCardLayout.setSessionLocation(location);

                List<Speaker> speakerList = ManagedObjectContext.getInstance().findAllSpeakersForSession(sessionCursor.getInt(sessionCursor.getColumnIndex("_id")));
                // Only the first speaker is named; the card also receives the total count, so
                // three speakers give the first one's name and 3.
                if (speakerList != null && speakerList.size() > 0) {
                    String descriptionTitle = resources.getString(R.string.speaker_card_title);
                    String descriptionContent = speakerList.get(0).getFirstName() + " " + speakerList.get(0).getLastName();
                    holder.sessionCardLayout.setSessionSpeakers(descriptionTitle, descriptionContent, speakerList.size());
                } else {
                    holder.sessionCardLayout.hideSpeakersTextView();
                }

                // Children are nested in a parent's card only when not searching, matching the
                // query, which lists children as rows of their own during a search.
                if (sessionCursor.getInt(sessionCursor.getColumnIndex("isParent")) > 0
                        && TextUtils.isEmpty(mFilterConstraint)) {
                    ArrayList<Session> childSessions = ManagedObjectContext.getInstance().
                            getChildSessionsForParentSessionUID(sessionCursor.getString(sessionCursor.getColumnIndex("uid")));
                    holder.sessionCardLayout.setChildSessions(childSessions, getActivity());
                } else {
                    holder.sessionCardLayout.hideChildSession();
                }
                int mySession = sessionCursor.getInt(sessionCursor.getColumnIndex("mine"));
                int isRateAdded = sessionCursor.getInt(sessionCursor.getColumnIndex("isRateAdded"));
                int isNoteAdded = sessionCursor.getInt(sessionCursor.getColumnIndex("isNoteAdded"));
                int cost = sessionCursor.getInt(sessionCursor.getColumnIndex("cost"));
                int isSoldOut = sessionCursor.getInt(sessionCursor.getColumnIndex("isSoldOut"));
                int eligibleToAdd = sessionCursor.getInt(sessionCursor.getColumnIndex("eligibleToAdd"));

                holder.sessionCardLayout.setRatingIcon(isRateAdded > 0, getResources().getString(R.string.rate), isSessionRatingEnabled);
                holder.sessionCardLayout.setNoteIcon(isNoteAdded > 0, getResources().getString(R.string.notes));
                holder.sessionCardLayout.setMyScheduleIcon(mySession, getResources().getString(R.string.my_session));
                holder.sessionCardLayout.setCalendarIcon(sessionCursor.getInt(sessionCursor.getColumnIndex("calendarEventId")) > 0,
                        getResources().getString(R.string.calendar));
                // Banner labels are keyed by filter name, so two banners with the same name
                // collapse into one entry.
                Map<String, FilterFont> banners = new HashMap<>();


                if (mySession == 1 && bannerFields.containsFilterType("SES_MINE")) {
                    FilterItem.FilterItemData mySesBanner = bannerFields.getFilterType("SES_MINE");
                    banners.put(mySesBanner.getSelectedFilterName(), mySesBanner.getBannerFont());
                }

                if (isRateAdded == 1 && bannerFields.containsFilterType("SES_RANK")) {
                    FilterItem.FilterItemData rankBanner = bannerFields.getFilterType("SES_RANK");
                    banners.put(rankBanner.getSelectedFilterName(), rankBanner.getBannerFont());
                }
                if (isNoteAdded == 1 && bannerFields.containsFilterType("SES_NOTE")) {
                    FilterItem.FilterItemData sesNoteBanner = bannerFields.getFilterType("SES_NOTE");
                    banners.put(sesNoteBanner.getSelectedFilterName(), sesNoteBanner.getBannerFont());
                }

                // Paid and free exclude each other here: a cost of 1 or more can carry only the
                // paid banner, below 1 only the free one.
                if (cost >= 1.0 && bannerFields.containsFilterType("SES_PAID")) {
                    FilterItem.FilterItemData paidSesBanner = bannerFields.getFilterType("SES_PAID");
                    banners.put(paidSesBanner.getSelectedFilterName(), paidSesBanner.getBannerFont());
                } else if (cost < 1.0 && bannerFields.containsFilterType("SES_FREE")) {
                    FilterItem.FilterItemData freeSesBanner = bannerFields.getFilterType("SES_FREE");
                    banners.put(freeSesBanner.getSelectedFilterName(), freeSesBanner.getBannerFont());
                }

                if (isSoldOut == 1 && bannerFields.containsFilterType("SES_SOLD")) {
                    FilterItem.FilterItemData soldSesBanner = bannerFields.getFilterType("SES_SOLD");
                    banners.put(soldSesBanner.getSelectedFilterName(), soldSesBanner.getBannerFont());
                }

                if (eligibleToAdd == 0 && bannerFields.containsFilterType("SES_REST")) {
                    FilterItem.FilterItemData restrictedSesBanner = bannerFields.getFilterType("SES_REST");
                    banners.put(restrictedSesBanner.getSelectedFilterName(), restrictedSesBanner.getBannerFont());
                }

                // Non-restricted needs eligibility 1 and a cost of exactly 0, the same test the
                // query applies for that flag.
                if (eligibleToAdd == 1 && cost == 0 && bannerFields.containsFilterType("SES_NONRES")) {
                    FilterItem.FilterItemData nonRestrictedSesBanner = bannerFields.getFilterType("SES_NONRES");
                    banners.put(nonRestrictedSesBanner.getSelectedFilterName(), nonRestrictedSesBanner.getBannerFont());
                }


                // SES_ADD banners are checked one by one: each applies when its stored session id
                // list contains this row's uid.
                if (bannerFields.containsFilterType("SES_ADD")) {
                    String ExhibitorUid = sessionCursor.getString(sessionCursor.getColumnIndex("uid"));
                    for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("SES_ADD")) {
                        if (filterItem.mSelectedValueIds.contains(ExhibitorUid)) {
                            banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
                        }
                    }
                }

                // Pads the map to four entries with keys "0", "1" and so on and null fonts; one
                // real banner gets keys 0, 1 and 2 added. A map with four or more entries is
                // passed as it is.
                if (banners.size() < 4) {
                    int size = banners.size();
                    for (int k = 0; k < (4 - size); k++) {
                        banners.put(k + "", null);
                    }
                }
                holder.sessionCardLayout.setBannerCategory(banners);

                // Each tap target gets its own listener carrying the bound position, which onClick
                // uses to move the shared cursor back to this row.
                holder.sessionCardLayout.setMainInfoLayoutClickListener(position, new SessionItemClickListener(holder.base, position));
                holder.sessionCardLayout.setNoteIconClickListener(position, new SessionItemClickListener(holder.base, position));
                holder.sessionCardLayout.setRatingClickListener(position, new SessionItemClickListener(holder.base, position));
                holder.sessionCardLayout.setMyScheduleClickListener(position, new SessionItemClickListener(holder.base, position));
                holder.sessionCardLayout.setCalendarClickListener(position, new SessionItemClickListener(holder.base, position));
            }
        }

        /**
         * A null or closed cursor counts as empty, so a list whose cursor was closed by
         * changeCursor or onDestroy shows no rows instead of reading it.
         */
        @Override
        public int getItemCount() {
            return sessionCursor != null && !sessionCursor.isClosed() ? sessionCursor.getCount() : 0;
        }

        /**
         * Update view.
         *
         * @param recyclerViewItemId the id of the recyclerview item clicked
         */
        private void updateView(int recyclerViewItemId) {
            notifyItemChanged(recyclerViewItemId);
        }


        /**
         * Handles taps on one card's parts, told apart by view id: the main area opens the session
         * detail, and the four action buttons open rating, add-to-schedule, notes and calendar
         * export. Guests may only open the detail; any other tap from a guest offers login. Popups
         * report back through onPopupDismiss with the row position.
         */
        private class SessionItemClickListener extends RecyclerViewItemClickListener implements PopupManager.PopupListener {
            public SessionItemClickListener(View view, int position) {
                super(view, position);
            }

            @Override
            public void onClick(View v) {
                // Moves the shared cursor to this row first, because every read below uses it; the
                // position is the one captured at bind time.
                sessionCursor.moveToPosition(getPosition());
                if (AttendeeApp.isUserAuthenticated() || (!AttendeeApp.isUserAuthenticated() && v.getId() == R.id.mainLayout)) {
                    // Saves the current search into the static mSearchQuery so
                    // onPrepareOptionsMenu re-applies it after returning.
                    mSearchQuery = mQuery;
                    String uid = sessionCursor.getString(sessionCursor.getColumnIndex("uid"));
                    // mSelectedSession is what actionCompleted and the calendar callbacks update,
                    // so it must point at this row before any popup or export starts.
                    mSelectedSession = Session.getSession(ManagedObjectContext.getInstance(), uid, AttendeeApp.getCurrentShow());
                    Bundle args = new Bundle();
                    args.putString("SESSION_UID", uid);
                    switch (v.getId()) {
                        case R.id.cardItemActionButtonFirst:
                            AppTracker.TrackEventRateSession(uid);
                            PopupManager.getInstance(getChildFragmentManager(), SessionsFragment.this).showDialogForType(PopupManager.PopupType.SESSION_RATING, args, this, getPosition());
                            break;
                        case R.id.cardItemActionButtonSecond:
                            // Adding needs WRITE_CALENDAR; without it the permission is requested,
                            // with the same request in both branches, and no popup is shown. After
                            // a grant the user has to tap again, since onRequestPermissionsResult
                            // opens nothing.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                        Manifest.permission.WRITE_CALENDAR)) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            CALENDAR_PERMISSION_REQUEST_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            CALENDAR_PERMISSION_REQUEST_CODE);
                                }
                            } else {
                                PopupManager.getInstance(getChildFragmentManager(), SessionsFragment.this).showDialogForType(PopupManager.PopupType.SESSION_ADD, args, this, getPosition());
                            }
                            break;
                        case R.id.cardItemActionButtonThird:
                            AppTracker.TrackEventSessionNotes(uid);
                            PopupManager.getInstance(getChildFragmentManager(), SessionsFragment.this).showDialogForType(PopupManager.PopupType.SESSION_NOTE, args, this, getPosition());
                            break;
                        case R.id.cardItemActionButtonFourth:
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                        Manifest.permission.WRITE_CALENDAR)) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            CALENDAR_PERMISSION_REQUEST_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            CALENDAR_PERMISSION_REQUEST_CODE);
                                }
                            } else {
                                // Export is offered only for sessions marked mine; any other
                                // session gets an explanatory message popup instead.
                                if (sessionCursor.getInt(sessionCursor.getColumnIndex("mine")) > 0) {
                                    exportToCal(sessionCursor.getString(sessionCursor.getColumnIndex("uid")));
                                } else {
                                    args.putString("MESSAGE_TITLE", getString(R.string.export_label));
                                    args.putString("MESSAGE_TO_SHOW", getString(R.string.export_not_allowed_prompt));
                                    args.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                                    PopupManager.getInstance(getChildFragmentManager(), SessionsFragment.this).showDialogForType(PopupManager.PopupType.MESSAGE, args, null, PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                                }
                            }
                            break;
                        case R.id.mainLayout:
                            AppTracker.TrackEventSessionSelection(uid);
                            Intent intent = new Intent(getContext(), EventInfoActivity.class);
                            intent.putExtra("session_uid", sessionCursor.getString(sessionCursor.getColumnIndex("uid")));
                            startActivity(intent);
                            // Stops any refresh spinner before leaving for the detail screen.
                            mSessionRefreshLayout.setRefreshing(false);
                            break;
                    }

                } else {
                    // login alert
                    AttendeeAlertDialog alertDialogObj = new AttendeeAlertDialog(getContext(), Gravity.NO_GRAVITY,
                            null, R.string.guest_login_title, R.string.guest_login_message, "", 0,
                            R.string.login, R.string.cancel_button_text, loginClickListener, null);
                }
            }

            /**
             * Called after a popup has been dismissed
             *
             * @param positiveResponse   was the popup dismissed with a positive response (i.e. OK)
             * @param recyclerViewItemId the id of the recyclerview item clicked that triggered the popup
             */
            @Override
            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                // A positive answer may have changed flags on the row, so a fresh cursor is loaded
                // and only the touched row is rebound. Negative ids skip the rebind, and
                // changeCursor closes the previous cursor.
                if (positiveResponse) {
                    mAdapter.changeCursor(getNewSessionsCursor());
                    if (recyclerViewItemId > -1) {
                        mAdapter.updateView(recyclerViewItemId);
                    }
                }
            }
        }

        /**
         * View holder for each session row
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View base;
            private SessionCardLayout sessionCardLayout;

            /**
             * base is the whole card, handed to each click listener; the card view inside it has
             * its category banners enabled once, when the holder is created.
             */
            public ViewHolder(View base) {
                super(base);
                this.base = base;
                sessionCardLayout = (SessionCardLayout) base.findViewById(R.id.sessionCardLayout);
                sessionCardLayout.enableCategoryView(true);
            }
        }

    }

    /**
     * Does not inspect which button was pressed; it starts the login screen as a new task and
     * clears activities above it.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppTracker.TrackEventLoginButtonSession();
            Intent parentActivityIntent = new Intent(getContext(), LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentActivityIntent);
        }
    };

    /**
     * Handles only a successful filter-screen result. The returned selections replace the old
     * ones; type filters set their flags and add one bubble each, while SES_ADD, SES_CAT and
     * SES_GAME collect session ids into inClause. The list is reloaded, or just hidden when a
     * value filter matched nothing, and the bubble strip is filled or hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Bubble> filterItemList = new ArrayList<>();
        switch (requestCode) {
            case AttendeeAppConstants.SESSION_FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The whole selection map comes back serialized in the intent, and every flag
                    // is rebuilt from it, so filters dropped in the filter screen are cleared
                    // here.
                    selectedFilterItems = (FilterItem) data.getSerializableExtra("selectedFilters");
                    mySessionFlag = false;
                    freeSessionFlag = false;
                    paidSessionFlag = false;
                    soldSessionFlag = false;
                    sessionNoteFlag = false;
                    sessionRankFlag = false;
                    restrictedSessionFlag = false;
                    nonRestrictedSessionFlag = false;

                    selectedSessionIds = new ArrayList<>();
                    ArrayList<String> spcValues = new ArrayList<>();
                    ArrayList<String> catValues = new ArrayList<>();
                    inClause = "";
                    boolean hasFilter = false;
                    for (String filterKey : selectedFilterItems.getSelectedFilters().keySet()) {
                        FilterMaster filter = ManagedObjectContext.getInstance().findFilterMasterByUID(filterKey);
                        Log.e("onActivityRes_Type", filter.getFilterType());
                        switch (filter.getFilterType()) {
                            case "SES_PAID":
                                paidSessionFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_FREE":
                                freeSessionFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_MINE":
                                mySessionFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_NOTE":
                                sessionNoteFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_RANK":
                                sessionRankFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_SOLD":
                                soldSessionFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_REST":
                                restrictedSessionFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            case "SES_NONRES":
                                nonRestrictedSessionFlag = true;
                                filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                break;
                            // An SES_ADD selection with no value ids still sets hasFilter but adds
                            // no bubble.
                            case "SES_ADD":
                                hasFilter = true;
                                ArrayList<String> tempSpcValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                if (tempSpcValues.size() > 0) {
                                    spcValues.addAll(tempSpcValues);
                                    filterItemList.add(new Tag(filter.getName(), filter.getUid(), filter.getFilterType()));
                                }
                                break;
                            // Category and game selections add one bubble per chosen criteria id,
                            // with the id "filterUid-criteriaId" that onBubbleClick splits apart;
                            // filter F7 with criteria 42 gives "F7-42".
                            case "SES_CAT":
                            case "SES_GAME":
                                hasFilter = true;
                                ArrayList<String> tempValues = selectedFilterItems.get(filterKey).mSelectedValueIds;
                                ArrayList<String> tempIds = selectedFilterItems.get(filterKey).mSelectedIds;
                                if (tempValues.size() > 0) {
                                    spcValues.addAll(tempValues);
                                    for (int i = 0; i < tempIds.size(); i++) {
                                        SessionsFilterCriteria sessionsFilterCriteria = ManagedObjectContext.getInstance().findSessionsFilterCriteriaByID(Long.parseLong(tempIds.get(i)));
                                        filterItemList.add(new Tag(sessionsFilterCriteria.getName(), filter.getUid() + "-" + tempIds.get(i), filter.getFilterType()));
                                    }
                                }
                                break;
                        }
                    }
                    if (catValues.size() > 0) {
                        if (selectedSessionIds.size() > 0) {
                            selectedSessionIds.retainAll(catValues);
                        } else {
                            selectedSessionIds.addAll(catValues);
                        }
                    }
                    // selectedSessionIds was just replaced by an empty list, so spcValues are
                    // copied in whole; the retainAll branch would keep only ids present in both
                    // lists.
                    if (spcValues.size() > 0) {
                        if (selectedSessionIds.size() > 0) {
                            selectedSessionIds.retainAll(spcValues);
                        } else {
                            selectedSessionIds.addAll(spcValues);
                        }
                    }
                    Log.e("Selectedsessions", "------------------" + selectedSessionIds.size());
                    // Ids listed in mRemoveFilterList are left out of inClause.
                    if (selectedSessionIds.size() > 0) {
                        if (mRemoveFilterList != null && mRemoveFilterList.size() > 0) {
                            for (int i = 0; i < selectedSessionIds.size(); i++) {
                                if (!mRemoveFilterList.contains(selectedSessionIds.get(i))) {
                                    inClause = inClause + quote(selectedSessionIds.get(i)) + ",";
                                }
                            }
                        } else {
                            for (int i = 0; i < selectedSessionIds.size(); i++) {
                                inClause = inClause + quote(selectedSessionIds.get(i)) + ",";
                            }
                        }
                    } else if (hasFilter) {
                        // A value filter that matched no sessions leaves the literal uid NOSESSION
                        // in the IN list.
                        inClause = "'NOSESSION',";
                    } else {
                        inClause = "";
                    }
                    Log.e("Selectedsessions", "------------------" + inClause);
                    // Example: "'S1','S2'," loses its last character to become "'S1','S2'", and
                    // the NOSESSION case becomes "'NOSESSION'".
                    if (inClause.length() > 0) {
                        inClause = inClause.substring(0, inClause.length() - 1); //need to remove last comma from string
                    } else {
                        inClause = "";
                    }


                    // When a value filter matched nothing, the cursor is not reloaded and
                    // noSessionsAvailable hides the list instead.
                    if (hasFilter && selectedSessionIds.size() == 0) {
                        noSessionsAvailable();
                    } else {
                        switchCursors(getNewSessionsCursor());
                    }
                    getActivity().supportInvalidateOptionsMenu();


                    if (filterItemList.size() > 0) {
                        mBubbleView.setBubbleList(filterItemList);
                        mBubbleView.setOnBubbleClickListener(this);
                        mBubbleCollapseView.setVisibility(View.VISIBLE);
                        mBubbleCollapseView.clearAnimation();
                        // After 500 ms the strip collapses from full height plus 60 px to one
                        // bubble row, and swipe refresh is enabled again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                                mSessionRefreshLayout.setEnabled(true);
                            }
                        }, 500);
                    } else {
                        mBubbleCollapseView.setVisibility(View.GONE);
                    }

                }
                break;
        }
    }

    /**
     * Sets the day strip's range from the first and last start times of top-level visible
     * sessions, falling back to the show's own start and end dates when there are none or either
     * time is 0. When today falls on that first day, currentViewDate is set to it, so the list
     * opens on today's sessions; on any other day it stays null and every day is listed.
     */
    private void setShowStartEndDate() {
        Date showStartDate;
        Date showEndDate;

        Cursor cursor = ManagedObjectContext.getInstance().queryRelatedEntities(Session.class, Session.class, "uid", "parentUid",
                SESSION_COLUMNS, " (( a.isParent=0 AND  a.isParentPrimary=0) OR (a.isParent=1 AND b.isParentPrimary = 1)) AND " +
                        " a." + "excludeFromAllSessions" + "=0 AND a." + "hidden" + "=0 ", "dateTime", true);

        long startDateTime = 0;
        long endDateTime = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            startDateTime = cursor.getLong(cursor.getColumnIndex("dateTime"));
            cursor.moveToLast();
            endDateTime = cursor.getLong(cursor.getColumnIndex("dateTime"));
        }

        if (startDateTime == 0 || endDateTime == 0) {
            Timestamp showStartStamp = new Timestamp(Show.getShow(ManagedObjectContext.getInstance()).getShowStartDate());
            Timestamp showEndStamp = new Timestamp(Show.getShow(ManagedObjectContext.getInstance()).getShowEndDate());
            showStartDate = AttendeeCalendar.getDate(showStartStamp.getTime());
            showEndDate = AttendeeCalendar.getDate(showEndStamp.getTime());
        } else {
            showStartDate = AttendeeCalendar.getDate(startDateTime);
            showEndDate = AttendeeCalendar.getDate(endDateTime);

        }

        Calendar calendar = AttendeeCalendar.getNewCalendar();
        calendar.setTime(showStartDate);

        Calendar currentCalendar = AttendeeCalendar.getNewCalendar();
        currentCalendar.setTime(AttendeeCalendar.getCurrentDate());

        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar startCalendar = AttendeeCalendar.getNewCalendar();
        startCalendar.setTime(showStartDate);

        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH);
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);


        // Year, month and day are compared field by field, so any time of the first day matches; a
        // first session at 09:00 on day D and a current time of 18:30 on day D match.
        if (currentYear == startYear && currentMonth == startMonth && currentDay == startDay) {
            currentViewDate = showStartDate;
        }

        horizontalCalendarView.setMinDate(showStartDate);
        horizontalCalendarView.setMaxDate(showEndDate);
        horizontalCalendarView.setHighlightedDate(currentViewDate);
        horizontalCalendarView.generateCalendarView();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Swaps in the cursor and records it as mStickyCursor, which onDestroy closes; changeCursor
     * closes the previous cursor. Also schedules an index rebuild.
     */
    private void switchCursors(Cursor cursor) {
        mAdapter.changeCursor(cursor);
        mAdapter.notifyDataSetChanged();
        mStickyCursor = cursor;
        // An empty cursor hides the list view, leaving the empty label from
        // updateNotAvailableLabelVisibility in its place.
        if (cursor.getCount() > 0) {
            mSessionsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mSessionsRecyclerView.setVisibility(View.GONE);
        }
        updateNotAvailableLabelVisibility();

        mLoadSessionIndexThread.setSessionCursor(cursor);
        mLoadSessionIndexThread.start();
    }

    /**
     * Interface hook that only stores the constraint; the next getNewSessionsCursor call applies
     * it.
     */
    @Override
    public void setFilterConstraint(CharSequence constraint) {
        mFilterConstraint = constraint;
    }

    /**
     * Interface hook returning a fresh query built from the current filters, search, date and
     * sort.
     */
    @Override
    public Cursor getNewCursor() {
        return getNewSessionsCursor();
    }

    /**
     * Tag for the log lines written by the predicate builders.
     */
    private String TAG = "SessionFrag:";
    private SessionListAdapter mAdapter;
    private IndexableRecylerView mSessionsRecyclerView;
    private ProgressBar mProgressBar;
    private AttendeeAlertDialog mCalendarAlertDialog;
    private TextView mNoSessionsLabel;
    private Session mSelectedSession;
    private SwipeRefreshLayout mSessionRefreshLayout;
    AppBarLayout appbar;
    private HorizontalCalendarView horizontalCalendarView;
    private BubbleAdapter mBubbleAdapter;
    private BubbleView mBubbleView;
    private FrameLayout mBubbleCollapseView;
    private FontAwesomeTextView mBubbleExpandBtn;
    private GetDataTask getDataTask;

    /**
     * Sponsor banner view; the timer task posts to it, so banner changes run on the UI thread.
     */
    private ImageView mAdImageView = null;
    /**
     * Type flags set from filter-screen results and cleared by bubble removal; each adds one AND
     * condition in getNewSessionsCursor and switches the filter icon to its reset variant.
     */
    private boolean mySessionFlag;
    private boolean freeSessionFlag;
    private boolean paidSessionFlag;
    private boolean soldSessionFlag;
    private boolean sessionNoteFlag;
    private boolean sessionRankFlag;
    private boolean restrictedSessionFlag;
    private boolean nonRestrictedSessionFlag;
    /**
     * The DISPLAY_NAME argument, matched against dashboard items to find the filter expression
     * that applies.
     */
    private String mDisplayName;

    /**
     * true between onResume and onPause; gates popups and stops findSections partway once the
     * fragment leaves.
     */
    boolean isVisible;
    /**
     * Non-null while sponsor rotation is scheduled; onPause cancels and clears it.
     */
    private Timer mTimer;
    private Runnable r = null;
    /**
     * Static, so it outlives this instance: set on row taps and after data loads, consumed once in
     * onPrepareOptionsMenu and cleared in onDestroy.
     */
    private static String mSearchQuery = "";
    /**
     * Trimmed search text; empty means no search, which turns on the date window, the top-level
     * clause, the day strip and nested child sessions.
     */
    private CharSequence mFilterConstraint = "";
    /**
     * Raw text last typed into the search view, before trimming.
     */
    private String mQuery = "";
    /**
     * Spliced into the query as ORDER BY and used as a column name by findSections; set to
     * "dateTime", "name", "location" or "uid, a.name".
     */
    private String mSortMode = "dateTime";
    /**
     * Comma list of quoted session uids such as 'S1','S2', placed inside a.uid IN (...); empty
     * means no uid restriction.
     */
    String inClause = "";
    /**
     * Dashboard predicate from getDashBoardFilter, wrapped in parentheses by getNewSessionsCursor;
     * empty means no dashboard narrowing.
     */
    String filterInClause = "";

    private LinearLayoutManager mLayoutManager;
    /**
     * Letter index and matching row positions, refilled by findSections for plain name sort.
     */
    private List mSectionNames = new ArrayList<>();
    private List mSectionPositions = new ArrayList<>();
    /**
     * The cursor most recently handed to the adapter; onDestroy closes it if it is still open.
     */
    private Cursor mStickyCursor;
    /**
     * Selected day for the 24-hour window; null lists all days.
     */
    private Date currentViewDate = null;
    private LoadSessionIndexThread mLoadSessionIndexThread = new LoadSessionIndexThread();
    /**
     * Whether the bubble strip is at full height; the toggle button sets it, and scrolling,
     * rotation and the strip collapse paths reset it.
     */
    private boolean isBubbleViewExpand = false;
    private int top;
    /**
     * Session ids from value filters, the source of inClause; a non-empty list also switches the
     * filter icon to its reset variant.
     */
    ArrayList<String> selectedSessionIds;

    /**
     * Selections returned by the filter screen, keyed by filter-master uid, and sent back to it
     * when it opens again.
     */
    FilterItem selectedFilterItems;
    /**
     * Ids listed here are left out of inClause in onActivityResult.
     */
    private ArrayList<String> mRemoveFilterList;


    /**
     * Sponsor currently shown; replaced on each timer tick.
     */
    protected Sponsor displayedSponsor;


    /**
     * Quoted filter-group uids from the dashboard item, passed to the filter screen as the
     * included and excluded groups.
     */
    private String mIncludedSession = "";
    private String mExcludedSession = "";
    /**
     * Banner-capable filters, refilled by getBannerItemsForSession before every query and read for
     * each row in onBindViewHolder.
     */
    FilterItem bannerFields;


    /**
     * Projection for the session queries; onBindViewHolder and findSections look columns up by
     * these names.
     */
    private static final String[] SESSION_COLUMNS = {
            "_id",
            "uid",
            "name",
            "mine",
            "calendarEventId",
            "desc",
            "dateTime",
            "isNoteAdded",
            "isRateAdded",
            "dateString",
            "location",
            "isParent",
            "isParentPrimary",
            "imageURL",
            "excludeFromAllSessions",
            "endDateTime",
            "hidden",
            "cost",
            "isSoldOut",
            "eligibleToAdd"
    };

    /**
     * With more than one sponsor, a Timer fires after duration ms and then every duration ms. duration is
     * the resource default or the sponsor's own positive value, e.g. a sponsor duration of 5000
     * rotates every 5 s. The mTimer null check keeps a second resume from starting another timer,
     * and onPause cancels it. A single sponsor is shown once with no timer.
     */
    private void updateSponsor() {
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        if (displayedSponsor != null) { // display a sponsor if necessary
            // Find how long the sponsor should be shown for
            long duration = getResources().getInteger(R.integer.banner_rotation_duration); // get default duration
            if (displayedSponsor.getDuration() > 0) { // if the sponsor has a duration use it instead
                duration = displayedSponsor.getDuration();
            }


            // The TimerTask runs on the Timer's own thread, so it posts this runnable to the image
            // view, which runs it on the UI thread where the view may be changed.
            r = new Runnable() {
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };

            TimerTask task = new TimerTask() {
                public void run() {
                    mAdImageView.post(r);
                }
            };

            if (SponsorsManager.getInstance().getSponsorCount() > 1) { // more than one sponsor so set a timer
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTimer.schedule(task, duration, duration);
                    displayBanner();
                }
            } else { // only one sponsor no need to start a timer
                displayBanner();
            }
        } else {
            mAdImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Ion loads the sponsor image from its server location straight into the view. A null sponsor
     * or a fragment no longer attached to an activity hides the view instead.
     */
    private void displayBanner() {
        if (displayedSponsor != null && getActivity() != null) {
            mAdImageView.setVisibility(View.VISIBLE);
            Ion.with(getActivity()).load(displayedSponsor.getServerLocation())
                    .intoImageView(mAdImageView);
        } else {
            mAdImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears running so a pending index scan does nothing once the fragment has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLoadSessionIndexThread != null) {
            mLoadSessionIndexThread.stopRunning();
        }
    }

    /**
     * Closes the last cursor the adapter was given and clears the static search, so a new instance
     * starts without a restored query.
     */
    @Override
    public void onDestroy() {
        isVisible = false;
        mSearchQuery = "";
        if (mStickyCursor != null && !mStickyCursor.isClosed()) {
            mStickyCursor.close();
        }
        super.onDestroy();
    }

    /**
     * Cancels sponsor rotation and clears mTimer so the next onResume can start it again;
     * isVisible turns false so later web results skip their popups.
     */
    @Override
    public void onPause() {
        r = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
        isVisible = false;

        if (mSessionRefreshLayout != null) {
            mSessionRefreshLayout.setRefreshing(false);
            mSessionRefreshLayout.destroyDrawingCache();
            mSessionRefreshLayout.clearAnimation();
        }
    }

    /**
     * Runs when the activity handles orientation changes itself, keeping the fragment alive. The
     * banner scale type follows the new orientation, and an expanded bubble strip is collapsed
     * with swipe refresh enabled again.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (isBubbleViewExpand) {
                mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                mSessionRefreshLayout.setEnabled(true);
                isBubbleViewExpand = isBubbleViewExpand ? false : true;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (isBubbleViewExpand) {
                mBubbleExpandBtn.setSymbol(getResources().getString(R.string.fa_down_arrow));
                DropDownAnimation.collapse(mBubbleCollapseView, mBubbleView.getHeight() + 60, mBubbleView.getBubbleItemHeight());
                mSessionRefreshLayout.setEnabled(true);
                isBubbleViewExpand = isBubbleViewExpand ? false : true;
            }
        }
    }

    /**
     * Reacts to a finished download by key. For the speaker, session list and session filter keys
     * it reloads the list unless all three downloads are in the failed state, re-reading the
     * dashboard filter first if none is set, then hides the progress views. Any key updates the
     * empty label and copies mQuery into mSearchQuery, so the search is re-applied on the next
     * menu rebuild.
     */
    public void dataUpdateDidFinish(String notificationKey) {
        if (notificationKey.equals("speakersListV2.0.jsp")
                || notificationKey.equals("sessionsListV2.0.jsp") || notificationKey.equals("sessionFiltersV2.0.jsp")) {
            // Example: a failed session list download with a successful speaker download still
            // reloads; only three failures skip the reload.
            if (DataUpdater.getInstance().getWebActionState("speakersListV2.0.jsp") != NativeWebAction.STATE_FAILED
                    || DataUpdater.getInstance().getWebActionState("sessionsListV2.0.jsp") != NativeWebAction.STATE_FAILED
                    || DataUpdater.getInstance().getWebActionState("sessionFiltersV2.0.jsp") != NativeWebAction.STATE_FAILED) {
                if (TextUtils.isEmpty(filterInClause)) {
                    getDashBoardFilter();
                }
                switchCursors(getNewSessionsCursor());
            }
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
            mSessionsRecyclerView.setVisibility(View.VISIBLE);
            mSessionsRecyclerView.invalidate();
            if (getActivity() != null) {
                getActivity().setProgressBarVisibility(false);
            }
        }
        updateNotAvailableLabelVisibility();
        mSearchQuery = mQuery;
    }

    /**
     * Used by the permission requests in onClick.
     */
    private final static int CALENDAR_PERMISSION_REQUEST_CODE = 112;

    /**
     * A grant does nothing further, so the user repeats the tap. A denial, or an empty result from
     * a cancelled request, shows the explanation dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showPermissionDialog(R.string.permission_calendar_msg);
                }
            }
        }
    }

    /**
     * Builds the permission message dialog with only an OK button and no listeners.
     */
    private void showPermissionDialog(int msg) {
        AttendeeAlertDialog alertDialogObj = new AttendeeAlertDialog(getActivity(), Gravity.NO_GRAVITY,
                null, R.string.permission_required, msg, "", 0,
                R.string.ok_button, 0, null, null);
    }
}
