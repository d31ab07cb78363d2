// Stand-in for the Gimbal SDK's Visit: a stay at one place.
package com.gimbal.android;

public class Visit {

    private final String place;

    Visit(String place) {
        this.place = place;
    }

    public String getPlace() {
        return place;
    }
}
