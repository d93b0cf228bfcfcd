// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ServiceFeeds {
    private static final String XML = "text/xml; charset=utf-8";
    private static final Pattern CONTACT = Pattern.compile("\\s*<CONTACT>[\\s\\S]*?</CONTACT>");
    private static final Pattern CHECKLIST = Pattern.compile("\\s*<CHECKLIST>[\\s\\S]*?</CHECKLIST>");
    private static final Pattern ACCOUNT = Pattern.compile("<ACCOUNT>[\\s\\S]*?</ACCOUNT>");

    private ServiceFeeds() {
    }

    static void register() {
        // checklists, only those of the category asked for
        FeedServer.route("checklist", r -> FeedServer.Response.text(XML,
                keep(FeedServer.read("checklist"), CHECKLIST, c -> empty(r.param("categoryid"))
                        || r.param("categoryid").equals(tag(c, "CATEGORYID")))));
        FeedServer.route("directory", ServiceFeeds::directory);
        // courses, references and handbook: a folder drilled into is asked for by its iservguid
        for (String feed : new String[]{"courses", "reference", "handbook"}) {
            FeedServer.route(feed, r -> FeedServer.file(empty(r.param("iservguid")) ? feed : feed + "_" + r.param("iservguid")));
        }
        FeedServer.route("countdown", r -> {
            JsonObject all = JsonParser.parseString(FeedServer.read("countdown")).getAsJsonObject();
            String id = empty(r.param("id")) ? all.keySet().iterator().next() : r.param("id");
            if (!all.has(id)) {
                return null;
            }
            JsonObject out = new JsonObject();
            out.add("countdown", all.get(id));
            return FeedServer.Response.text("application/json; charset=utf-8", out.toString());
        });
        FeedServer.route("dininglogin", ServiceFeeds::diningLogin);
        // the contact form posts received so far (stored by the contactsubmit feed), one a line
        FeedServer.route("contactposts", r -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> post : ShellFeeds.CONTACT_SUBMISSIONS) {
                out.append(post).append('\n');
            }
            return FeedServer.Response.text("text/plain; charset=utf-8", out.toString());
        });
    }

    /** The directory of the module (mid), for a known account, narrowed to the tags and the search asked for. */
    private static FeedServer.Response directory(FeedServer.Request r) throws IOException {
        String user = empty(r.param("user")) ? r.param("username") : r.param("user");
        if (!empty(user) && r.param("password") != null && !campusAccount(user, r.param("password"))) {
            return new FeedServer.Response(401, "text/plain", "unknown account".getBytes(StandardCharsets.UTF_8));
        }
        String xml = FeedServer.read("directory_" + r.param("mid"));
        Set<String> tags = new LinkedHashSet<>();
        for (String t : (empty(r.param("tag")) ? "" : r.param("tag")).split("\\|\\|")) {
            if (!t.isEmpty()) {
                tags.add(t.toLowerCase());
            }
        }
        String q = empty(r.param("q")) ? "" : r.param("q").trim().toLowerCase();
        return FeedServer.Response.text(XML, keep(xml != null ? xml : FeedServer.read("directory"), CONTACT, c -> {
            boolean tagged = tags.isEmpty();
            for (String t : tag(c, "TAGS").toLowerCase().split(",")) {
                tagged |= tags.contains(t.trim());
            }
            String text = (tag(c, "FIRSTNAME") + " " + tag(c, "LASTNAME") + " " + tag(c, "JOBTITLE") + " "
                    + tag(c, "DEPARTMENT") + " " + tag(c, "TAGS")).toLowerCase();
            return tagged && text.contains(q);
        }));
    }

    /** The meal-plan balances of the account named by the HTTP Basic credentials; a challenge without them. */
    private static FeedServer.Response diningLogin(FeedServer.Request r) throws IOException {
        String auth = r.headers.get("authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            Matcher account = ACCOUNT.matcher(FeedServer.read("diningaccounts"));
            while (credentials.length == 2 && account.find()) {
                if (tag(account.group(), "USERNAME").equalsIgnoreCase(credentials[0]) && tag(account.group(), "PASSWORD").equals(credentials[1])) {
                    return FeedServer.Response.text(XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + account.group()
                            .replaceAll("[\\s\\S]*(<balances>[\\s\\S]*</balances>)[\\s\\S]*", "$1"));
                }
            }
        }
        FeedServer.Response challenge = new FeedServer.Response(401, "text/plain", "sign in".getBytes(StandardCharsets.UTF_8));
        challenge.headers.put("WWW-Authenticate", "Basic realm=\"Straxis Dining\"");
        return challenge;
    }

    /** Whether the campus account (u360accounts: e-mail address and password) exists. */
    private static boolean campusAccount(String email, String password) throws IOException {
        Matcher account = ACCOUNT.matcher(FeedServer.read("u360accounts"));
        while (account.find()) {
            if (tag(account.group(), "EMAIL").equalsIgnoreCase(email.trim()) && tag(account.group(), "PASSWORD").equals(password)) {
                return true;
            }
        }
        return false;
    }

    /** The xml without the elements the filter turns down. */
    private static String keep(String xml, Pattern element, Predicate<String> filter) {
        Matcher m = element.matcher(xml);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, filter.test(m.group()) ? Matcher.quoteReplacement(m.group()) : "");
        }
        return m.appendTail(out).toString();
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
