package com.dranovio.attendee.calendar;

/**
 * Interface for the CalendarManager callback
 */
public interface OnCalendarEventListener {
    /**
	 * This is called when an event is added to the calendar with its calendar
	 * id and UID
	 * 
	 * @param calEventId
	 *            The id assigned by the calendar
	 * @param uid
	 *            The UID provides by the event
	 */
	void onCalendarEventAdded(long calEventId, String uid);

	/**
	 * This is called when an event is removed from the calendar with its UID
	 * 
	 * @param uid
	 *            The UID provides by the event
	 */
	void onCalendarEventRemoved(String uid);

	/**
	 * This is called when a calendar operation fails
	 * 
	 * @param errorCode
	 *            The error code
	 */
	void onCalendarEventError(int errorCode);
}
