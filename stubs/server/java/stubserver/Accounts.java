// Stand-in for the show organiser's account and community actions: log-in, badge verification,
// password help, express bar code, the community profile and its photo, connections between
// attendees, the registrant list (its SQLite file and deltas) and the attendee matching scores.
// Accounts and attendees come from data/attendees.json; changes are kept in memory.
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.sqlite.SQLiteDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import static stubserver.Data.str;
import static stubserver.WebService.list;
import static stubserver.WebService.obj;

final class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void register(Map<String, WebService.Action> actions, final Data data, final WebService web) {
        actions.put("/loginV2.jsp", r -> login(data, r));
        actions.put("/sendEmailVerification.jsp", r -> sendEmailVerification(data, r));
        actions.put("/verifyEmail.jsp", r -> verifyEmail(data, r));
        actions.put("/verifyEmailCheck.jsp", r -> {
            JSONObject a = data.attendee(r.str("token"), null);
            JSONObject code = a == null ? null : data.get(Data.key(a), "verification", "code");
            boolean verified = code != null && Boolean.TRUE.equals(code.get("verified")) && code.get("code").equals(r.str("verificationCode"));
            return obj("success", verified ? obj("hasVerified", true, "token", a.get("token"), "attendeeEventId", data.eventId)
                    : obj("hasVerified", false));
        });
        actions.put("/passwordHelpStep1.jsp", r -> {
            JSONObject a = byEmail(data, r.str("email") != null ? r.str("email") : r.str("sendEmailTo"));
            return a == null ? obj("error", obj("description", "No account uses this e-mail address."))
                    : obj("success", obj("token", a.get("token")));
        });
        actions.put("/passwordHelpStep2.jsp", r -> passwordReset(data, r));
        actions.put("/passwordHelpStep3.jsp", r -> {
            JSONObject a = data.attendee(r.str("token"), null);
            JSONObject reset = a == null ? null : data.get(Data.key(a), "passwordReset", "code");
            return reset != null && reset.get("resetCode").equals(r.str("resetCode")) ? obj("success", "1")
                    : obj("error", obj("description", "The reset code does not match."));
        });
        actions.put("/passwordHelpStep4.jsp", r -> {
            JSONObject a = data.attendee(r.str("token"), null);
            JSONObject reset = a == null ? null : data.get(Data.key(a), "passwordReset", "code");
            if (reset == null || r.str("password") == null || r.str("password").isEmpty())
                return WebService.Reply.error(400, "No password reset was asked for this token.");
            synchronized (data.attendees) {
                a.put("password", r.str("password"));
            }
            data.remove(Data.key(a), "passwordReset", "code");
            return obj("success", "1");
        });
        actions.put("/ExpressBarCode.jsp", r -> {
            JSONObject a = data.attendee(r.str("token"), null);
            return obj("token", a == null ? "" : a.get("token"), "exprsBarCode", String.valueOf(a != null && Boolean.TRUE.equals(a.get("exprsBarCode"))));
        });
        actions.put("/updateCommunityProfile.jsp", r -> updateProfile(data, r));
        actions.put("/uploadProfilePic.jsp", r -> uploadPhoto(data, web, r));
        actions.put("/connectionsList.jsp", r -> connections(data, r));
        actions.put("/communityFlagsList.jsp", r -> {
            List<Object> adds = new ArrayList<>();
            for (JSONObject a : changed(data, r.lastUpdateId()))
                adds.add(obj("uid", a.get("uid"), "token", a.get("token"), "optInFlag", a.get("optInFlag"),
                        "shareContactInfoFlag", a.get("shareContactInfoFlag"), "disableFlag", false));
            return obj("success", 1L, "updateId", data.stamp(), "profileFlags", list(Content.group(data, "adds", list(adds))));
        });
        actions.put("/a2aRegistrantsListDelta.jsp", r -> {
            long updateId = data.stamp();
            List<JSONObject> changed = changed(data, r.lastUpdateId());
            return obj("success", 1L, "updateId", updateId, "hasUpdates", !changed.isEmpty(),
                    "updateInterval", data.show.get("regListDownloadInterval"), "registrants", list(registrants(data, changed)));
        });
        actions.put("/a2aGetMissingRegistrant.jsp", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (String uid : split(r.str("missingUid")))
                add(found, data.attendee(null, uid));
            for (String token : split(r.str("missingToken")))
                add(found, data.attendee(token, null));
            return obj("success", 1L, "updateId", data.stamp(), "registrants", list(registrants(data, found)));
        });
        actions.put("/a2aMatchingScores.jsp", r -> scores(data, r));
        actions.put("/resources/" + data.eventId + "/community/CSAttendeeList.db.gz", r -> attendeeList(data, r));
    }

    private static JSONObject byEmail(Data data, String email) {
        synchronized (data.attendees) {
            for (Object o : data.attendees)
                if (email != null && email.trim().equalsIgnoreCase((String) ((JSONObject) o).get("email")))
                    return (JSONObject) o;
        }
        return null;
    }

    private static String code() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    // ---- log-in and verification --------------------------------------------------------------

    /** Badge number and last name ("TOKEN_LASTNAME"), else e-mail and password ("USER_PASS", or no type). */
    private static Object login(Data data, WebService.Request r) {
        JSONObject a = null;
        if ("TOKEN_LASTNAME".equals(r.str("type"))) {
            a = data.attendee(r.str("token"), null);
            if (a != null && !((String) a.get("lastName")).equalsIgnoreCase(r.str("lastName") == null ? "" : r.str("lastName").trim()))
                a = null;
        } else if (r.str("user") != null) {
            a = byEmail(data, r.str("user"));
            if (a != null && (a.get("password") == null || !a.get("password").equals(r.str("password"))))
                a = null;
        }
        if (a == null)
            return obj("success", "0", "msg", "The e-mail address or password is not correct.");
        JSONObject reply = obj("success", "1", "token", a.get("token"), "uid", a.get("uid"),
                "name", a.get("firstName") + " " + a.get("lastName"), "attendeeEventId", data.eventId,
                "exprsBarCode", Boolean.TRUE.equals(a.get("exprsBarCode")), "hasPurchasedSMART", false,
                "reg_type_evtcode", a.get("reg_type_code"));
        for (String key : new String[]{"exhibUser", "exhibPassword", "bio", "regtype_evtcode", "reg_evtcode", "reg2_evtcode",
                "reg3_evtcode", "reg4_evtcode", "reg5_evtcode", "reg6_evtcode", "twitter", "fb", "ln", "instagram", "name_alias",
                "firstName", "lastName", "title", "email", "company", "city", "state", "country", "photoURL",
                "isValidRegTypeForExpressBarcode", "optInFlag", "shareContactInfoFlag", "membershipFlag", "isExhibitor", "autoLoginUserName",
                "isBlocked", "isNetworkingEnabled", "isContactSharingEnabled", "profileDisabledFlag"})
            if (a.get(key) != null)
                reply.put(key, a.get(key));
        return reply;
    }

    /**
     * Badge number ("token") and last name. With secure log-in the show sends a verification
     * e-mail; this stand-in prints its link instead.
     */
    private static Object sendEmailVerification(Data data, WebService.Request r) {
        JSONObject a = data.attendee(r.str("token"), null);
        if (a == null || !((String) a.get("lastName")).equalsIgnoreCase(r.str("lastName") == null ? "" : r.str("lastName").trim()))
            return obj("error", list(obj("code", "101", "description", "No registration matches this last name and badge number.")));
        boolean secure = Boolean.TRUE.equals(data.show.get("secureLogin"));
        // the app also sends this on each sync: an account keeps its code (and its verified state)
        JSONObject earlier = data.get(Data.key(a), "verification", "code");
        String code = earlier != null ? (String) earlier.get("code") : code();
        if (earlier == null)
            data.put(Data.key(a), "verification", "code", obj("code", code, "verified", false));
        if (secure)
            System.err.println("stubserver: verification link for " + a.get("email") + ": " + "http://" + r.headers.get("host")
                    + "/verifyEmail.jsp?token=" + a.get("token") + "&verificationCode=" + code);
        return obj("name", a.get("firstName") + " " + a.get("lastName"), "attendeeEventId", data.eventId, "token", a.get("token"),
                "secureLogin", secure, "validRegType", a.get("validRegType"),
                "success", list(obj("email", a.get("email"), "verificationCode", code,
                        "exprsBarCode", String.valueOf(Boolean.TRUE.equals(a.get("exprsBarCode"))),
                        "isExhibitor", String.valueOf(Boolean.TRUE.equals(a.get("isExhibitor"))), "hasPurchasedSMART", "false",
                        "exhibUser", a.get("exhibUser"), "exhibPassword", a.get("exhibPassword"))));
    }

    /** The link of the verification e-mail. */
    private static Object verifyEmail(Data data, WebService.Request r) {
        JSONObject a = data.attendee(r.str("token"), null);
        JSONObject code = a == null ? null : data.get(Data.key(a), "verification", "code");
        boolean ok = code != null && code.get("code").equals(r.str("verificationCode"));
        if (ok)
            data.put(Data.key(a), "verification", "code", obj("verified", true));
        return new WebService.Reply(ok ? 200 : 404, "text/html; charset=UTF-8", WebService.utf8("<html><body><p>"
                + (ok ? "Your e-mail address is verified. Return to the app and tap \"Already verified\"." : "This link is not valid.")
                + "</p></body></html>"));
    }

    /** Step 2 of password help: the reset code goes to the account's e-mail (printed here). */
    private static Object passwordReset(Data data, WebService.Request r) {
        JSONObject a = byEmail(data, r.str("sendEmailTo"));
        if (a == null || a.get("password") == null)
            return obj("error", obj("description", "No account uses this e-mail address."));
        String code = code();
        data.put(Data.key(a), "passwordReset", "code", obj("resetCode", code));
        System.err.println("stubserver: password reset code for " + a.get("email") + ": " + code);
        return obj("success", obj("token", a.get("token"), "resetCode", code), "msg", "A reset code was sent to " + a.get("email") + ".");
    }

    // ---- profile ------------------------------------------------------------------------------

    private static final String[][] PROFILE_FIELDS = {{"firstName", "firstName"}, {"lastName", "lastName"}, {"alias", "name_alias"},
            {"bio", "bio"}, {"company", "company"}, {"title", "title"}, {"photoURL", "photoURL"}, {"twitter", "twitter"}, {"fb", "fb"},
            {"email", "email"}, {"city", "city"}, {"state", "state"}, {"country", "country"}, {"optInFlag", "optInFlag"},
            {"shareContactInfoFlag", "shareContactInfoFlag"}};

    /** Applies the posted profile fields; a guest (token "-1", no uid yet) gets a new guest profile. */
    @SuppressWarnings("unchecked")
    private static Object updateProfile(Data data, WebService.Request r) {
        JSONObject a = data.user(r.params);
        if (a == null && "-1".equals(r.str("token")) && r.str("uid") == null) {
            a = obj("uid", "GST-" + data.stamp(), "token", "-1", "optInFlag", false, "shareContactInfoFlag", false,
                    "membershipFlag", false, "sessions", new JSONArray(), "demographics", new JSONArray(),
                    "productInterests", new JSONArray());
            synchronized (data.attendees) {
                data.attendees.add(a);
            }
        }
        if (a == null)
            return obj("success", 0L, "error", obj("message", "Unknown attendee."));
        synchronized (data.attendees) {
            for (String[] field : PROFILE_FIELDS)
                if (r.params.containsKey(field[0]))
                    a.put(field[1], r.params.get(field[0]));
            a.put("modDate", data.stamp());
        }
        return obj("success", 1L, "postResults", obj("uid", a.get("uid")),
                "changes", obj("firstName", a.get("firstName"), "lastName", a.get("lastName"), "title", a.get("title"),
                        "bio", a.get("bio"), "alias", a.get("name_alias"), "fb", a.get("fb"), "instagram", a.get("instagram"),
                        "ln", a.get("ln"), "twitter", a.get("twitter"), "optInFlag", a.get("optInFlag"), "profileDisabledFlag", a.get("profileDisabledFlag"),
                        "email", a.get("email"), "photoURL", a.get("photoURL")));
    }

    /** A photo file ("filename", multipart) or a photo URL ("URL") becomes the attendee's photo; an empty URL removes it. */
    @SuppressWarnings("unchecked")
    private static Object uploadPhoto(Data data, WebService web, WebService.Request r) {
        JSONObject a = data.attendee(null, r.str("uid"));
        if (a == null)
            return obj("success", 0L, "msg", "Unknown attendee.");
        String url = r.str("URL");
        if (r.files.containsKey("filename"))
            url = "http://" + r.headers.get("host") + web.upload("/resources/" + data.eventId + "/community/photos/"
                    + a.get("uid") + "-" + data.stamp() + ".jpg", r.files.get("filename"));
        if (url == null)
            return obj("success", 0L, "msg", "No photo was sent.");
        synchronized (data.attendees) {
            a.put("photoURL", url);
            a.put("modDate", data.stamp());
        }
        return obj("success", 1L, "URL", url, "msg", "Profile photo saved.");
    }

    // ---- connections --------------------------------------------------------------------------

    /** The status the other attendee sees when one side sets a status. */
    private static String mirror(String status) {
        switch (status) {
            case "REQUESTED": return "PENDING";
            case "IDENIED": return "YDENIED";
            case "IBLOCKED": return "YBLOCKED";
            case "UNBLOCKED": return "NOTCONNECTED";
            default: return status;
        }
    }

    /**
     * Connection records are kept under the attendees' uids (guests have no token). Takes the
     * user's connection changes (each names the other attendee by token or
     * connectionUid), sets both sides, and answers the user's connections changed since
     * lastUpdateId.
     */
    private static Object connections(Data data, WebService.Request r) {
        JSONObject me = data.attendee(r.str("token"), r.str("userProfileId"));
        if (me == null)
            return obj("success", 0L, "error", obj("code", "401", "message", "Unknown attendee."));
        String mine = (String) me.get("uid");
        List<Object> posted = new ArrayList<>();
        for (Object c : r.array("connections")) {
            Object adds = ((JSONObject) c).get("adds");
            for (Object o : adds instanceof JSONArray ? (JSONArray) adds : new JSONArray()) {
                JSONObject add = (JSONObject) o;
                JSONObject other = data.attendee(str(add.get("token")), str(add.get("connectionUid")));
                if (other == null || other == me)
                    continue;
                String status = str(add.get("status"));
                JSONObject earlier = data.get(mine, "connection", (String) other.get("uid"));
                String uid = earlier != null ? (String) earlier.get("uid") : "CON-" + data.stamp();
                long modDate = data.stamp();
                Long requestDate = WebService.number(add.get("requestDate"));
                if (requestDate == null)
                    requestDate = earlier != null ? (Long) earlier.get("requestDate") : modDate;
                data.put(mine, "connection", (String) other.get("uid"), obj("uid", uid, "connectionUid", other.get("uid"),
                        "token", other.get("token"), "status", status, "requestDate", requestDate, "modDate", modDate));
                data.put((String) other.get("uid"), "connection", mine, obj("uid", uid, "connectionUid", mine,
                        "token", me.get("token"), "status", mirror(status), "requestDate", requestDate, "modDate", modDate));
                posted.add(obj("uid", uid, "token", other.get("token"), "connectionUid", other.get("uid"), "status", status));
            }
        }
        long updateId = data.stamp();
        JSONObject connections = Content.group(data, "adds", Flags.out(data.since(mine, "connection", r.lastUpdateId())));
        connections.put("postResults", list(posted));
        return obj("success", 1L, "updateId", updateId, "connections", list(connections));
    }

    // ---- registrants --------------------------------------------------------------------------

    private static List<String> split(String list) {
        return list == null || list.isEmpty() ? new ArrayList<String>() : Arrays.asList(list.split(","));
    }

    private static void add(List<JSONObject> list, JSONObject a) {
        if (a != null && !list.contains(a))
            list.add(a);
    }

    /** Attendees whose profile or schedule changed after lastUpdateId (all for a null id). */
    private static List<JSONObject> changed(Data data, Long last) {
        List<JSONObject> changed = new ArrayList<>();
        synchronized (data.attendees) {
            for (Object o : data.attendees) {
                JSONObject a = (JSONObject) o;
                Long modDate = (Long) a.get("modDate");
                if (last == null || (modDate != null && modDate > last)
                        || !data.since(Data.key(a), "session", last).isEmpty())
                    changed.add(a);
            }
        }
        return changed;
    }

    /** The sessions an attendee attends: those registered for, as changed in the app since. */
    static Set<String> sessions(Data data, JSONObject a) {
        Set<String> sessions = new HashSet<>();
        for (Object s : (JSONArray) a.get("sessions"))
            sessions.add((String) s);
        synchronized (data) {
            for (JSONObject flag : data.records(Data.key(a), "session").values()) {
                if (Boolean.TRUE.equals(flag.get("mine")))
                    sessions.add((String) flag.get("uid"));
                else
                    sessions.remove(flag.get("uid"));
            }
        }
        return sessions;
    }

    private static Set<String> answers(JSONObject a) {
        Set<String> answers = new HashSet<>();
        for (Object d : (JSONArray) a.get("demographics"))
            for (Object id : (JSONArray) ((JSONObject) d).get("aId"))
                answers.add((String) id);
        return answers;
    }

    private static Set<String> interests(JSONObject a) {
        Set<String> interests = new HashSet<>();
        for (Object c : (JSONArray) a.get("productInterests"))
            interests.add((String) c);
        return interests;
    }

    /** One registrants entry for the show with the attendees' sessions, answers, interests and details. */
    private static List<Object> registrants(Data data, List<JSONObject> attendees) {
        List<Object> sessions = new ArrayList<>();
        List<Object> demographics = new ArrayList<>();
        List<Object> interests = new ArrayList<>();
        List<Object> details = new ArrayList<>();
        for (JSONObject a : attendees) {
            sessions.add(obj("token", a.get("token"), "adds", list(sessions(data, a)), "deletes", new JSONArray()));
            for (Object d : (JSONArray) a.get("demographics")) {
                JSONObject answer = (JSONObject) d;
                demographics.add(obj("filterId", answer.get("filterId"), "qId", answer.get("qId"),
                        "rxd", list(obj("token", a.get("token"), "aId", answer.get("aId")))));
            }
            interests.add(obj("token", a.get("token"), "adds", a.get("productInterests")));
            details.add(obj("firstName", a.get("firstName"), "lastName", a.get("lastName"), "title", a.get("title"),
                    "email", a.get("email"), "uid", a.get("uid"), "token", a.get("token"), "company", a.get("company"),
                    "state", a.get("state"), "city", a.get("city"), "country", a.get("country"),
                    "regtype_evtcode", a.get("regtype_evtcode"), "reg_type_code", a.get("reg_type_code"),
                    "reg_evtcode", a.get("reg_evtcode"), "reg2_evtcode", a.get("reg2_evtcode"), "reg3_evtcode", a.get("reg3_evtcode"),
                    "reg4_evtcode", a.get("reg4_evtcode"), "reg5_evtcode", a.get("reg5_evtcode"), "reg6_evtcode", a.get("reg6_evtcode"),
                    "membershipFlag", Boolean.TRUE.equals(a.get("membershipFlag")), "bio", a.get("bio"), "photoURL", a.get("photoURL"),
                    "twitter", a.get("twitter"), "fb", a.get("fb"), "ln", a.get("ln"), "instagram", a.get("instagram"),
                    "shareContactInfoFlag", Boolean.TRUE.equals(a.get("shareContactInfoFlag")), "modDate", a.get("modDate")));
        }
        List<Object> registrants = new ArrayList<>();
        if (!attendees.isEmpty()) {
            JSONObject r = Content.group(data, "sessions", list(sessions));
            r.put("demographics", list(demographics));
            r.put("productInterests", obj("filterId", data.show.get("productInterestFilterId"), "categories", list(interests)));
            r.put("contactDetails", obj("adds", list(details), "deletes", new JSONArray(), "deletesGuest", new JSONArray()));
            registrants.add(r);
        }
        return registrants;
    }

    /**
     * The registrant list file that the app downloads: an SQLite database (gzipped) of the attendees as
     * they are now, with their sessions (rxo) and answers and interests (rxd), dated when it was built.
     */
    private static Object attendeeList(Data data, WebService.Request r) throws Exception {
        long built = data.stamp();
        File file = File.createTempFile("CSAttendeeList", ".db");
        try {
            SQLiteDataSource source = new SQLiteDataSource();
            source.setUrl("jdbc:sqlite:" + file.getPath());
            try (Connection db = source.getConnection(); Statement create = db.createStatement()) {
                create.executeUpdate("CREATE TABLE attendee (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, token TEXT, eventId TEXT, "
                        + "showCode TEXT, modDate INTEGER, name_first TEXT, name_last TEXT, name_alias TEXT, title TEXT, email TEXT, "
                        + "company TEXT, city TEXT, state TEXT, country TEXT, regtype_evtcode TEXT, reg_type_code TEXT, reg_evtcode TEXT, "
                        + "reg2_evtcode TEXT, reg3_evtcode TEXT, reg4_evtcode TEXT, reg5_evtcode TEXT, reg6_evtcode TEXT, "
                        + "membershipFlag INTEGER, comm_profile_text TEXT, comm_photo_url TEXT, twitter_username TEXT, "
                        + "facebook_username TEXT, linkedIn_username TEXT, instagram_username TEXT, optInFlag INTEGER, "
                        + "shareContactInfoFlag INTEGER, isAttendeeConnected INTEGER, demographicScore REAL, "
                        + "productInterestScore REAL, sessionScore REAL)");
                create.executeUpdate("CREATE TABLE rxo (_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, opdId TEXT)");
                create.executeUpdate("CREATE TABLE rxd (_id INTEGER PRIMARY KEY AUTOINCREMENT, filterId TEXT, qId TEXT, aId TEXT, token TEXT)");
                PreparedStatement attendee = db.prepareStatement("INSERT INTO attendee (uid, token, eventId, showCode, modDate, "
                        + "name_first, name_last, name_alias, title, email, company, city, state, country, regtype_evtcode, reg_type_code, "
                        + "reg_evtcode, reg2_evtcode, reg3_evtcode, reg4_evtcode, reg5_evtcode, reg6_evtcode, membershipFlag, "
                        + "comm_profile_text, comm_photo_url, twitter_username, facebook_username, linkedIn_username, instagram_username, "
                        + "optInFlag, shareContactInfoFlag, isAttendeeConnected) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)");
                PreparedStatement rxo = db.prepareStatement("INSERT INTO rxo (token, opdId) VALUES (?, ?)");
                PreparedStatement rxd = db.prepareStatement("INSERT INTO rxd (filterId, qId, aId, token) VALUES (?, ?, ?, ?)");
                String photoHost = "http://" + r.headers.get("host");
                synchronized (data.attendees) {
                    for (Object o : data.attendees) {
                        JSONObject a = (JSONObject) o;
                        Object[] values = {a.get("uid"), a.get("token"), data.eventId, data.showCode,
                                a.get("modDate") == null ? 0L : a.get("modDate"), a.get("firstName"), a.get("lastName"), a.get("name_alias"),
                                a.get("title"), a.get("email"), a.get("company"), a.get("city"), a.get("state"), a.get("country"),
                                a.get("regtype_evtcode"), a.get("reg_type_code"), a.get("reg_evtcode"), a.get("reg2_evtcode"),
                                a.get("reg3_evtcode"), a.get("reg4_evtcode"), a.get("reg5_evtcode"), a.get("reg6_evtcode"),
                                Boolean.TRUE.equals(a.get("membershipFlag")) ? 1 : 0, a.get("bio"),
                                a.get("photoURL") == null ? null : str(a.get("photoURL")).replace("http://" + WebService.HOME, photoHost),
                                a.get("twitter"), a.get("fb"), a.get("ln"), a.get("instagram"),
                                Boolean.TRUE.equals(a.get("optInFlag")) ? 1 : 0, Boolean.TRUE.equals(a.get("shareContactInfoFlag")) ? 1 : 0};
                        for (int i = 0; i < values.length; i++)
                            attendee.setObject(i + 1, values[i]);
                        attendee.executeUpdate();
                        for (String session : new TreeSet<>(sessions(data, a))) {
                            rxo.setObject(1, a.get("token"));
                            rxo.setString(2, session);
                            rxo.executeUpdate();
                        }
                        for (Object d : (JSONArray) a.get("demographics"))
                            for (Object id : (JSONArray) ((JSONObject) d).get("aId"))
                                row(rxd, ((JSONObject) d).get("filterId"), ((JSONObject) d).get("qId"), id, a.get("token"));
                        for (Object c : (JSONArray) a.get("productInterests"))
                            row(rxd, data.show.get("productInterestFilterId"), "", c, a.get("token"));
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(Files.readAllBytes(file.toPath()));
            }
            return new WebService.FileReply("application/gzip", bytes.toByteArray(), built);
        } finally {
            file.delete();
        }
    }

    private static void row(PreparedStatement rxd, Object filterId, Object qId, Object aId, Object token) throws Exception {
        rxd.setObject(1, filterId);
        rxd.setObject(2, qId);
        rxd.setObject(3, aId);
        rxd.setObject(4, token);
        rxd.executeUpdate();
    }

    /** How much each other attendee shares with the user: sessions, answers and interests, in percent. */
    private static Object scores(Data data, WebService.Request r) {
        JSONObject me = data.attendee(r.str("token"), null);
        if (me == null)
            return obj("success", 0L);
        List<Object> scores = new ArrayList<>();
        synchronized (data.attendees) {
            for (Object o : data.attendees) {
                JSONObject a = (JSONObject) o;
                if (a != me && !"-1".equals(a.get("token")))
                    scores.add(obj("token", a.get("token"), "sessionsScore", overlap(sessions(data, me), sessions(data, a)),
                            "demographicsScore", overlap(answers(me), answers(a)), "productInterestScore", overlap(interests(me), interests(a))));
            }
        }
        return obj("success", 1L, "updateId", data.stamp(), "registrants", list(obj("eventId", data.eventId, "scores", list(scores))));
    }

    private static long overlap(Set<String> a, Set<String> b) {
        Set<String> union = new HashSet<>(a);
        union.addAll(b);
        Set<String> common = new HashSet<>(a);
        common.retainAll(b);
        return union.isEmpty() ? 0 : Math.round(100.0 * common.size() / union.size());
    }
}
