// Stand-in for the institution's feed server: serves the data files of stubs/server/data and does the work of the
// feeds that take input (logins, searches, votes, posts). Started in-process by the tests and the start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedServer {
    public static final int PORT = 8765;
    /** Feeds are served under this path, as R.string.baseFeedUrl + feed_version + "/" name them. */
    public static final String BASE = "/feeds/v1/";
    public static final File DATA = new File("stubs/server/data");

    /** What the config feed names as main screen (PRIMARY / SECONDARY ids, see ConfigFeedParser.parseUI). */
    public static volatile String primary = System.getProperty("mirivex.primary", "2");
    public static volatile String secondary = System.getProperty("mirivex.secondary", "3");
    /** The ISCELSIUS flag of the config: "1" when the institution gives its temperatures in degrees Celsius. */
    public static volatile String celsius = System.getProperty("mirivex.celsius", "0");
    /** The config's GROUPFLAG: 1 sends new staff of the group chat straight to the activation code, 0 by their approval. */
    public static volatile String groupFlag = System.getProperty("mirivex.groupflag", "1");
    /** The INACTIVE flag of the config (a subscription that has run out). */
    public static volatile boolean inactive;
    /** While set, the server answers nothing but 503, as one that is down. */
    public static volatile boolean down;
    /** The query string of each feed request's address, in order, for tests that check what an address carries. */
    public static final List<String> QUERIES = Collections.synchronizedList(new ArrayList<>());

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String name;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;
        /** The file parts of a multipart/form-data body (its text fields go to form). */
        public final List<Part> files = new ArrayList<>();

        Request(HttpExchange exchange, String name, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.name = name;
            this.body = body;
            this.query = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9), body, form, files);
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        }

        /** A parameter from the query or the posted form. */
        public String param(String key) {
            String value = form.get(key);
            return value != null ? value : query.get(key);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A file sent in a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String type;
        public final byte[] data;

        public Part(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;
        /** Extra response headers (e.g. an authentication challenge). */
        public final Map<String, String> headers = new HashMap<>();

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(String type, String body) {
            return new Response(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private FeedServer() {
    }

    /** Registers the handler of a feed name; a feed without one is served from its data file. */
    public static void route(String name, Handler handler) {
        HANDLERS.put(name, handler);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Feeds.register();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", FeedServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feed-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        GroupServer.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Response response = null;
            if (down) {
                response = new Response(503, "text/plain", new byte[0]);
            } else if (path.startsWith(BASE)) {
                String name = path.substring(BASE.length());
                QUERIES.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                Handler handler = HANDLERS.get(name);
                response = handler != null ? handler.handle(new Request(exchange, name, body)) : file(name);
            } else if (path.startsWith("/files/")) {
                response = file(path.substring("/files/".length()));
            }
            send(exchange, response);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** Writes the response, "not found" when there is none. */
    static void send(HttpExchange exchange, Response response) throws IOException {
        if (response == null) {
            response = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        response.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** The data file of a feed name: the name itself, or the name with .xml, .json or .txt. */
    public static Response file(String name) throws IOException {
        for (String ext : new String[]{"", ".xml", ".json", ".txt"}) {
            File f = new File(DATA, name + ext);
            if (f.isFile() && f.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
                String type = ext.equals(".json") ? "application/json" : ext.equals(".xml") ? "text/xml"
                        : ext.equals(".txt") ? "text/plain" : "application/octet-stream";
                return new Response(200, type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""),
                        Files.readAllBytes(f.toPath()));
            }
        }
        return null;
    }

    public static String read(String name) throws IOException {
        Response r = file(name);
        return r == null ? null : new String(r.body, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to fields. */
    static void multipart(String boundary, byte[] body, Map<String, String> fields, List<Part> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = PART_FILE.matcher(head);
            Matcher type = PART_TYPE.matcher(head);
            if (file.find()) {
                files.add(new Part(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8), type.find() ? type.group(1) : "application/octet-stream", content));
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
