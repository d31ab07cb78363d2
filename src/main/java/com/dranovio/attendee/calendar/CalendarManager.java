package com.dranovio.attendee.calendar;

import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Manages the Android Calendar
 */
public class CalendarManager {
    /**
     * Log tag for calendar operations.
     */
    public static final String CALENDARDEBUG = "CALDEBUG";
    /**
     * Return codes: negative values are errors, and they are also passed to onCalendarEventError.
     */
    public static final int CALENDAR_SUCCESS = 1;
    public static final int CALENDAR_ERROR_NO_CALENDAR = -1;
    public static final int CALENDAR_ERROR_CANT_ADD_TO_CALENDAR = -2;
    public static final int CALENDAR_ERROR_CANT_REMOVE_FROM_CALENDAR = -3;
    public static final int CALENDAR_ERROR_CANT_FIND_EVENT = -4;

    private OnCalendarEventListener eventListener = null;
    private final Context context;
    /**
     * Shared between addEventToCalendar and its dialog callback, which writes it later on the UI
     * thread.
     */
    private long result;
    private String uid;
    private long eventStartTime;
    private long eventEndTime;
    /**
     * Set by exportEventsToCalendar and read by addEventsToCal, so addEventsToCal needs a calendar
     * id chosen first.
     */
    private String calId;
    private Drawable dialogIcon = null;
    private String name;
    private String location;
    private String description;
    private long eventId;


    /**
     * @param context The context used to access the calendar provider
     */
    public CalendarManager(Context context) {
        this.context = context;
    }

    /**
     * Sets the OnCalendarEventListener callback class, called by the event manager.
     * @param e The listener
     */
    public void setOnCalendarEventListener(OnCalendarEventListener e) {
        this.eventListener = e;
    }

    /**
     * Sets the icon for a dialog using the custom theme
     * @param dialogIcon The icon to use
     *
     */
    public void setDialogIcon(Drawable dialogIcon){
        this.dialogIcon = dialogIcon;
    }

    /**
     * Perform necessary offset if the shown timezone is different to the one the app is using
     * so that the calendar can calculate the local time of the ShowTimeZone
     */
    public long adjustTimeZoneOffset(long eventTime, TimeZone tz) {
        Calendar StartTime = Calendar.getInstance(tz);
        StartTime.setTimeInMillis(eventTime);

        // Adjust for Time Zone ---------------------------------------------
        long showTzOffset = (long) tz.getOffset(StartTime.getTimeInMillis());
        // The app's own display zone; the difference from tz is how far the instant is shifted.
        long appTzOffset = (long) AttendeeCalendar.getTimeZone().getOffset(StartTime.getTimeInMillis());
        long totalOffset = showTzOffset - appTzOffset;
        // End Adjust for Time Zone -----------------------------------------

        Log.d("V3", "--cal strat : " + StartTime.get(Calendar.YEAR) + "/" + StartTime.get(Calendar.DATE) + "/" + StartTime.get(Calendar.HOUR) + "/" + StartTime.get(Calendar.MINUTE));

        // Both offsets are taken at the original instant. For example, with tz at UTC+2 (7,200,000
        // ms) and the app zone at UTC-5 (-18,000,000 ms), totalOffset is 25,200,000 ms, and that
        // amount is subtracted from the event time.
        long adjustedTime = StartTime.getTimeInMillis() - totalOffset;
        StartTime.setTimeInMillis(adjustedTime);

        Log.d("V3", "--cal after : " + StartTime.get(Calendar.YEAR) + "/" + StartTime.get(Calendar.DATE) + "/" + StartTime.get(Calendar.HOUR) + "/" + StartTime.get(Calendar.MINUTE));

        return StartTime.getTimeInMillis();
    }

    /**
     * Adds the event described by the given information to the users calendar,
     * using the given time zone.
     *
     * @param UID The events UID
     * @param name The name of the event
     * @param description The description of the event
     * @param location The location of the event
     * @param startTime The start time in milliseconds
     * @param endTime The end time in milliseconds
     * @param eventID id if an event already exists, else -1
     */
    public long addEventToCalendar(String UID, final String name, final String description, final String location, final long startTime, final long endTime, final TimeZone tz, final AlertDialog parentDialog, long eventID) {

        // Both times are shifted here, before the dialog callback captures the fields, so the
        // single-calendar and chooser paths insert the same adjusted values.
        this.eventStartTime = adjustTimeZoneOffset(startTime, tz);
        this.eventEndTime = adjustTimeZoneOffset(endTime, tz);

        this.uid = UID;

        final Uri calendars = getCalendarUri();

        /**
         * Android Calendar Column Changed in API Level 14,
         * so detect Android Api Level.
         */
        final String columnName;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            columnName = "displayName";
        }else{
            columnName = "calendar_displayName";
        }

