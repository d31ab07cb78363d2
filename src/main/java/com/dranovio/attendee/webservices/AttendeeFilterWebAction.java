/*
 * Turns an attendee filter configuration response into filter groups, their filter masters with
 * fonts, and the display-value criteria of drill-down masters, saving them through the shared
 * ManagedObjectContext. The filter types it sees set two app-wide switches for attendee session
 * and product filtering. It also stores the server's update id for the next request. The static
 * hasExecuted flag is reset by the constructor and changed otherwise only through setHasExecuted;
 * setResultsData leaves it unchanged.
 */
package com.dranovio.attendee.webservices;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.AttendeeFilterCriteria;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AttendeeFilterWebAction extends NativeWebAction {
	
	private static boolean hasExecuted = false;
	
	private final String TAG = "AttendeeFilterWebAction";
	
	/**
	 * Reloaded at the start of setResultsData, so groups attach to the current show rather than
	 * the one present at construction.
	 */
	private Show show;
	
	public AttendeeFilterWebAction() {
		super();
		show = Show.getShow(ManagedObjectContext.getInstance());
		setAction("attendeeFilter.jsp");
		// Limits the request to the event ids that the settings report as valid.
		setEventId(SettingsManager.getInstance().getValidEventIds());
		// Without a saved id, the action keeps whatever update id the superclass starts with.
		if (null != savedLastUpdateId()) {
			this.setLastUpdateId(savedLastUpdateId());
		}
		hasExecuted = false;
	}
	
	public static boolean hasExecuted(){
		return hasExecuted;
	}
	
	public static void setHasExecuted(boolean hasExecuted) {
		AttendeeFilterWebAction.hasExecuted = hasExecuted;
	}
	
	@Override
	public void setResultsData(Object resultsData) {
		JSONObject results = (JSONObject) resultsData;
		show = Show.getShow(ManagedObjectContext.getInstance());
		
		if (results != null) {
			
			JSONObject adds = (JSONObject) results.get(JSON.ADDS);
			
			if (adds != null) {

				JSONArray filterGroupArr = (JSONArray) adds.get(JSON.FILTER_GROUP);
				ManagedObjectContext mContext = ManagedObjectContext.getInstance();
				
				// The two switches are updated only when at least one group arrives. An empty or
				// missing group list leaves their previous values in place.
				if (filterGroupArr != null && filterGroupArr.size() > 0) {
					
					boolean isAttendeeSessionEnabled = false;
					boolean isAttendeeProductEnabled = false;
					
					for (int i = 0; i < filterGroupArr.size(); i++) {
						JSONObject filterGroupObj = (JSONObject) filterGroupArr.get(i);
						
						String filterGroupUid = (String) filterGroupObj.get("uid");
						String fitlerGroupName = (String) filterGroupObj.get("name");
						// An absent sequence defaults to 0. The long is narrowed to int.
						long fileterGroupSequence = 0;
						if(filterGroupObj.containsKey("sequence")){
							fileterGroupSequence = (Long) filterGroupObj.get("sequence");	
						}
						FilterGroup filterGroup = FilterGroup.getFilterGroup(mContext, show, filterGroupUid, fitlerGroupName, (int)fileterGroupSequence);
						filterGroup.setSequence((int) fileterGroupSequence);
						filterGroup.setRecordDirty(true);
						JSONArray filterMasterArr = (JSONArray) filterGroupObj.get(JSON.FILTER_MASTER);
						
						if (filterMasterArr != null) {
							
							for (int j = 0; j < filterMasterArr.size(); j++) {
								JSONObject filterMasterObj = (JSONObject) filterMasterArr.get(j);
								
								String filterMasterUid = (String) filterMasterObj.get("uid");
								String filterMasterName = (String) filterMasterObj.get("name");
								Long filterSequence = (Long) filterMasterObj.get("sequence");
								// Each master must carry a font object, both booleans and a
								// filterType. The casts, the unboxing and the equals calls below
								// do not handle their absence.
								JSONObject filterFontObj = (JSONObject) filterMasterObj.get(JSON.FILTER_FONT);
								String filterFontUid = (String) filterFontObj.get("uid");
								String filterFontAwesomeCode = (String) filterFontObj.get("fontAwesomeCode");
								String filterFontColorCode = (String) filterFontObj.get("colorCode");
								boolean filterMasterDrillDown = (Boolean) filterMasterObj.get("isDrillDown"); 
								boolean filterMasterBanner = (Boolean) filterMasterObj.get("isBanner");
								String filterMasterFilterType = (String) filterMasterObj.get("filterType");
								
								FilterMaster filterMaster = FilterMaster.getFilterMaster(mContext, filterMasterUid, filterMasterName, filterGroup);
								FilterFont filterFont = FilterFont.getFilterFont(mContext, filterFontUid, filterMaster, filterFontAwesomeCode, filterFontColorCode);
								
								filterMaster.setFontUid(filterFont.getUid());
								filterMaster.setIsDrillDown(filterMasterDrillDown);
								filterMaster.setIsBanner(filterMasterBanner);
								filterMaster.setFilterType(filterMasterFilterType);
								filterMaster.setRecordDirty(true);
								
								// The switches build up across all groups and masters in the
								// response. One A2A_MYSES or A2A_ALLSES master anywhere enables
								// sessions, and one A2A_PCT master enables products.
								if(filterMasterFilterType.equals("A2A_MYSES") || filterMasterFilterType.equals("A2A_ALLSES")){

									isAttendeeSessionEnabled = true;
								}
								
								if(filterMasterFilterType.equals("A2A_PCT")){
									isAttendeeProductEnabled = true;
								}
									
								// A master's sequence is optional and is applied only when
								// present.
								if (filterSequence != null) {
									filterMaster.setSequence(filterSequence.intValue());
								}								 
								// The master is saved before its criteria are processed.
								mContext.save();
								
								// Display values are read only for drill-down masters and are
								// ignored on the others.
								if (filterMasterDrillDown) {
									
									JSONArray displayValuesArr = (JSONArray) filterMasterObj.get(JSON.DISPLAY_VALUES);
									if (displayValuesArr != null) {
										for (int k = 0; k < displayValuesArr.size(); k++) {
											JSONObject displayValueObj = (JSONObject) displayValuesArr.get(k);
													
											String displayValueUid = (String) displayValueObj.get("uid");
											String displayValueName = (String) displayValueObj.get("name");
											AttendeeFilterCriteria attendeeFilterCriteria = AttendeeFilterCriteria.getAttendeeFilterCriteria(mContext, displayValueUid);
											
											attendeeFilterCriteria.setName(displayValueName);
											// The sequence is the position in the array, so the
											// third display value gets 2.
											attendeeFilterCriteria.setSequence(k);
											// Criteria are linked to their master by uid, not by
											// object reference.
											attendeeFilterCriteria.setFilterMasterUid(filterMasterUid);
											attendeeFilterCriteria.setRecordDirty(true);
											mContext.save();
										}
									}
								}
							}
						}
					}
					// Applied once, after every group has been scanned.
					AttendeeApp.setAttendeeSessionFilterEnabled(isAttendeeSessionEnabled);
					AttendeeApp.setAttendeeProductFilterEnabled(isAttendeeProductEnabled);
				}
			}
			
			// Handled outside the adds check, so the update id is stored even when the response
			// has no adds.
			Long lastUpdatedId = (Long) results.get(JSON.UPDATED_ID);
			if(null != lastUpdatedId){
				this.setLastUpdateId(String.valueOf(lastUpdatedId));
				saveLastUpdateId();
			}
		}
	}

	/**
	 * Key names used in the filter response.
	 */
	public static class JSON {
		public static final String ADDS = "adds";
		public static final String DELETE = "deletes";
		public static final String FILTER_GROUP = "filterGroup";
		public static final String FILTER_MASTER = "filterMaster";
		public static final String FILTER_FONT = "font";
		public static final String DISPLAY_VALUES = "displayValues";
		public static final String UPDATED_ID = "updateId";
	}
}
