// Stand-in for the Gimbal SDK's BeaconSighting: one sighting of a beacon, with its signal strength.
package com.gimbal.android;

public class BeaconSighting {

    private final String beaconIdentifier;
    private final int rssi;

    BeaconSighting(String beaconIdentifier, int rssi) {
        this.beaconIdentifier = beaconIdentifier;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "BeaconSighting{" + beaconIdentifier + ", rssi=" + rssi + "}";
    }
}
