// Stand-in for the show organiser's per-user actions: the user's flags on sessions, speakers,
// exhibitors and products, notes, ratings, appointments, contact-me requests, booth visits, message
// read flags, tracked coordinates, receiver ids and push registrations. What a user posts is kept and handed back by the
// next list or flags request whose lastUpdateId is older.
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Data.str;
import static stubserver.WebService.list;
import static stubserver.WebService.number;
import static stubserver.WebService.obj;

final class Flags {

    private Flags() {
    }

    static void register(Map<String, WebService.Action> actions, final Data data) {
        actions.put("/sessionsFlagsV2.0_ASPS.jsp", r -> user(data, r) == null ? denied() : sessionFlags(data, r));
        actions.put("/setSessionFlagsV2.0_ASPS.jsp", r -> user(data, r) == null ? denied() : setSessionFlags(data, r));
        actions.put("/speakersFlagsV2.0.jsp", r -> user(data, r) == null ? denied() : speakerFlags(data, r));
        actions.put("/exhibitorFlags.jsp", r -> user(data, r) == null ? denied() : exhibitorFlags(data, r));
        actions.put("/setExhibitorFlags.jsp", r -> user(data, r) == null ? denied() : setExhibitorFlags(data, r));
        actions.put("/exhibitorNotes.jsp", r -> user(data, r) == null ? denied() : obj("updateId", data.stamp(),
                "changes", out(data.since(user(data, r), "exhibitorNote", r.lastUpdateId()))));
        actions.put("/setExhibitorNotes.jsp", r -> user(data, r) == null ? denied() : obj("ids", store(data, r, "changes", "exhibitorNote", "uid")));
        actions.put("/exhContactME.jsp", r -> user(data, r) == null ? denied() : obj("updateId", data.stamp(),
                "contactMEs", out(data.since(user(data, r), "contactMe", r.lastUpdateId()))));
        actions.put("/setExhContactME.jsp", r -> user(data, r) == null ? denied() : obj("ids", dated(data, user(data, r), "contactMe", r.array("contactME"))));
        actions.put("/exhibitorVisits.jsp", r -> user(data, r) == null ? denied() : obj("updateId", String.valueOf(data.stamp()),
                "visits", out(data.since(user(data, r), "visit", r.lastUpdateId()))));
        actions.put("/exhLeadRetrievalTracking.jsp", r -> user(data, r) == null ? denied() : leadRetrieval(data));
        actions.put("/setExhUrlTracking.jsp", r -> {
            data.put(Data.key(data.user(r.params)), "urlTracking", String.valueOf(data.stamp()), r.params);
            return obj("success", 1L);
        });
        actions.put("/npsFlags.jsp", r -> user(data, r) == null ? denied() : productFlags(data, r));
        actions.put("/appointmentsList.jsp", r -> user(data, r) == null ? denied() : appointments(data, r));
        actions.put("/setAppointments.jsp", r -> user(data, r) == null ? denied() : setAppointments(data, r));
        actions.put("/broadcastMsgFromShow.jsp", r -> messages(data, r));
        actions.put("/broadcastMsgFlags.jsp", r -> user(data, r) == null ? denied() : obj("updateId", String.valueOf(data.stamp()),
                "changes", out(data.since(user(data, r), "message", r.lastUpdateId()))));
        actions.put("/setBroadcastMsgFlags.jsp", r -> user(data, r) == null ? denied() : obj("ids", store(data, r, "changes", "message", "uid")));
        actions.put("/setUserCoordinates.jsp", r -> {
            JSONArray coordinates = r.array("UserCoordinates");
            String who = Data.key(data.user(r.params)) + "/" + r.str("receiverId");
            for (Object c : coordinates)
                data.put(who, "coordinates", String.valueOf(data.stamp()), (JSONObject) c);
            return obj("success", 1L, "updateCount", (long) coordinates.size());
        });
        actions.put("/push", r -> {
            // the push server's device registrations (GCM ids), from ServerUtilities
            String who = Data.key(data.user(r.params));
            if ("unregister".equals(r.str("action")))
                data.remove(who, "gcmRegistration", r.str("regId"));
            else
                data.put(who, "gcmRegistration", r.str("regId"), obj("regId", r.str("regId"), "device_platform", r.str("device_platform")));
            return obj("success", 1L);
        });
        actions.put("/receiverIdUpdate.jsp", r -> {
            data.put(str(r.params.get("token")), "receiverId", r.str("receiverId"),
                    obj("receiverId", r.str("receiverId"), "device_platform", r.str("device_platform"), "eventId", r.str("eventId")));
            return obj("postResults", obj("success", 1L));
        });
    }

