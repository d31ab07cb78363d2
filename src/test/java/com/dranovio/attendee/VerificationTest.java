package com.dranovio.attendee;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    /**
     * On the choose-login screen, last name and badge number are checked by the server, then the
     * account waits for the e-mailed link and "Already verified" takes the verified attendee to
     * the dashboard.
     */
    @Test
    public void badgeLoginIsVerifiedByTheEmailedLink() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        // the intent of the log-in prompt a guest gets (see ChooseLoginTest)
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ChooseLoginActivity.class));

        runner.click("enter_lastname_badge_button");
        runner.type("lastname_edit_text_box", "Carter");
        runner.type("badgenumber_edit_text_box", "100999");
        runner.click("login_choice2_button");
        assertEquals("No registration matches this last name and badge number.", shownMessage());
        runner.click("Try again");

        runner.type("lastname_edit_text_box", "Carter");
        runner.type("badgenumber_edit_text_box", "100202");
        runner.click("login_choice2_button");
        assertEquals(VerificationActivity.class, runner.getCurrent().getClass());
        assertEquals("b***@harborexpo.example", ((Button) runner.getCurrent().findViewById(R.id.verify_email_button)).getText().toString());

        // the attendee opens the link of the verification e-mail
        URL link = new URL(RuntimeEnvironment.getApplication().getString(R.string.webServiceURL)
                + "verifyEmail.jsp?token=100202&verificationCode=" + AttendeeApp.getVerficationCode());
        assertEquals(200, ((HttpURLConnection) link.openConnection()).getResponseCode());
        runner.click("already_verified_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("Your account has been verified.", ShadowToast.getTextOfLatestToast());
        assertEquals("verified", AttendeeApp.getVerficationCode());
    }

    private static String shownMessage() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
