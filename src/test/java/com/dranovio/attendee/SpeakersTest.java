package com.dranovio.attendee;

import android.widget.EditText;
import android.widget.RatingBar;

import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that the list shows every speaker without scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SpeakersTest {

    /**
     * An attendee opens a speaker from the Speakers list, adds the speaker to My Speakers, writes a note
     * and rates the speaker's first session on the page; a refresh stores all three on the server.
     */
    @Test
    public void speakerAddedNotedAndRatedIsStoredOnTheServer() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Speakers");
        runner.click("Dana Whitfield");
        runner.click("speakerActionButtonFirst");
        runner.click("Yes");
        assertEquals("−", SessionsTest.text(runner, R.id.speakerActionButtonFirst));

        runner.click("speakerActionButtonSecond");
        SessionsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Ask about the dredging plan");
        runner.click("Save Notes");
        runner.click("speaker_rating_bar");
        SessionsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RatingBar.class).setRating(4);
        runner.click("Save Rating");
        assertEquals("★", SessionsTest.text(runner, R.id.speaker_rating_bar));
        runner.pressBack();
        runner.menu("refresh_menu_item");
        for (int i = 0; i < 5 && ManagedObjectContext.getInstance().findSpeakerByUID("SPK-301").getDirty(); i++) {
            runner.settle();
        }
        JSONObject stored = (JSONObject) ((JSONArray) AppRunner.post("speakersFlagsV2.0.jsp?token=" + AttendeeApp.getAuthenticationToken(), null)
                .get("changes")).get(0);
        assertEquals(Boolean.TRUE, ExhibitorsTest.record(stored, "mySpeakers", "uid", "SPK-301").get("mine"));
        assertEquals("Ask about the dredging plan", ExhibitorsTest.record(stored, "notes", "ses_uid", "SES-201").get("notes"));
        assertEquals(4L, ExhibitorsTest.record(stored, "rating", "ses_uid", "SES-201").get("rate"));
    }

    /**
     * A note written on two lines and then saved again from the reopened notes without an edit keeps
     * its lines on the server.
     */
    @Test
    public void speakerNoteSavedAgainUnchangedKeepsItsText() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Speakers");
        runner.click("Dana Whitfield");
        runner.click("speakerActionButtonSecond");
        SessionsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)
                .setText("Ask about the dredging plan\nand the new berths");
        runner.click("Save Notes");
        runner.click("speakerActionButtonSecond");
        runner.click("Save Notes");
        runner.pressBack();
        runner.menu("refresh_menu_item");
        for (int i = 0; i < 5 && ManagedObjectContext.getInstance().findSpeakerNotesBySpeakerSessionUid("SPK-301", "SES-201").getDirty(); i++) {
            runner.settle();
        }
        JSONObject stored = (JSONObject) ((JSONArray) AppRunner.post("speakersFlagsV2.0.jsp?token=" + AttendeeApp.getAuthenticationToken(), null)
                .get("changes")).get(0);
        assertEquals("Ask about the dredging plan\nand the new berths", ExhibitorsTest.record(stored, "notes", "ses_uid", "SES-201").get("notes"));
    }

    /** With the My Speakers filter on, a search for a name finds the speaker among the user's speakers. */
    @Test
    public void searchWithinMySpeakersFindsTheSpeaker() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Speakers");
        runner.click("Dana Whitfield");
        if (!"−".equals(SessionsTest.text(runner, R.id.speakerActionButtonFirst))) {
            // not among the user's speakers yet (the server keeps what an earlier case stored)
            runner.click("speakerActionButtonFirst");
            runner.click("Yes");
        }
        assertEquals("−", SessionsTest.text(runner, R.id.speakerActionButtonFirst));
        runner.pressBack();
        runner.menu("filter_menu_item");
        runner.click("My Speakers");
        runner.click("OK");
        runner.click("search_menu_item");
        runner.type("search_src_text", "Whitfield");
        String list = runner.describe();
        assertTrue(list, list.contains("Dana Whitfield") && !list.contains("Ravi Menon"));
    }
}
