package com.dranovio.attendee;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BadgeSignInTest {

    /** Last name and badge number sign in as the attendee of that registration. */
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

    /**
     * An attendee with a middle name, signed in by an older version of the app, is signed in again at launch
     * with the last word of the stored name and the badge number.
     */
    @Test
    public void olderVersionsSignInIsRenewedForANameWithAMiddleName() throws Exception {
        AttendeeApp.setAuthenticationToken("100202");
        AttendeeApp.setAttendeeName("Ben Quincy Carter");
        AppRunner runner = new AppRunner();
        runner.launch();
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("Ben Carter", ((TextView) runner.getCurrent().findViewById(R.id.slide_menu_header)).getText().toString());
    }
}
