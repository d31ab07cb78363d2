/*
 * Puts each date in its own fresh app calendar and counts them as the same day only when era, year
 * and day of year all agree.
 */
package com.dranovio.attendee.util;

import com.dranovio.attendee.AttendeeCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Date comparisons in the app's calendar (the show's time zone).
 */
public class DateUtils {

    private DateUtils() {
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = AttendeeCalendar.getNewCalendar();
        cal1.setTime(date1);
        Calendar cal2 = AttendeeCalendar.getNewCalendar();
        cal2.setTime(date2);
        // Checking YEAR and ERA as well keeps, for example, the 64th day of two different years
        // from matching.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
