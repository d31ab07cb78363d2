/*
 * Downloads session filter definitions for the valid event ids and mirrors them into the local
 * object store as filter groups, their filter masters with fonts, and the criteria records that
 * link sessions to each master. The constructor sets the endpoint, the event ids and any saved
 * last update id, so the request carries the point the previous sync reached. setResultsData first
 * applies "adds", then "deletes" (masters before groups), then stores the returned updateId. It
 * finishes by setting the static hasExecuted flag and sending a SESSION_FILTERS_UPDATED intent.
 * The flag is shared by every instance, and constructing a new instance resets it to false.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionsFilterCriteria;
import com.dranovio.attendee.models.Show;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SessionFiltersWebAction extends NativeWebAction {

    /**
     * Static, so it reports on the most recent instance's run: false from construction until
     * setResultsData has finished, whether or not a response body arrived.
     */
    private static boolean hasExecuted;
    private Show show;

    public SessionFiltersWebAction() {
        // Looked up here and again in setResultsData, so processing uses the show as it is when
        // the response arrives rather than when the action was built.
        show = Show.getShow(ManagedObjectContext.getInstance());
        setAction("sessionFiltersV2.0.jsp");
        setEventId(SettingsManager.getInstance().getValidEventIds());
        // Only an id stored by an earlier saveLastUpdateId is applied; when none was saved the
        // last update id is left as the base class set it.
        if (savedLastUpdateId() != null) {
            setLastUpdateId(savedLastUpdateId());
        }
        hasExecuted = false;
    }


    /**
     * Key names read from the response; "uid", "name", "sequence", "matches" and the boolean flags
     * are used as literals instead.
     */
    public static class JSON {
        public static final String UPDATED_ID = "updateId";
        public static final String ADDS = "adds";
        public static final String DELETE = "deletes";
        public static final String FILTER_GROUP = "filterGroup";
        public static final String FILTER_MASTER = "filterMaster";
        public static final String FILTER_FONT = "font";
        public static final String DISPLAY_VALUES = "displayValues";


    }


    public static boolean hasExecuted() {
        return hasExecuted;
    }

    public static void setHasExecuted(boolean ex) {
        hasExecuted = ex;
    }


    @Override
    public void setResultsData(Object data) {
        // A null result skips all storage, but the flag is still set and the intent still sent
        // below.
        JSONObject results = (JSONObject) data;
        this.show = Show.getShow(ManagedObjectContext.getInstance());

        if (results != null) {

            JSONObject AddsObject = (JSONObject) results.get(JSON.ADDS);
            if (AddsObject != null) {
                JSONArray filterGroupArr = (JSONArray) AddsObject.get(JSON.FILTER_GROUP);
                ManagedObjectContext mContext = ManagedObjectContext.getInstance();

                if (filterGroupArr != null) {
                    for (int i = 0; i < filterGroupArr.size(); i++) {
                        JSONObject filterGroupObj = (JSONObject) filterGroupArr.get(i);
                        String filterGroupUid = (String) filterGroupObj.get("uid");
                        String filterGroupName = (String) filterGroupObj.get("name");
                        // Sequence is optional for groups and defaults to 0; json-simple parses
                        // whole numbers as Long, hence the long cast before narrowing to int.
                        long filterGroupSequence = 0;
                        if (filterGroupObj.containsKey("sequence")) {
                            filterGroupSequence = (long) filterGroupObj.get("sequence");
                        }
                        FilterGroup filterGroup = FilterGroup.getFilterGroup(mContext, show, filterGroupUid, filterGroupName, (int) filterGroupSequence);
                        // Set here as well as passed to the lookup, so the group carries the
                        // incoming sequence whatever record the lookup returned.
                        filterGroup.setSequence((int) filterGroupSequence);
                        filterGroup.setRecordDirty(true);

                        //filter Master
                        JSONArray filterMasterArr = (JSONArray) filterGroupObj.get(JSON.FILTER_MASTER);
                        if (filterMasterArr != null) {
                            for (int j = 0; j < filterMasterArr.size(); j++) {
                                JSONObject filterMasterObj = (JSONObject) filterMasterArr.get(j);
                                String filterMasterUid = (String) filterMasterObj.get("uid");
                                String filterMasterName = (String) filterMasterObj.get("name");
                                // Unlike the group, a master's sequence, font object and both
                                // booleans have no presence checks, so each must appear in every
                                // master entry or the cast, unboxing or font lookup throws.
                                long filterSequence = (long) filterMasterObj.get("sequence");
                                JSONObject filterFontObj = (JSONObject) filterMasterObj.get(JSON.FILTER_FONT);

                                String filterFontUid = (String) filterFontObj.get("uid");
                                String filterFontAwesomeCode = (String) filterFontObj.get("fontAwesomeCode");
                                String filterFontColorCode = (String) filterFontObj.get("colorCode");
                                boolean filterMasterDrillDown = (boolean) filterMasterObj.get("isDrillDown");
                                boolean filterMasterBanner = (boolean) filterMasterObj.get("isBanner");
                                String filterMasterFilterType = (String) filterMasterObj.get("filterType");

                                FilterMaster filterMaster = FilterMaster.getFilterMaster(mContext, filterMasterUid, filterMasterName, filterGroup);
                                FilterFont filterFont = FilterFont.getFilterFont(mContext, filterFontUid, filterMaster, filterFontAwesomeCode, filterFontColorCode);
                                // The master refers to its font only by uid.
                                filterMaster.setFontUid(filterFont.getUid());
                                filterMaster.setIsDrillDown(filterMasterDrillDown);
                                filterMaster.setIsBanner(filterMasterBanner);
                                filterMaster.setFilterType(filterMasterFilterType);
                                filterMaster.setRecordDirty(true);
                                filterMaster.setSequence((int) filterSequence);
                                mContext.save();
                                Log.e("filter Results",String.valueOf(filterMaster.getFilterType()));
                                // Drill-down masters get one criteria record per display value,
                                // keyed by the display value uid. Other masters share one record
                                // keyed by the master uid across all matching sessions.
                                if (filterMasterDrillDown) {
                                    //displayValues Master
                                    JSONArray displayValuesArr = (JSONArray) filterMasterObj.get(JSON.DISPLAY_VALUES);
                                    if (displayValuesArr != null) {
                                        for (int k = 0; k < displayValuesArr.size(); k++) {
                                            JSONObject displayValueObj = (JSONObject) displayValuesArr.get(k);
                                            String displayValueUid = (String) displayValueObj.get("uid");
                                            String displayValuename = (String) displayValueObj.get("name");
                                            JSONArray displayValueSessionArr = (JSONArray) displayValueObj.get("matches");

                                            // Criteria already stored under this display name and
                                            // master are deleted one by one, saving after each,
                                            // before the record for this display value is fetched
                                            // and filled.
                                            List<SessionsFilterCriteria> oldSessionFilterCriteria = ManagedObjectContext.getInstance().findSessionsFilterCriteriaByName_FilterMasterId(displayValuename, filterMasterUid);
                                            if (oldSessionFilterCriteria.size() > 0) {
                                                for (SessionsFilterCriteria sessionsFilterCriteria : oldSessionFilterCriteria) {
                                                    mContext.deleteObject(sessionsFilterCriteria);
                                                    mContext.save();
                                                }
                                            }
                                            SessionsFilterCriteria sessionsFilterCriteria = SessionsFilterCriteria.getSessionsFilterCriteria(mContext, displayValueUid);
                                            sessionsFilterCriteria.setName(displayValuename);
                                            // Order comes from position in the array: the third
                                            // display value gets sequence 2.
                                            sessionsFilterCriteria.setSequence(k);
                                            sessionsFilterCriteria.setFilterMasterUid(filterMasterUid);
                                            sessionsFilterCriteria.setRecordDirty(true);

                                            // "matches" must be present for every display value;
                                            // session uids with no local session are skipped.
                                            for (int s = 0; s < displayValueSessionArr.size(); s++) {
                                                Session session = mContext.findSessionByUID(displayValueSessionArr.get(s).toString());

                                                if (session != null) {
                                                    session.addSessionFilterCriteria(sessionsFilterCriteria);
                                                }

                                            }
                                        }
                                    }


                                    mContext.save();
                                } else {
                                    //matches
                                    JSONArray matchesArr = (JSONArray) filterMasterObj.get("matches");
                                    // A missing or empty matches list leaves the master's existing
                                    // criteria as they are. Otherwise every criteria record for
                                    // the master is deleted first and the list is rebuilt from the
                                    // matches.
                                    if (matchesArr != null && matchesArr.size() > 0) {
                                        //push old ones in trash
                                        List<SessionsFilterCriteria> oldSessionFilterCriteria = ManagedObjectContext.getInstance().findSessionsFilterCriteriaByFilterMasterId(filterMasterUid);
                                        if (oldSessionFilterCriteria.size() > 0) {
                                            for (SessionsFilterCriteria sessionsFilterCriteria : oldSessionFilterCriteria) {
                                                mContext.deleteObject(sessionsFilterCriteria);
                                                mContext.save();
                                            }
                                        }


                                        for (int s = 0; s < matchesArr.size(); s++) {
                                            String sessionUid = (String) matchesArr.get(s);
                                            Session ses = mContext.findSessionByUID(sessionUid);
                                            if (ses != null) {
                                                // Fetched with the master's uid for each matching
                                                // session. With three known session uids in matches,
                                                // the lookup runs three times with the same uid, and
                                                // each session is linked to the result.
                                                SessionsFilterCriteria sessionsFilterCriteria = SessionsFilterCriteria.getSessionsFilterCriteria(mContext, filterMaster.getUid());
                                                sessionsFilterCriteria.setFilterMasterUid(filterMasterUid);
                                                sessionsFilterCriteria.setRecordDirty(true);
                                                ses.addSessionFilterCriteria(sessionsFilterCriteria);
                                                mContext.save();
                                            }
                                        }

                                    }

                                }

                            }
                        }
                    }
                }
            }

            //DELETION Code goes here
            JSONObject DeletesObject = (JSONObject) results.get(JSON.DELETE);
            // Deletes are applied after adds, so a uid present in both lists ends up deleted.
            if (DeletesObject != null) {
                JSONArray delFilterMaster = (JSONArray) DeletesObject.get("filterMaster");
                JSONArray delFilterGroup = (JSONArray) DeletesObject.get("filterGroup");

                if (delFilterMaster != null) {
                    for (int i = 0; i < delFilterMaster.size(); i++) {
                        String deleteFilterMasterUid = (String) delFilterMaster.get(i);
                        // Masters are removed before groups in every response.
                        FilterMaster.deleteFilterMasterByUID(deleteFilterMasterUid);
                        Log.e("To be deleted", deleteFilterMasterUid + "*********");
                    }
                }
                if (delFilterGroup != null) {
                    for (int i = 0; i < delFilterGroup.size(); i++) {
                        String deleteFilterGroupUid = (String) delFilterGroup.get(i);
                        Log.e("To be deleted", deleteFilterGroupUid + "*********");

                        FilterGroup.deleteFilterGroupByUID(deleteFilterGroupUid);
                    }
                }

            }

            // The id arrives as a Long and is stored as its decimal string, e.g. 5012 becomes
            // "5012", ready for the next constructor to pick up.
            if (results.get(JSON.UPDATED_ID) != null) {
                setLastUpdateId(String.valueOf((Long) results.get(JSON.UPDATED_ID)));
                saveLastUpdateId();
            }
        }
        hasExecuted = true;

        // Sent after every call, including one with a null result, so listeners refresh even when
        // nothing changed.
        Intent intent = new Intent("com.dranovio.attendee.SESSION_FILTERS_UPDATED");
        AttendeeApp.sendNotification(intent);
    }


}
