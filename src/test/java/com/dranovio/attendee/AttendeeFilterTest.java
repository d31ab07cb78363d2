/*
 * Drives the attendee list's filter dialog as a signed-in attendee and checks the screen text
 * after each change. The ticked choices carry over from one opening of the menu to the next, so
 * each pass assumes the one before it. The first pass ticks "City", the second unticks "City" and
 * ticks "Role"/"Buyer", and the third unticks "Buyer".
 */
package com.dranovio.attendee;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AttendeeFilterTest {

    /**
     * The attendee filter (groups from the server): "City" keeps the attendees of the user's own city,
     * a demographic answer ("Role": "Buyer") keeps those who gave it.
     */
    @Test
    public void filterByOwnCityAndByDemographicAnswer() throws Exception {
        // Storage is allowed before sign-in so that no permission request holds up the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Attendees");
        runner.menu("filter_menu_item");
        runner.click("City");
        runner.click("OK");
        String portland = runner.describe();
        // Ben shares the signed-in user's city, and Erin and Diego don't; the quoted names keep
        // the trailing space the list shows.
        assertTrue(portland, portland.contains("\"Ben Carter \"") && !portland.contains("\"Erin Walsh \"")
                && !portland.contains("\"Diego Alvarez \""));
        runner.menu("filter_menu_item");
        // This click unticks "City". With "City" still on, Erin and Diego would stay hidden and
        // the assertion below could not pass.
        runner.click("City");
        runner.click("Role");
        runner.click("Buyer");
        runner.click("OK");
        String buyers = runner.describe();
        assertTrue(buyers, buyers.contains("\"Erin Walsh \"") && buyers.contains("\"Diego Alvarez \""));
        assertFalse(buyers, buyers.contains("\"Ben Carter \""));
        // unticking the only answer chosen leaves no filter
        runner.menu("filter_menu_item");
        runner.click("Role");
        runner.click("Buyer");
        runner.click("OK");
        String all = runner.describe();
        // With nothing ticked, attendees from both earlier results show again.
        assertTrue(all, all.contains("\"Ben Carter \"") && all.contains("\"Erin Walsh \""));
    }
}
