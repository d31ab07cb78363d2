/*
 * Requests the attendee-to-attendee module configuration for the currently loaded show and mirrors
 * the answer into the UserConfigs and UserDisplayConfigs content-provider tables. The constructor
 * builds the request from the auth token, the show and the saved update id. setResultsData stores
 * each answer under a class-wide lock, queueing inserts, updates and deletes into one shared
 * operation list and applying it through the content resolver. On a first login the two tables are
 * emptied and the attendee feature switches are turned off before anything is queued. Observers of
 * both tables are notified and a dashboard-updated broadcast is sent. The update id is saved and
 * the first-login flag is cleared only when no batch failed.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.UserConfig;
import com.dranovio.attendee.models.UserDisplayConfig;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.UIUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class A2AModuleConfigWebAction extends NativeWebAction
{

    private static class JSON {
        public static final String SUCCESS = "success";
        public static final String UPDATE_ID = "updateId";
        public static final String MODULES = "modules";
        public static final String EVENT_ID = "eventId";
        public static final String SHOW_CODE = "showCode";
        public static final String ADDS = "adds";
        public static final String DELETES = "deletes";
        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
        public static final String TOKEN = "token";
        public static final String FIELD_NAME = "fieldName";
        public static final String FIELD_VALUE = "fieldValue";
        public static final String DISPLAY_VALUES = "displayValues";
        public static final String CONNECTIONS = "connections";
        public static final String NON_CONNECTIONS = "non-connections";
        public static final String BOTH = "Both";
        public static final String LABEL = "label";
        public static final String SEQUENCE = "sequence";
    }

    private final String TAG = "A2AModuleConfigWeb";
    private final ContentResolver mContentResolver;
    /**
     * Operation list reused across steps; it is cleared at the start of each stored answer, again
     * after the first-login wipe is applied, and after the main apply, so operations from one step
     * are never applied twice.
     */
    private ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    /**
     * Set only by applyBatch and reset only at the start of storeResultsData, so a failure in the
     * first-login wipe also keeps the update id from being saved later in the same call.
     */
    private boolean batchFailed = false;

    public A2AModuleConfigWebAction()
    {
        mContentResolver = AttendeeApp.getContext().getContentResolver();
        setAction("a2aModuleConfig.jsp");
        // On a first login the saved id is not restored, so the request goes out without the
        // stored update id and the answer is then written into freshly emptied tables.
        if (savedLastUpdateId() != null && !AttendeeApp.isFirstLogin)
        {
            setLastUpdateId(savedLastUpdateId());
        }
        if (AttendeeApp.isUserAuthenticated())
        {
            getParameters().put("token", AttendeeApp.getToken());
        } else
        {
            // An unauthenticated caller sends -1 as the token instead of leaving the parameter
            // out.
            getParameters().put("token", -1);
        }
        // Get the show which is currently loaded.
        Show show = AttendeeApp.getCurrentShow();
        // With no current show, neither showCode nor eventId is sent; a show without a code sends
        // an empty showCode.
        if (show != null)
        {
            getParameters().put("showCode", TextUtils.isEmpty(show.getShowCode()) ? "" : show.getShowCode());
            getParameters().put("eventId", show.getUid());
        }
    }

    public void setResultsData(Object resultsData)
    {
        // The sign-in's and the data updater's answers can arrive at once; they are stored one
        // after the other, so the second finds the rows that the first stored.
        synchronized (A2AModuleConfigWebAction.class)
        {
            storeResultsData(resultsData);
        }
    }

    private void storeResultsData(Object resultsData)
    {

        JSONObject results = (JSONObject)resultsData;
        // Each flag becomes true as soon as any module carries an adds or deletes array, even an
        // empty one, and that alone triggers the apply and the change notifications below.
        boolean hasAdds = false, hasDeletes = false;
        if( results != null )
        {
            // Clearing here keeps operations and a failure left over from an earlier answer on the
            // same instance from affecting this one.
            batch.clear();
            batchFailed = false;
            Long success = (Long) results.get(JSON.SUCCESS);
            Long updateId = (Long) results.get(JSON.UPDATE_ID);
            JSONArray modulesArray = (JSONArray) results.get(JSON.MODULES);
            // Nothing is stored, no notification is sent and the update id stays as it was unless
            // success is 1 and a modules array is present.
            if(success == 1 && modulesArray != null)
            {
                //This will clear tables UserConfig and UserDisplayConfigure
                if (AttendeeApp.isFirstLogin)
                {
                    // All seven attendee feature switches are turned off here; nothing in this
                    // method turns them back on.
                    AttendeeApp.setAttendeeChatEnable(false);
                    AttendeeApp.setAttendeeProfileEnable(false);
                    AttendeeApp.setAttendeeListEnable(false);
                    AttendeeApp.setAttendeeRequestEnable(false);
                    AttendeeApp.setAttendeeSearchEnable(false);
                    AttendeeApp.setAttendeeScanEnable(false);
                    AttendeeApp.setAttendeeFilterEnable(false);

                    // Two unfiltered deletes that empty both tables. They are applied at once, as
                    // their own batch, so they complete before the loop below looks up existing
                    // rows.
                    batch.add(ContentProviderOperation.newDelete(AppContract.UserConfigs.CONTENT_URI).build());
                    batch.add(ContentProviderOperation.newDelete(AppContract.UserDisplayConfigs.CONTENT_URI).build());
                    applyBatch();
                }

                // Drops the wipe operations so the main apply does not repeat them.
                batch.clear();
                for (int i = 0; i < modulesArray.size(); i++)
                {
                    JSONObject modulesObj = (JSONObject) modulesArray.get(i);
                    String eventId = (String) modulesObj.get(JSON.EVENT_ID);
                    String showCode = (String) modulesObj.get(JSON.SHOW_CODE);
                    JSONArray adds = (JSONArray) modulesObj.get(JSON.ADDS);
                    JSONArray moduleDeletes = (JSONArray) modulesObj.get(JSON.DELETES);
                    if (adds != null)
                    {
                        hasAdds = true;
                        for (int addIndex = 0; addIndex < adds.size(); addIndex++)
                        {
                            JSONObject addsObj = (JSONObject) adds.get(addIndex);
                            String uid = (String) addsObj.get(JSON.UID);
                            String name = (String) addsObj.get(JSON.NAME);
                            boolean status = false;
                            // A missing status counts as false; a present one must be a JSON
                            // boolean.
                            if(addsObj.get(JSON.STATUS) != null)
                                status = (Boolean)addsObj.get(JSON.STATUS);
                            Long startDate = (Long) addsObj.get(JSON.START_DATE);
                            Long endDate = (Long) addsObj.get(JSON.END_DATE);
                            String addsFieldName = (String) addsObj.get(JSON.FIELD_NAME);
                            String addsFieldValue = (String) addsObj.get(JSON.FIELD_VALUE);
                            // getUserConfig supplies an object for this uid, and its isNewRecord
                            // decides between an insert on the table URI and an update on the row
                            // URI built from the uid. Both URIs carry the caller-is-sync-adapter
                            // parameter.
                            UserConfig userConfig = UserConfig.getUserConfig(uid);
                            userConfig.setUid(uid);
                            userConfig.setName(name);
                            userConfig.setStatus(status);
                            userConfig.setFieldName(addsFieldName);
                            userConfig.setFieldValue(addsFieldValue);
                            userConfig.setName(name);
                            userConfig.setStartDate(startDate);
                            userConfig.setEndDate(endDate);
                            if (userConfig.isNewRecord())
                            {
                                batch.add(ContentProviderOperation
                                        .newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserConfigs.CONTENT_URI))
                                        .withValues(userConfig.getContentValues()).build());
                            } else
                            {
                                batch.add(ContentProviderOperation
                                        .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserConfigs.buildUserConfigsUri(userConfig.getUid())))
                                        .withValues(userConfig.getContentValues()).build());
                            }
                            // displayValues holds adds as an object keyed by connection type, each
                            // key holding an array of entries, and deletes as a flat array of uid
                            // strings.
                            JSONObject displayValues = (JSONObject) addsObj.get(JSON.DISPLAY_VALUES);
                            if (displayValues != null)
                            {
                                JSONObject displayValueAdds = (JSONObject) displayValues.get(JSON.ADDS);
                                JSONArray displayValueDeletes = (JSONArray) displayValues.get(JSON.DELETES);
                                if (displayValueAdds != null)
                                {
                                    JSONArray connections = (JSONArray) displayValueAdds.get(JSON.CONNECTIONS);
                                    JSONArray nonConnections = (JSONArray) displayValueAdds.get(JSON.NON_CONNECTIONS);
                                    // The three keys differ in spelling and case ("connections",
                                    // "non-connections", "Both"); each maps to its own
                                    // ConnectionType in the loops below.
                                    JSONArray both = (JSONArray) displayValueAdds.get(JSON.BOTH);
                                    if (connections != null)
                                    {
                                        for (int conIndex = 0; conIndex < connections.size(); conIndex++)
                                        {
                                            JSONObject connectionObject = (JSONObject) connections.get(conIndex);
                                            String conUid = (String) connectionObject.get(JSON.UID);
                                            String fieldName = (String) connectionObject.get(JSON.FIELD_NAME);
                                            String label = (String) connectionObject.get(JSON.LABEL);
                                            // A missing sequence is stored as 0.
                                            Long sequence = 0L;
                                            if(connectionObject.get(JSON.SEQUENCE) != null)
                                                sequence = (Long) connectionObject.get(JSON.SEQUENCE);
                                            // Every display entry is linked to the enclosing
                                            // module through setConfigUid(uid), and the same
                                            // lookup-then-insert-or-update rule as for modules
                                            // decides the operation.
                                            UserDisplayConfig userDisplayConfig = UserDisplayConfig.getUserDisplayConfig(conUid);
                                            userDisplayConfig.setUid(conUid);
                                            userDisplayConfig.setConfigUid(uid);
                                            userDisplayConfig.setFieldName(fieldName);
                                            userDisplayConfig.setLabel(label);
                                            userDisplayConfig.setConnectionType(UIUtil.ConnectionType.CONNECTIONS);
                                            userDisplayConfig.setSequence(sequence);
                                            if (userDisplayConfig.isNewRecord())
                                            {
                                                batch.add(ContentProviderOperation
                                                        .newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserDisplayConfigs.CONTENT_URI))
                                                        .withValues(userDisplayConfig.getContentValues()).build());
                                            } else
                                            {
                                                batch.add(ContentProviderOperation
                                                        .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserDisplayConfigs.buildUserDisplayConfigsUri(userDisplayConfig.getUid())))
                                                        .withValues(userDisplayConfig.getContentValues()).build());
                                            }
                                        }
                                    }
                                    // Same handling as the connections entries, but tagged
                                    // NON_CONNECTIONS.
                                    if (nonConnections != null)
                                    {
                                        for (int nonConIndex = 0; nonConIndex < nonConnections.size(); nonConIndex++)
                                        {
                                            JSONObject nonConnectionObject = (JSONObject) nonConnections.get(nonConIndex);
                                            String conUid = (String) nonConnectionObject.get(JSON.UID);
                                            String fieldName = (String) nonConnectionObject.get(JSON.FIELD_NAME);
                                            String label = (String) nonConnectionObject.get(JSON.LABEL);
                                            Long sequence = 0L;
                                            if(nonConnectionObject.get(JSON.SEQUENCE) != null)
                                                sequence = (Long) nonConnectionObject.get(JSON.SEQUENCE);
                                            UserDisplayConfig userDisplayConfig = UserDisplayConfig.getUserDisplayConfig(conUid);
                                            userDisplayConfig.setUid(conUid);
                                            userDisplayConfig.setConfigUid(uid);
                                            userDisplayConfig.setFieldName(fieldName);
                                            userDisplayConfig.setLabel(label);
                                            userDisplayConfig.setConnectionType(UIUtil.ConnectionType.NON_CONNECTIONS);
                                            userDisplayConfig.setSequence(sequence);
                                            if (userDisplayConfig.isNewRecord())
                                            {
                                                batch.add(ContentProviderOperation
                                                        .newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserDisplayConfigs.CONTENT_URI))
                                                        .withValues(userDisplayConfig.getContentValues()).build());
                                            } else
                                            {
                                                batch.add(ContentProviderOperation
                                                        .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserDisplayConfigs.buildUserDisplayConfigsUri(userDisplayConfig.getUid())))
                                                        .withValues(userDisplayConfig.getContentValues()).build());
                                            }
                                        }
                                    }
                                    // Same handling again, tagged BOTH.
                                    if (both != null)
                                    {
                                        for (int nonConIndex = 0; nonConIndex < both.size(); nonConIndex++)
                                        {
                                            JSONObject bothObject = (JSONObject) both.get(nonConIndex);
                                            String conUid = (String) bothObject.get(JSON.UID);
                                            String fieldName = (String) bothObject.get(JSON.FIELD_NAME);
                                            String label = (String) bothObject.get(JSON.LABEL);
                                            Long sequence = 0L;
                                            if(bothObject.get(JSON.SEQUENCE) != null)
                                                sequence = (Long) bothObject.get(JSON.SEQUENCE);
                                            UserDisplayConfig userDisplayConfig = UserDisplayConfig.getUserDisplayConfig(conUid);
                                            userDisplayConfig.setUid(conUid);
                                            userDisplayConfig.setConfigUid(uid);
                                            userDisplayConfig.setFieldName(fieldName);
                                            userDisplayConfig.setLabel(label);
                                            userDisplayConfig.setConnectionType(UIUtil.ConnectionType.BOTH);
                                            userDisplayConfig.setSequence(sequence);
                                            if (userDisplayConfig.isNewRecord())
                                            {
                                                batch.add(ContentProviderOperation
                                                        .newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserDisplayConfigs.CONTENT_URI))
                                                        .withValues(userDisplayConfig.getContentValues()).build());
                                            } else
                                            {
                                                batch.add(ContentProviderOperation
                                                        .newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.UserDisplayConfigs.buildUserDisplayConfigsUri(userDisplayConfig.getUid())))
                                                        .withValues(userDisplayConfig.getContentValues()).build());
                                            }
                                        }
                                    }
                                }

                                // A display-value delete is queued only when
                                // findUserDisplayConfigByUid finds the row; unknown uids are
                                // skipped. The row URI is formed by appending the uid as a path
                                // segment to the table URI.
                                if (displayValueDeletes != null)
                                {
                                    for (int deleteIndex = 0; deleteIndex < displayValueDeletes.size(); deleteIndex++)
                                    {
                                        String deleteUid = (String) displayValueDeletes.get(deleteIndex);
                                        UserDisplayConfig userDisplayConfig = UserDisplayConfig.findUserDisplayConfigByUid(deleteUid);
                                        if (userDisplayConfig != null)
                                        {
                                            Uri deleteUri = AppContract.UserDisplayConfigs.CONTENT_URI.buildUpon().appendPath(deleteUid).build();
                                            batch.add(ContentProviderOperation.newDelete(deleteUri).build());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Module deletes are queued without checking that the row exists, each against
                    // the table URI with the uid appended as a path segment.
                    if (moduleDeletes != null)
                    {
                        hasDeletes = true;
                        for (int deleteIndex = 0; deleteIndex < moduleDeletes.size(); deleteIndex++)
                        {
                            String deleteItem = (String) moduleDeletes.get(deleteIndex);
                            Uri deleteUri = AppContract.UserConfigs.CONTENT_URI.buildUpon().appendPath(deleteItem).build();
                            batch.add(ContentProviderOperation.newDelete(deleteUri).build());
                        }
                    }
                }
                // All modules' operations go to the content resolver in one applyBatch call, in
                // the order they were queued. The null observer and false flag on notifyChange
                // tell every registered observer without asking for a network sync.
                if (hasAdds || hasDeletes)
                {
                    applyBatch();
                    batch.clear();
                    mContentResolver.notifyChange(AppContract.UserConfigs.CONTENT_URI, null, false);
                    mContentResolver.notifyChange(AppContract.UserDisplayConfigs.CONTENT_URI, null, false);
                }
                // Because isFirstLogin is cleared only here, a failed first-login store leaves it
                // set. The next instance then again skips the saved id and wipes the tables again.
                if (updateId != null && !batchFailed)
                {
                    setLastUpdateId(updateId +"");
                    saveLastUpdateId();
                    AttendeeApp.isFirstLogin = false;
                }
                // Sent whenever success is 1 and modules were present, even if nothing was queued
                // or a batch failed.
                AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.DASHBOARD_UPDATED"));
            }
        }
    }

    /**
     * A failed batch is logged and recorded; setResultsData goes on to notify observers but does
     * not advance the update id.
     */
    private void applyBatch()
    {
        try
        {
            // Applies every queued operation under the given provider authority; the operation
            // list itself is left for the caller to clear.
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException | OperationApplicationException e)
        {
            batchFailed = true;
            e.printStackTrace();
        }
    }
}
