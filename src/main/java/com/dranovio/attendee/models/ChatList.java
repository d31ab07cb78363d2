/*
 * Holds one chat list with its id, status, creation and removal dates, an old room and a dirty
 * flag, and carries it between Android components as a Parcelable. Columns names its database
 * columns, and PROJECTION lists _id with those columns but leaves out STATUS. The only constructor
 * reads from a Parcel, so instances come from CREATOR, and writeToParcel must write the fields in
 * the same order that constructor reads them.
 */
package com.dranovio.attendee.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ChatList implements Parcelable {

    public String listId;
    public int status;

    public Date createDate;
    public Date removedDate;
    public String oldRoom;
    public int dirty;

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getRemovedDate() {
        return removedDate;
    }

    public void setRemovedDate(Date removedDate) {
        this.removedDate = removedDate;
    }
    public static class Columns {
        public static final String LIST_ID = "listId";
        public static final String STATUS = "status";
        public static final String CREATED_DATE = "createDate";
        public static final String REMOVED_DATE = "removedDate";
        public static final String OLD_ROOM = "oldRoom";
        public static final String DIRTY = "dirty";
    }

    public static String[] PROJECTION = {
            "_id",
            Columns.LIST_ID,
            Columns.CREATED_DATE,
            Columns.REMOVED_DATE,
            Columns.OLD_ROOM,
            Columns.DIRTY
    };

    protected ChatList(Parcel in) {
        this.listId = in.readString();
        this.status = in.readInt();
        long tmpCreateDate = in.readLong();
        // A null date is written as -1, so -1 is read back as null; a date whose time is exactly
        // -1 ms would also come back null.
        this.createDate = tmpCreateDate != -1 ? new Date(tmpCreateDate) : null;
        long tmpRemovedDate = in.readLong();
        this.removedDate = tmpRemovedDate != -1 ? new Date(tmpRemovedDate) : null;
        this.oldRoom = in.readString();
        this.dirty = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.listId);
        dest.writeInt(this.status);
        // The order here must match the Parcel constructor: listId, status, createDate,
        // removedDate, oldRoom, dirty.
        dest.writeLong(createDate != null ? createDate.getTime() : -1L);
        dest.writeLong(removedDate != null ? removedDate.getTime() : -1L);
        dest.writeString(this.oldRoom);
        dest.writeInt(this.dirty);
    }

    /**
     * Rebuilds instances from a Parcel and makes typed arrays for Parcelable consumers.
     */
    public static final Creator<ChatList> CREATOR = new Creator<ChatList>() {
        @Override
        public ChatList createFromParcel(Parcel in) {
            return new ChatList(in);
        }

        @Override
        public ChatList[] newArray(int size) {
            return new ChatList[size];
        }
    };
}
