/*
 * Exposes an app SQLite database to content URIs, with one table per path family. A static
 * UriMatcher turns each URI into an int code. For query, update and delete, buildSimpleSelection
 * turns that code into a SelectionBuilder holding the table and, for single-item paths, a column
 * condition. Insert instead switches on the code directly and returns a URI built from a column in
 * the inserted values. onCreate must run first, because it opens the database handle that every
 * other method shares. Each insert, update and delete then notifies observers of the request URI.
 */
package com.dranovio.attendee.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dranovio.attendee.R;
import com.dranovio.model.DBOpenHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Provider whose methods all read and write the single db handle that onCreate opens; query
 * results are tied to the request URI so the notifyChange calls in the write methods reach them.
 */
public class AppProvider extends ContentProvider {
    private static final String TAG = "AppProvider";
    public static final String DATABASE_NAME = "CSCommunity.db";
    /**
     * Opened in onCreate by getWritableDatabase and possibly replaced by the helper's preloaded
     * database; volatile so a handle assigned during onCreate is seen by the binder threads that
     * later serve queries and writes.
     */
    private volatile SQLiteDatabase db;
    /**
     * Passed to DBOpenHelper together with the schema resource R.xml.connectmedatabase.
     */
    public static final int DATABASE_VERSION = 9;
    private Context context;
    /**
     * Set only when the asset root lists an entry named "CSCommunity"; onCreate needs both flags
     * true before it tries the preloaded database.
     */
    private boolean preloadFileFound;
    private boolean sharedPrefFound;
    /**
     * Static, so each onCreate overwrites both paths, and every instance ends up sharing the
     * values of the last one created.
     */
    private static String DATABASE_PATH;
    private static String SHARED_PREFERENCE_PATH;

    /**
     * Table names used by insert, buildSimpleSelection and deleteAllTables, so renaming a table
     * here changes all three at once.
     */
    public interface Tables {
        String FEED             = "Feed";
        String HASH_TAG         = "HashTag";
        String MY_CONNECTIONS   = "myConnections";
        String USER_PROFILE     = "UserProfile";
        String FEATURED_CONTENT = "FeaturedContent";
        String CHAT_LIST        = "chatList";
        String CHAT_MESSAGE        = "ChatMessages";
        String USER_CONFIG = "UserConfig";
        String USER_DISPLAY_CONFIG = "UserDisplayConfig";
    }

    /**
     * UserProfile column names prefixed with their table name, for SQL where the bare column name
     * would need its table to tell it apart.
     */
    public interface Qualified {
        String USER_PROFILE_FIRST_NAME = Tables.USER_PROFILE+".name_first";
        String USER_PROFILE_LAST_NAME = Tables.USER_PROFILE+".name_last";
    }

    /**
     * Codes returned by sUriMatcher; they only need to be distinct from each other and from
     * UriMatcher.NO_MATCH (-1), which every switch sends to its default branch.
     */
    private static final int FEED               = 100;
    private static final int FEED_UID           = 101;
    private static final int USER_PROFILE        = 200;
    private static final int USER_PROFILE_UID    = 201;
    private static final int USER_PROFILE_TOKEN    = 202;
    private static final int HASHTAG             = 150;
    private static final int HASHTAG_ID          = 151;
    private static final int MY_CONNECTION       = 600;
    private static final int MY_CONNECTION_UID   = 601;
    private static final int MY_CONNECTION_TOKEN   = 602;
    private static final int MY_CONNECTION_CONNECTION_UID   = 603;
    private static final int FEATURED_CONTENT    = 700;
    private static final int FEATURED_CONTENT_UID    = 701;
    private static final int CHAT_LIST          = 400;
    private static final int CHAT_LIST_ID          = 401;
    private static final int CHAT_LIST_BY_ID          = 402;
    private static final int CHAT_MESSAGE_LIST          = 501;
    private static final int CHAT_MESSAGE_NEEDS_TO_SYNC          = 502;
    private static final int CHAT_MESSAGE          = 503;
    private static final int CHAT_MESSAGE_ID          = 500;

