/*
 * Applies an exhibitor filter update from the server to the local model, walking each added filter
 * group, then its filter masters, then each master's font and either its display values or its
 * direct matches. Exhibitors found locally are linked to product categories or filter criteria,
 * and touched records are marked dirty. The context is saved once after all adds, and listed
 * masters and groups are then deleted. Last comes the stored update id and an EXHIBITORS_UPDATED
 * broadcast. The static hasExecuted flag is cleared by the constructor and set again when
 * setResultsData finishes.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorFilterCriteria;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Show;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorFilterWebAction extends NativeWebAction {
	private Show show;
	/**
	 * Static, so it is shared by every instance: the latest constructed action clears it, and any
	 * completed setResultsData sets it.
	 */
	public static boolean hasExecuted = true;

	public static boolean hasExecuted() {
		return hasExecuted;
	}

	public ExhibitorFilterWebAction() {
		show = Show.getShow(ManagedObjectContext.getInstance());
		setAction("exhibitorFiltersV2.0.jsp");
		// A null saved id leaves the last update id as the base class set it; otherwise the
		// request carries the id stored by the previous run.
		if (savedLastUpdateId() != null)
			setLastUpdateId(savedLastUpdateId());
		hasExecuted = false;
		// Goes through the override below, so the valid event ids end up as the "eventId" request
		// parameter.
		setEventId(SettingsManager.getInstance().getValidEventIds());
	}

	public Show getShow() {
		return show;
	}

	@Override
	public void setEventId(String asString) {
		// Writes straight into the parameter map, replacing any earlier eventId value.
		getParameters().put("eventId", asString);
	}

	@Override
	public void setResultsData(Object resultsData) {

		super.setResultsData(resultsData);
		JSONObject results = (JSONObject) resultsData;
		if (results != null) {
			// Re-reads the current show from the app, so new groups attach to the show current
			// when the response arrives, not the one captured in the constructor.
			show = AttendeeApp.getCurrentShow();
			JSONObject addsObject = (JSONObject) results.get(JSON.ADDS);
			if (addsObject != null) {
				JSONArray filterGroupArr = (JSONArray) addsObject.get(JSON.FILTER_GROUP);
				ManagedObjectContext mContext = ManagedObjectContext.getInstance();

				for (int i = 0; i < filterGroupArr.size(); i++) {
					JSONObject filterGroupObj = (JSONObject) filterGroupArr.get(i);
					String filterGroupUid = (String) filterGroupObj.get("uid");
					String filterGroupName = (String) filterGroupObj.get("name");
					// Group sequence is optional and defaults to 0; json-simple returns numbers as
					// Long, hence the Long cast and then the narrowing to int.
					long filterGroupSequence = 0;
					if (filterGroupObj.containsKey("sequence")) {
						filterGroupSequence = (Long) filterGroupObj.get("sequence");
					}
					FilterGroup filterGroup = FilterGroup.getFilterGroup(mContext, show, filterGroupUid,
							filterGroupName, (int) filterGroupSequence);
					filterGroup.setSequence((int) filterGroupSequence);
					filterGroup.setRecordDirty(true);
					JSONArray filterMasterArr = (JSONArray) filterGroupObj.get(JSON.FILTER_MASTER);
					for (int j = 0; j < filterMasterArr.size(); j++) {
						JSONObject filterMasterObj = (JSONObject) filterMasterArr.get(j);
						String filterMasterUid = (String) filterMasterObj.get("uid");
						String filterMasterName = (String) filterMasterObj.get("name");
						// Unlike the group sequence, a master's sequence, font, isDrillDown,
						// isBanner and filterType are read with no key check.
						long filterSequence = (long) filterMasterObj.get("sequence");
						JSONObject filterFontObj = (JSONObject) filterMasterObj.get(JSON.FILTER_FONT);
						String filterFontUid = (String) filterFontObj.get("uid");
						String filterFontAwesomeCode = (String) filterFontObj.get("fontAwesomeCode");
						String filterFontColorCode = (String) filterFontObj.get("colorCode");
						boolean filterMasterDrillDown = (boolean) filterMasterObj.get("isDrillDown");
						boolean filterMasterBanner = (boolean) filterMasterObj.get("isBanner");
						String filterMasterFilterType = (String) filterMasterObj.get("filterType");
						FilterMaster filterMaster = FilterMaster.getFilterMaster(mContext, filterMasterUid,
								filterMasterName, filterGroup);
						FilterFont filterFont = FilterFont.getFilterFont(mContext, filterFontUid, filterMaster,
								filterFontAwesomeCode, filterFontColorCode);
						// The master keeps only the font's uid, not the font object.
						filterMaster.setFontUid(filterFont.getUid());
						filterMaster.setIsDrillDown(filterMasterDrillDown);
						filterMaster.setIsBanner(filterMasterBanner);
						filterMaster.setFilterType(filterMasterFilterType);
						filterMaster.setSequence((int) filterSequence);
						filterMaster.setRecordDirty(true);
						// Drill-down masters carry displayValues, each with its own "matches"
						// list; other masters carry "matches" directly.
						if (filterMasterDrillDown) {
							JSONArray displayValuesArr = (JSONArray) filterMasterObj.get(JSON.DISPLAY_VALUES);
							for (int k = 0; k < displayValuesArr.size(); k++) {
								JSONObject displayValueObj = (JSONObject) displayValuesArr.get(k);
								String displayValueUid = (String) displayValueObj.get("uid");
								String displayValuename = (String) displayValueObj.get("name");
								JSONArray displayValueExhibitorArr = (JSONArray) displayValueObj.get("matches");
								// EXH_PCT turns each display value into an "exh" product category
								// named after the value; the category is updated whether or not
								// any matched exhibitor is found, but only exhibitors found
								// locally get it added.
								if (filterMasterFilterType.equals("EXH_PCT")) {
									if (displayValueExhibitorArr.size() > 0) {
										for (int s = 0; s < displayValueExhibitorArr.size(); s++) {
											String exhibitorUid = (String) displayValueExhibitorArr.get(s);
											Exhibitor exh = mContext.findExhibitorByUID(exhibitorUid);
											if (exh != null) {
												ProductCategory exhibitorCategory = ProductCategory
														.getExhibitorCategoryForExhibitor(mContext, displayValueUid,
																"exh");
												exhibitorCategory.setName(displayValuename);
												exhibitorCategory.setType("exh");
												exhibitorCategory.setRecordDirty(true);
												exh.addCategory(exhibitorCategory);
												exh.setRecordDirty(true);
											} else {
												ProductCategory exhibitorCategory = ProductCategory
														.getExhibitorCategoryForExhibitor(mContext, displayValueUid,
																"exh");
												exhibitorCategory.setName(displayValuename);
												exhibitorCategory.setType("exh");
												exhibitorCategory.setRecordDirty(true);
											}
										}
									} else {
										ProductCategory exhibitorCategory = ProductCategory
												.getExhibitorCategoryForExhibitor(mContext, displayValueUid, "exh");
										exhibitorCategory.setName(displayValuename);
										exhibitorCategory.setType("exh");
										exhibitorCategory.setRecordDirty(true);
									}
								} else if (filterMasterFilterType.equals("EXH_ADD")) {
									for (int s = 0; s < displayValueExhibitorArr.size(); s++) {
										String exhibitorUid = (String) displayValueExhibitorArr.get(s);

										Exhibitor exh = mContext.findExhibitorByUID(exhibitorUid);
										if (exh != null) {
											ExhibitorFilterCriteria exhibitorFilterCriteria = ExhibitorFilterCriteria
													.getExhibitorFilterCriteria(mContext, displayValueUid,
															displayValuename, filterMaster, s);
											exhibitorFilterCriteria.setName(displayValuename);
											exhibitorFilterCriteria.setRecordDirty(true);
											if (exhibitorFilterCriteria != null) {
												exh.addFilterCriteriaCategory(exhibitorFilterCriteria);
											}
										}

									}
								}
							}
						} else {
							// Without drill-down, the master's own uid becomes the criteria uid,
							// with an empty name.
							JSONArray matchesArr = (JSONArray) filterMasterObj.get("matches");
							if (matchesArr.size() > 0) {
								for (int s = 0; s < matchesArr.size(); s++) {
									String exhibitorUid = (String) matchesArr.get(s);
									Exhibitor exh = mContext.findExhibitorByUID(exhibitorUid);
									if (exh != null) {
										ExhibitorFilterCriteria exhibitorFilterCriteria = ExhibitorFilterCriteria
												.getExhibitorFilterCriteria(mContext, filterMaster.getUid(), "",
														filterMaster, s);
										exhibitorFilterCriteria.setRecordDirty(true);
										if (exhibitorFilterCriteria != null) {
											exh.addFilterCriteriaCategory(exhibitorFilterCriteria);
										}
									}
								}
							}
						}
					}
				}
				// One save covers all adds; deletes below go through static helpers after this
				// save.
				mContext.save();
			}

			// Deletes run after adds, so a uid present in both lists ends up deleted.
			JSONObject DeletesObject = (JSONObject) results.get(JSON.DELETE);

			if (DeletesObject != null) {
				JSONArray delFilterMaster = (JSONArray) DeletesObject.get(JSON.FILTER_MASTER);
				JSONArray delFilterGroup = (JSONArray) DeletesObject.get(JSON.FILTER_GROUP);
				// Masters are removed before groups.
				for (int i = 0; i < delFilterMaster.size(); i++) {
					String deleteFilterMasterUid = (String) delFilterMaster.get(i);
					FilterMaster.deleteFilterMasterByUID(deleteFilterMasterUid);
				}
				for (int i = 0; i < delFilterGroup.size(); i++) {
					String deleteFilterGroupUid = (String) delFilterGroup.get(i);
					FilterGroup.deleteFilterGroupByUID(deleteFilterGroupUid);
				}

			}

			if (results.get(JSON.UPDATED_ID) != null) {
				// The Long update id becomes a string, e.g. 1234 becomes "1234", and is persisted
				// for the next request.
				setLastUpdateId((Long) results.get(JSON.UPDATED_ID) + "");
				saveLastUpdateId();
			}
			AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
		}
		// Set even when results is null, so waiters never see this action as still running.
		hasExecuted = true;
	}

	/**
	 * Key names read from the response JSON.
	 */
	public static class JSON {

		public static final String ADDS = "adds";
		public static final String FILTER_GROUP = "filterGroup";
		public static final String FILTER_MASTER = "filterMaster";
		public static final String FILTER_FONT = "font";
		public static final String DELETE = "deletes";
		public static final String UPDATED_ID = "updateId";
		public static final String DISPLAY_VALUES = "displayValues";
	}
}
