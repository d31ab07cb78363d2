/*
 * Runs on an IntentService worker thread and turns stored sessions and appointments into reminder
 * alarms, and fired alarms into stored messages plus an on-screen alert. Schedule actions come
 * from EventAlarmReceiver or from a bulk reload of the user's own sessions and status=2
 * appointments. They shift the times by a time-zone difference, pick an alarm time and register an
 * AlarmManager PendingIntent that sends a matching notify action back to this same service. Notify
 * actions re-check the time and a per-event fired flag kept in the "Settings" preferences, match
 * the stored record and update its BroadcastMessage. They then show a dialog if the app is in
 * front, or one shared status-bar notification otherwise.
 */
package com.dranovio.attendee;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventAlarmService extends IntentService {
    /**
     * Used both as the log tag and, through the IntentService constructor, as the worker thread's
     * name.
     */
    private static final String TAG = "V3";

    /**
     * scheduleAlarm puts these into alarm intents along with the shifted start and end;
     * onHandleIntent routes them to notifySession.
     */
    public static final String ACTION_NOTIFY_SESSION = "com.dranovio.attendee.action.NOTIFY_SESSION";
    public static final String ACTION_NOTIFY_APPOINTMENT = "com.dranovio.attendee.action.NOTIFY_APPOINTMENT";

    /**
     * Schedule actions lead to scheduleAlarm; ACTION_SCHEDULE_ALL_MYSCHEDULE needs no extras at
     * all.
     */
    public static final String ACTION_SCHEDULE_SESSION = "com.dranovio.attendee.action.ACTION_SCHEDULE_SESSION";
    public static final String ACTION_SCHEDULE_APPOINTMENT = "com.dranovio.attendee.action.ACTION_SCHEDULE_APPOINTMENT";
    public static final String ACTION_SCHEDULE_ALL_MYSCHEDULE = "com.dranovio.attendee.action.ACTION_SCHEDULE_ALL_MYSCHEDULE";

    /**
     * Extra keys shared with EventAlarmReceiver; start and end are epoch milliseconds, and -1
     * means absent.
     */
    public static final String EXTRA_EVENT_ID = "com.dranovio.attendee.extra.EVENT_ID";
    public static final String EXTRA_EVENT_TITLE = "com.dranovio.attendee.extra.EVENT_TITLE";
    public static final String EXTRA_EVENT_START = "com.dranovio.attendee.extra.EVENT_START";
    public static final String EXTRA_EVENT_END = "com.dranovio.attendee.extra.EVENT_END";
    /**
     * Milliseconds after the moment of scheduling at which the alarm fires; when absent it reads
     * as UNDEFINED_ALARM_OFFSET.
     */
    public static final String EXTRA_EVENT_ALARM_OFFSET = "com.dranovio.attendee.extra.EVENT_ALARM_OFFSET";

    /**
     * A single fixed id, so each new status-bar notification replaces the previous one and
     * scheduleAlarm can clear it.
     */
    private static final int NOTIFICATION_ID = 100;
    private static final long ONE_MINUTE_MILLIS = 60 * 1000;
    /**
     * Default lead time: without an offset the alarm fires 600,000 ms before the shifted start.
     */
    private static final long TEN_MINUTES_MILLIS = 10 * 60 * 1000;
    /**
     * Sentinel for "no offset": it selects the ten-minute default in scheduleAlarm and turns on
     * the fired-once check in notifySession.
     */
    private static final long UNDEFINED_ALARM_OFFSET = -1;

    public EventAlarmService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The bulk reload ignores every extra; every other action needs an id, a start and an end
        // before it is dispatched.
        String action = intent.getAction();
        if (EventAlarmService.ACTION_SCHEDULE_ALL_MYSCHEDULE.equals(action)) {
            scheduleAllMySchedule();
        } else {
            String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
            // Only an empty string ends here; a null id goes on to the checks below.
            if ("".equals(eventId))
                return;

            long eventStart;

            eventStart = intent.getLongExtra(EXTRA_EVENT_START, -1);
            // -1 is the "missing" default, which the receiver also forwards for a missing time.
            if (eventStart == -1)
                return;

            long eventEnd;
            eventEnd = intent.getLongExtra(EXTRA_EVENT_END, -1);

            // Both times must be present, since notifySession matches sessions on end minus start.
            if (eventEnd == -1)
                return;

            String eventTitle = intent.getStringExtra(EXTRA_EVENT_TITLE);
            // A missing offset yields UNDEFINED_ALARM_OFFSET, meaning the default ten-minute
            // reminder.
            long sessionAlarmOffset = intent.getLongExtra(EXTRA_EVENT_ALARM_OFFSET, UNDEFINED_ALARM_OFFSET);

            // The four actions map onto two methods, with the type passed as "session" or
            // "appointment"; any other action with valid extras does nothing.
            if (ACTION_NOTIFY_SESSION.equals(action)) {
                notifySession(eventId, eventTitle, "session", eventStart, eventEnd, sessionAlarmOffset);
            } else if (ACTION_SCHEDULE_SESSION.equals(action)) {
                scheduleAlarm(eventId, eventTitle, "session", eventStart, eventEnd, sessionAlarmOffset);
            } else if (ACTION_NOTIFY_APPOINTMENT.equals(action)) {
                notifySession(eventId, eventTitle, "appointment", eventStart, eventEnd, sessionAlarmOffset);
            } else if (ACTION_SCHEDULE_APPOINTMENT.equals(action)) {
                scheduleAlarm(eventId, eventTitle, "appointment", eventStart, eventEnd, sessionAlarmOffset);
            }
        }
    }

    /**
     * Registers one wakeup alarm per event that sends the event back to this service as a notify
     * action. Events whose shifted start has already passed get no alarm. Example without offset:
     * a shifted start of 1,000,000,000 gives an alarm at 999,400,000. With a 300,000 offset,
     * scheduling at 900,000,000 gives 900,300,000, whatever the start.
     */
    private void scheduleAlarm(String eventId, String eventTitle,
                               String eventType, long eventStart, long eventEnd,
                               long alarmOffset) {
        Log.w(TAG, "^^^^^^^^^^^^^^^^^ Scheduling alarm!!!! " + eventTitle);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Any reminder notification still showing is cleared each time an alarm is scheduled.
        notificationManager.cancel(NOTIFICATION_ID);

        // The zone does not change getTimeInMillis, which stays in epoch milliseconds.
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        currentTime.setTimeInMillis(System.currentTimeMillis());

        // Stored times are shifted before being compared with now; the shifted values are also
        // what the alarm intent carries, so notifySession compares like with like.
        eventStart = adjustTimeZoneOffset(eventStart, TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        eventEnd = adjustTimeZoneOffset(eventEnd, TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));

        // the current time is after event start, so no need to schedule alarm
        if (currentTime.getTimeInMillis() > eventStart)
            return;


        long alarmTime;

        // Default reminders count back from the start; explicit offsets count forward from now.
        if (alarmOffset == UNDEFINED_ALARM_OFFSET) {
            alarmTime = eventStart - TEN_MINUTES_MILLIS;
        } else {
            alarmTime = currentTime.getTimeInMillis() + alarmOffset;
        }

        Log.w(TAG, "^^^^^^^^^^^^^^^^^ currentTime!!!! "
                + currentTime.getTime());

        currentTime.setTimeInMillis(alarmTime);
        Log.w(TAG, "^^^^^^^^^^^^^^^^^ alarmTime!!!! " + currentTime.getTime());
        Log.w(TAG, "^^^^^^^^^^^^^^^^^ alarmTime equals current time? " + (currentTime.getTimeInMillis() >= alarmTime));


        Intent intent;

        // Any type other than "session" is treated as an appointment.
        if (eventType.equals("session")) {
            intent = new Intent(ACTION_NOTIFY_SESSION, null, this, EventAlarmService.class);
        } else {
            intent = new Intent(ACTION_NOTIFY_APPOINTMENT, null, this, EventAlarmService.class);
        }

        // The offset is passed on so notifySession can tell snoozes from default reminders.
        intent.putExtra(EXTRA_EVENT_ALARM_OFFSET, alarmOffset);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_EVENT_TITLE, eventTitle);
        intent.putExtra(EXTRA_EVENT_START, eventStart);
        intent.putExtra(EXTRA_EVENT_END, eventEnd);

        PendingIntent pendingIntent;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // A SecurityException from AlarmManager is logged and the alarm is dropped without a
        // retry.
        try {

        // PendingIntents are matched by action, component and request code, not extras. The event's
        // request code keeps one pending alarm per event, and FLAG_UPDATE_CURRENT swaps in these extras.
        pendingIntent = PendingIntent.getService(this, String.valueOf(eventId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }catch (SecurityException e1 ){
            Log.e(TAG,"Could not schedule alarm on samsung device running >5.0");

        }
    }


    /**
     * Test-and-set on a boolean in the "Settings" preferences. It returns the flag's previous
     * value and then stores true, so the first call for an id returns false and every later call
     * returns true. commit() writes synchronously before the method returns.
     */
    public static boolean isNotificationFiredForEvent(Context context, String eventUid) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        String key = String.format("notification_fired_%s", eventUid);
        boolean result = sharedPreferences.getBoolean(key, false);

        sharedPreferences.edit().putBoolean(key, true).commit();

        return result;
    }

    /**
     * Builds the fired-flag id from the uid plus start and end in whole seconds. For example, uid
     * abc with start 1,700,000,000,000 ms and end 1,700,001,800,000 ms gives
     * "abc-1700000000-1700001800". A changed time therefore yields a new id and a new reminder.
     */
    public static String generateEventNotiId(String eventUid, long eventStart, long eventEnd) {
        return eventUid + "-" + eventStart / 1000 + "-" + eventEnd / 1000;
    }

    /**
     * True only if a process with this app's uid reports IMPORTANCE_FOREGROUND; the result decides
     * between the dialog and the status-bar notification.
     */
    private boolean isAppForground() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.uid == this.getApplicationInfo().uid) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles a fired alarm. Each stored record whose shifted start still matches the alarm (and,
     * for sessions, whose duration also matches) has its message updated, and the user is then
     * alerted once with the last match. A record that was changed or removed leaves count at zero,
     * and nothing is shown.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void notifySession(String eventUid, String eventTitle, String eventType, long eventStart, long eventEnd, long alarmOffset) {

        if (!AttendeeApp.isNotificationEnabled())
            return;

        BroadcastMessage bm = null;
        String alertMessage = null;
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        currentTime.setTimeInMillis(System.currentTimeMillis());
        long currTime = currentTime.getTimeInMillis();
        // Past starts are dropped. For default reminders the fired flag also blocks repeats;
        // because && short-circuits, offset alarms neither read nor set the flag.
        if ((eventStart < currTime) || (alarmOffset == UNDEFINED_ALARM_OFFSET && isNotificationFiredForEvent(this, generateEventNotiId(eventUid, eventStart, eventEnd)))) {
            return;
        }

        int count = 0;
        List<Event> allMessages = new ArrayList<Event>();
        ManagedObjectContext mContext = ManagedObjectContext.getInstance();
        if (eventType.equals("session")) {
            // Only visible sessions marked as the user's own are matched.
            String predicate = "uid=" + eventUid + " hidden=0 mine=1";
            List<Event> sessionList = mContext.getAllSessionsThatMatchPredicate(predicate, null, true);

            for (Event session : sessionList) {
                long sessionStartTime = adjustTimeZoneOffset(session.getDateTime().getTime(), TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
                // Both start and duration must equal what the alarm carried, so a rescheduled
                // session does not raise the old reminder.
                if (sessionStartTime == eventStart && ((Session) session).getDuration() == eventEnd - eventStart) {
                    count = count + 1;
                    // When several records match, alertMessage and bm keep the last one.
                    alertMessage = ((Session) session).getName() + ", " + ((Session) session).getDateString() + " " + ((Session) session).getStartTime()
                            + ", " + ((Session) session).getLocation();
                    // The message is looked up by event uid, so repeated reminders for one event
                    // rewrite the same message, marked unread and dirty.
                    bm = BroadcastMessage.getMessage(mContext, eventUid);
                    bm.setSubject("Session Reminder");
                    String msgBody = ((Session) session).getName() + System.getProperty("line.separator") + ((Session) session).getDateString() + " "
                            + ((Session) session).getStartTime() + System.getProperty("line.separator") + ((Session) session).getLocation();
                    bm.setBody(msgBody);
                    bm.setRead(false);
                    Date now = currentTime.getTime();
                    bm.setDateTime(now);
                    bm.setRecordDirty(true);
                    mContext.save();
                }
            }

        } else {
            // Appointments are looked up by uid, so a null id or a zero start ends here.
            if (eventUid == null || eventStart == 0) {
                // here we have no way to get ID corresponding to the event,
                // so do nothing
                return;
            } else {
                // Appointments match on shifted start only; their duration is not checked, and
                // mine is not required.
                String predicate = "uid=" + eventUid + " hidden=0";
                List<Event> eventList = ManagedObjectContext.getInstance().getAllAppointmentsThatMatchPredicate(predicate, null, true);
                for (Event appointment : eventList) {
                    long appointmentStartTime = adjustTimeZoneOffset(appointment.getDateTime().getTime(), TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
                    if (appointmentStartTime == eventStart) {
                        count = count + 1;
                        bm = BroadcastMessage.getMessage(mContext, eventUid);
                        bm.setSubject("Appointment Reminder");
                        String msgBody;
                        // Type "e" (in any case) builds the text from the exhibitor's name and
                        // adds the location; other types use the title and leave out the location.
                        if (((Appointment) appointment).getType().equalsIgnoreCase("e")) {
                            alertMessage = "Appointment with " + ((Appointment) appointment).getExhibitor().getName() +
                                    " at " + ((Appointment) appointment).getDateString() + " " + ((Appointment) appointment).getStartTime();
                            msgBody = ((Appointment) appointment).getExhibitor().getName() + System.getProperty("line.separator")
                                    + ((Appointment) appointment).getDateString() + " " + ((Appointment) appointment).getStartTime() +
                                    System.getProperty("line.separator") + ((Appointment) appointment).getLocation();
                        } else {
                            alertMessage = ((Appointment) appointment).getTitle()
                                    + " at " + ((Appointment) appointment).getDateString() + " " +
                                    ((Appointment) appointment).getStartTime();
                            msgBody = ((Appointment) appointment).getTitle() + System.getProperty("line.separator")
                                    + ((Appointment) appointment).getDateString() + " " + ((Appointment) appointment).getStartTime();
                        }
                        bm.setBody(msgBody);
                        bm.setRead(false);
                        // Unlike the session branch, the stored time is shifted by
                        // adjustTimeZoneOffsetReverse into AttendeeCalendar's zone.
                        Calendar deviceSpecificnow = AttendeeCalendar.getNewCalendar();
                        deviceSpecificnow.setTimeInMillis(adjustTimeZoneOffsetReverse(currentTime.getTime().getTime(), AttendeeCalendar.getTimeZone()));
                        bm.setDateTime(deviceSpecificnow.getTime());
                        bm.setRecordDirty(true);
                        mContext.save();
                    }
                }
            }
        }

        // No matching record means there is nothing to show.
        if (count == 0)
            return;

        if (isAppForground()) {


            // In the foreground the user gets a dialog carrying the type, the text and the message
            // uid used by its Read button.
            Intent intent = new Intent(this,EventRemainderDialogActivity.class);
            intent.putExtra("eventType",eventType);
            intent.putExtra("alertMessage",alertMessage);
            intent.putExtra("messageId",bm.getUID());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {

            // In the background, tapping the notification opens HomeActivity with the messages
            // flag; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0.
            Intent resultIntent = new Intent(this, HomeActivity.class);
            resultIntent.putExtra("messages", true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            String contentText;
            Resources r = getResources();
            Notification notification;
            // The notification summarises every message matching read=0 dirty=0, not only the one
            // saved above. Three such messages give "3 new messages"; exactly one shows bm's
            // subject instead.
            List<BroadcastMessage> allNewMessages = mContext.getAllBroadcastMessagesThatMatchPredicate("read=0 dirty=0", null, true);
            int msgCount = allNewMessages.size();
            if (msgCount == 1) {
                contentText = bm.getSubject();
            } else {
                contentText = msgCount + " new messages";
            }

            String contentTitle = getResources().getString(R.string.app_name);
            // API 16 and later get an expanded inbox list, max priority and auto-cancel; older
            // versions get a plain compat notification that also vibrates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The small icon falls back to the generic drawable when no drawable named
                // icon_notification exists in this package.
                String pkgName = r.getResourcePackageName(R.id.used_for_package_name_retrieval);
                Notification.Builder builder =
                        new Notification.Builder(this)
                                .setContentTitle(contentTitle)
                                .setContentText(contentText)
                                .setNumber(msgCount)
                                .setTicker(contentText)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setLights(0xFF0088FF, 2000, 500)
                                .setSmallIcon(
                                        (r.getIdentifier("icon_notification", "drawable", pkgName) == 0) ?
                                                R.drawable.icon_notification_generic : R.drawable.icon_notification)
                                .setContentIntent(resultPendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setAutoCancel(true);

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder).setBigContentTitle(contentTitle);
                // One inbox line per unread subject, with line separators turned into spaces so
                // each subject stays on one line.
                for (int i = 0; i < msgCount; i++) {
                    String msgSub = allNewMessages.get(i).getSubject();
                    msgSub = msgSub.replaceAll(System.getProperty("line.separator")," ");
                    inboxStyle.addLine(msgSub);
                }
                notification = inboxStyle.build();
            } else {
                String pkgName = r.getResourcePackageName(R.id.used_for_package_name_retrieval);
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this)
                                .setContentTitle(contentTitle)
                                .setContentText(contentText)
                                .setTicker(contentText)
                                .setNumber(msgCount)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                .setLights(0xFF0088FF, 2000, 500)
                                .setSmallIcon(
                                        (r.getIdentifier("icon_notification", "drawable", pkgName) == 0) ?
                                                R.drawable.icon_notification_generic : R.drawable.icon_notification)
                                .setContentIntent(resultPendingIntent);

                notification = builder.getNotification();
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id replaces any previous reminder notification.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent createSnoozeIntent(long eventStart, long eventEnd, int snoozeMinutes) {
        Intent intent =
                new Intent(ACTION_SCHEDULE_APPOINTMENT, null, this, EventAlarmService.class);
        intent.putExtra(EXTRA_EVENT_START, eventStart);
        intent.putExtra(EXTRA_EVENT_END, eventEnd);
        intent.putExtra(EXTRA_EVENT_ALARM_OFFSET, snoozeMinutes * ONE_MINUTE_MILLIS);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Re-registers default reminders for every visible session of the user's own and every visible
     * appointment with status=2, in dateTime order. Raw stored times are passed on, and
     * scheduleAlarm does the zone shift and skips past events. The per-uid request code replaces
     * any earlier alarm for the same event.
     */
    private void scheduleAllMySchedule() {
        ManagedObjectContext mContext = ManagedObjectContext.getInstance();
        String sessionPredicate = "hidden=0 mine=1";
        String appointmentPredicate = "hidden=0 status=2";
        List<Event> sessionList = mContext.getAllSessionsThatMatchPredicate(sessionPredicate, "dateTime", true);
        List<Event> appointmentList = mContext.getAllAppointmentsThatMatchPredicate(appointmentPredicate, "dateTime", true);

        try {

            for (Event session : sessionList) {
                try {
                String uid = session.getUID();
                long sessionStart = session.getDateTime().getTime();
                // A session's end is its start plus its stored duration, matching the duration
                // check in notifySession.
                long sessionEnd = session.getDateTime().getTime() + ((Session) session).getDuration();

                scheduleAlarm(uid, ((Session) session).getName(), "session", sessionStart, sessionEnd, UNDEFINED_ALARM_OFFSET);
                } catch (NullPointerException e) {
                    Log.w(TAG, "Skipping session without required fields");
                }
            }

            for (Event appointment : appointmentList) {
                try {
                String uid = appointment.getUID();
                long appointmentStart = appointment.getDateTime().getTime();
                // Appointments get no duration here, so end is start plus 30 minutes (1,800,000
                // ms); notifySession does not check the end for appointments.
                long appointmentEnd = appointment.getDateTime().getTime() + 30 * 60 * 1000;

                scheduleAlarm(uid, ((Appointment) appointment).getTitle(), "appointment", appointmentStart, appointmentEnd, UNDEFINED_ALARM_OFFSET);
                } catch (NullPointerException e) {
                    Log.w(TAG, "Skipping appointment without required fields");
                }
            }
        }catch (NullPointerException e){

        }
    }

    /**
     * Shifts an instant by the difference between the UTC offsets of the given zone and
     * AttendeeCalendar's zone at that instant: result = t − (givenOffset − otherOffset). Example:
     * +2 h (7,200,000) against −5 h (−18,000,000) gives a 25,200,000 ms difference, so the result
     * is seven hours earlier. Equal zones return t unchanged.
     */
    public long adjustTimeZoneOffset(long currentTime, TimeZone showTimeZone) {

        Calendar now = Calendar.getInstance(showTimeZone);
        now.setTimeInMillis(currentTime);
        long sourceTimeZoneOffset = showTimeZone.getOffset(now.getTimeInMillis());
        long destinationTimeZoneOffset = AttendeeCalendar.getTimeZone().getOffset(now.getTimeInMillis());

        long timeZoneOffset = sourceTimeZoneOffset - destinationTimeZoneOffset;
        long newTime = now.getTimeInMillis() - timeZoneOffset;
        now.setTimeInMillis(newTime);
        return newTime;

    }

    /**
     * The opposite shift: adds (showOffset − givenOffset), with the show zone read from
     * AttendeeApp. Given AttendeeCalendar's zone, this undoes adjustTimeZoneOffset; in the +2 h/−5
     * h example it moves the time seven hours later.
     */
    public long adjustTimeZoneOffsetReverse(long currentTime, TimeZone showTimeZone) {

        Calendar now = Calendar.getInstance(showTimeZone);
        now.setTimeInMillis(currentTime);
        long sourceTimeZoneOffset = TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()).getOffset(now.getTimeInMillis());
        long destinationTimeZoneOffset = showTimeZone.getOffset(now.getTimeInMillis());
        long timeZoneOffset = sourceTimeZoneOffset - destinationTimeZoneOffset;
        long newTime = now.getTimeInMillis() + timeZoneOffset;
        now.setTimeInMillis(newTime);
        return newTime;
    }
}
