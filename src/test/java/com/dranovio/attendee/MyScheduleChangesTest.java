/*
 * Robolectric tests of the personal schedule. Through AppRunner they add and edit personal
 * appointments, add sessions, export to the calendar and take in changes from the server, checking
 * the device model through ManagedObjectContext and the server's copy through AppRunner.post. Day
 * checks are worked out in the show's time zone from AttendeeApp, which is the zone the asserted
 * days and labels are compared in. menuItem picks slide-menu entries whose names clash with
 * buttons on the current screen, and onServer fetches the signed-in user's appointment list from
 * the server and finds one appointment by uid. The last test calls the web actions directly in a
 * fixed order to run the push-then-refresh path without the UI.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.webservices.AppointmentsWebAction;
import com.dranovio.attendee.webservices.ExhibitorListWebAction;
import com.dranovio.attendee.webservices.ShowInfoWebAction;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleChangesTest {

    /**
     * A personal appointment added from My Schedule and moved to another day on its edit screen
     * is sent to the server with its title and the new time; one the same user added on another device
     * arrives with Refresh; the day strip lists each under its own day,
     * also after a day was picked in Sessions.
     */
    @Test
    public void changedAndServerAddedAppointmentsListUnderTheirDays() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("My Schedule");
        runner.menu("add_personal_appt_menu_item");
        runner.type("apptTitle", "Lunch with Sam");
        runner.menu("done_menu_item");
        // Right after sign-in plus one save this is the only appointment, so index 0 is the new
        // one.
        Appointment lunch = ManagedObjectContext.getInstance().getAllAppointments().get(0);

        Calendar day3 = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        day3.setTime(lunch.getDateTime());
        // Two days after the saved start, in the show's zone; the hour and minute carry over, so
        // only the date changes in the edit.
        day3.add(Calendar.DATE, 2);
        runner.click("editButton");
        runner.click("apptDatePickerSpinner");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day3.get(Calendar.YEAR), day3.get(Calendar.MONTH), day3.get(Calendar.DAY_OF_MONTH));
        runner.click("OK");
        runner.menu("done_menu_item");
        // Dividing milliseconds by 60000 drops seconds and milliseconds, so the stored start is
        // compared to the minute with the picked day.
        assertEquals(day3.getTimeInMillis() / 60000, lunch.getDateTime().getTime() / 60000);
        JSONObject stored = onServer(lunch.getUID());
        assertEquals("Lunch with Sam", stored.get("title"));
        // The server keeps start_date as a number, so it must match the device time to the
        // millisecond.
        assertEquals(lunch.getDateTime().getTime(), stored.get("start_date"));

        // the user's other device adds breakfast at 8:00 on the day between
        Calendar day2 = (Calendar) day3.clone();
        // One day back from day3 and set to 8:00, which puts it on the day between the lunch's
        // first day and its new day.
        day2.add(Calendar.DATE, -1);
        day2.set(Calendar.HOUR_OF_DAY, 8);
        day2.set(Calendar.MINUTE, 0);
        AppRunner.post("setAppointments.jsp?token=" + AttendeeApp.getAuthenticationToken(), "{\"adds\":[{\"apptType\":\"p\",\"title\":\"Breakfast\",\"desc\":\"\",\"location\":\"\",\"status\":\"2\","
                + "\"start_date\":\"" + day2.getTimeInMillis() + "\",\"end_date\":\"" + (day2.getTimeInMillis() + 1800000) + "\"}]}");
        // Refresh pulls the server-side add into the device model before the day strip is checked.
        runner.menu("refresh_menu_item");
        // the show's third day picked in Sessions leaves My Schedule's own day strip (the show's second and third days here) as it was
        menuItem(runner, "Sessions");
        // Day strip labels are weekday, month and day on three lines, so clicking this text picks
        // that day's tab.
        runner.click(AppRunner.format("EEE\nMMM\nd", day3.getTime()));
        menuItem(runner, "My Schedule");

        runner.click(AppRunner.format("EEE\nMMM\nd", day2.getTime()));
        String screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Breakfast\""));
        // The subtitle begins with the start time in this format, followed by " - " and the end.
        assertTrue(screen, screen.contains("#cardItemSubTitleView \"" + AppRunner.format("E, MMM dd, h:mm a", day2.getTime()) + " - "));
        // Breakfast's day must not show the other appointment, so each appointment stays under its
        // own day.
        assertFalse(screen, screen.contains("Lunch with sam"));
        runner.click(AppRunner.format("EEE\nMMM\nd", day3.getTime()));
        screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Lunch with sam\""));
        assertFalse(screen, screen.contains("Breakfast"));
    }

    /** Each session added to My Schedule is reminded before it starts, when the host fires the alarm that the app set. */
    @Test
    public void sessionsAddedToMyScheduleAreRemindedBeforeTheyStart() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        for (String session : new String[]{"SES-205", "SES-207"}) {
            // Each session opens its detail screen straight from an intent that carries the
            // session uid, then is added and confirmed.
            runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", session));
            runner.click("session_header_add_button");
            runner.click("Yes");
        }
        List<String> reminders = new ArrayList<>();
        // Every alarm the app set is scanned; only those whose saved intent has the session notify
        // action count as reminders.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (EventAlarmService.ACTION_NOTIFY_SESSION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // The trigger must come before the session start that travels in the same intent,
                // or the reminder would come late.
                assertTrue(alarm.triggerAtTime < shadowOf(alarm.operation).getSavedIntent().getLongExtra(EventAlarmService.EXTRA_EVENT_START, 0));
                // Sending the PendingIntent stands in for the host firing the alarm; settle lets
                // the reminder screen come up.
                alarm.operation.send();
                runner.settle();
                assertEquals(EventRemainderDialogActivity.class, runner.getCurrent().getClass());
                // The dialog text is cut at its first comma, leaving the session title that is
                // compared below.
                reminders.add(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().split(",")[0]);
                runner.click("Dismiss");
            }
        }
        // containsAll lets other reminders show up and ignores their order; it only requires both
        // added sessions.
        assertTrue(reminders.toString(), reminders.containsAll(Arrays.asList("Panel: Supply Chain Resilience", "Closing Keynote: The Connected Harbor")));
    }

    /** My Schedule exports its sessions to the device's calendar. */
    @Test
    public void myScheduleIsExportedToTheCalendar() throws Exception {
        AppRunner.startServers();
        // The session is flagged as mine on the server before sign-in, so My Schedule holds it
        // without using the UI.
        AppRunner.post("setSessionFlagsV2.0_ASPS.jsp", "{\"token\": \"100201\", \"changes\": [{\"uid\": \"SES-204\", \"mine\": 1}]}");
        // the device's calendar app, with one calendar, and the user's leave to write to it
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), new BaseCursor() {
            public int getCount() {
                return 1;
            }
            public boolean moveToFirst() {
                return true;
            }
            public int getColumnIndex(String column) {
                return 0;
            }
            public String getString(int column) {
                return "1";
            }
            public void close() {
            }
        });
        // Granting the permission first means export writes events without asking the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("My Schedule");
        runner.menu("export_to_calendar_menu_item");
        runner.click("OK");
        List<String> added = new ArrayList<>();
        // The shadow resolver records inserts instead of writing them, so each is turned into "uri
        // title" for the check.
        for (ShadowContentResolver.InsertStatement event : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            added.add(event.getUri() + " " + event.getContentValues().getAsString("title"));
        }
        assertTrue(added.toString(), added.contains("content://com.android.calendar/events Cold Chain Logistics"));
    }

    /**
     * A new personal appointment whose day is changed before any time is touched ends on that
     * day, after it starts, on the device and on the server.
     */
    @Test
    public void appointmentMovedToAnotherDayEndsAfterItStarts() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("ben@harborexpo.example", "quay456");
        runner.click("My Schedule");
        runner.menu("add_personal_appt_menu_item");
        runner.type("apptTitle", "Dock tour");
        runner.click("apptDatePickerSpinner");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day3 = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        // Sets the picker's current date, the new appointment's default day, keeping the current
        // time of day; two days on gives the day to move to.
        day3.set(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth());
        day3.add(Calendar.DATE, 2);
        picker.updateDate(day3.get(Calendar.YEAR), day3.get(Calendar.MONTH), day3.get(Calendar.DAY_OF_MONTH));
        runner.click("OK");
        runner.menu("done_menu_item");
        // Keeps the last appointment with this title; if none is found, tour stays null and the
        // next lines throw.
        Appointment tour = null;
        for (Appointment appointment : ManagedObjectContext.getInstance().getAllAppointments()) {
            if ("Dock tour".equals(appointment.getTitle())) {
                tour = appointment;
            }
        }
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        start.setTime(tour.getDateTime());
        assertEquals(day3.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // The day was changed before any time was touched, so the end must have moved with the
        // start and still come after it.
        assertTrue(tour.getEndDateTime() + " " + tour.getDateTime(), tour.getEndDateTime().after(tour.getDateTime()));
        JSONObject stored = onServer(tour.getUID());
        // The server stores start and end as numbers, so they are compared as Long.
        assertTrue(stored.toString(), (Long) stored.get("end_date") > (Long) stored.get("start_date"));
    }

    /** The day picked for a new personal appointment stays picked when the user leaves the app briefly before saving. */
    @Test
    public void dayPickedBeforeLeavingTheAppIsKept() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("ben@harborexpo.example", "quay456");
        runner.click("My Schedule");
        runner.menu("add_personal_appt_menu_item");
        runner.type("apptTitle", "Pilot boat visit");
        runner.click("apptDatePickerSpinner");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day2 = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        day2.set(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth());
        // One day after the picker's default date.
        day2.add(Calendar.DATE, 1);
        picker.updateDate(day2.get(Calendar.YEAR), day2.get(Calendar.MONTH), day2.get(Calendar.DAY_OF_MONTH));
        runner.click("OK");
        // Home sends the app to the background between picking the day and saving, so the picked
        // day has to survive that.
        runner.pressHome();
        runner.menu("done_menu_item");
        Appointment visit = null;
        for (Appointment appointment : ManagedObjectContext.getInstance().getAllAppointments()) {
            if ("Pilot boat visit".equals(appointment.getTitle())) {
                visit = appointment;
            }
        }
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        start.setTime(visit.getDateTime());
        assertEquals(day2.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }

    /** Picks the item in the slide menu, not a button of the screen that bears the same name. */
    private static void menuItem(AppRunner runner, String name) throws Exception {
        // Opening the slide menu first makes its list present in the current activity.
        runner.openSlideMenu();
        ListView menu = (ListView) runner.getCurrent().findViewById(R.id.slide_menu_list);
        ArrayList<View> item = new ArrayList<>();
        // findViewsWithText with this flag collects views whose text contains the name, ignoring
        // case; the first match is clicked.
        menu.findViewsWithText(item, name, View.FIND_VIEWS_WITH_TEXT);
        // performItemClick with the item's adapter position fires the list's item listener as a
        // real tap would; settle lets the new screen open.
        menu.performItemClick(item.get(0), menu.getPositionForView(item.get(0)), 0);
        runner.settle();
    }

    /** The signed-in user's appointment with the uid as the server lists it. */
    private static JSONObject onServer(String uid) throws Exception {
        // Asks the server for the user's appointments and scans the psnAppt array; null is
        // returned when no uid matches.
        for (Object a : (Iterable<?>) AppRunner.post("appointmentsList.jsp?token=" + AttendeeApp.getAuthenticationToken(), null).get("psnAppt")) {
            if (((JSONObject) a).get("uid").equals(uid)) {
                return (JSONObject) a;
            }
        }
        return null;
    }

    /** An appointment status that an ordinary refresh brings, after an update that a push brought, adds no status message; two that one refresh confirms are both stored. */
    @Test
    public void statusChangeFromARefreshAfterAPushAddsNoMessage() throws Exception {
        AppRunner.startServers();
        // Show info, login and the exhibitor list come before the appointment fetch because the
        // appointment below names exhibitor EXH-101.
        new ShowInfoWebAction().executeInSameThread();
        AppRunner.logIn("ben@harborexpo.example", "quay456");
        new ExhibitorListWebAction().executeInSameThread();
        // An appointment fetch run the way a push triggers it, before any appointment exists, is
        // the push update the later refresh follows.
        new AppointmentsWebAction().executeTriggeredByGCM();
        // Start one day from now (86400000 ms), ending 30 minutes (1800000 ms) later.
        long start = System.currentTimeMillis() + 86400000;
        JSONObject reply = AppRunner.post("setAppointments.jsp?token=" + AttendeeApp.getAuthenticationToken(), "{\"adds\":[{\"apptType\":\"e\",\"exhibitor\":\"EXH-101\","
                + "\"status\":\"3\",\"start_date\":" + start + ",\"end_date\":" + (start + 1800000) + "}]}");
        // An ordinary refresh brings the new appointment with status 3.
        new AppointmentsWebAction().executeInSameThread();
        // The server's reply lists the uids it gave to the adds, in order.
        String uid = (String) ((JSONArray) reply.get("adds")).get(0);
        assertEquals(3, ManagedObjectContext.getInstance().findAppointmentByUID(uid).getStatus());
        // A status message would be stored under the appointment uid followed by the status digit,
        // so its absence shows the refresh added none.
        assertNull(ManagedObjectContext.getInstance().findBroadcastMessageByUID(uid + "3"));

        // a second appointment in the same state, and one refresh confirming both: both are stored as confirmed
        String times = "\"start_date\":" + start + ",\"end_date\":" + (start + 1800000) + "}";
        String second = (String) ((JSONArray) AppRunner.post("setAppointments.jsp?token=" + AttendeeApp.getAuthenticationToken(), "{\"adds\":[{\"apptType\":\"e\",\"exhibitor\":\"EXH-101\",\"status\":\"3\"," + times + "]}").get("adds")).get(0);
        new AppointmentsWebAction().executeInSameThread();
        String confirmed = "\"apptType\":\"e\",\"exhibitor\":\"EXH-101\",\"status\":\"2\"," + times;
        // Each object in confirmed ends with the closing brace from times, so the body is
        // {"updates":[{"uid":…,…},{"uid":…,…}]} and both appointments move to status 2 in one
        // update.
        AppRunner.post("setAppointments.jsp?token=" + AttendeeApp.getAuthenticationToken(), "{\"updates\":[{\"uid\":\"" + uid + "\"," + confirmed + ",{\"uid\":\"" + second + "\"," + confirmed + "]}");
        new AppointmentsWebAction().executeInSameThread();
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        int stored = 0;
        // Reads stored appointments from the backend directly, not only what the context holds in
        // memory, and closes it after counting.
        for (Appointment appointment : context.openBackend().getAllEntitiesOfType(Appointment.class, context)) {
            if ((uid.equals(appointment.getUID()) || second.equals(appointment.getUID())) && appointment.getStatus() == 2) stored++;
        }
        context.closeBackend();
        assertEquals(2, stored);
    }
}
