// Stand-in for the Gimbal SDK's PlaceManager: monitoring is switched on and off for the listeners
// added. Gimbal's place service and beacons are not here, so no visit starts and no beacon is sighted.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaceManager {

    private static final PlaceManager instance = new PlaceManager();

    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<PlaceEventListener>();
    private volatile boolean monitoring;

    public static PlaceManager getInstance() {
        return instance;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public List<Visit> currentVisits() {
        return new ArrayList<Visit>();
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public void stopMonitoring() {
        monitoring = false;
    }
}
