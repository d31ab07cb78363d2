/*
 * Carries a typing status from a source to a target within a room, so it can be passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must keep
 * the same order: source, target, room, status. The public constructor takes status before room,
 * which is a different order.
 */
package com.dranovio.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageTyping implements Parcelable {

    public String source;

    public String target;

    public String room;

    public int status;

    /**
     * 0 means the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(source);
        parcel.writeString(target);
        parcel.writeString(room);
        parcel.writeInt(status);
    }

    /**
     * Android uses this creator to rebuild single objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MessageTyping> CREATOR = new Parcelable.Creator<MessageTyping>() {

        @Override
        public MessageTyping createFromParcel(Parcel in) {
            return new MessageTyping(in);
        }

        @Override
        public MessageTyping[] newArray(int size) {
            return new MessageTyping[size];
        }
    };

    private MessageTyping(Parcel in) {
        source = in.readString();
        target = in.readString();
        room = in.readString();
        status = in.readInt();
    }

    public MessageTyping(String source, String target, int status, String room) {
        this.source = source;
        this.target = target;
        this.status = status;
        this.room = room;
    }


}
