package com.dranovio.attendee;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The app's calendar: dates are shown and split into days in the show's time zone, not the
 * device's. Until the show is known (or before the settings are loaded) the default show zone is
 * used.
 */
public class AttendeeCalendar {

	private AttendeeCalendar() {
	}

	public static TimeZone getTimeZone() {
		String timeZoneId = AttendeeAppConstants.DEFAULT_SHOW_TIME_ZONE;
		String eventIds = SettingsManager.getInstance().getValidEventIds();
		if (eventIds != null) {
			Show show = ManagedObjectContext.getInstance().findShowByEventID(eventIds);
			if (show != null) {
				timeZoneId = show.getTimeZone();
			}
		}
		return TimeZone.getTimeZone(timeZoneId);
	}

	/**
	 * A calendar in the show's time zone, set to now.
	 */
	public static Calendar getNewCalendar() {
		return Calendar.getInstance(getTimeZone());
	}

	/**
	 * The date of a server timestamp in milliseconds.
	 */
	public static Date getDate(long milliseconds) {
		return new Date(milliseconds);
	}

	public static Date getCurrentDate() {
		return new Date();
	}
}
