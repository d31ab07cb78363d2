/*
 * Merges visits reported by the server into local exhibitors. Each visit's id is looked up as an
 * exhibitor uid. For a known exhibitor, the code sets the visit date, a default match type and the
 * contact flag. The update id is stored afterwards.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;

import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorVisitsWebAction extends AuthenticatedWebAction {
	
	
	
	public ExhibitorVisitsWebAction() {
		setAction("exhibitorVisits.jsp");
		setLastUpdateId(savedLastUpdateId());
	
	}

	public void setResultsData(Object root) {

	
		JSONObject jsonObject = (JSONObject) root;
		ManagedObjectContext context = ManagedObjectContext.getInstance();

		JSONArray visits = (JSONArray)jsonObject.get("visits");
		
		if(visits != null)
		{
			for(int i = 0; i < visits.size(); i++)
			{
				JSONObject visitsinfo = (JSONObject)visits.get(i);
				String myID = (String) visitsinfo.get("id");
				Exhibitor visitExhibitor = context.findExhibitorByUID(myID);
				
				if(visitExhibitor != null)
				{
	
					Long dateLong = (Long)visitsinfo.get("date");
					// The date is optional; a visit without one still sets the match type and
					// contact flag below.
					if(dateLong != null)
					{
						Date visitDate = AttendeeCalendar.getDate(dateLong);
						
						//We check to see if it's the latest visit we have for the exhibitor
						if(visitExhibitor.getVisited() == null || visitDate.after(visitExhibitor.getVisited()))
						{
							visitExhibitor.setVisited(visitDate);
							visitExhibitor.setRecordDirty(true);
						}
					}
					
					// An existing match type is kept; only a null or empty one becomes S.
					if(TextUtils.isEmpty(visitExhibitor.getMatchType())) {
						visitExhibitor.setMatchType("S");
					}
				
					visitExhibitor.setContactME(true);
					visitExhibitor.setRecordDirty(true);
					
				} 
	
			} //for
		}
		
		this.setLastUpdateId((String)jsonObject.get("updateId"));
		this.saveLastUpdateId();
		
		// The update id is stored even with no visits, but the context is written only when at
		// least one visit arrived.
		if(visits != null && visits.size() > 0) {
			context.save();
		}
	}
}
