/*
 * Applies server note changes to local exhibitors. Each change names an exhibitor uid and its note
 * content; the matching ExhibitorNote body is overwritten with the trimmed content, and the new
 * update id is stored before the context is saved.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorNote;
import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorNotesWebAction extends AuthenticatedWebAction {
	
	public ExhibitorNotesWebAction() {
		setAction("exhibitorNotes.jsp");
		setLastUpdateId(savedLastUpdateId());
	}

	@Override
	public void setResultsData(Object resultsData) {
		JSONObject exhibitorNotesJSON = (JSONObject)resultsData;
		
		JSONArray changes = (JSONArray)exhibitorNotesJSON.get("changes");
		
		ManagedObjectContext context = ManagedObjectContext.getInstance();
		
		if (changes!=null) {
			for (int i=0; i<changes.size(); i++) {
				JSONObject change = (JSONObject)changes.get(i);
				if ( change!=null ) {
					String uid = (String)change.get("uid");
					String content = (String)change.get("content");
					
					// Changes for uids with no local exhibitor are skipped without error.
					Exhibitor exhibitor = context.findExhibitorByUID(uid);
				
					if(exhibitor != null) {
						ExhibitorNote exhibitorNote = ExhibitorNote.getExhibitorNote(context, exhibitor);
						exhibitorNote.setBody(content.trim());
						
								
						// Only non-empty content sets noteAdded; empty content replaces the body
						// but leaves the flag as it was.
						if (!TextUtils.isEmpty(content)) {
							exhibitor.setNoteAdded(true);
							exhibitor.setRecordDirty(true);
						}
						
						exhibitorNote.setRecordDirty(true);	
					}
				}
			}
		}
		
		// updateId arrives as a number and is stored in its string form; without it the previously
		// saved id is kept.
		if (exhibitorNotesJSON.get("updateId") != null) {
			setLastUpdateId(String.valueOf((Long)exhibitorNotesJSON.get("updateId")));
			saveLastUpdateId();
		}
		context.save();
	}
}
