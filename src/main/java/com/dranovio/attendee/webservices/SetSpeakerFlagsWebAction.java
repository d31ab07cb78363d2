/*
 * Synchronises speaker favourites, ratings and notes with the server, one entry per show.
 * buildPostData walks every show and, for its show code, gathers dirty speakers (spk_uid and mine
 * as 1/0), dirty notes (spk_uid, notes, ses_uid) and dirty ratings (spk_uid, rate, ses_uid). It
 * adds a show entry with showCode and eventId when any of the three is non-empty. setResultsData
 * handles two response sections: "changes" holds server-side state copied onto local speakers,
 * ratings and notes, and "postResults" acknowledges uploaded items, whose dirty flags are then
 * cleared. An optional updateId is then stored and persisted, so a later instance starts from it
 * in its constructor.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_Speaker;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerNote;
import com.dranovio.attendee.models.SpeakerRating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetSpeakerFlagsWebAction extends AuthenticatedWebAction {

    public SetSpeakerFlagsWebAction() {
        setAction("speakersFlagsV2.0.jsp");

        // Seeds lastUpdateId from the value an earlier run stored with saveLastUpdateId; with
        // nothing saved, the superclass value is left as it is.
        if (savedLastUpdateId() != null) {
            setLastUpdateId(savedLastUpdateId());
        }

        updatedSpeakers = new ArrayList<Speaker>();
    }

    /**
     * Key names for request and response; speaker uids go out as "spk_uid", but the response's
     * mySpeakers entries under "changes" name them "uid".
     */
    private static final class JSON {
        public static final String SHOW_CODE = "showCode";
        public static final String CHANGES = "changes";
        public static final String EVENT_ID = "eventId";
        public static final String MINE = "mine";
        public static final String UPDATE_ID = "updateId";
        public static final String MY_SPEAKERS = "mySpeakers";
        public static final String NOTES = "notes";
        public static final String RATE = "rate";
        public static final String RATING = "rating";
        public static final String SESSION_UID = "ses_uid";
        public static final String SPEAKER_UID = "spk_uid";
    }

    /**
     * These three lists are reassigned for each show in buildPostData, so afterwards they hold
     * only the last show's query results.
     */
    List<SpeakerNote> updatedSpeakerNotes;
    List<SpeakerRating> updatedSpeakerRatings;
    List<Speaker> updatedSpeakers;

    //===========================================================================================================
    //	Actual worker methods for action
    //===========================================================================================================
    private void buildPostData() {
        Map<String, Object> postData = new HashMap<String, Object>();

        List<Map<String, Object>> changes = new ArrayList<Map<String, Object>>();


        List<Show> shows = ManagedObjectContext.getInstance().getAllShows();
        for (Show showInfo : shows) {
            Map<String, Object> changesShowInfo = new HashMap<String, Object>();


            // A null or empty show code adds no clause, so all three queries below match dirty
            // rows of any show; code XY gives "dirty=1 showCode=XY".
            String predicateShowCode = "";
            if (!TextUtils.isEmpty(showInfo.getShowCode()))
                predicateShowCode = " showCode=" + showInfo.getShowCode();
            // Speakers, notes and ratings all use the same predicate, so the three lists always
            // describe the same show.
            updatedSpeakers = ManagedObjectContext.getInstance().getAllSpeakersThatMatchPredicate("dirty=1" + predicateShowCode, null, false);

            if (updatedSpeakers.size() > 0) {
                List<Map<String, Object>> mySpeakerArray = new ArrayList<Map<String, Object>>();

                for (Speaker speaker : updatedSpeakers) {
                    Map<String, Object> changesSpeaker = new HashMap<String, Object>();

                    changesSpeaker.put(JSON.SPEAKER_UID, speaker.getUID());
                    // The favourite flag is sent as 1 or 0; the response returns it as a JSON
                    // boolean.
                    changesSpeaker.put(JSON.MINE, speaker.getMine() ? 1 : 0);
                    mySpeakerArray.add(changesSpeaker);
                }

                changesShowInfo.put(JSON.MY_SPEAKERS, mySpeakerArray);
            }

            // Notes are keyed by speaker and session together, so one speaker can have a separate
            // note for each session.
            updatedSpeakerNotes = ManagedObjectContext.getInstance().getAllSpeakerNotesThatMatchPredicate("dirty=1" + predicateShowCode, null, false);

            if (updatedSpeakerNotes.size() > 0) {
                List<Map<String, Object>> speakerNotesArray = new ArrayList<Map<String, Object>>();

                for (SpeakerNote speakerNote : updatedSpeakerNotes) {
                    Map<String, Object> changesSpeakerNote = new HashMap<String, Object>();

                    changesSpeakerNote.put(JSON.SPEAKER_UID, speakerNote.getSpeakerUID());
                    changesSpeakerNote.put(JSON.NOTES, speakerNote.getBody());
                    changesSpeakerNote.put(JSON.SESSION_UID, speakerNote.getSessionUID());
                    speakerNotesArray.add(changesSpeakerNote);
                }

                changesShowInfo.put(JSON.NOTES, speakerNotesArray);
            }

            // Ratings are keyed by speaker and session like notes, and each one is sent with its
            // current value under "rate".
            updatedSpeakerRatings = ManagedObjectContext.getInstance().getAllSpeakerRatingsThatMatchPredicate("dirty=1" + predicateShowCode, null, false);

            if (updatedSpeakerRatings.size() > 0) {
                List<Map<String, Object>> speakerRatingsArray = new ArrayList<Map<String, Object>>();


                for (SpeakerRating speakerRating : updatedSpeakerRatings) {
                    Map<String, Object> changesSpeakerRating = new HashMap<String, Object>();


                    changesSpeakerRating.put(JSON.SPEAKER_UID, speakerRating.getSpeakerUID());
                    changesSpeakerRating.put(JSON.RATE, speakerRating.getRating());
                    changesSpeakerRating.put(JSON.SESSION_UID, speakerRating.getSessionUID());
                    speakerRatingsArray.add(changesSpeakerRating);

                }

                changesShowInfo.put(JSON.RATING, speakerRatingsArray);
            }

            // A show goes into the payload if any one of the three lists has entries; otherwise
            // its partly filled map is dropped.
            if (updatedSpeakers.size() > 0 || updatedSpeakerRatings.size() > 0 || updatedSpeakerNotes.size() > 0) {

                changesShowInfo.put(JSON.SHOW_CODE, (showInfo.getShowCode() != null) ? showInfo.getShowCode() : "");
                changesShowInfo.put(JSON.EVENT_ID, showInfo.getUid());

                changes.add(changesShowInfo);
            }
        }

        // "changes" is always set, even to an empty list, so postData has one key and the size
        // check in execute always passes.
        postData.put(JSON.CHANGES, changes);
        setPostData(postData);
    }

    public void setErrorDescription(String uid, String description) {
        getParameters().put(uid, description);
    }

    public String getErrorDescription(String uid) {
        return (String) getParameters().get(uid);
    }
    //===========================================================================================================
    //	Results processing
    //===========================================================================================================

    public void setResultsData(Object data) {
        JSONObject results = (JSONObject) data;

        if (results != null) {
            ManagedObjectContext m = ManagedObjectContext.getInstance();

            JSONArray changesJsonArray = (JSONArray) results.get(JSON.CHANGES);
            JSONArray postResults = (JSONArray) results.get("postResults");

            if (changesJsonArray != null) {

                for (int i = 0; i < changesJsonArray.size(); i++) {
                    JSONObject posJsonObject = (JSONObject) changesJsonArray.get(i);
                    String eventId = (String) posJsonObject.get(JSON.EVENT_ID);
                    String showCode = (String) posJsonObject.get(JSON.SHOW_CODE);

                    Show show = m.findShowByUID(eventId);
                    // Only speakers linked to this show through Show_Speaker for the given show
                    // code can be matched by the mySpeakers loop below.
                    List<Speaker> speakerList = m.findRelatedEntitiesByShowCode(Show_Speaker.class, show, showCode);

                    JSONArray mySpeakersJsonArray = (JSONArray) posJsonObject.get(JSON.MY_SPEAKERS);
                    JSONArray ratingJsonArray = (JSONArray) posJsonObject.get(JSON.RATING);
                    JSONArray notesJsonArray = (JSONArray) posJsonObject.get(JSON.NOTES);


                    if (mySpeakersJsonArray != null && speakerList != null) {

                        for (int j = 0; j < mySpeakersJsonArray.size(); j++) {

                            JSONObject mySpeakerJsonObject = (JSONObject) mySpeakersJsonArray.get(j);

                            // Each mySpeakers entry is compared with every speaker of the show, so
                            // the cost grows with both counts.
                            for (Speaker speaker : speakerList) {
                                if (speaker.getUID().equals((String) mySpeakerJsonObject.get("uid"))) {
                                    boolean isMine = (boolean) mySpeakerJsonObject.get(JSON.MINE);
                                    speaker.setMine(isMine);
                                    // setRecordDirty marks the row for the save below; the upload
                                    // flag set by setDirty is left unchanged, since the server's
                                    // state is only being copied in.
                                    speaker.setRecordDirty(true);
                                }
                            }
                        }
                    }

                    if (ratingJsonArray != null) {

                        for (int k = 0; k < ratingJsonArray.size(); k++) {
                            JSONObject ratingJsonObject = (JSONObject) ratingJsonArray.get(k);
                            String speakerUid = (String) ratingJsonObject.get(JSON.SPEAKER_UID);
                            String sessionUid = (String) ratingJsonObject.get(JSON.SESSION_UID);
                            SpeakerRating speakerRating = SpeakerRating.getSpeakerRating(m, speakerUid, sessionUid);
                            if (speakerRating != null) {
                                // json-simple parses JSON integers as Long, so the value is
                                // unboxed to long and then narrowed; a rate of 4 arrives as 4L and
                                // becomes 4.
                                int rate = (int) (long) ratingJsonObject.get(JSON.RATE);
                                speakerRating.setRating(rate);
                                speakerRating.setRecordDirty(true);

                                Speaker speaker = ManagedObjectContext.getInstance().findSpeakerByUID(speakerUid);
                                if (speaker != null) {
                                    // A rate of 0 counts as not rated; any positive rate sets the
                                    // flag.
                                    speaker.setIsRateAdded(rate > 0);
                                    speaker.setRecordDirty(true);
                                }
                            }
                        }
                    }

                    if (notesJsonArray != null) {
                        for (int l = 0; l < notesJsonArray.size(); l++) {
                            JSONObject notesJsonObject = (JSONObject) notesJsonArray.get(l);
                            String speakerUid = (String) notesJsonObject.get(JSON.SPEAKER_UID);
                            String sessionUid = (String) notesJsonObject.get(JSON.SESSION_UID);
                            SpeakerNote speakerNote = SpeakerNote.getSpeakerNote(m, speakerUid, sessionUid);
                            if (speakerNote != null) {
                                String note =  (String) notesJsonObject.get(JSON.NOTES);
                                speakerNote.setBody((String) notesJsonObject.get(JSON.NOTES));
                                speakerNote.setRecordDirty(true);

                                Speaker speaker = ManagedObjectContext.getInstance().findSpeakerByUID(speakerUid);
                                if (speaker != null) {
                                    // An empty note body clears the flag, and any non-empty body
                                    // sets it.
                                    speaker.setIsNoteAdded(note.length() > 0);
                                    speaker.setRecordDirty(true);
                                }
                            }
                        }
                    }

                }

                // One save covers all show entries in "changes".
                m.save();
            }


            // postResults acknowledges items this device uploaded; its mySpeakers holds plain uid
            // values, which are read with toString.
            if (postResults != null) {

                for (int i = 0; i < postResults.size(); i++) {

                    JSONObject posJsonObject = (JSONObject) postResults.get(i);

                    JSONArray mySpeakersJsonArray = (JSONArray) posJsonObject.get(JSON.MY_SPEAKERS);
                    JSONArray ratingJsonArray = (JSONArray) posJsonObject.get(JSON.RATING);
                    JSONArray notesJsonArray = (JSONArray) posJsonObject.get(JSON.NOTES);


                    if (mySpeakersJsonArray != null) {

                        for (int j = 0; j < mySpeakersJsonArray.size(); j++) {

                            Speaker speaker = m.findSpeakerByUID(mySpeakersJsonArray.get(j).toString());

                            if (speaker != null) {
                                // Clearing dirty takes the speaker out of the "dirty=1" query, so
                                // it is not uploaded again.
                                speaker.setDirty(false);
                                speaker.setRecordDirty(true);
                            }
                        }
                    }

                    if (ratingJsonArray != null) {


                        for (int k = 0; k < ratingJsonArray.size(); k++) {
                            JSONObject ratingJsonObject = (JSONObject) ratingJsonArray.get(k);
                            String speakerUid = (String) ratingJsonObject.get(JSON.SPEAKER_UID);
                            String sessionUid = (String) ratingJsonObject.get(JSON.SESSION_UID);
                            // Ratings are looked up by speaker and session together, the same pair
                            // they were sent with.
                            SpeakerRating speakerRating = m.findSpeakerRatingBySpeakerSessionUid(speakerUid, sessionUid);
                            if (speakerRating != null) {
                                speakerRating.setDirty(false);
                                speakerRating.setRecordDirty(true);
                            }
                        }
                    }

                    if (notesJsonArray != null) {
                        for (int l = 0; l < notesJsonArray.size(); l++) {
                            JSONObject notesJsonObject = (JSONObject) notesJsonArray.get(l);
                            String speakerUid = (String) notesJsonObject.get(JSON.SPEAKER_UID);
                            String sessionUid = (String) notesJsonObject.get(JSON.SESSION_UID);
                            // Notes are matched by the same speaker and session pair; a pair with
                            // no local note is skipped.
                            SpeakerNote speakerNote = m.findSpeakerNotesBySpeakerSessionUid(speakerUid, sessionUid);
                            if (speakerNote != null) {
                                speakerNote.setDirty(false);
                                speakerNote.setRecordDirty(true);
                            }
                        }
                    }

                }

                m.save();
            }


            try {
                // A missing updateId leaves the stored id unchanged; a value that is not a Long
                // makes the cast throw, and the catch below absorbs it.
                Long updateId = (Long) results.get(JSON.UPDATE_ID);
                if (updateId != null) {
                    // Kept as a string and persisted, so the constructor of the next instance
                    // picks it up.
                    setLastUpdateId(updateId + "");
                    saveLastUpdateId();
                }
            } catch (Exception e) {
                // update id is optional; failures here are ignored
            }

        }

    }

    @Override
    public void execute() {
        buildPostData();
        if (getPostData().size() > 0) {
            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        buildPostData();
        if (getPostData().size() > 0) {
            super.executeInSameThread();
        }
    }

}
