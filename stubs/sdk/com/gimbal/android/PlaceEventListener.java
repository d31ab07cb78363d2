// Stand-in for the Gimbal SDK's PlaceEventListener: told when a visit starts or ends and of each
// beacon sighting.
package com.gimbal.android;

import java.util.List;

public interface PlaceEventListener {

    void onVisitStart(Visit visit);

    void onVisitEnd(Visit visit);

    void onBeaconSighting(BeaconSighting sighting, List<Visit> visits);
}