    private static final int USER_CONFIG  = 800;
    private static final int USER_CONFIG_UID    = 801;

    private static final int USER_DISPLAY_CONFIG  = 900;
    private static final int USER_DISPLAY_CONFIG_UID    = 901;


    /** Build and returns a UriMatcher that catches all {@link Uri} variations supported by
     * this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH makes the root URI and any unregistered path return -1 rather than a table
        // code.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.dranovio.csattendee.e837a";
        matcher.addURI(authority, "feeds", FEED);
        matcher.addURI(authority, "feeds/*", FEED_UID);
        matcher.addURI(authority, "hashtags", HASHTAG);
        matcher.addURI(authority, "hashtags/*", HASHTAG_ID);
        matcher.addURI(authority, "attendees", USER_PROFILE);
        matcher.addURI(authority, "attendees/token/*", USER_PROFILE_TOKEN);
        matcher.addURI(authority, "attendees/*", USER_PROFILE_UID);
        matcher.addURI(authority, "chatList", CHAT_LIST);
        // Both chatList id forms are valid for insert and selection, but getType has no case for
        // any chat code and throws for them.
        matcher.addURI(authority, "chatList/listId/*", CHAT_LIST_ID);
        matcher.addURI(authority, "chatList/_id/*", CHAT_LIST_BY_ID);
        matcher.addURI(authority, "ChatMessages", CHAT_MESSAGE);
        matcher.addURI(authority, "ChatMessages/chatId/*", CHAT_MESSAGE_ID);
        matcher.addURI(authority, "ChatMessages/chatList/*", CHAT_MESSAGE_LIST);
        matcher.addURI(authority, "ChatMessages/messageNeedsToSync/*", CHAT_MESSAGE_NEEDS_TO_SYNC);
        matcher.addURI(authority, "myConnections", MY_CONNECTION);
        matcher.addURI(authority, "myConnections/uid/*", MY_CONNECTION_UID);
        matcher.addURI(authority, "myConnections/token/*", MY_CONNECTION_TOKEN);
        matcher.addURI(authority, "myConnections/connectionUid/*", MY_CONNECTION_CONNECTION_UID);
        matcher.addURI(authority, "featuredContent", FEATURED_CONTENT);
        matcher.addURI(authority, "featuredContent/*", FEATURED_CONTENT_UID);
        matcher.addURI(authority, "userConfig", USER_CONFIG);
        matcher.addURI(authority, "userConfig/*", USER_CONFIG_UID);
        matcher.addURI(authority, "userDisplayConfigs", USER_DISPLAY_CONFIG);
        matcher.addURI(authority, "userDisplayConfigs/*", USER_DISPLAY_CONFIG_UID);
        return matcher;
    }

    /**
     * Built once when the class loads, and shared by every instance and thread.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Always return true, indicating that the
     * provider loaded correctly.
     */
    @Override
    public boolean onCreate() {
        context = getContext();

        // For a package named pkg this yields "/data" + "/data/" + "pkg" + "/databases/", which is
        // "/data/data/pkg/databases/"; DBOpenHelper receives it together with the shared_prefs
        // path built on the next line.
        DATABASE_PATH = Environment.getDataDirectory() + "/data/"
                + context.getPackageName() + "/databases/";
        SHARED_PREFERENCE_PATH = Environment.getDataDirectory() + "/data/"
                + context.getPackageName() + "/shared_prefs/";
        // Locks on the Context object, so this setup cannot overlap other code that synchronizes
        // on the same Context.
        synchronized (context) {
            DBOpenHelper dbOpenHelper = new DBOpenHelper(context,
                    DATABASE_NAME, DATABASE_VERSION, R.xml.connectmedatabase, DATABASE_PATH, SHARED_PREFERENCE_PATH);

            try {
                // Lists the asset root twice, once per file. If either listing throws IOException,
                // the flag it would have set stays false, so the preload branch below is skipped.
                preloadFileFound = Arrays.asList(context.getResources().getAssets().list("")).contains("CSCommunity");
                sharedPrefFound = Arrays.asList(context.getResources().getAssets().list("")).contains("Settings.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Opened before any preload check, so db already has a handle even when no preload
            // assets exist.
            db = dbOpenHelper.getWritableDatabase();

            // The preloaded database is used only when both the database asset and Settings.xml
            // are present; otherwise db stays the handle from getWritableDatabase.
            if (preloadFileFound && sharedPrefFound) {
                try {
                    dbOpenHelper.openDataBase();
                    preloadFileFound = true;

                } catch (SQLException sqle) {
                    preloadFileFound = false;
                    sqle.printStackTrace();
                }
                // Runs after the try/catch whether or not openDataBase threw, so db always takes
                // whatever dbOpenHelper.db holds at that point.
                db = dbOpenHelper.db;
            }

            // Returns true on every path, including the ones where the preload failed.
            return true;
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case FEED:
            {
                return "vnd.android.cursor.dir/vnd.attendee.feed";
            }
            case FEED_UID:
            {
                return "vnd.android.cursor.dir/vnd.attendee.feed";
            }
            case HASHTAG: {
                return "vnd.android.cursor.dir/vnd.attendee.hashtag";
            }
            case HASHTAG_ID: {
                return "vnd.android.cursor.dir/vnd.attendee.hashtag";
            }
            case USER_PROFILE: {
                return "vnd.android.cursor.dir/vnd.attendee.attendee";
            }
            case USER_PROFILE_UID: {
                return "vnd.android.cursor.dir/vnd.attendee.attendee";
            }
            case USER_PROFILE_TOKEN: {
                return "vnd.android.cursor.dir/vnd.attendee.attendee";
            }
            case MY_CONNECTION: {
                return "vnd.android.cursor.dir/vnd.attendee.myconnections";
            }
            case MY_CONNECTION_UID: {
                return "vnd.android.cursor.dir/vnd.attendee.myconnections";
            }
            case MY_CONNECTION_TOKEN: {
                return "vnd.android.cursor.dir/vnd.attendee.myconnections";
            }
            case MY_CONNECTION_CONNECTION_UID: {
                return "vnd.android.cursor.dir/vnd.attendee.myconnections";
            }
            case FEATURED_CONTENT: {
                return "vnd.android.cursor.dir/vnd.attendee.featuredContent";
            }
            case FEATURED_CONTENT_UID: {
                return "vnd.android.cursor.dir/vnd.attendee.featuredContent";
            }
            case USER_CONFIG: {
                return "vnd.android.cursor.dir/vnd.attendee.userconfig";
            }
            case USER_CONFIG_UID: {
                return "vnd.android.cursor.dir/vnd.attendee.userconfig";
            }
            case USER_DISPLAY_CONFIG: {
                return "vnd.android.cursor.dir/vnd.attendee.userdisplayconfigs";
            }
            case USER_DISPLAY_CONFIG_UID: {
                return "vnd.android.cursor.dir/vnd.attendee.userdisplayconfigs";
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        Cursor cursor;
        switch (match){
            case FEED:
            case FEED_UID:
            case HASHTAG:
            case HASHTAG_ID:
            case USER_PROFILE:
            case USER_PROFILE_UID:
            case USER_PROFILE_TOKEN:
            case MY_CONNECTION:
            case MY_CONNECTION_UID:
            case MY_CONNECTION_TOKEN:
            case MY_CONNECTION_CONNECTION_UID:
            case CHAT_LIST:
            case CHAT_MESSAGE_LIST:
            case CHAT_MESSAGE_NEEDS_TO_SYNC:
            case FEATURED_CONTENT:
            case FEATURED_CONTENT_UID:
                SelectionBuilder builder = buildSimpleSelection(uri);
                // Adds the caller's selection and arguments to the builder, which already holds
                // the table and any condition taken from the URI path.
                cursor = builder.where(selection, selectionArgs).query(db, true, projection, sortOrder, null);

                Context ctx = getContext();
                if (ctx != null) {
                    // Registers the cursor on the request URI, so a later notifyChange on that URI
                    // from insert, update or delete tells the cursor's observers that the data
                    // changed.
                    cursor.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            default:
                builder = buildSimpleSelection(uri);
                cursor = builder.where(selection, selectionArgs).query(db, true, projection, sortOrder, null);

                ctx = getContext();
                if (ctx != null) {
                    cursor.setNotificationUri(ctx.getContentResolver(), uri);
                }
        }
        return cursor;
    }

    /**
     * Performs the same steps as a query branch: selection built from the URI, caller's where
     * added, and the cursor registered on the URI.
     */
    private Cursor getCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SelectionBuilder  builder = buildSimpleSelection(uri);
        Cursor cursor = builder.where(selection, selectionArgs).query(db, true, projection, sortOrder, null);

        Context ctx = getContext();
        if (ctx != null) {
            cursor.setNotificationUri(ctx.getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        }
        final int match = sUriMatcher.match(uri);
        Uri insertUri;
        switch (match){
            case FEED:
            // A feed insert through "feeds/x" still goes into the Feed table; the path value is
            // ignored, and the returned URI uses values' "uid".
            case FEED_UID: {
                db.insertOrThrow(Tables.FEED, null, values);
                notifyChange(uri);
                insertUri = AppContract.Feed.buildFeedUri(values.getAsString("uid"));
                break;
            }
            case HASHTAG:
            case HASHTAG_ID: {
                db.insertOrThrow(Tables.HASH_TAG, null, values);
                notifyChange(uri);
                insertUri = AppContract.HashTag.buildHashTagUri(values.getAsString("uid"));
                break;
            }
            case USER_PROFILE:
            case USER_PROFILE_UID: {
                db.insertOrThrow(Tables.USER_PROFILE, null, values);
                notifyChange(uri);
                insertUri = AppContract.Attendee.buildAttendeeUri(values.getAsString("uid"));
                break;
            }
            case CHAT_LIST:
            case CHAT_LIST_ID: {
                db.insertOrThrow(Tables.CHAT_LIST, null, values);
                notifyChange(uri);
                // The returned URI is built from the "listId" value rather than a uid.
                insertUri = AppContract.ChatList.buildUpdateUri(values.getAsString("listId"));
                break;
            }
            // Only the bare "ChatMessages" path accepts inserts; the chatId, chatList and
            // messageNeedsToSync paths fall to the default branch and throw.
            case CHAT_MESSAGE:{
                db.insertOrThrow(Tables.CHAT_MESSAGE, null, values);
                notifyChange(uri);
                insertUri = AppContract.ChatMessage.buildUpdateUri(values.getAsString("chatId"));
                break;
            }
            // Only the bare "myConnections" path accepts inserts; the uid, token and connectionUid
            // paths throw.
            case MY_CONNECTION:
            {
                db.insertOrThrow(Tables.MY_CONNECTIONS, null, values);
                notifyChange(uri);
                // values must contain "token": a missing token makes getAsString return null, and
                // equals then throws after the row is already written. When token is "-1", the URI
                // is built from connectionUid instead; for example, token "-1" and connectionUid
                // "c7" give buildMyConnectionsUriByToken("c7").
                if(values.getAsString("token").equals("-1")){
                    insertUri = AppContract.MyConnections.buildMyConnectionsUriByToken(values.getAsString("connectionUid"));

                } else {
                    insertUri = AppContract.MyConnections.buildMyConnectionsUriByToken(values.getAsString("token"));

                }
                break;
            }
            case FEATURED_CONTENT:
            case FEATURED_CONTENT_UID: {
                db.insertOrThrow(Tables.FEATURED_CONTENT, null, values);
                notifyChange(uri);
                insertUri = AppContract.FeaturedContent.buildFeaturedContentUri(values.getAsString("uid"));
                break;
            }
            case USER_CONFIG:
            case USER_CONFIG_UID:{
                db.insertOrThrow(Tables.USER_CONFIG, null, values);
                notifyChange(uri);
                insertUri = AppContract.UserConfigs.buildUserConfigsUri(values.getAsString("uid"));
                break;
            }
            case USER_DISPLAY_CONFIG:
            case USER_DISPLAY_CONFIG_UID:{
                db.insertOrThrow(Tables.USER_DISPLAY_CONFIG, null, values);
                notifyChange(uri);
                insertUri = AppContract.UserDisplayConfigs.buildUserDisplayConfigsUri(values.getAsString("uid"));
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);

        }
        return insertUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return retVal;
    }

    public long insertOnUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        long result = -1;
        Log.e(TAG, "insert:"+uri+"::"+match);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete uri: "+uri);

        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri);
        return retVal;
    }


    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside
     * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
     * any single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        Log.d(TAG, "starting applyBatch");
        // Each operation's apply calls back into this provider's insert, update or delete, which
        // use the same db, so every write joins this one transaction. apply also receives the
        // results filled so far, which lets an operation read back-referenced values from earlier
        // ones.
        db.beginTransaction();
        final int numOperations = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];
        try {
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            Log.d(TAG, "Done applyBatch");
        } catch(Exception e){
            Log.e(TAG, "<<<<<Exception while applying batch:: "+e);
            Log.e(TAG, "<<<<<results :: "+results);
            // Any exception, including UnsupportedOperationException from an unknown URI, is
            // wrapped. setTransactionSuccessful is then skipped, so endTransaction rolls back
            // every operation in the batch.
            throw new OperationApplicationException(e);

        } finally {
            // Runs on success and failure alike, so the transaction never stays open on the db
            // handle.
            db.endTransaction();

        }
        return results;
    }

    /**
     * Leaves db open; the handle lives as long as the provider.
     */
    public void close() {
        // No-op
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Base paths map to a bare table. Single-item paths add "column=?" with a value that an
     * AppContract helper reads from the URI; for example, "attendees/token/abc" matches
     * USER_PROFILE_TOKEN and gives table UserProfile with "token=?" bound to what getAttendeeToken
     * returns.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {

        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case FEED: {
                return builder.table(Tables.FEED);
            }
            case FEED_UID: {
                String uid = AppContract.Feed.getFeedId(uri);
                return builder.table(Tables.FEED).where("uid=?", uid);
            }
            case CHAT_LIST: {
                return builder.table(Tables.CHAT_LIST);
            }
            case CHAT_LIST_ID: {
                // Both chatList id forms read their value with AppContract.ChatMessage.getChatId
                // but compare it against different columns, listId here and _id in the next case.
                String listId = AppContract.ChatMessage.getChatId(uri);
                return builder.table(Tables.CHAT_LIST).where("listId=?", listId);
            }
            case CHAT_LIST_BY_ID: {
                String listId = AppContract.ChatMessage.getChatId(uri);
                return builder.table(Tables.CHAT_LIST).where("_id=?", listId);
            }
            case CHAT_MESSAGE: {
                return builder.table(Tables.CHAT_MESSAGE);
            }
            case CHAT_MESSAGE_ID: {
                String listId = AppContract.ChatMessage.getChatListId(uri);
                return builder.table(Tables.CHAT_MESSAGE).where("chatId=?", listId);
            }
            case CHAT_MESSAGE_LIST: {
                String listId = AppContract.ChatMessage.getChatListId(uri);
                return builder.table(Tables.CHAT_MESSAGE).where("listId=?", listId);
            }
            // Selects chat messages whose needsToSync column equals the path value, so the same
            // path can ask for either needsToSync value.
            case CHAT_MESSAGE_NEEDS_TO_SYNC: {
                String listId = AppContract.ChatMessage.getChatListId(uri);
                return builder.table(Tables.CHAT_MESSAGE).where("needsToSync=?", listId);
            }
            case HASHTAG: {
                return builder.table(Tables.HASH_TAG);
            }
            case HASHTAG_ID: {
                String uid = AppContract.HashTag.getFeedId(uri);
                return builder.table(Tables.HASH_TAG).where("uid=?", uid);
            }
            case USER_PROFILE: {
                return builder.table(Tables.USER_PROFILE);
            }
            case USER_PROFILE_TOKEN: {
                String attendeetoken = AppContract.Attendee.getAttendeeToken(uri);
                return builder.table(Tables.USER_PROFILE).where("token=?",attendeetoken);
            }
            case USER_PROFILE_UID: {
                String attendeeId = AppContract.Attendee.getAttendeeId(uri);
                return builder.table(Tables.USER_PROFILE).where("uid=?", attendeeId);
            }
            case MY_CONNECTION: {
                return builder.table(Tables.MY_CONNECTIONS);
            }
            case MY_CONNECTION_UID: {
                String myConnectionId = AppContract.MyConnections.getMyConnectionsId(uri);
                return builder.table(Tables.MY_CONNECTIONS).where("uid=?",myConnectionId);
            }
            case MY_CONNECTION_TOKEN: {
                String myConnectionToken = AppContract.MyConnections.getMyConnectionsId(uri);
                return builder.table(Tables.MY_CONNECTIONS).where("token=?",myConnectionToken);
            }
            case MY_CONNECTION_CONNECTION_UID: {
                String myConnectionToken = AppContract.MyConnections.getMyConnectionsId(uri);
                return builder.table(Tables.MY_CONNECTIONS).where("connectionUid=?",myConnectionToken);
            }
            case FEATURED_CONTENT: {
                return builder.table(Tables.FEATURED_CONTENT);
            }
            case FEATURED_CONTENT_UID: {
                String featuredContentUid = AppContract.FeaturedContent.getFeaturedContentId(uri);
                return builder.table(Tables.FEATURED_CONTENT).where("uid=?",featuredContentUid);
            }
            case USER_CONFIG: {
                return builder.table(Tables.USER_CONFIG);
            }
            case USER_CONFIG_UID: {
                String userConfigId = AppContract.UserConfigs.getAttendeeId(uri);
                return builder.table(Tables.USER_CONFIG).where("uid=?", userConfigId);
            }
            case USER_DISPLAY_CONFIG: {
                return builder.table(Tables.USER_DISPLAY_CONFIG);
            }
            case USER_DISPLAY_CONFIG_UID: {
                String userDisplayConfigId = AppContract.UserDisplayConfigs.getAttendeeId(uri);
                return builder.table(Tables.USER_DISPLAY_CONFIG).where("uid=?", userDisplayConfigId);
            }
            default: {
                // The message includes the code, which is -1 when the URI matched no registered
                // pattern.
                throw new UnsupportedOperationException("Unknown simple selection uri for " + match + ": " + uri);
            }
        }
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        assert context != null;
        // Passes no observer to skip and syncToNetwork false, so every observer registered on the
        // URI is told, and no network sync is requested.
        context.getContentResolver().notifyChange(uri, null, false);
    }


    @Override
    public Bundle call(String method, @Nullable String arg, @Nullable Bundle extras) {
        // Only the method name "deleteAllTables" does anything; any other name is ignored, and the
        // call returns null in every case.
        if (method.equals("deleteAllTables")) {
            deleteAllTables();
        }

        return null;
    }

    /**
     * Removes rows, not tables, so each schema survives. The statements run outside any
     * transaction and send no notifyChange, so cursors registered on provider URIs are not told
     * that their data is gone.
     */
    public void deleteAllTables() {
        Log.d(TAG, " !!!!!!!!!!!!!Deleting all tables: ");

        db.execSQL("DELETE FROM "+ Tables.FEED);
        db.execSQL("DELETE FROM "+ Tables.HASH_TAG);
        db.execSQL("DELETE FROM "+ Tables.USER_PROFILE);
        db.execSQL("DELETE FROM "+ Tables.MY_CONNECTIONS);
        db.execSQL("DELETE FROM "+ Tables.FEATURED_CONTENT);
        db.execSQL("DELETE FROM "+ Tables.USER_CONFIG);
        db.execSQL("DELETE FROM "+ Tables.USER_DISPLAY_CONFIG);
        db.execSQL("DELETE FROM "+ Tables.FEED);
        db.execSQL("DELETE FROM "+ Tables.CHAT_LIST);
        db.execSQL("DELETE FROM "+ Tables.CHAT_MESSAGE);
    }
}
