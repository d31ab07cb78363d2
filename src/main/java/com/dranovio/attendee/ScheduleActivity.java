/*
 * Shows the attendee's schedule as one RecyclerView: sessions flagged mine plus exhibitor and
 * personal appointments, read from ManagedObjectContext through a single cursor and optionally
 * narrowed to one day picked on a horizontal calendar strip. MyScheduleListAdapter chooses a
 * session card or an appointment card for each row from the row's type column. Click listeners on
 * those cards open details, rating, note and add/remove popups, calendar export, or appointment
 * actions such as cancel, decline, accept, delete and reschedule. Most actions change the stored
 * model, save it, may ask DataUpdater to sync, and then call ChangeCursor, which closes the old
 * cursor and requeries using currentViewDate. Rescheduling chains three dialogs (date, time,
 * duration) that share newAppointmentTime and the mYear to mMinute fields.
 */
package com.dranovio.attendee;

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
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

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
 * <code> ScheduleActivity </code>
 *
 *         		A view class to display MySchedule(appointments and
 *         sessions).
 *
 *         Implements the following interfaces:
 *         {@link OnCalendarEventListener}
 *         {@link SwipeRefreshLayout.OnRefreshListener}
 *         {@link HorizontalCalendarView.OnDateClickListener}
 *         {@link WebActionDelegate}
 */
public class ScheduleActivity extends CSAMenuActivity implements OnCalendarEventListener, SwipeRefreshLayout.OnRefreshListener, HorizontalCalendarView.OnDateClickListener, WebActionDelegate {
    // Banner ad image view
    private ImageView adImageView = null;
    // Banner runnable if there are multiple sponsors
    private Runnable r = null;
    // Search query
    String searchQuery = "";
    // Personal appointment type
    private static String TYPE_PERSONAL = "p";
    /**
     * Pixel top of the first visible child, saved in onPause; 0 when the list has no children at
     * that moment.
     */
    private int mTop = 0;
    /**
     * Adapter position of the first visible row, saved in onPause and on appointment-card taps;
     * loadMyScheduleList scrolls back to it only when it lies inside the new list.
     */
    private int mIndex = 0;
    // Selected child position for scrolling
    int selectedPosition;
    // RecyclerView adapter
    private MyScheduleListAdapter mSessionListAdapter;
    // RecyclerView linearlayout manager
    LinearLayoutManager mLayoutManager;
    /**
     * List of schedule cards; mLayoutManager is its layout manager, and loadMyScheduleList gives
     * it a new adapter each time it runs.
     */
    private IndexableRecylerView myScheduleListView;
    /**
     * Swipe-to-refresh container: onRefresh starts GetDataTask, whose onPostExecute stops the
     * spinner, and the scroll listener enables it only when the list sits at its top.
     */
    private SwipeRefreshLayout mScheduleRefreshLayout;
    
    // Horizontal Calendar View
    private HorizontalCalendarView horizontalCalendarView;
    /**
     * Day shown in the list, taken as the start of that day; null means every day of the schedule.
     * setShowStartEndDate sets it to the start of the range's first day when today is that day.
     */
    private Date currentViewDate;
    /**
     * Shown by onResume while the first session download is pending and nothing is loaded; the
     * broadcast receiver hides it. While it is visible, displaySessionsNotAvailableLabel keeps the
     * empty label hidden.
     */
    private ProgressBar mProgressBar;
    
    // Filter Items that are banner enabled
    FilterItem bannerFields;
    FilterItem selectedFilterItems;
    // Display duration value
    String displayDurations[] = {"15","30","45","60"};
    // Alert dialog to display calendar alerts
    AttendeeAlertDialog mCalendarAlertDialog;
    // Timer for banner ad image view
    private Timer mTimer;
    /**
     * App bar that is expanded again when the list has few or no rows.
     */
    AppBarLayout appbar;
    
    /**
     * Request code for the add-appointment, scan and edit screens; onActivityResult reacts only to
     * this code.
     */
    private static final int GET_CODE = 0;
    // Selected Session
    private Session mSelectedSession;
    // Appointment duration dialog
    private AlertDialog durationDialog;
    /**
     * Bundle key under which actionCompleted passes the toast text to addOrRemoveFromSchHandler.
     */
    private static final String TOAST_MESSAGE_KEY = "toastMessage";
    // DatePicker and TimePikcer Dialog IDS
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 0;
    /**
     * Id of the duration picker, the third dialog of the reschedule chain after the date and time
     * pickers.
     */
    static final int DURATION_DIALOG_ID = 2;
    /**
     * Appointment being rescheduled. newTime sets it before the date dialog, onCreateDialog reads
     * its times, and the Save listener writes the new start, end and status into it.
     */
    Appointment newAppointmentTime;
    /**
     * Latest refresh task, kept so that onSaveInstanceState can cancel it when the activity is
     * finishing.
     */
    private GetDataTask mGetDataTask;
    // Custom DatePicker and TimePicker
    private GothamDatePickerDialog datePickerDialog;
    /**
     * Kept so onDateSet can restyle this dialog's buttons right after showDialog creates it.
     */
    private GothamTimePickerDialog timePickerDialog;
    /**
     * Holds an index from 0 to 3 into displayDurations; the duration dialog's Save button reads
     * it.
     */
    private NumberPicker durationSpinner;
    // private properties to store date and time picked through a DatePicker and TimePicker
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Chosen duration in minutes as text, always one of the displayDurations entries.
     */
    protected String mDuration;
    // Alert dialog for appointment actions
    AttendeeAlertDialog mApptActionAlertDialog = null;
    AlertDialog alert = null;

