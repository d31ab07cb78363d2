// Stand-in for the show organiser's web service and file server: one JDK HttpServer that answers the
// app's actions ("/<action>.jsp"), the Graph, Twitter and YouTube requests of the SDK stand-ins, and
// serves the files under data/www (the resource base is /resources/).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

final class WebService {

    interface Action {
        Object answer(Request request) throws Exception;
    }

    /** A non-JSON answer. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply error(int status, String message) {
            JSONObject error = new JSONObject();
            error.put("message", message);
            JSONObject body = new JSONObject();
            body.put("error", error);
            return new Reply(status, "application/json; charset=UTF-8", utf8(body.toJSONString()));
        }
    }

    /** One request: its parameters from the query string and the body, merged, and any uploaded files. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, Object> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String str(String name) {
            return Data.str(params.get(name));
        }

        /** The lastUpdateId parameter as a number; null when absent, empty or not a number. */
        Long lastUpdateId() {
            return number(params.get("lastUpdateId"));
        }

        JSONArray array(String name) {
            Object value = params.get(name);
            return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
        }

        String bearer() {
            String auth = headers.get("authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }
    }

    static final String HOME = "127.0.0.1:18080";

    private final Data data;
    private final File www;
    private final HttpServer server;
    private final Map<String, Action> actions = new HashMap<>();
    /** Files users uploaded, by path under the web root. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SocialApis social;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    WebService(Data data, int port) throws IOException {
        this.data = data;
        this.www = new File(data.dir, "www");
        Accounts.register(actions, data, this);
        Content.register(actions, data);
        Flags.register(actions, data);
        social = new SocialApis(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Keeps an uploaded file and returns its URL path. */
    String upload(String path, byte[] body) {
        synchronized (uploads) {
            uploads.put(path, body);
        }
        return path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            Action action = actions.get(request.path);
            Object answer;
            if (action != null)
                answer = action.answer(request);
            else if (request.path.startsWith("/graph/"))
                answer = social.graph(request);
            else if (request.path.startsWith("/twitter/"))
                answer = social.twitter(request);
            else if (request.path.startsWith("/resources/youtube/v3/"))
                answer = social.youtube(request);
            else
                answer = file(request.path);
            reply = answer instanceof Reply ? (Reply) answer
                    : new Reply(200, "application/json; charset=UTF-8", utf8(JSONValue.toJSONString(answer)));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && !host.equals(HOME) && reply.type.contains("charset=UTF-8")) {
            // The data names the server as http://127.0.0.1:18080; a server on another port says so.
            byte[] body = utf8(new String(reply.body, "UTF-8").replace("http://" + HOME, "http://" + host)
                    .replace("http:\\/\\/" + HOME, "http:\\/\\/" + host));
            reply = reply instanceof FileReply ? new FileReply(reply.type, body, ((FileReply) reply).modified) : new Reply(reply.status, reply.type, body);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply instanceof FileReply) {
            try {
                exchange.getResponseHeaders().set("ETag", etag(reply.body));
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Last-Modified", httpDate(((FileReply) reply).modified));
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    // ---- requests -----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet())
            request.headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
        form(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0)
            return request;
        String type = request.headers.containsKey("content-type") ? request.headers.get("content-type") : "";
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else {
            String text = new String(body, "UTF-8").trim();
            if (type.contains("json") || text.startsWith("{")) {
                Object json = new JSONParser().parse(text);
                if (json instanceof JSONObject)
                    request.params.putAll((JSONObject) json);
            } else {
                form(text, request.params);
            }
        }
        return request;
    }

    private static void form(String text, Map<String, Object> params) throws IOException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body: plain parts become parameters, parts with a file name files. */
    private static void multipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] delimiter = utf8("--" + boundary);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0)
                break;
            int headersEnd = indexOf(body, utf8("\r\n\r\n"), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, "UTF-8");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null)
                request.files.put(name, content);
            else if (name != null)
                request.params.put(name, new String(content, "UTF-8"));
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0)
            i = headers.indexOf(";" + name + "=\"");
        if (i < 0)
            return null;
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // ---- files --------------------------------------------------------------------------------

    /**
     * A file under data/www (or an uploaded one), with an ETag and, as Last-Modified, the time the
     * content was read. "x.gz" is served gzipped from "x" when only "x" exists.
     */
    private Object file(String path) throws Exception {
        byte[] body;
        synchronized (uploads) {
            body = uploads.get(path);
        }
        File file = new File(www, path);
        if (body == null) {
            if (path.contains("..") || !file.getCanonicalPath().startsWith(www.getCanonicalPath()))
                return Reply.error(404, "not found");
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (path.endsWith(".gz") && new File(www, path.substring(0, path.length() - 3)).isFile()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                    gzip.write(Files.readAllBytes(new File(www, path.substring(0, path.length() - 3)).toPath()));
                }
                body = bytes.toByteArray();
            } else {
                return Reply.error(404, "not found");
            }
        }
        return new FileReply(type(path), body, data.contentId);
    }

    /** A file answer; handle adds its ETag and Last-Modified headers. */
    static final class FileReply extends Reply {
        final long modified;

        FileReply(String type, byte[] body, long modified) {
            super(200, type, body);
            this.modified = modified;
        }
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "json": return "application/json; charset=UTF-8";
            case "html": case "jsp": return "text/html; charset=UTF-8";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "rss": return "application/rss+xml; charset=UTF-8";
            case "properties": return "text/plain; charset=UTF-8";
            case "gz": return "application/gzip";
            default: return "application/octet-stream";
        }
    }

    static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    static String etag(byte[] body) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(body))
            hex.append(String.format("%02x", b));
        return hex.append('"').toString();
    }

    // ---- helpers ------------------------------------------------------------------------------

    static Long number(Object value) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            return value == null ? null : Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    @SuppressWarnings("unchecked")
    static JSONArray list(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items)
            a.add(item);
        return a;
    }

    @SuppressWarnings("unchecked")
    static JSONArray list(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items)
            a.add(item);
        return a;
    }

    /** A deep copy, so answers never hand out the data's own objects. */
    static <T> T copy(JSONAware value) {
        try {
            @SuppressWarnings("unchecked")
            T t = (T) new JSONParser().parse(value.toJSONString());
            return t;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