    /** The store key of the signed-in user the request names, or null when it names none. */
    static String user(Data data, WebService.Request r) {
        JSONObject user = data.user(r.params);
        return user == null ? null : Data.key(user);
    }

    static WebService.Reply denied() {
        return WebService.Reply.error(401, "unknown token");
    }

    /** Records as sent, without their stamps. */
    static JSONArray out(List<JSONObject> records) {
        List<Object> list = new ArrayList<>();
        for (JSONObject record : records) {
            JSONObject copy = (JSONObject) record.clone();
            copy.remove("stamp");
            list.add(copy);
        }
        return list(list);
    }

    /** Keeps each posted object of a list under its id; answers the ids. */
    static JSONArray store(Data data, WebService.Request r, String name, String kind, String idKey) {
        String user = user(data, r);
        List<Object> ids = new ArrayList<>();
        for (Object o : r.array(name)) {
            String id = str(((JSONObject) o).get(idKey));
            data.put(user, kind, id, (JSONObject) o);
            ids.add(id);
        }
        return list(ids);
    }

    /** Keeps the first date an id was sent on ({id, date}); answers the ids. */
    static JSONArray dated(Data data, String user, String kind, JSONArray ids) {
        for (Object id : ids)
            if (data.get(user, kind, str(id)) == null)
                data.put(user, kind, str(id), obj("id", str(id), "date", System.currentTimeMillis()));
        return ids;
    }

    // ---- sessions and speakers ----------------------------------------------------------------

    private static Object sessionFlags(Data data, WebService.Request r) {
        String user = user(data, r);
        JSONObject attendee = data.user(r.params);
        List<Object> notes = new ArrayList<>();
        List<Object> ratings = new ArrayList<>();
        for (Object c : r.array("changes")) {
            JSONObject change = (JSONObject) c;
            for (Object n : array(change, "notes")) {
                String uid = str(((JSONObject) n).get("uid"));
                data.put(user, "sessionNote", uid, obj("uid", uid, "notes", ((JSONObject) n).get("notes")));
                notes.add(uid);
            }
            for (Object n : array(change, "rating")) {
                String uid = str(((JSONObject) n).get("uid"));
                data.put(user, "sessionRating", uid, obj("uid", uid, "rate", number(((JSONObject) n).get("rate"))));
                ratings.add(uid);
            }
        }
        long updateId = data.stamp();
        List<Object> mine = new ArrayList<>();
        if (Content.fresh(data, r)) {
            // a first request lists every session with its flag and whether the registration includes it
            for (Object s : data.sessions) {
                JSONObject record = data.get(user, "session", (String) ((JSONObject) s).get("uid"));
                mine.add(obj("uid", ((JSONObject) s).get("uid"), "mine", record != null && Boolean.TRUE.equals(record.get("mine")),
                        "eligibleToAdd", eligible(attendee, (JSONObject) s)));
            }
        } else {
            for (JSONObject record : data.since(user, "session", r.lastUpdateId()))
                mine.add(obj("uid", record.get("uid"), "mine", record.get("mine"),
                        "eligibleToAdd", eligible(attendee, Data.byKey(data.sessions, "uid", record.get("uid")))));
        }
        JSONObject changes = Content.group(data, "mySessions", list(mine));
        changes.put("notes", out(data.since(user, "sessionNote", r.lastUpdateId())));
        changes.put("rating", out(data.since(user, "sessionRating", r.lastUpdateId())));
        return obj("updateId", updateId, "changes", list(changes),
                "postResults", list(obj("notes", list(notes), "rating", list(ratings))));
    }

    /** A session is open to the registration types that it lists, to all when it lists none. */
    private static boolean eligible(JSONObject attendee, JSONObject session) {
        JSONArray regTypes = session == null ? null : (JSONArray) session.get("regTypes");
        return regTypes == null || regTypes.contains(attendee.get("regtype_evtcode"));
    }

    /** Adds or removes sessions of the user's schedule; a sold-out session cannot be added. */
    private static Object setSessionFlags(Data data, WebService.Request r) {
        String user = user(data, r);
        List<Object> ids = new ArrayList<>();
        List<Object> errors = new ArrayList<>();
        for (Object c : r.array("changes")) {
            String uid = str(((JSONObject) c).get("uid"));
            boolean mine = Long.valueOf(1).equals(number(((JSONObject) c).get("mine")));
            JSONObject session = Data.byKey(data.sessions, "uid", uid);
            if (mine && session != null && Boolean.TRUE.equals(session.get("isSoldOut"))) {
                errors.add(obj("code", uid, "description", "This session is sold out."));
            } else {
                data.put(user, "session", uid, obj("uid", uid, "mine", mine));
                ids.add(uid);
            }
        }
        JSONObject answer = obj("ids", list(ids));
        if (!errors.isEmpty())
            answer.put("error", list(errors));
        return answer;
    }

