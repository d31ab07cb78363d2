package com.dranovio.attendee;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    /** Job 4: a personal appointment added from My Schedule lists under its day and is stored on the server. */
    @Test
    public void addedPersonalAppointmentListsUnderItsDayAndReachesTheServer() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("My Schedule");
        runner.menu("add_personal_appt_menu_item");
        runner.type("apptTitle", "Lunch with Sam");
        runner.menu("done_menu_item");

        Appointment added = ManagedObjectContext.getInstance().getAllAppointments().get(0);
        runner.click(format("EEE\nMMM\nd", added.getDateTime()));
        String screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Lunch with sam\""));
        assertTrue(screen, screen.contains("#cardItemSubTitleView \"" + format("E, MMM dd, h:mm a", added.getDateTime())));

        JSONObject stored = null;
        for (Object a : (Iterable<?>) appointmentsOnServer().get("psnAppt")) {
            if (((JSONObject) a).get("uid").equals(added.getUID())) {
                stored = (JSONObject) a;
            }
        }
        assertEquals("Lunch with Sam", stored.get("title"));
        assertEquals(added.getDateTime().getTime(), stored.get("start_date"));
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        return format.format(date);
    }

    /** All of the signed-in user's appointments as the server lists them. */
    private static JSONObject appointmentsOnServer() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.webServiceURL)
                + "appointmentsList.jsp?token=" + AttendeeApp.getAuthenticationToken());
        try (InputStream in = url.openStream()) {
            return (JSONObject) new JSONParser().parse(new InputStreamReader(in, "UTF-8"));
        }
    }
}
