/*
 * Walks the own-profile connect flow for Facebook and then Twitter. For each network, a first
 * click with no account set leaves the current token or session null and the button label
 * unchanged. Setting an account through the static setSignInAccount makes the next click succeed.
 * logOut then drives the profile's menu handler. The checks read shared static state:
 * AccessToken's current token, Twitter's session manager and UserProfile.getMyUserProfile().
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.widget.TextView;

import com.dranovio.attendee.models.UserProfile;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Facebook and Twitter from the attendee's own profile: cancelled while no account is handed,
     * signed in with the handed one, and logged out again from the row's menu.
     */
    @Test
    public void socialSignInsThroughTheirStandIns() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("slide_menu_header");
        assertEquals(ProfileActivity.class, runner.getCurrent().getClass());
        runner.click("connect_fb");
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Connect with Facebook", text(runner, R.id.fb_login_button));
        LoginManager.setSignInAccount("fb-alice");
        runner.click("connect_fb");
        assertEquals("Logged in as Alice Morgan", text(runner, R.id.fb_user));
        // The stored Facebook user is the display name and an id joined by "|".
        assertEquals("Alice Morgan|10001", UserProfile.getMyUserProfile().getFacebookUser());
        runner.click("fb_user");
        logOut(runner);
        assertNull(AccessToken.getCurrentAccessToken());
        // After log-out the stored user is the empty string, not null.
        assertEquals("", UserProfile.getMyUserProfile().getFacebookUser());

        runner.click("twitter_login_button");
        assertNull(Twitter.getSessionManager().getActiveSession());
        assertEquals("Connect with Twitter", text(runner, R.id.twitter_login_button));
        // The screen name given here is what the row then shows, with an "@" prefix.
        TwitterAuthClient.setSignInAccount(9001, "alice_morgan", "tw-alice");
        runner.click("twitter_login_button");
        assertEquals("@alice_morgan", text(runner, R.id.twitter_user));
        // the stand-in answers without an activity result, so the row gets its menu when the profile opens again
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("uid", AttendeeApp.getAttendeeUid()).putExtra("isOwnProfile", true));
        // The reopened profile still shows the handle, so it comes from state kept outside the
        // earlier activity.
        assertEquals("@alice_morgan", text(runner, R.id.twitter_user));
        runner.click("twitter_user");
        logOut(runner);
        assertNull(Twitter.getSessionManager().getActiveSession());
        assertEquals("", UserProfile.getMyUserProfile().getTwitterUser());
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(AppRunner runner, int id) {
        return ((TextView) runner.getCurrent().findViewById(id)).getText().toString();
    }

    /** Taps "Log out" in the menu that the tapped row has just shown. */
    private static void logOut(AppRunner runner) throws Exception {
        ProfileActivity profile = (ProfileActivity) runner.getCurrent();
        // The popup is never shown, so its anchor view does not matter, even for the Twitter row.
        PopupMenu menu = new PopupMenu(profile, profile.findViewById(R.id.connect_fb));
        // Inflating the menu resource yields a real MenuItem with the item_log_out id for
        // onMenuItemClick.
        menu.inflate(R.menu.twitter_facebook_menu);
        // The same item serves both rows, so the profile must know which account to log out from
        // the row clicked just before.
        profile.onMenuItemClick(menu.getMenu().findItem(R.id.item_log_out));
        // Settling lets the log-out work finish before the asserts.
        runner.settle();
    }
}
