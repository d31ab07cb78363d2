package com.dranovio.attendee;

import com.dranovio.attendee.models.ManagedObjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Job 1: the launcher syncs the show from the server and, after the EULA and the sponsor pages, reaches the login screen. */
    @Test
    public void launcherSyncsAndReachesTheFirstScreen() throws Exception {
        AppRunner.startServers();
        AppRunner runner = new AppRunner();
        runner.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranovio.attendee"));
        assertEquals(SplashActivity.class, runner.getCurrent().getClass());
        runner.click("Accept");
        assertEquals(SecondarySplashActivity.class, runner.getCurrent().getClass());
        runner.click("secondary_splash_skip_btn");
        assertEquals(LoginActivity.class, runner.getCurrent().getClass());
        assertFalse(ManagedObjectContext.getInstance().getAllSessions().isEmpty());
    }
}
