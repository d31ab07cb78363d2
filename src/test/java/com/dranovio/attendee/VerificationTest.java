package com.dranovio.attendee;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.dranovio.attendee.fragments.FeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the slide menu shows all its items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VerificationTest {

    /**
     * On the choose-login screen, last name and badge number are checked by the server, then the
     * account waits for the e-mailed link and "Already verified" takes the verified attendee to
     * the dashboard, where an exhibitor's CompuLead Smart only offers the purchase.
     */
    @Test
    public void badgeLoginIsVerifiedByTheEmailedLink() throws Exception {
        // a device with a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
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

        runner.type("lastname_edit_text_box", "Nguyen");
        runner.type("badgenumber_edit_text_box", "100203");
        runner.click("login_choice2_button");
        assertEquals(VerificationActivity.class, runner.getCurrent().getClass());
        assertEquals("c***@harborexpo.example", ((Button) runner.getCurrent().findViewById(R.id.verify_email_button)).getText().toString());

        // "Already verified" before the link is opened: the account is not verified yet
        runner.click("already_verified_button");
        assertEquals(VerificationActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.describe().contains(runner.getCurrent().getString(R.string.verify_email_incomplete_title)));
        ShadowDialog.getLatestDialog().onBackPressed();
        runner.settle();

        // the attendee opens the link of the verification e-mail
        URL link = new URL(RuntimeEnvironment.getApplication().getString(R.string.webServiceURL)
                + "verifyEmail.jsp?token=100203&verificationCode=" + AttendeeApp.getVerficationCode());
        assertEquals(200, ((HttpURLConnection) link.openConnection()).getResponseCode());
        runner.click("already_verified_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("Your account has been verified.", ShadowToast.getTextOfLatestToast());
        assertEquals("verified", AttendeeApp.getVerficationCode());
        runner.click("slide_menu_header");
        assertEquals(ProfileActivity.class, runner.getCurrent().getClass());
        runner.pressBack();

        // an exhibitor whose company has not bought lead retrieval: the item only asks, each time, and the feed stays
        runner.click("CompuLead Smart");
        runner.click("Cancel");
        runner.openSlideMenu();
        runner.click("CompuLead Smart");
        runner.click("Purchase");
        assertEquals(OpenWebViewActivity.class, runner.getCurrent().getClass());
        runner.pressBack();
        assertTrue(((AppCompatActivity) runner.getCurrent()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer) instanceof FeedFragment);
    }

    private static String shownMessage() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
