/*
 * Syncs community profile flags from communityFlagsList.jsp into the local "attendee" table,
 * passing the valid event ids and any saved last-update id. For each event entry, every listed
 * attendee is inserted with its opt-in and share-contact flags, and entries marked disabled are
 * then deleted by uid and token. The new update id is stored only after a successful response,
 * while hasExecuted is set for any non-null response.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentValues;
import android.util.Log;

import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.AttendeeDBHelper;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CommunityFlagsListWebAction extends NativeWebAction {

	private final String TAG = "CommunityFlagsList";
    private static boolean hasExecuted = false;
	
    /**
     * Response key names read by setResultsData.
     */
    public static final class JSON {
        public static final String ADDS = "adds";
        public static final String DISABLE_FLAG = "disableFlag";
        public static final String EVENT_ID = "eventId";
        public static final String OPTIN_FLAG = "optInFlag";
        public static final String PROFILE_FLAGS = "profileFlags";
        public static final String SHARE_CONTACT_INFO_FLAG = "shareContactInfoFlag";
        public static final String SHOW_CODE = "showCode";
        public static final String SUCCESS = "success";
        public static final String TOKEN = "token";
        public static final String UID = "uid";
        public static final String UPDATE_ID = "updateId";
    }

	public CommunityFlagsListWebAction() {
        super();
        setAction("communityFlagsList.jsp");
        
        getParameters().put("eventId", SettingsManager.getInstance().getValidEventIds());
        
        // Without a saved id the request omits it, which presumably asks for the full list.
        if (savedLastUpdateId() != null) {
        	setLastUpdateId(savedLastUpdateId());
        }
	}
	
	/**
	 * Instance getter over a static flag, so every instance reports the same value.
	 */
	public boolean hasExecuted() {
		return hasExecuted;
	}
	
	private static void setHasExecuted(boolean b) {
		hasExecuted = b;
	}
	
	@Override
	public void setResultsData(Object resultsData) {
		super.setResultsData(resultsData);
		
		JSONObject results = (JSONObject) resultsData;
		
		if (results!=null) {
			
			Log.e(TAG, results + "");
			
			Long success = (Long) results.get(JSON.SUCCESS);
			Long updateId = (Long) results.get(JSON.UPDATE_ID);
			
			// Only success equal to 1 applies changes; any other value skips the rows and the
			// update id but still sets hasExecuted.
			if (success!=null && success == 1) {
				JSONArray profileFlagsArray = (JSONArray) results.get(JSON.PROFILE_FLAGS);
				if (profileFlagsArray!=null) {
		            for( int i = 0; i < profileFlagsArray.size(); i++ ) {
		            	JSONObject profileObj = (JSONObject) profileFlagsArray.get(i);
			            String eventId = (String) profileObj.get(JSON.EVENT_ID);
			            String showCode = (String) profileObj.get(JSON.SHOW_CODE);
			            JSONArray addsArray = (JSONArray) profileObj.get(JSON.ADDS);
			            if (addsArray!=null) {
			            	ArrayList<ContentValues> addsContentValues = new ArrayList<>();
			            	ArrayList<ContentValues> deletesValuesList = new ArrayList<>();
			            	for (int addsIndex=0 ; addsIndex<addsArray.size() ; addsIndex++) {
			            		JSONObject addsObj = (JSONObject) addsArray.get(addsIndex);
			            		String uid = (String) addsObj.get(JSON.UID);
			            		String token = (String) addsObj.get(JSON.TOKEN);
			            		// These flags unbox directly, so a missing one throws and aborts
			            		// the rest of the response.
			            		boolean optInFlag = (Boolean) addsObj.get(JSON.OPTIN_FLAG);
			            		boolean shareContactInfoFlag = (Boolean) addsObj.get(JSON.SHARE_CONTACT_INFO_FLAG);
			            		boolean disableFlag = (Boolean) addsObj.get(JSON.DISABLE_FLAG);
			            		
			            		ContentValues values = new ContentValues();
			            		values.put("eventId", eventId);
			            		values.put("showCode", showCode);
			            		values.put("uid", uid);
			            		values.put("token", token);
			            		values.put("optInFlag", optInFlag);
			            		values.put("shareContactInfoFlag", shareContactInfoFlag);
			            		// disableFlag is not stored; it only selects rows for deletion.
			            		addsContentValues.add(values);
			            		
			            		if (disableFlag==true) {
			            			ContentValues deletesValues = new ContentValues();
			            			deletesValues.put("uid", uid);
				            		deletesValues.put("token", token);
				            		deletesValuesList.add(deletesValues);
			            		}
			            	}
			            	if (addsContentValues.size() > 0) {
			                    AttendeeDBHelper.insert("attendee", addsContentValues, false, true);
			                }
			            	// Deletes run after inserts, so a disabled uid/token pair is inserted
			            	// and then removed in the same pass; e.g. three adds with one disabled
			            	// leave two rows.
			            	if (deletesValuesList.size() > 0) {
			            		AttendeeDBHelper.delete("attendee", deletesValuesList);
			            	}
			            }
		            }
				}
				
                if (updateId != null) {
                    // updateId arrives as a number and is stored as its decimal string.
                    setLastUpdateId(updateId+"");
                    saveLastUpdateId();
                }
			}
            setHasExecuted(true);
		}
	}
}
