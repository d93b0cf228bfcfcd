// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Athletics, campus news, multimedia and tip line feeds that take input. */
public final class MediaFeeds {
    /** The tips received by the tip line, in order: their fields and the file sent with them (or null). */
    public static final List<Tip> TIPS = Collections.synchronizedList(new ArrayList<>());

    public static final class Tip {
        public final Map<String, String> fields;
        public final FeedServer.Part file;

        Tip(Map<String, String> fields, FeedServer.Part file) {
            this.fields = fields;
            this.file = file;
        }
    }

    private MediaFeeds() {
    }

    static void register() {
        FeedServer.route("athleticscategory", r -> xml(only(FeedServer.read("athleticscategory"), "category",
                e -> matches(attr(e, "campus"), r.param("CampusId")))));
        FeedServer.route("athleticsnews", r -> {
            String xml = only(FeedServer.read("athleticsnews"), "item", e -> matches(attr(e, "sportid"), r.param("s"))
                    && matches(attr(e, "campus"), r.param("CampusId")));
            return xml(r.param("c") == null ? xml : first(xml, "item", Integer.parseInt(r.param("c"))));
        });
        FeedServer.route("athleticsschedule", r -> xml(only(FeedServer.read("athleticsschedule"), "game",
                e -> matches(attr(e, "sportid"), r.param("s")) && matches(attr(e, "campusid"), r.param("CampusId")))));
        FeedServer.route("athleticsentry", r -> xml(only(FeedServer.read("athleticsschedule"), "game",
                e -> e.contains("<iservguid>" + r.param("guid") + "</iservguid>"))));
        FeedServer.route("athleticsroster", r -> xml(only(FeedServer.read("athleticsroster"), "PARTICIPANT",
                e -> matches(attr(e, "sportid"), r.param("s")))));
        FeedServer.route("athleticsphotos", r -> xml(only(FeedServer.read("athleticsphotos"), "FEED",
                e -> matches(attr(e, "sportid"), r.param("s")))));
        FeedServer.route("multimedia", r -> xml(only(FeedServer.read("multimedia"), "FEED",
                e -> r.param("id") == null || e.contains("<ID>" + r.param("id") + "</ID>"))));
        FeedServer.route("news", r -> xml(only(FeedServer.read("news"), "item",
                e -> in(tag(e, "categoryid"), r.param("categoryId")) && in(tag(e, "SCHOOLID"), r.param("schools"))
                        && matches(tag(e, "iservid"), r.param("guid")))));
        FeedServer.route("newscategory", r -> xml(only(FeedServer.read("newscategory"), "CATEGORY",
                e -> in(tag(e, "SCHOOLID"), r.param("schools")))));
        FeedServer.route("tipline_contact_post", MediaFeeds::tip);
    }

    /** Stores a tip; one without a description is refused. */
    private static FeedServer.Response tip(FeedServer.Request r) {
        String comments = r.param("comments");
        if (!"POST".equals(r.method) || comments == null || comments.trim().isEmpty()) {
            return FeedServer.Response.text("application/json", "{\"status\":\"failed\",\"message\":\"A description is required\"}");
        }
        TIPS.add(new Tip(new LinkedHashMap<>(r.form), r.files.isEmpty() ? null : r.files.get(0)));
        return FeedServer.Response.text("application/json", "{\"status\":\"success\",\"tipId\":" + TIPS.size() + "}");
    }

    private static FeedServer.Response xml(String body) {
        return FeedServer.Response.text("text/xml; charset=utf-8", body);
    }

    /** The document with only the given elements that pass the test. */
    static String only(String xml, String element, Predicate<String> keep) {
        Matcher m = Pattern.compile("(?s)\\s*<" + element + "\\b[^>]*>.*?</" + element + ">").matcher(xml);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, keep.test(m.group()) ? Matcher.quoteReplacement(m.group()) : "");
        }
        return m.appendTail(out).toString();
    }

    /** The document with only the first n of the given elements. */
    static String first(String xml, String element, int n) {
        int[] count = {0};
        return only(xml, element, e -> count[0]++ < n);
    }

    private static String attr(String element, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(element);
        return m.find() ? m.group(1) : null;
    }

    static String tag(String element, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(element);
        return m.find() ? m.group(1).trim() : null;
    }

    /** A filter left out (or "none") lets everything through. */
    private static boolean matches(String value, String filter) {
        return filter == null || filter.isEmpty() || filter.equals("none") || filter.equals(value);
    }

    /** A filter of comma separated values; "0" stands for all. */
    static boolean in(String value, String filter) {
        return filter == null || filter.isEmpty() || filter.equals("0") || Arrays.asList(filter.split(",")).contains(value);
    }
}