    /**
     * handle menu item click events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the items handled here; for any other item the super class decides.
        boolean bReturn = true;
        switch (item.getItemId()) {
            case R.id.home_menu_item: // Home menu item
                // Go to the home screen
                Intent homeIntent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP reuses an existing Home activity and drops the screens above it;
                // finish() closes this one as well.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                finish();
                break;
            case R.id.add_personal_appt_menu_item:
                AppTracker.TrackEventAddScheduleMyschedule();
                Intent addPersonalAppt = new Intent(this, AddPersonalAppointmentActivity.class);
                addPersonalAppt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started for a result so that onActivityResult can toast the returned text and
                // reload the list.
                startActivityForResult(addPersonalAppt, GET_CODE);
                break;
            case R.id.settings_menu_item:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
                break;
            case R.id.scan_exhibitors_menu_item:
                AppTracker.TrackEventScanExhibitorMyschedule();
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the tapped menu item's title to the scanner screen under HOME_TITLE.
                scanIntent.putExtra("HOME_TITLE",item.getTitle());
                startActivityForResult(scanIntent, GET_CODE);
                break;
            case R.id.export_to_calendar_menu_item:
                // Export all mySessions and mine appointments to native calendar
                exportToCal();
                break;

            default:
                // Items that are not handled here go to CSAMenuActivity.
                bReturn = super.onOptionsItemSelected(item);
                break;
        }
        return bReturn;
    }

    @Override
    public int getChildLayout() {
        return R.layout.schedule;
    }

    /**
     * On Create initializations
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        adImageView = (ImageView) findViewById(R.id.ad_imageview);
        // In landscape the banner is scaled to fit inside its view instead of using the layout's
        // scale type.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	 adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
       
        // Must exist before getBannerItemsForSession fills it and before any session card is
        // bound, because setSessionsView reads it for every row.
        bannerFields = new FilterItem();        
        horizontalCalendarView = (HorizontalCalendarView) findViewById(R.id.horizontal_calendar_view);
    	// Starts with all days; setShowStartEndDate below may replace this with the start of today
    	// when today is the first day of the range.
    	currentViewDate = null;
    	horizontalCalendarView.setHighlightedDate(currentViewDate);
        
        mProgressBar = (ProgressBar) findViewById(R.id.progress_myschedule);
        // Runs before loadMyScheduleList at the end of onCreate, so the first query already uses
        // any day it selects.
        setShowStartEndDate();
        getBannerItemsForSession();
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        myScheduleListView = (IndexableRecylerView) findViewById(R.id.myScheduleList);

        mScheduleRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.scheduleRefreshLayout);
        mScheduleRefreshLayout.setOnRefreshListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        myScheduleListView.setLayoutManager(mLayoutManager);
        // Both callbacks gate swipe-to-refresh: onScrolled while the list moves, and
        // onScrollStateChanged when scrolling starts or stops.
        myScheduleListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstItemPos = mLayoutManager.findFirstVisibleItemPosition();
                // Enabled only while adapter row 0 is the first visible row; scrolled so that row
                // 3 is first, refresh is disabled.
                mScheduleRefreshLayout.setEnabled(firstItemPos == 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // SwipeRefreshLayout
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                // A first child whose top is at 0 or lower on screen means the list is at its
                // start, and an empty list counts as 0. A non-blank searchQuery keeps refresh off
                // either way.
                if(topRowVerticalPosition >= 0 && TextUtils.isEmpty(searchQuery.trim()))
                	mScheduleRefreshLayout.setEnabled(true);
                else
                	mScheduleRefreshLayout.setEnabled(false);
            }
        });

        // Set listener
        horizontalCalendarView.setDateClickListener(this);
        // Load session list to the list view
        loadMyScheduleList();
    }
    
    /**
     * Collect the session filters that are shown as banners on the session cards
     */
    public void getBannerItemsForSession() {
    	// Selects filter groups flagged as banners whose type contains SES_. For guests the
    	// notClause also leaves out the SES_MINE, SES_NOTE and SES_RANK types.
    	String Predicate = "a.isBanner=1 AND a.type";
  		String notClause = "a.type";
  		Predicate           += " LIKE '%SES_%'";
	    if(AttendeeApp.isUserAuthenticated()){
			notClause += " NOT IN (";    			
		}
		else
			notClause += " NOT IN ('SES_MINE','SES_NOTE','SES_RANK'";
		notClause += ")";
		// Joins Show_FilterGroup, FilterMaster and FilterGroup, returning
		// FilterActivity.FILTER_COLUMNS for rows that match Predicate and notClause, ordered by
		// sequence.
		Cursor cursor           = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class, 
																FilterMaster.class, 
																FilterGroup.class, 
																notClause, 
																FilterActivity.FILTER_COLUMNS, 
																Predicate, 
																"sequence", 
																true);
	    // Visits every row by index; moveToPosition returns false for a position out of range, and
	    // the loop bound keeps i inside the range.
	    for (int i = 0; i < cursor.getCount(); i++) {
	         if(cursor.moveToPosition(i)) {
	        	 String filterType 			= cursor.getString(cursor.getColumnIndex("type"));              
	             int drillDown    			= cursor.getInt(cursor.getColumnIndex("isDrillDown"));
	             int banner       			= cursor.getInt(cursor.getColumnIndex("isBanner"));
		         String filterUid  			= cursor.getString(cursor.getColumnIndex("uid"));
		         String filterName 			= cursor.getString(cursor.getColumnIndex("name"));
		         String filterFontUid 		= cursor.getString(cursor.getColumnIndex("fontUid"));
		         FilterFont filterFont 		= ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);	
		         // Only banner filters without drill-down are registered, each with its type, name
		         // and font under its uid.
		         if(drillDown == 0 && banner == 1) {
		        	 bannerFields.addFilter(filterUid,filterType,filterName);
		        	 bannerFields.addBannerFilterFont(filterUid,filterName,filterFont);
		        	 // SES_CAT and SES_ADD filters also store the session ids they match;
		        	 // setSessionsView checks those ids to decide on SES_ADD banners.
		        	 if(filterType.equals("SES_CAT") || filterType.equals("SES_ADD")){
				         bannerFields.addFilterSelectedValues(filterUid,filterType,filterName,ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterUid));
		        	 }
		         }
	         }
	    }
	    // Nothing keeps this cursor after the loop, so it is closed here.
	    cursor.close();
    }
    
    /**
     * On Resume, load the appropriate data
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts banner rotation; onPause cancels the timer and clears r.
        updateSponsor();
        // Register for the listeners we need
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranovio.attendee.SCHEDULE_UPDATED");
        filter.addAction("com.dranovio.attendee.APPOINTMENTS_UPDATED");
        // Registered on every resume and removed in onPause, so these broadcasts reload the list
        // only while this screen is in front.
        AttendeeApp.addObserver(mBroadcastReceiver, filter);
        // Requeries because the data may have changed while another screen, such as a session's
        // detail page, was in front.
        if(mSessionListAdapter != null)
        	mSessionListAdapter.ChangeCursor();
        
        // The progress bar appears only when the device is online, the session list or flags have
        // not been downloaded yet, and the current cursor has no rows; in every other case the
        // list is shown.
        if(AttendeeApp.isConnected() && sessionsAreUpdating() && (mSessionListAdapter.getCursor().getCount() <= 0)) {
			// The call may be async, and no data was ever loaded, show the progress bar
			mProgressBar.setVisibility(View.VISIBLE);
			Log.w("V3", "Showing off progressbar");
        } else {
			myScheduleListView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
        
    } // End -> onResume
    
    /**
     * @return cursor of the schedule items, limited to the selected day if one is selected
     */
    private Cursor getMyScheduleCursor(){
    	// Every list cursor comes from here, through ChangeCursor or loadMyScheduleList, so the
    	// day filter below applies to both.
    	ManagedObjectContext context = ManagedObjectContext.getInstance();
    	String dateFilter = "";
    	if(currentViewDate != null){
    		// Covers one day after the selected start, exclusive at both ends. Example: a start of
    		// 1,000,000,000 ms gives endTime 1,086,400,000 and the filter dateTime>1000000000 AND
    		// dateTime<1086400000.
    		Long endTime = currentViewDate.getTime() + (long) (24 * 60 * 60 * 1000);
    		dateFilter = "dateTime>" + currentViewDate.getTime() + " AND dateTime<" + endTime;
    	}
    	Cursor cursor = null;
    	// An empty filter becomes null so that the query has no day limit.
    	if(TextUtils.isEmpty(dateFilter))
    		dateFilter = null;
    	// Appointment rows must be visible and either personal ('p') with a status other than 5,
    	// or exhibitor ('e'). Session rows must be visible and flagged mine=1. All rows come out
    	// ordered by dateTime.
    	cursor = context.queryAppointmentsAndSessions( "(hidden=0 AND ((type='p' AND status!=5) OR type = 'e'))" , "(hidden=0 AND mine=1) " , "dateTime" ,dateFilter);
    	return cursor;
    }
    
    /**
     * @return cursor of all schedule items, ordered by date
     */
    private Cursor getMyScheduleDatesCursor(){
    	// Uses the same predicates as getMyScheduleCursor but with no day filter;
    	// setShowStartEndDate reads its first and last rows as the date range.
    	Cursor cursor          = ManagedObjectContext.getInstance().queryAppointmentsAndSessions( "(hidden=0 AND ((type='p' AND status!=5) OR type = 'e'))" , "(hidden=0 AND mine=1) " , "dateTime" ,null);
    	return cursor;
    }
    /**
     * On Pause, store the first visible and the top offset of the list so it
     * can be restored when the user returns to this activity
     */
    @Override
    protected void onPause() {
    	 // Stops banner rotation: r is cleared and the timer is cancelled, and updateSponsor makes
    	 // a new timer on the next resume.
    	 r = null;
    	 if(mTimer != null) {
             mTimer.cancel();
             mTimer = null;
    	 }
    	 // Paired with addObserver in onResume. DataUpdater's delegate is also cleared while the
    	 // screen is paused.
    	 AttendeeApp.removeObserver(mBroadcastReceiver);
    	 DataUpdater.getInstance().setDelegate(null);
         if(mLayoutManager != null){
        	 // Saves the scroll row for loadMyScheduleList to restore.
        	 mIndex = mLayoutManager.findFirstVisibleItemPosition();
         }
         View v = myScheduleListView.getChildAt(0);
         mTop = (v == null) ? 0 : v.getTop();
         super.onPause();
    } //End -> onPause

    /**
     * @param total number of schedule items
     */
    private void displaySessionsNotAvailableLabel(int total){

        RelativeLayout noSessionsLabel = (RelativeLayout) findViewById(R.id.no_sessions_available_label);
        // The empty label appears only when there are no rows and the progress bar is not visible.
        // The options menu is then prepared again, which can hide the export item.
        if (total == 0 && !(mProgressBar.getVisibility() == View.VISIBLE)) {
        	noSessionsLabel.setVisibility(View.VISIBLE);
            myScheduleListView.setVisibility(View.GONE);
            supportInvalidateOptionsMenu();
        } else {
        	noSessionsLabel.setVisibility(View.GONE);
            myScheduleListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load the session list to the list view
     */
    private void loadMyScheduleList() {
        // close session cursor if not already closed
    	if (mSessionListAdapter != null && mSessionListAdapter.getCursor() != null)
        {
        	// Closes the old adapter's cursor before the adapter is replaced, because nothing else
        	// closes it.
        	mSessionListAdapter.getCursor().close();
        }
        Cursor scheduleCursor =  getMyScheduleCursor();  	
        mSessionListAdapter = new MyScheduleListAdapter(scheduleCursor);
        myScheduleListView.setAdapter(mSessionListAdapter);
        // With one row the app bar expands with animation; two or more rows leave it as it is;
        // zero rows use the single-argument setExpanded.
        if(scheduleCursor.getCount() > 0){
        	if(scheduleCursor.getCount() < 2)
        		appbar.setExpanded(true,true);
        	myScheduleListView.setVisibility(View.VISIBLE);
        }
        else{
        	appbar.setExpanded(true);
        }
        if(mLayoutManager != null){
        	int count = scheduleCursor.getCount();
        	// Restores the row saved in mIndex only if it lies within the list; -1 skips the
        	// scroll.
        	if(mIndex != -1 && mIndex < count)
        		mLayoutManager.scrollToPosition(mIndex);
        }
        displaySessionsNotAvailableLabel(scheduleCursor.getCount());
        supportInvalidateOptionsMenu();
    }

    /**
     * Handle menu visibility
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Settings are only available to signed-in users
        if (AttendeeApp.isUserAuthenticated())
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        Calendar now =  AttendeeCalendar.getNewCalendar();
        long appointmentStartDate = Show.getShow(ManagedObjectContext.getInstance()).getShowStartDate();
    	long appointmentEndDate = Show.getShow(ManagedObjectContext.getInstance()).getShowEndDate();
        // Add Personal Appointment is hidden only when now is later than both the show's start and
        // the show's end; at any earlier time it stays visible.
        if((now.getTimeInMillis() > appointmentStartDate) && (now.getTimeInMillis() > appointmentEndDate))
    		menu.findItem(R.id.add_personal_appt_menu_item).setVisible(false);
    	else
    		menu.findItem(R.id.add_personal_appt_menu_item).setVisible(true);
        getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Export is shown only when the show allows it and the list has at least one item; when
        // export is disabled, the item keeps the visibility the menu already had.
        boolean exportCalEnabled = Show.getShow(ManagedObjectContext.getInstance()).getIsScheduleExportEnabled();
        if (mSessionListAdapter != null && exportCalEnabled)
            menu.findItem(R.id.export_to_calendar_menu_item).setVisible(mSessionListAdapter.getItemCount()>0);
        // Scanning needs a camera, the show's exhibitor feature and a signed-in user; otherwise
        // the item is left as the menu defined it.
        if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)
				&& AttendeeApp.isMyExhibitorEnabled()&& AttendeeApp.isUserAuthenticated()) {
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}
        menu.findItem(R.id.home_menu_item).setVisible(true);
        return true;
    }

    /**
     * Search was requested, make sure the list has focus
     */
	@Override
	public boolean onSearchRequested() {
		// Makes the schedule list focusable and focused, then forces the soft keyboard open
		// instead of the system search dialog.
		IndexableRecylerView mSessionList = (IndexableRecylerView) findViewById(R.id.myScheduleList);
        mSessionList.setFocusable(true);
        mSessionList.requestFocus();
        // opens the keyboard:
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Don't start the search dialog
        return true;
    }
    
	/**
	 * @return true while the session list or session flags have not been loaded yet
	 */
	private boolean sessionsAreUpdating() {
	    // True if either download has never run. Example: flags done but the session list not yet
	    // gives true.
	    return !SessionListWebAction.hasExecuted() || !SessionFlagsWebAction.hasExecuted();
    }
    
	/**
	 * Callback to refresh the data
	 */
	@Override
    public void onRefresh() {
		// Each refresh creates a new GetDataTask. From Honeycomb on it runs on
		// GetDataTask.THREAD_POOL_EXECUTOR, and older versions use plain execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mGetDataTask = new GetDataTask();
			mGetDataTask.executeOnExecutor(GetDataTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute((Void[])null);
		}
    }
    
    /**
     * On Date Clicked, refresh the appropriate cursor
     */
    @Override
	public void onDateClicked(Date selectedDate) {
    	// A null date shows every day of the schedule; any other date limits the list to the 24
    	// hours starting at that instant.
    	if(selectedDate == null)
   			AppTracker.TrackEventCalendarAllMyschedule();
   		else
   			AppTracker.TrackEventCalendarDateSelectionMyschedule();
   		// Must be set before ChangeCursor, which reads it when it requeries.
   		currentViewDate = selectedDate;
   		mSessionListAdapter.ChangeCursor();
   		supportInvalidateOptionsMenu();
   		// Updates the empty label from the new cursor's row count after the menu is invalidated.
   		displaySessionsNotAvailableLabel(mSessionListAdapter.getCursor().getCount());
    }
                
    /**
     * Export all sessions and manually added appointments to native calendar
     *
     */
    private void exportToCal() {
       
        // A single listener serves both buttons and acts only on BUTTON_POSITIVE; the negative
        // button only closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    CalendarManager cm = new CalendarManager(ScheduleActivity.this);
                    cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                    cm.setOnCalendarEventListener(ScheduleActivity.this);
                    dialog.dismiss();
                    // get all my list of sessions and appointments for the calendar
                    List<Event> mSessions = new ArrayList<Event>();
                    // Loads the visible sessions and the appointments that match the given
                    // predicates, each ordered by dateTime.
                    List<Event> mSessionList = ManagedObjectContext.getInstance()
                            .getAllSessionsThatMatchPredicate("hidden=0 mine=1", "dateTime", true);
                    List<Event> appointmentList = ManagedObjectContext.getInstance()
                            .getAllAppointmentsThatMatchPredicate("hidden=0 status=2", "dateTime", true);
                    // Sessions come first, then appointments. When both lists are empty, the empty
                    // list created above is exported.
                    if (!(mSessionList.isEmpty() && appointmentList.isEmpty())) {
                        mSessions = new ArrayList<Event>(mSessionList.size()
                                + appointmentList.size());
                        mSessions.addAll(mSessionList);
                        mSessions.addAll(appointmentList);
                    }
                    // Export all my session and appointment to native calendar
                    cm.exportEventsToCalendar(mSessions, TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()),
                            mCalendarAlertDialog.dialog);
                }
            }
        };
        // mCalendarAlertDialog is assigned here before any button can be tapped, so the listener
        // above can read its dialog.
        mCalendarAlertDialog = new AttendeeAlertDialog(this,
                0, null,
                R.string.export_calendar_alert_title,
                R.string.export_calendar_alert_message, "", 0,
                R.string.ok_button, R.string.cancel_button_title, listener, listener);
    }
    /**
     * Display alert to export added or remove existing session 
     *
     */
    private void exportToCal(String speakerUID) {
        // Looks up the session by the given UID in the current show; nothing happens when no
        // session is found.
        Session selectedSession = Session.getSession(ManagedObjectContext.getInstance(),speakerUID , AttendeeApp.getCurrentShow());
        // Cleared first so that a failed lookup leaves no dialog from an earlier call.
        mCalendarAlertDialog = null;
        if (selectedSession != null) {
            // Add event to calendar
            if (selectedSession.getCalendarEventId() <= 0) {
		    	// A calendar event id of 0 or less means the add dialog is shown; a larger id
		    	// means the remove dialog. The tracking label fills (opd_id) with the session UID
		    	// and (paid/fee) with free when the session is eligible and costs less than 1.0,
		    	// else paid. Example: eligible at 0.5 gives free, and a cost of 1.0 gives paid.
		    	AnalyticUtil.sendClickEventTrack(getEasyTracker(), 
		    	    	    				 getString(R.string.ui_event_category), 
		    	    	    				 getString(R.string.button_press_action),
		    	    	    				 getString(R.string.add_to_schedule_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", (selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.0)) ? "free" : "paid"));
		    	AppTracker.TrackEventAddToCalendarSession(speakerUID);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            CalendarManager cm = new CalendarManager(ScheduleActivity.this);
                            cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                            cm.setOnCalendarEventListener(ScheduleActivity.this);
                            dialog.dismiss();
                            // Passes the session's times, the show's time zone and the current
                            // calendar event id. Results come back through this activity's
                            // OnCalendarEventListener methods, registered just above.
                            cm.addEventToCalendar(selectedSession.getUID(),
                                    selectedSession.getName(), selectedSession.getDescription(),
                                    selectedSession.getLocation(), selectedSession.getDateTime()
                                            .getTime(), selectedSession.getEndDateTime().getTime(),
                                    TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()),
                                    mCalendarAlertDialog.dialog, selectedSession.getCalendarEventId());
                        }
                    }
                };

                mCalendarAlertDialog = new AttendeeAlertDialog(this,
                        0, null,
                        R.string.add_calendar_event_alert_title,
                        R.string.add_calendar_event_alert_message, "", 0, R.string.add,
                        R.string.cancel_button_title, listener, listener);
            } else {
             // Remove event to calendar
		    	AnalyticUtil.sendClickEventTrack(getEasyTracker(), 
		    	    	    				 getString(R.string.ui_event_category), 
		    	    	    				 getString(R.string.button_press_action),
		    	    	    				 getString(R.string.remove_from_calendar_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", (selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.0)) ? "free" : "paid"));
		    	AppTracker.TrackEventRemoveFromCalendarSession(speakerUID);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            CalendarManager cm = new CalendarManager(ScheduleActivity.this);
                            cm.setOnCalendarEventListener(ScheduleActivity.this);
                            dialog.dismiss();
                            // Removes by stored event id and UID. onCalendarEventRemoved then
                            // zeroes the id on a matching appointment, or otherwise on the
                            // session.
                            cm.removeEventFromCalendar(selectedSession.getCalendarEventId(),
                                    selectedSession.getUID());
                        }
                    }
                };
                mCalendarAlertDialog = new AttendeeAlertDialog(this,
                        0, null,
                        R.string.remove_event_alert_title,
                        R.string.remove_event_calendar_alert_message, "",
                        0, R.string.remove_btn_text,
                        R.string.cancel_button_title, listener, listener);
            }
        }
    }
    
    /**
     * Handles the schedule and appointments broadcasts registered in onResume: it hides the
     * progress bar, recomputes the calendar range, requeries the list and allows swipe refresh
     * again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
 		   mProgressBar.setVisibility(View.GONE);
 		   // Runs before ChangeCursor because it may set currentViewDate, which the requery uses.
 		   setShowStartEndDate();
    	   mSessionListAdapter.ChangeCursor();
    	   mScheduleRefreshLayout.setEnabled(true);
        };
    };

    // Handler to show toast message
    final Handler addOrRemoveFromSchHandler = new Handler() {
        // Created with no explicit looper, so it runs on the thread that built the activity, the
        // main thread; actionCompleted posts toasts through it.
        public void handleMessage(Message msg) {
            String toastMessage = msg.getData().getString(TOAST_MESSAGE_KEY);
            Toast toast = Toast
                    .makeText(
                    		ScheduleActivity.this,
                            toastMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            // Prepares the menu again, since an add or remove can change which items should show.
            supportInvalidateOptionsMenu();
        }
    };
    /**
     * Attached to the guest-login prompt's login button; it opens LoginActivity and clears the
     * screens above an existing one.
     */
    private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
    	
    	@Override
        public void onClick(DialogInterface dialog, int which) {
    		Intent parentActivityIntent = new Intent(ScheduleActivity.this,
	    			LoginActivity.class);
	    	parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	    			| Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(parentActivityIntent);     	
        	
        }
   };
   /**
    * Picks the next sponsor. With more than one sponsor it starts a timer that rotates the banner;
    * with exactly one it draws it once; with none it hides the banner.
    */
   private void updateSponsor() {
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (displayedSponsor != null) {
			// Runs on the main thread through adImageView.post, moving to the next sponsor and
			// redrawing the banner.
			r = new Runnable() {
		        public void run() {
		            // Code that has the action you want to perform through timer.
		        	displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		            displayBanner();
		        }
			};
			TimerTask task = new TimerTask() {
				public void run() {
	            	// The TimerTask runs on the timer's own thread, so the view update is posted
	            	// to the main thread.
	            	adImageView.post(r); // Post the runnable that performs the action on the main thread.
				}};
			if(SponsorsManager.getInstance().getSponsorCount() > 1) { 
                // A timer that is already running is left alone, and displayBanner is not called
                // again here.
                if( mTimer == null) {
                    mTimer = new Timer();
                    // The first run waits one interval, so the sponsor drawn below stays until
                    // then.
                    mTimer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
				displayBanner();
                }
		}
		else {
				displayBanner();
		}
		} else {
			adImageView.setVisibility(View.GONE);
		}
	}
	/**
	 * hide the banner if there is no image to show
	 */
	private void displayBanner(){
		// Loads the sponsor's image from its server location into the banner through Ion; with no
		// sponsor the banner is hidden.
		if(displayedSponsor != null){	
			adImageView.setVisibility(View.VISIBLE);
			Ion.with(this)
	        .load(displayedSponsor.getServerLocation())
	        .intoImageView(adImageView);
		}else{
			adImageView.setVisibility(View.GONE);
		}
	}
	
    /* (non-Javadoc)
	 * @see com.dranovio.webservices.WebActionDelegate#actionCompleted(com.dranovio.webservices.WebAction)
	 */
	@Override
	public void actionCompleted(WebAction webaction) {
		// Any progress popup is dismissed first, whatever the action and its outcome.
		PopupManager.getInstance(getSupportFragmentManager()).dismissCurrentPopup();
		// Handles a successful SetSessionFlagsWebAction whose mSelectedSession is no longer dirty.
		// A still-dirty session goes to the else-if branch; other actions, and failed requests
		// with a clean session, only dismiss the popup. mSelectedSession is set by the session
		// card's add/remove button.
		if(webaction.success() && webaction instanceof SetSessionFlagsWebAction && !mSelectedSession.isDirty()) {
			// A non-empty error for this session is shown in a message popup, titled by whether
			// the session is now mine.
			String errorMsg = ((SetSessionFlagsWebAction)webaction).getErrorDescription(mSelectedSession.getUID());
	        if(!TextUtils.isEmpty(errorMsg)) {
	        	Bundle bundle     = new Bundle();
				bundle.putString("MESSAGE_TITLE", 
							     mSelectedSession.isMine()?getString(R.string.remove_event_alert_title):
						   							   getString(R.string.add_event_alert_title));
				bundle.putString("MESSAGE_TO_SHOW", errorMsg);
				bundle.putString("PRIMARY_ACTION_LABEL",getString(R.string.ok_button));   
				PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle,null,PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
	        } else {
	        	// Send message to handler to display the toast 
		        Message theMessage = addOrRemoveFromSchHandler.obtainMessage();
		        String toastMessage;
		        // For a session that is now mine, the toast uses its own alert message, or the
		        // default added text when that message is null or empty; any other case means the
		        // session was removed.
		        if (null != mSelectedSession && mSelectedSession.isMine()) {
		        	if(mSelectedSession.getAlertmessage() != null && (!mSelectedSession.getAlertmessage().equals(""))){
		                toastMessage = mSelectedSession.getAlertmessage();
		            }else{
		            	toastMessage = getResources().getString(R.string.toast_session_added_to_schedule);
		            }
		        } else {
		            toastMessage = getResources().getString(R.string.toast_session_removed_from_schedule);
		            // On removal, the calendar events of the sessions listed by getAutogenIds are
		            // removed and their ids set to 0, then the same happens for the selected
		            // session, and the model is saved.
		            CalendarManager cm = new CalendarManager(ScheduleActivity.this);
		            ArrayList<String> autogenIds = ((SetSessionFlagsWebAction)webaction).getAutogenIds();
		            for (String autogenId : autogenIds) {
	                    Session autogenSession = ManagedObjectContext.getInstance().findSessionByUID(autogenId);
	                    if (null != autogenSession) {
	                        cm.removeEventFromCalendar(autogenSession.getCalendarEventId(), autogenId);  
	                        autogenSession.setCalendarEventId(0);
	                    }
	                }
		            // The listener is attached only after the autogen loop, so only the selected
		            // session's removal is reported to this activity.
		            cm.setOnCalendarEventListener(ScheduleActivity.this);
		            cm.removeEventFromCalendar(mSelectedSession.getCalendarEventId(), mSelectedSession.getUID());							            
		            mSelectedSession.setCalendarEventId(0);
			        ManagedObjectContext.getInstance().save();	
		        }
		        Bundle messageBundle = new Bundle(1);
		        messageBundle.putString(TOAST_MESSAGE_KEY, toastMessage);
		        theMessage.setData(messageBundle);
		        addOrRemoveFromSchHandler.sendMessage(theMessage);
	        }
		} else if(webaction instanceof SetSessionFlagsWebAction && mSelectedSession.isDirty()) {
			// A session still dirty after the request shows the try-again message; the dirty flag
			// is then cleared and saved.
			Bundle bundle = new Bundle();
			bundle.putString("MESSAGE_TITLE", 
						     mSelectedSession.isMine()?getString(R.string.remove_event_alert_title):
					   							   getString(R.string.add_event_alert_title));
			bundle.putString("MESSAGE_TO_SHOW", getString(R.string.nonetwork_try_again));
			bundle.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
			PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, bundle,null,PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
			mSelectedSession.setDirty(false);
	        ManagedObjectContext.getInstance().save();	
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		if (requestCode == GET_CODE)
		{
			// On RESULT_OK the started activity's message comes back as the result intent's action
			// and is shown as a toast.
			if (resultCode == RESULT_OK)
			{
				// Show the message returned by the started activity
				Toast toast = Toast
						.makeText(
								ScheduleActivity.this,
								data.getAction(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				// Recomputes the calendar range first, because a new or edited appointment can
				// move the first or last schedule date.
				setShowStartEndDate();
				if (mSessionListAdapter != null) {
					mSessionListAdapter.ChangeCursor();
				} else {
					loadMyScheduleList();
				}
			}
			// Runs for any result code under GET_CODE, so the menu is prepared again even after a
			// cancel.
			supportInvalidateOptionsMenu();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Default Adapter Class for RecyclerView
     *
     */
    public class MyScheduleListAdapter extends RecyclerView.Adapter {
        // Session Cursor
        Cursor myScheduleCursor;
        // Row Id Cursor
        private int mRowIdColumn;
        // Show session UID or not
        private boolean shouldShowSession;
        // Session Ranking is Enabled or not
        private boolean isSessionRatingEnabled;
        
        /**
         * View type codes: a row whose type column is "s" uses SESSION_VIEW_TYPE, and every other
         * row uses MYSCHEDULE_VIEW_TYPE.
         */
        private int SESSION_VIEW_TYPE = 2;
        private int MYSCHEDULE_VIEW_TYPE = 1;
        
        private ManagedObjectContext context = ManagedObjectContext.getInstance();
        /**
         * False when the adapter is built with a null cursor; mRowIdColumn is then -1.
         */
        private boolean mDataValid;
        
        /**
         * Constructor to instantiate cursors
         *
         * @param myScheduleCursor
         */
        public MyScheduleListAdapter(Cursor myScheduleCursor) {
            this.myScheduleCursor = myScheduleCursor;
            mDataValid = myScheduleCursor != null;
            // Index of the _id column, used by getItemId.
            mRowIdColumn = mDataValid ? myScheduleCursor.getColumnIndex("_id") : -1;
            // Show flags are read once per adapter. Only loadMyScheduleList builds a new adapter,
            // so ChangeCursor keeps these values.
            shouldShowSession = Show.getShow(ManagedObjectContext.getInstance()).isShouldPrependSessionUid();
            isSessionRatingEnabled = Show.getShow(ManagedObjectContext.getInstance()).isSessionRankingEnabled();       
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        	if (viewType == SESSION_VIEW_TYPE) {
        		View view = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.session_card_layout,
                         parent, false);
        		return new SessionsViewHolder(view);
    	    } else {
    	    	View view = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.myschedule_list_card_item,
                         parent, false);
    	    	return new ViewHolder(view);
    	    }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	if (holder instanceof SessionsViewHolder) {
        		setSessionsView(holder, position) ;
    	    } else if (holder instanceof ViewHolder) {
    	    	setMyScheduleView(holder, position);
    	    }
        }
        
        @Override
        public int getItemViewType(int position) {
        	// Moves the shared cursor to the row. Type "s" gives a session card; any other type,
        	// or a position the cursor cannot reach, gives an appointment card.
        	return  myScheduleCursor.moveToPosition(position)? myScheduleCursor.getString(myScheduleCursor.getColumnIndex("type")).equals("s")?SESSION_VIEW_TYPE:MYSCHEDULE_VIEW_TYPE: MYSCHEDULE_VIEW_TYPE;
        }
        
		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
		 */
		@Override
		public int getItemCount() {
			return getCursor() == null ? 0 : getCursor().getCount();
		}
        
        @Override
        public long getItemId(int position) {
            // Uses the row's _id as the stable id, or 0 when there is no cursor or the position is
            // out of range.
            return getCursor() != null && getCursor().moveToPosition(position) ? getCursor().getLong(mRowIdColumn) : 0;
        }
        
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // Ignores the argument and always enables stable ids.
            super.setHasStableIds(true);
        }
        
        /**
         * Get SessionCursor
         *
         * @return
         */
        public Cursor getCursor() {
            return myScheduleCursor;
        }

        /**
         * Change SessionCursor
         */
        public void ChangeCursor() {
            // Closes the old cursor, queries a new one for currentViewDate, redraws every row and
            // updates the empty label. Most reloads in this activity go through here.
            if (myScheduleCursor != null)
                myScheduleCursor.close();
            myScheduleCursor = getMyScheduleCursor();
            notifyDataSetChanged();
            displaySessionsNotAvailableLabel(myScheduleCursor.getCount());
        }        
        
        /**
         * Populate the individual appointment row
         *
         * @param viewHolder
         * @param position
         */
        private void setMyScheduleView(RecyclerView.ViewHolder viewHolder, int position) {
        	// Binds an appointment row; a position the cursor cannot reach leaves the holder
        	// untouched.
        	if (getCursor().moveToPosition(position)) {
        		String title = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("title"));
        		String type = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("type"));
        		long calendarEvent = myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("calendarEventId"));
        		int status = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("status")); 
        		String location = "";        		
        		// A non-null location gets a trailing newline; a null location stays an empty
        		// string.
        		if(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) != null){
        			location = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) + "\n";
        		}      	

        		Date  startDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("dateTime"))); 		
        		Date  endDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("endDateTime")));
        		
        		((ViewHolder)viewHolder).myScheduleCardLayout.setAppointmentTitle(title);
        		
        		((ViewHolder)viewHolder).myScheduleCardLayout.setAppointmentStartEndDate(startDate, endDate);
        		((ViewHolder)viewHolder).myScheduleCardLayout.setAppointmentLocation(location);
        		int readStatus = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("read"));
        		((ViewHolder)viewHolder).myScheduleCardLayout.setReadStatus(readStatus);
        		
        		// Exhibitor appointments ('e') get the exhibitor's name added: title "Intro" with
        		// exhibitor name "Booth 7" gives "Intro Booth 7", and a null or empty title gives
        		// "Booth 7".
        		if (type.equals("e")) {
                    String appUID = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid"));
                    
                    long AppointmentID = myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("_id"));
                    // find appointment
                    Exhibitor exhibitor;
                    String exhibitorName = "";
                    // An _id of 0 skips the exhibitor lookup and leaves the name empty.
                    if (AppointmentID != 0) {
                        exhibitor = ManagedObjectContext.getInstance().findAppointmentByID(AppointmentID).getExhibitor();
                        if (null != exhibitor) {
                            exhibitorName = exhibitor.getName();
                        }
                    }

                    if (title == null)
                        title = "";
                    ((ViewHolder)viewHolder).myScheduleCardLayout.setAppointmentTitle(title.length() > 0 ? title + " " + exhibitorName : "" + exhibitorName);
        		}
        		else 
        			((ViewHolder)viewHolder).myScheduleCardLayout.setAppointmentTitle(title);
        		
        		((ViewHolder)viewHolder).myScheduleCardLayout.setAppointmentStatus(type,status);  
        		
        		// Personal rows ('p') get action, edit and calendar buttons set from their status,
        		// and the calendar button also from whether an event id above 0 exists. Other rows
        		// get the appointment action buttons for their status.
        		if(type.equals(TYPE_PERSONAL)) {
        			((ViewHolder)viewHolder).myScheduleCardLayout.setPersonalInfoActionButton(status);
        			((ViewHolder)viewHolder).myScheduleCardLayout.setPersonalInfoEditButton(status);
        			((ViewHolder)viewHolder).myScheduleCardLayout.setPersonalInfoCalendarButton(status,(calendarEvent > 0));
        		} 
        		else
        		{
        			((ViewHolder)viewHolder).myScheduleCardLayout.setAppoinmentActionButtons(status);
        		}
        		((ViewHolder)viewHolder).myScheduleCardLayout.setOnClickListener(new MySessionItemClickListener(((ViewHolder)viewHolder).base,position));
        		((ViewHolder)viewHolder).myScheduleCardLayout.setActionOne(position,new MySessionItemClickListener(((ViewHolder)viewHolder).base,position));
        		((ViewHolder)viewHolder).myScheduleCardLayout.setActionTwo(position,new MySessionItemClickListener(((ViewHolder)viewHolder).base,position));
        		((ViewHolder)viewHolder).myScheduleCardLayout.setActionThree(position,new MySessionItemClickListener(((ViewHolder)viewHolder).base,position));
        	}
        }

        /**
         * Populate the individual session row
         *
         * @param viewHolder
         * @param position
         */
        private void setSessionsView(RecyclerView.ViewHolder viewHolder, int position) {
        	// Binds a session row from the cursor, then uses the Session model for its parent, and
        	// the context for its speakers and child sessions.
        	if (getCursor().moveToPosition(position)) {
        		// Set title
        		String sessionUID = myScheduleCursor.getString(getCursor().getColumnIndex("uid"));
        		String sessionName;               
        		// Title example: uid "S12" and title "Keynote" give "S12 : Keynote" when UIDs are
        		// prepended. A primary parent uid "P1" then makes it "P1 : S12 : Keynote".
        		// Html.fromHtml turns any markup in the title into plain text.
        		if (shouldShowSession) {
        			sessionName = sessionUID + " : " +  
        			Html.fromHtml("" + getCursor().getString(getCursor().getColumnIndex("title")))
        			.toString();
        		} else {
        			sessionName = Html.fromHtml("" + myScheduleCursor.getString(getCursor().getColumnIndex("title")))
        			.toString();
        		}        		
        		if (getCursor().getInt(myScheduleCursor.getColumnIndex("isParentPrimary")) > 0) {
        			sessionName =  myScheduleCursor.getString(getCursor().getColumnIndex("parentUid")) + " : " + sessionName;
        		}
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setTitle(sessionName);
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setImage(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("imageURL")));
        		// Show the parent session name, if any
        		Session session = context.findSessionByUID(sessionUID);

        		// A session with a parent shows the parent's name as dark green secondary text;
        		// otherwise that text is hidden.
        		if (!TextUtils.isEmpty(session.getParentUid())) {
        			String parentSessionName  = context.findSessionByUID(session.getParentUid()).getName();
        			((SessionsViewHolder)viewHolder).sessionCardLayout.setSecondaryText(parentSessionName,getResources().getColor(R.color.dark_green));
        		} else {
        			((SessionsViewHolder)viewHolder).sessionCardLayout.getSecondaryText().setVisibility(View.GONE);
        		}

        		String location = "";        		
        		if(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) != null){
        			location = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("location")) + "\n";
        		}

        		Date  startDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("dateTime"))); 		
        		Date  endDate = new Date(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("endDateTime")));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setSessionStartEndDate(startDate, endDate);
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setSessionLocation(location);
        		// Speakers are looked up by the row's _id. The card shows the first speaker's full
        		// name and the total count, or hides the speakers line when there are none.
        		List<Speaker> speakerList = ManagedObjectContext.getInstance().findAllSpeakersForSession(myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("_id")));
        		if(speakerList != null && speakerList.size() > 0){
        			String descriptionTitle = "Speakers";
        			String descriptionContent = speakerList.get(0).getFirstName() + " " + speakerList.get(0).getLastName();
        			((SessionsViewHolder)viewHolder).sessionCardLayout.setSessionSpeakers(descriptionTitle,descriptionContent,speakerList.size());
        		}else{
        			((SessionsViewHolder)viewHolder).sessionCardLayout.hideSpeakersTextView();
        		}

        		// Show the child sessions of a parent session
        		if (getCursor().getInt(myScheduleCursor.getColumnIndex("isParent")) > 0) {        			
        			// Parent sessions show their child sessions; all other sessions hide that
        			// area.
        			ArrayList<Session>  childSessions = ManagedObjectContext.getInstance().getChildSessionsForParentSessionUID(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));        			
        			((SessionsViewHolder)viewHolder).sessionCardLayout.setChildSessions(childSessions, ScheduleActivity.this);
        		}else{
        			((SessionsViewHolder)viewHolder).sessionCardLayout.hideChildSession();
        		}
        		
        		int mySession = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("mine"));        		
        		int isRateAdded = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isRateAdded"));
        		int isNoteAdded = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isNoteAdded")); 
        		int cost = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("cost"));        
        		int isSoldOut = myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("isSoldOut")); 
        		
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setRatingIcon((isRateAdded > 0),getResources().getString(R.string.rate),isSessionRatingEnabled);
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setNoteIcon((isNoteAdded > 0),getResources().getString(R.string.notes));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setMyScheduleIcon(mySession,getResources().getString(R.string.my_session));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setCalendarIcon((myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("calendarEventId")) > 0),getResources().getString(R.string.calendar));

        		// Banner labels keyed by filter name, each with its font. A flag on the row adds
        		// its banner only if getBannerItemsForSession registered that filter type.
        		Map<String,FilterFont> banners = new HashMap<String,FilterFont>();
        		
        		if(mySession == 1 && bannerFields.containsFilterType("SES_MINE"))
        		{
        			FilterItem.FilterItemData mySesBanner = bannerFields.getFilterType("SES_MINE");
        			banners.put(mySesBanner.getSelectedFilterName(),mySesBanner.getBannerFont());
        		}
        		if(isRateAdded == 1 && bannerFields.containsFilterType("SES_RANK"))
        		{
        			FilterItem.FilterItemData rankBanner = bannerFields.getFilterType("SES_RANK");
        			banners.put(rankBanner.getSelectedFilterName(),rankBanner.getBannerFont());
        		}
        		if(isNoteAdded == 1 && bannerFields.containsFilterType("SES_NOTE"))
        		{
        			FilterItem.FilterItemData sesNoteBanner = bannerFields.getFilterType("SES_NOTE");
        			banners.put(sesNoteBanner.getSelectedFilterName(),sesNoteBanner.getBannerFont());
        		}
        		// Paid and free exclude each other: a cost of 1 or more can add SES_PAID, and
        		// anything less can add SES_FREE.
        		if(cost >= 1 && bannerFields.containsFilterType("SES_PAID"))
        		{
        			FilterItem.FilterItemData paidSesBanner = bannerFields.getFilterType("SES_PAID");
        			banners.put(paidSesBanner.getSelectedFilterName(),paidSesBanner.getBannerFont());
        		}
        		else if(cost < 1 &&  bannerFields.containsFilterType("SES_FREE"))
        		{
        			FilterItem.FilterItemData freeSesBanner = bannerFields.getFilterType("SES_FREE");
        			banners.put(freeSesBanner.getSelectedFilterName(),freeSesBanner.getBannerFont());
        		}
        		if(isSoldOut == 1 && bannerFields.containsFilterType("SES_SOLD"))
        		{
        			FilterItem.FilterItemData soldSesBanner = bannerFields.getFilterType("SES_SOLD");
        			banners.put(soldSesBanner.getSelectedFilterName(),soldSesBanner.getBannerFont());
        		}
        		// Every SES_ADD filter whose matched ids contain this row's uid adds its banner.
        		if(bannerFields.containsFilterType("SES_ADD"))
        		{
        			String ExhibitorUid = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid"));
					for (FilterItem.FilterItemData filterItem : bannerFields.getFilterTypes("SES_ADD")){
						if(filterItem.mSelectedValueIds.contains(ExhibitorUid))
			    			banners.put(filterItem.getSelectedFilterName(),filterItem.getBannerFont());
					}
        		}
        		// Fill up to four banner slots with empty entries
        		if(banners.size() < 4){
        			// Padding keys are "0", "1" and so on: one real banner gets keys 0, 1 and 2
        			// for four entries in total, and four or more banners are passed unchanged. A
        			// HashMap keeps no order, so the order of the slots is not fixed.
        			int size = banners.size();
        			for(int k =0; k < 4 - size; k ++){
        				banners.put(k+"", null);
        			}
        		}
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setBannerCategory(banners);
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setMainInfoLayoutClickListener(position,new SessionItemClickListener(((SessionsViewHolder)viewHolder).base,position));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setNoteIconClickListener(position,new SessionItemClickListener(((SessionsViewHolder)viewHolder).base,position));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setRatingClickListener(position,new SessionItemClickListener(((SessionsViewHolder)viewHolder).base,position));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setMyScheduleClickListener(position,new SessionItemClickListener(((SessionsViewHolder)viewHolder).base,position));
        		((SessionsViewHolder)viewHolder).sessionCardLayout.setCalendarClickListener(position,new SessionItemClickListener(((SessionsViewHolder)viewHolder).base,position));
        	}
        }
            
        /**
         * Redraws one row after its popup reported a change.
         */
        private void updateView(final int recyclerViewItemId) {
            notifyItemChanged(recyclerViewItemId);
        }
                
        
        /**
         * Handles taps on a session card's areas and receives the popup result for rating, notes
         * and add/remove.
         */
        private class SessionItemClickListener extends RecyclerViewItemClickListener implements PopupManager.PopupListener{
        	/**
        	 * Constructor, accepting a view and a position
        	 * @param view
        	 * @param position
        	 */
        	public SessionItemClickListener(View view, int position)
        	{
        		super(view, position);
        	}

        	/*
        	 * (non-Javadoc)
        	 * @see android.view.View.OnClickListener#onClick(android.view.View)
        	 */
        	@Override
        	public void onClick(View v) {
        		// Moves the shared cursor back to this card's row, because binding other rows
        		// moves it.
        		myScheduleCursor.moveToPosition(getPosition());
        		// Remembered so that the calendar callbacks can scroll back to this row.
        		selectedPosition = getPosition();
        		// Guests can open a session's details, but any other button shows a login prompt
        		// instead.
        		if (!AttendeeApp.isUserAuthenticated() && v.getId() != R.id.mainLayout) {
        			new AttendeeAlertDialog(ScheduleActivity.this, 0, null,
        					R.string.guest_login_title, R.string.guest_login_message, "", 0,
        					R.string.login, R.string.cancel_button_text, loginClickListener, null);
        		} else {
                    final Session selectedSession = Session.getSession(ManagedObjectContext.getInstance(),myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")) , AttendeeApp.getCurrentShow());
         			Bundle args = new Bundle();
         			args.putString("SESSION_UID", myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                    switch (v.getId()) {
                        case R.id.mainLayout:
                            AppTracker.TrackEventSessionSelectionMyschedule();
                            Intent intent = new Intent(ScheduleActivity.this,
                                    EventInfoActivity.class);
                            intent.putExtra("session_uid", myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                            startActivity(intent);
                            // Stops any refresh spinner when leaving for the detail screen.
                            mScheduleRefreshLayout.setRefreshing(false);
                            break;
                        case R.id.cardItemActionButtonFirst:
                        	AppTracker.TrackEventRateSessionMyschedule();
                        	// Passes the card position so that onPopupDismiss can redraw that row.
                        	PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.SESSION_RATING, args,this,getPosition());
                            break;
                        case R.id.cardItemActionButtonThird:
                        	AppTracker.TrackEventSessionNotesMyschedule();
                        	PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.SESSION_NOTE, args,this,getPosition());
                            break;
                        case R.id.cardItemActionButtonSecond: {
                        	// Stored for actionCompleted, which reads it when the add/remove
                        	// request finishes.
                        	mSelectedSession = selectedSession;
                        	AppTracker.TrackEventRemoveSessionMyschedule();
                        	PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.SESSION_ADD, args,this,getPosition());
                            break;
                        }
                        case R.id.cardItemActionButtonFourth: // Export to calendar
                            // Only sessions with mine above 0 can be exported; any other session
                            // gets an explanatory message popup.
                            if (myScheduleCursor.getInt(myScheduleCursor.getColumnIndex("mine")) > 0) {
                            	exportToCal(myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid")));
                            } else {
                        		args.putString("MESSAGE_TITLE", getString(R.string.export_label));
                            	args.putString("MESSAGE_TO_SHOW", getString(R.string.export_not_allowed_prompt));
                            	args.putString("PRIMARY_ACTION_LABEL", getString(R.string.ok_button));
                            	PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupManager.PopupType.MESSAGE, args,null,PopupManager.NULL_RECYCLERVIEW_ITEM_ID);
                    		}
                        break;                        
                    }
                }
        	}

			/*
			 * (non-Javadoc)
			 * @see com.dranovio.attendee.ui.PopupManager.PopupListener#onPopupDismiss(boolean, int)
			 */
			@Override
			public void onPopupDismiss(boolean positiveResponse,
					int recyclerViewItemId) {
				// A positive response requeries the list and redraws the item; a negative one
				// changes nothing.
				if (positiveResponse) {
					ChangeCursor();
					// An id of -1 or lower means there is no row to redraw.
					if(recyclerViewItemId > -1) updateView(recyclerViewItemId);
				}
				
			}

        }
        
        /**
         * Holder for session cards; base is the inflated view that the click listeners receive.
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
         * Holder for appointment cards, both personal and exhibitor.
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
		 * Handles taps on appointment cards and their cancel, edit and calendar buttons; the
		 * action depends on the row's type and status.
		 */
		private class MySessionItemClickListener extends RecyclerViewItemClickListener{
        	/**
        	 * Constructor, accepting a view and a position
        	 * @param view
        	 * @param position
        	 */
        	public MySessionItemClickListener(View view, int position)
        	{
        		super(view, position);
        	}

        	/*
        	 * (non-Javadoc)
        	 * @see android.view.View.OnClickListener#onClick(android.view.View)
        	 */
        	@Override
        	public void onClick(View v) {
        		// Reads the row at this card's position; a position the cursor cannot reach does
        		// nothing.
        		if (myScheduleCursor.moveToPosition(getPosition())) {
        		    selectedPosition = getPosition();
        			long appoinmentId = myScheduleCursor
        					.getLong(myScheduleCursor
        							.getColumnIndex("_id"));
        			int status = myScheduleCursor
        					.getInt(myScheduleCursor
        							.getColumnIndex("status"));
        			String appoinmentUID = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("uid"));
        			String appoinmentType = myScheduleCursor.getString(myScheduleCursor.getColumnIndex("type"));
        			// Saves the scroll row so that a rebuilt list can return to it.
        			mIndex = mLayoutManager.findFirstVisibleItemPosition();
                    // get the layout id

                    switch (v.getId()) {
                        case R.id.cancelButton:
                        	// Personal: a confirmed appointment is cancelled, and one cancelled by
                        	// the attendee is deleted; any other status does nothing.
                        	if (appoinmentType.equals(TYPE_PERSONAL)) {
                        		switch (status) {
		                        case AppointmentStatus.CONFIRMED:
		                            cancelAppointment(ManagedObjectContext
		                                    .getInstance()
		                                    .findAppointmentByID(appoinmentId));
		                            break;
		                        case AppointmentStatus.CANCELLED_BY_ATTENDEE:
		                            delete(ManagedObjectContext.getInstance().findAppointmentByID(
		                                    appoinmentId));
		                            break;
		                        default:
		                            break;
		                    }
                        	} else {
	                        	// Exhibitor: waiting on attendee approval is declined; waiting on
	                        	// exhibitor approval or confirmed is cancelled; declined or
	                        	// cancelled by either side is deleted.
	                        	switch (status) {
			                        case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
			                            decline(ManagedObjectContext.getInstance().findAppointmentByID(
			                                    appoinmentId));
			                            break;
			                        case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
			                        case AppointmentStatus.CONFIRMED:
			                        	cancelAppointment(ManagedObjectContext.getInstance().findAppointmentByID(
			                                    appoinmentId));
			                        	break;
			                        case AppointmentStatus.DECLINED_BY_ATTENDEE:
			                        case AppointmentStatus.DECLINED_BY_EXHIBITOR:
			                        case AppointmentStatus.CANCELLED_BY_ATTENDEE:
			                        case AppointmentStatus.CANCELLED_BY_EXHIBITOR:
			                            delete(ManagedObjectContext.getInstance().findAppointmentByID(
			                                    appoinmentId));
			                            break;
			                        default:
			                            break;
			                    }
                        	}
                            
                            break;

                        case R.id.editButton:
                        	// A confirmed personal appointment opens the edit screen for a result.
                        	// Any other appointment that is pending or confirmed starts the date,
                        	// time and duration reschedule chain.
                        	if (appoinmentType.equals(TYPE_PERSONAL) && status == AppointmentStatus.CONFIRMED) {
                        		AppTracker.TrackEventEditAppoinmAentMyscheduleInfo(appoinmentUID);
                        		Intent editIntent = new Intent(ScheduleActivity.this, AddPersonalAppointmentActivity.class);
                        		editIntent.putExtra("appointment_id", (int) appoinmentId);
                        		startActivityForResult(editIntent, GET_CODE);
                        	} else {
                        		switch (status) {
		                        case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
		                        case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
		                        case AppointmentStatus.CONFIRMED:
		                            // Get a new time/date
		                            newTime(ManagedObjectContext.getInstance().findAppointmentByID(
		                                    appoinmentId));
		                            break;
		                        default:
		                            break;
		                    }
                        	}
                            
                            break;

                        case R.id.calendarButton:
                        	// For a confirmed personal appointment this toggles the device
                        	// calendar event, removing it when an id above 0 exists and adding it
                        	// otherwise. Other appointments are only accepted, and only when
                        	// waiting on attendee approval.
                        	if (appoinmentType.equals(TYPE_PERSONAL) && status == AppointmentStatus.CONFIRMED) {
		                        if(myScheduleCursor.getLong(myScheduleCursor.getColumnIndex("calendarEventId"))>0)
		                           	removeEventCal(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
		                        else
		                           	addEventCal(ManagedObjectContext.getInstance().findAppointmentByID(appoinmentId));
                        	} else {
                        		switch (status) {
		                        case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
		                            accept(ManagedObjectContext.getInstance().findAppointmentByID(
		                                    appoinmentId));
		                            break;
		                        default:
		                            break;
		                    }
                        	}
                            
                            break;                            
                        case R.id.myScheduleCardLayout:
                        	// Tapping the card itself opens personal or exhibitor appointment
                        	// details, depending on the row's type.
                        	if (appoinmentType.equals(TYPE_PERSONAL)) {
                        		Intent intent = new Intent(ScheduleActivity.this, PersonalAppointmentInfoActivity.class);
                        		intent.putExtra("personal_appointment_id", (int) appoinmentId);
                        		startActivity(intent);
                        	} else {
	                        	AppTracker.TrackEventAppointmentSelectionMyschedule();
	                            Intent intent = new Intent(ScheduleActivity.this,
	                                    AppointmentInfoActivity.class);
	                            intent.putExtra("appointment_id", (int) appoinmentId);
	                            startActivity(intent);
                        	}
                            break;
                        default:
                            break;
                    }
        		}
        	}        	
        }
    }
    
    /**
     * @param selectedAppointment
     */
    public void cancelAppointment(final Appointment selectedAppointment) {
        // Asks for confirmation; only the Yes button has a listener, which calls
        // performCancelOrDecline.
        if (selectedAppointment != null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(this, 0, null,
                    R.string.cancel_appt_button, R.string.cancel_appointment_alert_message, "", 0,
                    R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	AppTracker.TrackEventCancelAppointmentMyschedule();
                            performCancelOrDecline(selectedAppointment);
                        }
                    }, null);
        }
    }
            
    /**
     * @param selectedAppointment
     */
    public void delete(final Appointment selectedAppointment) {
        // Asks for confirmation; only the Yes button has a listener.
        if (selectedAppointment != null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(this, 0, null,
                    R.string.delete_appointment_alert_title,
                    R.string.delete_appointment_alert_message, "", 0, R.string.yes_button,
                    R.string.no_button, new DialogInterface.OnClickListener() {
                        // yes
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	AppTracker.TrackEventDeleteAppointmentMyschedule();
                        	// Deletion is soft: the appointment is hidden, marked record-dirty,
                        	// saved, and the list is requeried.
                        	selectedAppointment.setHidden(true);
                            selectedAppointment.setRecordDirty(true);
                            ManagedObjectContext.getInstance().save();
                            mSessionListAdapter.ChangeCursor();
                            // When two or fewer rows are left, the app bar expands with animation.
                            if (mSessionListAdapter.getCursor().getCount()<=2)
                            	appbar.setExpanded(true,true);
                        }
                    }, null);
        }
    }
    /**
     * @param selectedAppointment
     */
    private void removeEventCal(final Appointment selectedAppointment) {
    	// A null UID is tracked with the label " New Appointment" in place of the id.
    	AnalyticUtil.sendClickEventTrack(getEasyTracker(), 
    				 getString(R.string.ui_event_category), 
    				 getString(R.string.button_press_action),
    				 getString(R.string.remove_from_calendar_track_button).replace("(opd_id)", selectedAppointment.getUID()==null?" New Appointment":selectedAppointment.getUID()));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    CalendarManager cm = new CalendarManager(ScheduleActivity.this);
                    cm.setOnCalendarEventListener(ScheduleActivity.this);
                    // A status below 1 is treated as the event not being found and shown in a long
                    // toast; the list is requeried either way.
                    int status = cm.removeEventFromCalendar(selectedAppointment.getCalendarEventId(),selectedAppointment.getUID());
                    if (status < 1) {
                        Toast toast = Toast.makeText(ScheduleActivity.this, R.string.add_calendar_event_error_cant_find_event,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();                        
                    }
                    mSessionListAdapter.ChangeCursor();
                }
            }
        };

        mApptActionAlertDialog = new AttendeeAlertDialog(this,
                0, null,
                R.string.remove_appointment_alert_title,
                R.string.remove_appointment_alert_message, "", 0, R.string.remove_btn_text,
                R.string.cancel_button_title, listener, listener);
    }
    /**
     * @param selectedAppointment
     */
    private void addEventCal(final Appointment selectedAppointment) {
    	if (selectedAppointment != null) {
    	AnalyticUtil.sendClickEventTrack(getEasyTracker(), 
   				 getString(R.string.ui_event_category), 
   				 getString(R.string.button_press_action),
   				 getString(R.string.add_to_calendar_track_button).replace("(opd_id)", selectedAppointment.getUID()==null?" New Appointment":selectedAppointment.getUID()));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                	CalendarManager cm = new CalendarManager(ScheduleActivity.this);
                	cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                	cm.setOnCalendarEventListener(ScheduleActivity.this);
                	dialog.dismiss();
                	cm.addEventToCalendar(selectedAppointment.getUID(),
                			selectedAppointment.getTitle(), selectedAppointment.getExhibitor().getDescription()!=null? selectedAppointment.getExhibitor().getDescription():"",
                			selectedAppointment.getLocation(),
                			selectedAppointment.getDateTime().getTime(),
                			selectedAppointment.getEndDateTime().getTime(),
                			TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()),
                			mCalendarAlertDialog.dialog, selectedAppointment.getCalendarEventId());
                	// Requeries at once; onCalendarEventAdded later stores the new event id when
                	// the calendar reports it.
                	mSessionListAdapter.ChangeCursor();
                }
            }
        };
        
        // Stored in mCalendarAlertDialog because the listener above passes that dialog to
        // addEventToCalendar.
        mCalendarAlertDialog = new AttendeeAlertDialog(this,
                0, null,
                R.string.add_calendar_event_alert_title,
                R.string.add_calendar_event_alert_message, "", 0, R.string.add,
                R.string.cancel_button_title, listener, listener);
    	}
    }
    
    /**
     * On Create Dialog, show the appropriate dialog box 
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Activity.showDialog calls this only once per id and reuses the dialog afterwards, so the
    	// initial values come from the appointment that was current at the first call.
    	Dialog dialog = null;
        switch (id) {
            case TIME_DIALOG_ID:
                // set time picker as current time
            	Calendar initialDate = AttendeeCalendar.getNewCalendar();
            	// The time picker opens on the hour and minute of the appointment's current start.
            	initialDate.setTime(newAppointmentTime.getDateTime());
                timePickerDialog = new GothamTimePickerDialog(this, mTimeSetListener,
                        initialDate.get(Calendar.HOUR_OF_DAY), initialDate.get(Calendar.MINUTE),
                        false);
                dialog = timePickerDialog;
                break;

            case DURATION_DIALOG_ID:
            	// Duration picker: indexes 0 to 3 show 15, 30, 45 and 60 minutes. Both buttons go
            	// to the shared listener, which acts only on Save.
            	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.duration_number_picker, null);
            	AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this); 
                builder.setView(layout);
                builder.setPositiveButton("Save", listener);
                builder.setNegativeButton("Cancel", listener);
                durationDialog = builder.create();
                durationDialog.setTitle("Duration");
                durationSpinner = (NumberPicker) layout.findViewById(R.id.duration_minutes);
                // The range 0 to 3 matches the four displayed values.
                durationSpinner.setDisplayedValues(displayDurations);
                durationSpinner.setMaxValue(3);
                durationSpinner.setMinValue(0);
                dialog = durationDialog;
            	break;
                
            case DATE_DIALOG_ID:
                // set date picker as current date
                getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // The date picker opens on the year, month and day of the appointment's current
                // start.
                long appointmentStartDate = newAppointmentTime.getDateTime().getTime();
                long appointmentEndDate = newAppointmentTime.getEndDateTime().getTime();
                Calendar now =  AttendeeCalendar.getNewCalendar();
                now.setTimeInMillis(appointmentStartDate);
                Calendar minCalendar =  AttendeeCalendar.getNewCalendar();
                
                Calendar apptDate =  AttendeeCalendar.getNewCalendar();
                apptDate.setTime(newAppointmentTime.getDateTime());
                datePickerDialog = new GothamDatePickerDialog(this, mDateSetListener,
                        apptDate.get(Calendar.YEAR), apptDate.get(Calendar.MONTH),
                        apptDate.get(Calendar.DAY_OF_MONTH), minCalendar, null, "Request Exhibitor Appointment:");
                dialog = datePickerDialog;
                break;
        }
        return dialog;
    }
    /**
     * On Date Set Listener
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Step one of the reschedule chain: stores the picked date, then opens the time picker.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            showDialog(TIME_DIALOG_ID);
            // The buttons are restyled after showDialog, once the dialog exists.
            Button pButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Button nButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
    };
    /**
     * On Time Set listener
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        // Step two: stores the picked time, then opens the duration picker.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            showDialog(DURATION_DIALOG_ID);
            Button pButton = durationDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pButton.setBackgroundResource(R.drawable.actionbar_item_background);
            Button nButton = durationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nButton.setBackgroundResource(R.drawable.actionbar_item_background);
        }
    };   
    
    /**
     * On Accept listener
     */
    DialogInterface.OnClickListener listener =
    		   new DialogInterface.OnClickListener() {
    		    // Step three, on Save: combines the stored date and time into the start, sets the
    		    // end from the chosen minutes, marks the appointment as waiting on exhibitor
    		    // approval and dirty, saves it, and asks DataUpdater for one run. Example: 14:30
    		    // with index 2 ("45") ends 2,700,000 ms later, at 15:15.
    		    public void onClick(DialogInterface dialog, int which) {
    		        if (DialogInterface.BUTTON_POSITIVE == which) {
    		        	mDuration = displayDurations[durationSpinner.getValue()];
                    	Calendar calendar = AttendeeCalendar.getNewCalendar();
                    	calendar.set(Calendar.HOUR_OF_DAY, mHour);
                    	calendar.set(Calendar.MINUTE, mMinute);
                    	calendar.set(Calendar.DAY_OF_MONTH, mDay);
                    	calendar.set(Calendar.MONTH, mMonth);
                    	calendar.set(Calendar.YEAR, mYear);
                    	newAppointmentTime.setDateTime(calendar.getTime());
                    	newAppointmentTime.setEndDateTime(AttendeeCalendar.getDate(calendar.getTime().getTime() + Integer.parseInt(mDuration) * 60000));
                    	newAppointmentTime.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
                        newAppointmentTime.setDirty(true);
                        // Stores the start as text in the pattern E, MMM dd, yyyy: abbreviated
                        // weekday and month, two-digit day and four-digit year.
                        newAppointmentTime.setDateString(DateFormat.format("E, MMM dd, yyyy", calendar.getTime()).toString());
                        ManagedObjectContext.getInstance().save();
                        DataUpdater.getInstance().runOnce();
                        mSessionListAdapter.ChangeCursor();
                        
                    }
    		    }
    };	
    
    /**
     * @param selectedAppointment
     */
    private void performCancelOrDecline(final Appointment selectedAppointment) {
        if (selectedAppointment != null) {
        	// A confirmed appointment becomes cancelled by the attendee; any other becomes
        	// declined by the attendee. Personal appointments are also hidden.
        	selectedAppointment.setStatus(selectedAppointment.getStatus()==AppointmentStatus.CONFIRMED?AppointmentStatus.CANCELLED_BY_ATTENDEE:AppointmentStatus.DECLINED_BY_ATTENDEE);
        	if (selectedAppointment.getType().equals(TYPE_PERSONAL))
        		selectedAppointment.setHidden(true);
            selectedAppointment.setDirty(true);
            ManagedObjectContext.getInstance().save();
            // Saved first, then DataUpdater runs once, then the list is requeried.
            DataUpdater.getInstance().runOnce();
            mSessionListAdapter.ChangeCursor();
        }
    }
    
    /**
     * @param selectedAppointment
     */
    public void decline(final Appointment selectedAppointment) {
        // The positive button goes to performCancelOrDecline. From the list, decline is reached
        // only for appointments waiting on attendee approval, so they become declined by the
        // attendee.
        mApptActionAlertDialog = new AttendeeAlertDialog(this, 0, null,
                R.string.decline_appointment_alert_title,
                R.string.decline_appointment_alert_message, "", 0, R.string.yes_button,
                R.string.no_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	 performCancelOrDecline(selectedAppointment);
                    }
                }, null);
    }
    
    /**
     * @param selectedAppointment
     */
    public void accept(final Appointment selectedAppointment) {
    	// Accepting needs no confirmation: the status becomes confirmed, and the appointment is
    	// marked dirty, saved, synced once and the list requeried.
    	selectedAppointment.setStatus(AppointmentStatus.CONFIRMED);
        selectedAppointment.setDirty(true);
        ManagedObjectContext.getInstance().save();
        DataUpdater.getInstance().runOnce();
        mSessionListAdapter.ChangeCursor();
    }
    
    /**
     * @param selectedAppointment
     */
    public void newTime(Appointment selectedAppointment) {
       if (selectedAppointment != null) {
    		// Set before showDialog, because onCreateDialog reads its times.
    		newAppointmentTime = selectedAppointment;
    		showDialog(DATE_DIALOG_ID);
    		Button pButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    		pButton.setBackgroundResource(R.drawable.actionbar_item_background);
    		Button nButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    		nButton.setBackgroundResource(R.drawable.actionbar_item_background);
    	}      
        
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the day selection and closes the adapter's cursor after super.onDestroy.
		currentViewDate = null;
		horizontalCalendarView.setHighlightedDate(null);
		if (mSessionListAdapter != null && mSessionListAdapter.getCursor() != null)
			mSessionListAdapter.getCursor().close();
	}
	/* (non-Javadoc)
	 * @see com.dranovio.attendee.calendar.OnCalendarEventListener#onCalendarEventAdded(long, java.lang.String)
	 */
	@Override
	public void onCalendarEventAdded(long eventID,
			String uid) {
        // The uid is tried first as an appointment, then as a session. When neither matches, the
        // call is taken as the end of an export-all and only a toast is shown.
        Appointment selAppoinment = ManagedObjectContext.getInstance().findAppointmentByUID(uid);
        Session selSession = ManagedObjectContext.getInstance().findSessionByUID(uid);
        if (selAppoinment != null) {
        	AppTracker.TrackEventAddToCalendarAppointmentMyschedule();
            selAppoinment.setCalendarEventId(eventID);
            selAppoinment.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
            // display toast
            Toast toast = Toast.makeText(ScheduleActivity.this, R.string.toast_appointment_added_to_calendar,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } else if (selSession != null){
        	AppTracker.TrackEventAddToCalendarSessionMyschedule();
            selSession.setCalendarEventId(eventID);
            selSession.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
            // display toast
            Toast toast = Toast.makeText(ScheduleActivity.this, R.string.toast_session_added_to_calendar,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } else {
        	AppTracker.TrackEventExportAllToCalendarMyschedule();
        	Toast toast = Toast.makeText(ScheduleActivity.this, R.string.toast_export_to_calendar,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            
        }
        mSessionListAdapter.ChangeCursor();
        if(mLayoutManager != null){
       	 // Scrolls back only when selectedPosition is below the number of child views laid out,
       	 // not the item count. Example: with 6 visible children, position 8 skips the scroll.
       	 int count = mLayoutManager.getChildCount();
            if(selectedPosition != -1 && selectedPosition < count)
           	 mLayoutManager.scrollToPosition(selectedPosition);
       }
	}
	/* (non-Javadoc)
	 * @see com.dranovio.attendee.calendar.OnCalendarEventListener#onCalendarEventRemoved(java.lang.String)
	 */
	@Override
	public void onCalendarEventRemoved(String uid) {
        // Any uid that is not found as an appointment is handled as a session.
        Appointment selAppoinment = ManagedObjectContext.getInstance().findAppointmentByUID(uid);
        if (selAppoinment != null){
        	selAppoinment.setCalendarEventId(0);	
        	selAppoinment.setRecordDirty(true);
        	ManagedObjectContext.getInstance().save();
        	// display toast
        	Toast toast = Toast.makeText(ScheduleActivity.this, R.string.toast_appointment_removed_from_calendar,
                Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } else {
        	AppTracker.TrackEventRemoveCalendarSessionMyschedule();
        	Session selSession = ManagedObjectContext.getInstance().findSessionByUID(uid);
        	selSession.setCalendarEventId(0);
        	selSession.setRecordDirty(true);
        	ManagedObjectContext.getInstance().save();
        	// display toast
        	Toast toast = Toast.makeText(ScheduleActivity.this, R.string.toast_session_removed_from_calendar,
                    Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
        }
        mSessionListAdapter.ChangeCursor();
        if(mLayoutManager != null){
     	 int count = mLayoutManager.getChildCount();
          // Uses the same scroll-back rule as onCalendarEventAdded, after the list is requeried.
          if(selectedPosition != -1 && selectedPosition < count)
         	 mLayoutManager.scrollToPosition(selectedPosition);
     }
	}
	/* (non-Javadoc)
	 * @see com.dranovio.attendee.calendar.OnCalendarEventListener#onCalendarEventError(int)
	 */
	@Override
	public void onCalendarEventError(int errorCode) {
		// display toast
        Toast toast = Toast.makeText(ScheduleActivity.this, R.string.toast_export_to_calendar_error,
            Toast.LENGTH_SHORT);
        // Every error code gets the same toast.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
	}
	
	@Override
	protected void onStart() {
		// Records the screen view before the super call.
		AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.my_schedule_screen));
		super.onStart();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// Restores the list's scroll state stored by onSaveInstanceState under the same key.
		if (savedInstanceState != null) { 
		Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("KeyForLayoutManagerState");
		myScheduleListView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		// A running refresh is cancelled only when the activity is finishing, not when it is only
		// being recreated.
		if (isFinishing() && mGetDataTask != null) {
			mGetDataTask.cancel(true);
		}
		outState.putParcelable("KeyForLayoutManagerState", mLayoutManager.onSaveInstanceState());
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}
	
	/**
	 * Refresh behind swipe-to-refresh. It sends local appointment changes, then fetches
	 * appointments, then fetches session flags, one after another on the task's thread.
	 */
	private class GetDataTask extends AsyncTask<Void, String, Boolean> {
		 
        @Override
        protected Boolean doInBackground(Void... params) {
        		        	
        	// Local changes are sent before the lists are fetched again.
        	SetAppointmentsWebAction setApptsAction =  SetAppointmentsWebAction.createFromContext(ManagedObjectContext.getInstance());
			setApptsAction.executeInSameThread();
        	// Each published key reaches onProgressUpdate, which reloads the list after that step.
        	publishProgress("setAppointments.jsp");
        	
        	AppointmentsWebAction apptsAction = new AppointmentsWebAction();
			apptsAction.executeInSameThread();
			publishProgress("appointmentsList.jsp");
			
			SessionFlagsWebAction sessAction = new SessionFlagsWebAction();
			sessAction.executeInSameThread();
			publishProgress("sessionsFlagsV2.0_ASPS.jsp");

            // Always returns true; the web actions' results are not checked here.
            return true;
        }

		@Override
		protected void onProgressUpdate(String ... progress){
			String key = progress[0];
			dataUpdateDidFinish(key);
			
		}

        @Override
        protected void onPostExecute(Boolean result) {

        	// Stops the swipe spinner once all three steps are done.
        	mScheduleRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
	}
	
	@Override
	public void dataUpdateDidFinish(String notificationKey){
		// Lets the base class handle the key, then reloads the list, building the adapter if none
		// exists yet.
		super.dataUpdateDidFinish(notificationKey);
		//Load session list to the list view
		if(mSessionListAdapter != null)
        	mSessionListAdapter.ChangeCursor();
        else
        	loadMyScheduleList();
	}
	
	private void setShowStartEndDate(){
		// Sets the calendar strip's range from the first and last schedule items, and falls back
		// to the show's dates when there are none. When today is the range's first day, it also
		// selects the start of today.
		Cursor scheduleCursor = getMyScheduleDatesCursor();
		long startDateTime = 0,endDateTime = 0;
		// The cursor is ordered by dateTime, so the first row is the earliest item and the last
		// row the latest.
		if(scheduleCursor.getCount() > 0){
			scheduleCursor.moveToFirst();
			startDateTime = scheduleCursor.getLong(scheduleCursor.getColumnIndex("dateTime"));
			scheduleCursor.moveToLast();
			endDateTime = scheduleCursor.getLong(scheduleCursor.getColumnIndex("dateTime"));
		}
		Date showStartDate,showEndDate;
		// An empty schedule leaves both values at 0, which selects the show's start and end dates.
		if(startDateTime == 0 || endDateTime == 0){
			Timestamp showStartStamp = new Timestamp(Show.getShow(ManagedObjectContext.getInstance()).getShowStartDate());
			Timestamp showEndStamp = new Timestamp(Show.getShow(ManagedObjectContext.getInstance()).getShowEndDate());
			showStartDate = AttendeeCalendar.getDate(showStartStamp.getTime());
			showEndDate   = AttendeeCalendar.getDate(showEndStamp.getTime());
		}else{
			showStartDate = AttendeeCalendar.getDate(startDateTime);
			showEndDate   = AttendeeCalendar.getDate(endDateTime);
		}
		Calendar calendar = AttendeeCalendar.getNewCalendar();
		calendar.setTime(showStartDate);
		Calendar currentCalendar = AttendeeCalendar.getNewCalendar() ;
		currentCalendar.setTime(AttendeeCalendar.getCurrentDate());
		int currentYear      = currentCalendar.get(Calendar.YEAR);
	    int currentMonth     = currentCalendar.get(Calendar.MONTH);
	    int currentDay     = currentCalendar.get(Calendar.DAY_OF_MONTH);
	    Calendar startCalendar = AttendeeCalendar.getNewCalendar();
	    startCalendar.setTime(showStartDate);
	    int startYear      = startCalendar.get(Calendar.YEAR);
	    int startMonth     = startCalendar.get(Calendar.MONTH);
	    int startDay     = startCalendar.get(Calendar.DAY_OF_MONTH);
		// Example: a first item at 14:30 today sets currentViewDate to 00:00:00.000 today, so the
		// list opens on that day. Any other first day leaves currentViewDate as it was.
		if (currentYear == startYear && currentMonth == startMonth && currentDay == startDay) {
        	startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        	startCalendar.set(Calendar.MINUTE, 0);
        	startCalendar.set(Calendar.SECOND, 0);
        	startCalendar.set(Calendar.MILLISECOND, 0);
        	currentViewDate = startCalendar.getTime();
    	} 
		// generateCalendarView runs last, after the range and highlight are set.
		horizontalCalendarView.setMinDate(showStartDate);
		horizontalCalendarView.setMaxDate(showEndDate);
		horizontalCalendarView.setHighlightedDate(currentViewDate);
    	horizontalCalendarView.generateCalendarView();
		// This cursor is used only here and is closed before returning.
		if(scheduleCursor != null)
    		scheduleCursor.close();
	}
}
