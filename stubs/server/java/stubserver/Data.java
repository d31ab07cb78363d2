// Stand-in for the show organiser's back end data: the show content read from the JSON files in the
// data directory, and what the app's users store through the web service (kept in memory).
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {

    private static final Pattern SHOW_TIME = Pattern.compile("@(\\d+) (\\d\\d):(\\d\\d)");

    final File dir;
    final JSONObject show;
    final JSONArray attendees;
    final JSONArray sessions;
    final JSONArray speakers;
    final JSONArray exhibitors;
    final JSONObject categories;
    final JSONArray products;
    final JSONObject filters;
    final JSONArray messages;
    final JSONArray feeds;
    final JSONArray modules;
    final JSONObject social;
    final String eventId;
    final String showCode;
    /** Update id of the content read at start; a request whose lastUpdateId is older gets it all. */
    final long contentId;

    private long clock;
    /** user token -> kind -> key -> stored record (each with its "stamp") */
    private final Map<String, Map<String, Map<String, JSONObject>>> store = new HashMap<>();

    Data(File dir) throws Exception {
        this.dir = dir;
        show = (JSONObject) read("show.json");
        ZoneId zone = ZoneId.of((String) show.get("timeZone"));
        String firstDay = (String) show.get("firstDay");
        LocalDate day1 = firstDay == null || firstDay.isEmpty() ? LocalDate.now(zone) : LocalDate.parse(firstDay);
        eventId = (String) show.get("eventId");
        showCode = (String) show.get("showCode");
        attendees = (JSONArray) resolve(read("attendees.json"), day1, zone);
        sessions = (JSONArray) resolve(read("sessions.json"), day1, zone);
        speakers = (JSONArray) read("speakers.json");
        exhibitors = (JSONArray) read("exhibitors.json");
        categories = (JSONObject) read("categories.json");
        products = (JSONArray) read("products.json");
        filters = (JSONObject) read("filters.json");
        messages = (JSONArray) resolve(read("messages.json"), day1, zone);
        feeds = (JSONArray) read("feeds.json");
        modules = (JSONArray) resolve(read("modules.json"), day1, zone);
        social = (JSONObject) resolve(read("social.json"), day1, zone);
        resolve(show, day1, zone);
        contentId = stamp();
    }

    private Object read(String name) throws Exception {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, name)), "UTF-8")) {
            return new JSONParser().parse(in);
        }
    }

    /**
     * Times in the data files are written "@<day> <HH:mm>": that day of the show (day 1 is
     * firstDay, today when it is empty) in the show's time zone. They become epoch milliseconds.
     */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, LocalDate day1, ZoneId zone) {
        if (value instanceof JSONObject) {
            for (Object e : ((JSONObject) value).entrySet())
                ((Map.Entry<Object, Object>) e).setValue(resolve(((Map.Entry<?, ?>) e).getValue(), day1, zone));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.size(); i++)
                array.set(i, resolve(array.get(i), day1, zone));
        } else if (value instanceof String) {
            Matcher m = SHOW_TIME.matcher((String) value);
            if (m.matches())
                return day1.plusDays(Long.parseLong(m.group(1)) - 1)
                        .atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
                        .atZone(zone).toInstant().toEpochMilli();
        }
        return value;
    }

    /** A new update id: the time in milliseconds, always larger than the last one given. */
    synchronized long stamp() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    // ---- users ------------------------------------------------------------------------------

    static String str(Object value) {
        return value == null ? null : value.toString();
    }

    /** The attendee with this token (not "-1") or, failing that, this uid; null if none. */
    JSONObject attendee(String token, String uid) {
        synchronized (attendees) {
            for (Object o : attendees) {
                JSONObject a = (JSONObject) o;
                if (token != null && !token.equals("-1") && token.equals(a.get("token")))
                    return a;
            }
            for (Object o : attendees) {
                JSONObject a = (JSONObject) o;
                if (uid != null && uid.equals(a.get("uid")))
                    return a;
            }
        }
        return null;
    }

    /** The signed-in attendee a request speaks for, from its token and uid parameters. */
    JSONObject user(Map<String, Object> params) {
        return attendee(str(params.get("token")), str(params.get("uid")));
    }

    /** Store key of a user: the attendee's token, or "-1" for a guest. */
    static String key(JSONObject user) {
        return user == null ? "-1" : (String) user.get("token");
    }

    static JSONObject byKey(JSONArray list, String key, Object value) {
        for (Object o : list)
            if (value != null && value.equals(((JSONObject) o).get(key)))
                return (JSONObject) o;
        return null;
    }

    // ---- stored records -----------------------------------------------------------------------

    /** Stores (merging into an earlier record) what a user sent, stamped with a new update id. */
    @SuppressWarnings("unchecked")
    synchronized JSONObject put(String user, String kind, String id, Map<String, ?> values) {
        Map<String, JSONObject> records = records(user, kind);
        JSONObject record = records.get(id);
        if (record == null) {
            record = new JSONObject();
            records.put(id, record);
        }
        record.putAll(values);
        record.put("stamp", stamp());
        return record;
    }

    synchronized void remove(String user, String kind, String id) {
        records(user, kind).remove(id);
    }

    synchronized JSONObject get(String user, String kind, String id) {
        return records(user, kind).get(id);
    }

    /** The user's records of a kind stamped after lastUpdateId (all of them for a null id). */
    synchronized List<JSONObject> since(String user, String kind, Long lastUpdateId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records(user, kind).values())
            if (lastUpdateId == null || (Long) record.get("stamp") > lastUpdateId)
                list.add(record);
        return list;
    }

    synchronized Map<String, JSONObject> records(String user, String kind) {
        Map<String, Map<String, JSONObject>> kinds = store.get(user);
        if (kinds == null)
            store.put(user, kinds = new HashMap<>());
        Map<String, JSONObject> records = kinds.get(kind);
        if (records == null)
            kinds.put(kind, records = new LinkedHashMap<>());
        return records;
    }
}
