/*
 * Marks each exhibitor listed in the response as a contact-me exhibitor. It keeps the first
 * recorded contact date and gives a default match type to exhibitors without one. It then saves
 * the update id and the context. hasExecuted is false from construction until a full parse ends.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;

import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorContactMEFlagsWebAction extends AuthenticatedWebAction {

	private static boolean hasExecuted;

	public static boolean hasExecuted() {
		return hasExecuted;
	}

	// API Parameters
	private static final class JSON {
		public static final String ID = "id";
		public static final String DATE = "date";
		public static final String CONTACT_ME = "contactMEs";
	}

	public ExhibitorContactMEFlagsWebAction() {
		setAction("exhContactME.jsp");
		setLastUpdateId(savedLastUpdateId());
		// Reset on each construction, so hasExecuted() reports whether the latest instance
		// finished parsing.
		hasExecuted = false;
	}

	@Override
	public void setResultsData(Object resultsData) {
		final JSONObject results = (JSONObject) resultsData;
		final ManagedObjectContext context = ManagedObjectContext.getInstance();
		// contact ME list
		final JSONArray contactMEs = (JSONArray) results.get(JSON.CONTACT_ME);
		if (contactMEs != null) {
			for (int i = 0; i < contactMEs.size(); i++) {
				final JSONObject contactME = (JSONObject) contactMEs.get(i);
				final String uid = (String) contactME.get(JSON.ID);
				final Exhibitor exhibitor = Exhibitor.getExhibitor(context, uid);
				final Long contactMEMillis = (Long) contactME.get(JSON.DATE);
				if (contactMEMillis != null) {
					Date contactMEDate = AttendeeCalendar.getDate(contactMEMillis);
					// An exhibitor that already has a contact date keeps it; later dates from the
					// server are ignored.
					if (exhibitor.getContactMEDate() == null) {
						exhibitor.setContactMEDate(contactMEDate);
					}
				}
				// Example: a match type of "X" sets mine; an empty one is replaced by "S" and mine
				// is left as it was.
				if (!TextUtils.isEmpty(exhibitor.getMatchType())) {
					exhibitor.setMine(true);
				}
				if (TextUtils.isEmpty(exhibitor.getMatchType())) {
					exhibitor.setMatchType("S");
				}
				exhibitor.setContactME(true);
				exhibitor.setRecordDirty(true);
			}
		}
		// updateId is required; if it is missing this throws NullPointerException, so neither the
		// save nor hasExecuted = true happens.
		setLastUpdateId(((Long) results.get("updateId")).toString());
		saveLastUpdateId();
		context.save();
		hasExecuted = true;
	}
}