        String[] projection = new String[]
                {
                        "_id", columnName
                };
        ContentResolver cr = context.getContentResolver();

        // submit the query and get a Cursor object back.
        final Cursor cursor = cr.query(calendars, projection, null, null, null);

        if(cursor == null || cursor.getCount() == 0)
        {
            if(cursor != null) {
                cursor.close();
            }
            if(eventListener != null) {
                eventListener.onCalendarEventError(CALENDAR_ERROR_NO_CALENDAR);
            }
            return -1;
        }
        else if(cursor.getCount() == 1){
            cursor.moveToFirst();

            int idColumn = cursor.getColumnIndex("_id");

            String calId = cursor.getString(idColumn);
            cursor.close();

            this.result = addEventToSpecificCalendar(calId, name, description, location, eventStartTime, eventEndTime, tz, eventID);
            if (result > 0 && eventID > 0) {
                result = eventID;
            }

            // A result of 0 triggers neither callback. After an update, the existing event id is
            // what gets passed on.
            if(eventListener != null && result < 0)
            {
                eventListener.onCalendarEventError(CALENDAR_ERROR_CANT_ADD_TO_CALENDAR);
            }
            else if(eventListener != null && result > 0)
            {
                eventListener.onCalendarEventAdded(result, this.uid);
                // Only this single-calendar path writes the calendar id back onto the matching
                // Appointment; the chooser callback reports through the listener only.
                Appointment item = ManagedObjectContext.getInstance().findAppointmentByUID(uid);
                if (item != null){
                    item.setCalendarEventId(result);
                }
            }
            return result;
        }

