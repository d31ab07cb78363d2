package com.dranovio.attendee.models;

import java.io.Serializable;

/**
 * A beacon of the show floor from the beacon list: its minor id, its position on the map and the
 * uid of the message it triggers. Serializable, because IOUtil keeps the beacons in a file.
 */
public class Beacon implements Serializable {
    private String minor;
    private double x;
    private double y;
    private String messageUID;

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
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

    public String getMessageUID() {
        return messageUID;
    }

    public void setMessageUID(String messageUID) {
        this.messageUID = messageUID;
    }
}
