/*
 * Synchronizes the user's connections for the current show with a server endpoint. Before each
 * request, buildPostData gathers locally dirty connection rows, the token, the profile id and the
 * show's event id into the post body. setResultsData then turns the response into content provider
 * operations in the shared batch field. These upsert connection rows, move chat lists and their
 * messages from old ids to new ones, and create missing chat lists. After the batch is applied, it
 * updates attendee connection rows, broadcasts dashboard and chat events, advances the saved last
 * update id only when the batch applied, and starts a lookup of attendees by uid and token.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.ChatList;
import com.dranovio.attendee.models.ChatMessage;
import com.dranovio.attendee.models.HelperSQLObject;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Both request entry points rebuild the post body just before sending, so each request carries the
 * dirty rows present at that moment.
 */
public class ConnectionListWebAction extends NativeWebAction {
    private final String TAG = ConnectionListWebAction.class.getSimpleName();
    private final ContentResolver mContentResolver;
    /**
     * Pending operations for one response. The list is cleared before a successful response adds
     * to it and again after each apply attempt, so one response's operations are not carried into
     * the next.
     */
    private ArrayList<ContentProviderOperation> batch = new ArrayList<>();


    /**
     * Restores the saved last update id, if there is one, so the first request resumes where the
     * last applied response left off.
     */
    public ConnectionListWebAction() {
        mContentResolver = AttendeeApp.getContext().getContentResolver();
        setAction("connectionsList.jsp");
        if (savedLastUpdateId() != null)
            setLastUpdateId(savedLastUpdateId());

    }

    @SuppressWarnings("Unused")
    public void removeLastUpdateId() {
        // An empty id is persisted, not null. In setResultsData an empty or null id selects chat
        // event type 120 instead of 118.
        setLastUpdateId("");
        saveLastUpdateId();
    }