        //Multiple Calendars
        else
        {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
            alt_bld.setIcon(dialogIcon);
            alt_bld.setInverseBackgroundForced(true).setTitle("Choose Calendar To Add To");
            // The cursor backs the list and is read again in onClick, so it has to stay open until
            // a calendar is chosen.
            alt_bld.setSingleChoiceItems(cursor, -1, columnName,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            cursor.moveToPosition(item);
                            int idColumn = cursor.getColumnIndex("_id");
                            String calId = cursor.getString(idColumn);
                            // parentDialog is only dereferenced on this path, so callers that may
                            // have several calendars must pass a non-null dialog.
                            parentDialog.dismiss();
                            dialog.dismiss();
                            result = addEventToSpecificCalendar(calId, name, description, location, eventStartTime, eventEndTime, tz, eventID);
                            if (result > 0 && eventID > 0) {
                                result = eventID;
                            }
                            if(eventListener != null && result < 0)
                            {
                                eventListener.onCalendarEventError(CALENDAR_ERROR_CANT_ADD_TO_CALENDAR);
                            }
                            else if(eventListener != null && result > 0)
                            {
                                eventListener.onCalendarEventAdded(result, uid);
                            }
                        }
                    });
            AlertDialog alert = alt_bld.create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    cursor.close();
                }
            });
            alert.show();
        }
        // The chooser is asynchronous. This returns whatever an earlier call left in result (0 on
        // a fresh instance), and the outcome of the user's choice reaches the caller only through
        // the listener.
        return result;
    }


    /**
     * Exports the given events to the users calendar, asking the user
     * to choose a calendar if there is more than one.
     *
     * @param events List of events to export

     */
    public int exportEventsToCalendar(final List<Event> events, final TimeZone timeZone, final AlertDialog parentDialog) {

        final Uri calendars = getCalendarUri();

        /**
         * Android Calendar Column Changed in API Level 14,
         * so detect Android Api Level.
         */
        final String columnName;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            columnName = "displayName";
        }else{
            columnName = "calendar_displayName";
        }

        String[] projection = new String[]
                {
                        "_id", columnName
                };
        ContentResolver cr = context.getContentResolver();

        // submit the query and get a Cursor object back.
        final Cursor cursor = cr.query(calendars, projection, null, null, null);

        if(cursor == null || cursor.getCount() == 0)
        {
            if(cursor != null) {
                cursor.close();
            }
            if(eventListener != null) {
                eventListener.onCalendarEventError(CALENDAR_ERROR_NO_CALENDAR);
            }
            return CALENDAR_ERROR_NO_CALENDAR;
        }
        else if(cursor.getCount() == 1){
            cursor.moveToFirst();

            int idColumn = cursor.getColumnIndex("_id");

            calId = cursor.getString(idColumn);
            cursor.close();

            addEventsToCal(events, timeZone);

            // Both this return and the one after the chooser give 0, whether the export has
            // finished or is still waiting for a choice. Failures arrive only through the
            // listener.
            return 0;
        }
        else
        {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
            alt_bld.setIcon(dialogIcon);
            alt_bld.setInverseBackgroundForced(true).setTitle("Choose Calendar To Add To");

            alt_bld.setSingleChoiceItems(cursor, -1, columnName,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            cursor.moveToPosition(item);
                            int idColumn = cursor.getColumnIndex("_id");
                            // This sets the calId field, which addEventsToCal reads; it must be
                            // assigned before that call.
                            calId = cursor.getString(idColumn);
                            parentDialog.dismiss();
                            dialog.dismiss();
                            addEventsToCal(events, timeZone);
                        }
                    });
            AlertDialog alert = alt_bld.create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    cursor.close();
                }
            });
            alert.show();
        }
        return 0;
    }


    /**
     * Copies the date and time fields of a date into a new calendar of the given time zone
     * @param date1 the date
     * @param tz timeZone to set
     * @return the copied date
     */
    public static Date getDate(Date date1, TimeZone tz) {
        Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(date1.getTime());

        Calendar output = Calendar.getInstance(tz);
        output.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        output.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        output.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        output.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        output.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        output.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        output.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
        return output.getTime();
    }


    /**
     * Exports the given list of Events to the selected calendar
     *
     * @param events The events to export
     * @param tz The time zone of the events
     */
    public void addEventsToCal(List<Event> events, TimeZone tz){

        // Counts only events whose add or update returned a value above 0.
        int counter = 0;
        if (events != null) {
            ManagedObjectContext mContext = ManagedObjectContext.getInstance();
            for (Event e : events) {
                if (e instanceof Session) {
                    uid = e.getUID();
                    name = ((Session)e).getName();
                    location = e.getLocation();
                    eventStartTime = adjustTimeZoneOffset(e.getDateTime().getTime(), tz);
                    eventEndTime = adjustTimeZoneOffset(e.getEndDateTime().getTime(), tz);
                    description = ((Session)e).getDescription();
                    eventId = e.getCalendarEventId();
                }

                if (e instanceof Appointment) {
                    uid = e.getUID();
                    // Appointments of type "e" take the exhibitor's name as the title; all others
                    // use their own title.
                    name = ((Appointment) e).getType().equals("e") ? ((Appointment) e).getExhibitor().getName() : ((Appointment)e).getTitle();
                    location = e.getLocation();
                    eventStartTime = adjustTimeZoneOffset(e.getDateTime().getTime(), tz);
                    eventEndTime = adjustTimeZoneOffset(e.getEndDateTime().getTime(), tz);
                    description = ((Appointment)e).getDescription();
                    eventId = e.getCalendarEventId();
                }

                // An eventId above 0 makes this an update of the existing calendar entry instead
                // of a new insert.
                long result = addEventToSpecificCalendar(calId, name, description, location, eventStartTime, eventEndTime, tz, eventId);
                if (result > 0 && eventId > 0) {
                    result = eventId;
                }

                if(result > 0)
                {
                    if (e instanceof Session) {
                        Session s = (Session) e;
                        s.setCalendarEventId(result);
                        s.setDirty(true);
                    }
                    else {
                        Appointment a = (Appointment) e;
                        a.setCalendarEventId(result);
                        a.setDirty(true);
                    }

                    counter += 1;
                }
            }

            // Saved once after the loop, covering every entity marked dirty above, even when no
            // event succeeded.
            mContext.save();

            // A single error is reported if any event failed. For an empty list counter equals
            // size (0 == 0), so the added callback fires.
            if(eventListener != null && counter < events.size())
            {
                eventListener.onCalendarEventError(CALENDAR_ERROR_CANT_ADD_TO_CALENDAR);
            }
            else if(eventListener != null && counter == events.size())
            {
                // The id passed is the fixed value 99, not a calendar id, and uid holds the last
                // exported event's UID.
                eventListener.onCalendarEventAdded(99, uid);
            }
        }
        else {
            if (eventListener != null)
                eventListener.onCalendarEventError(CALENDAR_ERROR_CANT_ADD_TO_CALENDAR);
        }

    }



    /**
     * Adds the specified event to the given calendar, with the given values,
     * or updates it if an event id is given
     *
     * @param calendarID ID of the calendar we are adding to
     * @param name The name of the event
     * @param description The description of the event
     * @param location The location of the event
     * @param startTime The start time in milliseconds
     * @param endTime The end time in milliseconds
     * @return The event id, 1 after an update, or an error code
     */
    public long addEventToSpecificCalendar(final String calendarID, final String name, final String description, final String location, final long startTime, final long endTime, final TimeZone tz, long eventId) {
        Uri eventsUri = getEventUri();


        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarID);
        event.put("title", name);
        event.put("description", description);
        event.put("eventLocation", location);

        // This column is only written for API levels below 14.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            event.put("transparency", 0);
        }

        event.put("dtstart", startTime);
        event.put("dtend", endTime);

        Log.v("V3", "Calendar startTime: " + startTime);
        Log.v("V3", "Calendar endTime: " + endTime);
        // The calendar provider needs a time zone for timed events; the zone's ID string is stored
        // alongside the shifted times.
        event.put("eventTimezone", tz.getID());

        // Callers pass -1 or any non-positive value to insert; a positive value updates that event
        // in place.
        if (eventId <= 0) {
            Uri url = context.getContentResolver().insert(eventsUri, event);

            if(url == null)
            {
                return CALENDAR_ERROR_CANT_ADD_TO_CALENDAR;
            }
            else
            {
                Log.d(CALENDARDEBUG, url.toString());
                // The returned URI ends in the new row id, which is parsed and returned as the
                // event id.
                String eventIdString = url.getLastPathSegment();
                eventId = Long.parseLong(eventIdString);
                Log.d(CALENDARDEBUG, "EventId: " + eventId);
                return eventId;
            }
        }
        else {  // Else update the current event
            Uri uri= ContentUris.withAppendedId(eventsUri, eventId);

            int  rowsAffected = context.getContentResolver().update(uri, event, null, null);

            if (rowsAffected > 0) {
                Log.d(CALENDARDEBUG, uri.toString());
                // An update returns 1, not the event id; callers treat any value above 0 as
                // success.
                return 1;
            }
            else {
                return CALENDAR_ERROR_CANT_ADD_TO_CALENDAR;
            }
        }
    }

    /**
     * Removes the event with the given ID from the calendar
     *
     * @param eventId The id of the event we want to remove
     */
    public int removeEventFromCalendar(long eventId, String UID) {
        Uri eventsUri = getEventUri();
        this.uid = UID;

        // The selection parameter is used to exclude any previously deleted items.
        long myId = findCalendarEvent("deleted!=1 AND _id=?", new String[] {Long.toString(eventId)});

        // Covers 0, "not found" (-4) and "no provider" (-1); all three are reported as a removal
        // failure.
        if (myId <= 0) {
            return CALENDAR_ERROR_CANT_REMOVE_FROM_CALENDAR;
        }
        else {
            Uri uri = ContentUris.withAppendedId(eventsUri, myId);
            int rows = 0;
            if (myId != 0) {
                rows = context.getContentResolver().delete(uri, null, null);
            }

            if (rows > 0) {
                if(eventListener != null) {
                    eventListener.onCalendarEventRemoved(uid);
                }
                return 1;
            } else {
                return CALENDAR_ERROR_CANT_REMOVE_FROM_CALENDAR;
            }
        }
    }

    /**
     * Finds a calendar event with the given name and start time
     * @param name The 'title' of the event to find
     * @param startTime The start time of the event to find
     * @return The event id
     */
    public long findCalendarEventByNameAndDate(String name, long startTime){
        return this.findCalendarEvent("title=? and dtstart=?", new String[] { name, String.valueOf(startTime) });
    }

    public long findCalendarEvent(String selection, String[] selectionArgs) {
        Uri eventsUri = getEventUri();
        // The client is acquired only to check that a calendar provider exists, then released
        // right away.
        ContentProviderClient contentClient = context.getContentResolver().acquireContentProviderClient(eventsUri);
        if(contentClient == null)
        {
            if(eventListener != null) {
                eventListener.onCalendarEventError(CALENDAR_ERROR_NO_CALENDAR);
            }
            return CALENDAR_ERROR_NO_CALENDAR;
        }
        else {
            contentClient.release();

            String[] projection = new String[]
                    {
                            "_id"
                    };

            long event = -1;

            Cursor cursor = context.getContentResolver().query(eventsUri, projection, selection, selectionArgs, null);
            // If several rows match, only the first row's id is returned.
            if (cursor.moveToFirst()) {
                event = cursor.getLong(0);
            }
            else {
                //no events found
                event = CALENDAR_ERROR_CANT_FIND_EVENT;
            }
            cursor.close();
            return event;
        }
    }

    /**
     * Gets the correct uri for the current Android version, to access the Events
     *
     * @return The events uri
     */
    private Uri getEventUri() {
        String contentProvider;

        // Above API 7 the calendar provider uses the "com.android.calendar" authority; older
        // releases use "calendar".
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            contentProvider = "com.android.calendar";
        }
        else
        {
            contentProvider = "calendar";
        }

        return Uri.parse(String.format("content://%s/events", contentProvider));
    }

    /**
     * Gets the correct uri for the current Android version, to access the calendars
     *
     * @return The calendar uri
     */
    private Uri getCalendarUri(){
        String contentProvider;

        // Must pick the same authority as getEventUri so calendars and events come from one
        // provider.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            contentProvider = "com.android.calendar";
        }
        else
        {
            contentProvider = "calendar";
        }

        return Uri.parse(String.format("content://%s/calendars", contentProvider));
    }

}
