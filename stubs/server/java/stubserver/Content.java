// Stand-in for the show organiser's content actions: show info, the session, speaker, exhibitor and
// product lists, their categories and filters, the feed list and the attendee-matching module
// configuration, all built from the data files. A request whose lastUpdateId is as new as the
// content gets no adds.
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static stubserver.WebService.copy;
import static stubserver.WebService.list;
import static stubserver.WebService.obj;

/**
 * Each handler that register maps to a path answers with the content's updateId, and fills its
 * adds only when fresh finds the request's lastUpdateId absent or below contentId; otherwise the
 * lists come back empty, and any updates or deletes lists sent are always empty. Filter masters
 * that lack displayValues or matches get them worked out from the sessions, exhibitors, products
 * and categories. Dashboard and sponsor replies are JSON files read from the data directory under
 * the event id, whatever the lastUpdateId.
 */
final class Content {

    private Content() {
    }

    static void register(Map<String, WebService.Action> actions, final Data data) {
        actions.put("/showInfo.jsp", r -> showInfo(data, r));
        actions.put("/sessionsListV2.0.jsp", r -> obj("updateId", data.contentId,
                "sessions", list(group(data, "adds", fresh(data, r) ? copy(data.sessions) : new JSONArray()))));
        actions.put("/speakersListV2.0.jsp", r -> obj("updateId", data.contentId,
                "speakers", list(group(data, "adds", fresh(data, r) ? copy(data.speakers) : new JSONArray()))));
        actions.put("/exhibitorListV2.0.jsp", r -> obj("updateId", String.valueOf(data.contentId),
                "adds", fresh(data, r) ? copy(data.exhibitors) : new JSONArray(), "updates", new JSONArray(), "deletes", new JSONArray()));
        actions.put("/exhibitorCategories.jsp", r -> obj("updateId", data.contentId,
                "categories", fresh(data, r) ? copy((JSONArray) data.categories.get("exhibitor")) : new JSONArray(),
                "npsCategories", obj("adds", fresh(data, r) ? copy((JSONArray) data.categories.get("product")) : new JSONArray(),
                        "deletes", new JSONArray())));
        actions.put("/npsList.jsp", r -> obj("updateId", data.contentId,
                "nps", list(obj("eventId", data.eventId, "adds", fresh(data, r) ? copy(data.products) : new JSONArray(), "delete", new JSONArray()))));
        actions.put("/feedsList.jsp", r -> obj("updateId", data.contentId,
                "feeds", list(group(data, "adds", fresh(data, r) ? copy(data.feeds) : new JSONArray()))));
        actions.put("/sessionFiltersV2.0.jsp", r -> filters(data, r, "sessions"));
        actions.put("/speakerFiltersV2.0.jsp", r -> filters(data, r, "speakers"));
        actions.put("/exhibitorFiltersV2.0.jsp", r -> filters(data, r, "exhibitors"));
        actions.put("/npsFiltersV2.0.jsp", r -> filters(data, r, "products"));
        actions.put("/attendeeFilter.jsp", r -> filters(data, r, "attendees"));
        actions.put("/a2aModuleConfig.jsp", r -> {
            JSONObject modules = group(data, "deletes", new JSONArray());
            if (fresh(data, r))
                modules.put("adds", copy(data.modules));
            return obj("success", 1L, "updateId", data.contentId, "modules", list(modules));
        });
        actions.put("/dashboardextras.jsp", r -> resource(data, "dashboard/dashboard.json"));
        actions.put("/sponsorsList.jsp", r -> resource(data, "sponsors/sponsors.json"));
    }

    /** True when the request's lastUpdateId is older than the content (or absent). */
    static boolean fresh(Data data, WebService.Request r) {
        Long last = r.lastUpdateId();
        return last == null || last < data.contentId;
    }

    static JSONObject group(Data data, String key, Object value) {
        return obj("eventId", data.eventId, "showCode", data.showCode, key, value);
    }

