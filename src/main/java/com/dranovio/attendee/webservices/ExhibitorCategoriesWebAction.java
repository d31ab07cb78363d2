/*
 * Turns the category response into ProductCategory records. Exhibitor categories, typed "exh", are
 * written by id. Product categories, typed "nps", are written by uid from "adds" and deleted by
 * uid from "deletes". The response's update id is then saved, and the constructor sends it with
 * the next request unless the app version has changed.
 */
package com.dranovio.attendee.webservices;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.ProductCategory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorCategoriesWebAction extends NativeWebAction {

	// API Parameters
	private static final class JSON {
		public static final String CATEGORIES = "categories";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String NPS_CATEGORIES = "npsCategories";
		public static final String NPS_CATEGORIES_ADD = "adds";
		public static final String NPS_CATEGORIES_DELETES = "deletes";
		public static final String NPS_CATEGORIES_UID = "uid";
		public static final String NPS_CATEGORIES_SEQUENCE = "sequence";
	}

	public ExhibitorCategoriesWebAction() {
		setAction("exhibitorCategories.jsp");
		// isAppVersionUpdated() returns a Boolean. Only FALSE sends the saved id; null or TRUE
		// sends none, so the first request after an update asks without a previous update id.
		if (AttendeeApp.isAppVersionUpdated() != null && !AttendeeApp.isAppVersionUpdated()) {
			setLastUpdateId(savedLastUpdateId());
		}
	}

	@Override
	public void setResultsData(Object resultsData) {
		final JSONObject results = (JSONObject) resultsData;
		String lastUpdateTime = null;
		// Stores the id this request was sent with before any parsing starts.
		saveLastUpdateId();
		// Exhibitor Category
		final JSONArray categories = (JSONArray) results.get(JSON.CATEGORIES);
		if (categories != null) {
			if (categories.size() > 0) {
				final ManagedObjectContext context = ManagedObjectContext.getInstance();
				for (int i = 0; i < categories.size(); i++) {
					final JSONObject theCategory = (JSONObject) categories.get(i);
					ProductCategory exhibitorCategory = ProductCategory.getExhibitorCategoryForExhibitor(context, (String) theCategory.get(JSON.ID), "exh");
					exhibitorCategory.setName((String) theCategory.get(JSON.NAME));
					exhibitorCategory.setType("exh");
					exhibitorCategory.setRecordDirty(true);
				}
				// One save covers the whole loop; an empty or missing array writes nothing.
				context.save();
			}
		}

		// NativeProduct Category
		final JSONObject productCategoryList = (JSONObject) results.get(JSON.NPS_CATEGORIES);
		if (productCategoryList != null) {
			final JSONArray addsProdCat = (JSONArray) productCategoryList.get(JSON.NPS_CATEGORIES_ADD);

			if (addsProdCat != null) {
				if (addsProdCat.size() > 0) {
					final ManagedObjectContext context = ManagedObjectContext.getInstance();
					for (int i = 0; i < addsProdCat.size(); i++) {
						final JSONObject eachProductCat = (JSONObject) addsProdCat.get(i);
						ProductCategory productCategory = ProductCategory.getExhibitorCategoryForExhibitor(context, (String) eachProductCat.get(JSON.NPS_CATEGORIES_UID), "nps");
						productCategory.setName((String) eachProductCat.get(JSON.NAME));
						// toString() accepts the sequence as a JSON number or a string; a
						// non-integer value throws NumberFormatException and stops parsing.
						productCategory.setSequence(Integer.parseInt(eachProductCat.get(JSON.NPS_CATEGORIES_SEQUENCE).toString()));
						productCategory.setType("nps");
						productCategory.setRecordDirty(true);
					}
					context.save();
				}
			}
			// delete
			final JSONArray deleteObject = (JSONArray) productCategoryList.get(JSON.NPS_CATEGORIES_DELETES);
			// Handled after the adds, so a uid listed in both arrays ends up deleted.
			if (deleteObject != null) {
				if (deleteObject.size() > 0) {
					for (int i = 0; i < deleteObject.size(); i++) {
						ManagedObjectContext.getInstance().deleteExhibitorCategoryByUID(deleteObject.get(i).toString(), "nps");
					}
				}
			}
		}

		// A missing updateId makes longValue() throw NullPointerException, which is caught and
		// leaves the current id; a value that is not a Long is not caught.
		try {
			lastUpdateTime = Long.toString(((Long) results.get("updateId")).longValue());
		} catch (NullPointerException e) {
		}
		if (lastUpdateTime != null) {
			setLastUpdateId(lastUpdateTime);
		}
		saveLastUpdateId();
	}
}
