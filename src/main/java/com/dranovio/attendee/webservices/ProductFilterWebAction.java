/*
 * Pulls product filter definitions from the server and stores them locally. The constructor
 * targets the filters endpoint, restores the saved last update id and sets the eventId parameter.
 * setResultsData walks the adds tree group by group, storing FilterGroup, FilterMaster and
 * FilterFont records. It then links matched products to nps ProductCategory records or to
 * ProductFilterCriteria records, depending on each master's drill-down flag and filter type.
 * Finally it stores the response's updateId so the next request resumes from it.
 */
package com.dranovio.attendee.webservices;

import android.util.Log;

import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.ProductFilterCriteria;
import com.dranovio.attendee.models.Show;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductFilterWebAction extends NativeWebAction {
    private Show show;

    /**
     * Response keys: adds and deletes are top-level objects, filterGroup and filterMaster are
     * arrays inside them, and font and displayValues sit inside each filter master.
     */
    public static class JSON {
        public static final String FILTER_GROUP = "filterGroup";
        public static final String FILTER_MASTER = "filterMaster";
        public static final String DISPLAY_VALUES = "displayValues";
        public static final String ADDS = "adds";
        public static final String DELETE = "deletes";
        public static final String FILTER_FONT = "font";
        public static final String UPDATED_ID ="updateId";
    }

    public Show getShow(){return show;}




    public ProductFilterWebAction() {
        super();
        show = Show.getShow(ManagedObjectContext.getInstance());
        setAction("npsFiltersV2.0.jsp");

        // The saved update id is sent only when one exists, so on a first run this constructor
        // leaves the last update id unset.
        if (savedLastUpdateId() != null) {
            setLastUpdateId(savedLastUpdateId());
        }
        // The eventId parameter carries whatever string SettingsManager returns for the valid
        // event ids, unchanged.
        setEventId(SettingsManager.getInstance().getValidEventIds());
    }

    public void setEventId(String name) {
        getParameters().put("eventId", name);
    }

    @Override
    public void setResultsData(Object resultsData) {
        // The base class receives the raw results first. Parsing only runs for a non-null
        // JSONObject, so a null response leaves stored filters and the update id untouched.
        super.setResultsData(resultsData);

        JSONObject results = (JSONObject) resultsData;
        if (results != null) {
            Log.d("ProductFilterResult", results + "");

            // The show is re-read here so groups attach to the show current at result time, not at
            // construction.
            show = Show.getShow(ManagedObjectContext.getInstance());
            // Without an adds object no records are created, but deletes and updateId below are
            // still processed.
            JSONObject AddsObject = (JSONObject) results.get(JSON.ADDS);

            if (AddsObject != null) {

                // Once adds is present, filterGroup must be present too, as must each group's
                // filterMaster array and each master's font object, sequence, isDrillDown and
                // isBanner. json-simple yields numbers as Long and booleans as Boolean, which the
                // casts below unbox.
                JSONArray filterGroupArr = (JSONArray) AddsObject.get(JSON.FILTER_GROUP); // FILTER GROUP

                ManagedObjectContext mContext = ManagedObjectContext.getInstance();
                for (int i = 0; i < filterGroupArr.size(); i++) {
                    JSONObject filterGroupObj = (JSONObject) filterGroupArr.get(i);
                    String filterGroupUid = (String) filterGroupObj.get("uid");
                    String filterGroupName = (String) filterGroupObj.get("name");
                    // Group sequence is optional and defaults to 0. A group without a sequence key
                    // is stored with 0, while one with sequence 3 gets (int) 3L = 3.
                    long filterGroupSequence = 0;
                    if (filterGroupObj.containsKey("sequence")) {
                        filterGroupSequence = (long) filterGroupObj.get("sequence");
                    }
                    FilterGroup filterGroup = FilterGroup.getFilterGroup(mContext, show, filterGroupUid, filterGroupName, (int) filterGroupSequence);
                    // Re-applies the incoming sequence to whatever record getFilterGroup returns.
                    filterGroup.setSequence((int) filterGroupSequence);
                    filterGroup.setRecordDirty(true);

                    // LOOP THRU FILTER MASTER
                    JSONArray filterMasterArr = (JSONArray) filterGroupObj.get(JSON.FILTER_MASTER);

                    for (int j = 0; j < filterMasterArr.size(); j++) {
                        JSONObject filterMasterObj = (JSONObject) filterMasterArr.get(j);
                        String filterMasterUid = (String) filterMasterObj.get("uid");
                        String filterMasterName = (String) filterMasterObj.get("name");
                        long filterSequence = (long) filterMasterObj.get("sequence");

                        // SET ATTRIBUTES FOR FONT

                        JSONObject filterFontObj = (JSONObject) filterMasterObj.get(JSON.FILTER_FONT);
                        String filterFontUid = (String) filterFontObj.get("uid");
                        String filterFontAwesomeCode = (String) filterFontObj.get("fontAwesomeCode");
                        String filterFontColorCode = (String) filterFontObj.get("colorCode");
                        boolean filterMasterDrillDown = (boolean) filterMasterObj.get("isDrillDown");
                        boolean filterMasterBanner = (boolean) filterMasterObj.get("isBanner");
                        String filterMasterFilterType = (String) filterMasterObj.get("filterType");

                        // The master is tied to its group and the font to its master, and the
                        // master then records the font's uid.
                        FilterMaster filterMaster = FilterMaster.getFilterMaster(mContext, filterMasterUid, filterMasterName, filterGroup);
                        FilterFont filterFont = FilterFont.getFilterFont(mContext, filterFontUid, filterMaster, filterFontAwesomeCode, filterFontColorCode);

                        filterMaster.setFontUid(filterFont.getUid());
                        filterMaster.setIsDrillDown(filterMasterDrillDown);
                        filterMaster.setIsBanner(filterMasterBanner);
                        filterMaster.setFilterType(filterMasterFilterType);
                        filterMaster.setSequence((int) filterSequence);
                        filterMaster.setRecordDirty(true);
                        // Saves the group, master and font changes before any product links are
                        // made for this master.
                        mContext.save();

                        // Drill-down masters carry their matches per display value, while other
                        // masters carry one matches list for the whole master.
                        if (filterMasterDrillDown) {

                            JSONArray displayValuesArr = (JSONArray) filterMasterObj.get(JSON.DISPLAY_VALUES);

                            for (int k = 0; k < displayValuesArr.size(); k++) {
                                JSONObject displayValueObj = (JSONObject) displayValuesArr.get(k);
                                String displayValueUid = (String) displayValueObj.get("uid");
                                String displayValuename = (String) displayValueObj.get("name");

                                JSONArray displayValueProductArr = (JSONArray) displayValueObj.get("matches"); //Matches array for adding to product itself

                                // Only the NPS_PCT and NPS_ADD types attach anything, so a
                                // drill-down master of another type is stored but links no
                                // products. equals is called on filterType, so it must be present
                                // for drill-down masters.
                                if (filterMasterFilterType.equals("NPS_PCT")) {

                                    for (int s = 0; s < displayValueProductArr.size(); s++) {

                                        String productId = (String) displayValueProductArr.get(s);

                                        Product product = mContext.findProductByUID(productId);

                                        // Unknown product uids are skipped, so matches may name
                                        // products not held locally.
                                        if (product != null) {

                                            // For NPS_PCT, each display value becomes an nps-type
                                            // ProductCategory keyed by its uid, renamed to the
                                            // display name and added to each matching product. It
                                            // is fetched once per matching product.
                                            ProductCategory productCategory = ProductCategory.getExhibitorCategoryForExhibitor(mContext, displayValueUid,"nps");
                                            productCategory.setName(displayValuename);
                                            productCategory.setType("nps");
                                            productCategory.setRecordDirty(true);
                                            mContext.save();
                                            product.addProductCategory(productCategory);
                                        }
                                    }
                                } else if (filterMasterFilterType.equals("NPS_ADD")) {

                                    for (int s = 0; s < displayValueProductArr.size(); s++) {

                                        String productId = (String) displayValueProductArr.get(s);

                                        Product product = mContext.findProductByUID(productId);

                                        if (product != null) {
                                            // For NPS_ADD, each display value becomes an NPS_ADD
                                            // criterion keyed by its uid, tied to this master and
                                            // given the master's sequence.
                                            ProductFilterCriteria productFilterCriteria = ProductFilterCriteria.getProductFilterCriteria(mContext, displayValueUid, "NPS_ADD", filterMaster, (int) filterSequence);
                                            productFilterCriteria.setName(displayValuename);
                                            productFilterCriteria.setRecordDirty(true);
                                            mContext.save();
                                            product.addProductFilter(productFilterCriteria);
                                        }
                                    }

                                }
                            }
                        } else {
                            JSONArray matchesArr = (JSONArray) filterMasterObj.get("matches"); //Matches array for adding to product itself
                            // The matches array must exist, since size is called on it; an empty
                            // one links nothing.
                            if (matchesArr.size() > 0) {
                                for (int s = 0; s < matchesArr.size(); s++) {

                                    String productId = (String) matchesArr.get(s);

                                    Product product = mContext.findProductByUID(productId);

                                    if (product != null) {
                                        // Each product matched by a non-drill-down master gets a
                                        // criterion keyed by the master's own uid, with its index
                                        // in matches as the sequence. For matches ["a","b"],
                                        // product b is passed sequence 1.
                                        ProductFilterCriteria productFilterCriteria = ProductFilterCriteria.getProductFilterCriteria(mContext, filterMaster.getUid(),"nps", filterMaster, s);
                                        productFilterCriteria.setRecordDirty(true);
                                        mContext.save();
                                        product.addProductFilter(productFilterCriteria);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Deleted uids are only logged
            JSONObject DeletesObject = (JSONObject) results.get(JSON.DELETE);
            // When deletes is present, both its filterMaster and filterGroup arrays must be
            // present too, since size is called on each.
            if (DeletesObject != null) {
                JSONArray delFilterMaster = (JSONArray) DeletesObject.get(JSON.FILTER_MASTER);
                JSONArray delFilterGroup = (JSONArray) DeletesObject.get(JSON.FILTER_GROUP);

                for (int i = 0; i < delFilterMaster.size(); i++) {
                    String deleteFilterMasterUid = (String) delFilterMaster.get(i);
                    Log.e("To be deleted", deleteFilterMasterUid + "*********");
                }
                for (int i = 0; i < delFilterGroup.size(); i++) {
                    String deleteFilterGroupUid = (String) delFilterGroup.get(i);
                    Log.e("To be deleted", deleteFilterGroupUid + "*********");
                }
            }
            // Updating the lastUpdate Id
            if (results.get(JSON.UPDATED_ID) != null) {
                // The updateId arrives as a Long and is stored as its decimal string and
                // persisted, so 1523 becomes "1523". Without it, the previously saved id stays in
                // force.
                setLastUpdateId((Long) results.get(JSON.UPDATED_ID) + "");
                saveLastUpdateId();
            }

        }
    }
}