    private static Object resource(Data data, String path) throws Exception {
        return new org.json.simple.parser.JSONParser().parse(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(data.dir, "www/resources/" + data.eventId + "/" + path).toPath()), "UTF-8"));
    }

    @SuppressWarnings("unchecked")
    private static Object showInfo(Data data, WebService.Request r) {
        JSONObject show = copy(data.show);
        for (String local : new String[]{"eventId", "showCode", "firstDay", "secureLogin", "featuredContent", "productInterestFilterId"})
            show.remove(local);
        SimpleDateFormat day = new SimpleDateFormat("MMM d", Locale.US);
        SimpleDateFormat year = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone((String) show.get("timeZone")));
        year.setTimeZone(day.getTimeZone());
        show.put("dates", day.format(new Date((Long) show.get("start_date"))) + " - " + year.format(new Date((Long) show.get("end_date"))));
        show.put("featuredContent", obj("adds", fresh(data, r) ? copy((JSONArray) data.show.get("featuredContent")) : new JSONArray(),
                "updates", new JSONArray(), "deletes", new JSONArray()));
        return show;
    }

    /**
     * The filter groups of a list. A master without displayValues or matches gets them from the
     * data: EXH_PCT from the exhibitor categories, NPS_PCT from the product categories, SES_CAT
     * from the session types. SES_FREE, SES_PAID, SES_SOLD and EXH_FEA match the free, paid,
     * sold-out sessions and the featured exhibitors; any other one matches nothing by itself.
     */
    @SuppressWarnings("unchecked")
    private static Object filters(Data data, WebService.Request r, String list) {
        JSONArray groups = fresh(data, r) ? copy((JSONArray) data.filters.get(list)) : new JSONArray();
        for (Object g : groups) {
            for (Object m : (JSONArray) ((JSONObject) g).get("filterMaster")) {
                JSONObject master = (JSONObject) m;
                String type = (String) master.get("filterType");
                if (Boolean.TRUE.equals(master.get("isDrillDown")) && !master.containsKey("displayValues")) {
                    if (type.equals("EXH_PCT"))
                        master.put("displayValues", values(data.categories.get("exhibitor"), "id", data.exhibitors, "uid", "categories"));
                    else if (type.equals("NPS_PCT"))
                        master.put("displayValues", values(data.categories.get("product"), "uid", data.products, "uid", "categories"));
                    else if (type.equals("SES_CAT"))
                        master.put("displayValues", sessionTypes(data));
                }
                if (!master.containsKey("matches"))
                    master.put("matches", matches(data, type));
            }
        }
        return obj("updateId", data.contentId, "adds", obj("filterGroup", groups),
                "deletes", obj("filterMaster", new JSONArray(), "filterGroup", new JSONArray()));
    }

    private static JSONArray matches(Data data, String type) {
        List<Object> matches = new ArrayList<>();
        for (Object o : type.startsWith("SES_") ? data.sessions : data.exhibitors) {
            JSONObject item = (JSONObject) o;
            boolean paid = item.get("cost") != null && Double.parseDouble((String) item.get("cost")) > 0;
            if (type.equals("SES_FREE") && !paid || type.equals("SES_PAID") && paid
                    || type.equals("SES_SOLD") && Boolean.TRUE.equals(item.get("isSoldOut"))
                    || type.equals("EXH_FEA") && Boolean.TRUE.equals(item.get("isFeatured")))
                matches.add(item.get("uid"));
        }
        return list(matches);
    }

    /** One display value per category, matching the items that list it. */
    private static JSONArray values(Object categories, String idKey, JSONArray items, String itemKey, String listKey) {
        List<Object> values = new ArrayList<>();
        for (Object c : (JSONArray) categories) {
            String id = (String) ((JSONObject) c).get(idKey);
            List<Object> matches = new ArrayList<>();
            for (Object i : items)
                if (((JSONArray) ((JSONObject) i).get(listKey)).contains(id))
                    matches.add(((JSONObject) i).get(itemKey));
            values.add(obj("uid", id, "name", ((JSONObject) c).get("name"), "matches", list(matches)));
        }
        return list(values);
    }

    private static JSONArray sessionTypes(Data data) {
        List<Object> values = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (Object s : data.sessions)
            if (!types.contains(((JSONObject) s).get("type")))
                types.add((String) ((JSONObject) s).get("type"));
        for (String type : types) {
            List<Object> matches = new ArrayList<>();
            for (Object s : data.sessions)
                if (type.equals(((JSONObject) s).get("type")))
                    matches.add(((JSONObject) s).get("uid"));
            values.add(obj("uid", "SCAT-" + type.replace(' ', '-'), "name", type, "matches", list(matches)));
        }
        return list(values);
    }
}
