/*
 * Represents one display setting for a uid (field name, label, connection type and sequence), read
 * through the app's ContentResolver rather than through a ManagedObjectContext.
 * getUserDisplayConfig always yields an object: a stored row matching the uid, marked as not new,
 * or a fresh one marked as new. findUserDisplayConfigByUid runs the same query but returns null
 * when the query yields no rows. The overridden setRecordDirty keeps instances from being flagged
 * dirty. The connection type is kept as an int code set from a UIUtil.ConnectionType.
 */
package com.dranovio.attendee.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "UserDisplayConfig")
public class UserDisplayConfig extends HelperSQLObject {

    private static final String TAG = "UserDisplayConfig";
    @Column(name = Columns.UID)
    public String uid;
    @Column(name = Columns.CONFIG_UID)
    public String configUid;
    @Column(name = Columns.FIELD_NAME)
    public String fieldName;
    @Column(name = Columns.LABEL)
    public String label;
    @Column(name = Columns.CONNECTION_TYPE)
    public int connectionType;
    @Column(name = Columns.SEQUENCE)
    public long sequence;
    @Column(name = Columns.IS_NEW_RECORD)
    public boolean isNewRecord;

    /**
     * Passes no context to the parent, so instances are not tied to a context, and none of the
     * factories here add them to one.
     */
    public UserDisplayConfig() {
        super(null);
    }

    public static UserDisplayConfig getUserDisplayConfig(String uid) {
        ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        Uri thisUserDisplayConfigUri = AppContract.UserDisplayConfigs.buildUserDisplayConfigsUri(uid);
        // Asks the uid-specific URI for every mapped column of this class, with rows ordered by
        // the uid column.
        Cursor c = contentResolver.query(thisUserDisplayConfigUri, HelperSQLObject.getColumnNames(UserDisplayConfig.class), null, null, Columns.UID);

        // use the stored config if one exists
        if (c != null && c.getCount() > 0) {
            // Walks the rows until one whose uid equals the argument exactly, and the first match
            // wins; e.g. with rows "a1" and "a2" and uid "a2", the second row is read.
            c.moveToFirst();
            do {
                if (c.getString(c.getColumnIndex(Columns.UID))
                        .equals(uid)) {

                    UserDisplayConfig userDisplayConfig = new UserDisplayConfig();
                    userDisplayConfig.initFromCursor(c);
                    // Set after initFromCursor so that any isNewRecord value read from the row is
                    // replaced by false.
                    userDisplayConfig.setIsNewRecord(false);
                    c.close();
                    return userDisplayConfig;
                }
            } while (c.moveToNext());
            // No row matched, so the cursor is closed here and execution falls through to build a
            // new config.
            c.close();
        } else if (c != null) {
            c.close();
        }

        UserDisplayConfig userDisplayConfig = createNewUserDisplayConfig(uid);
        userDisplayConfig.setIsNewRecord(true);
        return userDisplayConfig;
    }

    /**
     * Sets only the uid; the object is not saved or added anywhere. isNewRecord stays false unless
     * the caller sets it, as getUserDisplayConfig does.
     */
    public static UserDisplayConfig createNewUserDisplayConfig(String uid) {
        UserDisplayConfig userDisplayConfig = new UserDisplayConfig();
        userDisplayConfig.setUid(uid);
        userDisplayConfig.setRecordDirty(false);
        return userDisplayConfig;
    }

    @Override
    public void setRecordDirty(boolean value) {
        super.setRecordDirty(false);
    }

    /**
     * Unlike getUserDisplayConfig, this never builds a config through the factory: a null cursor
     * or an empty result gives null.
     */
    public static UserDisplayConfig findUserDisplayConfigByUid(String uid) {
        ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        Uri thisUserConfigUri = AppContract.UserDisplayConfigs.buildUserDisplayConfigsUri(uid);
        Log.e(TAG, "Uri:" + thisUserConfigUri);
        Cursor c = contentResolver.query(thisUserConfigUri, HelperSQLObject.getColumnNames(UserDisplayConfig.class), null, null, Columns.UID);

        UserDisplayConfig userDisplayConfig = null;
        // use the stored config if one exists
        if (c != null && c.getCount() > 0) {
            userDisplayConfig = new UserDisplayConfig();
            c.moveToFirst();
            do {
                if (c.getString(c.getColumnIndex(Columns.UID))
                        .equals(uid)) {

                    userDisplayConfig.initFromCursor(c);
                    userDisplayConfig.setIsNewRecord(false);
                    c.close();
                    return userDisplayConfig;
                }
            } while (c.moveToNext());
            c.close();
        } else if (c != null) {
            c.close();
        }

        return userDisplayConfig;
    }

    /* -------- Getters and Setters ------------*/

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getConfigUid() {
        return configUid;
    }

    public void setConfigUid(String configUid) {
        this.configUid = configUid;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the int code written by setConnectionType, not the enum.
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Stores the enum as an int code: CONNECTIONS is 1, NON_CONNECTIONS is 2, BOTH is 3 and any
     * other value is 0; e.g. setConnectionType(BOTH) makes getConnectionType() return 3.
     */
    public void setConnectionType(UIUtil.ConnectionType connectionType) {
        switch (connectionType) {
            case CONNECTIONS: {
                this.connectionType = 1;
                break;
            }
            case NON_CONNECTIONS: {
                this.connectionType = 2;
                break;
            }
            case BOTH: {
                this.connectionType = 3;
                break;
            }
            default: {
                this.connectionType = 0;
            }
        }
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    public static class Columns implements BaseColumns {
        public static final String UID = "uid";
        public static final String FIELD_NAME = "fieldName";
        public static final String LABEL = "label";
        public static final String CONFIG_UID = "configUid";
        public static final String CONNECTION_TYPE = "connectionType";
        public static final String SEQUENCE = "sequence";
        public static final String IS_NEW_RECORD = "isNewRecord";
    }
}
