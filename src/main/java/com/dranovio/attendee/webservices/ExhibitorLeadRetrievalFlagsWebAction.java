/*
 * Marks exhibitors as having bought lead retrieval. Each orderHolders entry is a comma-separated
 * string of exhibitor uids, and uids with no local exhibitor are skipped. The update id is then
 * stored and the context saved.
 */
package com.dranovio.attendee.webservices;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorLeadRetrievalFlagsWebAction extends AuthenticatedWebAction {
	public ExhibitorLeadRetrievalFlagsWebAction() {
		setAction("exhLeadRetrievalTracking.jsp");
		setLastUpdateId(savedLastUpdateId());
	}

	@Override
	public void setResultsData(Object resultsData) {
		JSONObject results = (JSONObject) resultsData;
		ManagedObjectContext context = ManagedObjectContext.getInstance();

		JSONArray orderHolders = (JSONArray) results.get("orderHolders");

		if (orderHolders != null) {
			for (Object o : orderHolders) {
				// each entry is a comma-separated list of exhibitor uids
				String[] uidArray = ((String) o).split("\\,");

				// E.g. "a,b" splits into "a" and "b", each looked up separately.
				for (int i = 0; i < uidArray.length; i++) {
					Exhibitor exhibitor = context.findExhibitorByUID(uidArray[i]);
					if (exhibitor != null) {
						exhibitor.setPurchasedLeadRetrieval(true);
						exhibitor.setRecordDirty(true);
					}
				}
			}
		}

		// updateId is unboxed without a key check, then persisted before the model save.
		setLastUpdateId(((Long) results.get("updateId")).toString());
		saveLastUpdateId();
		context.save();
	}
}
