/*
 * Starts, refreshes or stops BeaconService in response to system and app broadcasts. With
 * Bluetooth on, a boot, Bluetooth state change or wakeup action starts the service, except that a
 * state change while the show is on and beacons are enabled refreshes beacon data instead. Gimbal
 * monitoring is started alongside when the device is compatible and the show is on. A shutdown
 * action stops the service only while the show is off.
 */
package com.dranovio.attendee;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.util.BeaconUtil;
import com.dranovio.attendee.webservices.BeaconWebAction;

public class BeaconServiceScheduler extends BroadcastReceiver {
    private static final String TAG = "BeaconServiceScheduler";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "BeaconServiceScheduler called for " + intent.getAction());
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // STATE_CHANGED arrives for both on and off, so the isEnabled check limits this branch to
        // Bluetooth being on.
        if (mBluetoothAdapter != null
                && mBluetoothAdapter.isEnabled()
                && (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ||
                intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") ||
                intent.getAction().equals("com.dranovio.attendee.BEACON_SERVICE_WAKEUP"))) {

            if(AttendeeApp.isShowON && intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED") && AttendeeApp.isBeaconsEnabled())
            {
                //force update in case of bluetooth on
                BeaconWebAction.getInstance().execute();
            }
            else{
                // Calling startService on a running service just delivers another onStartCommand
                // to the existing instance.
                context.startService(new Intent(context, BeaconService.class));

            }

            if (BeaconUtil.isGimbalCompatible()&& AttendeeApp.getIsShowON()) {
                GimbalManager.getInstance();
                GimbalManager.startMonitoring();
                BeaconUtil.postGimbalDeviceId(false);
            }


        } else if (intent.getAction().equals("com.dranovio.attendee.BEACON_SERVICE_SHUTDOWN") && !AttendeeApp.isShowON) {
            Log.i(TAG, "Stopping beacon service for : " + intent.getAction());
            context.stopService(new Intent(context, BeaconService.class));
        }
    }

}
