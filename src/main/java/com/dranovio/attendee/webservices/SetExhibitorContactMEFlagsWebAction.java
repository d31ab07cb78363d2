/*
 * Sends the server the uids of exhibitors that are flagged for contact and have unsent changes,
 * then applies the ids the reply returns to the matching exhibitors and saves. buildPostData runs
 * at the start of each execute variant, and an empty post map means no request is made.
 */
package com.dranovio.attendee.webservices;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetExhibitorContactMEFlagsWebAction extends AuthenticatedWebAction {

    public SetExhibitorContactMEFlagsWebAction() {
        super();
        setAction("setExhContactME.jsp");
    }

    private void buildPostData() {
        Map<String, Object> post = new HashMap<String, Object>();
        // Only exhibitors that are both dirty and marked contactME are sent, as a flat list of
        // uids under the "contactME" key.
        List<Exhibitor> contactMEs = Exhibitor.exhibitorsThatMatchPredicate("dirty=1 contactME=1");
        if (contactMEs.size() > 0) {
            List<String> changes = new ArrayList<String>(contactMEs.size());
            for (Exhibitor e : contactMEs) {
                changes.add(e.getUID());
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
                // Null entries in the ids array, and uids with no local exhibitor, are skipped.
                String uid = (String) uids.get(i);
                if (null != uid) {
                    Exhibitor exhibitor = context.findExhibitorByUID(uid);
                    if (null != exhibitor) {
                        exhibitor.setDirty(true);
                    }
                }
            }
        }
        context.save();
    }

    @Override
    public void execute() {
        buildPostData();
        // The post map holds a key only when at least one exhibitor qualified, so its size doubles
        // as the send check.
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
        public static final String CHANGES = "contactME";
        public static final String IDS = "ids";
    }
}
