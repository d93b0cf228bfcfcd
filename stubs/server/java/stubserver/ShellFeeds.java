// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShellFeeds {
    /** The shared passwords of the protected (staff) pages and of the clubs' (group) pages. */
    public static final String PROTECTED_PASSWORD = "StaffOnly!", GROUP_PASSWORD = "ClubPass7";
    /** Password requests received for the protected pages (e-mail addresses). */
    public static final List<String> PASSWORD_REQUESTS = new CopyOnWriteArrayList<>();
    /** Access requests and other submissions of the contact feed. */
    static final List<Map<String, String>> CONTACT_SUBMISSIONS = new CopyOnWriteArrayList<>();
    /** Devices registered for push: the request parameters, token included. */
    public static final List<Map<String, String>> PUSH_REGISTRATIONS = new CopyOnWriteArrayList<>();
    /** Devices that saved the clubs' password from the settings page. */
    public static final List<String> GROUP_DEVICES = new CopyOnWriteArrayList<>();
    /** Long URLs shortened so far; the short code is the index. */
    public static final List<String> SHORT_LINKS = new CopyOnWriteArrayList<>();

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}");
    private static final Pattern ACCOUNT = Pattern.compile("<EMAIL>([^<]*)</EMAIL><PASSWORD>([^<]*)</PASSWORD>");
    private static final Pattern TAG = Pattern.compile("(?s)\\s*<TAG users=\"([^\"]*)\">.*?</TAG>");
    private static final Pattern STAMP = Pattern.compile("\"CreatedOnTimeStamp\"\\s*:\\s*(\\d+)");

    private ShellFeeds() {
    }

    static void register() {
        FeedServer.route("protectedsubmit", r -> answer(PROTECTED_PASSWORD.equals(r.param("password"))));
        FeedServer.route("privatesubmit", r -> answer(account(r.param("username"), r.param("password"))));
        FeedServer.route("groupsubmit", r -> answer(GROUP_PASSWORD.equals(r.param("password"))));
        FeedServer.route("protectedrequest", r -> {
            String email = r.param("email");
            if (email == null || !FeedServer.read("u360accounts").toLowerCase().contains("<email>" + email.trim().toLowerCase() + "</email>")) {
                return new FeedServer.Response(404, "text/plain", "unknown address".getBytes(StandardCharsets.UTF_8));
            }
            PASSWORD_REQUESTS.add(email.toLowerCase());
            return FeedServer.Response.text("text/plain", "1");
        });
        FeedServer.route("contactsubmit", r -> {
            Map<String, String> fields = new LinkedHashMap<>(r.query);
            fields.putAll(r.form);
            String email = fields.get("email");
            if (email != null && !EMAIL.matcher(email).matches()) {
                return FeedServer.Response.text("text/plain", "FAILED [42] invalid e-mail address");
            }
            CONTACT_SUBMISSIONS.add(fields);
            return FeedServer.Response.text("text/plain", "SUCCESS");
        });
        // the settings page saves the clubs' password of the device
        FeedServer.route("grouplogin", r -> {
            boolean ok = GROUP_PASSWORD.equals(r.param("password"));
            if (ok) {
                GROUP_DEVICES.add(r.param("clientguid"));
            }
            return answer(ok);
        });
        // the directory categories a user may open (the users attribute of each TAG)
        FeedServer.route("directorycategory", r -> {
            String user = r.param("username") == null ? "" : r.param("username").trim().toLowerCase();
            Matcher tags = TAG.matcher(FeedServer.read("directorycategory"));
            StringBuffer out = new StringBuffer();
            while (tags.find()) {
                tags.appendReplacement(out, List.of(tags.group(1).toLowerCase().split(",")).contains(user)
                        ? Matcher.quoteReplacement(tags.group()) : "");
            }
            return FeedServer.Response.text("text/xml; charset=utf-8", tags.appendTail(out).toString());
        });
        FeedServer.route("link", r -> {
            String links = FeedServer.read("link_" + r.param("mid"));
            return FeedServer.Response.text("text/xml; charset=utf-8", links == null ? "<rss><channel></channel></rss>"
                    : MediaFeeds.only(links, "item", e -> MediaFeeds.in(MediaFeeds.tag(e, "SCHOOLID"), r.param("schools"))));
        });
        FeedServer.route("customtext", r -> orEmpty(FeedServer.file("customtext_" + r.param("mid")
                + (r.param("smid") != null ? "_" + r.param("smid") : "")), "application/json", "{\"Level\":[]}"));
        FeedServer.route("directcall", r -> orEmpty(FeedServer.file("directcall_" + r.param("mid")
                + (r.param("smid") != null ? "_" + r.param("smid") : "")), "application/json", "{\"directcall\":[]}"));
        FeedServer.route("c2dmregister", r -> {
            Map<String, String> registration = new LinkedHashMap<>(r.query);
            PUSH_REGISTRATIONS.removeIf(p -> p.get("device").equals(registration.get("device")));
            PUSH_REGISTRATIONS.add(registration);
            return FeedServer.Response.text("text/plain", "1");
        });
        // the custom directory's sign-in page: a form that posts back here and lands on the welcome or the retry page
        FeedServer.route("campuslogin", r -> {
            if (r.method.equals("POST")) {
                String to = account(r.param("username"), r.param("password")) ? "welcome" : "retry";
                return FeedServer.Response.text("text/html; charset=utf-8",
                        "<meta http-equiv=\"refresh\" content=\"0;url=campuslogin?page=" + to + "\">");
            }
            return FeedServer.file("campuslogin_" + (r.param("page") == null ? "form" : r.param("page")) + ".html");
        });
        // a bit.ly-style shortener: v3 "shorten" answers in JSON, "go" leads on to the long URL
        FeedServer.route("shorten", r -> {
            // Only this one fixed login and key are accepted, unlike bit.ly, which takes the key
            // of any account; any other pair gets the status_code 500 and INVALID_APIKEY answer
            // that bit.ly also gives.
            if (!"mirivex".equals(r.param("login")) || !"mirivex-bitly-key".equals(r.param("apiKey"))) {
                return FeedServer.Response.text("application/json", "{\"status_code\":500,\"status_txt\":\"INVALID_APIKEY\"}");
            }
            int code = SHORT_LINKS.indexOf(r.param("longUrl"));
            if (code < 0) {
                SHORT_LINKS.add(r.param("longUrl"));
                code = SHORT_LINKS.size() - 1;
            }
            // The data of bit.ly's v3 answer also holds hash, global_hash and new_hash; this stub
            // sends only url and long_url. The short code is the list index in base 36, so index
            // 35 gives "z" and index 36 gives "10".
            return FeedServer.Response.text("application/json", "{\"status_code\":200,\"status_txt\":\"OK\",\"data\":{\"url\":\""
                    + "http://localhost:" + FeedServer.PORT + FeedServer.BASE + "go?c=" + Integer.toString(code, 36)
                    + "\",\"long_url\":\"" + r.param("longUrl").replace("\"", "\\\"") + "\"}}");
        });
        FeedServer.route("go", r -> {
            // Leads on with a 200 page holding a meta refresh, where bit.ly answers a short link
            // with an HTTP 301 redirect.
            int code = Integer.parseInt(r.param("c"), 36);
            return code < SHORT_LINKS.size() ? FeedServer.Response.text("text/html; charset=utf-8",
                    "<meta http-equiv=\"refresh\" content=\"0;url=" + SHORT_LINKS.get(code) + "\">") : null;
        });
        // the notification badge: how many notifications came before and after the time the user last looked
        GroupRoutes.on("notificationcount", q -> {
            long seen = q.has("ts") ? Long.parseLong(q.p("ts")) : 0;
            int before = 0, after = 0;
            Matcher stamps = STAMP.matcher(FeedServer.read("notification_data"));
            while (stamps.find()) {
                if (Long.parseLong(stamps.group(1)) > seen) {
                    after++;
                } else {
                    before++;
                }
            }
            return GroupServer.row("precount", String.valueOf(before), "postcount", String.valueOf(after),
                    "server_timestamp", GroupServer.now());
        });
    }

    /** Whether the campus account (u360accounts: e-mail address and password) exists. */
    private static boolean account(String email, String password) throws IOException {
        Matcher account = ACCOUNT.matcher(FeedServer.read("u360accounts"));
        while (email != null && account.find()) {
            if (account.group(1).equalsIgnoreCase(email.trim()) && account.group(2).equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static FeedServer.Response answer(boolean ok) {
        return FeedServer.Response.text("text/plain", ok ? "1" : "0");
    }

    private static FeedServer.Response orEmpty(FeedServer.Response file, String type, String empty) {
        return file != null ? file : FeedServer.Response.text(type + "; charset=utf-8", empty);
    }
}
