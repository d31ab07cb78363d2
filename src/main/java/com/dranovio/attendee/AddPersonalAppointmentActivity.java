/*
 * Runs a form screen for adding a personal appointment, or editing one when the intent carries a
 * positive "appointment_id". On its first resume it seeds the working start fields (mYear through
 * mMinute) from the current time, kept within the show's start and end dates, or from the
 * appointment being edited. The date and time labels open managed picker dialogs, and their
 * listeners write back into those fields. updateDateDisplay, updateTimeDisplay and
 * updateEndTimeDisplay turn the fields into startApptTime and endApptTime and refresh the labels.
 * Done or Back runs saveEvent, which checks the title, may warn about being offline, then edits or
 * creates the Appointment, saves the shared ManagedObjectContext, starts SetAppointmentsWebAction
 * and finishes. A sponsor banner rotates on a Timer that runs from onResume to onPause.
 */
package com.dranovio.attendee;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.GothamDatePickerDialog;
import com.dranovio.attendee.ui.GothamTimePickerDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.webservices.SetAppointmentsWebAction;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AddPersonalAppointmentActivity extends CSAMenuActivity {
	
	/**
	 * Start of the appointment in epoch milliseconds; both updateDateDisplay and updateTimeDisplay
	 * rebuild it from the m* fields, and editEvent and addNewEvent store it.
	 */
	private long startApptTime;
	/**
	 * End of the appointment in epoch milliseconds; only updateEndTimeDisplay writes it.
	 */
	private long endApptTime;
	/**
	 * Scratch value shared by updateTimeDisplay and updateEndTimeDisplay; each sets it just before
	 * building its own label.
	 */
	private String am_pm = "";

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the end time picker uses
	 * DURATION_DIALOG_ID.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	static final int DURATION_DIALOG_ID = 2;
		
	/**
	 * Text views that open the date and time pickers when clicked
	 */
	TextView apptDatePickerSpinner;
	TextView apptStartTimePickerSpinner;
	TextView appEndTimePickerSpinner;
	
	private EditText title;
	private EditText desc;
		
	private ImageView adImageView = null;
	/**
	 * Posted to the banner view on each timer tick; onPause clears it together with the timer.
	 */
	private Runnable r = null;	//display next sponsor
	private Timer timer;
	
	/**
	 * Working start date and time; mMonth is zero-based like Calendar.MONTH, and mHour is 0 to 23.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	/**
	 * Null while adding; when editing, it is loaded once in onResume from the intent's appointment
	 * id.
	 */
	private Appointment selectedAppointment;
	
	/**
	 * Set after the first seeding in onResume, so later resumes keep what the user has picked.
	 */
	private boolean valuesInitialized = false;
	
	/**
	 * Used only to read the edited appointment's start into the working fields.
	 */
	private	Calendar c;
	
	private String apptTitle;
	private String apptDescription;
	
	public int getChildLayout() 
	{
		return R.layout.add_personal_appt;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The findViewById lookups below rely on the content view already being in place once
		// super.onCreate returns.
		super.onCreate(savedInstanceState);

		
		// Display the back button on the action bar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		getSupportActionBar().setTitle(R.string.add_personal_appt_label);
		
		title = (EditText) findViewById(R.id.apptTitle);
		desc = (EditText) findViewById(R.id.apptDescription);
		
		adImageView = (ImageView) findViewById(R.id.ad_imageview);
		
		// Only landscape is handled at creation; portrait keeps the layout's own scale type, and
		// onConfigurationChanged covers later rotations.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//in landscape mode, so show a letterbox image
			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} 

		//appointment date picker spinner
		apptDatePickerSpinner = (TextView) findViewById(R.id.apptDatePickerSpinner);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// showDialog builds the dialog through onCreateDialog on its first use, so
		// datePickerDialog is set before the buttons are fetched below.
		apptDatePickerSpinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
				
		        //style the buttons
				Button pButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        pButton.setBackgroundResource(R.drawable.actionbar_item_background);
		        Button nButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		        nButton.setBackgroundResource(R.drawable.actionbar_item_background);
			}
		});
		
		//appointment start time spinner
		apptStartTimePickerSpinner = (TextView) findViewById(R.id.apptStartTimePickerSpinner);	
		apptStartTimePickerSpinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
				
                //style the buttons
				Button pButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        pButton.setBackgroundResource(R.drawable.actionbar_item_background);
		        Button nButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		        nButton.setBackgroundResource(R.drawable.actionbar_item_background);

			}
		});
		
		//appointment end time spinner
		appEndTimePickerSpinner = (TextView) findViewById(R.id.apptDurationSpinner);	
		// Opens the end picker with a default value. While editing with the start unchanged, the
		// default is the stored end; otherwise it is start plus one minute, e.g. 10:30 gives 10:31
		// and 10:59 gives 11:00.
		appEndTimePickerSpinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DURATION_DIALOG_ID);	
				
				int minute = mMinute;
				int hour = mHour;
				if(selectedAppointment != null && timeEditFlag){
					Calendar datetime = AttendeeCalendar.getNewCalendar();
					datetime.setTime(selectedAppointment.getEndDateTime());
					hour = datetime.get(Calendar.HOUR_OF_DAY);
					minute = datetime.get(Calendar.MINUTE);
				}else{
					if(minute >= 59){
						minute = 0;
						if(hour == 24)
							hour = 0;
						else
							hour++;
					}else{
						minute++;
					}
				}	
				// The end dialog may already exist from onCreateDialog or from the start time
				// listener, so it is updated in place when present.
				if (endtimePickerDialog == null) {
					endtimePickerDialog = new GothamTimePickerDialog(
		        		AddPersonalAppointmentActivity.this,
		        		mEndTimeSetListener,
		        		hour, 
		        		minute,
		        			false);
				}
				else {
					endtimePickerDialog.updateTime(hour, minute);
				}
				
				//adjust minutes displayed on end time picker.
				endtimePickerDialog.setMin(mMinute >= 59 ? mHour + 1 : mHour, mMinute >= 59 ? 0 : mMinute + 1);
				
				Button pButton = endtimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        pButton.setBackgroundResource(R.drawable.actionbar_item_background);
		        Button nButton = endtimePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		        nButton.setBackgroundResource(R.drawable.actionbar_item_background);
			}
		});
		
		// Seeding runs only once for each activity instance.
		if (!valuesInitialized) {
		// A missing extra yields -1, and any id of 0 or less means add mode; for a positive id the
		// first matching appointment is taken.
		int appointmentID = getIntent().getIntExtra("appointment_id", -1);
		if (appointmentID > 0) {
			String predicate = "id=" + appointmentID;
			selectedAppointment = (Appointment) ManagedObjectContext.getInstance().getAllAppointmentsThatMatchPredicate(predicate, null, true).get(0);
		}
		
		
		
		getSharedPreferences("Settings", MODE_PRIVATE);
		// Show bounds in milliseconds; -1 means no bound, and the matching calendar then stays
		// null.
		final long appointmentStartDate = Show.getShow(ManagedObjectContext.getInstance()).getShowStartDate();
		final long appointmentEndDate   = Show.getShow(ManagedObjectContext.getInstance()).getShowEndDate();
		
		Log.e("ShowInfo startEnd date", appointmentStartDate + "-" + appointmentEndDate);
		
	    // The current time is the default start before the clamps below.
	    Calendar now = AttendeeCalendar.getNewCalendar();
	    
		Date minDate = null;
		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH);
		mDay = now.get(Calendar.DAY_OF_MONTH);
		mHour = now.get(Calendar.HOUR_OF_DAY);
		mMinute = now.get(Calendar.MINUTE);
		
		if (appointmentStartDate != -1) {
			minDate = AttendeeCalendar.getDate(appointmentStartDate);
			minCalendar = AttendeeCalendar.getNewCalendar();
			minCalendar.setTime(minDate);
		}

		if (appointmentEndDate != -1) {
			Date maxDate = AttendeeCalendar.getDate(appointmentEndDate);
			maxCalendar = AttendeeCalendar.getNewCalendar();
			maxCalendar.setTime(maxDate);
		}
		
		//check if current date is before the range.
		if(now.before(minCalendar))
		{
			// Before the show starts, the default becomes the show start; now then equals
			// minCalendar, so the in-range check below does not match.
			now.setTime(minDate);
			mYear = now.get(Calendar.YEAR);
			mMonth = now.get(Calendar.MONTH);
			mDay = now.get(Calendar.DAY_OF_MONTH);
			mHour = now.get(Calendar.HOUR_OF_DAY);
			mMinute = now.get(Calendar.MINUTE);
		}
		
		//check if current date is in range.
		if(now.after(minCalendar) && now.before(maxCalendar))
		{
			// When now is inside the show, the date picker's lower bound is also moved up to now.
			// For example, with a show running over three days and now on the second day, earlier
			// days can no longer be picked.
			minCalendar.setTime(now.getTime());
			mYear = minCalendar.get(Calendar.YEAR);
			mMonth = minCalendar.get(Calendar.MONTH);
			mDay = minCalendar.get(Calendar.DAY_OF_MONTH);
			mHour = minCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = minCalendar.get(Calendar.MINUTE);
		}
		
		//check if current date is out of range. which means it is after max date range.
		if(now.after(maxCalendar))
		{
			// After the show ends, the fields take the show end, while now itself stays unchanged.
			mYear = maxCalendar.get(Calendar.YEAR);
			mMonth = maxCalendar.get(Calendar.MONTH);
			mDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
			mHour = maxCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = maxCalendar.get(Calendar.MINUTE);
		}
		
		c = AttendeeCalendar.getNewCalendar();
		// In edit mode the stored start replaces whatever the clamps chose.
		if(selectedAppointment != null){
			title.setText(selectedAppointment.getTitle());
			desc.setText(selectedAppointment.getDescription());
			
			c.setTime(selectedAppointment.getDateTime());
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			
			Log.i("V3", "((---------------While initializing: "+ mYear + "/" + mMonth + "/" + mDay + "/" +mHour + "/" + mMinute);
		}
		
		// display the current date
		updateDateDisplay();
		updateTimeDisplay();
		updateEndTimeDisplay(0,0);
		valuesInitialized = true;
		}
		
		// Runs on every resume, because onPause stops the rotation timer.
		updateSponsor();
	}
	
	@Override
	protected void onPause() {
		// Setting timer to null lets updateSponsor create a new timer on the next resume.
		r = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		super.onPause();
	}
	
	final private class Callback
    implements NumberPicker.OnValueChangeListener {

	@Override
	public void onValueChange(NumberPicker arg0, 
			int arg1, int arg2) {
		
	}
}


	/**
	 * Assigned in onCreateDialog and read by the date label's click listener.
	 */
	private GothamDatePickerDialog datePickerDialog ;

    /** Callback received when the user presses "Set" in the date picker */
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
        new DatePickerDialog.OnDateSetListener() {
        // Changes only the start date. The end keeps its clock time, which is read back from
        // endApptTime, and moves to the new date. An end of exactly midnight is passed as 0,0,
        // which updateEndTimeDisplay treats as no end given.
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	            mYear = year;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            updateDateDisplay();
	            Calendar endCalendar = AttendeeCalendar.getNewCalendar();
	            endCalendar.setTimeInMillis(endApptTime);
	            updateEndTimeDisplay(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
        }
    };

    
    private GothamTimePickerDialog timePickerDialog;
    
    /** Callback received when the user presses "Set" in the time picker */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
        new TimePickerDialog.OnTimeSetListener() {
        // Setting the start also resets the end to start plus one minute, both in the end dialog
        // and in the end label.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            mHour = hourOfDay;
	            mMinute = minute;
	            updateTimeDisplay();	        
				
				int minute2 = mMinute;
				int hour2 = mHour;

				if(minute2 >= 59){
					minute2 = 0;
					if(hour2 == 24)
						hour2 = 0;
					else
						hour2++;
				}else{
					minute2++;
				}
	            // After this the edited appointment's stored end is no longer used as the default.
	            timeEditFlag = false;
	            
				if (endtimePickerDialog == null) {
					endtimePickerDialog = new GothamTimePickerDialog(
		        		AddPersonalAppointmentActivity.this,
		        		mEndTimeSetListener,
		        		hour2, 
		        		minute2,
		        			false);
				}
				else {
					endtimePickerDialog.updateTime(hour2, minute2);
				}
				updateEndTimeDisplay(hour2, minute2);
	            

        }
    };


    private GothamTimePickerDialog endtimePickerDialog;

    /**
     * True until the user sets a start time. While it is true and an appointment is being edited,
     * the default end comes from the stored end.
     */
    private boolean timeEditFlag = true;
    /** Callback received when the user presses "Set" in the end time picker */
    private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = 
        new TimePickerDialog.OnTimeSetListener() {
        // Choosing midnight here sends 0,0, which updateEndTimeDisplay replaces with its derived
        // default.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            updateEndTimeDisplay(hourOfDay,minute);
        }
    };
    
    /**
     * Show date bounds passed to the date picker; they are null when the show has no date, and
     * onResume may move minCalendar up to the current time.
     */
    Calendar minCalendar = null;
    Calendar maxCalendar = null;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created here on the first showDialog for an id and reused after
        // that, so the start values passed in are the ones current when each dialog first opens.
        switch (id) {
        case TIME_DIALOG_ID:
            this.timePickerDialog = new GothamTimePickerDialog(this,mTimeSetListener, mHour, mMinute, false);
            return timePickerDialog;
        case DATE_DIALOG_ID:
            // The picker is limited to the show's range held in minCalendar and maxCalendar.
            datePickerDialog = new GothamDatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay, minCalendar, maxCalendar, "Set Event: ");
        	return datePickerDialog;
        // Uses the same default rule as the end label's click listener. The minimum set here
        // equals the default, but that listener then replaces it with start plus one minute.
        case DURATION_DIALOG_ID:
			int minute2 = 0,hour2 = 0;
			if(selectedAppointment != null && timeEditFlag){
				Calendar datetime = AttendeeCalendar.getNewCalendar();
				datetime.setTime(selectedAppointment.getEndDateTime());
				hour2 = datetime.get(Calendar.HOUR_OF_DAY);
				minute2 = datetime.get(Calendar.MINUTE);
			}else{
				minute2 = mMinute;
				hour2 = mHour;

				if(minute2 >= 59){
					minute2 = 0;
					if(hour2 == 24)
						hour2 = 0;
					else
						hour2++;
				}else{
					minute2++;
				}
			}          
			if (endtimePickerDialog == null) {
				endtimePickerDialog = new GothamTimePickerDialog(
	        		AddPersonalAppointmentActivity.this,
	        		mEndTimeSetListener,
	        		hour2, 
	        		minute2,
	        			false);
			}
			else {
				endtimePickerDialog.updateTime(hour2, minute2);
			}
			endtimePickerDialog.setMin(hour2, minute2);

			return endtimePickerDialog;
        default:	
	        return null;
        }
    }
    
	@Override
	public void dataUpdateDidFinish(String notificationKey) {	}
    
    
    /**
     * Changes only the label and startApptTime, which is taken from all five working fields, so
     * the start time is kept as well.
     */
    protected void updateDateDisplay() {

    	Calendar mCalendar = AttendeeCalendar.getNewCalendar();
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.MONTH, mMonth);
        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
        mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        mCalendar.set(Calendar.MINUTE, mMinute);
        
		String title = DateUtils.formatDateTime(this, mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
	    	    | DateUtils.FORMAT_SHOW_DATE
	    	    | DateUtils.FORMAT_SHOW_YEAR
	    	    | DateUtils.FORMAT_ABBREV_WEEKDAY
	    	    | DateUtils.FORMAT_ABBREV_MONTH);
		// Stored so that a date change alone reaches the saved appointment.
		startApptTime = mCalendar.getTimeInMillis();
		apptDatePickerSpinner.setText(title);	
    }
	
    /**
     * Builds a 12-hour label in which Calendar.HOUR 0 is shown as 12. For example, 13:05 shows
     * "01:05 PM" and 0:30 shows "12:30 AM".
     */
    protected void updateTimeDisplay() {
    	
    	Calendar tCalendar = AttendeeCalendar.getNewCalendar();
    	tCalendar.set(Calendar.YEAR, mYear);
    	tCalendar.set(Calendar.MONTH, mMonth);
    	tCalendar.set(Calendar.DAY_OF_MONTH, mDay);
    	tCalendar.set(Calendar.HOUR_OF_DAY, mHour);
    	tCalendar.set(Calendar.MINUTE, mMinute);
    	    	
    	if(tCalendar.get(Calendar.AM_PM) == Calendar.AM){
    		am_pm = "AM";
    	}else if(tCalendar.get(Calendar.AM_PM) == Calendar.PM){
    		am_pm = "PM";
    	}
    
        startApptTime = tCalendar.getTimeInMillis();
       
		String title = new StringBuilder()
        	.append(pad((tCalendar.get(Calendar.HOUR)==0?12:tCalendar.get(Calendar.HOUR))))
        	.append(":")
        	.append(pad(mMinute))
        	.append(" ")
        	.append(am_pm).toString();
		apptStartTimePickerSpinner.setText(title);
    }

    /**
     * Resolves the end and stores it in endApptTime. Given 0,0 while editing with the start
     * unchanged, it uses the stored end, including that end's own date. Given 0,0 otherwise, it
     * uses start plus one minute, e.g. 9:59 gives "10:00 AM". Any other value is placed on the
     * start's date.
     */
    protected void updateEndTimeDisplay(int mEndHour, int mEndMinute) {
    	    	
    	Calendar tCalendar = AttendeeCalendar.getNewCalendar();
    	if(selectedAppointment != null && timeEditFlag && mEndHour == 0 && mEndMinute == 0){
    		tCalendar = AttendeeCalendar.getNewCalendar();
			tCalendar.setTime(selectedAppointment.getEndDateTime());
			mEndHour = tCalendar.get(Calendar.HOUR_OF_DAY);
			mEndMinute = tCalendar.get(Calendar.MINUTE);
    	}else{
    		if(mEndHour == 0 && mEndMinute == 0){
				int minute2 = mMinute;
				int hour2 = mHour;

				if(minute2 >= 59){
					minute2 = 0;
					if(hour2 == 24)
						hour2 = 0;
					else
						hour2++;
				}else{
					minute2++;
				}
	            
	            mEndHour = hour2;
	            mEndMinute = minute2;
    		}
    		
			// Only the hour and minute come from the arguments; the end always shares the start's
			// year, month and day.
			tCalendar.set(Calendar.YEAR, mYear);
			tCalendar.set(Calendar.MONTH, mMonth);
			tCalendar.set(Calendar.DAY_OF_MONTH, mDay);
			tCalendar.set(Calendar.HOUR_OF_DAY, mEndHour);
			tCalendar.set(Calendar.MINUTE, mEndMinute);
    	}
    	
    	if(tCalendar.get(Calendar.AM_PM) == Calendar.AM){
    		am_pm = "AM";
    	}else if(tCalendar.get(Calendar.AM_PM) == Calendar.PM){
    		am_pm = "PM";
    	}
    	endApptTime = tCalendar.getTimeInMillis();
        
		String title = new StringBuilder()
        	.append(pad((tCalendar.get(Calendar.HOUR)==0?12:tCalendar.get(Calendar.HOUR))))
        	.append(":")
        	.append(pad(mEndMinute))
        	.append(" ")
        	.append(am_pm).toString();

		appEndTimePickerSpinner.setText(title);
    }
        
    /**
     * Pads to two digits, e.g. 7 gives "07" and 12 stays "12".
     */
    private static String pad(int c) {
            if (c >= 10)
                    return String.valueOf(c);
            else
                    return "0" + String.valueOf(c);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(menu.findItem(R.id.done_menu_item) != null)
			menu.findItem(R.id.done_menu_item).setVisible(true);
		if(menu.findItem(R.id.done_menu_item) != null)
			menu.findItem(R.id.discard_menu_item).setVisible(true);
			
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		Log.e("Personal apt", "**************** home");
	    if (item.getItemId() == R.id.home_menu_item) {
	    	finish();
	    	Log.e("Personal apt", "**************** home");
	    } else if (item.getItemId() == R.id.done_menu_item) {
	    	saveEvent();
	    } else if (item.getItemId() == R.id.discard_menu_item) {
	        if(selectedAppointment != null)
	        	setResult(RESULT_OK, 
	        			new Intent().setAction(getResources().getString(R.string.toast_edit_event_cancelled)));
	        else
	        	setResult(RESULT_OK, 
	        			new Intent().setAction(getResources().getString(R.string.toast_add_new_event_cancelled)));
	        	
	        finish();
	    }
		return true;
	}

	AttendeeAlertDialog mApptActionAlertDialog = null;

	/**
	 * A blank or whitespace-only title opens an error alert and nothing is saved. When offline and
	 * the warning has not been turned off, the save waits until the warning is dismissed;
	 * otherwise it runs at once.
	 */
	public void saveEvent() {
		String title = this.title.getText().toString().trim();
		apptTitle = title;
		apptDescription = this.desc.getText().toString();

		//1. check if event title is given.
		if(TextUtils.isEmpty(title)){
			mApptActionAlertDialog = new AttendeeAlertDialog(
			this,
			0,
			null,
			R.string.appointment_error_alert_title, 
			R.string.appointment_error_alert_message,
			"",
			R.string.ok_button,0,0,null,null);
			
		}else{
			final SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
			// The warning does not stop the save: its dismiss callback stores the "do not show"
			// choice and then saves either way.
			if (!AttendeeApp.isConnected() && !settings.getBoolean("doNotShowNoConnectionMessage", false)) {
				DoNotShowAgainDialog.DoNotShowAgainDialogDismissed funcToRunWhenDismissed = 
				 new DoNotShowAgainDialog.DoNotShowAgainDialogDismissed(){
					@Override
					public void dialogDismissedWithDoNotShowStatus(boolean doNotShowSetting) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("doNotShowNoConnectionMessage", doNotShowSetting);
						editor.commit();
						
						if(selectedAppointment != null)
						    editEvent();
						else 
							addNewEvent();
					}
				};
				new DoNotShowAgainDialog(
						this,
						R.string.no_connection_title,
						R.string.no_connection_message,
						funcToRunWhenDismissed);
			} else {
				//call edit
				if(selectedAppointment != null)
					editEvent();
				//else call add
				else
					addNewEvent();
			}
		}
	}
	    
	/**
	 * Back goes through saveEvent, so leaving with Back saves the appointment, and a blank title
	 * keeps the user on the screen.
	 */
	@Override
	public void onBackPressed() {
		saveEvent();
	}
	
	/**
	 * Updates selectedAppointment in place from the title, the description and the two stored
	 * times, then saves, starts the web action and finishes.
	 */
	private void editEvent(){
		// edit the selected personal appointment here
		Appointment appointment = selectedAppointment;
		appointment.setLocation("N/A");
		appointment.setDescription( (TextUtils.isEmpty(apptDescription)) ? "" : apptDescription.trim());
		appointment.setTitle(apptTitle.trim());
		appointment.setStatus(AppointmentStatus.CONFIRMED);
	
		try {
			long milliseconds = startApptTime;
			Date date = AttendeeCalendar.getDate(milliseconds);
			Calendar apptDateTimeCalendar = AttendeeCalendar.getNewCalendar();
			apptDateTimeCalendar.setTime(date);
			appointment.setDateTime(apptDateTimeCalendar.getTime());
			
			//also populate dateString
			SimpleDateFormat fmt = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
			fmt.setTimeZone(AttendeeCalendar.getTimeZone());
			String fmtStr = fmt.format(apptDateTimeCalendar.getTime());
			appointment.setDateString(fmtStr);
		} catch (NumberFormatException nfe) {
		}
		
		try {
			long milliseconds = endApptTime;
			Date date = AttendeeCalendar.getDate(milliseconds);
			Calendar apptDateTimeCalendar = AttendeeCalendar.getNewCalendar();
			apptDateTimeCalendar.setTime(date);
			appointment.setEndDateTime(apptDateTimeCalendar.getTime());
		} catch (NumberFormatException nfe) {
			Log.i("V3","@@Exception caught for endTime!!");
		}		
		
		// Marks the appointment as personal, unread, visible and dirty before the save.
		appointment.setType( "p" );
		
		appointment.setRead(false);
		appointment.setHidden(false);
		appointment.setDirty(true);
		
		//Include the action to be taken in the result intent.
        setResult(RESULT_OK, 
        		new Intent().setAction(getResources().getString(R.string.toast_edit_event)));

		// save the db
		ManagedObjectContext.getInstance().save();
	
        SetAppointmentsWebAction setApptsAction = SetAppointmentsWebAction.createFromContext(ManagedObjectContext.getInstance());
        
        setApptsAction.execute();	
        finish();
	}
	
	
	/**
	 * Creates a new appointment under the exhibitor looked up with the key "OTHER", links the two
	 * both ways, and then fills the appointment exactly as editEvent does.
	 */
	private void addNewEvent(){

		// create the personal appointment here
		ManagedObjectContext moc = ManagedObjectContext.getInstance();
		Exhibitor myExhibitor = Exhibitor.getExhibitor(moc, "OTHER");
		Appointment appointment =  Appointment.createNewAppointment(moc, myExhibitor);
		appointment.setLocation("N/A");
		appointment.setDescription( (TextUtils.isEmpty(apptDescription)) ? "" : apptDescription.trim());
		appointment.setTitle(apptTitle.trim());
		appointment.setStatus(AppointmentStatus.CONFIRMED);
		appointment.setExhibitor(myExhibitor);
		myExhibitor.addApointment(appointment);
		
		try {
			long milliseconds = startApptTime;
			Date date = AttendeeCalendar.getDate(milliseconds);
			Calendar apptDateTimeCalendar = AttendeeCalendar.getNewCalendar();
			apptDateTimeCalendar.setTime(date);
			appointment.setDateTime(apptDateTimeCalendar.getTime());
			
			//also populate dateString
			SimpleDateFormat fmt = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
			fmt.setTimeZone(AttendeeCalendar.getTimeZone());
			String fmtStr = fmt.format(apptDateTimeCalendar.getTime());
			appointment.setDateString(fmtStr);
		} catch (NumberFormatException nfe) {
		}
		
		try {
			long milliseconds = endApptTime;
			Date date = AttendeeCalendar.getDate(milliseconds);
			Calendar apptDateTimeCalendar = AttendeeCalendar.getNewCalendar();
			apptDateTimeCalendar.setTime(date);
			appointment.setEndDateTime(apptDateTimeCalendar.getTime());
		} catch (NumberFormatException nfe) {
			Log.i("V3","@@Exception caught for endTime!!");
		}		
		
		appointment.setType( "p" );
		
		appointment.setRead(false);
		appointment.setHidden(false);
		appointment.setDirty(true);
	
		
		//Include the action to be taken in the result intent.
        setResult(RESULT_OK, 
        		new Intent().setAction(getResources().getString(R.string.toast_add_new_event)));
		
		// save the db
		moc.save();

		Log.e("Trigger set appoinment", "************");
        SetAppointmentsWebAction setApptsAction = SetAppointmentsWebAction.createFromContext(ManagedObjectContext.getInstance());
        
        setApptsAction.execute();	
        finish();
	}
	
	
	
	private void updateSponsor() {
		// With no sponsor the banner is hidden. With one sponsor it is drawn once. With more than
		// one, a timer moves to the next sponsor every rotation period.
		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

		if (displayedSponsor != null) {
		
			// Runs on the UI thread through adImageView.post, because the TimerTask runs on the
			// Timer's own thread.
			r = new Runnable() {

        		@Override
        		public void run() {
        			displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        			displayBanner();        			
        		}        		
        	};
        	
        	TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {					
					adImageView.post(r);
				}
			};	
			
			if (SponsorsManager.getInstance().getSponsorCount()>1) {
			// A new timer is created only when none exists, so it is not started twice before
			// onPause clears it.
			if (timer == null) {
				timer = new Timer();
				// The first tick waits one rotation period. The banner is also drawn directly so it
				// appears without waiting for the timer.
				timer.schedule(timerTask, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
				displayBanner();
			}
			} else {
				displayBanner();
			}
		} else {
			adImageView.setVisibility(View.GONE);
		}		
	}
	
	private void displayBanner() {
		if (displayedSponsor != null ) {			
			adImageView.setVisibility(View.VISIBLE);
			// Ion loads the sponsor image from its server location into the banner view.
			Ion.with(this).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
		} else {
			adImageView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStart() 
	{
		// Reports a screen view each time the activity starts.
		AnalyticUtil.sendScreenView(getEasyTracker(),getString(R.string.add_personal_appointment_screen));
		super.onStart();
	}

	/**
	 * Detect the change from portrait to landscape and back and set the
	 * scale type of the imageview accordingly
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{

			adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			// Portrait stretches the banner to fill the view, while landscape above keeps its
			// proportions.
			adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} 
	}	
}