    private static Object speakerFlags(Data data, WebService.Request r) {
        String user = user(data, r);
        List<Object> speakers = new ArrayList<>();
        List<Object> notes = new ArrayList<>();
        List<Object> ratings = new ArrayList<>();
        for (Object c : r.array("changes")) {
            JSONObject change = (JSONObject) c;
            for (Object s : array(change, "mySpeakers")) {
                String uid = str(((JSONObject) s).get("spk_uid"));
                data.put(user, "speaker", uid, obj("uid", uid, "mine", Long.valueOf(1).equals(number(((JSONObject) s).get("mine")))));
                speakers.add(uid);
            }
            for (Object n : array(change, "notes")) {
                JSONObject note = (JSONObject) n;
                data.put(user, "speakerNote", note.get("spk_uid") + "|" + note.get("ses_uid"),
                        obj("spk_uid", note.get("spk_uid"), "ses_uid", note.get("ses_uid"), "notes", note.get("notes")));
                notes.add(obj("spk_uid", note.get("spk_uid"), "ses_uid", note.get("ses_uid")));
            }
            for (Object n : array(change, "rating")) {
                JSONObject rating = (JSONObject) n;
                data.put(user, "speakerRating", rating.get("spk_uid") + "|" + rating.get("ses_uid"),
                        obj("spk_uid", rating.get("spk_uid"), "ses_uid", rating.get("ses_uid"), "rate", number(rating.get("rate"))));
                ratings.add(obj("spk_uid", rating.get("spk_uid"), "ses_uid", rating.get("ses_uid")));
            }
        }
        long updateId = data.stamp();
        JSONObject changes = Content.group(data, "mySpeakers", out(data.since(user, "speaker", r.lastUpdateId())));
        changes.put("notes", out(data.since(user, "speakerNote", r.lastUpdateId())));
        changes.put("rating", out(data.since(user, "speakerRating", r.lastUpdateId())));
        return obj("updateId", updateId, "changes", list(changes),
                "postResults", list(obj("mySpeakers", list(speakers), "notes", list(notes), "rating", list(ratings))));
    }

    // ---- exhibitors and products --------------------------------------------------------------

    private static Object exhibitorFlags(Data data, WebService.Request r) {
        String user = user(data, r);
        JSONArray prematched = (JSONArray) data.user(r.params).get("prematchedExhibitors");
        long updateId = data.stamp();
        List<Object> changes = new ArrayList<>();
        for (JSONObject record : data.since(user, "exhibitor", r.lastUpdateId()))
            changes.add(obj("uid", record.get("uid"), "mine", record.get("mine"), "matchType", record.get("matchType"),
                    "prematched", prematched != null && prematched.contains(record.get("uid"))));
        for (JSONObject record : data.since(user, "gameSession", r.lastUpdateId()))
            changes.add(obj("uid", record.get("uid")));
        return obj("updateId", updateId, "changes", list(changes));
    }

    /**
     * Exhibitor flags (mine, match type; "G" for a booth visited for the game) and booth visits (kept or removed);
     * session entries (match type "G") are the sessions the user checked in to for the game.
     */
    private static Object setExhibitorFlags(Data data, WebService.Request r) {
        String user = user(data, r);
        List<Object> ids = new ArrayList<>();
        for (Object c : r.array("changes")) {
            JSONObject change = (JSONObject) c;
            String uid = str(change.get("uid"));
            if ("G".equals(change.get("matchType")) && Data.byKey(data.sessions, "uid", uid) != null) {
                if ("Y".equals(change.get("visited")))
                    data.put(user, "gameSession", uid, obj("uid", uid));
            } else {
                data.put(user, "exhibitor", uid, obj("uid", uid, "mine", Long.valueOf(1).equals(number(change.get("mine"))),
                        "matchType", change.get("matchType")));
                if ("Y".equals(change.get("visited")))
                    dated(data, user, "visit", list(uid));
                else if ("N".equals(change.get("visited")))
                    data.remove(user, "visit", uid);
            }
            ids.add(uid);
        }
        return obj("ids", list(ids));
    }

