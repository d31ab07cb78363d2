/*
 * Wraps the platform date dialog so the picker stays within optional minimum and maximum days. The
 * bounds are stored both as Calendars and as year, month and day parts, and are also passed to the
 * picker itself. Each change goes through onDateChanged, which compares it with previousValidDate
 * and clamps it or rolls it back. It then stores the result and forwards it to the base dialog.
 */
package com.dranovio.attendee.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;

import com.dranovio.attendee.AttendeeCalendar;

import java.util.Calendar;

/**
 * DatePickerDialog with optional min and max dates. onDateChanged keeps the
 * picker inside those limits and falls back to the last valid date.
 */
public class GothamDatePickerDialog extends DatePickerDialog {
	private Calendar minDate;
	private Calendar maxDate;

	/**
	 * Bound parts are cached so clamping can copy them straight into the year, month and day being
	 * handled.
	 */
	private int minYear;
	private int minMonth;
	private int minDay;
	private int maxYear;
	private int maxMonth;
	private int maxDay;
	/**
	 * Set only by the second constructor; read only when previousValidDate must be rebuilt.
	 */
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Raised around updateDate so the callback that update fires is not handled again.
	 */
	private boolean ignoreNextOnDateChangedEvent;
	private Calendar previousValidDate;

	public GothamDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, String mTitlePrefix) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);

		previousValidDate = AttendeeCalendar.getNewCalendar();
		previousValidDate.set(Calendar.YEAR, year);
		previousValidDate.set(Calendar.MONTH, monthOfYear);
		previousValidDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	public GothamDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, Calendar minDate, Calendar maxDate, String mTitlePrefix) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		Log.i("V3", "####In constructor 2!!");

		if (minDate != null) {
			setMinDate(minDate);
		}

		if (maxDate != null) {
			setMaxDate(maxDate);
		}

		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;

		previousValidDate = AttendeeCalendar.getNewCalendar();
		previousValidDate.set(Calendar.YEAR, year);
		previousValidDate.set(Calendar.MONTH, monthOfYear);
		previousValidDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	public void setMinDate(Calendar minDate) {
		minYear = minDate.get(Calendar.YEAR);
		minMonth = minDate.get(Calendar.MONTH);
		minDay = minDate.get(Calendar.DAY_OF_MONTH);
		this.minDate = AttendeeCalendar.getNewCalendar();
		this.minDate.set(minYear, minMonth, minDay, 0, 0);
		// The picker's own limit is one second before midnight of the minimum day, so that day
		// itself stays selectable.
		getDatePicker().setMinDate(this.minDate.getTimeInMillis() - 1000);
	}

	public void setMaxDate(Calendar maxDate) {
		maxYear = maxDate.get(Calendar.YEAR);
		maxMonth = maxDate.get(Calendar.MONTH);
		maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
		this.maxDate = AttendeeCalendar.getNewCalendar();
		this.maxDate.set(maxYear, maxMonth, maxDay, 0, 0);
		getDatePicker().setMaxDate(this.maxDate.getTimeInMillis());
	}

	public Calendar getMinDate() {
		return minDate;
	}

	public Calendar getMaxDate() {
		return maxDate;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Nested calls made while the flag is raised do nothing, not even reach super.
		if (!ignoreNextOnDateChangedEvent) {
			Log.e("OnDatechanged", "--" + year + "----" + month);

			if (previousValidDate == null) {
				previousValidDate = AttendeeCalendar.getNewCalendar();
				previousValidDate.set(Calendar.YEAR, year);
				previousValidDate.set(Calendar.MONTH, monthOfYear);
				previousValidDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}

			int previousYear = previousValidDate.get(Calendar.YEAR);
			int previousMonth = previousValidDate.get(Calendar.MONTH);
			int previousDay = previousValidDate.get(Calendar.DAY_OF_MONTH);
			boolean userChangedYear = year != previousYear;
			boolean userChangedMonth = month != previousMonth;
			boolean userChangedDay = day != previousDay;

			Calendar selectedDate = AttendeeCalendar.getNewCalendar();

			if (minDate != null) {
				selectedDate.set(year, month, day, 0, 0);
				if (selectedDate.before(minDate)) {
					year = minYear;
					month = minMonth;
					day = minDay;
					// If the clamped value leaves the field the user just moved at its old value,
					// the previous valid date is restored instead. Example: previous 2020-04-10,
					// min 2020-04-05; the user moves the month to March and gets 2020-03-10. That
					// clamps to 2020-04-05, whose month equals the previous month, so the date
					// reverts to 2020-04-10.
					if (userChangedYear && year == previousYear || userChangedMonth && month == previousMonth
							|| userChangedDay && day == previousDay) {
						year = previousYear;
						month = previousMonth;
						day = previousDay;
					}
					ignoreNextOnDateChangedEvent = true;
					view.updateDate(year, month, day);
					ignoreNextOnDateChangedEvent = false;
				}
			}

			if (maxDate != null) {
				// Uses the values as the minimum check left them, so a date already clamped to the
				// minimum is still tested against the maximum.
				selectedDate.set(year, month, day, 0, 0);
				if (selectedDate.after(maxDate)) {
					year = maxYear;
					month = maxMonth;
					day = maxDay;
					if (userChangedYear && year == previousYear || userChangedMonth && month == previousMonth
							|| userChangedDay && day == previousDay) {
						year = previousYear;
						month = previousMonth;
						day = previousDay;
					}
					ignoreNextOnDateChangedEvent = true;
					view.updateDate(year, month, day);
					ignoreNextOnDateChangedEvent = false;
				}
			}

			// The date is saved after clamping, so the next call compares against a date inside
			// the bounds.
			previousValidDate.set(Calendar.YEAR, year);
			previousValidDate.set(Calendar.MONTH, month);
			previousValidDate.set(Calendar.DAY_OF_MONTH, day);
			super.onDateChanged(view, year, month, day);
		}

	}
}
