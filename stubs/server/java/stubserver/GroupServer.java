// Stand-in for the group-chat backend: keeps users, groups, memberships, messages, comments, likes, poll answers,
// events and photos in memory and serves the client's endpoints over HTTPS (self-signed localhost certificate).
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the group-chat endpoints over HTTPS on localhost, keeping users, groups, memberships,
 * messages, comments, likes, poll answers, RSVPs, events and photos in static in-memory maps and
 * lists that reset clears and reseeds. Requests under BASE go to routes that GroupRoutes and
 * GroupPosts register, and they run under the class lock after any icalurl has been fetched.
 * Places requests are answered from the places data file, and /files/ serves stored uploads and
 * generated images. A route result that is not a Response is sent as JSON, and the view helpers
 * join the stored rows into the shapes the client reads.
 */
public final class GroupServer {
    public static final int PORT = 8766;
    /** Endpoints are served under this path, as R.string.baseGroupsFeedUrl + groupsfeedVersion + "/" name them. */
    public static final String BASE = "/groups/v1/";
    static final String HOST = "https://localhost:" + PORT;
    static final File KEYSTORE = new File("stubs/server/localhost.p12");
    static final Gson GSON = new Gson();
    /** The Places web service (autocomplete and details) the location picker asks, as R.string.places_api_url names it. */
    static final String PLACES = "/maps/api/place/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    interface Route {
        Object handle(Req q) throws IOException;
    }

    /** A stored record, its keys the JSON keys the client reads. */
    @SuppressWarnings("serial")
    static final class Row extends LinkedHashMap<String, Object> {
        String s(String key) {
            Object value = get(key);
            return value == null ? "" : String.valueOf(value);
        }

        boolean is(String key, String value) {
            return s(key).equals(value);
        }

        Row with(Object... pairs) {
            for (int i = 0; i < pairs.length; i += 2) {
                put((String) pairs[i], pairs[i + 1]);
            }
            return this;
        }

        Row plus(Map<String, ?> more) {
            putAll(more);
            return this;
        }

        Row copy() {
            Row row = new Row();
            row.putAll(this);
            return row;
        }
    }

    /** A request: parameters from the query, urlencoded form or multipart fields alike. */
    static final class Req {
        final FeedServer.Request r;
        /** The text at the request's icalurl, read before the request takes the server's lock. */
        String ical;

        Req(FeedServer.Request r) {
            this.r = r;
        }

        String p(String key) {
            String value = r.param(key);
            return value == null ? "" : value.trim();
        }

        boolean has(String key) {
            return !p(key).isEmpty();
        }

        /** User text, which the client sends URL-encoded once more (spaces as "+" or "%20"). */
        String text(String key) {
            String value = p(key);
            try {
                return value.matches(".*[%+].*") ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value;
            } catch (IllegalArgumentException e) {
                return value;
            }
        }

        String uid() {
            return p("uid");
        }

        String gid() {
            return p("gid");
        }
    }

    static final Map<String, Row> USERS = new LinkedHashMap<>();
    static final Map<String, Row> GROUPS = new LinkedHashMap<>();
    /** Memberships by gid + "/" + uid. */
    static final Map<String, Row> MEMBERS = new LinkedHashMap<>();
    /** Messages of every kind: "msg" (group wall), "swn", "dm" (direct-message thread) and "reply" (in a thread). */
    static final Map<String, Row> MESSAGES = new LinkedHashMap<>();
    static final Map<String, Row> COMMENTS = new LinkedHashMap<>();
    static final Map<String, Row> EVENTS = new LinkedHashMap<>();
    static final Map<String, Row> PHOTOS = new LinkedHashMap<>();
    /** Earlier versions of an edited message or comment, by its id. */
    static final Map<String, List<Row>> HISTORY = new HashMap<>();
    static final List<Row> LIKES = new ArrayList<>();
    static final List<Row> ANSWERS = new ArrayList<>();
    static final List<Row> RSVPS = new ArrayList<>();
    static final Map<String, String> PASSWORDS = new HashMap<>();
    /** While set, the server answers nothing but 503, as one that is down. */
    public static volatile boolean down;
    /** The query string of each request's address, in order, for tests that check what an address carries. */
    public static final List<String> QUERIES = Collections.synchronizedList(new ArrayList<>());
    /** Users who entered a valid password reset code and may set a new password without the old one. */
    static final Set<String> RESETS = new HashSet<>();
    /** The last activation or reset code sent to each e-mail address (lower case). */
    static final Map<String, String> CODES = new HashMap<>();
    /** Push registrations: device id -> uid. */
    static final Map<String, String> PUSH = new HashMap<>();
    static final Map<String, FeedServer.Part> FILES = new HashMap<>();
    static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static long ids = 1000;
    private static HttpsServer server;

    private GroupServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        GroupRoutes.register();
        GroupPosts.register();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, password);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(managers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.createContext("/", GroupServer::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "group-server");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        server = https;
    }

    /** Forgets every user, group and post; the campus-wide notification group and the stock images stay. */
    public static synchronized void reset() {
        for (Map<?, ?> map : List.of(USERS, GROUPS, MEMBERS, MESSAGES, COMMENTS, EVENTS, PHOTOS, HISTORY, PASSWORDS,
                CODES, PUSH, FILES)) {
            map.clear();
        }
        RESETS.clear();
        QUERIES.clear();
        LIKES.clear();
        ANSWERS.clear();
        RSVPS.clear();
        Row swn = newGroup("ALERTS", "Campus Alerts", "").with("IsSWN", "1", "IsDirectRepliesOn", "0", "GroupType", "1");
        GROUPS.put(swn.s("GroupId"), swn);
        int[] colors = {0x1565C0, 0x2E7D32, 0xC62828, 0xF9A825, 0x6A1B9A, 0x00838F};
        for (int i = 0; i < colors.length; i++) {
            FILES.put("icon" + i, new FeedServer.Part("icon" + i, null, "image/png", png(96, 96, colors[i])));
            FILES.put("wallpaper" + i, new FeedServer.Part("wallpaper" + i, null, "image/png", png(90, 160, colors[i])));
        }
    }

    /** The activation (or password reset) code last sent to the address, null when none was sent. */
    public static synchronized String activationCode(String email) {
        return CODES.get(email.trim().toLowerCase());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = FeedServer.readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Object result = null;
            if (down) {
                result = new FeedServer.Response(503, "text/plain", new byte[0]);
            } else if (path.startsWith(BASE) && ROUTES.containsKey(path.substring(BASE.length()))) {
                String name = path.substring(BASE.length());
                Req q = new Req(new FeedServer.Request(exchange, name, body));
                // outside the lock: the feed may be this server's own calendar
                q.ical = q.has("icalurl") ? fetch(q.p("icalurl").replaceFirst("^webcal://", "https://")) : null;
                synchronized (GroupServer.class) {
                    QUERIES.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                    result = ROUTES.get(name).handle(q);
                }
            } else if (path.startsWith(PLACES)) {
                result = places(path.substring(PLACES.length()), new FeedServer.Request(exchange, path, body));
            } else if (path.startsWith("/files/")) {
                FeedServer.Part file;
                synchronized (GroupServer.class) {
                    file = FILES.get(path.substring("/files/".length()).split("[_.]")[0]);
                }
                result = file == null ? null : new FeedServer.Response(200, file.type, file.data);
            }
            FeedServer.send(exchange, result instanceof FeedServer.Response ? (FeedServer.Response) result
                    : result != null ? FeedServer.Response.text("application/json; charset=utf-8", GSON.toJson(result)) : null);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** Places near the campus (data file places.json): those whose name or address holds the input, or one by its id. */
    static Row places(String service, FeedServer.Request r) throws IOException {
        // Unlike the public Places web service, which answers REQUEST_DENIED without a valid key
        // and INVALID_REQUEST when input is missing, this stub never checks a key and answers
        // ZERO_RESULTS for empty input. Autocomplete matches a case-insensitive substring of name
        // plus address, in file order, and ignores every parameter but input; details reads only
        // placeid and gives NOT_FOUND for an unknown id.
        List<Row> places = new ArrayList<>(List.of(GSON.fromJson(FeedServer.read("places"), Row[].class)));
        if (service.equals("autocomplete/json")) {
            String input = r.param("input") == null ? "" : r.param("input").trim().toLowerCase();
            List<Row> predictions = where(places, p -> !input.isEmpty()
                    && (p.s("name") + ", " + p.s("formatted_address")).toLowerCase().contains(input)).stream()
                    .map(p -> row("description", p.s("name") + ", " + p.s("formatted_address"), "place_id", p.s("place_id"),
                            "structured_formatting", row("main_text", p.s("name"), "secondary_text", p.s("formatted_address"))))
                    .collect(Collectors.toList());
            return row("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
        }
        Row place = service.equals("details/json") ? first(places, p -> p.is("place_id", r.param("placeid"))) : null;
        return place == null ? row("status", "NOT_FOUND") : row("status", "OK", "result", place);
    }

    // ---- helpers

    static Row row(Object... pairs) {
        return new Row().with(pairs);
    }

    static Row ok(Object... pairs) {
        return row("rc", 0, "rm", "").with(pairs);
    }

    static Row fail(String message) {
        return row("rc", 1, "rm", message);
    }

    static String id() {
        return String.valueOf(++ids);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds) {
        return TIME.format(Instant.ofEpochSecond(seconds));
    }

    static <T> List<T> where(Iterable<T> rows, Predicate<T> test) {
        List<T> list = new ArrayList<>();
        rows.forEach(row -> {
            if (test.test(row)) {
                list.add(row);
            }
        });
        return list;
    }

    static <T> T first(Iterable<T> rows, Predicate<T> test) {
        List<T> list = where(rows, test);
        return list.isEmpty() ? null : list.get(0);
    }

    static List<String> ids(String commaList) {
        return where(List.of(commaList.split(",")), s -> !s.isBlank()).stream().map(String::trim).collect(Collectors.toList());
    }

    static String sendCode(String email) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(email.trim().toLowerCase(), code);
        return code;
    }

    /** Keeps an uploaded file and returns the URL it is served at; a named file keeps its name after "_____". */
    static String store(byte[] data, String type, String filename) {
        String id = id();
        FILES.put(id, new FeedServer.Part(id, filename, type, data));
        return HOST + "/files/" + id + (filename == null ? ".jpg"
                : "_____" + URLEncoder.encode(filename, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** The image URLs a request carries: "Photo" file parts, or a Photo field holding a URL or base64 data. */
    static List<String> images(Req q) {
        List<String> urls = new ArrayList<>();
        for (FeedServer.Part part : q.r.files) {
            if (part.name.equals("Photo")) {
                urls.add(store(part.data, part.type, null));
            }
        }
        String photo = q.p("Photo");
        if (!photo.isEmpty() && !photo.equals("image")) {
            urls.add(photo.startsWith("http") ? photo : store(Base64.getMimeDecoder().decode(photo), "image/jpeg", null));
        }
        return urls;
    }

    /** The text at a URL, null when it can not be read. */
    static String fetch(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return new String(FeedServer.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static int[] size(String url) {
        FeedServer.Part file = url.startsWith(HOST + "/files/") ? FILES.get(url.substring(HOST.length() + 7).split("[_.]")[0]) : null;
        try {
            BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.data));
            return image == null ? new int[]{1, 1} : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return new int[]{1, 1};
        }
    }

    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- users, groups and memberships

    static Row user(String uid) {
        return USERS.get(uid);
    }

    static Row userByEmail(String email) {
        return email.isBlank() ? null : first(USERS.values(), u -> u.s("Email").equalsIgnoreCase(email.trim()));
    }

    static String name(String uid) {
        Row u = user(uid);
        return u == null ? "" : (u.s("FirstName") + " " + u.s("LastName")).trim();
    }

    static Row newGroup(String code, String name, String sponsor) {
        return row("GroupId", id(), "GroupIdentifier", code, "Name", name, "Icon", HOST + "/files/icon0.png", "Wallpaper", "",
                "Type", "0", "GroupType", "0", "IsDirectRepliesOn", "3", "IsStudentGroup", "0", "IsGroupApproved", "1",
                "IsEnabled", "1", "IsNotificationsOn", "1", "IsMemberAgeLimitOn", "0", "IsAvailableHoursOn", "0",
                "StartTime", "", "EndTime", "", "ApproveKey", "0", "IsPhotoAutoApprovalOn", "1", "IsCommentsOn", "1",
                "SponsorEmailId", sponsor, "EventCustomFieldLabels", "", "Faculty", "", "CreatedOn", time(now()),
                "CreatedOnTimeStamp", now(), "IsSWN", "0", "IcalUrl", "");
    }

    static Row groupByCode(String code) {
        return first(GROUPS.values(), g -> g.s("GroupIdentifier").equalsIgnoreCase(code.trim()));
    }

    static Row member(String gid, String uid) {
        return MEMBERS.get(gid + "/" + uid);
    }

    static Row addMember(String gid, String uid, String role) {
        Row m = row("GroupId", gid, "UserId", uid, "RoleLabel", role, "Inactive", "0", "IsUpdateRole", "0",
                "IsRoleChangedBy", "", "RolePendingText", "", "MemberStatus", 0, "EasyMemberStatus", 0, "MemberPendingText", "",
                "JoinStatus", "1", "JoinedOn", time(now()), "AliasRoleNames", "", "Pending", "0", "Blocked", "0",
                "SeenOn", now(), "ModifiedOn", now(), "SilenceType", "0", "IsLeaderOnlyNOn", "1", "IsMemberOnlyNOn", "1",
                "IsMNOn", "1", "IsCNOn", "1", "IsENOn", "1", "IsPNOn", "1", "IsLNOn", "1");
        MEMBERS.put(gid + "/" + uid, m);
        return m;
    }

    /** A member who can see the group: not removed, not awaiting approval or an invitation answer. */
    static boolean active(Row m) {
        return m != null && m.is("Inactive", "0") && m.is("Pending", "0") && m.is("EasyMemberStatus", "0");
    }

    static boolean leader(String gid, String uid) {
        Row m = member(gid, uid);
        return active(m) && m.is("RoleLabel", "Leader");
    }

    static List<Row> members(String gid) {
        return where(MEMBERS.values(), m -> m.is("GroupId", gid));
    }

    /** The membership of a campus-wide group, which every user has: staff lead it. */
    static Row swnMember(Row group, String uid) {
        Row u = user(uid);
        boolean staff = u != null && u.s("RoleLabel").matches("(?i)faculty/staff|coach");
        return row("GroupId", group.s("GroupId"), "UserId", uid, "RoleLabel", staff ? "Leader" : "Member", "Inactive", "0",
                "IsUpdateRole", "0", "EasyMemberStatus", 0, "Pending", "0", "Blocked", "0", "SeenOn", now());
    }

    /** The user's membership of the group; every user belongs to a campus-wide group. */
    static Row membership(Row group, String uid) {
        return group.is("IsSWN", "1") ? swnMember(group, uid) : member(group.s("GroupId"), uid);
    }

    static List<Row> messages(String gid, String kind) {
        return where(MESSAGES.values(), m -> m.is("GroupId", gid) && m.is("Kind", kind));
    }

    /** The totals each tab badge counts from. */
    static Row counts(String gid) {
        return row("EventsCount", where(EVENTS.values(), e -> e.is("GroupId", gid) && e.is("Inactive", "0")).size(),
                "PhotosCount", where(PHOTOS.values(), p -> p.is("GroupId", gid) && p.is("Inactive", "0") && p.is("IsApproved", "1")).size(),
                "MembersCount", where(members(gid), GroupServer::active).size(),
                "MessagesCount", where(messages(gid, "msg"), m -> m.is("Inactive", "0")).size());
    }

    /** A group as the user sees it in the group list (GroupMember). */
    static Row groupView(Row g, Row m) {
        String gid = g.s("GroupId");
        Row v = g.copy();
        v.putAll(m);
        v.putAll(counts(gid));
        if (m.is("Pending", "1")) {
            v.put("Inactive", "1");
        }
        List<Row> posts = where(messages(gid, g.is("IsSWN", "1") ? "swn" : "msg"), x -> x.is("Inactive", "0") && !held(x, m));
        long seen = ((Number) m.getOrDefault("SeenOn", 0L)).longValue();
        v.put("UnreadCount", where(posts, x -> !x.is("UserId", m.s("UserId"))
                && ((Number) x.get("CreatedOnTimeStamp")).longValue() > seen).size());
        v.put("LastActivityOn", posts.stream().mapToLong(x -> ((Number) x.get("CreatedOnTimeStamp")).longValue())
                .max().orElse(((Number) g.get("CreatedOnTimeStamp")).longValue()));
        v.put("PhotoCount", v.get("PhotosCount"));
        Row lead = first(members(gid), x -> active(x) && x.is("RoleLabel", "Leader"));
        if (lead != null) {
            Row u = user(lead.s("UserId"));
            v.put("LeaderInfo", row("UserId", u.s("UserId"), "FirstName", u.s("FirstName"), "LastName", u.s("LastName")));
        }
        return v.with("rc", 0, "rm", "");
    }

    /** A member of a group as the member lists show them (Members). */
    static Row memberView(Row m) {
        Row u = user(m.s("UserId"));
        Row g = GROUPS.get(m.s("GroupId"));
        Row v = u.copy();
        v.with("GroupId", g.s("GroupId"), "GroupIdentifier", g.s("GroupIdentifier"), "Name", g.s("Name"), "Icon", g.s("Icon"));
        v.putAll(m);
        return v.with("RoleLable", m.s("RoleLabel"), "mRole", u.s("RoleLabel"), "mPhoto", u.s("Photo"),
                "mPhoto2x", u.s("Photo"), "IsLeader", m.is("RoleLabel", "Leader") ? 1 : 0);
    }

    static Row person(Row x) {
        Row u = user(x.s("UserId"));
        return x.copy().with("FirstName", u == null ? "" : u.s("FirstName"), "LastName", u == null ? "" : u.s("LastName"),
                "mPhoto", u == null ? "" : u.s("Photo"));
    }

    /** A message with its author, poll answers and counts, comments, likes and photos (Messages). */
    static Row messageView(Row msg) {
        String id = msg.s("MessageId");
        Row v = person(msg);
        v.put("mPhoto2x", v.get("mPhoto"));
        List<Row> answers = where(ANSWERS, a -> a.is("MessageId", id));
        v.put("comments", answers.stream().map(GroupServer::person).collect(Collectors.toList()));
        Row replies = row("MessageId", id, "GroupId", msg.s("GroupId"), "UserId", msg.s("UserId"));
        for (int i = 1; i <= 5; i++) {
            String option = String.valueOf(i);
            replies.put("Option" + i + "Count", where(answers, a -> a.is("OptionNumber", option)).size());
        }
        v.put("mcqreplies", replies);
        List<Row> comments = where(COMMENTS.values(), c -> c.is("MessageId", id) && c.is("Inactive", "0"));
        v.put("grpmsgcomments", comments.stream().map(GroupServer::person).collect(Collectors.toList()));
        v.put("grpmsgcommentstotal", comments.size());
        List<Row> likes = where(LIKES, l -> l.is("MessageId", id));
        v.put("EmojiId", likes.stream().map(l -> l.s("EmojiIconId")).distinct().sorted().collect(Collectors.joining(",")));
        v.put("TotalLikes", String.valueOf(likes.size()));
        v.put("PhotoList", where(PHOTOS.values(), p -> p.is("MessageId", id) && p.is("Inactive", "0")).stream()
                .map(GroupServer::person).collect(Collectors.toList()));
        v.put("directMessageCount", where(MESSAGES.values(), r -> r.is("Kind", "reply") && r.is("ParentMessageId", id)
                && r.is("Inactive", "0")).size());
        return v;
    }

    /** A post scheduled for later is held back from members other than its author until its time; leaders see it. */
    static boolean held(Row post, Row m) {
        return post.is("IsScheduleOn", "1") && post.s("ScheduleTime").compareTo(time(now())) > 0
                && !post.is("UserId", m.s("UserId")) && !m.is("RoleLabel", "Leader");
    }

    static List<Row> newestFirst(List<Row> messages) {
        messages.sort(Comparator.comparingLong((Row m) -> ((Number) m.get("MsgSortingTimeStamp")).longValue())
                .thenComparingLong(m -> ((Number) m.get("CreatedOnTimeStamp")).longValue())
                .thenComparingLong(m -> Long.parseLong(m.s("MessageId"))).reversed());
        return messages;
    }
}
