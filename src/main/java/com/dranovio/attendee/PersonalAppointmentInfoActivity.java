/*
 * Shows one stored appointment, picked by the "personal_appointment_id" intent extra, and lets the
 * user cancel, edit, delete it or add it to or remove it from the device calendar. Each action has
 * two buttons: one in the page content, and a copy in a bar added to the app bar that fades in
 * once the user scrolls past the content buttons. Both copies share one click listener that
 * switches on view id. Cancel, delete and calendar actions first show a confirmation dialog, and
 * calendar results come back through the listener callbacks, which store the calendar event id. A
 * sponsor banner rotates on a timer that starts in onResume and is cancelled in onPause.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.calendar.CalendarManager;
import com.dranovio.attendee.calendar.OnCalendarEventListener;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.webservices.DataUpdater;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCalendarEventListener so a CalendarManager built here can report added or removed
 * events and errors back to this activity.
 */
public class PersonalAppointmentInfoActivity extends CSAMenuActivity implements OnCalendarEventListener {
	
	/**
	 * Shared request code for the edit screen and the scanner; onActivityResult reacts only to
	 * this code with RESULT_OK.
	 */
	private static final int GET_CODE = 0;
	private FontAwesomeTextView mEditBtn, mDeleteBtn;
	/**
	 * The toolbar copies are inflated from a separate layout that reuses the content buttons' ids,
	 * which lets one switch in PersonalAppointmentClickListener serve both sets.
	 */
	private FontAwesomeTextView mEditToolBarButton, mDeleteToolBarButton, mAddCalendarToolBarButton, mCancelToolBarButton, mAddCalendarBtn, mCancelBtn;
	private ImageView adImageView = null;
	private Timer timer;
	private Runnable r = null;
	private View personalAppointmentInfoMenu;
	private Appointment selectedAppointment;
	/**
	 * Acts as a guard for delete and cancelAppointment, which build a dialog only when this is
	 * null; click and menu handlers reset it to null first, so each press builds a fresh dialog.
	 */
	private AttendeeAlertDialog mApptActionAlertDialog = null;
	private AttendeeAlertDialog mCalendarAlertDialog;

	@Override
	public int getChildLayout() {
		return R.layout.personal_appt_info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		adImageView = (ImageView) findViewById(R.id.ad_imageview);
		
		// Declared final so the anonymous scroll listener below can read it.
		final NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.personal_appointment_nestedscroll);
		
		mCancelBtn = (FontAwesomeTextView) findViewById(R.id.personal_appointment_cancel);
		mAddCalendarBtn = (FontAwesomeTextView) findViewById(R.id.personal_appointment_add_calendar);
		mEditBtn = (FontAwesomeTextView) findViewById(R.id.personal_appointment_edit);
		mDeleteBtn = (FontAwesomeTextView) findViewById(R.id.personal_appointment_delete);
		// Inflated without a parent so it stays detached until it is added to the app bar further
		// down.
		personalAppointmentInfoMenu = LayoutInflater.from(this).inflate(R.layout.personal_appointment_action_layout, null, false);
		mCancelToolBarButton = (FontAwesomeTextView) personalAppointmentInfoMenu.findViewById(R.id.personal_appointment_cancel);
		mAddCalendarToolBarButton = (FontAwesomeTextView) personalAppointmentInfoMenu.findViewById(R.id.personal_appointment_add_calendar);
		mEditToolBarButton = (FontAwesomeTextView) personalAppointmentInfoMenu.findViewById(R.id.personal_appointment_edit);
		mDeleteToolBarButton = (FontAwesomeTextView) personalAppointmentInfoMenu.findViewById(R.id.personal_appointment_delete);

		
		Resources r = getResources();
		
		// Only the cancel, edit and calendar toolbar buttons are set to white; the delete toolbar
		// button keeps the colour from its layout.
		mCancelToolBarButton.setTextColor(r.getColor(R.color.white));
		mEditToolBarButton.setTextColor(r.getColor(R.color.white));
		mAddCalendarToolBarButton.setTextColor(r.getColor(R.color.white));
	    
	    
		PersonalAppointmentClickListener clickListener = new PersonalAppointmentClickListener();
		
		mCancelToolBarButton.setOnClickListener(clickListener);
		mEditToolBarButton.setOnClickListener(clickListener);
		mAddCalendarToolBarButton.setOnClickListener(clickListener);
		mDeleteToolBarButton.setOnClickListener(clickListener);
		
