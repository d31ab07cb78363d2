/*
 * Robolectric tests that drive the app through AppRunner to check e-mail sign-in. A successful
 * sign-in lands on HomeActivity, with the user's name in the slide menu header and the server's
 * token kept in AttendeeApp. A refused password leaves LoginActivity open and shows the app's
 * error toast.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** From the launcher, signing in with e-mail and password reaches the dashboard as that user. */
    @Test
    public void emailSignInReachesTheDashboardAsTheUser() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        // The header is looked up on whatever activity is current, so this only holds once sign-in
        // has finished on HomeActivity.
        assertEquals("Alice Morgan", ((TextView) runner.getCurrent().findViewById(R.id.slide_menu_header)).getText().toString());
        // The token is read from AttendeeApp's static state, which is what later requests build
        // on.
        assertEquals("100201", AttendeeApp.getAuthenticationToken());
    }

    /** A wrong password is refused with the app's message and the sign-in form stays. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The servers are started first because this test opens LoginActivity itself, and the
        // login click then sends a request that must be answered.
        AppRunner.startServers();
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        runner.click("login_by_email_button");
        runner.type("login_edittext_1", "ben@harborexpo.example");
        runner.type("login_edittext_2", "harbor123");
        runner.click("login_button");
        // The app did not navigate, which is how the refusal shows here besides the toast.
        assertEquals(LoginActivity.class, runner.getCurrent().getClass());
        assertEquals("An error occured. Please try again", ShadowToast.getTextOfLatestToast());
    }
}
