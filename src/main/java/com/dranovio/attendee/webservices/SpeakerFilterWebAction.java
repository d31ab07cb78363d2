/*
 * Downloads the speaker filter definitions for the configured events and writes them into the
 * shared ManagedObjectContext. The constructor sets the endpoint, passes along any saved update id
 * and puts the event ids into the request parameters. setResultsData then walks the response's
 * adds tree of filter groups, filter masters and their fonts, storing each record and linking
 * speakers to SpeakerFilterCriteria records. Drill-down masters get one criteria per display
 * value, while other masters share one criteria keyed by the master's own uid. The deletes section
 * is only logged, and the response's update id is persisted for the next request.
 */
package com.dranovio.attendee.webservices;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerFilterCriteria;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SpeakerFilterWebAction extends NativeWebAction {

    /**
     * Fetched when the object is built and fetched again on each non-null response, so getShow
     * returns the show used by the most recent parse.
     */
    private Show show = Show.getShow(ManagedObjectContext.getInstance());

    public SpeakerFilterWebAction()
    {
        setAction("speakerFiltersV2.0.jsp");
        // When no id has been saved, setLastUpdateId is not called and whatever the base class
        // holds stays in place.
        if(savedLastUpdateId() != null){
            setLastUpdateId(savedLastUpdateId());
        }
        setEventId(SettingsManager.getInstance().getValidEventIds());
    }

    public Show getShow()
    {
        return show;
    }
    /**
     * Writes straight into the request parameter map under "eventId", replacing any earlier value,
     * so the constructor's call decides which events the request covers.
     */
    @Override
    public void setEventId(String eventId)
    {
        getParameters().put("eventId", eventId);
    }

    @Override
    public void setResultsData(Object resultsData)
    {
        // The base class receives the raw response first, before the parsing below can throw on a
        // malformed entry.
        super.setResultsData(resultsData);
        JSONObject results = (JSONObject)resultsData;
        // A null response stores nothing and leaves the saved update id unchanged.
        if (results != null) {
            Log.e("speaker_filter",results.toJSONString()+"*********");
            show = Show.getShow(ManagedObjectContext.getInstance());
            JSONObject AddsObject = (JSONObject)results.get(JSON.ADDS);
            // Once adds is present, its filterGroup array and each group's filterMaster array are
            // cast and iterated without null checks, so both must be present.
            if(AddsObject != null){
                JSONArray filterGroupArr = (JSONArray)AddsObject.get(JSON.FILTER_GROUP);
                ManagedObjectContext mContext= ManagedObjectContext.getInstance();
                for(int i=0; i< filterGroupArr.size(); i++){
                    JSONObject filterGroupObj = (JSONObject)filterGroupArr.get(i);

                    String filterGroupUid = (String)filterGroupObj.get("uid");
                    String filterGroupName = (String)filterGroupObj.get("name");
                    long filterGroupSequence = 0;
                    // Group sequence is optional and defaults to 0; json-simple returns whole
                    // numbers as Long, which is narrowed to int here.
                    if(filterGroupObj.containsKey("sequence"))
                        filterGroupSequence = (Long)filterGroupObj.get("sequence");
                    // The sequence is set again after the lookup, so the record carries the
                    // response's value whatever the lookup did with the passed one.
                    FilterGroup filterGroup = FilterGroup.getFilterGroup(mContext, show,filterGroupUid,filterGroupName,(int)filterGroupSequence);
                    filterGroup.setSequence((int)filterGroupSequence);
                    filterGroup.setRecordDirty(true);
                    JSONArray filterMasterArr = (JSONArray)filterGroupObj.get(JSON.FILTER_MASTER);
                    for(int j=0; j< filterMasterArr.size(); j++){
                        JSONObject filterMasterObj = (JSONObject)filterMasterArr.get(j);

                        String filterMasterUid = (String)filterMasterObj.get("uid");
                        String filterMasterName = (String)filterMasterObj.get("name");
                        // Unlike the group's, the master's sequence, font object, isDrillDown and
                        // isBanner are required: a missing key gives null and the cast or unboxing
                        // throws.
                        long filterSequence = (long)filterMasterObj.get("sequence");
                        JSONObject filterFontObj = (JSONObject)filterMasterObj.get(JSON.FILTER_FONT);

                        String filterFontUid = (String)filterFontObj.get("uid");
                        String filterFontAwesomeCode = (String)filterFontObj.get("fontAwesomeCode");
                        String filterFontColorCode = (String)filterFontObj.get("colorCode");
                        boolean filterMasterDrillDown = (boolean)filterMasterObj.get("isDrillDown");
                        boolean filterMasterBanner = (boolean)filterMasterObj.get("isBanner");
                        String filterMasterFilterType = (String)filterMasterObj.get("filterType");

                        FilterMaster filterMaster = FilterMaster.getFilterMaster(mContext,filterMasterUid,filterMasterName,filterGroup);
                        FilterFont filterFont = FilterFont.getFilterFont(mContext,filterFontUid,filterMaster,filterFontAwesomeCode,filterFontColorCode);
                        // The master keeps only the font's uid, so the font is resolved first and
                        // its uid copied over.
                        filterMaster.setFontUid(filterFont.getUid());
                        filterMaster.setIsDrillDown(filterMasterDrillDown);
                        filterMaster.setIsBanner(filterMasterBanner);
                        filterMaster.setFilterType(filterMasterFilterType);
                        filterMaster.setSequence((int) filterSequence);
                        filterMaster.setRecordDirty(true);
                        // The master is saved before its criteria are built, so criteria rows can
                        // refer to a stored master uid.
                        mContext.save();
                        if(filterMasterDrillDown)
                        {
                            JSONArray displayValuesArr = (JSONArray)filterMasterObj.get(JSON.DISPLAY_VALUES);
                            Log.e("speaker_filter", displayValuesArr+"");
                            for(int k=0; k< displayValuesArr.size(); k++){
                                JSONObject displayValueObj = (JSONObject)displayValuesArr.get(k);

                                String displayValueUid = (String)displayValueObj.get("uid");
                                String displayValuename = (String)displayValueObj.get("name");
                                JSONArray displayValueSpeakerArr = (JSONArray)displayValueObj.get("matches");

                                // One criteria per display value, keyed by that value's uid; its
                                // sequence is the array position, so the third display value gets
                                // sequence 2.
                                SpeakerFilterCriteria speakerFilterCriteria = SpeakerFilterCriteria.getSpeakerFilterCriteria(mContext, displayValueUid);
                                speakerFilterCriteria.setName(displayValuename);
                                speakerFilterCriteria.setSequence(k);
                                speakerFilterCriteria.setFilterMasterUid(filterMasterUid);
                                speakerFilterCriteria.setRecordDirty(true);
                                for(int speakerIdx=0;speakerIdx<displayValueSpeakerArr.size();speakerIdx++)
                                {
                                    // The speaker must already exist locally; each uid in matches
                                    // adds this criteria to that speaker.
                                    Speaker speaker = mContext.findSpeakerByUID(displayValueSpeakerArr.get(speakerIdx).toString());
                                    speaker.addSpeakerFilterCriteria(speakerFilterCriteria);
                                }

                            }
                        }
                        else {
                            // Non-drill-down masters need a matches array; each listed speaker is
                            // fetched through Speaker.getSpeaker for the current show and linked
                            // to a criteria whose uid is the master's uid, so all matching
                            // speakers share one criteria.
                            JSONArray matchesArr = (JSONArray)filterMasterObj.get("matches");
                            if(matchesArr.size()>0){
                                for(int matchIdx=0;matchIdx<matchesArr.size();matchIdx++){
                                    String speakerUid = (String) matchesArr.get(matchIdx);
                                    Speaker spk = Speaker.getSpeaker(mContext,speakerUid,AttendeeApp.getCurrentShow());
                                    SpeakerFilterCriteria speakerFilterCriteria =SpeakerFilterCriteria.getSpeakerFilterCriteria(mContext, filterMaster.getUid());
                                    speakerFilterCriteria.setRecordDirty(true);
                                    spk.addSpeakerFilterCriteria(speakerFilterCriteria);
                                    // Saving per match commits each speaker link as soon as it is
                                    // made.
                                    mContext.save();
                                }
                            }
                        }
                    }
                }
            }
            // When deletes is present, both its filterMaster and filterGroup arrays must exist;
            // their uids are written to the log and no records are removed.
            JSONObject DeletesObject = (JSONObject)results.get(JSON.DELETE);
            if (DeletesObject != null){
                JSONArray delFilterMaster = (JSONArray) DeletesObject.get(JSON.FILTER_MASTER);

                JSONArray delFilterGroup = (JSONArray) DeletesObject.get(JSON.FILTER_GROUP);
                for(int i= 0 ; i<delFilterMaster.size();i++) {
                    String deleteFilterMasterUid = (String) delFilterMaster.get(i);
                    Log.e("To be deleted",deleteFilterMasterUid+"*********");
                }

                for(int i= 0 ; i<delFilterGroup.size();i++) {
                    String deleteFilterGroupUid = (String)delFilterGroup.get(i);
                    Log.e("To be deleted",deleteFilterGroupUid+"*********");
                }
            }
            // The id is stored as its decimal string, for example 1234 becomes "1234", and
            // persisted so the next constructor call can reuse it.
            if (results.get(JSON.UPDATED_ID) != null) {
                setLastUpdateId(String.valueOf((Long)results.get(JSON.UPDATED_ID)));
                saveLastUpdateId();
            }
        }
    }

    /**
     * Keys of the filter response; the uid, name and sequence keys are written inline instead.
     */
    public static class JSON
    {
        public static final String ADDS = "adds";
        public static final String DELETE = "deletes";
        public static final String FILTER_GROUP = "filterGroup";
        public static final String FILTER_MASTER = "filterMaster";
        public static final String FILTER_FONT = "font";
        public static final String DISPLAY_VALUES = "displayValues";
        public static final String UPDATED_ID = "updateId";
    }
}
