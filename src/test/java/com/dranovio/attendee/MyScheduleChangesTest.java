package com.dranovio.attendee;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleChangesTest {

    /**
     * An appointment moved to another day on its edit screen is sent to the server with the new time;
     * one the same user added on another device arrives with Refresh; the day strip lists each under
     * its own day, also after a day was picked in Sessions.
     */
    @Test
    public void changedAndServerAddedAppointmentsListUnderTheirDays() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("My Schedule");
        runner.menu("add_personal_appt_menu_item");
        runner.type("apptTitle", "Lunch with Sam");
        runner.menu("done_menu_item");
        Appointment lunch = ManagedObjectContext.getInstance().getAllAppointments().get(0);

        Calendar day3 = Calendar.getInstance(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        day3.setTime(lunch.getDateTime());
        day3.add(Calendar.DATE, 2);
        runner.click("editButton");
        runner.click("apptDatePickerSpinner");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day3.get(Calendar.YEAR), day3.get(Calendar.MONTH), day3.get(Calendar.DAY_OF_MONTH));
        runner.click("OK");
        runner.menu("done_menu_item");
        assertEquals(day3.getTimeInMillis() / 60000, lunch.getDateTime().getTime() / 60000);
        JSONObject stored = onServer(lunch.getUID());
        assertEquals(lunch.getDateTime().getTime(), stored.get("start_date"));

        // the user's other device adds breakfast at 8:00 on the day between
        Calendar day2 = (Calendar) day3.clone();
        day2.add(Calendar.DATE, -1);
        day2.set(Calendar.HOUR_OF_DAY, 8);
        day2.set(Calendar.MINUTE, 0);
        post("setAppointments.jsp", "{\"adds\":[{\"apptType\":\"p\",\"title\":\"Breakfast\",\"desc\":\"\",\"location\":\"\",\"status\":\"2\","
                + "\"start_date\":\"" + day2.getTimeInMillis() + "\",\"end_date\":\"" + (day2.getTimeInMillis() + 1800000) + "\"}]}");
        runner.menu("refresh_menu_item");
        // the show's third day picked in Sessions leaves My Schedule's own day strip (the show's second and third days here) as it was
        menuItem(runner, "Sessions");
        runner.click(format("EEE\nMMM\nd", day3.getTime()));
        menuItem(runner, "My Schedule");

        runner.click(format("EEE\nMMM\nd", day2.getTime()));
        String screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Breakfast\""));
        assertTrue(screen, screen.contains("#cardItemSubTitleView \"" + format("E, MMM dd, h:mm a", day2.getTime()) + " - "));
        assertFalse(screen, screen.contains("Lunch with sam"));
        runner.click(format("EEE\nMMM\nd", day3.getTime()));
        screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Lunch with sam\""));
        assertFalse(screen, screen.contains("Breakfast"));
    }

    /** Picks the item in the slide menu, not a button of the screen that bears the same name. */
    private static void menuItem(AppRunner runner, String name) throws Exception {
        runner.openSlideMenu();
        ListView menu = (ListView) runner.getCurrent().findViewById(R.id.slide_menu_list);
        ArrayList<View> item = new ArrayList<>();
        menu.findViewsWithText(item, name, View.FIND_VIEWS_WITH_TEXT);
        menu.performItemClick(item.get(0), menu.getPositionForView(item.get(0)), 0);
        runner.settle();
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        return format.format(date);
    }

    /** The signed-in user's appointment with the uid as the server lists it. */
    private static JSONObject onServer(String uid) throws Exception {
        for (Object a : (Iterable<?>) post("appointmentsList.jsp", null).get("psnAppt")) {
            if (((JSONObject) a).get("uid").equals(uid)) {
                return (JSONObject) a;
            }
        }
        return null;
    }

    /** Calls the web service for the signed-in user, posting the JSON body when one is given. */
    private static JSONObject post(String action, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.webServiceURL)
                + action + "?token=" + AttendeeApp.getAuthenticationToken()).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return (JSONObject) new JSONParser().parse(new InputStreamReader(in, "UTF-8"));
        }
    }
}
