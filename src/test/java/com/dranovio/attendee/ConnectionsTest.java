/*
 * Tests accepting connection requests sent to alice (token 100201, uid ATT-1) from two places: a
 * pushed notification and the in-app request list. Each request is first posted to the server in
 * the sender's name through request. The push is imitated by an ordered GCM RECEIVE broadcast that
 * carries the request's uid from the server's postResults. Because a worker thread fetches the
 * requester before the notification appears, the tests alternate idling the main looper and
 * sleeping until the notifications show. Results are read back through CommunityTest's helpers for
 * both sides.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ConnectionsTest {

    /**
     * Connection requests to the user are accepted on the server for both sides: one pushed (GCM
     * "connection", PENDING), stored and notified with Connect, one waiting in the list of requests.
     */
    @Test
    public void connectionRequestsAcceptedFromTheNotificationAndTheRequestList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppRunner.startServers();
        // Erin (100205) asks before alice signs in and nothing is pushed for her, so her request
        // waits only in the request list.
        request("100205", "100201");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");

        // Ben asks after sign-in. The uid in the first postResults entry identifies his request,
        // and the push below carries it.
        JSONObject asked = request("100202", "100201");
        String uid = (String) ((JSONObject) ((JSONArray) ((JSONObject) ((JSONArray) asked.get("connections")).get(0))
                .get("postResults")).get(0)).get("uid");
        // The broadcast targets the app's package and category in the same way a GCM delivery
        // does; type "connection" with status PENDING selects the connection-request notification.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("type", "connection").putExtra("status", "PENDING")
                .putExtra("uid", uid).putExtra("token", "100202").putExtra("connectionUid", "ATT-2")
                .putExtra("text", "Ben Carter would like to connect."), null);
        runner.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 300 rounds of 100 ms, about 30 seconds. Idling the looper runs main-thread
        // work, and the sleep gives the worker thread real time.
        for (int i = 0; i < 300 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100); // the service's worker thread fetches the requester before it notifies
        }
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ben Carter would like to connect.", shadowOf(shown).getContentText());
        // The first action is CONNECT; sending its PendingIntent opens NotificationActionActivity
        // for the confirmation.
        assertEquals("CONNECT", shown.actions[0].title);
        shown.actions[0].actionIntent.send();
        runner.settle();
        assertEquals(NotificationActionActivity.class, runner.getCurrent().getClass());
        runner.click("Yes");
        // Accepting approves the connection on both sides: ATT-2 in alice's list and ATT-1 in
        // ben's list.
        assertEquals("APPROVED", CommunityTest.status(CommunityTest.connections("100201"), "ATT-2"));
        assertEquals("APPROVED", CommunityTest.status(CommunityTest.connections("100202"), "ATT-1"));

        assertEquals(HomeActivity.class, runner.getCurrent().getClass());
        runner.click("Attendees");
        // The notification menu lists Erin's waiting request; Accept then Yes approves it on her
        // side.
        runner.menu("notification_menu_item");
        assertTrue(runner.describe().contains("#notification_name \"Erin Walsh\""));
        runner.click("Accept");
        runner.click("Yes");
        assertEquals("APPROVED", CommunityTest.status(CommunityTest.connections("100205"), "ATT-1"));
    }

    /** Two requests pushed before the user acts: the first notification's Connect accepts its own sender. */
    @Test
    public void firstOfTwoPushedRequestsAcceptsItsOwnSender() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppRunner.startServers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        // Each row holds a sender's token, connection uid and name.
        String[][] senders = {{"100202", "ATT-2", "Ben Carter"}, {"100205", "ATT-5", "Erin Walsh"}};
        for (String[] sender : senders) {
            JSONObject asked = request(sender[0], "100201");
            String uid = (String) ((JSONObject) ((JSONArray) ((JSONObject) ((JSONArray) asked.get("connections")).get(0))
                    .get("postResults")).get(0)).get("uid");
            app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .addCategory(app.getPackageName()).putExtra("type", "connection").putExtra("status", "PENDING")
                    .putExtra("uid", uid).putExtra("token", sender[0]).putExtra("connectionUid", sender[1])
                    .putExtra("text", sender[2] + " would like to connect."), null);
            runner.settle();
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for both notifications, with the same limits as the first test.
        for (int i = 0; i < 300 && shadowOf(notifications).getAllNotifications().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Ben's notification is chosen by its text, so the test does not depend on the order of
        // the notifications.
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if ("Ben Carter would like to connect.".equals(String.valueOf(shadowOf(shown).getContentText()))) {
                shown.actions[0].actionIntent.send();
            }
        }
        runner.settle();
        assertEquals(NotificationActionActivity.class, runner.getCurrent().getClass());
        runner.click("Yes");
        assertEquals("APPROVED", CommunityTest.status(CommunityTest.connections("100202"), "ATT-1"));
        // Erin's request must not be approved as well; null or PENDING both pass.
        assertNotEquals("APPROVED", CommunityTest.status(CommunityTest.connections("100205"), "ATT-1"));
    }

    /** The attendee with the token asks the other one to connect, from that attendee's own app. */
    static JSONObject request(String token, String otherToken) throws Exception {
        // Builds the same body as the posts in ChatTest: the first token asks for the second with
        // status REQUESTED.
        return AppRunner.post("connectionsList.jsp", "{\"token\":\"" + token
                + "\",\"connections\":[{\"adds\":[{\"token\":\"" + otherToken + "\",\"status\":\"REQUESTED\"}]}]}");
    }
}
