/*
 * Applies an incremental session feed to the local object store. setResultsData walks each element
 * of the response's sessions array and applies its adds, then its updates, then its deletes. Adds
 * and updates go through sessionFromJSON, which overwrites one Session's fields and rebuilds its
 * credit hours and conflict relations. After each element it stores the top-level update id for
 * the next request, saves, sets the static hasExecuted flag and sends a sessions-updated
 * notification. The constructor restores the saved update id before any request is made.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionHandout;
import com.dranovio.attendee.models.Session_CreditHours;
import com.dranovio.attendee.models.Session_x_Session_Relation;
import com.dranovio.attendee.models.Speaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SessionListWebAction extends NativeWebAction {

    /**
     * Static, so once any response with a sessions array has been applied in this process, it
     * stays true for every later instance.
     */
    private static boolean hasExecuted = false;
    private static List<Speaker> speakersForSession = new ArrayList<Speaker>();

    /**
     * Lets other code check whether a session list has been applied at least once since the class
     * was loaded.
     */
    public static boolean hasExecuted() {
        return hasExecuted;
    }

    public SessionListWebAction() {
        super();
        setAction("sessionsListV2.0.jsp");
        // isAppVersionUpdated returns a Boolean that may be null. The saved id is restored only on
        // an explicit false, so after an app update, or when that state is unknown, the request
        // carries no stored update id.
        if (AttendeeApp.isAppVersionUpdated() != null && !AttendeeApp.isAppVersionUpdated()) {
            String id = savedLastUpdateId();
            if (id != null) {
                setLastUpdateId(id);
            }
        }
    }

    @Override
    public void setResultsData(Object resultsData) {
        JSONObject results = (JSONObject) resultsData;
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        // When the sessions key is absent, nothing is changed, saved or announced, and hasExecuted
        // keeps its value.
        JSONArray sessions = (JSONArray) results.get(JSON.SESSIONS);

        if (null != sessions) {
            Log.d("V3", "**** Added SessionList: " + sessions);
            for (int k=0; k<sessions.size(); k++) {
                JSONObject sessionsJsonObj = (JSONObject) sessions.get(k);
                JSONArray adds = (JSONArray) sessionsJsonObj.get(JSON.ADDS);
                JSONArray updates = (JSONArray) sessionsJsonObj.get(JSON.UPDATES);
                JSONArray deletes = (JSONArray) sessionsJsonObj.get(JSON.DELETES);

                // Each list counts only when it is present and non-empty. An element whose three
                // arrays are all empty applies nothing and skips the final save, but it still
                // records the update id and sends the notification.
                boolean hasAdds = adds != null && !adds.isEmpty();
                boolean hasUpdates = updates != null && !updates.isEmpty();
                boolean hasDeletes = deletes != null && !deletes.isEmpty();

                if (hasAdds) {
                    for (int i = 0; i < adds.size(); i++) {
                        sessionFromJSON(context, (JSONObject) adds.get(i));
                    }
                    // The context is saved before the scan below. That scan walks every session in
                    // the context, not only this batch, and marks the session named by each
                    // child's parentUid as a parent; a parentUid with no matching session is
                    // ignored.
                    context.save();
                    for (Session session : context.getAllSessions()) {
                        if (!TextUtils.isEmpty(session.getParentUid())) {
                            Session parentSession = context.findSessionByUID(session.getParentUid());
                            if (parentSession != null) {
                                parentSession.setIsParent(true);
                                parentSession.setRecordDirty(true);
                            }
                        }
                    }
                }

                if (hasUpdates) {
                    for (int i = 0; i < updates.size(); i++) {
                        sessionFromJSON(context, (JSONObject) updates.get(i));
                    }
                }

                // Deletes are bare uid strings rather than objects, and a uid with no local
                // session is skipped without error.
                if (hasDeletes) {
                    for (int i = 0; i < deletes.size(); i++) {
                        String uid = (String) deletes.get(i);
                        Session session = context.findSessionByUID(uid);
                        if (session != null) context.deleteObject(session);
                    }
                }

                // The update id is read from the top-level results, not from the element. A
                // missing value leaves the saved id as it was.
                if (results.get(JSON.UPDATE_ID) != null) {
                    setLastUpdateId((Long) results.get(JSON.UPDATE_ID) + "");
                    saveLastUpdateId();
                }
                // sessionFromJSON already saves after each record, so this save persists the
                // parent flags set above and the deletions.
                if (hasAdds || hasUpdates || hasDeletes)
                    context.save();
                // The flag is set and the notification sent once per element of the sessions
                // array, so a response with two elements notifies twice.
                hasExecuted = true;
                AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.SESSIONS_UPDATED"));
            }
        }
    }

    /**
     * Applies one session record to the Session that Session.getSession returns for its uid and
     * the current show, then saves. The record must carry datetime, duration, uid, isParentPrimary
     * and isSoldOut, while exclude falls back to false when absent. Text fields that are empty or
     * missing keep their stored value, except name, which becomes "". Credit hours and conflicts
     * are replaced in full when their arrays are present; handouts are only added to, and this
     * method removes none.
     */
    private static Session sessionFromJSON(ManagedObjectContext context, JSONObject json) {
        context.findShowByUID(SettingsManager.getInstance().getValidEventIds());
        String cost = (String) json.get("cost");
        Long datetime = (Long) json.get("datetime");
        String description = (String) json.get("description");
        Long duration = (Long) json.get("duration");
        // The end time is start plus duration in the same units: a datetime of 1000 with a
        // duration of 500 gives 1500, which is later converted with AttendeeCalendar.getDate just
        // like the start.
        Long endDatetime = datetime + duration;
        String imageURL = (String) json.get("image");
        String location = (String) json.get("location");
        String name = (String) json.get("name");
        String type = (String) json.get("type");
        String alertmessage = (String) json.get("alertMessage");
        String alerttitle = (String) json.get("alertTitle");
        JSONArray conflicts = (JSONArray) json.get("conflict");
        JSONArray sessionEvals = (JSONArray) json.get("sessionEval");
        JSONArray handouts = (JSONArray) json.get("handouts");
        JSONArray creditHours = (JSONArray) json.get("creditHours");
        String uid = (String) json.get("uid");
        String parentUid = (String) json.get("parentUid");
        boolean isParentPrimary = (Boolean) json.get("isParentPrimary");
        // The uid is trimmed before use, so " S12 " and "S12" resolve to the same session, the
        // same credit rows and the same conflict relations.
        uid = uid.trim();
        boolean isSoldOut = (Boolean) json.get("isSoldOut");
        boolean excludeFromAllSessions = false;
        if (json.get("exclude") != null)
            excludeFromAllSessions = (Boolean) json.get("exclude");
        String showCode = ((String) json.get("showCode"));

        Session session = Session.getSession(context, uid, AttendeeApp.getCurrentShow());
        if (!TextUtils.isEmpty(description))
            session.setDescription(description);
        if (!TextUtils.isEmpty(imageURL))
            session.setImageURL(imageURL);
        if (!TextUtils.isEmpty(location))
            session.setLocation(location);
        if (!TextUtils.isEmpty(name))
            session.setName(name);
        else
            session.setName("");
        if (!TextUtils.isEmpty(type))
            session.setType(type);
        if (!TextUtils.isEmpty(alertmessage))
            session.setAlertmessage(alertmessage);
        if (!TextUtils.isEmpty(alerttitle))
            session.setAlerttitle(alerttitle);
        session.setExcludeFromAllSessions(excludeFromAllSessions);
        session.setIsSoldOut(isSoldOut);

        if (!TextUtils.isEmpty(showCode))
            session.setShowCode(showCode);
        if (null != datetime) {
            session.setDateTime(AttendeeCalendar.getDate(datetime));
            // The display string shows weekday, abbreviated month, two-digit day and four-digit
            // year in US English. It uses the calendar's time zone, so it follows the event's
            // local date rather than the device's.
            SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
            sdf.setTimeZone(AttendeeCalendar.getTimeZone());
            session.setDateString(sdf.format(session.getDateTime()));
        }
        if (null != endDatetime)
            session.setEndDateTime(AttendeeCalendar.getDate(endDatetime));
        if (null != duration)
            session.setDuration(duration);
        // This runs after the optional type assignment. A session that has never had a type gets
        // the placeholder, while one with a stored type keeps it when the record's type is empty.
        if (TextUtils.isEmpty(session.getType()))
            session.setType("Unkown Type");

        // cost arrives as text. "12.50" stores 12.5, "abc" throws and leaves the stored cost
        // unchanged, and "NaN" parses but is skipped by the check.
        if (null != cost) {
            try {
                double value = Double.parseDouble(cost);
                if (!Double.isNaN(value)) {
                    session.setCost(value);
                } 
            } catch (NumberFormatException e) {}
        }
        // Every imported record unhides its session, whatever hidden state it had locally.
        session.setHidden(false);

        // An empty sessionEval array clears the value to "", and a non-empty one keeps only its
        // first entry. A missing key leaves the stored value alone.
        if (null != sessionEvals) {
            if (sessionEvals.size() < 1) {
                session.setSessionEval("");

            } else if (sessionEvals.size() > 0) {
                session.setSessionEval((String) sessionEvals.get(0));
            }
        }
        if (null != handouts) {
            for (int i = 0; i < handouts.size(); i++) {
                JSONObject jsonObject = (JSONObject) handouts.get(i);
                // Handouts are keyed by their own uid. Name, target and dirty flag are overwritten
                // on each import before the handout is attached to the session.
                SessionHandout sessionHandout = SessionHandout.getSessionHandout(context,
                        (String) jsonObject.get("uid"));
                sessionHandout.setName((String) jsonObject.get("name"));
                sessionHandout.setTarget((String) jsonObject.get("target"));
                sessionHandout.setRecordDirty(true);
                session.addHandout(sessionHandout);
            }
        }
        if (null != creditHours) {
            // Existing credit rows for this uid are deleted, with a save after each, before the
            // new set is built. The array therefore fully replaces them, and an empty array leaves
            // the session with none.
            List<Session_CreditHours> creditCodeList = context.findSession_CreditHoursByUid(uid);
            for (Session_CreditHours sessionCredit : creditCodeList) {
                context.deleteObject(sessionCredit);
                context.save();
            }
            for (int i = 0; i < creditHours.size(); i++) {
                // Each entry has the form "label|value" and is split on a literal pipe, which is
                // escaped because split takes a regex. "CEU|1.5" gives label CEU and value 1.5,
                // while "CEU" alone gives value "".
                String[] credit = ((String) creditHours.get(i)).split("\\|");
                Session_CreditHours sessionCreditHours = Session_CreditHours
                        .getSessionCreditHours(context, uid);
                sessionCreditHours.setCreditLabel(credit[0]);
                if (null!=credit && credit.length>1)
                    sessionCreditHours.setCreditValue(credit[1]);
                else
                    sessionCreditHours.setCreditValue("");
                sessionCreditHours.setRecordDirty(true);
            }
        }
        if (conflicts != null) {
            // Conflicts use the same replace-all approach as credit hours. Old relations for this
            // uid are deleted first, then one relation coded "C" is created per uid in the
            // conflict array, with this session as Session1.
            List<Session_x_Session_Relation> sessionsconflicts = context.findConflictIdsBySessionUid(uid);
            for (Session_x_Session_Relation sessionXSession : sessionsconflicts) {
                context.deleteObject(sessionXSession);
                context.save();
            }
            for (int i = 0; i < conflicts.size(); i++) {
                Session_x_Session_Relation sessionXSessionRelation =
                        Session_x_Session_Relation.getSession_x_Session_Relation(context);
                sessionXSessionRelation.setSession1Uid(uid);
                sessionXSessionRelation.setSession2Uid((String) conflicts.get(i));
                sessionXSessionRelation.setRelationshipCode("C");
            }
        }
        // Parent fields are written last. After adds, setResultsData reads parentUid across all
        // sessions to mark parents.
        session.setIsParentPrimary(isParentPrimary);
        session.setParentUid(parentUid);
        session.setRecordDirty(true);
        context.save();
        return session;
    }

    /**
     * Key names read from the top level of the response; the per-session keys are written inline
     * in sessionFromJSON.
     */
    private static class JSON {
        public static final String SESSIONS = "sessions";
        public static final String UPDATE_ID = "updateId";
        
        public static final String ADDS = "adds";
        public static final String UPDATES = "updates";
        public static final String DELETES = "deletes";
    }
}
