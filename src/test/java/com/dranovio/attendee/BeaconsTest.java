package com.dranovio.attendee;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dranovio.attendee.models.UserCoordinate;
import com.dranovio.attendee.util.IOUtil;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    /**
     * During the show, with Bluetooth on, an attendee adds an exhibitor to My Exhibitors and asks the route
     * screen for the nearest exhibitor booth, which wakes the beacon service; the beacon that the device then ranges
     * at that exhibitor's booth makes the booth the route's source and gives the nearby-exhibitor message.
     */
    @Test
    public void beaconRangedNearABoothInMyExhibitorsGivesTheNearbyExhibitorMessage() throws Exception {
        // the device: Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Exhibitors");
        runner.click("Blue Harbor Logistics");
        runner.click("toolbar_second_action_btn");
        runner.click("Add");
        runner.pressBack();
        runner.openSlideMenu();
        runner.click("Maps");
        runner.click("Hall B");
        MapsTest.drawSurface(ReflectionHelpers.getField(runner.getCurrent(), "renderer"));
        runner.click("fab");
        MapsTest.choose(runner, "source_location_textview", "Nearest Exhibitor Booth");

        // the device ranges the beacon at Blue Harbor Logistics' booth
        String uuid = AttendeeApp.getCurrentShow().getUUID();
        Beacon booth = new Beacon.Builder().setId1(uuid).setId2("1").setId3("101").setRssi(-60).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(new ArrayList<>(Collections.singletonList(booth)), new Region(uuid, null, null, null));
        }
        runner.settle();
        String source = ((TextView) runner.getCurrent().findViewById(R.id.source_location_textview)).getText().toString();
        assertTrue(source, source.endsWith("Blue Harbor Logistics"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String message = shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString();
        assertTrue(message, message.endsWith("Blue Harbor Logistics. Stop by the booth!"));
    }

    /** A stored coordinates file that can no longer be read is replaced by the next position fix, not kept for good. */
    @Test
    public void nextPositionFixReplacesAnUnreadableCoordinatesFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream file = app.openFileOutput("user_coordinates", Context.MODE_PRIVATE)) {
            file.write("not a list".getBytes());
        }
        IOUtil.getInstance().writeCoordinatesToInternalStorage(app, new UserCoordinate(3, 4, 1000L));
        assertEquals(3, IOUtil.getInstance().getMostRecentPosition().getX(), 0);
    }
}
