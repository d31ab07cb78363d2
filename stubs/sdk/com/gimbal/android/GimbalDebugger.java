// Stand-in for the Gimbal SDK's GimbalDebugger: switches logging of beacon sightings (PlaceManager
// logs each sighting while it is on).
package com.gimbal.android;

public final class GimbalDebugger {

    private static volatile boolean beaconSightingsLogging;

    private GimbalDebugger() {
    }

    public static void enableBeaconSightingsLogging() {
        beaconSightingsLogging = true;
    }

    public static void disableBeaconSightingsLogging() {
        beaconSightingsLogging = false;
    }

    static boolean isBeaconSightingsLogging() {
        return beaconSightingsLogging;
    }
}
