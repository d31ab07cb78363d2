/*
 * Shows the attendee's schedule as a RecyclerView of sessions, personal appointments and exhibitor
 * appointments, read from the local store through ManagedObjectContext and filtered to one day
 * picked in a horizontal calendar strip. onActivityCreated sets the strip's date range, loads the
 * banner filter definitions and builds the adapter. Later refreshes swap the adapter's cursor
 * through ChangeCursor; they come from broadcasts, pull-to-refresh, calendar callbacks, activity
 * results and dialog choices. Card buttons lead to popups, calendar add or remove, appointment
 * status changes, and a date, time and duration picker chain that reschedules an appointment.
 * Edits are saved locally, marked dirty, and pushed by DataUpdater or by the web actions in
 * GetDataTask.
 */
package com.dranovio.attendee.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranovio.attendee.AddPersonalAppointmentActivity;
import com.dranovio.attendee.AppointmentInfoActivity;
import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.CaptureActivity;
import com.dranovio.attendee.EventInfoActivity;
import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.LoginActivity;
import com.dranovio.attendee.PersonalAppointmentInfoActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.RecyclerViewItemClickListener;
import com.dranovio.attendee.SettingsActivity;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.calendar.CalendarManager;
import com.dranovio.attendee.calendar.OnCalendarEventListener;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.GothamDatePickerDialog;
import com.dranovio.attendee.ui.GothamTimePickerDialog;
import com.dranovio.attendee.ui.HorizontalCalendarView;
import com.dranovio.attendee.ui.MyScheduleCardLayout;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.SessionCardLayout;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.webservices.AppointmentsWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.SessionFlagsWebAction;
import com.dranovio.attendee.webservices.SessionListWebAction;
import com.dranovio.attendee.webservices.SetAppointmentsWebAction;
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
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A {@link Fragment} subclass for "My Schedule".
 */
public class MyScheduleFragment extends Fragment implements OnCalendarEventListener, SwipeRefreshLayout.OnRefreshListener, HorizontalCalendarView.OnDateClickListener, WebActionDelegate {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Type code compared in performCancelOrDecline: an appointment of this type is hidden as well
     * as having its status changed when it is cancelled or declined.
     */
    private static String TYPE_PERSONAL = "p";
    /**
     * Request code used for both AddPersonalAppointmentActivity and CaptureActivity.
     * onActivityResult handles only this code, so either activity returning RESULT_OK refreshes
     * the list.
     */
    private static final int GET_CODE = 0;
    /**
     * Dialog ids understood by onCreateDialog. They share their numbers with request codes such as
     * GET_CODE, but the two sets of codes are never compared with each other.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    private static final String TOAST_MESSAGE_KEY = "toastMessage";
    static final int DURATION_DIALOG_ID = 2;
    /**
     * Cursor-backed adapter. A new one is built only in loadMyScheduleList; every other refresh
     * keeps this instance and calls ChangeCursor on it.
     */
    private MyScheduleListAdapter mSessionListAdapter;
    private ImageView adImageView = null;
    private int mTop = 0;
    /**
     * First visible row index. It is saved in onPause and before each appointment card action, and
     * loadMyScheduleList scrolls back to it only when it is still below the new row count.
     */
    private int mIndex = 0;

    LinearLayoutManager mLayoutManager;
    /**
     * Banner filter definitions filled by getBannerItemsForSession. setSessionsView reads them to
     * decide which tags appear on each session card.
     */
    FilterItem bannerFields;
    FilterItem selectedFilterItems;
    /**
     * Read only by the scroll listener: while it holds non-blank text, pull-to-refresh stays
     * disabled whatever the scroll position.
     */
    String searchQuery = "";
    AppBarLayout appbar;
    protected Sponsor displayedSponsor;

    /**
     * Sponsor rotation timer and the Runnable it posts. onPause cancels both and sets them to
     * null, so the next updateSponsor can start a fresh timer.
     */
    private Timer mTimer;
    private Runnable r = null;
    private HorizontalCalendarView horizontalCalendarView;
    /**
     * Midnight of the selected day, or null for all dates. getMyScheduleCursor turns it into a
     * 24-hour window, and setShowStartEndDate may set it to today.
     */
    private Date currentViewDate;

    private IndexableRecylerView myScheduleListView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mScheduleRefreshLayout;
    /**
     * Kept so onSaveInstanceState can cancel a refresh that is still running.
     */
    private GetDataTask mGetDataTask;

    private String mParam1;
    private String mParam2;

    /**
     * Year, month and day picked in the date dialog, then hour and minute from the time dialog.
     * The duration dialog's listener combines them into the new appointment time.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    protected String mDuration;
    private GothamDatePickerDialog datePickerDialog;
    private GothamTimePickerDialog timePickerDialog;
    private AlertDialog durationDialog;
    /**
     * NumberPicker whose value is an index into displayDurations, from 0 to 3.
     */
    private NumberPicker durationSpinner;
    /**
     * Session whose add or remove button was tapped last. actionCompleted reads it to word its
     * toast or error popup and to remove calendar events.
     */
    private Session mSelectedSession;

    /**
     * Registered in onResume for SCHEDULE_UPDATED and APPOINTMENTS_UPDATED and removed in onPause.
     * It hides the spinner and recomputes the calendar strip's range before requerying, so the
     * strip and the list agree. It then re-enables pull-to-refresh.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            mProgressBar.setVisibility(View.GONE);
            setShowStartEndDate();
            mSessionListAdapter.ChangeCursor();

            mScheduleRefreshLayout.setEnabled(true);
        }
    };

    /**
     * Shows a centred toast with the text stored under TOAST_MESSAGE_KEY, then invalidates the
     * options menu so item visibility, such as export, follows the changed schedule.
     * actionCompleted reaches it by sending a Message.
     */
    final Handler addOrRemoveFromSchHandler = new Handler() {
        public void handleMessage(Message msg) {
            String toastMessage = msg.getData().getString(TOAST_MESSAGE_KEY);
            Toast toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            getActivity().supportInvalidateOptionsMenu();
        }
    };
    /**
     * Used by the guest sign-in prompt. It opens LoginActivity with NEW_TASK and CLEAR_TOP.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Intent parentActivityIntent = new Intent(getContext(), LoginActivity.class);
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentActivityIntent);
        }
    };

    /**
     * The calendar listeners read mCalendarAlertDialog.dialog when the user taps. They are created
     * before this field is assigned, but they only run after the assignment just below them, so
     * they see the dialog they belong to.
     */
    AttendeeAlertDialog mCalendarAlertDialog, mApptActionAlertDialog = null;
    /**
     * Adapter position of the last tapped card. The calendar callbacks scroll back to it only when
     * it is smaller than the layout manager's number of attached child views; for example, with 8
     * attached views, position 12 is not restored.
     */
    int selectedPosition;

    /**
     * Appointment being rescheduled. newTime sets it, onCreateDialog reads its current times, and
     * the duration listener writes the new ones into it.
     */
    Appointment newAppointmentTime;
    AlertDialog alert = null;

