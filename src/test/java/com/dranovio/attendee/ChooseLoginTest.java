package com.dranovio.attendee;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChooseLoginTest {

    /**
     * A guest offered express registration by a beacon is asked to log in and chooses e-mail and
     * password: a wrong password is refused, the right one reaches the dashboard as the attendee.
     */
    @Test
    public void guestChoosesEmailLogin() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        // what the beacon service broadcasts while the app is in front
        AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.BEACON_DETECTED").putExtra("beaconType", "express_reg")
                .putExtra("beaconTargetedId", "EXPRESS").putExtra("title", "Express registration").putExtra("nearMessage", "Print your badge here"));
        runner.settle();
        runner.click("OK");
        runner.click("Log In");
        assertEquals(ChooseLoginActivity.class, runner.getCurrent().getClass());

        runner.click("enter_email_password_button");
        runner.type("email_edit_text_box", "alice@harborexpo.example");
        runner.type("password_edit_text_box", "quay456");
        runner.click("login_choice1_button");
        assertEquals("The information you entered does not match our records.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        runner.click("Try again");
        runner.type("password_edit_text_box", "harbor123");
        runner.click("login_choice1_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("Alice Morgan", ((TextView) runner.getCurrent().findViewById(R.id.slide_menu_header)).getText().toString());
        assertEquals("100201", AttendeeApp.getAuthenticationToken());
        runner.click("slide_menu_header");
        assertEquals(ProfileActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.describe(), runner.describe().contains("\"Alice Morgan\""));
    }
}
