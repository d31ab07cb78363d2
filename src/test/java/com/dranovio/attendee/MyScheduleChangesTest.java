package com.dranovio.attendee;

import android.app.DatePickerDialog;

import com.dranovio.attendee.models.Appointment;
import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleChangesTest {

    /**
     * Job 4: a personal appointment added from My Schedule and moved to another day on its edit screen
     * is sent to the server with its title and the new time; one the same user added on another device
     * arrives with Refresh; the day strip lists each under its own day.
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
        assertEquals("Lunch with Sam", stored.get("title"));
        assertEquals(lunch.getDateTime().getTime(), stored.get("start_date"));

        // the user's other device adds breakfast at 8:00 on the day between
        Calendar day2 = (Calendar) day3.clone();
        day2.add(Calendar.DATE, -1);
        day2.set(Calendar.HOUR_OF_DAY, 8);
        day2.set(Calendar.MINUTE, 0);
        AppRunner.post("setAppointments.jsp?token=" + AttendeeApp.getAuthenticationToken(), "{\"adds\":[{\"apptType\":\"p\",\"title\":\"Breakfast\",\"desc\":\"\",\"location\":\"\",\"status\":\"2\","
                + "\"start_date\":\"" + day2.getTimeInMillis() + "\",\"end_date\":\"" + (day2.getTimeInMillis() + 1800000) + "\"}]}");
        runner.menu("refresh_menu_item");

        runner.click(AppRunner.format("EEE\nMMM\nd", day2.getTime()));
        String screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Breakfast\""));
        assertTrue(screen, screen.contains("#cardItemSubTitleView \"" + AppRunner.format("E, MMM dd, h:mm a", day2.getTime()) + " - "));
        assertFalse(screen, screen.contains("Lunch with sam"));
        runner.click(AppRunner.format("EEE\nMMM\nd", day3.getTime()));
        screen = runner.describe();
        assertTrue(screen, screen.contains("#cardItemTitleView \"Lunch with sam\""));
        assertFalse(screen, screen.contains("Breakfast"));
    }

    /** The signed-in user's appointment with the uid as the server lists it. */
    private static JSONObject onServer(String uid) throws Exception {
        for (Object a : (Iterable<?>) AppRunner.post("appointmentsList.jsp?token=" + AttendeeApp.getAuthenticationToken(), null).get("psnAppt")) {
            if (((JSONObject) a).get("uid").equals(uid)) {
                return (JSONObject) a;
            }
        }
        return null;
    }
}