		mCancelBtn.setOnClickListener(clickListener);
		mEditBtn.setOnClickListener(clickListener);
		mAddCalendarBtn.setOnClickListener(clickListener);
		mDeleteBtn.setOnClickListener(clickListener);

		// Starts hidden; the scroll listener reveals it once the content buttons have scrolled
		// away.
		personalAppointmentInfoMenu.setVisibility(View.GONE);

		getAppBarLayout().addView(personalAppointmentInfoMenu);
		
		nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {

				// get currentScroll position
				
				int scrollY = nestedScrollView.getScrollY(); 
				
				// Threshold is the actions layout height plus 16 plus the name/location layout
				// height, e.g. 120 + 16 + 200 = 336, so scrollY 337 shows the bar and 336 hides
				// it.
				if (scrollY > findViewById(R.id._actions_layout).getHeight()+16+findViewById(R.id._name_location_layout).getHeight()) {
					// Called on every scroll event; showToolbarActions checks the current
					// visibility, so repeated calls in the same state do nothing.
					showToolbarActions(true);
				}
				
				else {
					showToolbarActions(false);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so an edited appointment is reloaded and the banner timer restarts
		// after onPause cancelled it.
		updateSponsor();
		populateViews();
	}

	@Override
	protected void onPause() {
		// Cancelling and nulling the timer stops banner posts while paused and lets updateSponsor
		// create a new timer on resume.
		r = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	private void populateViews() {

		// Falls back to -1 when the extra is missing.
		final int appointmentID = getIntent().getIntExtra("personal_appointment_id", -1);

		// The id is put into a predicate string; the code expects at least one match, since get(0)
		// on an empty list throws IndexOutOfBoundsException.
		List<Event> results = ManagedObjectContext.getInstance().getAllAppointmentsThatMatchPredicate("id=" + appointmentID, null, true);
		selectedAppointment = (Appointment) results.get(0);
		getSupportActionBar().setTitle("Appointment - " + selectedAppointment.getTitle());

		// Each time the views are populated the appointment is marked read, flagged as a dirty
		// record and saved.
		selectedAppointment.setRead(true);
		selectedAppointment.setRecordDirty(true);
		ManagedObjectContext.getInstance().save();
		
		TextView apptNameTextView = (TextView) findViewById(R.id.event_title_text_view);
		apptNameTextView.setText(selectedAppointment.getTitle() == null ? "" : selectedAppointment.getTitle());
		
		

		FontAwesomeTextView dateView = (FontAwesomeTextView) findViewById(R.id.event_date_time_text_view);
		Calendar appointmentCalendar = AttendeeCalendar.getNewCalendar();
		appointmentCalendar.setTime(selectedAppointment.getDateTime());

		// Produces "date, start - end", with both times formatted by AttendeeApp.formatTime.
		dateView.setText(selectedAppointment.getDateString() + ", " + AttendeeApp.formatTime(selectedAppointment.getDateTime()) + " - " + AttendeeApp.formatTime(selectedAppointment.getEndDateTime()));
		
		
		TextView eventProfile = (TextView) findViewById(R.id.event_description_text_view);
		CardView descCardView = (CardView) findViewById(R.id.personal_appointment_desc_card);
		
		// TextUtils.isEmpty is true for both null and "", and either hides the whole description
		// card.
		if (!TextUtils.isEmpty(selectedAppointment.getDescription())) {
			eventProfile.setText(selectedAppointment.getDescription());
			descCardView.setVisibility(View.VISIBLE);
		}
		else {
			descCardView.setVisibility(View.GONE);
		}
		
		// A calendar event id above zero means the appointment is already in the device calendar;
		// the same test later decides whether the button adds or removes.
		if (selectedAppointment.getCalendarEventId() > 0) {
			mAddCalendarBtn.setTextColor(getResources().getColor(R.color.accent_color));
		    mAddCalendarBtn.setSymbol(getResources().getString(R.string.fa_remove_from_calendar));
		}
		else {
			mAddCalendarBtn.setTextColor(getResources().getColor(R.color.icon_color));
		    mAddCalendarBtn.setSymbol(getResources().getString(R.string.fa_add_to_calendar));
		}
		
		// Only CONFIRMED appointments can be edited, cancelled or put in the calendar; any other
		// status disables edit and hides the cancel and calendar buttons in both sets.
		if (selectedAppointment.getStatus() == AppointmentStatus.CONFIRMED) {
			mEditToolBarButton.setEnabled(true);
			
			mEditBtn.setEnabled(true);
			
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelToolBarButton.setVisibility(View.VISIBLE);
			mAddCalendarBtn.setVisibility(View.VISIBLE);
			mAddCalendarToolBarButton.setVisibility(View.VISIBLE);
		}
		else {
			mEditToolBarButton.setEnabled(false);
			
			mEditBtn.setEnabled(false);
			
			mCancelBtn.setVisibility(View.GONE);
			mCancelToolBarButton.setVisibility(View.GONE);
			mAddCalendarBtn.setVisibility(View.GONE);
			mAddCalendarToolBarButton.setVisibility(View.GONE);
		}
		
		// Delete is offered only once the attendee has cancelled the appointment.
		if (selectedAppointment.getStatus() == AppointmentStatus.CANCELLED_BY_ATTENDEE) {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mDeleteToolBarButton.setVisibility(View.VISIBLE);
		}
		else {
			mDeleteBtn.setVisibility(View.GONE);
			mDeleteToolBarButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs the click with the add-to-calendar tracking string, substituting the UID or " New
	 * Appointment" for "(opd_id)", then asks for confirmation before removing the event by its
	 * stored id and UID.
	 */
	private void removeEventCal(){
		AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category),
				getString(R.string.button_press_action), 
				getString(R.string.add_to_calendar_track_button).replace("(opd_id)",
						selectedAppointment.getUID() == null? " New Appointment" : selectedAppointment.getUID()));



		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					CalendarManager cm = new CalendarManager(PersonalAppointmentInfoActivity.this);
					cm.setOnCalendarEventListener(PersonalAppointmentInfoActivity.this);

					int status = cm.removeEventFromCalendar(selectedAppointment.getCalendarEventId(), selectedAppointment.getUID());

					// A status below 1 shows a toast that the event could not be found and returns
					// without further changes.
					if (status < 1) {
						Toast toast = Toast.makeText(PersonalAppointmentInfoActivity.this, R.string.add_calendar_event_error_cant_find_event,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();
						return;
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		
		// The same listener is passed for both buttons; the switch on which tells positive from
		// negative.
		mApptActionAlertDialog = new AttendeeAlertDialog(this, 0, null, R.string.remove_appointment_alert_title, R.string.remove_appointment_alert_message,
				"", 0, R.string.remove_btn_text, R.string.cancel_button_title, onClickListener, onClickListener);
	}

	/**
	 * Builds the add-to-calendar confirmation dialog; the positive branch reads
	 * mCalendarAlertDialog, which is assigned below before any button can be pressed.
	 */
	private void addEventCal(){

		AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.ui_event_category),
				getString(R.string.button_press_action), 
				getString(R.string.add_to_calendar_track_button).replace("(opd_id)",
						selectedAppointment.getUID() == null? " New Appointment" : selectedAppointment.getUID()));


		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					CalendarManager cm = new CalendarManager(PersonalAppointmentInfoActivity.this);
					cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
					cm.setOnCalendarEventListener(PersonalAppointmentInfoActivity.this);
					// The confirmation dialog is dismissed before the add starts.
					dialog.dismiss();

					// Passes start and end as epoch milliseconds in the show's time zone, with the
					// exhibitor's description as the event text and the current calendar event id.
					cm.addEventToCalendar(selectedAppointment.getUID(), selectedAppointment.getTitle(), selectedAppointment.getExhibitor().getDescription(), selectedAppointment.getLocation(), selectedAppointment.getDateTime().getTime(), selectedAppointment.getEndDateTime().getTime(),
							TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), mCalendarAlertDialog.dialog, selectedAppointment.getCalendarEventId());
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		mCalendarAlertDialog = new AttendeeAlertDialog(this, 0, null, R.string.add_calendar_event_alert_title, R.string.add_calendar_event_alert_message,
				"", 0, R.string.add, R.string.cancel_button_title, onClickListener, onClickListener);
	}

	/**
	 * Handles all eight action buttons, content and toolbar copies alike, by view id.
	 */
	public class PersonalAppointmentClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Clearing the guard makes delete and cancelAppointment build a new dialog on every
			// press.
			mApptActionAlertDialog = null;
			switch(v.getId())
			{
			case R.id.personal_appointment_cancel:
			{
				cancelAppointment();
				break;
			}
			case R.id.personal_appointment_delete:
			{
				delete();
				break;
			}
			case R.id.personal_appointment_edit:
			{
				
				AppTracker.TrackEventEditPersonalAppoinmentPersonalAppointmentInfo(selectedAppointment.getUID());
				Intent intent = new Intent(PersonalAppointmentInfoActivity.this, AddPersonalAppointmentActivity.class);
				// The id is narrowed to int for the extra; the edit screen's result comes back
				// through onActivityResult with GET_CODE.
				intent.putExtra("appointment_id", (int)selectedAppointment.getID());
				startActivityForResult(intent, GET_CODE);
				break;
			}
			case R.id.personal_appointment_add_calendar:
			{
				if (selectedAppointment.getCalendarEventId() > 0) {
					removeEventCal();
				}
				else {
					addEventCal();
				}
				break;
			}

			default:
				break;


			}

		}

	}

	/**
	 * Confirming deletion only hides the appointment and saves it, leaving its status as it is,
	 * then closes the screen.
	 */
	public void delete() {
		if(mApptActionAlertDialog == null) {
			mApptActionAlertDialog = new AttendeeAlertDialog(PersonalAppointmentInfoActivity.this, 0,
					null, R.string.delete_appointment_alert_title,
					R.string.delete_appointment_alert_message, "", 0,
					R.string.yes_button, R.string.no_button, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The listener sits only in the positive slot, since the negative one
							// is null.
							selectedAppointment.setHidden(true);
							selectedAppointment.setRecordDirty(true);
							ManagedObjectContext.getInstance().save();
							finish();
						}
					}, null);
		}
	}

	/**
	 * Asks for confirmation, logs the cancel with the UID, then runs performCancelOrDecline.
	 */
	public void cancelAppointment() {		
		if(mApptActionAlertDialog == null) {
			mApptActionAlertDialog = new AttendeeAlertDialog(PersonalAppointmentInfoActivity.this, 0, null, R.string.cancel_appt_button, 
					R.string.cancel_appointment_alert_message, "", 0, R.string.yes_button, R.string.no_button, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppTracker.TrackEventCancelPersonalAppointmentPersonalAppointmentInfo(selectedAppointment.getUID());
					performCancelOrDecline();
				}
			}, null);					
		}
	}

	private void performCancelOrDecline() {

		int newStatus;
		
		// CONFIRMED becomes CANCELLED_BY_ATTENDEE; any other status becomes DECLINED_BY_ATTENDEE.
		if (selectedAppointment.getStatus() == AppointmentStatus.CONFIRMED) {
			newStatus = AppointmentStatus.CANCELLED_BY_ATTENDEE;
		}
		else {
			newStatus = AppointmentStatus.DECLINED_BY_ATTENDEE;
		}
		

		selectedAppointment.setStatus(newStatus);

		String TYPE_PERSONAL = "p";
		// Appointments of type "p" are also hidden after the status change.
		if (selectedAppointment.getType().equals(TYPE_PERSONAL)) {
			selectedAppointment.setHidden(true);
		}
		selectedAppointment.setDirty(true);
		ManagedObjectContext.getInstance().save();

		// Starts one DataUpdater run after the local save, then closes the screen.
		DataUpdater.getInstance().runOnce();

		finish();
	}



	/**
	 * No data-update notification needs handling on this screen.
	 */
	@Override
	public void dataUpdateDidFinish(final String notificationKey) {
	}

	/**
	 * Stores the new calendar event id so the next tap on the calendar button offers removal, and
	 * switches the button to the remove symbol and accent colour.
	 */
	@Override
	public void onCalendarEventAdded(long eventID, String Uid) {

		AppTracker.TrackEventAddToCalendarPersonalAppointmentInfo(Uid);
		Toast toast = Toast.makeText(PersonalAppointmentInfoActivity.this, R.string.toast_appointment_added_to_calendar,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		supportInvalidateOptionsMenu();

		selectedAppointment.setCalendarEventId(eventID);
		selectedAppointment.setRecordDirty(true);
		ManagedObjectContext.getInstance().save();

		mAddCalendarBtn.setTextColor(getResources().getColor(R.color.accent_color));
		mAddCalendarBtn.setSymbol(getResources().getString(R.string.fa_remove_from_calendar));
	}

	@Override
	public void onCalendarEventRemoved(String Uid) {

		AppTracker.TrackEventRemoveCalendarPersonalAppointmentInfo(Uid);
		Toast toast = Toast.makeText(PersonalAppointmentInfoActivity.this, R.string.toast_appointment_removed_from_calendar,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		supportInvalidateOptionsMenu();

		// Zero fails the greater-than-zero test, so the button goes back to offering an add.
		selectedAppointment.setCalendarEventId(0);
		selectedAppointment.setRecordDirty(true);
		ManagedObjectContext.getInstance().save();

		
		mAddCalendarBtn.setTextColor(getResources().getColor(R.color.icon_color));
		mAddCalendarBtn.setSymbol(getResources().getString(R.string.fa_add_to_calendar));
		
	}
	
	/**
	 * The same "unable to find calendar" toast is shown for every error code.
	 */
	@Override
	public void onCalendarEventError(int errorCode) {

		Toast toast = Toast.makeText(PersonalAppointmentInfoActivity.this, R.string.unable_to_find_calendar,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		supportInvalidateOptionsMenu();
	}

	/**
	 * Home and icon help always appear; settings needs an authenticated user, and scanning also
	 * needs a camera and the exhibitor feature enabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(AttendeeApp.isUserAuthenticated()){
			menu.findItem(R.id.settings_menu_item).setVisible(true);
		}
		menu.findItem(R.id.home_menu_item).setVisible(true);
		if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& AttendeeApp.isUserAuthenticated()&&AttendeeApp.isMyExhibitorEnabled()) {
			menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
		}
		menu.findItem(R.id.icon_help_menu_item).setVisible(true);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Resets the dialog guard, as the button listener does.
		mApptActionAlertDialog = null;
		Intent intent;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.home_menu_item:
			intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.settings_menu_item:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.scan_exhibitors_menu_item:
			// Tracking needs the loaded appointment's UID, so it is skipped if none is loaded.
			if (selectedAppointment != null) {
				AppTracker.TrackEventScanExhibitorPersonalAppointmentInfo(selectedAppointment.getUID());
			}
			intent = new Intent(this, CaptureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("HOME_TITLE", item.getTitle());
			startActivityForResult(intent, GET_CODE);
			break;
		case R.id.icon_help_menu_item:
			Intent iconHelpIntent = new Intent(this, IconsHelpActivity.class);
			iconHelpIntent.putExtra("resourceId", R.drawable.img_help_appt_details);
			startActivity(iconHelpIntent);
			break;
			
		default:
			break;

		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The returned intent's action string is shown as the toast text, so a RESULT_OK reply
		// must carry data; the views are then reloaded.
		if(requestCode == GET_CODE && resultCode==Activity.RESULT_OK) {
			Toast toast = Toast.makeText(PersonalAppointmentInfoActivity.this, data.getAction(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			
			populateViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * displayedSponsor is inherited. With more than one sponsor, a timer rotates them at the
	 * resource-defined period; with one, it is shown once; with none, the banner is hidden.
	 */
	private void updateSponsor() {

		displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
		if (displayedSponsor != null) {
			r = new Runnable() {
				@Override
				public void run() {
					// Each tick fetches the next sponsor, so the one read before scheduling is
					// replaced at the first tick, which runs at once with delay 0.
					displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
					displayBanner();
				}
			};

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's background thread, so the view update is
					// posted to the image view to run on the UI thread.
					adImageView.post(r);
				}
			};

			if(SponsorsManager.getInstance().getSponsorCount() > 1) {
				// Creating the timer only when none exists stops a second resume without a pause
				// from adding a second rotation.
				if (timer == null) {
					timer = new Timer();
					timer.schedule(task, 0, getResources().getInteger(R.integer.banner_rotation_duration));
				}
			}
			else {
				displayBanner();
			}
		}
		else {
			adImageView.setVisibility(View.GONE);
		}
	}

	private void displayBanner() {

		if (displayedSponsor != null) {
			adImageView.setVisibility(View.VISIBLE);
			// Ion loads the sponsor image from its server location into the banner view.
			Ion.with(this)
			.load(displayedSponsor.getServerLocation())
			.intoImageView(adImageView);			
		}
		else {
			adImageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {

		// track screen view
		AnalyticUtil.sendScreenView(getEasyTracker(), this.getString(R.string.personal_event_track_screen));
		super.onStart();
	}
	
	/**
	 * Fade-in lasts 300 ms and decelerates; fade-out waits 1000 ms, then lasts 300 ms and
	 * accelerates. Only the single fade matching the requested state is applied to the bar.
	 */
	private void showToolbarActions(boolean visiblity) {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(300);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(300);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		
		// Comparing against the current visibility means only a real change from hidden to shown,
		// or back, starts an animation.
		if (visiblity && personalAppointmentInfoMenu.getVisibility() == View.GONE) {
			personalAppointmentInfoMenu.setAnimation(fadeIn);
			personalAppointmentInfoMenu.setVisibility(View.VISIBLE);
		}
		else if (!visiblity && personalAppointmentInfoMenu.getVisibility() == View.VISIBLE) {
			personalAppointmentInfoMenu.setAnimation(fadeOut);
			personalAppointmentInfoMenu.setVisibility(View.GONE);
		}
	}
}
