/*
 * Uploads per-exhibitor flags together with gamified session visits in one changes list.
 * buildPostData runs at the start of each execute variant, and when nothing is dirty the post map
 * stays empty and no request is made. The reply's ids clear dirty flags, trying exhibitors first
 * and sessions second, because both kinds share one id list.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.models.Event;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetExhibitorFlagsWebAction extends AuthenticatedWebAction {

    public SetExhibitorFlagsWebAction() {
        super();
        setAction("setExhibitorFlags.jsp");
    }

    private void buildPostData() {
        Map<String, Object> post = new HashMap<String, Object>();
        // Exhibitors and sessions are gathered separately but posted in the same changes array,
        // each entry holding uid, mine, visited and matchType.
        List<Exhibitor> updates = Exhibitor.exhibitorsThatMatchPredicate("dirty=1");
        List<Event> sesUpdates = ManagedObjectContext.getInstance()
        		.getAllSessionsThatMatchPredicate("dirty=1  isGamificationAdded=1", null, true);
        // Gamified sessions are appended inside this branch, which runs when at least one dirty
        // exhibitor or dirty gamified session exists.
        if (updates.size() > 0 || sesUpdates.size() > 0) {
            List<Map<String, Object>> changes = new ArrayList<Map<String, Object>>(updates.size());
            for (Exhibitor e : updates) {
            	// The exhibitor with uid "OTHER" is never sent, though it still counts toward the
            	// size check that opens this branch.
            	if(!e.getUID().equals("OTHER")){
                    int mine = e.isMine() ? 1 : 0;
                    // visited is sent as "Y" when any visited value is stored and "N" otherwise.
                    // An exhibitor that is mine, has been visited and has no match type yields
                    // mine 1, visited "Y" and matchType "S".
                    String visited = e.getVisited() != null ? "Y" : "N";
            	    Map<String, Object> change = new HashMap<String, Object>();
            	    change.put("uid", e.getUID());
            	    change.put("mine", mine);
            	    change.put("visited", visited);
            	    change.put("matchType", e.getMatchType());
            	    // An empty or missing match type is sent as "S" in place of the stored value
            	    // written just above.
            	    if(TextUtils.isEmpty(e.getMatchType()))
            	    	change.put("matchType", "S");
                    changes.add(change);
            	}
            }
        	for (Event sesUpdate : sesUpdates) {
        		Session gamificationSession = (Session) sesUpdate;
        		String visitedFlag = gamificationSession.isGamificationAdded ? "Y" : "N";
        	    Map<String, Object> change = new HashMap<String, Object>();
        	    change.put("uid", gamificationSession.getUID());
        	    change.put("mine", gamificationSession.mine);
        	    change.put("visited", visitedFlag);
        	    // Session entries are tagged "G", while exhibitor entries carry their own match
        	    // type or "S".
        	    change.put("matchType", "G");
                changes.add(change);
			}
            post.put(JSON.CHANGES, changes);
        }
        setPostData(post);
    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONArray uids = (JSONArray) ((JSONObject) resultsData).get(JSON.IDS);
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        if (null != uids) {
            for (int i = 0; i < uids.size(); i++) {
                String uid = (String) uids.get(i);
                if (null != uid) {
                    // The ids list mixes exhibitor and session uids, so a uid that matches no
                    // exhibitor is tried as a session, and one that matches neither is skipped.
                    Exhibitor exhibitor = context.findExhibitorByUID(uid);
                    if (null != exhibitor) {
                        exhibitor.setDirty(false);
                    } else {
                    	 Session session = context.findSessionByUID(uid);
                    	 if(session != null)
                    		 session.setDirty(false);
                    }
                }
            }
        }
        context.save();
    }

    @Override
    public void execute() {
        buildPostData();
        // An empty post means there were no dirty exhibitors or gamified sessions, so the request
        // is skipped.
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

    private static class JSON {
        public static final String CHANGES = "changes";
        public static final String IDS = "ids";
    }
}
