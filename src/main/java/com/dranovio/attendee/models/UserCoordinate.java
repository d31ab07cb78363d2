/*
 * Plain serializable value holding an x and y position and the time it was tracked, with getters,
 * setters and a readable toString such as UserCoordinate{x=1.5, y=2.0, trackedTime=1000}.
 */
package com.dranovio.attendee.models;

import java.io.Serializable;

public class UserCoordinate implements Serializable {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the setters.
     */
    double x;
    double y;
    long trackedTime;

    public UserCoordinate(double x, double y, long trackedTime){
        this.x = x;
        this.y = y;
        this.trackedTime = trackedTime;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public long getTrackedTime() {
        return trackedTime;
    }

    public void setTrackedTime(long trackedTime) {
        this.trackedTime = trackedTime;
    }

    @Override
    public String toString() {
        return "UserCoordinate{" +
                "x=" + x +
                ", y=" + y +
                ", trackedTime=" + trackedTime +
                '}';
    }
}
