/*
 * Reports read-state changes of broadcast messages to the server. createFromContext loads every
 * dirty message into changes. Each execute variant builds a post of uid and isRead pairs and sends
 * it only when changes is non-empty. The reply's ids clear those messages' dirty flags, after
 * which the context is saved and a messages-updated notification goes out.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.webservices.JSONWebServiceDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetBroadcastMessageFlagsWebAction extends AuthenticatedWebAction {

    private List<BroadcastMessage> changes;

    public SetBroadcastMessageFlagsWebAction() {
        super();
        setAction("setBroadcastMsgFlags.jsp");
        HashMap<String, Object> tmpDict = new HashMap<String, Object>();
        // Seeds an empty changes array; buildPostData later replaces the whole map.
        tmpDict.put(JSON.CHANGES, new Object[] { });
        setPostData(tmpDict);
        changes = new ArrayList<BroadcastMessage>();
    }

    public static SetBroadcastMessageFlagsWebAction createFromContext(ManagedObjectContext context) {
        SetBroadcastMessageFlagsWebAction setBroadcastMessageFlagsWebAction =
                new SetBroadcastMessageFlagsWebAction();
        setBroadcastMessageFlagsWebAction.changes = 
                BroadcastMessage.broadcastMessagesThatMatchPredicate("dirty=1");
        return setBroadcastMessageFlagsWebAction;
    }

    private void buildPostData() {
        HashMap<String, Object> post = new HashMap<String, Object>();
        List<HashMap<String, Object>> newChanges = new ArrayList<HashMap<String, Object>>();
        for (BroadcastMessage m : changes) {
            HashMap<String, Object> mes = new HashMap<String, Object>();
            mes.put("uid", m.getUID());
            // Only the uid and the read flag are sent for each message.
            mes.put("isRead", m.getRead());
            newChanges.add(mes);
        }
        if (newChanges.size() > 0) {
            post.put(JSON.CHANGES, newChanges);
        }
        setPostData(post);
    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        JSONArray ids = (JSONArray) results.get(JSON.IDS);
        // Messages whose uids are not returned stay dirty and are sent again next time, and a
        // returned uid with no local message is skipped.
        if (null != ids) {
            for (int i = 0; i < ids.size(); i++) {
                String uid = ids.get(i).toString();
                BroadcastMessage message = BroadcastMessage.getMessage(context, uid);
                if (null != message) {
                    message.setDirty(false);
                }
            }
        }
        context.save();
        // The notification is sent after every handled reply, even one with no ids array.
        AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.MESSAGES_UPDATED"));
    }

    @Override
    public void execute() {
        if (changes.size() > 0) {
            buildPostData();
            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        if (changes.size() > 0) {
            buildPostData();
            super.executeInSameThread();
        }
    }
    
    /**
     * Uses the same guard and post as execute, but hands this action straight to a new
     * JSONWebServiceDAO instead of going through the superclass execute paths.
     */
    public void executeTriggeredByGCM() {
        if (changes.size() > 0) {
            buildPostData();
            new JSONWebServiceDAO().performWebService(this);
        }
    }

    private static class JSON {
        public static final String CHANGES = "changes";
        public static final String IDS = "ids";
    }
}
