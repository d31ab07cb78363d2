// Stand-in for the Gimbal SDK's GimbalDebugger: switches logging of beacon sightings. No beacon is
// sighted here (see PlaceManager), so there is nothing to log.
package com.gimbal.android;

public final class GimbalDebugger {

    private GimbalDebugger() {
    }

    public static void enableBeaconSightingsLogging() {
    }

    public static void disableBeaconSightingsLogging() {
    }
}