    /** Exhibitors that bought lead retrieval; nothing is bought through this stand-in. */
    private static Object leadRetrieval(Data data) {
        List<String> holders = new ArrayList<>();
        for (Object e : data.exhibitors)
            if (Boolean.TRUE.equals(((JSONObject) e).get("purchasedLeadRetrieval")))
                holders.add((String) ((JSONObject) e).get("uid"));
        return obj("updateId", data.stamp(), "orderHolders", holders.isEmpty() ? new JSONArray() : list(String.join(",", holders)));
    }

    private static Object productFlags(Data data, WebService.Request r) {
        String user = user(data, r);
        for (Object c : r.array("changes"))
            for (Object p : array((JSONObject) c, "changes")) {
                String uid = str(((JSONObject) p).get("uid"));
                data.put(user, "product", uid, obj("prod_uid", uid, "mine", Long.valueOf(1).equals(number(((JSONObject) p).get("mine")))));
            }
        JSONObject changes = Content.group(data, "myProducts", out(data.since(user, "product", null)));
        return obj("changes", list(changes));
    }

    // ---- appointments -------------------------------------------------------------------------

    private static Object appointments(Data data, WebService.Request r) {
        String user = user(data, r);
        long updateId = data.stamp();
        List<Object> exhibitor = new ArrayList<>();
        List<Object> personal = new ArrayList<>();
        for (Object a : out(data.since(user, "appointment", r.lastUpdateId())))
            ("p".equals(((JSONObject) a).get("apptType")) ? personal : exhibitor).add(a);
        return obj("updateId", updateId, "exhAppt", list(exhibitor), "psnAppt", list(personal));
    }

    /** New appointments get a uid, in the order sent; an exhibitor appointment is at its booth. */
    @SuppressWarnings("unchecked")
    private static Object setAppointments(Data data, WebService.Request r) {
        String user = user(data, r);
        List<Object> adds = new ArrayList<>();
        List<Object> updates = new ArrayList<>();
        for (Object a : r.array("adds")) {
            String uid = "APT-" + data.stamp();
            data.put(user, "appointment", uid, appointment(data, uid, (JSONObject) a));
            adds.add(uid);
        }
        for (Object a : r.array("updates")) {
            String uid = str(((JSONObject) a).get("uid"));
            data.put(user, "appointment", uid, appointment(data, uid, (JSONObject) a));
            updates.add(uid);
        }
        return obj("adds", list(adds), "updates", list(updates));
    }

    @SuppressWarnings("unchecked")
    private static JSONObject appointment(Data data, String uid, JSONObject sent) {
        JSONObject a = obj("uid", uid, "apptType", sent.get("apptType"), "desc", sent.get("desc"),
                "status", String.valueOf(number(sent.get("status"))), "location", sent.get("location"));
        if (sent.get("start_date") != null)
            a.put("start_date", number(sent.get("start_date")));
        if (sent.get("end_date") != null)
            a.put("end_date", number(sent.get("end_date")));
        if ("p".equals(sent.get("apptType"))) {
            a.put("title", sent.get("title"));
        } else {
            a.put("exhibitor", sent.get("exhibitor"));
            JSONObject exhibitor = Data.byKey(data.exhibitors, "uid", sent.get("exhibitor"));
            if ((a.get("location") == null || "".equals(a.get("location"))) && exhibitor != null)
                a.put("location", exhibitor.get("location"));
        }
        return a;
    }

    // ---- messages -----------------------------------------------------------------------------

    /**
     * The show's messages sent by now, with the user's read flags; after lastUpdateId only those
     * sent or marked since.
     */
    private static Object messages(Data data, WebService.Request r) {
        String user = user(data, r);
        Long last = r.lastUpdateId();
        long updateId = data.stamp();
        List<Object> messages = new ArrayList<>();
        for (Object m : data.messages) {
            JSONObject message = (JSONObject) m;
            long sent = (Long) message.get("datetime");
            JSONObject read = user == null ? null : data.get(user, "message", (String) message.get("uid"));
            boolean changed = Content.fresh(data, r) || sent > last || (read != null && (Long) read.get("stamp") > last);
            if (sent <= System.currentTimeMillis() && changed)
                messages.add(obj("uid", message.get("uid"), "subject", message.get("subject"), "body", message.get("body"),
                        "datetime", sent, "isRead", read != null && Boolean.TRUE.equals(read.get("isRead"))));
        }
        return obj("updateId", updateId, "messages", list(messages));
    }

    private static JSONArray array(JSONObject o, String key) {
        return o.get(key) instanceof JSONArray ? (JSONArray) o.get(key) : new JSONArray();
    }
}
