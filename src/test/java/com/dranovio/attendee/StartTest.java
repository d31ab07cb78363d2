package com.dranovio.attendee;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ImageView;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.receiver.DbUpdateReceiver;
import com.dranovio.attendee.receiver.WebActionIntentService;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.webservices.A2ARegistrantsListWebAction;
import com.dranovio.attendee.webservices.DataUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher syncs the show from the server and, after the EULA and the sponsor pages (which show
     * the server's sponsor image), reaches the login screen.
     */
    @Test
    public void launcherSyncsAndReachesTheFirstScreen() throws Exception {
        final List<Activity> shown = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                shown.add(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        AppRunner.startServers();
        // a sync that an earlier start left running ends, as when the dashboard closes
        DataUpdater.getInstance().stop();
        AppRunner runner = new AppRunner();
        runner.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranovio.attendee"));
        assertEquals(SplashActivity.class, runner.getCurrent().getClass());
        runner.click("Accept");
        assertEquals(SecondarySplashActivity.class, shown.get(1).getClass());
        // the served 320x480 sponsor image, not the 48x48 placeholder
        assertEquals(480, ((ImageView) shown.get(1).findViewById(R.id.secondary_splash_image)).getDrawable().getIntrinsicHeight());
        if (runner.getCurrent() instanceof SecondarySplashActivity) {
            runner.click("secondary_splash_skip_btn");
        }
        assertEquals(LoginActivity.class, runner.getCurrent().getClass());
        assertFalse(ManagedObjectContext.getInstance().getAllSessions().isEmpty());
        // while the show runs, its end is set with the host's alarms, once the sync's broadcast is delivered
        String showEnd = "com.dranovio.attendee.SHOW_END at " + AttendeeApp.getCurrentShow().getShowEndDate();
        for (int i = 0; i < 60 && !alarms().contains(showEnd); i++) {
            runner.settle();
        }
        assertTrue(alarms().toString(), alarms().contains(showEnd));
        // the splash screen's view reaches the tracker, for a guest
        Map<String, String> splashView = AnalyticUtil.getAnalyticTracker(RuntimeEnvironment.getApplication()).getHits().get(0);
        assertEquals(Arrays.asList("screenview", "Splash screen", "Guest"),
                Arrays.asList(splashView.get("hitType"), splashView.get("screenName"), splashView.get("cd1")));
    }

    /** Declining the EULA closes the app before any screen of it opens; the next start asks again. */
    @Test
    public void declinedEulaClosesTheApp() throws Exception {
        AppRunner.startServers();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranovio.attendee");
        AppRunner runner = new AppRunner();
        runner.start(launcher);
        runner.click("Decline");
        assertEquals(SplashActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.getCurrent().isFinishing());
        assertFalse(EulaHelper.hasAcceptedEula(runner.getCurrent()));
        runner.start(launcher);
        assertEquals(SplashActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.describe().contains("End User License Agreement"));
    }

    /**
     * The attendee list and its changes, on the alarms that the app sets. Started and signed in, the app
     * has scheduled the list's download (DbUpdateReceiver); when that alarm fires, the list is fetched. The next
     * start of the app (DataUpdater) asks for the registrants changed since, and the server's interval
     * schedules the next asks (WebActionIntentService), which the alarm's firing runs.
     */
    @Test
    public void attendeeListDownloadIsFollowedByItsChanges() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        // the user lets the app store the list
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fire(runner, DbUpdateReceiver.class, () ->
                // the list's time is kept as the registrants' last update
                AttendeeApp.hasAttendeeDbDownloaded() && new A2ARegistrantsListWebAction().savedLastUpdateId() != null);
        final String listTime = new A2ARegistrantsListWebAction().savedLastUpdateId();
        // a sync that an earlier start left running ends, as when the dashboard closes
        DataUpdater.getInstance().stop();
        runner.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranovio.attendee"));
        fire(runner, null, () -> !new A2ARegistrantsListWebAction().savedLastUpdateId().equals(listTime));
        final String startTime = new A2ARegistrantsListWebAction().savedLastUpdateId();
        fire(runner, WebActionIntentService.class, () -> !new A2ARegistrantsListWebAction().savedLastUpdateId().equals(startTime));
    }

    /**
     * The attendee list asked for again (its stored copy found unreadable) while the device is offline fetches
     * nothing; asked for again back online, it is fetched.
     */
    @Test
    public void attendeeListMissedOfflineIsFetchedBackOnline() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadUtil.restartDbDownload();
        runner.settle();
        assertFalse(AttendeeApp.hasAttendeeDbDownloaded());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        DownloadUtil.restartDbDownload();
        fire(runner, null, AttendeeApp::hasAttendeeDbDownloaded);
    }

    /** The actions of the alarms that the app has set with the host, each with its time. */
    private static List<String> alarms() {
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getAction() + " at " + alarm.triggerAtTime);
        }
        return alarms;
    }

    /**
     * Fires the alarm that the app set for the service (when one is given), as the host does when its time
     * comes, and lets the app run (the host starting the service) until done is true.
     */
    private static void fire(AppRunner runner, Class<?> service, Callable<Boolean> done) throws Exception {
        if (service != null) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm set = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    set = alarm;
                }
            }
            assertNotNull("the app set no alarm for " + service.getSimpleName(), set);
            alarms.fireAlarm(set);
        }
        for (int i = 0; i < 60 && !done.call(); i++) {
            runner.settle();
        }
        assertTrue((service == null ? "the start" : service.getSimpleName()) + " did not fetch its data", done.call());
    }
}
