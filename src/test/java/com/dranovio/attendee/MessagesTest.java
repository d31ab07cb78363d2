/*
 * Robolectric tests of broadcast messages, checked both in the UI and on the server. One test
 * signs in through AppRunner, opens a message from the slide menu and then asks the server for
 * read flags. The other sends a push broadcast, runs the service the broadcast starts, waits for a
 * notification, and then pulls a read flag that was set straight on the server through
 * BroadcastMessageFlagsWebAction. Both tests read server state with AppRunner.post, whose reply is
 * a JSON object, and readFlag picks one message's flag out of such a reply.
 */
package com.dranovio.attendee;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dranovio.attendee.gcm.GCMIntentService;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.webservices.BroadcastMessageFlagsWebAction;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** The show's messages from the slide menu; opening one shows it and tells the server it was read. */
    @Test
    public void messagesFromTheMenuAndReadFlagOnTheServer() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("ben@harborexpo.example", "quay456");
        // Opening Messages from the menu must both list the show's messages and load them, so both
        // subjects are checked in one description of the screen.
        runner.click("Messages");
        String list = runner.describe();
        assertTrue(list, list.contains("Welcome to Harbor Expo") && list.contains("Shuttle schedule"));
        runner.tap("Shuttle schedule");
        assertEquals(MessageViewActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.describe().contains("#message_subject_text_view \"Shuttle schedule\""));
        // The flags reply is read after the message was opened, so a TRUE here shows that opening
        // the message sent its read flag; readFlag gives null when the uid is missing, which fails
        // this check too.
        assertEquals(Boolean.TRUE, readFlag(AppRunner.post("broadcastMsgFlags.jsp?token=100202", null), "MSG-1"));
    }

    /**
     * A GCM "Message Updates Available" push while the app is in the background fetches the messages
     * and notifies of the unread ones; a read flag set on another device comes back through the flags action.
     */
    @Test
    public void pushFetchesMessagesAndReadFlagsComeBack() throws Exception {
        // Servers and token are set up by hand because this test skips the sign-in screen; the
        // token has to be in place before the push runs its fetch.
        AppRunner.startServers();
        Context app = RuntimeEnvironment.getApplication();
        AttendeeApp.setAuthenticationToken("100201");
        AttendeeApp.setApplicationInForeground(false);
        // Sent as an ordered broadcast aimed at the app's own package and category; the ding extra
        // carries the text that tells the receiver messages changed.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("ding", "Message Updates Available"), null);
        // Draining the main looper delivers the broadcast, and the receiver then asks to start
        // GCMIntentService; the shadow records that request instead of starting the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), push.getComponent().getClassName());
        // The recorded service is then created and started by hand with the recorded intent, which
        // runs the push handling.
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round moves the main looper clock on by 100 ms and also sleeps 100 ms of real time,
        // so posted work and work on other threads can both go on; the wait stops at the first
        // notification or after 300 rounds.
        for (int i = 0; i < 300 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Two unread messages give this text, so the notification counts unread messages, not just
        // reports that new ones exist.
        assertEquals("2 new messages", shadowOf(shown).getContentText());

        // Marks MSG-2 read on the server the way another device would, with no change on this
        // device.
        AppRunner.post("setBroadcastMsgFlags.jsp", "{\"token\":\"100201\",\"changes\":[{\"uid\":\"MSG-2\",\"isRead\":true}]}");
        new BroadcastMessageFlagsWebAction().executeInSameThread();
        // A fresh instance still reports the last update id, so the id outlives the action that
        // stored it and the next fetch asks only for later changes.
        assertNotNull("the next flags action goes on from the update id", new BroadcastMessageFlagsWebAction().getLastUpdateId());
        BroadcastMessage message = ManagedObjectContext.getInstance().findBroadcastMessageByUID("MSG-2");
        assertTrue(message.getRead());
        // MSG-1 stays unread because only MSG-2's flag changed on the server.
        assertEquals(false, ManagedObjectContext.getInstance().findBroadcastMessageByUID("MSG-1").getRead());
    }

    /**
     * Scans the changes array of a flags reply and returns the first matching uid's isRead value,
     * or null when no change has that uid.
     */
    static Boolean readFlag(JSONObject flags, String uid) {
        for (Object change : (JSONArray) flags.get("changes")) {
            if (uid.equals(((JSONObject) change).get("uid"))) {
                return (Boolean) ((JSONObject) change).get("isRead");
            }
        }
        return null;
    }
}
