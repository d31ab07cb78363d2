// Stand-in for the Gimbal SDK's PlaceManager: while monitoring, it tells its listeners of the visits
// and sightings reported to it. Gimbal's place service and beacons are not here, so the run reports
// them (arrive, depart, sighting), doing the device's part.
package com.gimbal.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaceManager {

    private static final PlaceManager instance = new PlaceManager();

    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<PlaceEventListener>();
    private final List<Visit> visits = new CopyOnWriteArrayList<Visit>();
    private volatile boolean monitoring;

    public static PlaceManager getInstance() {
        return instance;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public List<Visit> currentVisits() {
        return new ArrayList<Visit>(visits);
    }

    public void startMonitoring() {
        monitoring = true;
    }

    /**
     * Open visits end when monitoring stops.
     */
    public void stopMonitoring() {
        monitoring = false;
        for (Visit visit : visits) {
            depart(visit.getPlace());
        }
    }

    public void arrive(String place) {
        if (!monitoring) {
            return;
        }
        Visit visit = new Visit(place);
        visits.add(visit);
        for (PlaceEventListener listener : listeners) {
            listener.onVisitStart(visit);
        }
    }

    public void depart(String place) {
        for (Visit visit : visits) {
            if (visit.getPlace().equals(place)) {
                visits.remove(visit);
                for (PlaceEventListener listener : listeners) {
                    listener.onVisitEnd(visit);
                }
            }
        }
    }

    public void sighting(String beaconIdentifier, int rssi) {
        if (!monitoring) {
            return;
        }
        BeaconSighting sighting = new BeaconSighting(beaconIdentifier, rssi);
        if (GimbalDebugger.isBeaconSightingsLogging()) {
            Log.d("Gimbal", "Sighting: " + sighting);
        }
        for (PlaceEventListener listener : listeners) {
            listener.onBeaconSighting(sighting, currentVisits());
        }
    }
}
