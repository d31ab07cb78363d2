package com.dranovio.attendee.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * TimePickerDialog with an optional earliest time. onTimeChanged moves the picker back to that
 * time when the user picks an earlier one.
 */
public class GothamTimePickerDialog extends TimePickerDialog {

    /**
     * -1 means no lower limit.
     */
    private int minHour = -1;
    private int minMinute;
    private boolean ignoreNextOnTimeChangedEvent;

    public GothamTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * Sets the earliest time the picker accepts, for example an end time that may not come before
     * the start time.
     */
    public void setMin(int hourOfDay, int minute) {
        minHour = hourOfDay;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (!ignoreNextOnTimeChangedEvent && minHour >= 0 && hourOfDay * 60 + minute < minHour * 60 + minMinute) {
            hourOfDay = minHour;
            minute = minMinute;
            // Setting the picker reports back through onTimeChanged; the flag keeps that nested
            // call from checking again.
            ignoreNextOnTimeChangedEvent = true;
            view.setCurrentHour(hourOfDay);
            view.setCurrentMinute(minute);
            ignoreNextOnTimeChangedEvent = false;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
