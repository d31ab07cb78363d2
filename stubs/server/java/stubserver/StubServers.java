// Starts the stand-ins for the show organiser's servers on 127.0.0.1: the web service and file
// server (HTTP, default port 18080) and the chat server (socket.io, default port 18081), both
// answering from the data directory (default stubs/server/data).
//   java -cp ... stubserver.StubServers [httpPort [chatPort [dataDir]]]
// or the system properties stubserver.port, stubserver.chatPort and stubserver.data. Tests use
// start(...) and close().
package stubserver;

import java.io.Closeable;
import java.io.File;

public final class StubServers implements Closeable {

    private final WebService web;
    private final ChatServer chat;
    private final int chatPort;

    private StubServers(WebService web, ChatServer chat, int chatPort) {
        this.web = web;
        this.chat = chat;
        this.chatPort = chatPort;
    }

    /** Starts both servers: HTTP on httpPort (0 picks a free port), chat on chatPort. */
    public static StubServers start(int httpPort, int chatPort, File dataDir) throws Exception {
        WebService web = new WebService(new Data(dataDir), httpPort);
        try {
            return new StubServers(web, new ChatServer(chatPort), chatPort);
        } catch (Exception e) {
            web.stop();
            throw e;
        }
    }

    public int getHttpPort() {
        return web.port();
    }

    public int getChatPort() {
        return chatPort;
    }

    @Override
    public void close() {
        chat.stop();
        web.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "18080"));
        int chatPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stubserver.chatPort", String.valueOf(port + 1)));
        File data = new File(args.length > 2 ? args[2] : System.getProperty("stubserver.data", "stubs/server/data"));
        final StubServers servers = start(port, chatPort, data);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::close));
        System.out.println("stubserver: web service http://127.0.0.1:" + servers.getHttpPort() + "/, chat http://127.0.0.1:" + servers.getChatPort() + "/");
    }
}
