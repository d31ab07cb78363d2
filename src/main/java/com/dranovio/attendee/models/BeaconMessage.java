/*
 * Serializable holder for a beacon message: title, type, target id, body, immediate and far
 * variants, extra info, a notified flag, and the beacons attached to it.
 */
package com.dranovio.attendee.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BeaconMessage implements Serializable {
    String title,type,targetedId,body,immediateMessage,farMessage,additionalInfo;
    boolean messageNotified;
    /**
     * Raw list filled only through addBeacons. Serializing a message throws
     * NotSerializableException unless every element added is itself serializable.
     */
    ArrayList beacons=new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetedId() {
        return targetedId;
    }

    public void setTargetedId(String targetedId) {
        this.targetedId = targetedId;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getFarMessage() {
        return farMessage;
    }

    public void setFarMessage(String farMessage) {
        this.farMessage = farMessage;
    }

    public String getImmediateMessage() {
        return immediateMessage;
    }

    public void setImmediateMessage(String immediateMessage) {
        this.immediateMessage = immediateMessage;
    }

    public String getBody() {
        return body;
    }

    /**
     * Stores the given near message as the body; there is no separate near-message field.
     */
    public void setBody(String nearMessage) {
        this.body = nearMessage;
    }

    public boolean isMessageNotified() {
        return messageNotified;
    }

    public void setMessageNotified(boolean messageNotified) {
        this.messageNotified = messageNotified;
    }
    /**
     * Returns the live list, so changes made by the caller alter this message.
     */
    public ArrayList getBeacons() {
        return beacons;
    }

    public void addBeacons(Beacon beacon) {
        this.beacons.add(beacon);
    }

    @Override
    public String toString() {
        // Includes only the title and body.
        return "BeaconMessage{" +
                "title=" + title +
                ", body=" + body +
                '}';
    }
}
