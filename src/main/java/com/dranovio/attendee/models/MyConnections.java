/*
 * Holds one row of the myConnections table and reads it through the app's ContentResolver. Each
 * lookup works the same way. It builds a provider Uri from AppContract, queries every mapped
 * column, and walks the cursor until a row's key column equals the argument. It then fills a fresh
 * object with initFromCursor, marks it as not new, and closes the cursor on every exit. When
 * nothing matches, the get methods return an unsaved local object flagged isNewRecord, while the
 * find methods return null. None of these methods writes to the provider.
 */
package com.dranovio.attendee.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "myConnections")
public class MyConnections extends HelperSQLObject {

    /**
     * Log tag shared by the lookup methods.
     */
    private static final String TAG = "MyConnections";

    @Column(name=Columns.UID)
    public String uid;

    @Column(name=Columns.CONNECTION_UID)
    public String connectionUid;

    @Column(name=Columns.REQUEST_DATE)
    public long requestDate;

    @Column(name=Columns.STATUS)
    public String status;

    /**
     * Set by every lookup method: true for an object built in memory, false for one filled from a
     * cursor row. Callers use it to tell a stored connection from a fresh one.
     */
    @Column(name=Columns.IS_NEW_RECORD)
    public boolean isNewRecord;

    @Column(name=Columns.TOKEN)
    public String token;

    @Column(name=Columns.MOD_DATE)
    public long modDate;

    @Column(name=Columns.IS_DIRTY)
    public boolean isDirty;

    /**
     * Both constructors pass null to the superclass, and the context argument here is not kept.
     */
    protected MyConnections(ManagedObjectContext context) {
        super(null);
    }
    public MyConnections() {
        super(null);
    }

