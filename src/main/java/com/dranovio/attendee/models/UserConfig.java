/*
 * Maps one module setting row onto public fields named by the nested Columns constants.
 * getUserConfig queries the ContentResolver with a uid URI and returns either a filled object or a
 * new one holding the uid, with isNewRecord telling which. The date setters accept boxed Longs and
 * turn null into 0.
 */
package com.dranovio.attendee.models;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

/**
 * One community module setting (A2A module config), kept in the community database and read
 * directly through the ContentResolver, like UserDisplayConfig.
 */
@Table(name = "UserConfig")
public class UserConfig extends HelperSQLObject {

    @Column(name = Columns.UID)
    public String uid;
    @Column(name = Columns.NAME)
    public String name;
    @Column(name = Columns.STATUS)
    public boolean status;
    @Column(name = Columns.FIELD_NAME)
    public String fieldName;
    @Column(name = Columns.FIELD_VALUE)
    public String fieldValue;
    /**
     * Both dates are longs in which 0 stands for no date, which is how the setters below store a
     * null.
     */
    @Column(name = Columns.START_DATE)
    public long startDate;
    @Column(name = Columns.END_DATE)
    public long endDate;
    @Column(name = Columns.IS_NEW_RECORD)
    public boolean isNewRecord;

    /**
     * Passes a null context to the superclass; lookups go through the ContentResolver instead.
     */
    public UserConfig() {
        super(null);
    }

    /**
     * Never returns null: the stored row with this uid, otherwise a new unsaved config carrying
     * the uid, with isNewRecord true.
     */
    public static UserConfig getUserConfig(String uid) {
        ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        Cursor c = contentResolver.query(AppContract.UserConfigs.buildUserConfigsUri(uid),
                HelperSQLObject.getColumnNames(UserConfig.class), null, null, null);
        UserConfig userConfig = new UserConfig();
        if (c != null) {
            // Only the first matching row is read.
            if (c.moveToFirst()) {
                userConfig.initFromCursor(c);
                userConfig.setIsNewRecord(false);
                c.close();
                return userConfig;
            }
            c.close();
        }
        // Reached when the cursor is null or empty; the other fields keep Java defaults, so status
        // is false and both dates are 0.
        userConfig.setUid(uid);
        userConfig.setIsNewRecord(true);
        return userConfig;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    /**
     * A missing date (null) is stored as 0.
     */
    public void setStartDate(Long startDate) {
        // Example: setStartDate(null) stores 0, while setStartDate(42L) unboxes to 42.
        this.startDate = startDate != null ? startDate : 0;
    }

    public void setEndDate(Long endDate) {
        // Follows the same null-to-0 rule as setStartDate.
        this.endDate = endDate != null ? endDate : 0;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public static class Columns {
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String FIELD_NAME = "fieldName";
        public static final String FIELD_VALUE = "fieldValue";
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
        public static final String IS_NEW_RECORD = "isNewRecord";
    }
}
