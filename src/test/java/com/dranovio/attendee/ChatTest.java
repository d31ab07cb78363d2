/*
 * Tests chat between two attendees and the chat list's wait for storage permission. In the first
 * test, posts to connectionsList.jsp make alice (token 100201) and ben (100202) connected. Ben is
 * then played by a raw Socket.IO client that joins as user_ATT-2 and feeds its "message", "typing"
 * and "userOnline" events into bounded queues. The test polls those queues with timeouts, because
 * the events arrive on the socket's own thread. settleUntil repeats runner.settle() because a
 * reply crosses the chat server's threads and the app's threads before it shows.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatTest {

    /**
     * A new chat with a connection from the chat list: the chat server relays alice's message to ben's
     * socket, ben's answer shows in alice's conversation and the chat list shows it as the last message.
     */
    @Test
    public void chatMessagesAreRelayedBothWays() throws Exception {
        // The servers must be running before the posts and the socket connection below.
        AppRunner.startServers();
        // Ben's token asks for alice's, then alice's token approves, so ben appears among her
        // connections when she adds a chat.
        AppRunner.post("connectionsList.jsp", "{\"token\":\"100202\",\"connections\":[{\"adds\":[{\"token\":\"100201\",\"status\":\"REQUESTED\"}]}]}");
        AppRunner.post("connectionsList.jsp", "{\"token\":\"100201\",\"connections\":[{\"adds\":[{\"token\":\"100202\",\"status\":\"APPROVED\"}]}]}");
        // Each queue holds up to 10 events; add throws IllegalStateException if one overflows.
        final BlockingQueue<JSONObject> toBen = new ArrayBlockingQueue<>(10);
        Socket ben = IO.socket(RuntimeEnvironment.getApplication().getString(R.string.chatServerURL));
        ben.on("message", args -> toBen.add((JSONObject) args[0]));
        final BlockingQueue<JSONObject> typingToBen = new ArrayBlockingQueue<>(10);
        ben.on("typing", args -> typingToBen.add((JSONObject) args[0]));
        final BlockingQueue<Object> online = new ArrayBlockingQueue<>(10);
        ben.on("userOnline", args -> online.add(args[0]));
        final JSONObject join = new JSONObject().put("userId", "user_ATT-2");
        // join is emitted on every connect, including a reconnect, and carries ben's user id,
        // which the messages below use as source and target.
        ben.on(Socket.EVENT_CONNECT, args -> ben.emit("join", join));
        ben.connect();
        // The finally block closes ben's socket even when an assertion fails.
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppRunner runner = new AppRunner();
            runner.signIn("alice@harborexpo.example", "harbor123");
            runner.click("Chat");
            assertTrue(runner.describe().contains("No chats yet."));
            runner.menu("add_exhibitor_menu_item");
            runner.click("Ben Carter ");
            assertEquals(ChatConversationActivity.class, runner.getCurrent().getClass());
            runner.type("sendMsgEditText", "Coffee at the Hall B lobby?");
            runner.click("Send");
            // poll returns null after 20 seconds without a message, which assertNotNull turns into
            // a failure.
            JSONObject message = toBen.poll(20, TimeUnit.SECONDS);
            assertNotNull(message);
            assertEquals("Coffee at the Hall B lobby?", message.getString("text"));
            assertEquals("user_ATT-1", message.getString("source"));
            // "typing…" starts and ends on ben's side
            assertEquals(1, typingToBen.poll(20, TimeUnit.SECONDS).getInt("status"));
            assertEquals(0, typingToBen.poll(20, TimeUnit.SECONDS).getInt("status"));
            // The reply reuses the room from alice's message so that it lands in the same
            // conversation; each reply has its own chatId (ben_1, ben_2).
            ben.emit("message", new JSONObject().put("chatId", "ben_1").put("room", message.getString("room"))
                    .put("source", "user_ATT-2").put("target", "user_ATT-1").put("text", "See you at 10.")
                    .put("sentDate", System.currentTimeMillis()));
            settleUntil(runner, "See you at 10.");
            assertTrue(runner.describe().contains("See you at 10."));
            // The queue is cleared before leaving, so the poll below waits only for a userOnline
            // event sent after this point. The poll's result is not checked, so it only waits, for
            // at most 20 seconds.
            online.clear();
            runner.pressBack();
            String chats = runner.describe();
            assertTrue(chats, chats.contains("#chatUserName \"Ben Carter\"") && chats.contains("#chatUserMsg \"See you at 10.\""));
            // back on the dashboard alice's chat restarts once, as her sign-in asked, and she is online again
            online.poll(20, TimeUnit.SECONDS);
            // A message that arrives while the chat list is showing must update its last-message
            // line.
            ben.emit("message", new JSONObject().put("chatId", "ben_2").put("room", message.getString("room"))
                    .put("source", "user_ATT-2").put("target", "user_ATT-1").put("text", "Or at 11?")
                    .put("sentDate", System.currentTimeMillis()));
            settleUntil(runner, "#chatUserMsg \"Or at 11?\"");
            assertTrue(runner.describe().contains("#chatUserMsg \"Or at 11?\""));
        } finally {
            ben.close();
        }
    }

    /** Chat opened before storage is allowed: the list shows once the user allows it. */
    @Test
    public void chatListShowsOnceStorageIsAllowed() throws Exception {
        // No storage grant is given before Chat opens, so the list stays hidden until the grant
        // arrives.
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Chat");
        assertFalse(runner.describe().contains("No chats yet."));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test passes the grant to the activity's callback itself, using the request code and
        // permissions the activity asked with.
        ShadowActivity.PermissionsRequest request = shadowOf(runner.getCurrent()).getLastRequestedPermission();
        runner.getCurrent().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        runner.settle();
        assertTrue(runner.describe().contains("No chats yet."));
    }

    /** Settles until the screen shows the text: ben's message goes through the chat server's and the app's threads. */
    private static void settleUntil(AppRunner runner, String text) throws ClassNotFoundException {
        // Runs at most 30 settle rounds; if the text never shows, the method returns quietly and
        // the caller's assertion fails.
        for (int i = 0; i < 30 && !runner.describe().contains(text); i++) {
            runner.settle();
        }
    }
}
