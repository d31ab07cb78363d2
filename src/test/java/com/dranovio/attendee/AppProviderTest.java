package com.dranovio.attendee;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.dranovio.attendee.provider.AppContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** AppProvider serves the app's community tables through the URIs that AppContract builds. */
@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** A keyed URI selects by its own column, the caller's selection narrows it further, and updates and deletes touch only those rows. */
    @Test
    public void keyedUrisSelectUpdateAndDeleteTheirRowsOnly() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(connection("U1", "C1", "T1", "APPROVED"));
        batch.add(connection("U2", "C2", "T2", "PENDING"));
        batch.add(connection("U3", "C3", "T3", "PENDING"));
        batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.CONTENT_URI))
                .withValue("uid", "A1").withValue("token", "TK1").build());
        batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.Attendee.CONTENT_URI))
                .withValue("uid", "A2").withValue("token", "TK2").build());
        resolver.applyBatch(AppContract.CONTENT_AUTHORITY, batch);

        assertEquals(Arrays.asList("U2"), uids(AppContract.MyConnections.buildMyConnectionsUri("U2"), null, null));
        assertEquals(Arrays.asList("U1"), uids(AppContract.MyConnections.buildMyConnectionsUriByToken("T1"), null, null));
        assertEquals(Arrays.asList("U3"), uids(AppContract.MyConnections.buildMyConnectionsUriByConnectionUid("C3"), null, null));
        assertEquals(Arrays.asList("U2", "U3"), uids(AppContract.MyConnections.CONTENT_URI, "status=?", "PENDING"));
        assertEquals(Arrays.asList(), uids(AppContract.MyConnections.buildMyConnectionsUriByToken("T1"), "status=?", "PENDING"));
        assertEquals(Arrays.asList("A2"), uids(AppContract.Attendee.buildAttendeeTokenUri("TK2"), null, null));
        assertEquals(Arrays.asList("A1"), uids(AppContract.Attendee.buildAttendeeUri("A1"), null, null));

        ContentValues approved = new ContentValues();
        approved.put("status", "APPROVED");
        assertEquals(1, resolver.update(AppContract.MyConnections.buildMyConnectionsUriByToken("T2"), approved, null, null));
        assertEquals(Arrays.asList("U3"), uids(AppContract.MyConnections.CONTENT_URI, "status=?", "PENDING"));
        assertEquals(1, resolver.delete(AppContract.MyConnections.buildMyConnectionsUri("U1"), null, null));
        assertEquals(Arrays.asList("U2", "U3"), uids(AppContract.MyConnections.CONTENT_URI, null, null));

        // chat lists by their list id or by their row id; messages by chat id
        ContentValues list = new ContentValues();
        list.put("listId", "1");
        resolver.insert(AppContract.ChatList.CONTENT_URI, list);
        list.put("listId", "room-7");
        resolver.insert(AppContract.ChatList.CONTENT_URI, list);
        ContentValues removed = new ContentValues();
        removed.put("status", 0);
        assertEquals(1, resolver.update(AppContract.ChatList.buildUpdateUri("room-7"), removed, null, null));
        assertEquals(1, resolver.delete(AppContract.ChatList.buildUpdateUriBy_id("1"), null, null));
        Cursor lists = resolver.query(AppContract.ChatList.CONTENT_URI, new String[]{"listId", "status"}, null, null, null);
        lists.moveToFirst();
        assertEquals(1, lists.getCount());
        assertEquals("room-7", lists.getString(0));
        assertEquals(0, lists.getInt(1));
        lists.close();
    }

    /** A batch is stored whole or not at all; URIs the provider does not serve are refused. */
    @Test
    public void aBatchWithARefusedOperationStoresNothing() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.Feed.CONTENT_URI))
                .withValue("uid", "F1").withValue("type", "RSS").build());
        // a connection is inserted only through the bare table URI
        batch.add(ContentProviderOperation.newInsert(AppContract.MyConnections.buildMyConnectionsUri("U1"))
                .withValue("uid", "U1").withValue("token", "T1").build());
        try {
            resolver.applyBatch(AppContract.CONTENT_AUTHORITY, batch);
            fail("a batch with a refused operation was reported applied");
        } catch (OperationApplicationException expected) {
            // rolled back
        }
        assertEquals(Arrays.asList(), uids(AppContract.Feed.buildFeedUri("F1"), null, null));

        try {
            resolver.query(AppContract.BASE_CONTENT_URI.buildUpon().appendPath("sessions").build(), null, null, null, null);
            fail("a table the provider does not hold was queried");
        } catch (UnsupportedOperationException expected) {
            // refused
        }
    }

    private static ContentProviderOperation connection(String uid, String connectionUid, String token, String status) {
        return ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI))
                .withValue("uid", uid).withValue("connectionUid", connectionUid).withValue("token", token).withValue("status", status).build();
    }

    private List<String> uids(Uri uri, String selection, String arg) {
        Cursor cursor = resolver.query(uri, new String[]{"uid"}, selection, arg == null ? null : new String[]{arg}, "uid");
        List<String> uids = new ArrayList<>();
        while (cursor.moveToNext()) {
            uids.add(cursor.getString(0));
        }
        cursor.close();
        return uids;
    }
}