    /**
     * Queries the uid Uri and accepts only a row whose UID column equals conToken. If no row
     * matches, the result is a local object whose connectionUid, not its uid, is set to conToken.
     */
    public static MyConnections getMyConnections(String conToken) {
        ContentResolver resolver = AttendeeApp.getContext().getContentResolver();
        Uri MyConnectionsUri = AppContract.MyConnections.buildMyConnectionsUri(conToken);
        Log.e(TAG, "MyConnectionsUri:" + MyConnectionsUri);
        // Rows are sorted by UID, but the match is still chosen by exact comparison, not by
        // position.
        Cursor cursor = resolver.query(MyConnectionsUri, HelperSQLObject.getColumnNames(MyConnections.class), null, null, Columns.UID);
        MyConnections returnConnections = null;
        if (cursor != null && cursor.getCount() > 0) {
            // Allocated before the scan. If rows exist but none matches, this blank object
            // survives the loop with an empty uid.
            returnConnections = new MyConnections(null);
            cursor.moveToFirst();
            do {
                String token = cursor.getString(cursor.getColumnIndex(Columns.UID));
                // The variable named token holds the UID column value here.
                if (token.equals(conToken)) {
                    returnConnections.initFromCursor(cursor);
                    returnConnections.setIsNewRecord(false);
                    Log.e(TAG, "return Existing");
                    // Closed before the early return so the cursor is released on this path too.
                    cursor.close();
                    return  returnConnections;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Covers both the null result (no rows) and the blank object (rows but no match). For
        // example, two rows whose uids differ from conToken end here and produce a new object.
        if (returnConnections == null || TextUtils.isEmpty(returnConnections.getUid())) {
            returnConnections = createNewMyConnections(conToken);
            returnConnections.setIsNewRecord(true);
        }

        return returnConnections;
    }

    //Creating New Connection Object locally.
    public static MyConnections createNewMyConnections(String conUid) {
        Log.e(TAG, "createNewMyConnections");
        MyConnections returnConnections = null;
        returnConnections = new MyConnections(null);
        returnConnections.setConnectionUid(conUid);
        return returnConnections;
    }

    //For Unique Token Based Connection.
    public static MyConnections getMyConnectionsByToken(String Token) {
        ContentResolver resolver = AttendeeApp.getContext().getContentResolver();
        Uri MyConnectionsUri = AppContract.MyConnections.buildMyConnectionsUriByToken(Token);
        Cursor cursor = resolver.query(MyConnectionsUri, HelperSQLObject.getColumnNames(MyConnections.class), null, null, null);
        MyConnections connections = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            //Check if the Token is exists.
            do {
                String token = cursor.getString(cursor.getColumnIndex(Columns.TOKEN));
                // Rows with a null or empty token are skipped before comparing.
                if (!TextUtils.isEmpty(token) && token.equals(Token)) {
                    connections = new MyConnections(null);
                    connections.initFromCursor(cursor);
                    connections.setIsNewRecord(false);
                    cursor.close();
                    return  connections;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        connections = createNewMyConnections(null);
        connections.setToken(Token);
        connections.setIsNewRecord(true);
        return connections;
    }


    //Only find/get and not create new.
    public static MyConnections findMyConnectionsByToken(String Token) {
        ContentResolver resolver = AttendeeApp.getContext().getContentResolver();
        Uri MyConnectionsUri = AppContract.MyConnections.buildMyConnectionsUriByToken(Token);
        Cursor cursor = resolver.query(MyConnectionsUri, HelperSQLObject.getColumnNames(MyConnections.class), null, null, null);
        MyConnections connections = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String token = cursor.getString(cursor.getColumnIndex(Columns.TOKEN));
                if (!TextUtils.isEmpty(token) && token.equals(Token)) {
                    connections = new MyConnections(null);
                    connections.initFromCursor(cursor);
                    connections.setIsNewRecord(false);
                    cursor.close();
                    return  connections;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return connections;
    }

    /**
     * Matches the UID column through buildMyConnectionsUri and returns null when no row has that
     * uid.
     */
    public static MyConnections findMyConnectionsByUid(String myConnectionUid) {
        ContentResolver resolver = AttendeeApp.getContext().getContentResolver();
        Uri MyConnectionsUri = AppContract.MyConnections.buildMyConnectionsUri(myConnectionUid);
        Cursor cursor = resolver.query(MyConnectionsUri, HelperSQLObject.getColumnNames(MyConnections.class), null, null, null);
        MyConnections connections = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String Uid = cursor.getString(cursor.getColumnIndex(Columns.UID));
                if (!TextUtils.isEmpty(Uid) && Uid.equals(myConnectionUid)) {
                    connections = new MyConnections(null);
                    connections.initFromCursor(cursor);
                    connections.setIsNewRecord(false);
                    cursor.close();
                    return  connections;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return connections;
    }

    /**
     * Matches the CONNECTION_UID column through the connection-uid Uri and returns null when there
     * is no match.
     */
    public static MyConnections findMyConnectionsByConnectionUid(String myConnectionUid) {
        ContentResolver resolver = AttendeeApp.getContext().getContentResolver();
        Uri MyConnectionsUri = AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(myConnectionUid);
        Cursor cursor = resolver.query(MyConnectionsUri, HelperSQLObject.getColumnNames(MyConnections.class), null, null, null);
        MyConnections connections = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String Uid = cursor.getString(cursor.getColumnIndex(Columns.CONNECTION_UID));
                if (!TextUtils.isEmpty(Uid) && Uid.equals(myConnectionUid)) {
                    connections = new MyConnections(null);
                    connections.initFromCursor(cursor);
                    connections.setIsNewRecord(false);
                    cursor.close();
                    return  connections;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return connections;
    }

    @Override
    public void setRecordDirty(boolean IsDirty) {
        // Ignores the argument and always forwards false, so marking this record dirty through
        // this method has no effect. The isDirty column is separate and is changed with
        // setIsDirty.
        super.setRecordDirty(false);
    }
    public static class Columns {
        public static final String UID = "uid";
        public static final String CONNECTION_UID = "connectionUid";
        public static final String STATUS = "status";
        public static final String REQUEST_DATE = "requestDate";
        public static final String IS_NEW_RECORD = "isNewRecord";
        public static final String TOKEN = "token";
        public static final String MOD_DATE = "modDate";
        public static final String IS_DIRTY = "isDirty";

    }
    public String getUid() {
        return uid;
    }

    public void setUid(String id) {
        this.uid = id;
    }

    public String getConnectionUid() {
        return connectionUid;
    }

    public void setConnectionUid(String id) {
        this.connectionUid = id;
    }

    public String getStatus() {
        // Fills in the NOTCONNECTED enum name on the first read of a null status, so this getter
        // writes the field.
        if (this.status == null) {
            this.status = UIUtil.ConnectionStatus.NOTCONNECTED.name();
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(long requestDate) {
        this.requestDate = requestDate;
    }


    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public long getModDate() {
        return modDate;
    }

    public void setModDate(long modDate) {
        this.modDate = modDate;
    }

}
