/*
 * Drives the app through AppRunner as a signed-in user, checking the screen reached and the
 * tracker hit recorded at each step. It opens Sessions from the slide menu, follows a session to
 * its icons help and on to event info, then switches push notifications off in settings. The cd1
 * dimension expected on every hit is built from the authentication token, so the sign-in must come
 * before it is computed. hit scans the tracker's hits in order, so each check reads the first hit
 * that carries the named value.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovio.attendee.fragments.SessionsFragment;
import com.dranovio.attendee.util.AnalyticUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, the slide menu and settings, and what the tracker receives. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * An item of the signed-in user's slide menu opens its screen, where the icons help shows; settings keep the
     * push choice. Each view and action reaches the tracker with the user's dimension.
     */
    @Test
    public void signedInMenuOpensItsScreensAndSettingsKeepThePushChoice() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        // The expected cd1 value is the SHA-256 digest of the token's UTF-8 bytes, in lowercase
        // hex. BigInteger with sign 1 reads the 32 bytes as unsigned, and %064x pads back the
        // leading zero digits that the number form drops, so the text is always 64 characters.
        String user = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest(AttendeeApp.getAuthenticationToken().getBytes(StandardCharsets.UTF_8))));
        runner.click("Sessions");
        assertEquals("Sessions", ((TextView) runner.getCurrent().findViewById(R.id.toolbar_textview)).getText().toString());
        assertTrue(((AppCompatActivity) runner.getCurrent()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer) instanceof SessionsFragment);
        // The returned list follows the order of the field names passed, so this reads hitType,
        // screenName and cd1 of the hit named Sessions Screen.
        assertEquals(Arrays.asList("screenview", "Sessions Screen", user), hit("Sessions Screen", "screenName", "hitType", "screenName", "cd1"));

        runner.click("Opening Keynote: Ports of the Future");
        assertEquals(Arrays.asList("Session", "Click", user, "SES-201"), hit("Session selection", "label", "category", "action", "cd1", "cd2"));
        runner.menu("icon_help_menu_item");
        assertEquals(IconsHelpActivity.class, runner.getCurrent().getClass());
        assertEquals(R.drawable.img_help_event_details,
                shadowOf(((ImageView) runner.getCurrent().findViewById(R.id.icon_help_imageview)).getDrawable()).getCreatedFromResId());
        runner.click("icon_help_imageview");
        assertEquals(EventInfoActivity.class, runner.getCurrent().getClass());
        runner.pressBack();
        runner.pressHome();

        runner.menu("settings_menu_item");
        assertEquals(SettingsActivity.class, runner.getCurrent().getClass());
        runner.click("push_notification_switch");
        // A default of true makes this fail both when the value is still true and when it was
        // never written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("notification_settings", true));
        assertEquals(Arrays.asList("Settings", "Click", user), hit("Push notification off", "label", "category", "action", "cd1"));
    }

    /** The given fields of the first hit whose key holds the value. */
    private static List<String> hit(String value, String key, String... fields) {
        for (Map<String, String> hit : AnalyticUtil.getAnalyticTracker(RuntimeEnvironment.getApplication()).getHits()) {
            if (value.equals(hit.get(key))) {
                List<String> found = new ArrayList<>();
                for (String field : fields) {
                    found.add(hit.get(field));
                }
                return found;
            }
        }
        // With no matching hit the result is null, so assertEquals then reports the expected list
        // against null.
        return null;
    }
}
