package com.dranovio.attendee;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * Forgot password: an unknown e-mail is refused with the server's message; the e-mailed code
     * must match; the new password must be typed twice the same; then it is saved on the server.
     */
    @Test
    public void forgotPasswordSavesANewPassword() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.click("login_by_email_button");
        runner.click("forgot_password_link");
        runner.type("login_edittext_2", "nobody@harborexpo.example");
        runner.click("login_button");
        assertEquals("No account uses this e-mail address.", ShadowToast.getTextOfLatestToast());

        runner.type("login_edittext_2", "ben@harborexpo.example");
        runner.click("login_button");
        runner.type("login_edittext_2", "000000");
        runner.click("login_button");
        assertEquals("Verification code incorrect. Please try again", error(runner));
        // the code the server e-mailed to the attendee
        runner.type("login_edittext_2", AttendeeApp.getPasswordResetCode());
        runner.click("login_button");

        runner.type("login_edittext_1", "tide2024");
        runner.type("login_edittext_2", "tide2025");
        runner.click("login_button");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_same_passwords_label), error(runner));
        runner.type("login_edittext_2", "tide2024");
        runner.click("login_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        // signed in with the new password: the menu offers the user's own items
        assertTrue(runner.describe().contains("\"My Schedule\""));
        assertEquals("1", AppRunner.post("loginV2.jsp?type=USER_PASS&user=ben@harborexpo.example&password=tide2024", null).get("success"));
        assertEquals("0", AppRunner.post("loginV2.jsp?type=USER_PASS&user=ben@harborexpo.example&password=quay456", null).get("success"));
    }

    /** A new password typed with a space at its end, as the save form takes it, signs in when typed so again. */
    @Test
    public void newPasswordWithATrailingSpaceSignsIn() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.click("login_by_email_button");
        runner.click("forgot_password_link");
        runner.type("login_edittext_2", "alice@harborexpo.example");
        runner.click("login_button");
        runner.type("login_edittext_2", AttendeeApp.getPasswordResetCode());
        runner.click("login_button");
        runner.type("login_edittext_1", "wharf2024 ");
        runner.type("login_edittext_2", "wharf2024 ");
        runner.click("login_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());

        runner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        runner.click("login_by_email_button");
        runner.type("login_edittext_1", "alice@harborexpo.example");
        runner.type("login_edittext_2", "wharf2024 ");
        runner.click("login_button");
        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        assertEquals("100201", AttendeeApp.getAuthenticationToken());
    }

    private static String error(AppRunner runner) {
        return String.valueOf(((TextInputLayout) runner.getCurrent().findViewById(R.id.login_field_2)).getError());
    }
}
