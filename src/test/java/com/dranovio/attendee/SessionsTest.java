/*
 * Tests the session features in two ways: through screens driven by AppRunner, and through web
 * actions that apply hand-written server replies straight to the local store. Screen tests either
 * sign in through the app, or call load and signIn to run the show, session, speaker, filter and
 * flag actions in the calling thread and then open a screen by Intent. Results are read from
 * describe(), view ids and adapter counts, from ManagedObjectContext, and from the server's JSP
 * replies. record, find, rows and text are the lookups shared by the tests.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.SessionNote;
import com.dranovio.attendee.models.SessionsFilterCriteria;
import com.dranovio.attendee.models.Session_CreditHours;
import com.dranovio.attendee.models.Session_FilterCriteria;
import com.dranovio.attendee.webservices.SessionFiltersWebAction;
import com.dranovio.attendee.webservices.SessionFlagsWebAction;
import com.dranovio.attendee.webservices.SessionListWebAction;
import com.dranovio.attendee.webservices.ShowInfoWebAction;
import com.dranovio.attendee.webservices.SpeakerListWebAction;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that a session page shows its speakers, handouts and related sessions without scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class SessionsTest {

    /** An attendee opens Sessions and a session, adds it to My Schedule, writes a note and rates it; the server stores all three and the page shows them. */
    @Test
    public void sessionAddedNotedAndRatedIsStoredOnTheServer() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Sessions");
        runner.click("Opening Keynote: Ports of the Future");
        runner.click("session_header_add_button");
        runner.click("Yes");
        // Once confirmed, the add button's label turns into a minus sign. The server's flag is
        // then read with the current auth token.
        assertEquals("−", text(runner, R.id.session_header_add_button));
        assertEquals(Boolean.TRUE, record(AppRunner.post("sessionsFlagsV2.0_ASPS.jsp?token=" + AttendeeApp.getAuthenticationToken(), null), "mySessions", "SES-201").get("mine"));

        runner.click("session_header_notes_button");
        // The note dialog's field has no id the runner clicks on, so find walks the latest
        // dialog's decor view for its first EditText. The same is done for the RatingBar below.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Ask about cranes");
        runner.click("Save Note");
        runner.click("session_header_rating_bar");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RatingBar.class).setRating(4);
        runner.click("Save Rating");
        // text reads the rating control as a TextView, and a star here means a rating is shown.
        assertEquals("★", text(runner, R.id.session_header_rating_bar));
        runner.pressBack();
        // Going back to the list and refreshing sends the pending changes. The loop settles up to
        // five times while the local note is still dirty, so the server reads below come after the
        // post. The bound stops a post that never completes from looping forever.
        runner.menu("refresh_menu_item");
        SessionNote note = ManagedObjectContext.getInstance().findSessionNotesBySessionUid("SES-201");
        for (int i = 0; i < 5 && note.getDirty(); i++) {
            runner.settle();
        }
        JSONObject stored = AppRunner.post("sessionsFlagsV2.0_ASPS.jsp?token=" + AttendeeApp.getAuthenticationToken(), null);
        assertEquals("Ask about cranes", record(stored, "notes", "SES-201").get("notes"));
        // json-simple parses whole numbers as Long, so the rating is compared with 4L rather than
        // 4.
        assertEquals(4L, record(stored, "rating", "SES-201").get("rate"));
    }

    /** The list narrows to a picked day, to free sessions through the filter screen, and to a searched room; a search ignores the day. */
    @Test
    public void dayFilterAndSearchPickTheSessionsShown() throws Exception {
        // load fills the store without signing in, so the list is opened directly through
        // HomeActivity instead of the login flow.
        load();
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        runner.click("Sessions");
        runner.click("date_textview");
        // With the day picker open, all 7 sessions of the test data are listed.
        assertEquals(7, rows(runner));
        // The day is clicked by its label, built with the picker's "EEE\nMMM\nd" pattern from the
        // show's start date. That day holds 3 of the 7 sessions.
        runner.click(AppRunner.format("EEE\nMMM\nd", new Date(AttendeeApp.getShowStartDate())));
        assertEquals(3, rows(runner));

        runner.menu("filter_menu_item");
        runner.click("Free");
        runner.click("OK");
        // Free narrows the day's 3 sessions to 2, and the active filter shows as a "Free" label.
        assertEquals(2, rows(runner));
        assertTrue(runner.describe().contains("#text1 \"Free\""));

        // A search covers every day but keeps the Free filter. "room 102" gives 0 and "hall a"
        // gives 3. settle after each typing lets the list update before it is counted.
        runner.click("search_menu_item");
        runner.type("search_src_text", "room 102");
        runner.settle();
        // the free sessions of Room 102 on any day: none is free
        assertEquals(0, rows(runner));
        runner.type("search_src_text", "hall a");
        runner.settle();
        assertEquals(3, rows(runner));
        // The apostrophe in the name must still give a working search; no free session matches it.
        runner.type("search_src_text", "O'Brien");
        runner.settle();
        assertEquals(0, rows(runner));
    }

    /** A session's page shows its speakers and handouts; a parent lists its sessions, and a child names its parent and the parent's other sessions. */
    @Test
    public void sessionPageShowsSpeakersHandoutsAndRelatedSessions() throws Exception {
        load();
        signIn("alice@harborexpo.example", "harbor123");
        AppRunner runner = new AppRunner();
        // SES-208 is opened directly; its page must list the two sessions named below.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", "SES-208"));
        String page = runner.describe();
        assertTrue(page, page.contains("\"Automation on the Quay\""));
        assertTrue(page, page.contains("\"Cold Chain Logistics\""));

        // Opening "Automation on the Quay" must show its parent's name upper-cased after "Part
        // of", the parent's other session and its speaker.
        runner.click("Automation on the Quay");
        page = runner.describe();
        assertTrue(page, page.contains("#session_header_name \"Automation on the Quay\""));
        assertTrue(page, page.contains("#session_header_part_of_session \"Part of PORT TECHNOLOGY TRACK\""));
        assertTrue(page, page.contains("#primary_session_title_textview \"Cold Chain Logistics\""));
        assertTrue(page, page.contains("\"Ravi Menon\""));

        // start opens a new page on top, here the keynote with its speaker, evaluation link and
        // handout.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", "SES-201"));
        assertTrue(runner.describe().contains("\"Dana Whitfield\""));
        assertTrue(runner.describe(), runner.describe().contains("#session_header_evaluation \"Evaluate this session\""));
        // The handout opens OpenPDFActivity with a data Uri ending in the handout's path. The page
        // is drawn by the PDF shadows registered in @Config.
        runner.click("Keynote slides");
        assertEquals(OpenPDFActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.getCurrent().getIntent().getDataString().endsWith("/handouts/keynote-slides.pdf"));
    }

    /** Adding is refused with the reason for a paid and for a sold-out session; a free one is asked about and added. */
    @Test
    public void addingAPaidOrSoldOutSessionIsRefused() throws Exception {
        load();
        signIn("ben@harborexpo.example", "quay456");
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", "SES-203"));
        runner.click("session_header_add_button");
        // A paid session shows the restriction message with only OK, and no Yes to confirm.
        assertTrue(runner.describe().contains(RuntimeEnvironment.getApplication().getString(R.string.paid_restricted_event_add_message)));
        assertFalse(runner.describe().contains("\"Yes\""));
        runner.click("OK");

        runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", "SES-206"));
        runner.click("session_header_add_button");
        assertTrue(runner.describe().contains(RuntimeEnvironment.getApplication().getString(R.string.soldout_event_message)));
        runner.click("OK");
        // After the sold-out refusal, the session is still not in My Schedule.
        assertFalse(Session.getSession(ManagedObjectContext.getInstance(), "SES-206", AttendeeApp.getCurrentShow()).isMine());

        runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", "SES-204"));
        runner.click("session_header_add_button");
        runner.click("Yes");
        assertTrue(Session.getSession(ManagedObjectContext.getInstance(), "SES-204", AttendeeApp.getCurrentShow()).isMine());
    }

    /** After a speaker's action on a short screen, the toolbar's add button (shown once the page scrolls) adds the session. */
    @Test
    @Config(qualifiers = "h400dp")
    public void toolbarAddAfterASpeakerActionAddsTheSession() throws Exception {
        load();
        signIn("ben@harborexpo.example", "quay456");
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), EventInfoActivity.class).putExtra("session_uid", "SES-207"));
        // The speaker's action is confirmed first. Then the list is scrolled 2000 px so the header
        // leaves the screen, and the click below finds the add button by that id.
        runner.click("speaker_addButton");
        runner.click("Yes");
        ((RecyclerView) runner.getCurrent().findViewById(R.id.event_info_recycler_view)).scrollBy(0, 2000);
        runner.settle();
        runner.click("session_header_add_button");
        runner.click("Yes");
        assertTrue(Session.getSession(ManagedObjectContext.getInstance(), "SES-207", AttendeeApp.getCurrentShow()).isMine());
    }

    /** The list reply: end time from start and duration, the day text, first evaluation link, credit hours, parents, a cost that does not parse, deletes. */
    @Test
    public void sessionListReplyIsApplied() throws Exception {
        JSONParser parser = new JSONParser();
        // Its first uid is " SES-900 " with spaces but is found as SES-900. It has no type, two
        // evaluation links, cost "12.50" and two credit-hour entries, one without a pipe. SES-901
        // names SES-900 as its parent.
        new SessionListWebAction().setResultsData(parser.parse("{\"updateId\":7,\"sessions\":[{\"adds\":["
                + "{\"uid\":\" SES-900 \",\"name\":\"Berth Planning\",\"datetime\":1800000000000,\"duration\":5400000,\"cost\":\"12.50\","
                + "\"isParentPrimary\":false,\"isSoldOut\":false,\"sessionEval\":[\"http://e/1|Rate it\",\"http://e/2|Not this\"],"
                + "\"creditHours\":[\"CPE|1.5\",\"PDH\"]},"
                + "{\"uid\":\"SES-901\",\"name\":\"Berth Lab\",\"type\":\"Lab\",\"datetime\":1800000000000,\"duration\":0,"
                + "\"isParentPrimary\":false,\"isSoldOut\":true,\"parentUid\":\"SES-900\"}]}]}"));
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        Session planning = context.findSessionByUID("SES-900");
        // End time is start plus duration: 1800000000000 + 5400000 = 1800005400000. A missing type
        // gives the default text, only the first evaluation link is kept, and SES-901's parentUid
        // makes SES-900 a parent.
        assertEquals(1800005400000L, planning.getEndDateTime().getTime());
        assertEquals("Unkown Type", planning.getType());
        assertEquals("http://e/1|Rate it", planning.getSessionEval());
        assertEquals(12.5, planning.getCost(), 0);
        assertTrue(planning.getIsParent());
        assertTrue(context.findSessionByUID("SES-901").getIsSoldOut());
        java.util.List<Session_CreditHours> credits = context.findSession_CreditHoursByUid("SES-900");
        assertEquals(2, credits.size());
        // "CPE|1.5" gives the value 1.5, and "PDH" without a pipe gives an empty value rather than
        // an error.
        assertEquals("1.5", credits.get(0).getCreditValue());
        assertEquals("", credits.get(1).getCreditValue());

        // This update's cost is "free", which does not parse as a number. The deletes list the
        // child before its parent.
        new SessionListWebAction().setResultsData(parser.parse("{\"updateId\":8,\"sessions\":[{\"updates\":["
                + "{\"uid\":\"SES-900\",\"name\":\"Berth Planning\",\"datetime\":1800000000000,\"duration\":5400000,\"cost\":\"free\","
                + "\"isParentPrimary\":false,\"isSoldOut\":false}],\"deletes\":[\"SES-901\",\"SES-900\"]}]}"));
        // planning is the object fetched before the update, and its cost stays 12.5.
        assertEquals(12.5, planning.getCost(), 0);
        assertNull(context.findSessionByUID("SES-901"));
        assertNull(context.findSessionByUID("SES-900"));
    }

    /** The flags reply: the schedule and eligibility, a note only for a session with a local note, and the posted note cleared of its pending mark. */
    @Test
    public void sessionFlagsReplyIsApplied() throws Exception {
        JSONParser parser = new JSONParser();
        // Only SES-910 gets a local note, marked dirty and saved, so the flags reply meets one
        // session with a note and one without.
        new SessionListWebAction().setResultsData(parser.parse("{\"updateId\":7,\"sessions\":[{\"adds\":["
                + "{\"uid\":\"SES-910\",\"name\":\"Quay Walk\",\"datetime\":1800000000000,\"duration\":3600000,\"isParentPrimary\":false,\"isSoldOut\":false},"
                + "{\"uid\":\"SES-911\",\"name\":\"Crane Tour\",\"datetime\":1800000000000,\"duration\":3600000,\"isParentPrimary\":false,\"isSoldOut\":false}]}]}"));
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        SessionNote note = SessionNote.getSessionNote(context, "SES-910");
        note.setBody("mine");
        note.setDirty(true);
        context.save();

        // SES-911 is not mine and has no eligibleToAdd, which must read as false. Its note "lost"
        // has no local note to land in. postResults lists SES-910 under notes, which must clear
        // its dirty mark.
        new SessionFlagsWebAction().setResultsData(parser.parse("{\"updateId\":9,\"changes\":[{\"mySessions\":["
                + "{\"uid\":\"SES-910\",\"mine\":true,\"eligibleToAdd\":true},{\"uid\":\"SES-911\",\"mine\":false}],"
                + "\"notes\":[{\"uid\":\"SES-910\",\"notes\":\"from the web\"},{\"uid\":\"SES-911\",\"notes\":\"lost\"}]}],"
                + "\"postResults\":[{\"notes\":[\"SES-910\"],\"rating\":[]}]}"));
        Session walk = context.findSessionByUID("SES-910");
        Session tour = context.findSessionByUID("SES-911");
        assertTrue(walk.isMine());
        assertTrue(walk.isEligibleToAdd());
        assertFalse(tour.isEligibleToAdd());
        // note is the object created before the reply, and its body is replaced by the server's
        // text.
        assertEquals("from the web", note.getBody());
        assertTrue(walk.isNoteAdded());
        assertNull(context.findSessionNotesBySessionUid("SES-911"));
        assertFalse(note.getDirty());
        // A delete reply for both sessions removes them from the store again.
        new SessionListWebAction().setResultsData(parser.parse("{\"updateId\":10,\"sessions\":[{\"deletes\":[\"SES-910\",\"SES-911\"]}]}"));
    }

    /** Loads the show, its sessions, speakers and session filters, as a data update pass does. */
    private static void load() throws Exception {
        // Each action runs in the calling thread, so the store is filled by the time load returns.
        AppRunner.startServers();
        new ShowInfoWebAction().executeInSameThread();
        new SessionListWebAction().executeInSameThread();
        new SpeakerListWebAction().executeInSameThread();
        new SessionFiltersWebAction().executeInSameThread();
    }

    /** Signs in through the login action and loads the user's session flags, as the login screen and a data update pass do. */
    private static void signIn(String email, String password) throws Exception {
        // The flags are loaded after login so isMine and eligibility reflect the server for this
        // user.
        AppRunner.logIn(email, password);
        new SessionFlagsWebAction().executeInSameThread();
    }

    /** The sessions that the list shows. */
    private static int rows(AppRunner runner) {
        // This counts adapter items rather than views, so rows scrolled off screen count too.
        return ((RecyclerView) runner.getCurrent().findViewById(R.id.session_recycler_view)).getAdapter().getItemCount();
    }

    /** The record of the uid in a list of the server's answer (its first "changes" entry). */
    private static JSONObject record(JSONObject reply, String list, String uid) {
        // Only the first entry of "changes" is searched. A missing uid fails with the whole reply
        // in the message.
        for (Object o : (JSONArray) ((JSONObject) ((JSONArray) reply.get("changes")).get(0)).get(list)) {
            if (uid.equals(((JSONObject) o).get("uid"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(uid + " not in " + reply);
    }

    // A depth-first search that returns the view itself if it matches, otherwise the first match
    // among its children in order, and null if there is none.
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The view with this id in the current activity must exist and be a TextView, or the call
    // throws.
    static String text(AppRunner runner, int id) {
        return ((TextView) runner.getCurrent().findViewById(id)).getText().toString();
    }

    /** A filter without drill-down whose next reply matches another session lists only that session, as the list filtered by it shows. */
    @Test
    public void plainSessionFilterKeepsOnlyTheSessionsOfItsLatestReply() throws Exception {
        JSONParser parser = new JSONParser();
        new SessionListWebAction().setResultsData(parser.parse("{\"updateId\":7,\"sessions\":[{\"adds\":["
                + "{\"uid\":\"SES-920\",\"name\":\"Quay Walk\",\"datetime\":1800000000000,\"duration\":3600000,\"isParentPrimary\":false,\"isSoldOut\":false},"
                + "{\"uid\":\"SES-921\",\"name\":\"Crane Tour\",\"datetime\":1800000000000,\"duration\":3600000,\"isParentPrimary\":false,\"isSoldOut\":false}]}]}"));
        // A filter reply template in which %d is the update id and %s the one matched session. It
        // holds one non-drill-down filter master, FM-920.
        String reply = "{\"updateId\":%d,\"adds\":{\"filterGroup\":[{\"uid\":\"FG-920\",\"name\":\"Picks\",\"filterMaster\":[{\"uid\":\"FM-920\","
                + "\"name\":\"Staff picks\",\"sequence\":1,\"font\":{\"uid\":\"FF-920\",\"fontAwesomeCode\":\"f005\",\"colorCode\":\"#336699\"},"
                + "\"isDrillDown\":false,\"isBanner\":false,\"filterType\":\"SES_ADD\",\"matches\":[\"%s\"]}]}]}}";
        // The same filter is applied twice, first matching SES-920 and then SES-921.
        new SessionFiltersWebAction().setResultsData(parser.parse(String.format(reply, 8, "SES-920")));
        new SessionFiltersWebAction().setResultsData(parser.parse(String.format(reply, 9, "SES-921")));
        // This joins session, link and criteria rows for FM-920, matched by either its master uid
        // or its own uid. A single row SES-921 shows that the second reply replaced the first
        // match rather than adding to it.
        Cursor picked = ManagedObjectContext.getInstance().queryRelatedEntities(Session_FilterCriteria.class, Session.class, SessionsFilterCriteria.class,
                new String[]{"uid"}, "c.filterMasterUid='FM-920' OR c.uid='FM-920'", null, true);
        assertEquals(1, picked.getCount());
        picked.moveToFirst();
        assertEquals("SES-921", picked.getString(0));
        picked.close();
    }
}
