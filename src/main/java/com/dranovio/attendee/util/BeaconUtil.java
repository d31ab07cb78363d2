/*
 * Decides whether to post the beacon receiver's device identifier to the server, based on the
 * platform level, the identifier, the Bluetooth state and whether the current token was already
 * handled.
 */
package com.dranovio.attendee.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.GimbalManager;
import com.dranovio.attendee.webservices.ReceiverIdUpdateWebAction;

public class BeaconUtil {

    private static BeaconUtil sBeaconUtil;

    public static BeaconUtil getInstance() {
        sBeaconUtil = new BeaconUtil();
        return sBeaconUtil;
    }

    /**
     * Only API level 20 and above pass, since the check is strictly greater than KITKAT (19).
     */
    public static boolean isGimbalCompatible() {
        // Compatible above release 4.4 (API level 19)
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    /**
     * Posts only when the manager reports a non-empty device identifier, no update is recorded for
     * the token, and a Bluetooth adapter exists and is enabled. The flag chooses between running
     * on the caller's thread and the action's own execute path.
     */
    public static void postGimbalDeviceId(boolean shouldExecuteInSameThread) {
        // Post receiver Id to server
        String token;
        if (TextUtils.isEmpty(AttendeeApp.getAuthenticationToken())) {
            // A missing or empty authentication token is checked under the key "-1".
            token = "-1";
        } else {
            token = AttendeeApp.getAuthenticationToken();
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!TextUtils.isEmpty(GimbalManager.getInstance().getDeviceIdentifier())
                && !ReceiverIdUpdateWebAction.hasUpdatedForToken(
                token) && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            ReceiverIdUpdateWebAction receiverIdUpdateWebAction = new
                    ReceiverIdUpdateWebAction();
            if (shouldExecuteInSameThread) {
                receiverIdUpdateWebAction.executeInSameThread();
            } else {
                receiverIdUpdateWebAction.execute();
            }
        }
    }
}
