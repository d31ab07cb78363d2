/*
 * Lets the user move an appointment to a new date and time. onCreate loads the appointment whose
 * id arrives in the intent and bounds the date picker. The lower bound is the later of now and the
 * show's appointment start; the upper bound is the show's appointment end. It also rounds the
 * initial time up to a half hour. onDateChanged clamps each picked date into that range, and
 * onTimeChanged snaps minute steps to 0 or 30; both measure against previous-value fields. ok
 * writes the picked values back, marks the appointment as needing exhibitor approval and dirty,
 * saves, and starts an update run.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.AppointmentStatus;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.webservices.DataUpdater;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChangeAppointmentActivity extends CSABaseActivity implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private Appointment selectedAppointment;
    private int minDay;
    private int minMonth;
    private int minYear;
    private int maxDay;
    private int maxMonth;
    private int maxYear;
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * Last date accepted by onDateChanged; clamping compares against it to decide whether to fall
     * back to it.
     */
    private Calendar previousValidDate;
    /**
     * True only while onDateChanged itself calls updateDate, so the callback that call fires
     * returns at once.
     */
    private boolean ignoreNextOnDateChangedEvent;
    private TimePicker timePicker;
    /**
     * Baseline for onTimeChanged: a callback with the same hour but a different minute is treated
     * as a minute step from previousMinute.
     */
    private int previousHourOfDay;
    private int previousMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_appointment_time);

        Intent intent = getIntent();
        long appointmentID = intent.getLongExtra("appointment_id", -1);
        List<Event> results = ManagedObjectContext.getInstance().getAllAppointmentsThatMatchPredicate("id=" + appointmentID, null, true);

        // The first result is used, so the id must match at least one appointment.
        selectedAppointment = (Appointment)results.get(0);

        getSharedPreferences("Settings", MODE_PRIVATE);

        Date appointmentStartDate = AttendeeCalendar.getDate(Show.getShow(ManagedObjectContext.getInstance()).getAppointmentStartDate());
        Calendar minDateCalendar = AttendeeCalendar.getNewCalendar();
        Date now = minDateCalendar.getTime();
        // The minimum is the later of now and the show's appointment start, keeping the time of
        // day. onDateChanged compares picked dates at midnight, so picking the minimum day itself
        // clamps back to that same day.
        if (now.before(appointmentStartDate)) {
            minDateCalendar.setTime(appointmentStartDate);
        }
        minDate = minDateCalendar;

        minYear = minDate.get(Calendar.YEAR);
        minMonth = minDate.get(Calendar.MONTH);
        minDay = minDate.get(Calendar.DAY_OF_MONTH);

        Date appointmentEndDate = AttendeeCalendar.getDate(Show.getShow(ManagedObjectContext.getInstance()).getAppointmentEndDate());
        Calendar maxDateCalendar = AttendeeCalendar.getNewCalendar();
        maxDateCalendar.setTime(appointmentEndDate);
        maxDate = maxDateCalendar;

        maxYear = maxDate.get(Calendar.YEAR);
        maxMonth = maxDate.get(Calendar.MONTH);
        maxDay = maxDate.get(Calendar.DAY_OF_MONTH);

        Calendar initialDate = AttendeeCalendar.getNewCalendar();
        initialDate.setTime(selectedAppointment.getDateTime());

        previousValidDate = AttendeeCalendar.getNewCalendar();
        // previousValidDate starts at the appointment date the picker shows, or at the maximum
        // date when the appointment lies past it.
        if (initialDate.after(maxDateCalendar)) {
            previousValidDate.setTime(maxDateCalendar.getTime());
        } else {
            previousValidDate.setTime(initialDate.getTime());
        }

        DatePicker datePicker = (DatePicker)findViewById(R.id.datePicker);

        // The picker opens on the appointment's own date even if it lies outside the range;
        // previousValidDate is what clamping measures against.
        datePicker.init(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH), this);

        Calendar initalTime = AttendeeCalendar.getNewCalendar();
        int minute = initalTime.get(Calendar.MINUTE);
        // Rounds up to the next half hour: minute 0 or 30 stays as it is, 12 becomes 30, and 47
        // adds 13 and rolls to the next hour's 00.
        if ((minute > 0) && (minute < 30)) {
            initalTime.add(Calendar.MINUTE, 30 - minute);
        } else if (minute > 30) {
            initalTime.add(Calendar.MINUTE, 60 - minute);
        }

        timePicker = (TimePicker)findViewById(R.id.timePicker);
        timePicker.setCurrentHour(initalTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initalTime.get(Calendar.MINUTE));
        // Attach a listener to update minutes in increments of 30
        timePicker.setOnTimeChangedListener(this);
        // reset moves whichever picker is visible to the rounded current time; when the date
        // picker is visible, this replaces the appointment date set above.
        reset(null);
    }

    public void toggleDatePicker(View v) {
        DatePicker datePicker = (DatePicker)findViewById(R.id.datePicker);

        if (datePicker.getVisibility() == View.GONE) {
            timePicker.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);
        }
    }

    public void toggleTimePicker(View v) {
        // The current time becomes the baseline before the time picker is shown, so the first
        // minute step is measured from it.
        previousHourOfDay = timePicker.getCurrentHour();
        previousMinute = timePicker.getCurrentMinute();
        if (timePicker.getVisibility() == View.GONE) {
            findViewById(R.id.datePicker).setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
        }
    }

    public void cancel(View v) {
        finish();
    }

    public void ok(View v) {
        // Starts from the current time, so seconds and milliseconds come from now while hour,
        // minute and date come from the pickers.
        Calendar c = AttendeeCalendar.getNewCalendar();
        c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        c.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        DatePicker datePicker = (DatePicker)findViewById(R.id.datePicker);
        c.set(Calendar.DATE, datePicker.getDayOfMonth());
        c.set(Calendar.MONTH, datePicker.getMonth());
        c.set(Calendar.YEAR, datePicker.getYear());
        selectedAppointment.setDateTime(c.getTime());
        // A changed time goes back to needing exhibitor approval; the dirty flag and the save come
        // before runOnce requests an update run.
        selectedAppointment.setStatus(AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL);
        selectedAppointment.setDirty(true);
        ManagedObjectContext.getInstance().save();
        DataUpdater.getInstance().runOnce();

        finish();
    }


    public void reset(View v) {
        DatePicker datePicker = (DatePicker)this.findViewById(R.id.datePicker);
        Calendar date = AttendeeCalendar.getNewCalendar();
        int minute = date.get(Calendar.MINUTE);
        // Same half-hour round-up as in onCreate.
        if ((minute > 0) && (minute < 30)) {
            date.add(Calendar.MINUTE, 30 - minute);
        } else if (minute > 30) {
            date.add(Calendar.MINUTE, 60 - minute);
        }

        if (datePicker.getVisibility() == View.VISIBLE) {
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        } else {
            // The baseline is updated before the setters, so their onTimeChanged callbacks see the
            // new minute as the previous one rather than as a user step.
            previousHourOfDay = date.get(Calendar.HOUR_OF_DAY);
            previousMinute = date.get(Calendar.MINUTE);
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        }
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        if (ignoreNextOnDateChangedEvent) {
            return;
        }

        // The changed-field flags are taken against the last accepted date, before any clamping
        // alters year, month or day.
        int previousYear = previousValidDate.get(Calendar.YEAR);
        int previousMonth = previousValidDate.get(Calendar.MONTH);
        int previousDay = previousValidDate.get(Calendar.DAY_OF_MONTH);

        boolean yearChanged = (year != previousYear);
        boolean monthChanged = (month != previousMonth);
        boolean dayChanged = (day != previousDay);

        Calendar currentDate = AttendeeCalendar.getNewCalendar();

        if (minDate != null) {
            currentDate.set(year, month, day, 0, 0);
            if (currentDate.before(minDate)) {
                // For example, with the minimum on day 10 and a previous day of 12, scrolling the
                // day to 5 clamps to day 10; 10 differs from 12, so day 10 is shown.
                year = minYear;
                month = minMonth;
                day = minDay;
                // If clamping puts a changed field back on its previous value, keep the previous date.
                if ((yearChanged && (year == previousYear))
                    || (monthChanged && (month == previousMonth))
                    || (dayChanged && (day == previousDay))) {
                    year = previousYear;
                    month = previousMonth;
                    day = previousDay;
                }
                // Suppress the callback triggered by our own update.
                ignoreNextOnDateChangedEvent = true;
                view.updateDate(year, month, day);
                ignoreNextOnDateChangedEvent = false;
            }
        }

        if (maxDate != null) {
            currentDate.set(year, month, day, 0, 0);
            if (currentDate.after(maxDate)) {
                // For example, with the maximum at month 5 day 20 and a previous date of month 5
                // day 18, rolling the month to 6 clamps to month 5 day 20. The month was changed
                // yet lands on its previous value, so the picker returns to day 18 instead.
                year = maxYear;
                month = maxMonth;
                day = maxDay;
                // If clamping puts a changed field back on its previous value, keep the previous date.
                if ((yearChanged && (year == previousYear))
                    || (monthChanged && (month == previousMonth))
                    || (dayChanged && (day == previousDay))) {
                    year = previousYear;
                    month = previousMonth;
                    day = previousDay;
                }
                ignoreNextOnDateChangedEvent = true;
                view.updateDate(year, month, day);
                ignoreNextOnDateChangedEvent = false;
            }
        }
        // Whatever date was finally shown, clamped or not, becomes the reference for the next
        // change.
        previousValidDate.set(Calendar.YEAR, year);
        previousValidDate.set(Calendar.MONTH, month);
        previousValidDate.set(Calendar.DAY_OF_MONTH, day);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        view.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // No-op listener so our own updates below don't re-enter this method
            }
        });

        // Same hour with a new minute means the minute spinner moved. Minute 0 is treated as 60,
        // so a step down from :00 to 59 counts as downward.
        if((previousHourOfDay == hourOfDay) && (previousMinute != minute)) {
            if(previousMinute == 0) {
                previousMinute = 60;
            }
            // Direction comes from comparing the raw new minute with the previous one. From 30, a
            // step to 31 rounds up and a step to 29 rounds down, and both give 0.
            boolean roundUp = (minute > previousMinute);

            int newMinute = roundMinutes(previousMinute, roundUp);
            previousMinute = newMinute;
            minute = newMinute;
            view.setCurrentMinute(minute);
        }
        else {
            // An hour change keeps the picker's minute and only records the new hour.
            previousHourOfDay = hourOfDay;
        }

        // Both values are written back while the no-op listener is attached.
        view.setCurrentHour(hourOfDay);
        view.setCurrentMinute(minute);


        // Restoring this activity as the listener re-enables snapping for the next user change.
        view.setOnTimeChangedListener(this);
    }

    /**
     * Steps 30 minutes from the given minute and reduces the result to 0 or 30: (30 + 30) / 30 *
     * 30 % 60 = 0, (60 - 30) / 30 * 30 % 60 = 30, and (60 + 30) / 30 * 30 % 60 = 30.
     */
    private static int roundMinutes(int newMinute, boolean roundUp) {
        int increment = 30;

        if (!roundUp) {
            // Rounding down steps back by the increment
            increment = -increment;
        }

        int incrementedMinute = (newMinute + increment) / 30;
        return (incrementedMinute * 30) % 60;
    }

}
