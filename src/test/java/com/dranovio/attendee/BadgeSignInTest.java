package com.dranovio.attendee;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BadgeSignInTest {

    /** Job 2: last name and badge number sign in as the attendee of that registration. */
    @Test
    public void lastNameAndBadgeSignIn() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.click("login_by_lastname_button");
        runner.type("login_edittext_1", "Carter");
        runner.type("login_edittext_2", "100202");
        runner.click("login_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("Ben Carter", ((TextView) runner.getCurrent().findViewById(R.id.slide_menu_header)).getText().toString());
        assertEquals("100202", AttendeeApp.getAuthenticationToken());
    }
}