    /**
     * Builds the layout manager once, in onCreate, so the same instance outlives view recreation
     * and onSaveInstanceState can always read its state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bannerFields = new FilterItem();
        currentViewDate = null;
        mLayoutManager = new LinearLayoutManager(getContext());
    }

    /**
     * Inflates the schedule layout and finds its views. The app bar lives in the host activity, so
     * it is found there and not in this fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule, container, false);
        adImageView = (ImageView) view.findViewById(R.id.ad_imageview);
        appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_myschedule);
        myScheduleListView = (IndexableRecylerView) view.findViewById(R.id.myScheduleList);
        mScheduleRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.scheduleRefreshLayout);
        mScheduleRefreshLayout.setOnRefreshListener(this);
        horizontalCalendarView = (HorizontalCalendarView) view.findViewById(R.id.horizontal_calendar_view);

        return view;
    }

    /**
     * setShowStartEndDate runs first because it can set currentViewDate to today.
     * loadMyScheduleList, called last, builds its cursor from that date, and the scroll listener
     * needs the layout manager that is attached before it.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setShowStartEndDate();
        getBannerItemsForSession();
        horizontalCalendarView.setHighlightedDate(currentViewDate);
        myScheduleListView.setLayoutManager(mLayoutManager);
        myScheduleListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first row is visible, so a downward
                // drag in the middle of the list scrolls it instead of starting a refresh.
                int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
                mScheduleRefreshLayout.setEnabled(firstItemPos == 0 ? true : false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Top edge of the first attached child. An empty or missing list counts as 0,
                // which leaves refresh enabled.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();

                if (topRowVerticalPosition >= 0 && TextUtils.isEmpty(searchQuery.trim())) {
                    mScheduleRefreshLayout.setEnabled(true);
                } else {
                    mScheduleRefreshLayout.setEnabled(false);
                }
            }
        });
        horizontalCalendarView.setDateClickListener(this);
        loadMyScheduleList();
    }

    /**
     * Queries filter definitions flagged isBanner whose type matches the SES_ pattern, ordered by
     * sequence. A guest's query excludes SES_MINE, SES_NOTE and SES_RANK, while a signed-in user's
     * exclusion list is left empty.
     */
    public void getBannerItemsForSession() {
        String Predicate = "a.isBanner=1 AND a.type";
        String notClause = "a.type";
        Predicate += " LIKE '%SES_%'";
        if (AttendeeApp.isUserAuthenticated()) {
            notClause += " NOT IN (";
        } else {
            notClause += " NOT IN ('SES_MINE','SES_NOTE','SES_RANK'";
        }
        notClause += ")";
        Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, FilterMaster.class, FilterGroup.class, notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
        // Only rows with isDrillDown 0 and isBanner 1 are kept. For SES_CAT and SES_ADD filters
        // the matching session ids are stored too, so that binding can test whether a given
        // session belongs to the filter.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                String filterType = cursor.getString(cursor.getColumnIndex("type"));
                int drillDown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
                int banner = cursor.getInt(cursor.getColumnIndex("isBanner"));
                String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
                String filterName = cursor.getString(cursor.getColumnIndex("name"));
                String filterFontUid = cursor.getString(cursor.getColumnIndex("fontUid"));
                // Looked up for every row, including rows that the drill-down and banner test then
                // skip.
                FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
                if (drillDown == 0 && banner == 1) {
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. updateSponsor creates a timer only when none exists; onPause
        // removes the timer, so resuming starts exactly one.
        updateSponsor();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranovio.attendee.SCHEDULE_UPDATED");
        filter.addAction("com.dranovio.attendee.APPOINTMENTS_UPDATED");
        AttendeeApp.addObserver(mBroadcastReceiver, filter);

        // A returning fragment requeries here, because changes made in other screens do not reach
        // an adapter that is already built.
        if (mSessionListAdapter != null)
            mSessionListAdapter.ChangeCursor();

        // The spinner shows only when the device is online, the session downloads have not both
        // finished and the list is empty. In every other case the list is shown and the spinner
        // hidden.
        if (AttendeeApp.isConnected() && sessionsAreUpdating() && mSessionListAdapter.getCursor().getCount() <= 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            Log.w("V3", "Showing off progressbar");
        } else {
            myScheduleListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the day window from currentViewDate: for a midnight value T, the filter is dateTime >
     * T AND dateTime < T + 86400000, which is 24 hours in milliseconds. Because both bounds are
     * strict, a row stamped exactly at T falls outside the window.
     */
    private Cursor getMyScheduleCursor() {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Long endTime;
        String dateFilter = "";
        if (currentViewDate != null) {
            endTime = currentViewDate.getTime() + 86400000;
            dateFilter = "dateTime>" + currentViewDate.getTime() + " AND dateTime<" + endTime;
        }

        String sessionFilterPredicate, apptFilterPredicate;
        // A null date filter tells the query not to restrict dates, which is how "all dates" is
        // shown.
        if (TextUtils.isEmpty(dateFilter)) {
            dateFilter = null;
        }

        // The first predicate passes unhidden rows of type 'p' whose status is not 5, plus all
        // unhidden type 'e' rows. The second passes unhidden rows with mine=1. Results are ordered
        // by dateTime.
        sessionFilterPredicate = "(hidden=0 AND ((type='p' AND status!=5) OR type = 'e'))";
        apptFilterPredicate = "(hidden=0 AND mine=1) ";

        Cursor myscheduleCursor = context.queryAppointmentsAndSessions(sessionFilterPredicate,
                apptFilterPredicate, "dateTime", dateFilter);
        return myscheduleCursor;
    }

    /**
     * Uses the same predicates with no date filter. setShowStartEndDate reads its first and last
     * rows to get the earliest and latest schedule times.
     */
    private Cursor getMyScheduleDatesCursor() {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        String sessionFilterPredicate, apptFilterPredicate;
        sessionFilterPredicate = "(hidden=0 AND ((type='p' AND status!=5) OR type = 'e'))";
        apptFilterPredicate = "(hidden=0 AND mine=1) ";

        Cursor myscheduleCursor = context.queryAppointmentsAndSessions(sessionFilterPredicate,
                apptFilterPredicate, "dateTime", null);
        return myscheduleCursor;
    }

    /**
     * Stops sponsor rotation, unregisters the broadcast receiver and clears the DataUpdater
     * delegate before the fragment leaves the screen. It then records the scroll position and
     * resets the refresh indicator.
     */
    @Override
    public void onPause() {
        r = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        AttendeeApp.removeObserver(mBroadcastReceiver);
        DataUpdater.getInstance().setDelegate(null);

        if (mLayoutManager != null) {
            // findFirstVisibleItemPosition gives -1 (RecyclerView.NO_POSITION) for an empty list;
            // loadMyScheduleList checks for that value before restoring.
            mIndex = mLayoutManager.findFirstVisibleItemPosition();
        }

        View v = myScheduleListView.getChildAt(0);
        mTop = (v == null) ? 0 : v.getTop();
        super.onPause();
        if (mScheduleRefreshLayout != null) {
            mScheduleRefreshLayout.setRefreshing(false);
            mScheduleRefreshLayout.destroyDrawingCache();
            mScheduleRefreshLayout.clearAnimation();
        }
    }

    /**
     * Shows the "no sessions" label only when the count is 0 and the progress spinner is hidden.
     * While data is still downloading, the spinner is shown in place of the empty message.
     */
    private void displaySessionsNotAvailableLabel(int total) {
        RelativeLayout sessionsNotAvailableLayout = (RelativeLayout) getActivity().findViewById(R.id.no_sessions_available_label);

        if (total == 0 && mProgressBar.getVisibility() != View.VISIBLE) {
            sessionsNotAvailableLayout.setVisibility(View.VISIBLE);
            myScheduleListView.setVisibility(View.GONE);
            getActivity().supportInvalidateOptionsMenu();
        } else {
            sessionsNotAvailableLayout.setVisibility(View.GONE);
            myScheduleListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the previous adapter's cursor before building a new adapter, so every cursor opened
     * here is released. Keeping the adapter and calling ChangeCursor is the lighter path used
     * elsewhere.
     */
    private void loadMyScheduleList() {
        if (mSessionListAdapter != null && mSessionListAdapter.getCursor() != null) {
            mSessionListAdapter.getCursor().close();
        }

        Cursor scheduleCursor = getMyScheduleCursor();
        mSessionListAdapter = new MyScheduleListAdapter(scheduleCursor);
        myScheduleListView.setAdapter(mSessionListAdapter);

        // With fewer than two rows, or with none, the app bar is expanded.
        if (scheduleCursor.getCount() > 0) {
            if (scheduleCursor.getCount() < 2) {
                appbar.setExpanded(true, true);
            }
            myScheduleListView.setVisibility(View.VISIBLE);
        } else {
            appbar.setExpanded(true);
        }

        // mIndex is restored only when it is below the total item count.
        if (mLayoutManager != null) {
            int count = scheduleCursor.getCount();
            if (mIndex != -1) {
                if (mIndex < count) {
                    mLayoutManager.scrollToPosition(mIndex);
                }
            }
        }
        // Runs after the adapter is set, so the list's visibility is settled by the final row
        // count.
        displaySessionsNotAvailableLabel(scheduleCursor.getCount());

        getActivity().supportInvalidateOptionsMenu();
    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Settings is shown to signed-in users. The add-personal-appointment item is hidden only when
     * the current time is later than both the show start and the show end. Export appears only
     * when the show allows it and the adapter has rows, and scanning needs a camera, the exhibitor
     * feature and a signed-in user.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (AttendeeApp.isUserAuthenticated()) {
            MenuItem item = menu.findItem(R.id.settings_menu_item);
            item.setVisible(true);
        }

        Calendar current = AttendeeCalendar.getNewCalendar();
        long startTime = Show.getShow(ManagedObjectContext.getInstance()).getShowStartDate();
        long endTime = Show.getShow(ManagedObjectContext.getInstance()).getShowEndDate();
        if (current.getTimeInMillis() > startTime && current.getTimeInMillis() > endTime) {
            MenuItem item = menu.findItem(R.id.add_personal_appt_menu_item);
            item.setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.add_personal_appt_menu_item);
            item.setVisible(true);
        }

        getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean exportCalEnabled = Show.getShow(ManagedObjectContext.getInstance()).getIsScheduleExportEnabled();

        if (mSessionListAdapter != null && exportCalEnabled)
            menu.findItem(R.id.export_to_calendar_menu_item).setVisible(mSessionListAdapter.getItemCount() > 0);

        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isMyExhibitorEnabled()
                && AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }

        menu.findItem(R.id.home_menu_item).setVisible(true);
    }

    /**
     * Both the add and the scan items start their activity with GET_CODE, so a RESULT_OK from
     * either one refreshes the list in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.add_personal_appt_menu_item:
                AppTracker.TrackEventAddScheduleMyschedule();
                Intent addPersonalAppt = new Intent(getContext(), AddPersonalAppointmentActivity.class);
                addPersonalAppt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(addPersonalAppt, GET_CODE);
                break;
            case R.id.settings_menu_item:
                Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);
                break;
            case R.id.scan_exhibitors_menu_item:
                AppTracker.TrackEventScanExhibitorMyschedule();
                Intent scanIntent = new Intent(getContext(), CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                startActivityForResult(scanIntent, GET_CODE);
                break;
            case R.id.export_to_calendar_menu_item:
                exportToCal();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return (handled);
    }


    /**
     * Returns true until both SessionListWebAction and SessionFlagsWebAction report hasExecuted.
     */
    private boolean sessionsAreUpdating() {
        boolean sessionsAreNotUpdating = SessionListWebAction.hasExecuted() && SessionFlagsWebAction.hasExecuted();

        return sessionsAreNotUpdating == false;
    }


    /**
     * The pull-to-refresh handler starts GetDataTask. From Honeycomb on it runs on
     * THREAD_POOL_EXECUTOR, and on older versions through plain execute. The task's onPostExecute
     * turns off the spinner.
     */
    @Override
    public void onRefresh() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetDataTask = new GetDataTask();
            mGetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            mGetDataTask = new GetDataTask();
            mGetDataTask.execute((Void[]) null);
        }
    }

    /**
     * A null date means the "all" choice in the strip. Storing it in currentViewDate and calling
     * ChangeCursor requeries with no date filter; a non-null date requeries for that day's 24-hour
     * window.
     */
    @Override
    public void onDateClicked(Date selectedDate) {
        if (selectedDate == null)
            AppTracker.TrackEventCalendarAllMyschedule();
        else
            AppTracker.TrackEventCalendarDateSelectionMyschedule();

        currentViewDate = selectedDate;
        mSessionListAdapter.ChangeCursor();
        getActivity().supportInvalidateOptionsMenu();

        displaySessionsNotAvailableLabel(mSessionListAdapter.getCursor().getCount());
    }

    private void updateSponsor() {
        // With one sponsor the banner is shown once and no timer runs. With several, a timer
        // rotates them every banner_rotation_duration ms, starting after one interval.
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        // The existing comment above covers rotation. A null sponsor hides the ad view and starts
        // no timer.
        if (displayedSponsor != null) {
            r = new Runnable() {
                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the banner update is posted
                    // to adImageView to run on the view's UI thread.
                    adImageView.post(r);
                }
            };
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                // Checking for null keeps a second timer from starting if onResume runs again
                // without onPause in between.
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTimer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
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
     * Loads the sponsor image from its server location into the ad view with Ion. When there is no
     * sponsor, or the fragment has no activity, as can happen when a posted rotation runs after
     * detachment, the view is hidden.
     */
    private void displayBanner() {
        if (displayedSponsor != null && getActivity() != null) {

            adImageView.setVisibility(View.VISIBLE);

            Ion.with(getActivity())
                    .load(displayedSponsor.getServerLocation())
                    .intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }


    /**
     * Handles the completion of the add or remove request started from a session card. The first
     * branch handles a result for a session that is not dirty: a server error text is shown in a
     * popup, otherwise a toast is shown and, on removal, calendar entries are deleted. The second
     * branch handles a dirty session by showing a "try again" popup and clearing the dirty flag.
     */
    @Override
    public void actionCompleted(WebAction webaction) {

        // Any popup still open for this action is closed before its result is shown.
        com.dranovio.attendee.ui.PopupManager.getInstance(getChildFragmentManager()).dismissCurrentPopup();

        if (webaction.success() && (webaction instanceof SetSessionFlagsWebAction) && !mSelectedSession.isDirty()) {
            String errorMsg = ((SetSessionFlagsWebAction) webaction).getErrorDescription(mSelectedSession.getUID());
            if (!TextUtils.isEmpty(errorMsg)) {
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_TITLE", mSelectedSession.isMine() ?
                        getString(R.string.remove_event_alert_title) : getString(R.string.add_event_alert_title));
                bundle.putString("MESSAGE_TO_SHOW", errorMsg);
                bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                PopupManager.getInstance(getChildFragmentManager()).
                        showDialogForType(PopupManager.PopupType.MESSAGE, bundle, null,
                                PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
            } else {
                Message theMessage = addOrRemoveFromSchHandler.obtainMessage();
                String toastMessage;
                // After a successful request, isMine tells whether the session was added (true) or
                // removed (false). An added session uses its own alert text when that is
                // non-empty, otherwise the default "added" toast.
                if (mSelectedSession != null && mSelectedSession.isMine()) {
                    if (mSelectedSession.getAlertmessage() != null && !mSelectedSession.getAlertmessage().equals("")) {
                        toastMessage = mSelectedSession.getAlertmessage();
                    } else {
                        toastMessage = getResources().getString(R.string.toast_session_added_to_schedule);
                    }
                }
                else {
                    toastMessage = getResources().getString(R.string.toast_session_removed_from_schedule);
                    CalendarManager cm = new CalendarManager(getContext());
                    // Removal also returns the ids of linked sessions. Each one found locally has
                    // its calendar event deleted and its event id reset to 0.
                    ArrayList<String> autogenIds = ((SetSessionFlagsWebAction) webaction).getAutogenIds();
                    for (String autogenId : autogenIds) {
                        Session autogenSession = ManagedObjectContext.getInstance().findSessionByUID(autogenId);
                        if (autogenSession != null) {
                            cm.removeEventFromCalendar(autogenSession.getCalendarEventId(), autogenId);
                            autogenSession.setCalendarEventId(0);
                        }
                    }

                    // The listener is attached only after the loop, so only the removals requested
                    // from this point on can report back to this fragment.
                    cm.setOnCalendarEventListener(this);
                    cm.removeEventFromCalendar(mSelectedSession.getCalendarEventId(), mSelectedSession.getUID());
                    mSelectedSession.setCalendarEventId(0);

                    // Saved here so the calendar event ids set to 0 are stored. The toast then
                    // goes through the handler.
                    ManagedObjectContext.getInstance().save();
                }

                Bundle messageBundle = new Bundle(1);
                messageBundle.putString(TOAST_MESSAGE_KEY, toastMessage);
                theMessage.setData(messageBundle);
                addOrRemoveFromSchHandler.sendMessage(theMessage);
            }
        } else if (webaction instanceof SetSessionFlagsWebAction && mSelectedSession.isDirty()) {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE_TITLE", mSelectedSession.isMine() ?
                    getString(R.string.remove_event_alert_title) : getString(R.string.add_event_alert_title));
            bundle.putString("MESSAGE_TO_SHOW", getString(R.string.nonetwork_try_again));
            bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
            PopupManager.getInstance(getChildFragmentManager()).
                    showDialogForType(PopupManager.PopupType.MESSAGE, bundle, null,
                            PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
            // Clearing the dirty flag and saving lets the next attempt start fresh.
            mSelectedSession.setDirty(false);
            ManagedObjectContext.getInstance().save();
        }
    }

    /**
     * The returning activity puts its confirmation text in the result Intent's action, which
     * becomes the toast text. The date range is recomputed before requerying because a new
     * appointment can widen the strip.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case GET_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Toast toast = Toast.makeText(getContext(), data.getAction(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();


                    setShowStartEndDate();

                    if (mSessionListAdapter != null) {
                        mSessionListAdapter.ChangeCursor();
                    } else {
                        loadMyScheduleList();
                    }
                }
                // The menu is invalidated for any result with GET_CODE, including cancelled ones.
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exports the whole schedule. Without WRITE_CALENDAR it only requests the permission and
     * returns, and the request is made whether or not a rationale should be shown. The user has to
     * choose export again after granting. With the permission it shows a confirmation dialog.
     */
    private void exportToCal() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            }
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // -1 is DialogInterface.BUTTON_POSITIVE. The same listener serves both
                    // buttons, so the negative button does nothing here.
                    if (-1 == which) {
                        CalendarManager cm = new CalendarManager(getContext());
                        cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                        cm.setOnCalendarEventListener(MyScheduleFragment.this);
                        dialog.dismiss();

                        // fetch sessions + appointments that are valid and accepted
                        List<Event> mSessions = new ArrayList<>();

                        // fetch sessions
                        List<Event> mSessionList = ManagedObjectContext.getInstance().getAllSessionsThatMatchPredicate("hidden=" + 0 + " mine=" + 1, "dateTime", true);

                        // fetch appointments
                        List<Event> appointmentList = ManagedObjectContext.getInstance().getAllAppointmentsThatMatchPredicate("hidden=" + 0 + " status=" + 2,"dateTime",true);

                        // When both lists are empty the empty list made above is passed on.
                        // Otherwise one list is sized for both, with sessions first and then
                        // appointments, each in dateTime order.
                        if(!mSessionList.isEmpty() || !appointmentList.isEmpty()) {
                            mSessions = new ArrayList<>(mSessionList.size() + appointmentList.size());
                            mSessions.addAll(mSessionList);
                            mSessions.addAll(appointmentList);
                        }

                        // mCalendarAlertDialog was assigned right after this listener was built,
                        // so by the time the user taps it refers to this confirmation dialog.
                        cm.exportEventsToCalendar(mSessions,TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), mCalendarAlertDialog.dialog);
                    }

                }
            };

            mCalendarAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                    null, R.string.export_calendar_alert_title, R.string.export_calendar_alert_message, "",
                    0, R.string.ok_button, R.string.cancel_button_title,
                    listener, listener);

        }
    }

    /**
     * Toggles one session in the device calendar. A calendar event id of 0 or less leads to an add
     * confirmation; any positive id leads to a remove confirmation. Both record an analytics label
     * in which "(paid/fee)" becomes "free" only when the session is eligible to add and costs less
     * than 1.00: eligible at 0.50 gives "free", while 25.00, or not eligible, gives "paid".
     */
    private void exportToCal(String sessionUID) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            }
        } else {
            Session selectedSession = Session.getSession(ManagedObjectContext.getInstance(), sessionUID, AttendeeApp.getCurrentShow());
            // Reset so a session that is not found leaves no earlier dialog in place.
            mCalendarAlertDialog = null;

            if (selectedSession != null) {
                if (selectedSession.getCalendarEventId() <= 0) {
                    AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()), getString(R.string.ui_event_category),
                            getString(R.string.button_press_action), getString(R.string.add_to_schedule_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", (selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.00)) ? "free" : "paid"));

                    AppTracker.TrackEventAddToCalendarSession(sessionUID);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (-1 == which) {
                                CalendarManager cm = new CalendarManager(getContext());
                                cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                                cm.setOnCalendarEventListener(MyScheduleFragment.this);
                                dialog.dismiss();
                                cm.addEventToCalendar(selectedSession.getUID(), selectedSession.getName(), selectedSession.getDescription(),
                                        selectedSession.getLocation(), selectedSession.getDateTime().getTime(),
                                        selectedSession.getEndDateTime().getTime(), TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), mCalendarAlertDialog.dialog, selectedSession.getCalendarEventId());
                            }
                        }
                    };
                    mCalendarAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                            null, R.string.add_calendar_event_alert_title, R.string.add_calendar_event_alert_message, "",
                            0, R.string.add, R.string.cancel_button_title,
                            listener, listener);
                } else {
                    AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()), getString(R.string.ui_event_category),
                            getString(R.string.button_press_action), getString(R.string.remove_from_calendar_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", (selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.00)) ? "free" : "paid"));

                    AppTracker.TrackEventRemoveFromCalendarSession(sessionUID);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (-1 == which) {
                                CalendarManager cm = new CalendarManager(getContext());
                                cm.setOnCalendarEventListener(MyScheduleFragment.this);
                                dialog.dismiss();
                                cm.removeEventFromCalendar(selectedSession.getCalendarEventId(), selectedSession.getUID());
                            }
                        }
                    };
                    mCalendarAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                            null, R.string.remove_event_alert_title, R.string.remove_event_calendar_alert_message, "",
                            0, R.string.remove_btn_text, R.string.cancel_button_title,
                            listener, listener);
                }

            }

        }
    }


    /**
     * Looks the uid up as an appointment first, then as a session. A match stores the event id,
     * marks the record dirty and saves. A uid matching neither is treated as the end of a
     * whole-schedule export. In every case the list is requeried and the last tapped position is
     * scrolled back when possible.
     */
    @Override
    public void onCalendarEventAdded(long eventID, String uid) {

        Appointment selAppoinment = ManagedObjectContext.getInstance().findAppointmentByUID(uid);
        Session selSession = ManagedObjectContext.getInstance().findSessionByUID(uid);

        if (selAppoinment != null) {
            AppTracker.TrackEventAddToCalendarAppointmentMyschedule();
            selAppoinment.setCalendarEventId(eventID);
            selAppoinment.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();

            Toast toast = Toast.makeText(getContext(), R.string.toast_appointment_added_to_calendar, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } else if (selSession != null) {
            AppTracker.TrackEventAddToCalendarSessionMyschedule();
            selSession.setCalendarEventId(eventID);
            selSession.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();

            Toast toast = Toast.makeText(getContext(), R.string.toast_session_added_to_calendar, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } else {
            AppTracker.TrackEventExportAllToCalendarMyschedule();
            Toast toast = Toast.makeText(getContext(), R.string.toast_export_to_calendar, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
        mSessionListAdapter.ChangeCursor();


        if (mLayoutManager != null) {
            // getChildCount counts attached views, not adapter rows, so the scroll is restored
            // only for positions below the number of views currently on screen.
            int count = mLayoutManager.getChildCount();
            if (selectedPosition != -1) {
                if (selectedPosition < count) {
                    mLayoutManager.scrollToPosition(selectedPosition);
                }
            }
        }
    }

    /**
     * Mirrors onCalendarEventAdded: an appointment is checked first, then a session. Each match
     * sets the event id to 0, marks the record dirty and saves. A uid matching neither shows a
     * "calendar not found" toast.
     */
    @Override
    public void onCalendarEventRemoved(String uid) {
        Appointment selAppoinment = ManagedObjectContext.getInstance().findAppointmentByUID(uid);

        if (selAppoinment != null) {
            selAppoinment.setCalendarEventId(0);
            selAppoinment.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();

            Toast toast = Toast.makeText(getContext(), R.string.toast_appointment_removed_from_calendar, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } else {
            AppTracker.TrackEventRemoveCalendarSessionMyschedule();
            Session selSession = ManagedObjectContext.getInstance().findSessionByUID(uid);
            if (selSession != null) {
                selSession.setCalendarEventId(0);
                selSession.setRecordDirty(true);
                ManagedObjectContext.getInstance().save();

                Toast toast = Toast.makeText(getContext(), R.string.toast_session_removed_from_calendar, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.unable_to_find_calendar, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        }
        mSessionListAdapter.ChangeCursor();

        if (mLayoutManager != null) {
            int count = mLayoutManager.getChildCount();
            if (selectedPosition != -1) {
                if (selectedPosition < count) {
                    mLayoutManager.scrollToPosition(selectedPosition);
                }
            }
        }
    }

    /**
     * Every error code leads to the same generic export error toast.
     */
    @Override
    public void onCalendarEventError(int errorCode) {
        Toast toast = Toast.makeText(getContext(), R.string.toast_export_to_calendar_error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Reports the screen name taken from the "DISPLAY_NAME" argument, so the fragment must be
     * created with arguments that hold it.
     */
    @Override
    public void onStart() {
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
        super.onStart();

    }

    /**
     * Restores the layout manager's scroll state from the key that onSaveInstanceState writes.
     */
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("KeyForLayoutManagerState");
            myScheduleListView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    /**
     * Cancels a refresh that is still running before the layout manager's state is written under
     * "KeyForLayoutManagerState".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
        }

        outState.putParcelable("KeyForLayoutManagerState", mLayoutManager.onSaveInstanceState());
    }

    /**
     * Called after each web action in GetDataTask. The key is not examined; every call requeries,
     * or builds the adapter if none exists yet.
     */
    public void dataUpdateDidFinish(String notificationKey) {
        if (mSessionListAdapter != null) {
            mSessionListAdapter.ChangeCursor();
        } else {
            loadMyScheduleList();
        }

    }

    /**
     * Cursor-backed adapter over the combined schedule query. Rows of type "s" get session cards;
     * all other rows get appointment cards. The cursor is moved to a position before each read, so
     * binding and click handling share its current position.
     */
    public class MyScheduleListAdapter extends RecyclerView.Adapter {
        private int SESSION_VIEW_TYPE = 2;
        private int MYSCHEDULE_VIEW_TYPE = 1;

        private ManagedObjectContext context = ManagedObjectContext.getInstance();
        Cursor myScheduleCursor;
        private boolean mDataValid;
        private int mRowIdColumn;
        private boolean shouldShowSession;
        private boolean isSessionRatingEnabled;


        public MyScheduleListAdapter(Cursor myScheduleCursor) {
            this.myScheduleCursor = myScheduleCursor;
            mDataValid = myScheduleCursor != null;
            // Index of the "_id" column, used by getItemId; -1 when the cursor is null.
            mRowIdColumn = mDataValid ? myScheduleCursor.getColumnIndex("_id") : -1;
            // The show's settings are read once, when the adapter is built. Only
            // loadMyScheduleList builds a new adapter, so ChangeCursor keeps the old values.
            shouldShowSession = Show.getShow(ManagedObjectContext.getInstance()).isShouldPrependSessionUid();
            isSessionRatingEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSessionRankingEnabled();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == SESSION_VIEW_TYPE) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_card_layout, parent, false);
                return new SessionsViewHolder(view);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myschedule_list_card_item, parent, false);
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SessionsViewHolder) {
                setSessionsView(holder, position);
            } else if (holder instanceof ViewHolder) {
                setMyScheduleView(holder, position);
            }
        }

        /**
         * Positions the cursor can't reach are given the appointment layout, and only type "s"
         * rows get the session layout.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isItem = myScheduleCursor.moveToPosition(position);
            int theItem;
            if (!isItem) {
                return MYSCHEDULE_VIEW_TYPE;
            } else {
                String type = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("type"));
                theItem = (type.equals("s")) ? SESSION_VIEW_TYPE : MYSCHEDULE_VIEW_TYPE;
            }
            return theItem;
        }

        @Override
        public int getItemCount() {
            return (getCursor() == null) ? 0 : getCursor().getCount();
        }

        /**
         * Row ids come from the "_id" column, with 0 for a position the cursor can't reach.
         */
        @Override
        public long getItemId(int position) {
            if ((getCursor() != null) && getCursor().moveToPosition(position)) {
                return getCursor().getLong(mRowIdColumn);
            } else {
                return 0;
            }
        }

        /**
         * Ignores its argument and always passes true.
         */
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(true);
        }

        public Cursor getCursor() {
            return myScheduleCursor;
        }

        /**
         * Requeries with the current date filter, notifies, and only then closes the old cursor,
         * so by the time it is closed the adapter already reads from the new one. The empty-state
         * label is updated last, from the new count.
         */
        public void ChangeCursor() {
            Cursor oldCursor = myScheduleCursor;
            myScheduleCursor = getMyScheduleCursor();
            notifyDataSetChanged();
            if (oldCursor != null && oldCursor != myScheduleCursor) {
                oldCursor.close();
            }

            displaySessionsNotAvailableLabel(myScheduleCursor.getCount());
        }

        /**
         * Fills an appointment card from the current row. A non-null location gets a trailing
         * newline, while a null one stays empty.
         */
        private void setMyScheduleView(final RecyclerView.ViewHolder viewHolder, final int position) {
            if (getCursor().moveToPosition(position)) {

                String title, type, location = "";
                long calendarEvent;
                int status;

                title = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("title"));
                type = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("type"));
                calendarEvent = myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("calendarEventId"));
                status = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("status"));

                if (myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) != null) {
                    location = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) + "\n";
                }

                Date startDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("dateTime")));
                Date endDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("endDateTime")));

                ((ViewHolder) viewHolder).myScheduleCardLayout.setAppointmentTitle(title);
                ((ViewHolder) viewHolder).myScheduleCardLayout.setAppointmentStartEndDate(startDate, endDate);
                ((ViewHolder) viewHolder).myScheduleCardLayout.setAppointmentLocation(location);

                int readStatus = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("read"));
                ((ViewHolder) viewHolder).myScheduleCardLayout.setReadStatus(readStatus);

                // For type "e" the exhibitor name is added to the title: a title "Demo" with
                // exhibitor name N gives "Demo N", and a null or empty title gives just "N". A row
                // whose _id is 0 gets no exhibitor lookup.
                if (type.equals("e")) {

                    String uid = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid"));
                    long AppointmentID = myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("_id"));
                    String exhibitorName = "";
                    if (AppointmentID != 0) {
                        Appointment appt = ManagedObjectContext.getInstance().findAppointmentByID(AppointmentID);
                        Exhibitor exhibitor = appt.getExhibitor();
                        if (exhibitor != null) {
                            exhibitorName = exhibitor.getName();
                        }
                    }
                    if (title == null) {
                        title = "";
                    }

                    title = (title.length() > 0) ? title + " " + exhibitorName : "" + exhibitorName;
                    ((ViewHolder) viewHolder).myScheduleCardLayout.setAppointmentTitle(title);

                } else {
                    ((ViewHolder) viewHolder).myScheduleCardLayout.setAppointmentTitle(title);
                }
                ((ViewHolder) viewHolder).myScheduleCardLayout.setAppointmentStatus(type, status);

                // Personal rows get the action, edit and calendar buttons, with the calendar
                // button's state taken from whether a calendar event id is stored. Other rows get
                // buttons chosen from the status alone.
                if (type.equals("p")) {

                    ((ViewHolder) viewHolder).myScheduleCardLayout.setPersonalInfoActionButton(status);
                    ((ViewHolder) viewHolder).myScheduleCardLayout.setPersonalInfoEditButton(status);
                    ((ViewHolder) viewHolder).myScheduleCardLayout.setPersonalInfoCalendarButton(status, calendarEvent > 0);
                } else {
                    ((ViewHolder) viewHolder).myScheduleCardLayout.setAppoinmentActionButtons(status);
                }
                ((ViewHolder) viewHolder).myScheduleCardLayout.setOnClickListener(new
                        MySessionItemClickListener(((ViewHolder) viewHolder).base, position));

                ((ViewHolder) viewHolder).myScheduleCardLayout.setActionOne(position, new
                        MySessionItemClickListener(((ViewHolder) viewHolder).base, position));

                ((ViewHolder) viewHolder).myScheduleCardLayout.setActionTwo(position, new
                        MySessionItemClickListener(((ViewHolder) viewHolder).base, position));

                ((ViewHolder) viewHolder).myScheduleCardLayout.setActionThree(position, new
                        MySessionItemClickListener(((ViewHolder) viewHolder).base, position));
            }
        }

        /**
         * Fills a session card. With the show's prepend setting on, uid "S12" and title "Intro"
         * give "S12 : Intro". When isParentPrimary is set, the parent uid is put in front, so
         * parent "P3" gives "P3 : S12 : Intro".
         */
        private void setSessionsView(final RecyclerView.ViewHolder viewHolder, final int position) {

            if (getCursor().moveToPosition(position)) {
                String sessionName;
                String location = "";

                String sessionUID = myScheduleCursor.getString(getCursor().getColumnIndex("uid"));


                if (shouldShowSession) {
                    sessionName = sessionUID + " : " + Html.fromHtml(getCursor().getString(getCursor().getColumnIndex("title")) + "");
                } else {
                    sessionName = Html.fromHtml(myScheduleCursor.getString(getCursor().getColumnIndex("title")) + "").toString();
                }

                if (getCursor().getInt(myScheduleCursor.getColumnIndex("isParentPrimary")) > 0) {
                    sessionName = myScheduleCursor.getString(getCursor().getColumnIndex("parentUid")) + " : " + sessionName;
                }
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setTitle(sessionName);

                ((SessionsViewHolder) viewHolder).sessionCardLayout.setImage(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("imageURL")));

                // The session is loaded by uid so its parent can be found. A parent's name appears
                // as green secondary text; without a parent that text is hidden.
                Session session = context.findSessionByUID(sessionUID);

                if (!TextUtils.isEmpty(session.getParentUid())) {
                    Session parentSession = context.findSessionByUID(session.getParentUid());
                    String parentSessionName = parentSession.getName();

                    ((SessionsViewHolder) viewHolder).sessionCardLayout.setSecondaryText(parentSessionName, getResources().getColor(R.color.dark_green));
                } else {
                    ((SessionsViewHolder) viewHolder).sessionCardLayout.getSecondaryText().setVisibility(View.GONE);
                }

                if (myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) != null) {
                    location = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) + "\n";
                }

                Date startDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("dateTime")));
                Date endDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("endDateTime")));
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setSessionStartEndDate(startDate, endDate);
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setSessionLocation(location);

                int sessionID = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("_id"));
                List<Speaker> speakerList = ManagedObjectContext.getInstance().findAllSpeakersForSession(sessionID);

                // Only the first speaker's full name is passed, together with the total count, so
                // the card can show one name and the number of speakers.
                if (speakerList != null && speakerList.size() > 0) {
                    String descriptionTitle = "Speakers";
                    String descriptionContent = speakerList.get(0).getFirstName() + " " + speakerList.get(0).getLastName();
                    ((SessionsViewHolder) viewHolder).sessionCardLayout.setSessionSpeakers(descriptionTitle, descriptionContent, speakerList.size());
                } else {
                    ((SessionsViewHolder) viewHolder).sessionCardLayout.hideSpeakersTextView();
                }

                // Parent sessions show their child sessions, looked up by this row's uid, and
                // other sessions hide that area.
                int isParent = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isParent"));
                if (isParent > 0) {
                    ArrayList<Session> childSessions = ManagedObjectContext.getInstance().getChildSessionsForParentSessionUID(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                    ((SessionsViewHolder) viewHolder).sessionCardLayout.setChildSessions(childSessions, getActivity());
                } else {
                    ((SessionsViewHolder) viewHolder).sessionCardLayout.hideChildSession();
                }


                int mySession = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("mine"));
                int isRateAdded = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isRateAdded"));
                int isNoteAdded = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isNoteAdded"));
                // Read as an int and compared with 1.00 below: 1 or more counts as paid, anything
                // less as free.
                int cost = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("cost"));
                int isSoldOut = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isSoldOut"));


                ((SessionsViewHolder) viewHolder).sessionCardLayout
                        .setRatingIcon(isRateAdded > 0, getResources().getString(R.string.rate), isSessionRatingEnabled);

                ((SessionsViewHolder) viewHolder).sessionCardLayout
                        .setNoteIcon(isNoteAdded > 0, getResources().getString(R.string.notes));

                ((SessionsViewHolder) viewHolder).sessionCardLayout
                        .setMyScheduleIcon(mySession, getResources().getString(R.string.my_session));

                ((SessionsViewHolder) viewHolder).sessionCardLayout
                        .setCalendarIcon(myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("calendarEventId")) > 0,
                                getResources().getString(R.string.calendar));


                // Maps a banner's display name to its font. Tags are added for mine, rated, noted,
                // sold-out and matching SES_ADD filters, plus exactly one of paid or free, and
                // only for types that bannerFields contains.
                Map<String, FilterFont> banners = new HashMap<String, FilterFont>();

                if (mySession == 1 && bannerFields.containsFilterType("SES_MINE")) {
                    FilterItem.FilterItemData MineItem = bannerFields.getFilterType("SES_MINE");
                    banners.put(MineItem.getSelectedFilterName(), MineItem.getBannerFont());
                }
                if (isRateAdded == 1 && bannerFields.containsFilterType("SES_RANK")) {
                    FilterItem.FilterItemData SesRankItem = bannerFields.getFilterType("SES_RANK");
                    banners.put(SesRankItem.getSelectedFilterName(), SesRankItem.getBannerFont());
                }
                if (isNoteAdded == 1 && bannerFields.containsFilterType("SES_NOTE")) {
                    FilterItem.FilterItemData SesNoteItem = bannerFields.getFilterType("SES_NOTE");
                    banners.put(SesNoteItem.getSelectedFilterName(), SesNoteItem.getBannerFont());
                }
                if (cost >= 1.00 && bannerFields.containsFilterType("SES_PAID")) {
                    FilterItem.FilterItemData SesPaidItem = bannerFields.getFilterType("SES_PAID");
                    banners.put(SesPaidItem.getSelectedFilterName(), SesPaidItem.getBannerFont());
                } else if (cost < 1.00 && bannerFields.containsFilterType("SES_FREE")) {
                    FilterItem.FilterItemData SesFreeItem = bannerFields.getFilterType("SES_FREE");
                    banners.put(SesFreeItem.getSelectedFilterName(), SesFreeItem.getBannerFont());
                }
                if (isSoldOut == 1 && bannerFields.containsFilterType("SES_SOLD")) {
                    FilterItem.FilterItemData SesSoldOutItem = bannerFields.getFilterType("SES_SOLD");
                    banners.put(SesSoldOutItem.getSelectedFilterName(), SesSoldOutItem.getBannerFont());
                }
                // Each SES_ADD filter adds its tag only when its stored session ids contain this
                // row's uid.
                if (bannerFields.containsFilterType("SES_ADD")) {
                    String ExhibitorUid = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid"));
                    List<FilterItem.FilterItemData> AddItemsList = bannerFields.getFilterTypes("SES_ADD");
                    for (FilterItem.FilterItemData filterItem1 : AddItemsList) {
                        if (filterItem1.mSelectedValueIds.contains(ExhibitorUid)) {
                            banners.put(filterItem1.getSelectedFilterName(), filterItem1.getBannerFont());
                        }
                    }
                }
                // Pads the map to four entries with keys "0", "1" and so on and null fonts. One
                // real tag gets three fillers, "0", "1" and "2"; with four or more tags none are
                // added.
                if (banners.size() < 4) {
                    int size = banners.size();
                    for (int k = 0; k < (4 - size); k++) {
                        banners.put("" + (k), null);
                    }
                }

                ((SessionsViewHolder) viewHolder).sessionCardLayout.setBannerCategory(banners);
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setMainInfoLayoutClickListener(position, new SessionItemClickListener(((SessionsViewHolder) viewHolder).base, position));
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setNoteIconClickListener(position, new SessionItemClickListener(((SessionsViewHolder) viewHolder).base, position));
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setRatingClickListener(position, new SessionItemClickListener(((SessionsViewHolder) viewHolder).base, position));
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setMyScheduleClickListener(position, new SessionItemClickListener(((SessionsViewHolder) viewHolder).base, position));
                ((SessionsViewHolder) viewHolder).sessionCardLayout.setCalendarClickListener(position, new SessionItemClickListener(((SessionsViewHolder) viewHolder).base, position));
            }


        }

        //update just the view of the corresponding recyclerViewId
        private void updateView(int recyclerViewItemId) {
            notifyItemChanged(recyclerViewItemId);
        }

        /**
         * Holds the root view, which click listeners take as their view, and the appointment card
         * layout inside it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View base;
            private MyScheduleCardLayout myScheduleCardLayout;

            public ViewHolder(View base) {
                super(base);
                this.base = base;
                this.myScheduleCardLayout = (MyScheduleCardLayout) base.findViewById(R.id.myScheduleCardLayout);
            }

        }

        /**
         * Holds the root view and the session card layout used to bind session rows.
         */
        public class SessionsViewHolder extends RecyclerView.ViewHolder {
            public View base;
            private SessionCardLayout sessionCardLayout;

            public SessionsViewHolder(View base) {
                super(base);
                this.base = base;
                this.sessionCardLayout = (SessionCardLayout) base.findViewById(R.id.sessionCardLayout);
            }
        }

        /**
         * Handles taps on session cards. Guests may only open details through mainLayout; any
         * other button shows a sign-in prompt. It also receives popup results through
         * onPopupDismiss.
         */
        private class SessionItemClickListener extends RecyclerViewItemClickListener implements PopupManager.PopupListener {

            public SessionItemClickListener(View view, int position) {
                super(view, position);
            }

            @Override
            public void onClick(final View v) {
                // Moves the shared cursor to this card's row first, because every read below uses
                // it.
                myScheduleCursor.moveToPosition(getPosition());
                selectedPosition = getPosition();

                if (AttendeeApp.isUserAuthenticated() || v.getId() == R.id.mainLayout) {
                    Session selectedSession = Session.getSession(ManagedObjectContext.getInstance(), myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")), AttendeeApp.getCurrentShow());

                    Bundle args = new Bundle();
                    args.putString("SESSION_UID", myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                    switch (v.getId()) {
                        case R.id.cardItemActionButtonFirst:
                            AppTracker.TrackEventRateSessionMyschedule();
                            PopupManager.getInstance(getChildFragmentManager(), MyScheduleFragment.this).
                                    showDialogForType(PopupManager.PopupType.SESSION_RATING, args, this, getPosition());
                            break;
                        case R.id.cardItemActionButtonSecond:
                            // Stored so actionCompleted can tell which session the add or remove
                            // request was for. Without WRITE_CALENDAR the add or remove popup is
                            // not shown at all; only the permission request is made.
                            mSelectedSession = selectedSession;
                            AppTracker.TrackEventRemoveSessionMyschedule();
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                        Manifest.permission.WRITE_CALENDAR)) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                                }
                            } else {
                                PopupManager.getInstance(getChildFragmentManager(), MyScheduleFragment.this).
                                        showDialogForType(PopupManager.PopupType.SESSION_ADD, args, this, getPosition());
                            }
                            break;
                        case R.id.cardItemActionButtonThird:
                            AppTracker.TrackEventSessionNotesMyschedule();
                            PopupManager.getInstance(getChildFragmentManager(), MyScheduleFragment.this).
                                    showDialogForType(PopupManager.PopupType.SESSION_NOTE, args, this, getPosition());
                            break;
                        case R.id.cardItemActionButtonFourth:
                            //export marked session to calendar
                            if (myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("mine")) > 0) {
                                MyScheduleFragment.this.exportToCal(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                            } else {
                                args.putString("MESSAGE_TITLE", getString(R.string.export_label));
                                args.putString("MESSAGE_TO_SHOW", getString(R.string.export_not_allowed_prompt));
                                args.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                                PopupManager.getInstance(getChildFragmentManager(), MyScheduleFragment.this).
                                        showDialogForType(PopupManager.PopupType.MESSAGE, args, null,
                                                PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                            }
                            break;
                        case R.id.mainLayout:
                            AppTracker.TrackEventSessionSelectionMyschedule();
                            Intent intent = new Intent(getContext(), EventInfoActivity.class);
                            intent.putExtra("session_uid", myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                            startActivity(intent);

                            // Stops a refresh spinner that may still be showing when the details
                            // screen opens.
                            mScheduleRefreshLayout.setRefreshing(false);
                            break;
                    }
                } else {
                    AttendeeAlertDialog attAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                            null, R.string.guest_login_title, R.string.guest_login_message, "",
                            0, R.string.login, R.string.cancel_button_text,
                            loginClickListener, null);
                }
            }

            /**
             * On a positive response the list is requeried and the item is redrawn by position. A
             * negative id means there is no item to update.
             */
            @Override
            public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
                if (positiveResponse) {
                    ChangeCursor();

                    if (recyclerViewItemId > -1) {
                        updateView(recyclerViewItemId);
                    }
                }
            }
        }

        /**
         * Handles taps on appointment cards. What each button does depends on the row's type ("p"
         * for personal) and its AppointmentStatus, and statuses that are not listed do nothing.
         * The scroll position is saved in mIndex first.
         */
        private class MySessionItemClickListener extends RecyclerViewItemClickListener {
            public MySessionItemClickListener(View view, int position) {
                super(view, position);
            }

            @Override
            public void onClick(View v) {
                if (myScheduleCursor.moveToPosition(getPosition())) {
                    selectedPosition = getPosition();
                    long appoinmentId = myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("_id"));
                    int status = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("status"));
                    String appoinmentUID = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid"));
                    String appoinmentType = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("type"));


                    mIndex = mLayoutManager.findFirstVisibleItemPosition();

                    switch (v.getId()) {
                        // Personal: confirmed is cancelled and cancelled-by-attendee is deleted.
                        // Other types: awaiting the attendee is declined, while confirmed or
                        // awaiting the exhibitor is cancelled. Any cancelled or declined status is
                        // deleted.
                        case R.id.cancelButton:
                            if (appoinmentType.equals("p")) {
                                switch (status) {
                                    case AppointmentStatus.CONFIRMED:
                                        cancelAppointment(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                        break;
                                    case AppointmentStatus.CANCELLED_BY_ATTENDEE:
                                        delete(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                        break;
                                }
                            } else {
                                switch (status) {
                                    case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
                                        decline(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                        break;
                                    case AppointmentStatus.CONFIRMED:
                                    case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
                                        cancelAppointment(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                        break;
                                    case AppointmentStatus.CANCELLED_BY_ATTENDEE:
                                    case AppointmentStatus.DECLINED_BY_EXHIBITOR:
                                    case AppointmentStatus.DECLINED_BY_ATTENDEE:
                                    case AppointmentStatus.CANCELLED_BY_EXHIBITOR:
                                        delete(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                        break;
                                }
                            }
                            break;
                        // A confirmed personal appointment opens the editor with GET_CODE. Every
                        // other row awaiting approval or confirmed goes through the newTime picker
                        // chain.
                        case R.id.editButton:
                            if (appoinmentType.equals("p") && status == AppointmentStatus.CONFIRMED) {
                                AppTracker.TrackEventEditAppoinmAentMyscheduleInfo(appoinmentUID);
                                Intent intent = new Intent(getContext(), AddPersonalAppointmentActivity.class);
                                intent.putExtra("appointment_id", (int) appoinmentId);
                                startActivityForResult(intent, GET_CODE);
                            } else {
                                switch (status) {
                                    case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
                                    case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
                                    case AppointmentStatus.CONFIRMED:
                                        newTime(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                        break;
                                }
                            }
                            break;
                        case R.id.calendarButton:
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR)
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                        Manifest.permission.WRITE_CALENDAR)) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                                }
                            } else {
                                // A confirmed personal appointment toggles its calendar entry
                                // according to whether an event id is stored. For other rows this
                                // button accepts the appointment, but only when it awaits the
                                // attendee's approval.
                                if (appoinmentType.equals("p") && status == AppointmentStatus.CONFIRMED) {
                                    if (myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("calendarEventId")) > 0) {
                                        removeEventCal(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                    } else {
                                        addEventCal(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                    }
                                } else {
                                    switch (status) {
                                        case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
                                            accept(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                                            break;
                                    }
                                }
                            }
                            break;
                        // Tapping the card opens the personal appointment screen for "p" rows and
                        // the exhibitor appointment screen for all others, both by integer id.
                        case R.id.myScheduleCardLayout:
                            if (appoinmentType.equals("p")) {
                                Intent intent = new Intent(getContext(), PersonalAppointmentInfoActivity.class);
                                intent.putExtra("personal_appointment_id", (int) appoinmentId);
                                startActivity(intent);
                            } else {
                                AppTracker.TrackEventAppointmentSelectionMyschedule();
                                Intent intent = new Intent(getContext(), AppointmentInfoActivity.class);
                                intent.putExtra("appointment_id", (int) appoinmentId);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh sync, run on a background thread. It first sends local appointment changes,
     * then downloads the appointments list and session flags, one after another. After each step
     * publishProgress leads to dataUpdateDidFinish, so the list refreshes three times.
     */
    private class GetDataTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            SetAppointmentsWebAction setApptsAction = SetAppointmentsWebAction.createFromContext(ManagedObjectContext.getInstance());
            setApptsAction.executeInSameThread();
            publishProgress("setAppointments.jsp");

            AppointmentsWebAction apptsAction = new AppointmentsWebAction();
            apptsAction.executeInSameThread();
            publishProgress("appointmentsList.jsp");

            SessionFlagsWebAction sessAction = new SessionFlagsWebAction();
            sessAction.executeInSameThread();
            publishProgress("sessionsFlagsV2.0_ASPS.jsp");
            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            String key = progress[0];
            dataUpdateDidFinish(key);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stops the pull-to-refresh spinner. The result is always true.
            mScheduleRefreshLayout.setRefreshing(false);

            super.onPostExecute(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only a denial is handled, with a dialog. A grant starts nothing, so the user repeats
            // the action that asked for the permission.
            case AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showPermissionDialog(R.string.permission_calendar_msg);
                }
                return;
            }

        }
    }

    /**
     * Builds a one-button notice titled "permission required" with the given message.
     */
    private void showPermissionDialog(int msg) {
        AttendeeAlertDialog attAlertDialog = new AttendeeAlertDialog(getActivity(), 0,
                null, R.string.permission_required, msg, "",
                0, R.string.ok_button, 0, null, null);
    }

    /**
     * Confirms, then adds the appointment to the device calendar. The exhibitor's description is
     * used when it is non-null, otherwise "". The analytics label puts the uid in place of
     * "(opd_id)", or " New Appointment" when the uid is null. The list is requeried right after
     * the add is requested.
     */
    private void addEventCal(final Appointment selectedAppointment) {
        if (selectedAppointment != null) {
            AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()), getString(R.string.ui_event_category),
                    getString(R.string.button_press_action), getString(R.string.add_to_calendar_track_button)
                            .replace("(opd_id)", selectedAppointment.getUID() == null ? " New Appointment" :
                                    selectedAppointment.getUID()));
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (-1 == which) {
                        CalendarManager cm = new CalendarManager(getContext());
                        cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                        cm.setOnCalendarEventListener(MyScheduleFragment.this);
                        dialog.dismiss();
                        cm.addEventToCalendar(selectedAppointment.getUID(), selectedAppointment.getTitle(), selectedAppointment.getExhibitor().getDescription() != null ? selectedAppointment.getExhibitor().getDescription() : "",
                                selectedAppointment.getLocation(), selectedAppointment.getDateTime().getTime(), selectedAppointment.getEndDateTime().getTime(), TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), mCalendarAlertDialog.dialog,
                                selectedAppointment.getCalendarEventId());
                        mSessionListAdapter.ChangeCursor();
                    }
                }
            };
            mCalendarAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                    null, R.string.add_calendar_event_alert_title, R.string.add_calendar_event_alert_message, "",
                    0, R.string.add, R.string.cancel_button_title,
                    listener, listener);
        }
    }

    /**
     * Confirms, then removes the appointment's calendar event. A return value below 1 from
     * removeEventFromCalendar shows a "can't find event" toast before the list is requeried.
     */
    private void removeEventCal(final Appointment selectedAppointment) {
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(getContext()), getString(R.string.ui_event_category),
                getString(R.string.button_press_action), getString(R.string.remove_from_calendar_track_button)
                        .replace("(opd_id)", selectedAppointment.getUID() == null ? " New Appointment" :
                                selectedAppointment.getUID()));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (-1 == which) {
                    CalendarManager cm = new CalendarManager(getContext());
                    cm.setOnCalendarEventListener(MyScheduleFragment.this);
                    int status = cm.removeEventFromCalendar(selectedAppointment.getCalendarEventId(), selectedAppointment.getUID());

                    if (status < 1) {
                        Toast toast = Toast.makeText(getContext(), R.string.add_calendar_event_error_cant_find_event, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    }
                    mSessionListAdapter.ChangeCursor();
                }
            }
        };
        mApptActionAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                null, R.string.remove_appointment_alert_title, R.string.remove_appointment_alert_message, "",
                0, R.string.remove_btn_text, R.string.cancel_button_title,
                listener, listener);
    }

    /**
     * Deletes by setting hidden and marking the record dirty, then saving. The query filters on
     * hidden=0, so the row disappears after ChangeCursor. Only the first button has a listener.
     * With two or fewer rows left, the app bar is expanded.
     */
    public void delete(final Appointment selectedAppointment) {
        if (selectedAppointment != null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                    null, R.string.delete_appointment_alert_title, R.string.delete_appointment_alert_message, "",
                    0, R.string.yes_button, R.string.no_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppTracker.TrackEventDeleteAppointmentMyschedule();
                            selectedAppointment.setHidden(true);
                            selectedAppointment.setRecordDirty(true);
                            ManagedObjectContext.getInstance().save();
                            mSessionListAdapter.ChangeCursor();
                            if (mSessionListAdapter.getCursor().getCount() <= 2) {
                                appbar.setExpanded(true, true);
                            }
                        }
                    }, null);
        }
    }

    /**
     * Asks for confirmation and leaves the status change to performCancelOrDecline.
     */
    public void cancelAppointment(final Appointment selectedAppointment) {
        if (selectedAppointment != null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                    null, R.string.cancel_appt_button, R.string.cancel_appointment_alert_message, "",
                    0, R.string.yes_button, R.string.no_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppTracker.TrackEventCancelAppointmentMyschedule();
                            performCancelOrDecline(selectedAppointment);
                        }
                    }, null);
        }
    }

    /**
     * A CONFIRMED appointment becomes CANCELLED_BY_ATTENDEE; any other status becomes
     * DECLINED_BY_ATTENDEE, so cancelling one that awaits the exhibitor's approval records a
     * decline. It is marked dirty, saved, and DataUpdater.runOnce sends it.
     */
    private void performCancelOrDecline(Appointment selectedAppointment) {
        if (selectedAppointment != null) {
            selectedAppointment.setStatus(selectedAppointment.getStatus() == AppointmentStatus.CONFIRMED ? AppointmentStatus.CANCELLED_BY_ATTENDEE : AppointmentStatus.DECLINED_BY_ATTENDEE);
            if (selectedAppointment.getType().equals(TYPE_PERSONAL)) {
                selectedAppointment.setHidden(true);
            }
            selectedAppointment.setDirty(true);
            ManagedObjectContext.getInstance().save();
            DataUpdater.getInstance().runOnce();

            mSessionListAdapter.ChangeCursor();
        }
    }

    /**
     * Confirms, then reuses performCancelOrDecline. A pending appointment is not CONFIRMED, so it
     * becomes DECLINED_BY_ATTENDEE.
     */
    public void decline(final Appointment selectedAppointment) {
        mApptActionAlertDialog = new AttendeeAlertDialog(getContext(), 0,
                null, R.string.decline_appointment_alert_title, R.string.decline_appointment_alert_message, "",
                0, R.string.yes_button, R.string.no_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performCancelOrDecline(selectedAppointment);
                    }
                },
                null);
    }

    /**
     * Confirms the appointment without a dialog, marks it dirty, saves and starts a sync. The list
     * is redrawn with notifyDataSetChanged and is not requeried.
     */
    public void accept(final Appointment selectedAppointment) {
        selectedAppointment.setStatus(AppointmentStatus.CONFIRMED);
        selectedAppointment.setDirty(true);
        ManagedObjectContext.getInstance().save();
        DataUpdater.getInstance().runOnce();

        mSessionListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the reschedule chain: date, then time, then duration. The buttons are restyled after
     * show(), because an AlertDialog's buttons only exist once it is shown.
     */
    public void newTime(final Appointment selectedAppointment) {
        if (selectedAppointment != null) {
            newAppointmentTime = selectedAppointment;
            onCreateDialog(DATE_DIALOG_ID).show();
            Button pButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Button nButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Saves the picked date and opens the time dialog, restyling its buttons after it
                // is shown.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    onCreateDialog(TIME_DIALOG_ID).show();
                    Button pButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    pButton.setBackgroundResource(R.drawable.actionbar_item_background);
                    Button nButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nButton.setBackgroundResource(R.drawable.actionbar_item_background);
                }
            };


    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Saves the picked hour and minute and opens the duration dialog, which finishes
                // the reschedule.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;

                    onCreateDialog(DURATION_DIALOG_ID).show();
                    Button pButton = durationDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    pButton.setBackgroundResource(R.drawable.actionbar_item_background);
                    Button nButton = durationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nButton.setBackgroundResource(R.drawable.actionbar_item_background);
                }
            };

    /**
     * Durations in minutes. The picker's value is an index into this array.
     */
    String[] displayDurations = {"15", "30", "45", "60"};
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        // Runs only for the Save button, -1. Picking index 2 gives "45", so the end time is start
        // + 45 × 60000 = 2,700,000 ms later. Seconds and milliseconds are not set, so they keep
        // whatever getNewCalendar returned. The appointment then goes back to awaiting the
        // exhibitor's approval and is saved, synced and requeried.
        public void onClick(DialogInterface dialog, int which) {
            if (-1 == which) {
                mDuration = displayDurations[durationSpinner.getValue()];
                Calendar selectedDateTime = AttendeeCalendar.getNewCalendar();

                selectedDateTime.set(Calendar.HOUR_OF_DAY, mHour);
                selectedDateTime.set(Calendar.MINUTE, mMinute);
                selectedDateTime.set(Calendar.DAY_OF_MONTH, mDay);
                selectedDateTime.set(Calendar.MONTH, mMonth);
                selectedDateTime.set(Calendar.YEAR, mYear);
                newAppointmentTime.setDateTime(selectedDateTime.getTime());
                newAppointmentTime.setEndDateTime(AttendeeCalendar.getDate(selectedDateTime.getTime().getTime() + (Integer.parseInt(mDuration) * 60000)));
                newAppointmentTime.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
                newAppointmentTime.setDirty(true);
                newAppointmentTime.setDateString(DateFormat.format("E, MMM dd, yyyy",
                        selectedDateTime.getTime()).toString());
                ManagedObjectContext.getInstance().save();
                DataUpdater.getInstance().runOnce();

                mSessionListAdapter.ChangeCursor();
            }
        }

    };

    /**
     * Sets the calendar strip's range from the first and last schedule times. When either is 0,
     * including an empty schedule, the show's start and end dates are used instead. If the range
     * starts today, currentViewDate becomes today's midnight; otherwise it is left as it was.
     */
    private void setShowStartEndDate() {
        Long eventstartDateTime = 0L;
        Long eventendDateTime = 0L;

        Cursor scheduleCursor = getMyScheduleDatesCursor();

        if (scheduleCursor.getCount() > 0) {
            scheduleCursor.moveToFirst();
            eventstartDateTime = scheduleCursor.getLong(scheduleCursor.getColumnIndex("dateTime"));

            scheduleCursor.moveToLast();
            eventendDateTime = scheduleCursor.getLong(scheduleCursor.getColumnIndex("dateTime"));
        }
        Date startDate, endDate;

        if (eventstartDateTime != 0 && eventendDateTime != 0) {
            startDate = AttendeeCalendar.getDate(eventstartDateTime);
            endDate = AttendeeCalendar.getDate(eventendDateTime);
        } else {
            Timestamp showStartTime = new Timestamp(Show.getShow(ManagedObjectContext.getInstance()).getShowStartDate());
            Timestamp showEndTime = new Timestamp(Show.getShow(ManagedObjectContext.getInstance()).getShowEndDate());
            startDate = AttendeeCalendar.getDate(showStartTime.getTime());
            endDate = AttendeeCalendar.getDate(showEndTime.getTime());
        }

        Calendar newAttendeeCalendar = AttendeeCalendar.getNewCalendar();
        newAttendeeCalendar.setTime(startDate);
        Calendar cal = AttendeeCalendar.getNewCalendar();
        cal.setTime(AttendeeCalendar.getCurrentDate());

        int cyear = cal.get(Calendar.YEAR);
        int cmonth = cal.get(Calendar.MONTH);
        int cdate = cal.get(Calendar.DATE);

        Calendar newCal = AttendeeCalendar.getNewCalendar();
        newCal.setTime(startDate);

        int year = newCal.get(Calendar.YEAR);
        int month = newCal.get(Calendar.MONTH);
        int date = newCal.get(Calendar.DATE);

        // Compares year, month and day with the range's start, so the strip opens on today only
        // when today is the first schedule or show day.
        if ((cyear == year) && (cmonth == month) && (cdate == date)) {
            newCal.set(Calendar.HOUR_OF_DAY, 0);
            newCal.set(Calendar.MINUTE, 0);
            newCal.set(Calendar.SECOND, 0);
            newCal.set(Calendar.MILLISECOND, 0);
            currentViewDate = newCal.getTime();
        }
        horizontalCalendarView.setMinDate(startDate);
        horizontalCalendarView.setMaxDate(endDate);
        horizontalCalendarView.setHighlightedDate(currentViewDate);
        horizontalCalendarView.generateCalendarView();
        // The cursor is closed after use because the strip keeps only the dates read from it.
        if (scheduleCursor != null) {
            scheduleCursor.close();
        }
    }

    /**
     * Builds the picker dialogs for the reschedule chain, each starting from newAppointmentTime.
     * The duration dialog uses one listener for both buttons, and that listener checks for the
     * positive button.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID: {
                Calendar calendar = AttendeeCalendar.getNewCalendar();
                calendar.setTime(newAppointmentTime.getDateTime());

                // Starts at the appointment's current hour and minute. The false argument is
                // passed to the picker's 24-hour setting.
                timePickerDialog = new GothamTimePickerDialog(getContext(),
                        mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                return timePickerDialog;
            }
            case DATE_DIALOG_ID: {
                getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                long startTime = newAppointmentTime.getDateTime().getTime();
                long endTime = newAppointmentTime.getEndDateTime().getTime();
                Calendar appt = AttendeeCalendar.getNewCalendar();
                appt.setTimeInMillis(startTime);
                Calendar showStart = AttendeeCalendar.getNewCalendar();
                Calendar nCal = AttendeeCalendar.getNewCalendar();
                Date ndate = newAppointmentTime.getDateTime();
                nCal.setTime(ndate);
                // Starts at the appointment's current date. The calendar passed along with it is a
                // fresh calendar from getNewCalendar.
                datePickerDialog = new GothamDatePickerDialog(getContext(),
                        mDateSetListener, nCal.get(Calendar.YEAR), nCal.get(Calendar.MONTH),
                        nCal.get(Calendar.DAY_OF_MONTH), showStart, null, "Request Exhibitor Appointment:");
                return datePickerDialog;
            }
            case DURATION_DIALOG_ID: {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.duration_number_picker, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setView(layout);
                alert.setPositiveButton("Save", listener);
                alert.setNegativeButton("Cancel", listener);
                durationDialog = alert.create();
                durationDialog.setTitle("Duration");
                durationSpinner = (NumberPicker) layout.findViewById(R.id.duration_minutes);
                // Shows the four duration labels for the indexes 0 to 3.
                durationSpinner.setDisplayedValues(displayDurations);
                durationSpinner.setMaxValue(displayDurations.length - 1);
                durationSpinner.setMinValue(0);
                return durationDialog;
            }
        }
        // Unknown ids get no dialog, so callers must pass one of the three ids.
        return null;
    }

    /**
     * Clears the selected date and the strip's highlight, so a new instance starts with no date
     * chosen until setShowStartEndDate decides.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        currentViewDate = null;

        horizontalCalendarView.setHighlightedDate(null);
    }
}
