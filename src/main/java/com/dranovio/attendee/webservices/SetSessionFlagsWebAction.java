/*
 * Sends add or remove requests for sessions that callers have queued, then applies the server's
 * confirmation. Callers queue sessions with addUpdatedSession and choose the direction with
 * setAddOperation. buildPostData turns each queued session into a uid with a mine value of 1 for
 * add or 0 for remove. execute and executeInSameThread post only when at least one session is
 * queued. setResultsData records each uid in "ids" in autogenIds, sets mine from addOperation on
 * each session it finds, clears its dirty flag and broadcasts its id, title and times. Error
 * entries are cleared and their descriptions kept in the parameter map, keyed by uid.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetSessionFlagsWebAction extends AuthenticatedWebAction {

    public SetSessionFlagsWebAction() {
        setAction("setSessionFlagsV2.0_ASPS.jsp");
        updatedSessions = new ArrayList<Session>();
    }

    boolean addOperation;
    List<Session> updatedSessions;
    /**
     * Created lazily by getAutogenIds and never cleared here, so uids from each response handled
     * by this instance build up in it.
     */
    ArrayList<String> autogenIds;

    /**
     * Sessions must be queued before execute, because buildPostData reads only this list and never
     * queries the store.
     */
    public void addUpdatedSession(Session s) {
        this.updatedSessions.add(s);
    }

    public boolean isAddOperation() {
        return addOperation;
    }


    public void setAddOperation(boolean addOperation) {
        this.addOperation = addOperation;
    }

    private static final class JSON {
        public static final String CHANGES = "changes";
        public static final String UIDS = "ids";
        public static final String CODE = "code";
        public static final String DESCRIPTION = "description";
        public static final String ERROR = "error";
    }

    //===========================================================================================================
    //	Actual worker methods for action
    //===========================================================================================================
    private void buildPostData() {
        Map<String, Object> postData = new HashMap<String, Object>();
        Log.v("V3", "**** Any dirty sessions: " + updatedSessions);

        // With nothing queued the payload map stays empty, and execute then sends no request.
        if (updatedSessions.size() > 0) {
            List<Map<String, Object>> changes = new ArrayList<Map<String, Object>>();
            for (Session session : updatedSessions) {
                // Every queued session gets the same mine value, so one batch is either all adds
                // or all removes.
                int mine = isAddOperation() ? 1 : 0;
                Map<String, Object> change = new HashMap<String, Object>();
                change.put("uid", session.getUID());
                change.put("mine", mine);
                changes.add(change);
            }

            postData.put(JSON.CHANGES, changes);
        }
        Log.v("V3", "**** post sessions: " + postData);
        setPostData(postData);
    }

    /**
     * Descriptions go into the action's parameter map under the session uid, where
     * getErrorDescription reads them back.
     */
    public void setErrorDescription(String uid, String description) {
        getParameters().put(uid, description);
    }

    public ArrayList<String> getAutogenIds() {
        if(autogenIds == null){
            autogenIds = new ArrayList<String>();
        }
        return autogenIds;
    }
    public String getErrorDescription(String uid) {
        return (String) getParameters().get(uid);
    }

    //===========================================================================================================
    //	Results processing
    //===========================================================================================================
    public void setResultsData(Object data) {
        JSONObject results = (JSONObject) data;

        JSONArray uids = (JSONArray) results.get(JSON.UIDS);

        if (uids != null) {

            Log.v("V3", "**** Added sessions: " + uids);
            ManagedObjectContext m = ManagedObjectContext.getInstance();
            for (int i = 0; i < uids.size(); i++) {
                String uid = (String) uids.get(i);
                // The uid is recorded even when no local session matches it.
                getAutogenIds().add((String) uids.get(i));

                Session session = m.findSessionByUID(uid);

                if (session != null) {
                    // The new mine value comes from addOperation, not from the response.
                    session.setMine(isAddOperation());
                    session.setDirty(false);

                    // The broadcast is sent for every matched session, on add and on remove alike;
                    // getTime gives epoch milliseconds for start and end.
                    Intent intent = new Intent("com.dranovio.attendee.ACTION_NEW_SESSION_ADDED");
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_ID", session.getUID());
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_TITLE", session.getName());
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_START", session.getDateTime().getTime());
                    intent.putExtra("com.dranovio.attendee.extra.EVENT_END", session.getEndDateTime().getTime());
                    AttendeeApp.getContext().sendBroadcast(intent);
                }
            }

            m.save();
        }

        JSONArray error = (JSONArray) results.get(JSON.ERROR);

        if (error != null) {
            ManagedObjectContext m = ManagedObjectContext.getInstance();
            for (int i = 0; i < error.size(); i++) {
                JSONObject error_data = (JSONObject) error.get(i);
                if (error_data != null) {
                    String sessionId = (String) error_data.get(JSON.CODE);
                    // The error's "code" holds the session uid, and the lookup is limited to the
                    // app's current show.
                    Session session = Session.getSession(m, sessionId, AttendeeApp.getCurrentShow());
                    session.setDirty(false);
                    // Stored so that callers can fetch the server's reason through
                    // getErrorDescription after the request.
                    setErrorDescription(sessionId, (String) error_data.get(JSON.DESCRIPTION));
                }
            }

            m.save();
        }
    }

    public void execute() {
        buildPostData();
        if (getPostData().size() > 0) {
            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        buildPostData();
        if (getPostData().size() > 0) {
            super.executeInSameThread();
        }
    }

}