    @SuppressWarnings("unchecked")
    private void buildPostData() {
        // The body has the shape {connections: [{showCode, eventId, adds: [...]}]}, with a single
        // show entry per request.
        Map<String, Object> post = new HashMap<>();
        List<Map<String, Object>> connections = new ArrayList<>();
        Map<String, Object> showChanges = new HashMap<>();

        Show show = AttendeeApp.getCurrentShow();

        List<Map<String, Object>> addsArray = new ArrayList<>();

        Uri myConnectionsUri = AppContract.MyConnections.CONTENT_URI;

        // Reads every MyConnections column for all rows, ordered by uid. Only the dirty ones are
        // kept below.
        Cursor c = AttendeeApp.getContext().getContentResolver().query(myConnectionsUri, HelperSQLObject.getColumnNames(MyConnections.class), null, null, "uid");
        UserProfile userProfile = UserProfile.getMyUserProfile();
        // Profile fallback order: the user's own profile, then the profile for the app's attendee
        // uid, then the profile stored under uid "-1".
        if (userProfile == null) {
            userProfile = UserProfile.findUserProfileByUid(AttendeeApp.getAttendeeUid());
        }
        if (userProfile == null) {
            userProfile = UserProfile.findUserProfileByUid("-1");
        }

        if (userProfile != null) {
            String userId = userProfile.getUid();
            // When the app has no token, the literal "-1" is sent in its place.
            if (!TextUtils.isEmpty(AttendeeApp.getToken()))
                getParameters().put(JSON.TOKEN, AttendeeApp.getToken());
            else
                getParameters().put(JSON.TOKEN, "-1");

            // The profile id is sent only when it is a real uid, neither empty nor "-1".
            if (!(TextUtils.isEmpty(userId) || userId.equals("-1"))) {
                getParameters().put(JSON.USER_PROFILE_ID, userId);
            }
        }

        // Only rows with isDirty > 0 are posted. For example, a row with isDirty 1, uid "a" and an
        // empty connectionUid yields an entry with uid, token, status and requestDate but no
        // connectionUid key.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                Map<String, Object> add = new HashMap<>();
                Integer isDirtyInteger = c.getInt(c.getColumnIndex("isDirty"));
                boolean isDirty = isDirtyInteger > 0;
                if (isDirty) {
                    String uid = c.getString(c.getColumnIndex("uid"));
                    String connectionUid = c.getString(c.getColumnIndex("connectionUid"));
                    if (!TextUtils.isEmpty(uid)) {
                        add.put(JSON.UID, uid);
                    }
                    if (!TextUtils.isEmpty(connectionUid)) {
                        add.put(JSON.CONNECTION_UID, connectionUid);
                    }
                    add.put(JSON.TOKEN, c.getString(c.getColumnIndex("token")));
                    add.put(JSON.STATUS, c.getString(c.getColumnIndex("status")));
                    add.put(JSON.REQUEST_DATE, c.getString(c.getColumnIndex("requestDate")));
                    addsArray.add(add);
                }
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();

        // With no current show, the entry carries only the adds list, and no event id or show code
        // parameters are set.
        if (show != null) {
            String showCode = show.getShowCode();
            getParameters().put(JSON.EVENT_ID, show.getUid());
            if (!TextUtils.isEmpty(showCode)) {
                getParameters().put(JSON.SHOW_CODE, showCode);
                showChanges.put(JSON.SHOW_CODE, showCode);
            }
            showChanges.put(JSON.EVENT_ID, show.getUid());
        }

        // The adds key is set even when no row is dirty, so the body always holds one show entry.
        showChanges.put(JSON.ADDS, addsArray);
        connections.add(showChanges);
        post.put(JSON.CONNECTIONS, connections);

        Log.e(TAG, "POST_RESULT:" + post);
        setPostData(post);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setResultsData(Object resultsData) {
        // The base class receives the raw result before this class parses it.
        super.setResultsData(resultsData);
        JSONObject results = (JSONObject) resultsData;
        if (results != null) {
            HashSet<String> attendeeUid = new HashSet<>();
            HashSet<String> attendeeToken = new HashSet<>();
            Log.e(TAG, "" + results);
            // The casts to Long rely on json-simple parsing JSON integers as Long. A server value
            // of 1 arrives as 1L.
            Long success = (Long) results.get(JSON.SUCCESS);
            Long updateId = (Long) results.get(JSON.UPDATE_ID);
            // The response is processed only when success is 1. Any other or missing value leaves
            // local data and the last update id untouched.
            if (success != null && success == 1) {
                batch.clear();
                String selection = "";
                ArrayList<String> selectionArgsList = new ArrayList<>();
                // Each server entry can carry adds, the server's current connection rows, and
                // postResults, its answers for rows this client posted.
                JSONArray connectionsArray = (JSONArray) results.get(JSON.CONNECTIONS);
                if (connectionsArray != null && connectionsArray.size() > 0) {
                    for (int i = 0; i < connectionsArray.size(); i++) {
                        JSONObject connectionObj = (JSONObject) connectionsArray.get(i);
                        String eventId = (String) connectionObj.get(JSON.EVENT_ID);
                        String showCode = (String) connectionObj.get(JSON.SHOW_CODE);
                        JSONArray addsArray = (JSONArray) connectionObj.get(JSON.ADDS);
                        JSONArray postArray = (JSONArray) connectionObj.get(JSON.POST_RESULTS);
                        if (addsArray != null && addsArray.size() > 0) {
                            for (int j = 0; j < addsArray.size(); j++) {
                                JSONObject addsObj = (JSONObject) addsArray.get(j);
                                String uid = (String) addsObj.get(JSON.UID);
                                String connectionUid = (String) addsObj.get(JSON.CONNECTION_UID);
                                String token = (String) addsObj.get(JSON.TOKEN);
                                String status = (String) addsObj.get(JSON.STATUS);
                                Long requestDate = (Long) addsObj.get(JSON.REQUEST_DATE);
                                Long modDate = (Long) addsObj.get(JSON.MOD_DATE);
                                JSONArray deletes = (JSONArray) addsObj.get(JSON.DELETES);
                                // The chat list id for a connection is derived from its uid. It is
                                // also the target id when the server reports old uids under
                                // deletes.
                                String chatListId = UIUtil.getChatListId("", uid);
                                // Each uid in deletes was replaced by this connection's uid. Its
                                // chat list row is renamed to the new list id, and its messages
                                // are queued to follow.
                                if (deletes != null && deletes.size() > 0) {
                                    Log.e("ConnectionList", "uid----" + uid + "con uid----" + connectionUid + "***********UID change**************" + deletes.toJSONString());
                                    for (int k = 0; k < deletes.size(); k++) {
                                        String delUid = (String) deletes.get(k);
                                        if (!TextUtils.isEmpty(delUid)) {
                                            String oldChatListUid = UIUtil.getChatListId("", delUid);
                                            Cursor delCursor = mContentResolver.query(AppContract.ChatList.CONTENT_URI,
                                                    ChatList.PROJECTION, "listId" + "=? "
                                                    , new String[]{oldChatListUid}, null);
                                            if (delCursor != null && delCursor.getCount() > 0 && delCursor.moveToFirst()) {
                                                ContentValues uValues = new ContentValues();
                                                uValues.put("_id", delCursor.getInt(delCursor.getColumnIndex("_id")));
                                                uValues.put("listId", chatListId);
                                                uValues.put("oldRoom", oldChatListUid);
                                                // This rename is applied at once rather than
                                                // batched, so the existence check below already sees
                                                // the renamed list and does not insert a duplicate.
                                                int result = mContentResolver.update(AppContract.ChatList.buildUpdateUriBy_id(chatListId), uValues, null, new String[]{});
                                                Log.e("ConnectionList", "del update  result" + result);
                                                Log.e("ConnectionList", "old " + oldChatListUid + " replaced with " + chatListId);
                                                Cursor msgCursor = mContentResolver.query(AppContract.ChatMessage.CONTENT_URI, ChatMessage.PROJECTION, "listId" + "=? "
                                                        , new String[]{oldChatListUid}, null);
                                                // Each message of the old list gets a queued update
                                                // that moves it to the new list id by chatId.
                                                if (msgCursor != null && msgCursor.getCount() > 0)
                                                    for (int s = 0; s < msgCursor.getCount(); s++) {
                                                        if (msgCursor.moveToPosition(s)) {
                                                            String chatId = msgCursor.getString(msgCursor.
                                                                    getColumnIndex("chatId"));
                                                            ContentValues mValues = new ContentValues();
                                                            mValues.put("listId", chatListId);
                                                            batch.add(ContentProviderOperation.newUpdate(AppContract.ChatMessage.buildUpdateUri(chatId)).withValues(mValues).build());

                                                        }
                                                    }
                                                if (msgCursor != null)
                                                    msgCursor.close();
                                            }
                                            if (delCursor != null)
                                                delCursor.close();
                                        }
                                    }
                                }
                                // A chat list with status 1 is queued for insert only when no row
                                // has the new list id, whether original or just renamed.
                                Cursor cursor = mContentResolver.query(AppContract.ChatList.CONTENT_URI, ChatList.PROJECTION, "listId" + "=? ", new String[]{chatListId}, null);
                                if (cursor != null && cursor.getCount() == 0) {
                                    ContentValues uValues = new ContentValues();
                                    uValues.put("listId", chatListId);
                                    uValues.put("status", 1);
                                    batch.add(ContentProviderOperation.newInsert(AppContract.ChatList.buildUpdateUri(chatListId)).withValues(uValues).build());
                                }
                                if (cursor != null)
                                    cursor.close();

                                // Each processed uid adds one "uid=? OR " clause and one matching
                                // argument, so the clauses and arguments stay the same length.
                                selection += "uid" + "=? OR ";
                                selectionArgsList.add(uid);
                                attendeeUid.add(connectionUid);
                                attendeeToken.add(token);

                                // Lookup order for an existing row: by uid first. Then, if the
                                // token is "-1", by connectionUid, otherwise by token.
                                MyConnections connections = MyConnections.findMyConnectionsByUid(uid);

                                if (connections == null && token.equals("-1")) {
                                    connections = MyConnections.findMyConnectionsByConnectionUid(connectionUid);
                                }
                                if (connections == null && !token.equals("-1")) {
                                    connections = MyConnections.findMyConnectionsByToken(token);
                                }
                                // With no match, a record is obtained from getMyConnections for
                                // "-1" tokens or getMyConnectionsByToken otherwise. Whether it is
                                // inserted or updated depends on isNewRecord below.
                                if (connections == null) {
                                    if (token.equals("-1")) {
                                        connections = MyConnections.getMyConnections(uid);
                                    } else {
                                        connections = MyConnections.getMyConnectionsByToken(token);
                                    }
                                } else if (connections.getModDate() > 0 && modDate > connections.getModDate()) {
                                    attendeeUid.add(connectionUid);
                                    attendeeToken.add(token);
                                }

                                // Server values overwrite the local ones. Clearing the dirty flag
                                // keeps the next buildPostData from posting this row again.
                                connections.setUid(uid);
                                connections.setConnectionUid(connectionUid);
                                connections.setStatus(status);
                                connections.setToken(token);
                                connections.setRequestDate(requestDate);
                                connections.setModDate(modDate);
                                connections.setIsDirty(false);

                                // Writes are flagged as coming from a sync adapter. For updates,
                                // "-1" tokens are addressed by connectionUid, other tokens by uid
                                // when present, and otherwise by token.
                                if (connections.isNewRecord()) {
                                    batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI))
                                            .withValues(connections.getContentValues()).build());
                                } else {
                                    if (token.equals("-1")) {
                                        batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(connectionUid)))
                                                .withValues(connections.getContentValues()).build());
                                    } else {
                                        if (!TextUtils.isEmpty(uid)) {
                                            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUri(uid)))
                                                    .withValues(connections.getContentValues()).build());
                                        } else {
                                            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(token)))
                                                    .withValues(connections.getContentValues()).build());
                                        }
                                    }
                                }
                            }
                        }

                        // Post results carry no dates, so the stored request and mod dates are
                        // kept. Unlike adds, the lookup here does not try uid first.
                        if (postArray != null && postArray.size() > 0) {
                            for (int k = 0; k < postArray.size(); k++) {
                                JSONObject postObj = (JSONObject) postArray.get(k);
                                String uid = (String) postObj.get(JSON.UID);
                                String token = (String) postObj.get(JSON.TOKEN);
                                String connectionUid = (String) postObj.get(JSON.CONNECTION_UID);
                                String status = (String) postObj.get(JSON.STATUS);

                                selection += "uid" + "=? OR ";
                                selectionArgsList.add(uid);

                                MyConnections connections = null;

                                if (token.equals("-1")) {
                                    connections = MyConnections.findMyConnectionsByConnectionUid(connectionUid);
                                }

                                if ((connections == null) && !token.equals("-1")) {
                                    connections = MyConnections.findMyConnectionsByToken(token);
                                }

                                if (connections == null) {
                                    if (token.equals("-1")) {
                                        connections = MyConnections.getMyConnections(uid);
                                    } else {
                                        connections = MyConnections.getMyConnectionsByToken(token);
                                    }
                                }
                                // The null check guards against the lookup and create calls all
                                // returning null, in which case the entry is skipped.
                                if (connections != null) {
                                    connections.setUid(uid);
                                    connections.setConnectionUid((String) postObj.get(JSON.CONNECTION_UID));
                                    connections.setToken((String) postObj.get(JSON.TOKEN));
                                    connections.setStatus((String) postObj.get(JSON.STATUS));
                                    connections.setIsDirty(false);

                                    if (connections.isNewRecord()) {
                                        batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI))
                                                .withValues(connections.getContentValues()).build());
                                    } else {
                                        connections.setRequestDate(connections.getRequestDate());
                                        if (token.equals("-1")) {
                                            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(connectionUid)))
                                                    .withValues(connections.getContentValues()).build());
                                        } else {
                                            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(token)))
                                                    .withValues(connections.getContentValues()).build());
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // Stays true when the batch is empty, so a response with nothing to write can
                // still advance the last update id.
                boolean batchApplied = true;
                if (batch.size() > 0) {
                    try {
                        // Failures are printed and keep the last update id from advancing. The
                        // batch is cleared and observers are notified whether or not it applied.
                        mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                    } catch (RemoteException | OperationApplicationException e) {
                        e.printStackTrace();
                        batchApplied = false;
                    }
                    batch.clear();
                    // Observers of the connections URI are told to refresh. This happens only when
                    // operations were queued.
                    mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null, false);
                }

                // Drops the final "OR " from the accumulated clauses. For uids "a" and "b", "uid=?
                // OR uid=? OR " becomes "uid=? OR uid=? " with arguments ["a","b"].
                if (selection.length() > 0) {
                    String[] selectionArg = new String[selectionArgsList.size()];
                    selectionArg = selectionArgsList.toArray(selectionArg);
                    if (selection.length() > 0) {
                        selection = selection.substring(0, selection.length() - 3);
                    } else {
                        selection = "";
                    }
                    // Attendee rows matching any uid from this response are updated through the DB
                    // helper in one call.
                    AttendeeDBHelper.updateAttendeeConnection(selection, selectionArg);
                }

                // The dashboard count broadcast goes out on every successful response, even when
                // nothing changed.
                AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.DASHBOARD_COUNT_UPDATED"));
                // The chat event type is 118 when a non-empty last update id is held and 120
                // otherwise. It is read before the new id from this response is stored.
                if (getLastUpdateId() != null && (getLastUpdateId() == null || getLastUpdateId().length() != 0)) {
                    Intent chatIntent = new Intent("com.dranovio.attendee.CHAT_EVENTS");
                    chatIntent.putExtra("chatEventType", 118);
                    AttendeeApp.sendNotification(chatIntent);
                } else {
                    Intent chatIntent = new Intent("com.dranovio.attendee.CHAT_EVENTS");
                    chatIntent.putExtra("chatEventType", 120);
                    AttendeeApp.sendNotification(chatIntent);
                }
                // The last update id only advances when the server returns one and the batch
                // applied. Otherwise the next request stays at the same point.
                if (updateId != null && batchApplied) {
                    // The Long update id is stored as its decimal string and persisted, so it
                    // survives a restart and the constructor restores it.
                    setLastUpdateId("" + updateId);
                    saveLastUpdateId();
                }
                // The lookup starts on every successful response with the collected connection
                // uids and tokens, even when both sets are empty.
                new GetMissingAttendee(attendeeUid, attendeeToken).execute();
            } else if (success != null && success == 0) {
            }
        }
    }

    @Override
    public void execute() {
        // The post body is rebuilt on each call so that it picks up rows marked dirty since the
        // last request, then the request goes through the base class.
        buildPostData();
        if (getPostData().size() > 0) {
            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        // Same as execute, but the base class runs the request on the caller's thread.
        buildPostData();
        if (getPostData().size() > 0) {
            super.executeInSameThread();
        }
    }

    @SuppressWarnings("Unused")
    public static final class JSON {
        public static final String TOKEN = "token";
        public static final String UPDATE_ID = "updateId";
        public static final String USER_PROFILE_ID = "userProfileId";
        public static final String SUCCESS = "success";
        public static final String ERROR = "error";
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
        public static final String SHOW_CODE = "showCode";
        public static final String EVENT_ID = "eventId";
        public static final String CONNECTIONS = "connections";
        public static final String ADDS = "adds";
        public static final String UID = "uid";
        public static final String CONNECTION_UID = "connectionUid";
        public static final String STATUS = "status";
        public static final String REQUEST_DATE = "requestDate";
        public static final String MOD_DATE = "modDate";
        public static final String POST_RESULTS = "postResults";
        public static final String DELETES = "deletes";
    }
}
