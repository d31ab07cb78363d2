// Stand-in for the show's chat server (socket.io, here netty-socketio): relays the events of the
// app's MessengerService between connected users. "join" {userId} names a socket's user and tells the
// others "userOnline"; "message", "delivered", "seen" and "typing" go to the sockets of data.target
// (a message for a user who is offline waits until that user joins); "message" and "onlineUsers"
// are acknowledged, the latter with the ids of the users online; a user's last socket leaving tells
// the others "userOffline". Rooms are not used ("joinRoom" goes unanswered): events go by target.
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatServer {

    private final SocketIOServer server;
    /** user id -> that user's sockets */
    private final Map<String, List<SocketIOClient>> online = new HashMap<>();
    private final Map<UUID, String> users = new HashMap<>();
    /** user id -> messages that arrived while the user was offline */
    private final Map<String, List<Map<?, ?>>> waiting = new HashMap<>();

    ChatServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // a test class right after another binds the port again while the last one's connections close
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("join", Map.class, (client, data, ack) -> join(client, String.valueOf(data.get("userId"))));
        server.addEventListener("message", Map.class, (client, data, ack) -> {
            if (!relay("message", data)) {
                synchronized (this) {
                    waiting.computeIfAbsent(String.valueOf(data.get("target")), k -> new ArrayList<>()).add(data);
                }
            }
            ack.sendAckData(data.get("chatId"));
        });
        for (String event : new String[]{"delivered", "seen", "typing"})
            server.addEventListener(event, Map.class, (client, data, ack) -> relay(event, data));
        server.addEventListener("onlineUsers", Object.class, (client, data, ack) -> onlineUsers(ack));
        server.addDisconnectListener(this::leave);
        server.start();
    }

    void stop() {
        server.stop();
    }

    private void join(SocketIOClient client, String userId) {
        List<Map<?, ?>> messages;
        synchronized (this) {
            users.put(client.getSessionId(), userId);
            List<SocketIOClient> sockets = online.computeIfAbsent(userId, k -> new ArrayList<>());
            if (!sockets.contains(client))
                sockets.add(client);
            messages = waiting.remove(userId);
        }
        tellOthers("userOnline", userId);
        if (messages != null)
            for (Map<?, ?> message : messages)
                client.sendEvent("message", message);
    }

    private void leave(SocketIOClient client) {
        String userId;
        boolean gone;
        synchronized (this) {
            userId = users.remove(client.getSessionId());
            List<SocketIOClient> sockets = userId == null ? null : online.get(userId);
            if (sockets != null)
                sockets.remove(client);
            gone = sockets != null && sockets.isEmpty();
            if (gone)
                online.remove(userId);
        }
        if (gone)
            tellOthers("userOffline", userId);
    }

    /** Sends the event to the sockets of data.target; false when that user is not connected. */
    private boolean relay(String event, Map<?, ?> data) {
        List<SocketIOClient> targets;
        synchronized (this) {
            List<SocketIOClient> sockets = online.get(String.valueOf(data.get("target")));
            targets = sockets == null ? new ArrayList<SocketIOClient>() : new ArrayList<>(sockets);
        }
        for (SocketIOClient target : targets)
            target.sendEvent(event, data);
        return !targets.isEmpty();
    }

    private void tellOthers(String event, String userId) {
        Map<String, String> data = new HashMap<>();
        data.put("userId", userId);
        List<SocketIOClient> others = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<SocketIOClient>> e : online.entrySet())
                if (!e.getKey().equals(userId))
                    others.addAll(e.getValue());
        }
        for (SocketIOClient other : others)
            other.sendEvent(event, data);
    }

    private void onlineUsers(AckRequest ack) {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<>(online.keySet());
        }
        ack.sendAckData(ids);
    }
}
