/*
 * Signs in, taps "Sign In", and answers the activity that tap started for a result with
 * RESULT_CANCELED and no data, through Robolectric's shadow. It then checks for the cancel toast
 * and that GoogleAuthenticationManager kept no token.
 */
package com.dranovio.attendee;

import android.app.Activity;

import com.dranovio.attendee.util.GoogleAuthenticationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInCancelledTest {

    /** With no account handed to the stand-in, the feed's Google sign-in ends cancelled. */
    @Test
    public void feedSignInsAreCancelledWithoutAnAccount() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("ben@harborexpo.example", "quay456");

        runner.click("Sign In");
        // Robolectric records the for-result start instead of opening a picker, so the test must
        // deliver the result itself.
        ShadowActivity.IntentForResult picker = shadowOf(runner.getCurrent()).getNextStartedActivityForResult();
        shadowOf(runner.getCurrent()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // Settling runs the work queued by the result before the toast is read.
        runner.settle();
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(GoogleAuthenticationManager.getInstance().getToken());
    }
}
