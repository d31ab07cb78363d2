package com.dranovio.attendee;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BadgeSignInTest {

    /** Last name and badge number sign in only when both belong to one registration. */
    @Test
    public void lastNameAndBadgeSignIn() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.click("login_by_lastname_button");
        runner.type("login_edittext_1", "Morgan");
        runner.type("login_edittext_2", "100202");
        runner.click("login_button");
        assertEquals(LoginActivity.class, runner.getCurrent().getClass());
        assertEquals("An error occured. Please try again", ShadowToast.getTextOfLatestToast());

        runner.type("login_edittext_1", "Carter");
        runner.type("login_edittext_2", "100202");
        runner.click("login_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("Ben Carter", ((TextView) runner.getCurrent().findViewById(R.id.slide_menu_header)).getText().toString());
        assertEquals("100202", AttendeeApp.getAuthenticationToken());
    }
}
