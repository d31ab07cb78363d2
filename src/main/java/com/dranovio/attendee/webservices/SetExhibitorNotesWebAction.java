/*
 * Uploads locally edited exhibitor notes and clears their pending flag once the server confirms
 * them. buildPostData collects each exhibitor whose noteDirty column is set and pairs its uid with
 * the body of its ExhibitorNote under "changes". execute and executeInSameThread build this
 * payload first and pass control to the superclass only when it is non-empty. setResultsData reads
 * the confirmed uids from the response's "ids" array, clears noteDirty on each exhibitor it finds,
 * marks the record for persistence, and saves the shared context.
 */
package com.dranovio.attendee.webservices;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorNote;
import com.dranovio.attendee.models.ManagedObjectContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetExhibitorNotesWebAction extends AuthenticatedWebAction {

    public SetExhibitorNotesWebAction() {
        setAction("setExhibitorNotes.jsp");
    }

    //===========================================================================================================
    //	Actual worker methods for action
    //===========================================================================================================
    private void buildPostData() {
        Map<String, Object> postData = new HashMap<String, Object>();

        ManagedObjectContext moc = ManagedObjectContext.getInstance();

        // The predicate selects only exhibitors whose note has edits not yet sent, so exhibitors
        // without changes never reach the payload.
        List<Exhibitor> exhibitorList = Exhibitor.exhibitorsThatMatchPredicate("noteDirty=1");

        // With no dirty exhibitors the map keeps no keys, and the size check in execute then skips
        // the request.
        if (exhibitorList.size() > 0) {
            List<Map<String, Object>> exhibitors = new ArrayList<Map<String, Object>>();

            for (Exhibitor e : exhibitorList) {
                ExhibitorNote exhibitorNote = ExhibitorNote.getExhibitorNote(moc, e);

                Map<String, Object> changes = new HashMap<String, Object>();
                changes.put("uid", e.getUID());
                changes.put("content", exhibitorNote.getBody());
                exhibitors.add(changes);
            }

            postData.put("changes", exhibitors);
        }

        setPostData(postData);
    }

    //===========================================================================================================
    //	Results processing
    //===========================================================================================================
    public void setResultsData(Object data) {
        JSONObject results = (JSONObject) data;

        JSONArray uids = (JSONArray) results.get("ids");

        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        if (uids != null) {
            for (int i = 0; i < uids.size(); i++) {
                String uid = (String) uids.get(i);
                if (uid != null) {
                    Exhibitor exhibitor = moc.findExhibitorByUID(uid);
                    if (exhibitor != null) {
                        // Clearing noteDirty keeps the next run from resending this note, and
                        // setRecordDirty(true) makes the change part of the save below.
                        exhibitor.setNoteDirty(false);
                        exhibitor.setRecordDirty(true);
                    }
                }
            }
        }

        // One save persists every flag change from the loop in a single batch.
        moc.save();
    }

    public void execute() {
        buildPostData();
        // An empty payload means no note edits are pending, so no request is sent.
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
