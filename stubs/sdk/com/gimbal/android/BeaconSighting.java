// Stand-in for the Gimbal SDK's BeaconSighting: one sighting of a beacon. No beacon is sighted here
// (see PlaceManager), so none is made.
package com.gimbal.android;

public class BeaconSighting {

    private BeaconSighting() {
    }
}
