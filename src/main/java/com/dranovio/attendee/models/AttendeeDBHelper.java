/*
 * Manages a downloaded SQLite file of attendee data kept in the app's private files directory. It
 * holds one shared read-write handle that is reopened on demand, and it asks DownloadUtil to fetch
 * the file again whenever the data is missing or corrupt. Writes through insert and delete are
 * queued on a single background HandlerThread, while lookups such as findUserProfile and
 * updateAttendeeConnection run on the calling thread. Attendee rows are matched by uid, token or
 * both, with the token "-1" treated as no token, and an incoming row replaces a stored one only
 * when its modDate is newer. The rxd and rxo tables use composite-key upserts.
 */
package com.dranovio.attendee.models;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.UIUtil;

import java.io.File;
import java.util.ArrayList;

public class AttendeeDBHelper {
    public static final String DB_NAME = "CSAttendeeList.db";
    public static final String ZIP_DB_NAME = "CSAttendeeList.db.gz";
    /**
     * Resolved once when the class loads, so the application context must already be available by
     * then.
     */
    public static File mDbFile = new File(AttendeeApp.getContext().getFilesDir(),DB_NAME);
    /**
     * Single handle shared by every caller and by the worker thread. Only getAttendeeDB assigns
     * it, under the class lock, and reopens it whenever it is found null or closed.
     */
    private static SQLiteDatabase mAttendeeDb = null;
    public static final String RxD_TABLE = "rxd";
    public static final String RxO_TABLE = "rxo";
    public static final String ATTENDEE_TABLE = "attendee";
    /**
     * Projections for the existence checks on rxd and rxo. Only the row count of those queries is
     * read, so the listed columns just need to exist.
     */
    private static String[] RXDColumn = new String[]{RxDColumns.FILTER_ID, RxDColumns.TOKEN,RxDColumns.QID,RxDColumns.AID};
    private static String[] RXOColumn = new String[]{RxOColumns.TOKEN, RxOColumns.OPD_ID};
    /**
     * Projection for attendee lookups. insert and deleteDuplicateAttendees read token, uid and
     * modDate out of the cursor by these names.
     */
    public static String[] AttendeeColumn = new String[]{"token", "uid", "modDate"};
    public static final String TAG = "AttendeeDBHelper";
    /**
     * Queue for all writes from insert and delete. It is replaced with a fresh thread whenever it
     * is null or no longer alive.
     */
    static private DBWorkerThread mWorkerThread;

    /**
     * Looper thread that runs posted Runnables one at a time in posting order, so queued inserts
     * and deletes never overlap each other.
     */
    public static class DBWorkerThread extends HandlerThread {
        private Handler mWorkerHandler;

        public DBWorkerThread(String name) {
            super(name);
        }

        /**
         * Requires prepareHandler to have run first, since mWorkerHandler is null until then.
         */
        public void postTask(Runnable task){
            mWorkerHandler.post(task);
        }

        /**
         * getLooper blocks until the looper exists and returns null if the thread was never
         * started, so this must be called only after start.
         */
        public void prepareHandler(){
            mWorkerHandler = new Handler(getLooper());
        }
    }

