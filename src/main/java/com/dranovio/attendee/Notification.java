/*
 * Holds a fixed set of string identifiers as public static final constants and nothing else; the
 * class has no state and no methods to call. Each value is com.dranovio.attendee, a dot, and the
 * constant's own name; for example, SHOW_END holds com.dranovio.attendee.SHOW_END. Code that
 * matches or sends these identifiers should use the constants instead of repeating the literal
 * text.
 */
package com.dranovio.attendee;

public class Notification
{

    /**
     * Every value embeds its own field name after a shared prefix, and Java forbids two fields of
     * the same name in one class, so no two values here can be equal; a new entry that follows the
     * same pattern keeps that property.
     */
    public static final String APPOINTMENTS_UPDATED = "com.dranovio.attendee.APPOINTMENTS_UPDATED";
    public static final String APPLICATION_UPDATED_NEEDED = "com.dranovio.attendee.APPLICATION_UPDATED_NEEDED";
    public static final String DASHBOARD_UPDATED = "com.dranovio.attendee.DASHBOARD_UPDATED";
    public static final String DASHBOARD_COUNT_UPDATED = "com.dranovio.attendee.DASHBOARD_COUNT_UPDATED";
    public static final String SPONSOR_LOADED = "com.dranovio.attendee.SPONSOR_LOADED";
    public static final String EXHIBITORS_UPDATED = "com.dranovio.attendee.EXHIBITORS_UPDATED";
    public static final String PRODUCTS_UPDATED = "com.dranovio.attendee.PRODUCTS_UPDATED";
    public static final String FEEDS_UPDATED = "com.dranovio.attendee.FEEDS_UPDATED";
    public static final String SCHEDULE_UPDATED = "com.dranovio.attendee.SCHEDULE_UPDATED";
    public static final String FILTERS_UPDATED = "com.dranovio.attendee.FILTERS_UPDATED";
    public static final String SESSION_FILTERS_UPDATED = "com.dranovio.attendee.SESSION_FILTERS_UPDATED";
    public static final String SCHEDULE_SHOW_START_END = "com.dranovio.attendee.SCHEDULE_SHOW_START_END";
    public static final String SESSIONS_UPDATED = "com.dranovio.attendee.SESSIONS_UPDATED";
    public static final String BEACON_DETECTED = "com.dranovio.attendee.BEACON_DETECTED";
    public static final String PRODUCT_CATEGORIES_UPDATED = "com.dranovio.attendee.PRODUCT_CATEGORIES_UPDATED";
    public static final String PRODUCT_EXHIBITOR_UPDATED = "com.dranovio.attendee.PRODUCT_EXHIBITOR_UPDATED";
    public static final String TRENDED_BOOTH_UPDATED = "com.dranovio.attendee.TRENDED_BOOTH_UPDATED";
    public static final String MESSAGES_UPDATED = "com.dranovio.attendee.MESSAGES_UPDATED";
    public static final String SHOW_INFO_UPDATED = "com.dranovio.attendee.SHOW_INFO_UPDATED";
    public static final String CHAT_EVENTS = "com.dranovio.attendee.CHAT_EVENTS";
    public static final String EXPRESS_BARCODE_CHECK = "com.dranovio.attendee.EXPRESS_BARCODE_CHECK";
    public static final String BACKUP_USER_COORDINATES = "com.dranovio.attendee.BACKUP_USER_COORDINATES";
    public static final String CANCEL_USER_COORDINATES_BACKUP = "com.dranovio.attendee.CANCEL_USER_COORDINATES_BACKUP";
    public static final String SCHEDULE_USER_COORDINATES_BACKUP = "com.dranovio.attendee.SCHEDULE_USER_COORDINATES_BACKUP";

    public static final String PRODUCT_WEBACTION_COMPLETED = "com.dranovio.attendee.PRODUCT_WEBACTION_COMPLETED";
    /**
     * These four carry the ACTION_ prefix in both the field name and the value, so the value of
     * ACTION_NEW_SESSION_ADDED also contains ACTION_, unlike the other entries.
     */
    public static final String ACTION_NEW_SESSION_ADDED = "com.dranovio.attendee.ACTION_NEW_SESSION_ADDED";
    public static final String ACTION_NEW_SPEAKER_ADDED = "com.dranovio.attendee.ACTION_NEW_SPEAKER_ADDED";
    public static final String ACTION_NEW_APPOINTMENT_ADDED = "com.dranovio.attendee.ACTION_NEW_APPOINTMENT_ADDED";
    public static final String ACTION_MULTIPLE_EVENTS_ADDED = "com.dranovio.attendee.ACTION_MULTIPLE_EVENTS_ADDED";

    public static final String NOTIFY_START_UPDATING = "com.dranovio.attendee.NOTIFY_START_UPDATING";
    public static final String NOTIFY_FINISHED_UPDATING = "com.dranovio.attendee.NOTIFY_FINISHED_UPDATING";
    
	public static final String BEACON_SERVICE_SHUTDOWN = "com.dranovio.attendee.BEACON_SERVICE_SHUTDOWN";
	public static final String BEACON_SERVICE_WAKEUP = "com.dranovio.attendee.BEACON_SERVICE_WAKEUP";

    public static final String SHOW_START = "com.dranovio.attendee.SHOW_START";
    public static final String SHOW_END = "com.dranovio.attendee.SHOW_END";

    /**
     * Private and empty, so no instance can be created from outside; the constants are read
     * through the class name, as in Notification.SHOW_START.
     */
    private Notification()
    {
    }

}
