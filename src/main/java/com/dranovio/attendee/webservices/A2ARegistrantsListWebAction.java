/*
 * Pulls registrant deltas, or one missing registrant, from the server and writes them into the
 * local database. A constructor picks the endpoint and the request parameters. When the response
 * arrives, setResultsData walks each registrant and hands its sessions, demographics, product
 * interests and contact details to four private parsers. These parsers batch ContentValues into
 * the rxo, rxd and attendee tables. Two static flags, shared by every instance, record whether a
 * response has arrived and whether a missing-registrant fetch is in flight. After a successful
 * response the class may reschedule polling, starts a community flags fetch and saves the
 * response's update id as the start of the next delta.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.util.DownloadUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class A2ARegistrantsListWebAction extends NativeWebAction {
	private final String TAG = "A2ARegistrantsWebAction"; 

	/**
	 * Static, so every instance shares it. It is set true by setResultsData whenever a response
	 * arrives, whatever its content, and nothing in this class sets it back to false.
	 */
	private static boolean hasExecuted=false;
	
	public static boolean hasExecuted() {
		return hasExecuted;
	}

	private static void setHasExecuted(boolean hasExecuted) {
		A2ARegistrantsListWebAction.hasExecuted = hasExecuted;
	}
	
	/**
	 * Set true by the missing-registrant constructor and cleared again in setResultsData, so
	 * callers can tell that a single-registrant fetch is outstanding.
	 */
	private static boolean isMissingWebActionLoading=false;

	public static boolean isMissingWebActionLoading() {
		return isMissingWebActionLoading;
	}

	public static void setIsMissingWebActionLoading(boolean isMissingWebActionLoading) {
		A2ARegistrantsListWebAction.isMissingWebActionLoading = isMissingWebActionLoading;
	}

	public A2ARegistrantsListWebAction() {
		super();
		setAction("a2aRegistrantsListDelta.jsp");
		getParameters().put("eventId", SettingsManager.getInstance().getValidEventIds());
		

		Log.e("Delta", "Initialize ******************************s");
		// Start point for the delta: a positive database creation time becomes the default last
		// update id, and an id saved by an earlier sync replaces it when one exists. With neither,
		// the inherited last update id is left as it is.
		if(AttendeeApp.dbCreationTime >0) {
			setLastUpdateId(AttendeeApp.dbCreationTime+"");
		}
		if (savedLastUpdateId() != null) {
			setLastUpdateId(savedLastUpdateId());
		}
		// With a current show, its show code is added only when non-empty. Its uid is then put
		// under eventId after the settings value and takes its place.
		Show currentShow = AttendeeApp.getCurrentShow();
		if(currentShow != null){
		if (!TextUtils.isEmpty(currentShow.getShowCode())) 		
			getParameters().put("showCode", currentShow.getShowCode());
		
		getParameters().put("eventId", currentShow.getUid());
		}	
		
				
	}
	// To fetch a single missing registrant
	public A2ARegistrantsListWebAction(String missingUid, String missingToken) {
		super();
		setAction("a2aGetMissingRegistrant.jsp");
		getParameters().put("eventId",SettingsManager.getInstance().getValidEventIds());
		// The token and the uid are each sent only when non-empty, so with two empty strings the
		// request carries only eventId. Both arguments must be non-null, because length() is
		// called on them.
		if (missingToken.length() > 0)
			getParameters().put("missingToken", missingToken);
		if (missingUid.length() > 0)
			getParameters().put("missingUid", missingUid);
		setIsMissingWebActionLoading(true);
		Log.e("Missing", "WebAction calling *******************s");

	}
	// To set last update id for a2a 
	public void setA2ARegLastUpdateId(long  updateId){
		// Ids of zero or below are ignored. For example, 1500 is stored as the string "1500" and
		// persisted, while 0 leaves the current id untouched.
		if(updateId >0){
			setLastUpdateId(updateId+"");
			saveLastUpdateId();
		}
	}
	
	@Override
	public void setResultsData(Object response) {

		JSONObject results = (JSONObject) response;
		// Both flags change before the null check, so even a null response counts as executed and
		// ends a missing-registrant fetch.
		setHasExecuted(true);
		setIsMissingWebActionLoading(false);
		if (results != null) {
			Log.e("Delta", "RESULT******************************s");
			Long success = (Long) results.get(JSON.SUCCESS);
			Long updateId = (Long) results.get(JSON.UPDATE_ID);
			Long updateInterval = (Long) results.get(JSON.UPDATE_INTERVAL);
			Boolean hasUpdates = false;
			if (results.get(JSON.HAS_UPDATES) != null) {
				hasUpdates = (Boolean) results.get(JSON.HAS_UPDATES);
			}
			// Registrant data is applied only when success is exactly 1. Any other value, or a
			// missing key, leaves the database, the schedule and the saved update id unchanged.
			if (success != null && success == 1) {

				JSONArray registrants = (JSONArray) results
						.get(JSON.REGISTRANTS);

				// Each registrant's four sections are optional and handled on their own, so an
				// absent or empty section is skipped without affecting the rest. The
				// response-level updateId goes to the contact parser as the fallback modDate.
				if ((registrants != null) && (registrants.size() > 0)) {
					for (int index = 0; index < registrants.size(); index++) {
						JSONObject registrantObject = (JSONObject) registrants
								.get(index);
						String eventId = (String) registrantObject
								.get(JSON.EVENT_ID);
						String showCode = (String) registrantObject
								.get(JSON.SHOW_CODE);
						JSONArray sessionsArray = (JSONArray) registrantObject
								.get(JSON.SESSIONS);
						JSONArray demographicsArray = (JSONArray) registrantObject
								.get(JSON.DEMOGRAPHICS);
						JSONObject productInterest = (JSONObject) registrantObject
								.get(JSON.PRODUCT_INTERESTS);
						JSONObject contactDetails = (JSONObject) registrantObject
								.get(JSON.CONTACT_DETAILS);

						if (sessionsArray != null && sessionsArray.size() > 0) {
							parseSessions(sessionsArray);
						}

						if (demographicsArray != null
								&& demographicsArray.size() > 0) {
							parseDemographics(demographicsArray);
						}

						if (productInterest != null) {
							parseProductInterests(productInterest);
						}

						if (contactDetails != null) {
							parseContactDetails(contactDetails, eventId,
									updateId);
						}

					}

				}
				// The server's interval schedules the next deltas (WebActionIntentService) when it
				// differs from the one of the live schedule.
				if (updateInterval != null && updateInterval != AttendeeApp.getA2AListInterval()) {
					AttendeeApp.scheduleWebActionService(updateInterval);
				}
				// The flags fetch is built before the new update id is saved below, so it starts
				// from the id saved before this response. It runs even when the response held no
				// registrants.
				CommunityFlagsListWebAction flagWebAction =  new CommunityFlagsListWebAction();
				flagWebAction.setLastUpdateId(savedLastUpdateId());
				flagWebAction.execute();
				// Store the server's update id for the next delta request
				if(updateId != null && DownloadUtil.hasExecuted()){
					setLastUpdateId(updateId+"");
					saveLastUpdateId();
					
				}
			
			}
		}

	}

	/**
	 * Each session has a token and optional adds and deletes lists of ids. Adds become rxo rows
	 * pairing the session token with each id, inserted as one batch per session. Deletes build one
	 * where-value per id that holds only opdId, not the token. Within a session, adds are applied
	 * before deletes.
	 */
	private void parseSessions(JSONArray sessionsArray) {
		for (int index = 0; index < sessionsArray.size(); index++) {
			JSONObject sessionObject = (JSONObject) sessionsArray.get(index);
			String token = (String) sessionObject.get(JSON.TOKEN);
			JSONArray addArray = (JSONArray) sessionObject.get(JSON.ADDS);
			JSONArray deleteArray = (JSONArray) sessionObject.get(JSON.DELETES);
			if (addArray != null && addArray.size() > 0) {
				ArrayList<ContentValues> rxoList = new ArrayList<ContentValues>();
				for (int addIndex = 0; addIndex < addArray.size(); addIndex++) {
					String add = (String) addArray.get(addIndex);
					ContentValues insertValues = new ContentValues();
					insertValues.put("token", token);
					insertValues.put("opdId", add);
					rxoList.add(insertValues);
				}
				if (rxoList.size() > 0) {
					AttendeeDBHelper.insert("rxo", rxoList,
							true, false);
				}
			}

			if (deleteArray != null && deleteArray.size() > 0) {
				ArrayList<ContentValues> whereClauseList = new ArrayList<ContentValues>();
				for (int deleteIndex = 0; deleteIndex < deleteArray.size(); deleteIndex++) {
					String delete = (String) deleteArray.get(deleteIndex);
					ContentValues whereValue = new ContentValues();
					whereValue.put("opdId", delete);
					whereClauseList.add(whereValue);
				}
				AttendeeDBHelper.delete("rxo",
						whereClauseList);
			}
		}

	}

	/**
	 * Produces one rxd row per answer id. For example, {qId Q1, filterId F, rxd [{token T, aId
	 * [a1, a2]}]} inserts (F, Q1, T, a1) and (F, Q1, T, a2). A missing rxd list or aId list adds
	 * nothing, as does an empty filterId. Rows are inserted as one batch per demographic.
	 */
	private void parseDemographics(JSONArray demographicsArray) {
		for (int index = 0; index < demographicsArray.size(); index++) {
			JSONObject demographics = (JSONObject) demographicsArray
					.get(index);
			String questionId = (String) demographics.get(JSON.QID);
			String filterId = (String) demographics.get(JSON.FILTER_ID);
			JSONArray rxdArray = (JSONArray) demographics
					.get(JSON.RXD);
			
			ArrayList<ContentValues> valuesArrayList = new ArrayList<ContentValues>();
			for (int rxdIndex = 0; rxdArray != null && rxdIndex < rxdArray.size(); rxdIndex++) {
				JSONObject rxdObj = (JSONObject) rxdArray.get(rxdIndex);

				JSONArray aidArray = (JSONArray) rxdObj.get(JSON.AID);
				String cToken = (String) rxdObj.get(JSON.TOKEN);

				if (aidArray != null && !TextUtils.isEmpty(filterId)) {
					for (int aidIndex = 0; aidIndex < aidArray.size(); aidIndex++) {
						String aid = (String) aidArray.get(aidIndex);
						ContentValues contentValues = new ContentValues();
						contentValues.put("filterId", filterId);
						contentValues.put("qId",
								questionId);
						contentValues.put("token",
								cToken);
						contentValues
								.put("aId", aid);
						valuesArrayList.add(contentValues);
					}
				}

			}
			if (valuesArrayList.size() > 0) {
				AttendeeDBHelper.insert("rxd",
						valuesArrayList, true, false);
			}

		}

	}

	/**
	 * Writes one rxd row per category that holds only filterId and the category token, with no qId
	 * or aId, all in one batch. For each id in a category's adds, the exhibitor category found
	 * through the shared ManagedObjectContext is given type "exh" and flagged dirty; it is not
	 * written through AttendeeDBHelper here.
	 */
	private void parseProductInterests(JSONObject productInterests) {
		String filterId = (String) productInterests
				.get(JSON.FILTER_ID);
		JSONArray categoriesArray = (JSONArray) productInterests
				.get(JSON.CATEGORIES);
		// Nothing happens, the exhibitor category updates included, unless categories are present
		// and filterId is non-empty.
		if (categoriesArray != null && !TextUtils.isEmpty(filterId)) {
			ManagedObjectContext managedObjectContext=ManagedObjectContext.getInstance();
			ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
			for (int catIndex = 0; catIndex < categoriesArray.size(); catIndex++) {
				JSONObject catObject = (JSONObject) categoriesArray
						.get(catIndex);
				String catToken = (String) catObject.get(JSON.TOKEN);
				JSONArray adds = (JSONArray) catObject.get(JSON.ADDS);

				ContentValues contentValues = new ContentValues();
				contentValues.put("filterId",
						filterId);
				contentValues.put("token",
						catToken);
				
				contentValueList.add(contentValues);
				for(int addsIndex =0;adds != null && addsIndex<adds.size(); addsIndex++){
					String add=(String)adds.get(addsIndex);
					ProductCategory category = ProductCategory.getExhibitorCategoryForExhibitor(managedObjectContext,add,"exh");
					category.setType("exh");
					category.setRecordDirty(true);
				}

			}
			if (contentValueList.size() > 0) {
				AttendeeDBHelper.insert(
						"rxd", contentValueList, true,false);
			}
		}

	}

	/**
	 * Applies contact changes in a fixed order: adds are inserted into attendee, then deletes
	 * remove rows by token, then deletesGuest removes rows by uid. Because deletes run last, a
	 * token listed in both adds and deletes ends up removed.
	 */
	private void parseContactDetails(JSONObject contactDetails,
			String eventId, Long updateId) {

		JSONArray adds = (JSONArray) contactDetails.get(JSON.ADDS);
		JSONArray deletes = (JSONArray) contactDetails.get(JSON.DELETES);
		JSONArray delGuests = (JSONArray) contactDetails
				.get(JSON.DELETES_GUEST);
		// Each add becomes one attendee row tagged with the registrant's eventId, and string
		// fields missing from the JSON are put as null. membershipFlag and shareContactInfoFlag
		// are unboxed, so every add must carry both as booleans.
		if (adds != null && adds.size() > 0) {
			ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
			for (int addsIndex = 0; addsIndex < adds.size(); addsIndex++) {
				JSONObject addsObject = (JSONObject) adds.get(addsIndex);
				ContentValues contentValues = new ContentValues();
				// ADDS
				contentValues.put("eventId", eventId);
				contentValues.put("name_first",
						(String) addsObject.get(JSON.FIRST_NAME));
				contentValues.put("name_last",
						(String) addsObject.get(JSON.LAST_NAME));
				contentValues.put("title",
						(String) addsObject.get(JSON.TITLE));
				contentValues.put("email",
						(String) addsObject.get(JSON.EMAIL));
				contentValues.put("uid",
						(String) addsObject.get(JSON.UID));
				contentValues.put("token",
						(String) addsObject.get(JSON.TOKEN));
				contentValues.put("company",
						(String) addsObject.get(JSON.COMPANY));
				contentValues.put("state",
						(String) addsObject.get(JSON.STATE));
				contentValues.put("regtype_evtcode",
						(String) addsObject.get(JSON.REGTYPE_EVTCODE));

				contentValues.put("reg_type_code",
						(String) addsObject.get(JSON.REG_TYPE_CODE));
				contentValues.put("membershipFlag",
						((Boolean) addsObject.get(JSON.MEMBERSHIP_FLAG)).booleanValue());
				contentValues.put("reg_evtcode",
						(String) addsObject.get(JSON.REG_EVTCODE));

				contentValues.put("reg_evtcode",
						(String) addsObject.get(JSON.REG_EVTCODE));
				contentValues.put("reg2_evtcode",
						(String) addsObject.get(JSON.REG2_EVTCODE));
				contentValues.put("reg3_evtcode",
						(String) addsObject.get(JSON.REG3_EVTCODE));
				contentValues.put("reg4_evtcode",
						(String) addsObject.get(JSON.REG4_EVTCODE));
				contentValues.put("reg5_evtcode",
						(String) addsObject.get(JSON.REG5_EVTCODE));
				contentValues.put("reg6_evtcode",
						(String) addsObject.get(JSON.REG6_EVTCODE));
				contentValues.put("city",
						(String) addsObject.get(JSON.CITY));
				contentValues.put("country",
						(String) addsObject.get(JSON.COUNTRY));
				contentValues.put("comm_profile_text",
						(String) addsObject.get(JSON.BIO));
				contentValues.put("comm_photo_url",
						(String) addsObject.get(JSON.PHOTO_URL));

				contentValues.put("twitter_username",
						(String) addsObject.get(JSON.TWITTER));
				contentValues.put("facebook_username",
						(String) addsObject.get(JSON.FB));
				contentValues.put("linkedIn_username",
						(String) addsObject.get(JSON.LN));
				contentValues.put("instagram_username",
						(String) addsObject.get(JSON.INSTAGRAM));
				contentValues.put("shareContactInfoFlag",
						((Boolean) addsObject
								.get(JSON.SHARE_CONTACT_FLAG)).booleanValue());
				// Fall back to the response's updateId when the record has no modDate
				if(addsObject.get(JSON.MOD_DATE) !=null){
					contentValues.put("modDate",(Long) addsObject.get(JSON.MOD_DATE) );
				} else {
					contentValues.put("modDate",updateId);
				}
				
				contentValuesList.add(contentValues);
			}
			if (contentValuesList.size() > 0) {
				// Unlike the rxo and rxd inserts, which pass true, this call passes false as the
				// third argument.
				AttendeeDBHelper.insert("attendee",
						contentValuesList, false, false);
			}
		}
		if (deletes != null && deletes.size() > 0) {
			ArrayList<ContentValues> whereClauseList = new ArrayList<ContentValues>();
			for (int deleteIndex = 0; deleteIndex < deletes.size(); deleteIndex++) {
				String deleteToken = (String) deletes.get(deleteIndex);

				ContentValues whereValues = new ContentValues();
				whereValues.put("token", deleteToken);
				whereClauseList.add(whereValues);
			}
			if (whereClauseList.size() > 0)
				AttendeeDBHelper.delete("attendee",
						whereClauseList);
		}
		// deletesGuest entries are uids, so their where-values match the uid column instead of
		// token.
		if (delGuests != null && delGuests.size() > 0) {
			ArrayList<ContentValues> whereClauseList = new ArrayList<ContentValues>();
			for (int deleteIndex = 0; deleteIndex < delGuests.size(); deleteIndex++) {
				String deleteUid = (String) delGuests.get(deleteIndex);
				ContentValues whereValues = new ContentValues();
				whereValues.put("uid", deleteUid);
				whereClauseList.add(whereValues);
			}
			if (whereClauseList.size() > 0)
				AttendeeDBHelper.delete("attendee",
						whereClauseList);
		}

	}

	/**
	 * Response key names used by the parsers. The root keys apply to the whole response, and the
	 * others to fields inside each registrant.
	 */
	private static class JSON {

		public static final String EVENT_ID = "eventId";
		public static final String SHOW_CODE = "showCode";

		public static final String SESSIONS = "sessions";
		public static final String TOKEN = "token";
		public static final String FILTER_ID = "filterId";
		public static final String ADDS = "adds";
		public static final String DELETES = "deletes";

		public static final String DELETES_GUEST = "deletesGuest";

		public static final String DEMOGRAPHICS = "demographics";
		public static final String QID = "qId";

		public static final String PRODUCT_INTEREST = "productInterest";
		public static final String PRODUCT_INTERESTS = "productInterests";
		public static final String CATEGORIES = "categories";
		public static final String RXD = "rxd";
		public static final String AID = "aId";

		public static final String CONTACT_DETAILS = "contactDetails";
		public static final String TITLE = "title";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String EMAIL = "email";

		public static final String UID = "uid";
		public static final String COMPANY = "company";
		public static final String MEMBERSHIP_FLAG = "membershipFlag";
		public static final String STATE = "state";
		public static final String REGTYPE_EVTCODE = "regtype_evtcode";
		public static final String REG_TYPE_CODE = "reg_type_code";
		public static final String REG_EVTCODE = "reg_evtcode";
		public static final String REG2_EVTCODE = "reg2_evtcode";
		public static final String REG3_EVTCODE = "reg3_evtcode";
		public static final String REG4_EVTCODE = "reg4_evtcode";
		public static final String REG5_EVTCODE = "reg5_evtcode";
		public static final String REG6_EVTCODE = "reg6_evtcode";
		public static final String BIO = "bio";
		public static final String PHOTO_URL = "photoURL";
		public static final String CITY = "city";

		public static final String COUNTRY = "country";
		public static final String TWITTER = "twitter";
		public static final String FB = "fb";
		public static final String LN = "ln";
		public static final String INSTAGRAM = "instagram";

		public static final String SHARE_CONTACT_FLAG = "shareContactInfoFlag";
		public static final String MOD_DATE="modDate";
		// root
		public static final String SUCCESS = "success";
		public static final String HAS_UPDATES = "hasUpdates";
		public static final String UPDATE_ID = "updateId";
		public static final String UPDATE_INTERVAL = "updateInterval";
		public static final String REGISTRANTS = "registrants";

	}

}