    /**
     * Starts a new worker on every call and stores it in the shared field. start must come before
     * prepareHandler so that a looper is available. Callers check isAlive first, so a live worker
     * is reused rather than replaced.
     */
    public static DBWorkerThread getWorkerThreadInstance(){
        mWorkerThread= new DBWorkerThread("DBThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
        return mWorkerThread;
    }

    /**
     * Synchronized so the worker thread and calling threads never open two handles at once.
     * Nothing happens until DownloadUtil reports the file as downloaded. Then a present, non-empty
     * file is opened read-write, while a missing or zero-length file restarts the download and
     * yields null. Any exception while opening also yields null, so every caller must null-check.
     */
    public static synchronized SQLiteDatabase getAttendeeDB() {
        if(DownloadUtil.hasDbDownloaded() && (mAttendeeDb == null || !mAttendeeDb.isOpen())) {
            try {
                if (mDbFile.exists() && mDbFile.length() > 0) {
                    if (mAttendeeDb == null || !mAttendeeDb.isOpen()) {
                        mAttendeeDb = SQLiteDatabase.openDatabase(mDbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    }
                } else {
                    DownloadUtil.restartDbDownload();
                    mAttendeeDb = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mAttendeeDb;
    }

    /**
     * Returns true only when sqlite_master has a row for the name. Every other outcome returns
     * false: no download yet, a null database, a missing table or a failed lookup. A missing table
     * or a failed lookup also starts a new download.
     */
    public static boolean isTableExist(String table) {
        boolean exists = false;
        if (DownloadUtil.hasDbDownloaded()) {

            // The lookup reads the private database file and needs no storage permission. From
            // API 23 any re-download runs only when storage write permission is granted. Earlier
            // versions skip the check.
            boolean canDownload = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                    ContextCompat.checkSelfPermission(AttendeeApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                    :true;
            {
                try {
                    SQLiteDatabase db = getAttendeeDB();

                    if (db != null && db.isOpen()) {
                        // DISTINCT collapses a table and its indexes, which share the same
                        // tbl_name, into one row.
                        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table + "'", null);

                        if (cursor != null && !cursor.isClosed()) {
                            if (cursor.getCount()>0) {
                                cursor.close();
                                return true;
                            }
                            else {
                                cursor.close();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // When the lookup throws, the database is fetched again where permitted and
                    // false is reported.
                    if (canDownload) {
                        DownloadUtil.downloadAttendeeListDB();
                    }
                    return exists;
                }

                // The table is missing, so fetch the attendee database again
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(AttendeeApp.getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                        DownloadUtil.downloadAttendeeListDB();
                    }
                } else {

                    DownloadUtil.downloadAttendeeListDB();
                }
            }
        }

        return exists;
    }

    /**
     * Checks on the calling thread that the database is open and the table exists, then queues the
     * work on the worker thread. If that check fails, nothing is queued and the values are
     * dropped. For the attendee table, insertRecord inserts each row as is and wins when both
     * flags are set, updateOnly updates matching rows, and with both false each row is merged. rxd
     * and rxo ignore both flags and always upsert. The list is cleared on the worker thread
     * afterwards, so the caller must not reuse or change it.
     */
    public static  void insert(final String table, final ArrayList<ContentValues> contentValuesList, final boolean insertRecord, final boolean updateOnly) {
        Runnable runnable;
        if(mWorkerThread==null || !mWorkerThread.isAlive()){
            mWorkerThread=getWorkerThreadInstance();
        }
        if (getAttendeeDB() != null && getAttendeeDB().isOpen() && isTableExist(table)) {
            try {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean isExist=false;
                        try {
                            SQLiteDatabase db = getAttendeeDB();

                            String selection, token;
                            String[] selectionArgs;
                            switch (table) {
                            case ATTENDEE_TABLE:
                                // Each entry needs a non-null token, because token.equals is
                                // called on it before any other step.
                                for(ContentValues contentValues : contentValuesList) {
                                    token = contentValues.getAsString("token");
                                    String uid = contentValues.getAsString("uid");
                                    boolean isDeleted = false;
                                    Long modDate = null;
                                    // Chooses the match key: a uid with a real token matches
                                    // either value, token "-1" matches by uid alone, and an empty
                                    // uid falls back to token. For example, uid "u1" with token
                                    // "t9" gives "uid=? OR token=?" with {"u1","t9"}, while token
                                    // "-1" gives "uid=? " with {"u1"}.
                                    if (!TextUtils.isEmpty(uid) && !token.equals("-1")) {
                                        selection = "uid=? OR ";
                                        selection += "token=?";
                                        selectionArgs = new String[]{uid, token};
                                    } else if (token.equals("-1")) {
                                        selection = "uid=? ";
                                        selectionArgs = new String[]{uid};
                                    } else {
                                        selection = "token=? ";
                                        selectionArgs = new String[]{token};
                                    }
                                    // Plain insert with no lookup first, so an existing matching
                                    // row is not checked for.
                                    if (insertRecord) {
                                        if (db == null || !db.isOpen()) {
                                            db = getAttendeeDB();
                                        }
                                        db.insert(ATTENDEE_TABLE, null, contentValues);
                                    } else if (updateOnly) {
                                        if (db == null || !db.isOpen()) {
                                            db = getAttendeeDB();
                                        }
                                        updateAttendee(db, table, contentValues, selection, selectionArgs);
                                    } else {

                                        // Removes a tokenless copy before the lookup. Every path
                                        // through that method returns false, so the existence
                                        // check below always runs.
                                        isDeleted = deleteDuplicateAttendees(uid, token);

                                        if (!isDeleted)
                                        {
                                            isExist = isExist(db, table, AttendeeColumn, selection, selectionArgs);
                                            if (isExist) {
                                                modDate = contentValues.getAsLong("modDate");

                                                Long modDateDB = null;
                                                // When several rows match, the loops keep the token
                                                // and modDate of the last row read, and only that
                                                // row's modDate is compared.
                                                Cursor cursor = db.query(ATTENDEE_TABLE, AttendeeColumn, selection, selectionArgs, null, null, null);
                                                if (cursor != null) {
                                                    if (cursor.getCount() > 0) {
                                                        cursor.moveToFirst();
                                                        if (token.equals("-1")) {
                                                            String token2;
                                                            do {
                                                                token2 = cursor.getString(cursor.getColumnIndex("token"));
                                                                modDateDB = cursor.getLong(cursor.getColumnIndex("modDate"));
                                                            } while (cursor.moveToNext());
                                                            // A stored record with a real token is not replaced by one without a token
                                                            if (!TextUtils.isEmpty(token2) && !token2.equals("-1") && token.equals("-1")) {
                                                                cursor.close();
                                                                // The cursor is closed here because the close at the
                                                                // end of this branch is skipped by continue.
                                                                continue;
                                                            }
                                                        } else {
                                                            do {
                                                                modDateDB = cursor.getLong(cursor.getColumnIndex("modDate"));
                                                            } while (cursor.moveToNext());
                                                        }
                                                        cursor.close();
                                                    }
                                                }
                                                // Only a strictly newer incoming modDate updates the
                                                // row, and a missing value on either side leaves it
                                                // untouched. For example, incoming 200 against
                                                // stored 150 updates, while 150 against 150 does
                                                // nothing.
                                                if (modDate != null && modDateDB != null && modDate > modDateDB) {
                                                    updateAttendee(db, table, contentValues, selection, selectionArgs);
                                                }
                                            } else {
                                                // No match, so the row is new and is inserted,
                                                // reopening the handle first if it was closed in the
                                                // meantime.
                                                if (db == null || !db.isOpen())
                                                    db = getAttendeeDB();
                                                if (db != null)
                                                    db.insert(ATTENDEE_TABLE, null, contentValues);

                                            }
                                        }
                                    }
                                }

                                break;
                            case RxO_TABLE:
                                // rxo rows are keyed by token and opdId together. A match is
                                // updated in place; otherwise the row is inserted.
                                selection = RxOColumns.TOKEN + "=?";
                                selection += " AND " + RxOColumns.OPD_ID + "=?";
                                for(ContentValues contentValues : contentValuesList) {
                                    token = contentValues.getAsString(RxOColumns.TOKEN);
                                    String opdId = contentValues.getAsString(RxOColumns.OPD_ID);
                                    isExist = isExist(db, table, RXOColumn, selection, new String[]{token, opdId});
                                    if (isExist) {
                                        updateAttendee(db, table, contentValues, selection, new String[]{token, opdId});
                                    } else {
                                        db.insert(table, null, contentValues);
                                    }
                                }

                                break;
                            case RxD_TABLE:
                                // rxd rows are keyed by filterId and token. qId and aId are
                                // written but are never part of the match.
                                selection = RxDColumns.FILTER_ID + "=?";
                                selection += " AND " + RxDColumns.TOKEN + "=?";
                                for(ContentValues contentValues : contentValuesList) {
                                    String filterId = contentValues.getAsString(RxDColumns.FILTER_ID);
                                    String trxToken = contentValues.getAsString(RxDColumns.TOKEN);

                                    isExist = isExist(db, table, RXDColumn, selection, new String[]{filterId, trxToken});
                                    if (isExist) {
                                        updateAttendee(db, table, contentValues, selection, new String[]{filterId, trxToken});
                                    } else {
                                        db.insert(table, null, contentValues);
                                    }
                                }

                                break;
                        }
                        } catch (SQLiteDatabaseCorruptException e) {
                            DownloadUtil.restartDbDownload();
                        }
                        contentValuesList.clear();
                    }
                };
                mWorkerThread.postTask(runnable);
            }
            catch (SQLiteDatabaseCorruptException e){
                DownloadUtil.restartDbDownload();
            }
        }

    }

    /**
     * Runs on whatever thread calls it; insert calls it from the worker. It acts only when uid is
     * non-empty and the token is real. If more than one stored row matches uid or token, the first
     * row read with token "-1" is deleted by its uid and "-1", and the method stops there. For
     * example, stored rows (u1, -1) and (u1, t9) with input (u1, t9) remove (u1, -1). A single
     * match is never deleted. Every path returns the initial false.
     */
    public static boolean  deleteDuplicateAttendees(String uid, String token) {
        boolean isDeleted = false;
        if (!TextUtils.isEmpty(uid) && !token.equals("-1")) {
            SQLiteDatabase db = getAttendeeDB();
            if (db != null && db.isOpen()) {
                String selection = "uid=? OR ";
                selection += "token=? ";
                String[] selectionArgs = new String[]{uid, token};
                Cursor cursor = db.query(ATTENDEE_TABLE, AttendeeColumn, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.getCount() > 1) {
                            cursor.moveToFirst();
                            do {
                                String uid2 = cursor.getString(cursor.getColumnIndex("uid"));
                                String token2 = cursor.getString(cursor.getColumnIndex("token"));
                                if (token2.equals("-1")) {
                                    String delSelection = "uid=? AND ";
                                    delSelection += "token=?";
                                    String[] delSelectionArgs = new String[]{uid2, token2};
                                    db.delete(ATTENDEE_TABLE, delSelection, delSelectionArgs);
                                    cursor.close();
                                    return isDeleted;
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }

            }
        }
        return isDeleted;
    }

    /**
     * True when the query returns at least one row. A null or closed database counts as no match.
     */
    private static boolean isExist(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs) {
        boolean isExist = false;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                    cursor.close();
                } else
                    cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Writes to every row the selection matches, so an OR selection can update more than one row.
     * It does nothing on a null or closed handle, and corruption or disk I/O errors are swallowed
     * after restarting the download.
     */
    private static void updateAttendee(SQLiteDatabase db, String table, ContentValues contentValues, String selection, String[] selectionArgs) {
        if(mWorkerThread==null || !mWorkerThread.isAlive()){
            mWorkerThread=getWorkerThreadInstance();
        }
        try {
            if (db != null && db.isOpen())
                db.update(table, contentValues, selection, selectionArgs);
        }catch (SQLiteDatabaseCorruptException |SQLiteDiskIOException exception){
            DownloadUtil.restartDbDownload();
        }
    }

    /**
     * Unlike insert, the open and table checks run on the worker thread as part of the task, so a
     * call always queues work. rxo rows are deleted by opdId alone, removing every row for that id
     * whatever its token. Attendee rows are deleted by real token when there is one, else by uid,
     * and entries with neither are skipped. The list is not cleared.
     */
    public static void delete(final String table, final ArrayList<ContentValues> valuesArrayList) {
        Runnable runnable;
        if(mWorkerThread==null || !mWorkerThread.isAlive()){
            mWorkerThread=getWorkerThreadInstance();
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                final SQLiteDatabase db = getAttendeeDB();

                if (db != null && db.isOpen() && isTableExist(table)) {
                    String token;
                    switch (table) {
                        case RxO_TABLE:
                            for(ContentValues contentValues : valuesArrayList) {
                                token = contentValues.getAsString(RxOColumns.OPD_ID);
                                String selection = RxOColumns.OPD_ID + "=?";
                                db.delete(table, selection, new String[]{token});
                            }

                            break;
                        case ATTENDEE_TABLE:
                            for(ContentValues contentValues : valuesArrayList) {
                                token = contentValues.getAsString("token");
                                String uid = contentValues.getAsString("uid");
                                if (!TextUtils.isEmpty(token) && !token.equals("-1")) {
                                    String selection = "token=?";
                                    db.delete(table, selection, new String[]{token});
                                } else if (!TextUtils.isEmpty(uid)) {
                                    String selection = "uid=?";
                                    db.delete(table, selection, new String[]{uid});
                                }
                            }
                            break;
                    }
                }
                } catch (SQLiteDatabaseCorruptException e) {
                    DownloadUtil.restartDbDownload();
                }
            }
        };
        mWorkerThread.postTask(runnable);
    }



    /**
     * Returns a cursor over all attendee columns, or null when the database is unavailable or the
     * table is missing; the caller must close it. whereClause is inserted as raw SQL, so any
     * values in it must already be quoted, as the ByUID and ByToken wrappers do. For example,
     * "uid='u1'" with sortedOn "name" runs SELECT * FROM attendee WHERE uid='u1' order by name.
     */
    public static Cursor findUserProfile(String whereClause, String sortedOn) {
        Cursor cursor = null;
        SQLiteDatabase database = getAttendeeDB();
        if (database != null && database.isOpen() && isTableExist(ATTENDEE_TABLE)) {
            if (!TextUtils.isEmpty(sortedOn)) {
                whereClause += " order by " + sortedOn;
            }
            cursor=database.rawQuery("SELECT * FROM attendee  WHERE " + whereClause, null);
        }
        return cursor;
    }

    /**
     * Quotes the uid with sqlEscapeString, and String.valueOf turns a null uid into the literal
     * 'null'. The cursor is moved to its first row. moveToFirst is false when nothing matched, so
     * callers must check the count before reading.
     */
    public static Cursor findUserProfileByUID(String uid) {
        Cursor cursor = findUserProfile("uid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uid)), null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Reads connection rows from the app's content provider with the caller's selection and copies
     * each row's approval state into the attendee table, synchronously on the calling thread. A
     * row counts as connected, stored as 1, only when its status equals the name of
     * ConnectionStatus.APPROVED; otherwise it is stored as 0. status must be non-null. Rows are
     * collected first, then each update uses the same uid/token selection rules as insert.
     */
    public static void updateAttendeeConnection(String selection, String[] selectionArgs) {
        final ContentResolver contentResolver = AttendeeApp.getContext().getContentResolver();
        final Uri myConnUri = AppContract.MyConnections.CONTENT_URI;
        final Cursor cursor = contentResolver.query(myConnUri, HelperSQLObject.getColumnNames(MyConnections.class), selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                SQLiteDatabase database= AttendeeDBHelper.getAttendeeDB();
                cursor.moveToFirst();
                if (database != null && database.isOpen() && isTableExist(ATTENDEE_TABLE)) {
                    ArrayList<ContentValues> valuesArrayList = new ArrayList<>();
                    String token;
                    String uid;
                    Integer isConnected = 0;
                    boolean isAttendeeConnected = false;
                    String connectionStatus;
                    ContentValues contentValues;
                    do {
                        uid = cursor.getString(cursor.getColumnIndex("connectionUid"));
                        token = cursor.getString(cursor.getColumnIndex("token"));
                        connectionStatus = cursor.getString(cursor.getColumnIndex("status"));
                        isAttendeeConnected = connectionStatus.equals(UIUtil.ConnectionStatus.APPROVED.name());
                        contentValues = new ContentValues();
                        contentValues.put("uid", uid);
                        contentValues.put("token", token);
                        if (isAttendeeConnected) {
                            isConnected = 1;
                            contentValues.put("isAttendeeConnected", isConnected);
                        } else {
                            isConnected = 0;
                            contentValues.put("isAttendeeConnected", isConnected);
                        }
                        valuesArrayList.add(contentValues);
                    } while (cursor.moveToNext());
                    if (valuesArrayList.size() > 0) {
                        String selection2;
                        String[] selectionArgs2;
                        SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
                        for (ContentValues contentValues2 : valuesArrayList) {
                            token = contentValues2.getAsString("token");
                            uid = contentValues2.getAsString("uid");
                            selection2 = null;
                            if (!TextUtils.isEmpty(uid) && !token.equals("-1")) {
                                selection2 = "uid=? OR ";
                                selection2 += "token=?";
                                selectionArgs2 = new String[]{uid, token};
                            } else if (token.equals("-1")) {
                                selection2 = "uid=? ";
                                selectionArgs2 = new String[]{uid};
                            } else {
                                selection2 = "token=? ";
                                selectionArgs2 = new String[]{token};
                            }
                            if (db == null || !db.isOpen()) {
                                db = AttendeeDBHelper.getAttendeeDB();
                            }
                            updateAttendee(db, ATTENDEE_TABLE, contentValues2, selection2, selectionArgs2);
                        }
                    }
                }
            }
            // Closed whether or not rows were found or the attendee table was usable.
            cursor.close();
        }
    }

    /**
     * Same as findUserProfileByUID but matches on token, with the same quoting and cursor
     * positioning.
     */
    public static Cursor findUserProfileByToken(String token) {
        Cursor cursor = findUserProfile("token=" + DatabaseUtils.sqlEscapeString(String.valueOf(token)), null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Closes the shared handle when any instance is finalized. Because the handle is static, this
     * affects every user; the next getAttendeeDB call reopens it.
     */
    @Override
    protected void finalize() throws Throwable {
        if (getAttendeeDB() != null) {
            getAttendeeDB().close();
        }
        super.finalize();
    }

    /**
     * Column names of the rxd table, used to build its selections and projection.
     */
    public static class RxDColumns{
        public static final String FILTER_ID = "filterId";
        public static final String QID = "qId";
        public static final String AID = "aId";
        public static final String TOKEN = "token";
    }

    /**
     * Column names of the rxo table; opdId alone also keys deletes.
     */
    public static class RxOColumns{
        public static final String TOKEN = "token";
        public static final String OPD_ID = "opdId";
    }
}
