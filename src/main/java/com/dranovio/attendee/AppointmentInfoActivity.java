package com.dranovio.attendee;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranovio.attendee.calendar.CalendarManager;
import com.dranovio.attendee.calendar.OnCalendarEventListener;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.GothamDatePickerDialog;
import com.dranovio.attendee.ui.GothamTimePickerDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.webservices.DataUpdater;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail screen for one appointment. It shows the appointment's status and offers only the actions
 * allowed for that status, including rescheduling through chained date, time and duration pickers
 * and adding to or removing from the device calendar. It also rotates sponsor banners while
 * visible.
 */
public class AppointmentInfoActivity extends CSAMenuActivity implements OnCalendarEventListener {

    /**
     * These ids key the managed dialogs created in onCreateDialog, so they must stay distinct.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    static final int DURATION_DIALOG_ID = 2;
    static String EXTRA_ICON_COLOR = "iconColor";

    private ImageView adImageView = null;
    private Runnable bannerRunnable = null;
    private Timer timer;

    AlertDialog alert = null;

    // for add/remove calendar dialogs
    AttendeeAlertDialog mCalendarAlertDialog;
    // for yes/no confirmations
    AttendeeAlertDialog  mApptActionAlertDialog = null;

    private boolean proposeNewTimeEnabled;
    private boolean rejectEnabled;
    private boolean acceptEnabled;
    private boolean cancelEnabled;
    private boolean deleteEnabled;
    private boolean calendarEnabled;
    boolean isFromExhInfo;
    private FontAwesomeTextView mAppointmentNewTime;
    private FontAwesomeTextView mAppointmentReject;
    private FontAwesomeTextView mAppointmentAccept;
    private FontAwesomeTextView mAppointmentCancel;
    private FontAwesomeTextView mAppointmentDelete;
    private FontAwesomeTextView mAppointmentCalendar;

    private View mAppointmentInfoMenu;
    private FontAwesomeTextView mAppointmentToolbarNewTime;
    private FontAwesomeTextView mAppointmentToolbarReject;
    private FontAwesomeTextView mAppointmentToolbarAccept;
    private FontAwesomeTextView mAppointmentToolbarCancel;
    private FontAwesomeTextView mAppointmentToolbarDelete;
    private FontAwesomeTextView mAppointmentToolbarCalendar;

    @Override
    public int getChildLayout() {
        return R.layout.appointment_info_2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adImageView = (ImageView) findViewById(R.id.ad_imageview);
        final NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.appointment_nested_scrollview);

        mAppointmentNewTime = (FontAwesomeTextView) findViewById(R.id.exhibitor_appointment_reschedule);
        mAppointmentAccept = (FontAwesomeTextView) findViewById(R.id.exhibitor_appointment_accept);
        mAppointmentCancel = (FontAwesomeTextView) findViewById(R.id.exhibitor_appointment_cancel);
        mAppointmentDelete = (FontAwesomeTextView) findViewById(R.id.exhibitor_appointment_delete);
        mAppointmentReject = (FontAwesomeTextView) findViewById(R.id.exhibitor_appointment_reject);
        mAppointmentCalendar = (FontAwesomeTextView) findViewById(R.id.exhibitor_appointment_calendar);


        // This is a second set of the same action buttons, placed in the app bar. It is inflated
        // without a parent and attached to the app bar further down, starting GONE until the user
        // scrolls past the inline buttons.
        mAppointmentInfoMenu = LayoutInflater.from(this)
                .inflate(R.layout.exhibitor_appointment_action_layout, null, false);

        mAppointmentToolbarNewTime = (FontAwesomeTextView) mAppointmentInfoMenu.findViewById(R.id.exhibitor_appointment_reschedule);
        mAppointmentToolbarAccept = (FontAwesomeTextView) mAppointmentInfoMenu.findViewById(R.id.exhibitor_appointment_accept);
        mAppointmentToolbarCancel = (FontAwesomeTextView) mAppointmentInfoMenu.findViewById(R.id.exhibitor_appointment_cancel);
        mAppointmentToolbarDelete = (FontAwesomeTextView) mAppointmentInfoMenu.findViewById(R.id.exhibitor_appointment_delete);
        mAppointmentToolbarReject = (FontAwesomeTextView) mAppointmentInfoMenu.findViewById(R.id.exhibitor_appointment_reject);
        mAppointmentToolbarCalendar = (FontAwesomeTextView) mAppointmentInfoMenu.findViewById(R.id.exhibitor_appointment_calendar);

        Resources resources = getResources();

        mAppointmentToolbarAccept.setTextColor(resources.getColor(R.color.white));
        mAppointmentToolbarCancel.setTextColor(resources.getColor(R.color.white));
        mAppointmentToolbarDelete.setTextColor(resources.getColor(R.color.white));
        mAppointmentToolbarReject.setTextColor(resources.getColor(R.color.white));

        AppointmentClickListener clickListener = new AppointmentClickListener();

        // The inline and toolbar copies share view ids, so one listener serves both and dispatches
        // on the id.
        mAppointmentToolbarNewTime.setOnClickListener(clickListener);
        mAppointmentToolbarAccept.setOnClickListener(clickListener);
        mAppointmentToolbarCancel.setOnClickListener(clickListener);
        mAppointmentToolbarDelete.setOnClickListener(clickListener);
        mAppointmentToolbarReject.setOnClickListener(clickListener);
        mAppointmentToolbarCalendar.setOnClickListener(clickListener);

        mAppointmentNewTime.setOnClickListener(clickListener);
        mAppointmentAccept.setOnClickListener(clickListener);
        mAppointmentCancel.setOnClickListener(clickListener);
        mAppointmentDelete.setOnClickListener(clickListener);
        mAppointmentReject.setOnClickListener(clickListener);
        mAppointmentCalendar.setOnClickListener(clickListener);

        mAppointmentInfoMenu.setVisibility(View.GONE);
        getAppBarLayout().addView(mAppointmentInfoMenu);

        // Called for every scroll step, so the threshold is recomputed from the current layout
        // heights each time.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = nestedScrollView.getScrollY();
                // Toolbar actions appear once the scroll passes the inline actions block, a 16 px
                // gap and the name/location block. For example, heights of 120 and 200 give a
                // threshold of 336, so the toolbar shows from scrollY 337 and hides again at 336
                // or less.
                int bottomView = findViewById(R.id._actions_layout).getHeight() + 16 + findViewById(R.id._name_location_layout).getHeight();
                if ( scrollY > bottomView){
                    showToolbarActions(true);
                } else {
                    showToolbarActions(false);
                }

            }
        });
    }

    private Appointment selectedAppointment;

    @Override
    protected void onResume() {
        super.onResume();
        updateSponsor();
        populateViews();
    }

    @Override
    protected void onPause() {
        // Rotation stops while the screen is paused. Clearing timer lets updateSponsor start a new
        // timer on the next resume.
        bannerRunnable = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    // for edit date
    private GothamDatePickerDialog datePickerDialog;
    // for edit duration
    private NumberPicker durationSpinner;
    private GothamTimePickerDialog timePickerDialog;
    private AlertDialog durationDialog;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    protected String mDuration;
    /**
     * These are minute counts as strings. They are both displayed by the spinner and parsed with
     * Integer.parseInt, so every entry must be a plain integer.
     */
    String[] displayDurations = {"15", "30", "45", "60"};

