/*
 * Exercises exhibitors from both ends: the list with its filter, sort and search, an exhibitor's
 * page with My Exhibitors, notes, contact-me and visits, and how ExhibitorListWebAction applies
 * the adds, updates and deletes of a list reply. Most tests sign in through signInWithoutScreens,
 * which runs the web actions on the test thread in the order a login and an update pass would,
 * then open screens through AppRunner. Changes made in the app reach the server through the Set…
 * actions, and record checks them by finding one entry in a list of the server's JSON reply. For
 * the way back, a local value is cleared, the matching fetch action run, and the restored value
 * checked.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.widget.TextView;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.webservices.ExhibitorCategoriesWebAction;
import com.dranovio.attendee.webservices.ExhibitorContactMEFlagsWebAction;
import com.dranovio.attendee.webservices.ExhibitorFilterWebAction;
import com.dranovio.attendee.webservices.ExhibitorLeadRetrievalFlagsWebAction;
import com.dranovio.attendee.webservices.ExhibitorListWebAction;
import com.dranovio.attendee.webservices.ExhibitorNotesWebAction;
import com.dranovio.attendee.webservices.ExhibitorVisitsWebAction;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.dranovio.attendee.webservices.SetExhibitorContactMEFlagsWebAction;
import com.dranovio.attendee.webservices.SetExhibitorFlagsWebAction;
import com.dranovio.attendee.webservices.SessionListWebAction;
import com.dranovio.attendee.webservices.SetExhibitorNotesWebAction;
import com.dranovio.attendee.webservices.ShowInfoWebAction;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies the activities, views and local storage these tests touch, inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    /** An attendee opens Exhibitors, adds one to My Exhibitors; a refresh stores it on the server and its page shows it. */
    @Test
    public void exhibitorAddedToMyExhibitorsIsStoredOnTheServerAndShown() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Exhibitors");
        runner.click("Blue Harbor Logistics");
        runner.click("toolbar_second_action_btn");
        runner.click("Add");
        // The button's text shows that the exhibitor is now in My Exhibitors; text turns the
        // button's line break into a space.
        assertEquals("−   My Exhibitors", text(runner, R.id.toolbar_second_action_btn));
        runner.pressBack();
        runner.menu("refresh_menu_item");
        Exhibitor blueHarbor = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-101");
        // The refresh leaves the sending to pending work, so up to five settle rounds run,
        // stopping as soon as the exhibitor is no longer dirty.
        for (int i = 0; i < 5 && blueHarbor.getDirty(); i++) {
            runner.settle();
        }
        // A mine value of true in the server's changes entry for EXH-101 shows that the Add
        // reached the server and not only the local record.
        assertEquals(Boolean.TRUE, record(AppRunner.post("exhibitorFlags.jsp?token=" + AttendeeApp.getAuthenticationToken(), null), "changes", "uid", "EXH-101").get("mine"));
    }

    /** A note and a contact-me request go to the server and come back; contact-me is offered only where lead retrieval was bought. */
    @Test
    public void noteAndContactMeRoundTripOnlyWhereLeadRetrievalWasBought() throws Exception {
        signInWithoutScreens("ben@harborexpo.example", "quay456");
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ExhibitorInfoActivity.class).putExtra("uid", "EXH-102"));
        runner.click("toolbar_more_btn");
        // EXH-102 offers no Contact Me, while EXH-105 below does, which under the rule in the
        // Javadoc depends on lead retrieval having been bought.
        assertFalse(runner.describe().contains("Contact Me"));

        runner.start(new Intent(RuntimeEnvironment.getApplication(), ExhibitorInfoActivity.class).putExtra("uid", "EXH-105"));
        runner.click("toolbar_third_action_btn");
        runner.type("enter_note_edittext", "Ask about lashing robots");
        runner.click("Save");
        runner.click("toolbar_more_btn");
        assertEquals("☎   Contact Me", text(runner, R.id.toolbar_second_action_btn));
        runner.click("toolbar_second_action_btn");
        runner.click("Yes");
        // a data update pass
        new SetExhibitorContactMEFlagsWebAction().executeInSameThread();
        // Each action runs on the test thread, so the server holds all three changes before the
        // reads below.
        new SetExhibitorFlagsWebAction().executeInSameThread();
        new SetExhibitorNotesWebAction().executeInSameThread();
        assertEquals("Ask about lashing robots", record(AppRunner.post("exhibitorNotes.jsp?token=" + AttendeeApp.getAuthenticationToken(), null), "changes", "uid", "EXH-105").get("content"));
        assertNotNull(record(AppRunner.post("exhContactME.jsp?token=" + AttendeeApp.getAuthenticationToken(), null), "contactMEs", "id", "EXH-105").get("date"));

        // The way back: the local values are cleared here, and the fetch actions below must
        // restore them from the server.
        Exhibitor seaway = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-105");
        seaway.setContactME(false);
        seaway.setContactMEDate(null);
        // Only the first note is cleared, which is the note saved above.
        ManagedObjectContext.getInstance().findAllNotesForExibitor(seaway).get(0).setBody("");
        new ExhibitorNotesWebAction().executeInSameThread();
        new ExhibitorContactMEFlagsWebAction().executeInSameThread();
        assertEquals("Ask about lashing robots", ManagedObjectContext.getInstance().findAllNotesForExibitor(seaway).get(0).getBody());
        assertTrue(seaway.isContactME());
        assertNotNull(seaway.getContactMEDate());
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ExhibitorInfoActivity.class).putExtra("uid", "EXH-105"));
        assertTrue(runner.describe().contains("Contact requested on"));
    }

    /** On a show without My Exhibitors and appointments, the note action of an exhibitor's page opens the note editor and keeps the note. */
    @Test
    public void noteActionWorksOnAShowWithoutMyExhibitorsAndAppointments() throws Exception {
        signInWithoutScreens("ben@harborexpo.example", "quay456");
        Show show = Show.getShow(ManagedObjectContext.getInstance());
        // With both features off, the note action sits on the second toolbar button, not on the
        // third used for EXH-105 above.
        show.setIsMyExhibitorEnabled(false);
        show.setIsAppointmentsEnabled(false);
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ExhibitorInfoActivity.class).putExtra("uid", "EXH-102"));
        runner.click("toolbar_second_action_btn");
        runner.type("enter_note_edittext", "Ask about remote operation");
        runner.click("Save");
        Exhibitor northwind = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-102");
        assertEquals("Ask about remote operation", ManagedObjectContext.getInstance().findAllNotesForExibitor(northwind).get(0).getBody());
    }

    /** The list narrows to a chosen category and then by name, and a visit marked from a card reaches the server and comes back dated. */
    @Test
    public void listFiltersByCategoryAndNameAndItsVisitReachesTheServer() throws Exception {
        signInWithoutScreens("ben@harborexpo.example", "quay456");
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        runner.click("Exhibitors");
        runner.menu("filter_menu_item");
        runner.click("Categories");
        runner.click("Cold Chain");
        runner.click("OK");
        // Each name is sought inside quotes, so a longer name that contains it does not count as a
        // match.
        String list = runner.describe();
        assertTrue(list.contains("\"Blue Harbor Logistics\""));
        assertTrue(list.contains("\"Anchor Cold Storage\""));
        assertFalse(list.contains("\"Northwind Cranes\""));
        runner.menu("sort_by_booth_menu_item");
        list = runner.describe();
        // Passing the screen text as the message shows the whole list if the booth order is wrong.
        assertTrue(list, list.indexOf("\"Blue Harbor Logistics\"") < list.indexOf("\"Anchor Cold Storage\""));
        runner.click("search_menu_item");
        runner.type("search_src_text", "cold");
        // settle lets the search filter apply before the list is read.
        runner.settle();
        assertTrue(runner.describe().contains("\"Anchor Cold Storage\""));
        assertFalse(runner.describe().contains("\"Blue Harbor Logistics\""));

        // Only Anchor Cold Storage is left after the search, so the Visit tap hits its card, which
        // is why EXH-104 is looked up below.
        runner.click("Visit");
        runner.click("Yes");
        new SetExhibitorFlagsWebAction().executeInSameThread();
        assertNotNull(record(AppRunner.post("exhibitorVisits.jsp?token=" + AttendeeApp.getAuthenticationToken(), null), "visits", "id", "EXH-104").get("date"));

        Exhibitor anchor = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-104");
        anchor.setVisited(null);
        new ExhibitorVisitsWebAction().executeInSameThread();
        assertNotNull(anchor.getVisited());
        // Clearing the search brings back the category-filtered list, with Blue Harbor Logistics
        // in it again.
        runner.type("search_src_text", "");
        runner.settle();
        assertTrue(runner.describe().contains("\"Blue Harbor Logistics\""));
    }

    /** Exhibitors opened while the list still loads: a search typed meanwhile, and the list shown once the list has come. */
    @Test
    public void listOpenedWhileLoadingShowsTheExhibitorsOnceLoaded() throws Exception {
        signInWithoutScreens("ben@harborexpo.example", "quay456");
        // This reply deletes four exhibitors, leaving EXH-101, the one the blue search should
        // find.
        new ExhibitorListWebAction().setResultsData(new JSONParser().parse("{\"updateId\":\"7\",\"deletes\":[\"EXH-102\",\"EXH-103\",\"EXH-104\",\"EXH-105\"]}"));
        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // A raised running web service count makes the app treat the list as still loading while
        // the screen opens and the search is typed. The decrement and the EXHIBITORS_UPDATED
        // broadcast then stand for the load finishing.
        NativeWebAction.incrementRunningWebservicescount();
        runner.click("Exhibitors");
        runner.menu("search_menu_item");
        runner.type("search_src_text", "blue");
        NativeWebAction.decrementRunningWebservicescount();
        AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
        runner.settle();
        assertTrue(runner.describe(), runner.describe().contains("\"Blue Harbor Logistics\""));
    }

    /** The list reply's adds, updates (featured ones keep the featured mark) and deletes. */
    @Test
    public void listReplyAddsUpdatesAndDeletes() throws Exception {
        JSONParser parser = new JSONParser();
        // setResultsData applies a reply without a request. The sort booth comes from the digits
        // of the location, so Hall B-905 sorts as 905.
        new ExhibitorListWebAction().setResultsData(parser.parse("{\"updateId\":\"7\",\"adds\":[{\"uid\":\"EXH-900\",\"name\":\"Pier Nine\","
                + "\"location\":\"Hall B-905\",\"isFeatured\":false,\"appointmentsEnabled\":true,\"categories\":[],\"documents\":[],\"press\":[],"
                + "\"videos\":[],\"additional_info\":[]}]}"));
        Exhibitor pier = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-900");
        assertEquals("Pier Nine", pier.getName());
        assertEquals(905, pier.getSortBooth());

        new ExhibitorListWebAction().setResultsData(parser.parse("{\"updateId\":\"8\",\"updates\":[{\"uid\":\"EXH-900\",\"name\":\"Pier Nine\","
                + "\"location\":\"905\",\"hide_exh\":false,\"isFeatured\":true,\"appointmentsEnabled\":true}]}"));
        // A featured update puts an asterisk before the name.
        assertEquals("*Pier Nine", pier.getName());

        new ExhibitorListWebAction().setResultsData(parser.parse("{\"updateId\":\"9\",\"deletes\":[\"EXH-900\"]}"));
        assertNull(ManagedObjectContext.getInstance().findExhibitorByUID("EXH-900"));
    }

    /** Signs in through the login action and loads the show and its exhibitors, as the login screen and a data update pass do. */
    private static void signInWithoutScreens(String email, String password) throws Exception {
        AppRunner.startServers();
        // Show info is loaded before the login and the exhibitor actions after it. The lead
        // retrieval flags decide where contact-me is offered.
        new ShowInfoWebAction().executeInSameThread();
        AppRunner.logIn(email, password);
        new ExhibitorListWebAction().executeInSameThread();
        new ExhibitorCategoriesWebAction().executeInSameThread();
        new ExhibitorFilterWebAction().executeInSameThread();
        new ExhibitorLeadRetrievalFlagsWebAction().executeInSameThread();
        // the booths, as a start without a connection loads them
        BlockDataSource.getInstance().saveDataFromDB();
    }

    /**
     * Returns the first object in the named array whose key equals value, and fails the test,
     * printing the whole reply, when none does. A missing list ends in a NullPointerException
     * instead, and a list that is not an array ends in a ClassCastException.
     */
    static JSONObject record(JSONObject reply, String list, String key, String value) {
        for (Object o : (JSONArray) reply.get(list)) {
            if (value.equals(((JSONObject) o).get(key))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(value + " not in " + reply);
    }

    private static String text(AppRunner runner, int id) {
        // Line breaks in a toolbar button's text become spaces, giving strings such as the one
        // asserted for My Exhibitors.
        return ((TextView) runner.getCurrent().findViewById(id)).getText().toString().replace('\n', ' ');
    }

    /** A session checked in to for the game reaches the server on a data update pass where no exhibitor changed. */
    @Test
    public void gameSessionReachesTheServerWithoutAChangedExhibitor() throws Exception {
        signInWithoutScreens("ben@harborexpo.example", "quay456");
        new SessionListWebAction().executeInSameThread();
        Session keynote = ManagedObjectContext.getInstance().findSessionByUID("SES-201");
        // Only the session is marked as changed; no exhibitor is dirty, yet the flags action must
        // still send it.
        keynote.setGamificationAdded(true);
        keynote.setDirty(true);
        new SetExhibitorFlagsWebAction().executeInSameThread();
        // record fails the test if the server's changes list lacks the session; its return value
        // is not needed.
        record(AppRunner.post("exhibitorFlags.jsp?token=" + AttendeeApp.getAuthenticationToken(), null), "changes", "uid", "SES-201");
        assertFalse(keynote.isDirty());
    }

    /** An update of an exhibitor that has no booth and no hidden flag is still applied. */
    @Test
    public void updateWithoutBoothOrHiddenFlagIsApplied() throws Exception {
        JSONParser parser = new JSONParser();
        new ExhibitorListWebAction().setResultsData(parser.parse("{\"updateId\":\"7\",\"adds\":[{\"uid\":\"EXH-901\",\"name\":\"Pier Ten\","
                + "\"location\":\"910\",\"isFeatured\":false,\"appointmentsEnabled\":true}]}"));
        new ExhibitorListWebAction().setResultsData(parser.parse("{\"updateId\":\"8\",\"updates\":[{\"uid\":\"EXH-901\",\"name\":\"Pier Ten Marine\","
                + "\"isFeatured\":false,\"appointmentsEnabled\":true}]}"));
        Exhibitor pier = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-901");
        assertEquals("Pier Ten Marine", pier.getName());
        // An update without a location resets the sort booth to 999999 instead of keeping 910 from
        // the add.
        assertEquals(999999, pier.getSortBooth());
    }
}
