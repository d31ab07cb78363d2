/*
 * Walks the attendee list, an attendee's profile and a connection request as alice, then checks
 * the request on the server. connections and status are static so that ConnectionsTest can read
 * the server's connection lists the same way. connections posts with no body and returns the
 * "adds" array of the first element of "connections". status searches that array for an entry's
 * connectionUid.
 */
package com.dranovio.attendee;

import android.Manifest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CommunityTest {

    /**
     * The attendee list (from the downloaded attendee database, with the server's matching scores),
     * an attendee's profile, and a connection request that reaches the server.
     */
    @Test
    public void attendeeListProfileAndConnectionRequest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Attendees");
        String list = runner.describe();
        // The signed-in user is left out of her own attendee list.
        assertTrue(list, list.contains("\"Ben Carter \"") && list.contains("\"Erin Walsh \"") && !list.contains("Alice Morgan "));
        // A matching score from the server is shown as a percentage, here 67 %.
        assertTrue(list, list.contains("#text_session \"67 %\""));
        runner.click("Ben Carter ");
        assertEquals(ProfileActivity.class, runner.getCurrent().getClass());
        runner.pressHome();
        assertTrue(runner.describe().contains("Berth planning, crane scheduling and too much coffee."));
        runner.click("Connect");
        runner.click("Yes");
        // The request is recorded on ben's side (token 100202) as PENDING for ATT-1, the
        // requester's uid.
        assertEquals("PENDING", status(connections("100202"), "ATT-1"));
    }

    /** The user's connections as the server answers them (all of them). */
    static JSONArray connections(String token) throws Exception {
        JSONObject answer = AppRunner.post("connectionsList.jsp?token=" + token, null);
        // Only the first element of "connections" is read; the casts throw if the answer has a
        // different shape.
        return (JSONArray) ((JSONObject) ((JSONArray) answer.get("connections")).get(0)).get("adds");
    }

    /**
     * Returns the status of the first entry whose connectionUid equals uid, or null if no entry
     * matches.
     */
    static String status(JSONArray connections, String uid) {
        for (Object c : connections) {
            if (uid.equals(((JSONObject) c).get("connectionUid"))) {
                return (String) ((JSONObject) c).get("status");
            }
        }
        return null;
    }
}