    private void populateViews() {
        // This runs on every resume and again after a reschedule, so the appointment is always
        // re-read from the store instead of reusing the previous object.
        int appointmentID = getIntent().getIntExtra("appointment_id", -1);
        isFromExhInfo = getIntent().getBooleanExtra("fromExhInfo", false);

        List<Event> results = ManagedObjectContext.getInstance().getAllAppointmentsThatMatchPredicate(
                "id=" + appointmentID, null, true);
        // The query must return at least one appointment for the id from the intent. On an empty
        // list, get(0) throws IndexOutOfBoundsException.
        this.selectedAppointment = (Appointment) results.get(0);

        // update read status
        this.selectedAppointment.setRead(true);
        this.selectedAppointment.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();

        Exhibitor exhibitor = this.selectedAppointment.getExhibitor();

        FontAwesomeTextView locationTextView = (FontAwesomeTextView) findViewById(R.id.appointment_location_label);
        locationTextView.setText(getString(R.string.booth_number_label) + " " + exhibitor.getLocation());
        locationTextView.setSymbol(getString(R.string.fa_location));

        getSupportActionBar().setTitle("Appointment Detail");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        if (this.selectedAppointment != null) {
            updateAppointmentTimeFields();
            showActionButton();
        }
    }

    // the callback received when the user "sets" the duration spinner in the dialog
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                // The spinner value is an index into displayDurations, not a minute count.
                // onCreateDialog limits it to 0..3, so it always selects one of the four entries.
                mDuration = displayDurations[durationSpinner.getValue()];

