/*
 * Applies per-item flag changes from the server: each change's uid is looked up first as an
 * exhibitor and, if none matches, as a session. Exhibitors get mine, matchType and prematched;
 * sessions get gamificationAdded. The update id and model are then saved, and hasExecuted marks
 * completion.
 */
package com.dranovio.attendee.webservices;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorFlagsWebAction extends AuthenticatedWebAction {
	private static boolean hasExecuted = false;

	public static boolean hasExecuted() {
		return hasExecuted;
	}

	public ExhibitorFlagsWebAction() {
		setAction("exhibitorFlags.jsp");
		setLastUpdateId(savedLastUpdateId());
		hasExecuted = false;
	}

	@Override
	public void setResultsData(Object resultsData) {
		JSONObject results = (JSONObject) resultsData;
		ManagedObjectContext context = ManagedObjectContext.getInstance();

		JSONArray changes = (JSONArray) results.get("changes");

		if (changes != null) { // Changes
			for (Object o : changes) {
				JSONObject u = (JSONObject) o;

				String uid = (String) u.get("uid");
				Exhibitor exhibitor = context.findExhibitorByUID(uid);
				if (exhibitor != null) {
					// mine and prematched are always written; matchType only when the key is
					// present, so a missing one keeps the old value.
					exhibitor.setMine((Boolean) u.get("mine"));
					if (u.get("matchType") != null) {
						exhibitor.setMatchType((String) u.get("matchType"));
					}
					exhibitor.setPrematched((Boolean) u.get("prematched"));
					exhibitor.setRecordDirty(true);
				} else {
					// A uid matching neither an exhibitor nor a session is ignored.
					Session ses = context.findSessionByUID(uid);
					if (ses != null) {
						ses.setGamificationAdded(true);
						ses.setRecordDirty(true);
					}
				}
			}
		}

		String lastUpdateTime = null;
		try {
			// Unboxing a null updateId throws NullPointerException, which is caught here.
			lastUpdateTime = Long.toString((Long) results.get("updateId"));
		} catch (NullPointerException ex) {
			// a missing updateId keeps the previous one
		}

		if (lastUpdateTime != null)
			setLastUpdateId(lastUpdateTime);

		// Saved even when no new id arrived, persisting the existing one.
		saveLastUpdateId();
		context.save();

		hasExecuted = true;
	}

}
