package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionNote;
import com.dranovio.attendee.models.SessionRating;
import com.dranovio.attendee.models.Session_x_Session_Relation;
import com.dranovio.attendee.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SessionFlagsWebAction extends AuthenticatedWebAction {
    private static boolean hasExecuted;

    public static boolean hasExecuted() {
        return hasExecuted;
    }

    /**
     * Key names for both the outgoing post and the incoming response.
     */
    private static final class JSON {
        public static final String UPDATE_ID = "updateId";
        public static final String SESSION_UID = "uid";
        public static final String CHANGES = "changes";
        public static final String NOTES = "notes";
        public static final String RATING = "rating";
        public static final String RATE = "rate";
        public static final String MYSESSIONS = "mySessions";
        public static final String SHOW_CODE = "showCode";
        public static final String POST_RESULTS = "postResults";
        public static final String AUTO_GEN = "autogen";
        public static final String EVENT_ID = "eventId";

    }

    public SessionFlagsWebAction() {
        setAction("sessionsFlagsV2.0_ASPS.jsp");
        // The saved id is applied only when one exists, so the request carries the point the
        // previous sync reached.
        if (savedLastUpdateId() != null) {
            setLastUpdateId(savedLastUpdateId());
        }
        hasExecuted = false;
    }

    // check for dirty records
    List<Session> updatedSession;
    /**
     * Reassigned for every show in buildPostData, so after it returns these hold only the last
     * show's query results.
     */
    List<SessionRating> updatedSessionRatings;
    List<SessionNote> updatedSessionNotes;

    // builds post

    private void buildPostData() {
        Map<String, Object> post = new HashMap<String, Object>();
        List<Map<String, Object>> changes = new ArrayList<Map<String, Object>>();

        // Each show gets its own entry in "changes", and only if it has at least one dirty note or
        // rating.
        for (Show show : ManagedObjectContext.getInstance().getAllShows()) {
            Map<String, Object> showChanges = new HashMap<String, Object>();
            // Appended to the store predicate. A show code of "ABC" gives "dirty=1 showCode=ABC";
            // an empty code leaves plain "dirty=1", which is not narrowed to this show.
            String showCodeQuery = "";
            if (!TextUtils.isEmpty(show.getShowCode())) {
                showCodeQuery = " showCode=" + show.getShowCode();
            }

            // get all the dirtyNotes
            updatedSessionNotes = ManagedObjectContext.getInstance().getAllSessionNotesThatMatchPredicate("dirty=1" + showCodeQuery, null, false);
            if (updatedSessionNotes.size() > 0) {
                List<Map<String, Object>> sessionNotesArray = new ArrayList<Map<String, Object>>();

                for (SessionNote sessionNote : updatedSessionNotes) {
                    Map<String, Object> sessionNotes = new HashMap<String, Object>();
                    // Each note entry carries the note body and its session uid; ratings below
                    // carry the rate and the session uid.
                    sessionNotes.put(JSON.NOTES, sessionNote.getBody());
                    sessionNotes.put(JSON.SESSION_UID, sessionNote.getSessionUID());


                    sessionNotesArray.add(sessionNotes);
                }
                showChanges.put(JSON.NOTES, sessionNotesArray);
            }


            // get all dirty rates
            updatedSessionRatings = ManagedObjectContext.getInstance().getAllSessionRatingsThatMatchPredicate("dirty=1" + showCodeQuery, null, false);
            if (updatedSessionRatings.size() > 0) {

                List<Map<String, Object>> sessionRatingsArray = new ArrayList<Map<String, Object>>();

                for (SessionRating sessionRating : updatedSessionRatings) {
                    Map<String, Object> ratings = new HashMap<String, Object>();

                    ratings.put(JSON.RATE, sessionRating.getRating());
                    ratings.put(JSON.SESSION_UID, sessionRating.getSessionUID());

                    sessionRatingsArray.add(ratings);

                }

                showChanges.put(JSON.RATING, sessionRatingsArray);
            }
            // add to the change
            if (updatedSessionRatings.size() > 0 || updatedSessionNotes.size() > 0) {
                // A null show code is sent as an empty string; the show's uid goes out as the
                // event id.
                showChanges.put(JSON.SHOW_CODE, show.getShowCode() != null ? show.getShowCode() : "");
                showChanges.put(JSON.EVENT_ID, show.getUid());

                changes.add(showChanges);
            }
        }

        // The "changes" key is always put, even with an empty list.
        post.put("changes", changes);
        setPostData(post);
    }

    @Override
    public void setResultsData(Object data) {
        JSONObject results = (JSONObject) data;

        // results is cast and read without a null check, so the response body must be a JSON
        // object.
        JSONArray changes = (JSONArray) results.get(JSON.CHANGES);
        JSONArray postResults = (JSONArray) results.get(JSON.POST_RESULTS);

        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Session session;
        //boolean value to check if the changes has been received from the server.
        boolean hasUpdates = false;

        if (changes != null) {
            for (int k = 0; k < changes.size(); k++) {
                JSONObject changesJsonObj = (JSONObject) changes.get(k);

                JSONArray notes = (JSONArray) changesJsonObj.get(JSON.NOTES);
                JSONArray rating = (JSONArray) changesJsonObj.get(JSON.RATING);
                JSONArray mySessions = (JSONArray) changesJsonObj.get(JSON.MYSESSIONS);

                if (mySessions != null && mySessions.size() > 0) {
                    hasUpdates = true;
                    for (int i = 0; i < mySessions.size(); i++) {
                        JSONObject u = (JSONObject) mySessions.get(i);
                        JSONArray autoGen = (JSONArray) u.get(JSON.AUTO_GEN);
                        String uid = (String) u.get(JSON.SESSION_UID);

                        // Entries for session uids not stored locally are skipped entirely.
                        if (Session.exists(context, uid)) {
                            session = Session.getSession(context, uid, AttendeeApp.getCurrentShow());
                            // "mine" has no presence check and must be present; "eligibleToAdd" is
                            // optional and defaults to false.
                            session.setMine((Boolean) u.get("mine"));

                            boolean eligibleToAdd = false;
                            if ((Boolean) u.get("eligibleToAdd") != null) {
                                eligibleToAdd = (Boolean) u.get("eligibleToAdd");
                            }
                            session.setEligibleToAdd(eligibleToAdd);
                            session.setDependentId((String) u.get("dependentId"));

                            // Cost arrives as a string. "12.5" sets 12.5, "NaN" parses but is
                            // skipped, and unparsable text is ignored, leaving the previous cost.
                            String cost = ((String) u.get("cost"));
                            if (cost != null) {
                                try {
                                    double value = Double.parseDouble(cost);
                                    if (!Double.isNaN(value))
                                        session.setCost(value);
                                } catch (NumberFormatException e) {

                                }
                            }

                            // Only a non-empty autogen list replaces links. The session's stored
                            // relations are deleted, then one row with relationship code "A" is
                            // added per entry, e.g. uid s1 with ["s2","s3"] yields s1→s2 and
                            // s1→s3.
                            if (autoGen != null && autoGen.size() > 0) {
                                if(!TextUtils.isEmpty(uid)) {
                                    context.save();
                                    // delete saved data  in sessionXsession  entity related to this uid
                                    for (Session_x_Session_Relation sessionXSession : context.findAutoGenIdsBySessionUid(uid)) {
                                        context.deleteObject(sessionXSession);
                                        context.save();
                                    }
                                }
                                for (int j = 0; j < autoGen.size(); j++) {
                                    Session_x_Session_Relation sessionXSessionRelation = Session_x_Session_Relation.getSession_x_Session_Relation(context);
                                    sessionXSessionRelation.setSession1Uid(uid);
                                    sessionXSessionRelation.setSession2Uid((String) autoGen.get(j));
                                    sessionXSessionRelation.setRelationshipCode("A");
                                    sessionXSessionRelation.setRecordDirty(true);
                                    context.save();
                                }
                            }

                            session.setRecordDirty(true);
                        }
                    }
                }


                // Server notes only update a note already stored for that session, and an empty
                // body is ignored. No new note record is created here.
                if (notes != null && notes.size() > 0) {
                    hasUpdates = true;
                    for (int i = 0; i < notes.size(); i++) {
                        JSONObject noteJsonObj = (JSONObject) notes.get(i);

                        String uid = (String) noteJsonObj.get(JSON.SESSION_UID);
                        String note = (String) noteJsonObj.get(JSON.NOTES);

                        SessionNote sessionNote = context.findSessionNotesBySessionUid(uid);
                        if (sessionNote != null && !TextUtils.isEmpty(note)) {
                            sessionNote.setBody(note);
                            sessionNote.setRecordDirty(true);
                            session = context.findSessionByUID(uid);
                            if (session != null) {
                                session.setIsNoteAdded(true);
                                session.setRecordDirty(true);
                            }
                        }


                    }
                }

                // Likewise, only existing ratings are updated. The rate is read as a Long and
                // narrowed to int, so it must be present whenever a local rating exists for the
                // uid.
                if (rating != null && rating.size() > 0) {
                    hasUpdates = true;
                    for (int i = 0; i < rating.size(); i++) {
                        JSONObject rateJsonObj = (JSONObject) rating.get(i);
                        String uid = (String) rateJsonObj.get(JSON.SESSION_UID);
                        Long rate = (Long) rateJsonObj.get(JSON.RATE);
                        SessionRating sessionRating = context.findSessionRatingBySessionUid(uid);
                        if (sessionRating != null) {

                            sessionRating.setRating(rate.intValue());
                            sessionRating.setRecordDirty(true);
                            session = context.findSessionByUID(uid);
                            if (session != null) {
                                session.setIsRateAdded(true);
                                session.setRecordDirty(true);
                            }
                        }
                    }
                }

            }
            // A single save covers the note and rating edits. The first two intents go through
            // AttendeeApp.sendNotification, the third as a plain broadcast on the application
            // context.
            context.save();
            hasExecuted = true;
            if (hasUpdates) {
                Intent intent = new Intent("com.dranovio.attendee.SESSIONS_UPDATED");

                AttendeeApp.sendNotification(intent);
                AttendeeApp.sendNotification(new Intent(
                        "com.dranovio.attendee.SCHEDULE_UPDATED"));
                Intent intentGlobal = new Intent("com.dranovio.attendee.ACTION_MULTIPLE_EVENTS_ADDED");
                AttendeeApp.getContext().sendBroadcast(intentGlobal);
            }
        }


        // postResults lists the session uids whose notes and ratings the server accepted. Clearing
        // dirty stops the "dirty=1" query in buildPostData from sending them again; setRecordDirty
        // marks the change to be saved.
        if (postResults != null) {
            for (int i = 0; i < postResults.size(); i++) {
                JSONObject posJsonObject = (JSONObject) postResults.get(i);
                JSONArray ratingJsonArray = (JSONArray) posJsonObject.get(JSON.RATING);
                JSONArray notesJsonArray = (JSONArray) posJsonObject.get(JSON.NOTES);

                if (ratingJsonArray != null) {
                    for(int k=0; k< ratingJsonArray.size(); k++) {
                        SessionRating sessionRating = context.findSessionRatingBySessionUid(ratingJsonArray.get(k).toString());
                        if(sessionRating != null) {
                            sessionRating.setDirty(false);
                            sessionRating.setRecordDirty(true);
                        }
                    }
                }

                if (notesJsonArray != null) {
                    for(int l = 0; l < notesJsonArray.size(); l++) {
                        SessionNote sessionNote = context.findSessionNotesBySessionUid(notesJsonArray.get(l).toString());
                        if(sessionNote != null) {
                            sessionNote.setDirty(false);
                            sessionNote.setRecordDirty(true);
                        }
                    }
                }
            }
            context.save();
        }


        try {
            // A missing updateId is skipped. A non-Long value is caught and logged, and the
            // saved id stays as it was.
            if (results.get(JSON.UPDATE_ID) != null) {
                setLastUpdateId((Long) results.get(JSON.UPDATE_ID) + "");
                saveLastUpdateId();
            }
        } catch (Exception e) {
            Log.e("V3", "check out the type of lastUpdateId in: "
                    + SessionFlagsWebAction.class.getSimpleName());
        }
    }

    @Override
    public void execute() {
        // The post is rebuilt on every call, so edits made since the last run are included.
        buildPostData();
        if (getPostData().size() > 0) {

            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        // Same gate as execute, but the request runs on the calling thread.
        buildPostData();
        if (getPostData().size() > 0)
            super.executeInSameThread();
    }
}