                // The date, time and duration pickers open in a chain, and each one stores its
                // pick in mYear..mMinute before opening the next. By the time Save is pressed
                // here, all five fields hold the user's choices. Only these fields are set; the
                // rest keep whatever getNewCalendar returned.
                Calendar calendar = AttendeeCalendar.getNewCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, mHour);
                calendar.set(Calendar.MINUTE, mMinute);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.YEAR, mYear);
                selectedAppointment.setDateTime(calendar.getTime());
                // The end time is the start time plus the chosen minutes in milliseconds. For
                // example, "30" adds 30 * 60000 = 1,800,000 ms. The largest entry, "60", gives
                // 3,600,000, which fits in an int.
                selectedAppointment.setEndDateTime(
                        AttendeeCalendar.getDate(calendar.getTime().getTime()
                                + Integer.parseInt(mDuration) * 60000));
                // Status 1 is shown as pending below. A new proposed time therefore puts the
                // appointment back into the state that waits for the exhibitor's answer.
                selectedAppointment.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
                selectedAppointment.setDirty(true);
                // The stored date string is what updateAppointmentTimeFields prints ahead of the
                // times. It must be rewritten whenever the start time changes, or the two will
                // disagree.
                selectedAppointment.setDateString(
                        DateFormat.format("E, MMM dd, yyyy", calendar.getTime()).toString());
                ManagedObjectContext.getInstance().save();
                DataUpdater.getInstance().runOnce();

                populateViews();

                // When opened from exhibitor info, the screen returns the accent colour to the
                // caller and closes. Otherwise it stays open showing the refreshed appointment.
                if (isFromExhInfo) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRA_ICON_COLOR, getResources().getColor(R.color.accent_color));
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            }
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // showDialog builds the dialog through onCreateDialog on the first call and
                    // reuses it on later calls. By the time getButton runs, timePickerDialog is
                    // assigned and the dialog is showing. Buttons only exist after the dialog is
                    // shown, so styling them must follow showDialog.
                    showDialog(TIME_DIALOG_ID);

                    Button b = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setBackgroundResource(R.drawable.actionbar_item_background);
                    Button b2 = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    b2.setBackgroundResource(R.drawable.actionbar_item_background);
                }
            };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    // Same ordering as the date step: durationDialog is assigned in
                    // onCreateDialog, and its buttons exist only after showDialog has shown it.
                    showDialog(DURATION_DIALOG_ID);

                    Button b = durationDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setBackgroundResource(R.drawable.actionbar_item_background);
                    Button b2 = durationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    b2.setBackgroundResource(R.drawable.actionbar_item_background);
                }

            };

    private void updateAppointmentTimeFields() {

        Log.e("Updated appointments", selectedAppointment.getDateString());

        FontAwesomeTextView dateTimeTextView = (FontAwesomeTextView) findViewById(R.id.appointment_date_time);

        dateTimeTextView.setText(selectedAppointment.getDateString() +
                ", " + AttendeeApp.formatTime(selectedAppointment.getDateTime()) +
                " - " + AttendeeApp.formatTime(selectedAppointment.getEndDateTime()));

        TextView builderNameTextView = (TextView) findViewById(R.id.appointment_name_text_view);
        // The name is set only when it is non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(selectedAppointment.getExhibitor().getName())) {
            builderNameTextView.setText(selectedAppointment.getExhibitor().getName());
        }

        // actions are recomputed from the current status
        proposeNewTimeEnabled = false;
        rejectEnabled = false;
        acceptEnabled = false;
        cancelEnabled = false;
        deleteEnabled = false;
        calendarEnabled = false;

        TextView appointmentStatusTextView = (TextView) findViewById(R.id.appointment_status_text);
        ImageView appointmentStatusImage = (ImageView) findViewById(R.id.appointment_confirmation_icon);
        TextView awaitingResponseFromExhibitorLabel = (TextView) findViewById(R.id.awaiting_response_label);
        // Status codes map to actions as follows. 0 needs approval, so it allows accept, reject
        // and new time. 1 is pending and 2 is confirmed; both allow cancel and new time, and only
        // 2 allows the calendar action. 3 and 4 are declined, and 5 and 6 are cancelled; these
        // four allow delete only.
        switch (selectedAppointment.getStatus()) {
            case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
                proposeNewTimeEnabled = true;
                rejectEnabled = true;
                acceptEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_needs_approval);
                appointmentStatusImage.setImageResource(R.drawable.ico_question_mark);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                break;
            case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
                cancelEnabled = true;
                proposeNewTimeEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_pending);
                appointmentStatusImage.setImageResource(R.drawable.ico_question_mark);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                awaitingResponseFromExhibitorLabel.setVisibility(View.VISIBLE);
                break;
            case AppointmentStatus.CONFIRMED:
                cancelEnabled = true;
                proposeNewTimeEnabled = true;
                calendarEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_confirmed);
                appointmentStatusImage.setImageResource(R.drawable.ico_checkmark_green);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                break;
            case AppointmentStatus.DECLINED_BY_ATTENDEE:
                deleteEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_declined);
                appointmentStatusImage.setImageResource(R.drawable.ico_x_red);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                break;
            case AppointmentStatus.DECLINED_BY_EXHIBITOR:
                deleteEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_declined);
                appointmentStatusImage.setImageResource(R.drawable.ico_x_red);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                break;
            case AppointmentStatus.CANCELLED_BY_ATTENDEE:
                deleteEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_cancelled);
                appointmentStatusImage.setImageResource(R.drawable.ico_x_red);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                break;
            case AppointmentStatus.CANCELLED_BY_EXHIBITOR:
                deleteEnabled = true;
                appointmentStatusTextView.setText(R.string.appointment_status_cancelled);
                appointmentStatusImage.setImageResource(R.drawable.ico_x_red);
                awaitingResponseFromExhibitorLabel.setVisibility(View.GONE);
                break;
            // An unknown status leaves every action flag false, so no action buttons are shown.
            // The status text, icon and awaiting label keep their previous content.
            default:
                break;
        }
    }
    public void cancelAppointment() {
        // A dialog is built only when the field is null. Callers reset it before each action.
        if (mApptActionAlertDialog == null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(this, Color.TRANSPARENT, null,
                    R.string.cancel_appt_button,
                    R.string.cancel_appointment_alert_message, "",
                    0, R.string.yes_button, R.string.no_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            performCancelOrDecline();
                        }
                    }, null);
        }
    }


    // call this method if user presses th "Calendar" button in action bar
    // this will ask if you want to remove this item from your calendar
    // if no, nothing happens
    private void removeEventCal() {
        AnalyticUtil.sendClickEventTrack(getEasyTracker(),
                getString(R.string.ui_event_category),
                getString(R.string.button_press_action),
                getString(R.string.remove_from_calendar_track_button).replace("(opd_id)",
                        selectedAppointment.getUID() == null ? " New Appointment" : selectedAppointment.getUID()));


        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (DialogInterface.BUTTON_POSITIVE == whichButton) {

                    CalendarManager cm = new CalendarManager(AppointmentInfoActivity.this);
                    cm.setOnCalendarEventListener(AppointmentInfoActivity.this);
                    cm.removeEventFromCalendar(selectedAppointment.getCalendarEventId(), selectedAppointment.getUID());

                    if (isFromExhInfo) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(EXTRA_ICON_COLOR, getResources().getColor(R.color.accent_color));
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                }
            }
        };

        // Both buttons share one listener, and only BUTTON_POSITIVE triggers the removal.
        mCalendarAlertDialog = new AttendeeAlertDialog(AppointmentInfoActivity.this,
                Color.TRANSPARENT,
                null, R.string.remove_appointment_alert_title,
                R.string.remove_appointment_alert_message, "",
                0, R.string.remove_btn_text, R.string.cancel_button_title,
                listener, listener);
    }

    // call this method if user presses th "Calendar" button in action bar
    // this will ask if you want to add this item to your calendar
    // if yes, then this will update the model with a new calendar ID
    // if no, nothing happens
    private void addEventCal() {
        AnalyticUtil.sendClickEventTrack(getEasyTracker(),
                getString(R.string.ui_event_category),
                getString(R.string.button_press_action),
                getString(R.string.add_to_calendar_track_button).replace("(opd_id)",
                        selectedAppointment.getUID() == null ? " New Appointment" : selectedAppointment.getUID()));


        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (DialogInterface.BUTTON_POSITIVE == whichButton) {

                    CalendarManager cm = new CalendarManager(AppointmentInfoActivity.this);
                    cm.setDialogIcon(getResources().getDrawable(R.drawable.icon_notification));
                    cm.setOnCalendarEventListener(AppointmentInfoActivity.this);
                    // The confirmation dialog is dismissed before the calendar insert starts.
                    dialog.dismiss();


                    if (cm.addEventToCalendar(selectedAppointment.getUID(),
                            selectedAppointment.getExhibitor().getName(), selectedAppointment.getExhibitor().getDescription(),
                            selectedAppointment.getLocation(), selectedAppointment.getDateTime().getTime(), selectedAppointment.getEndDateTime().getTime(),
                            TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()), mCalendarAlertDialog.dialog,
                            selectedAppointment.getCalendarEventId()) > 0) {
                        if (selectedAppointment.getCalendarEventId() <= 0) {
                        }
                    }

                    if (isFromExhInfo) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(EXTRA_ICON_COLOR, getResources().getColor(R.color.accent_color));
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                }
            }
        };

        // Both buttons share one listener, and only BUTTON_POSITIVE triggers adding the event.
        mCalendarAlertDialog = new AttendeeAlertDialog(AppointmentInfoActivity.this,
                Color.TRANSPARENT,
                null, R.string.add_calendar_event_alert_title,
                R.string.add_calendar_event_alert_message, "",
                0, R.string.add, R.string.cancel_button_title,
                listener, listener);
    }

    public void delete() {
        if (mApptActionAlertDialog == null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(this, Color.TRANSPARENT, null,
                    R.string.delete_appointment_alert_title,
                    R.string.delete_appointment_alert_message, "",
                    0, R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deleting only hides the record and marks it for saving; the row itself is
                    // not removed here.
                    selectedAppointment.setHidden(true);
                    selectedAppointment.setRecordDirty(true);
                    ManagedObjectContext.getInstance().save();

                    if (isFromExhInfo) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(EXTRA_ICON_COLOR, getResources().getColor(R.color.icon_color));
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }

                    finish();
                }
            }, null);
        }
    }

    public void decline() {
        if (mApptActionAlertDialog == null) {
            mApptActionAlertDialog = new AttendeeAlertDialog(this, Color.TRANSPARENT, null,
                    R.string.decline_appointment_alert_title,
                    R.string.decline_appointment_alert_message, "",
                    0, R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performCancelOrDecline();
                }
            }, null);
        }
    }

    public void accept() {
        selectedAppointment.setStatus(AppointmentStatus.CONFIRMED);
        selectedAppointment.setDirty(true);
        ManagedObjectContext.getInstance().save();
        DataUpdater.getInstance().runOnce();

        // The views are refreshed in place because the appointment object was just updated and
        // does not need to be reloaded.
        updateAppointmentTimeFields();
        showActionButton();

        if (isFromExhInfo) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRA_ICON_COLOR, getResources().getColor(R.color.accent_color));
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    public void newTime() {
        // datePickerDialog is assigned by onCreateDialog during showDialog, so styling its buttons
        // has to come after this call.
        showDialog(DATE_DIALOG_ID);

        Button b = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setBackgroundResource(R.drawable.actionbar_item_background);
        Button b2 = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b2.setBackgroundResource(R.drawable.actionbar_item_background);
    }

    private void performCancelOrDecline() {
        int newStatus = 0;

        // a confirmed appointment is cancelled, anything else is declined
        if (selectedAppointment.getStatus() == AppointmentStatus.CONFIRMED) {
            newStatus = AppointmentStatus.CANCELLED_BY_ATTENDEE;
        } else {
            newStatus = AppointmentStatus.DECLINED_BY_ATTENDEE;
        }

        selectedAppointment.setStatus(newStatus);
        selectedAppointment.setDirty(true);
        ManagedObjectContext.getInstance().save();
        DataUpdater.getInstance().runOnce();

        // Unlike the other actions, this one always finishes with a result, whether or not the
        // screen was opened from exhibitor info.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_ICON_COLOR,
                getResources().getColor(newStatus == AppointmentStatus.CANCELLED_BY_ATTENDEE ?
                        R.color.icon_color : R.color.accent_color));
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onCalendarEventAdded(long eventID, String uid) {
        Toast toast = Toast.makeText(this, R.string.toast_appointment_added_to_calendar, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        // This re-runs onPrepareOptionsMenu so the menu matches the new calendar state.
        supportInvalidateOptionsMenu();
        // The new event id is stored so the next calendar click offers removal.
        selectedAppointment.setCalendarEventId(eventID);
        selectedAppointment.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public void onCalendarEventRemoved(String uid) {
        Toast toast = Toast.makeText(this, R.string.toast_appointment_removed_from_calendar, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        supportInvalidateOptionsMenu();

        selectedAppointment.setCalendarEventId(0);
        selectedAppointment.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public void onCalendarEventError(int errorCode) {
        Toast toast = Toast.makeText(this, R.string.unable_to_find_calendar, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        supportInvalidateOptionsMenu();

        // Resetting to 0 makes the next calendar click offer adding again.
        selectedAppointment.setCalendarEventId(0);
        selectedAppointment.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are only ever made visible here, never hidden. Their default visibility comes from
        // the inflated menu.
        super.onPrepareOptionsMenu(menu);

        // enable/disable menu items
        if (AttendeeApp.isUserAuthenticated()) {
            menu.findItem(R.id.settings_menu_item).setVisible(true);
        }

        menu.findItem(R.id.home_menu_item).setVisible(true);


        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }

        menu.findItem(R.id.icon_help_menu_item).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // clear dialog
        mApptActionAlertDialog = null;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.home_menu_item:
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP brings an existing HomeActivity to the front and drops the screens
                // above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;

            case R.id.settings_menu_item:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case R.id.scan_exhibitors_menu_item:
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                scanIntent.putExtra("HOME_TITLE", item.getTitle());
                startActivityForResult(scanIntent, 0);
                break;

            case R.id.icon_help_menu_item:
                Intent iconHelpIntent = new Intent(this, IconsHelpActivity.class);
                iconHelpIntent.putExtra("resourceId", R.drawable.img_help_appt_details);
                startActivity(iconHelpIntent);
                break;
        }

        return true;
    }

    /**
     * Banner rotation is set up here. With no sponsor, the banner is hidden. With exactly one
     * sponsor, it is drawn once and no timer runs. With more than one, a timer rotates sponsors at
     * the banner_rotation_duration interval.
     */
    private void updateSponsor() {
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

        if (displayedSponsor != null) {
            bannerRunnable = new Runnable() {
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread. The banner change is posted to the
                    // image view so that view updates run on the UI thread.
                    adImageView.post(bannerRunnable);
                }
            };

            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                // The null check keeps repeated resumes from starting a second timer. onPause
                // cancels the timer and nulls it, so the next resume schedules a fresh one.
                if (timer == null) {
                    timer = new Timer();
                    // A delay of 0 shows the first rotated banner immediately instead of after one
                    // interval.
                    timer.schedule(timerTask, 0, getResources().getInteger(R.integer.banner_rotation_duration));
                }
            } else {
                displayBanner();
            }

        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The banner image is loaded asynchronously with Ion into adImageView. The view is hidden
     * whenever there is no sponsor to show.
     */
    private void displayBanner() {
        if (displayedSponsor != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(this).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID: {
                // The time picker starts at the appointment's current start time.
                Calendar calendar = AttendeeCalendar.getNewCalendar();
                calendar.setTime(selectedAppointment.getDateTime());

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                timePickerDialog = new GothamTimePickerDialog(this, mTimeSetListener,
                        hour, minute, false);
                return timePickerDialog;
            }
            case DATE_DIALOG_ID: {

                long appointmentStartDate = selectedAppointment.getDateTime().getTime();
                Calendar calendarStartDate = AttendeeCalendar.getNewCalendar();
                calendarStartDate.setTimeInMillis(appointmentStartDate);

                Calendar minDateCalendar = AttendeeCalendar.getNewCalendar();

                Calendar calendar = AttendeeCalendar.getNewCalendar();
                calendar.setTime(selectedAppointment.getDateTime());


                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new GothamDatePickerDialog(this, mDateSetListener,
                        year, month, day, minDateCalendar, null
                        , "Request Exhibitor Appointment:");
                return datePickerDialog;
            }
            case DURATION_DIALOG_ID: {
                LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = factory.inflate(R.layout.duration_number_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setView(view);
                builder.setPositiveButton("Save", listener);
                builder.setNegativeButton("Cancel", listener);

                durationDialog = builder.create();
                durationDialog.setTitle("Duration");

                durationSpinner = (NumberPicker) view.findViewById(R.id.duration_minutes);
                durationSpinner.setDisplayedValues(displayDurations);
                // A range of 0..3 maps one to one onto the four entries of displayDurations.
                durationSpinner.setMaxValue(3);
                durationSpinner.setMinValue(0);
                return durationDialog;
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        // A screen view is reported on every start, including returns from other screens.
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.exhibitor_appt_track_screen));
        super.onStart();
    }

    /**
     * Each action flag drives the inline button and its toolbar copy together, so the two sets
     * always show the same actions.
     */
    private void showActionButton() {
        if (proposeNewTimeEnabled) {
            mAppointmentNewTime.setVisibility(View.VISIBLE);
            mAppointmentToolbarNewTime.setVisibility(View.VISIBLE);
        } else {
            mAppointmentNewTime.setVisibility(View.GONE);
            mAppointmentToolbarNewTime.setVisibility(View.GONE);
        }

        if (acceptEnabled) {
            mAppointmentAccept.setVisibility(View.VISIBLE);
            mAppointmentToolbarAccept.setVisibility(View.VISIBLE);
        } else {
            mAppointmentAccept.setVisibility(View.GONE);
            mAppointmentToolbarAccept.setVisibility(View.GONE);
        }

        if (cancelEnabled) {
            mAppointmentCancel.setVisibility(View.VISIBLE);
            mAppointmentToolbarCancel.setVisibility(View.VISIBLE);
        } else {
            mAppointmentCancel.setVisibility(View.GONE);
            mAppointmentToolbarCancel.setVisibility(View.GONE);
        }

        if (deleteEnabled) {
            mAppointmentDelete.setVisibility(View.VISIBLE);
            mAppointmentToolbarDelete.setVisibility(View.VISIBLE);
        } else {
            mAppointmentDelete.setVisibility(View.GONE);
            mAppointmentToolbarDelete.setVisibility(View.GONE);
        }

        if (rejectEnabled) {
            mAppointmentReject.setVisibility(View.VISIBLE);
            mAppointmentToolbarReject.setVisibility(View.VISIBLE);
        } else {
            mAppointmentReject.setVisibility(View.GONE);
            mAppointmentToolbarReject.setVisibility(View.GONE);
        }

        if (calendarEnabled) {
            mAppointmentCalendar.setVisibility(View.VISIBLE);
            mAppointmentToolbarCalendar.setVisibility(View.VISIBLE);
        } else {
            mAppointmentCalendar.setVisibility(View.GONE);
            mAppointmentToolbarCalendar.setVisibility(View.GONE);
        }
    }


    private void showToolbarActions(boolean visiblity) {

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(300);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out starts after a 1000 ms offset and lasts 300 ms, so the toolbar copy fades
        // away about 1.3 s after scrolling back up.
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(300);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        // The current visibility is checked first so that the steady stream of scroll events only
        // animates on an actual change instead of restarting the fade each time.
        if (visiblity && mAppointmentInfoMenu.getVisibility() == View.GONE) {
            mAppointmentInfoMenu.setAnimation(fadeIn);
            mAppointmentInfoMenu.setVisibility(View.VISIBLE);
        } else if (!visiblity && mAppointmentInfoMenu.getVisibility() == View.VISIBLE) {
            mAppointmentInfoMenu.setAnimation(fadeOut);
            mAppointmentInfoMenu.setVisibility(View.GONE);
        }

    }

    public class AppointmentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The confirmation dialog is cleared on every click. The null checks in
            // cancelAppointment, delete and decline can then build a fresh dialog each time
            // instead of skipping because an older one still exists.
            mApptActionAlertDialog = null;

            switch (view.getId()) {

                case R.id.exhibitor_appointment_reschedule:
                    newTime();
                    break;

                case R.id.exhibitor_appointment_accept:
                    accept();
                    break;

                case R.id.exhibitor_appointment_cancel:
                    cancelAppointment();
                    break;

                case R.id.exhibitor_appointment_delete:
                    delete();
                    break;

                case R.id.exhibitor_appointment_reject:
                    decline();
                    break;

                case R.id.exhibitor_appointment_calendar:
                    // A calendar event id above 0 means the appointment is already in the device
                    // calendar, so the button removes it; otherwise it adds it.
                    // onCalendarEventAdded stores the id and onCalendarEventRemoved and
                    // onCalendarEventError reset it to 0,
                    // and that is what flips this choice.
                    if (selectedAppointment.getCalendarEventId() > 0) {
                        removeEventCal();
                    } else {
                        addEventCal();
                    }
                    break;
            }
        }
    }
}
