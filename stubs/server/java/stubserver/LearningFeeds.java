// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
// Library catalog search and lookup, poll votes and results, radio now-playing, tweets and accounts by filter.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LearningFeeds {
    private static final String XML = "text/xml; charset=utf-8";
    /** Votes per poll (ISERVGUID), one count per option, starting from the counts of the polls file. */
    private static final Map<String, int[]> VOTES = new ConcurrentHashMap<>();
    /** The devices (poll + clientguid) that have voted. */
    private static final Set<String> VOTERS = ConcurrentHashMap.newKeySet();

    private LearningFeeds() {
    }

    static void register() {
        FeedServer.route("librarysearchsubmit", LearningFeeds::librarySearch);
        FeedServer.route("librarybookdetails", LearningFeeds::libraryLookup);
        FeedServer.route("pollsubmit", LearningFeeds::pollSubmit);
        FeedServer.route("pollresults", LearningFeeds::pollResults);
        FeedServer.route("radiometaurl", LearningFeeds::radioNowPlaying);
        FeedServer.route("twitter", r -> filtered("twitter", "TWITTERACCOUNTS", "TWITTERACCOUNT", "SCHOOLID", r.param("schools")));
        FeedServer.route("social", r -> FeedServer.Response.text(XML, MediaFeeds.only(FeedServer.read("social"), "FACEBOOK",
                e -> MediaFeeds.in(value(e, "SCHOOLID"), r.param("schools")))));
        FeedServer.route("twitterdata", r -> filtered("twittermerge", "TWEETS", "TWEET", "ACCOUNT", r.param("ac")));
    }

    /** The blocks <tag>...</tag> of a text. */
    private static List<String> blocks(String text, String tag) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>.*?</" + tag + ">", Pattern.DOTALL).matcher(text);
        while (m.find()) {
            found.add(m.group());
        }
        return found;
    }

    /** The text of the first <tag> of a block, or "". */
    private static String value(String block, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(block);
        return m.find() ? m.group(1).trim() : "";
    }

    private static FeedServer.Response xml(String root, List<String> items) {
        return FeedServer.Response.text(XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n"
                + String.join("\n", items) + "\n</" + root + ">\n");
    }

    private static FeedServer.Response notFound() {
        return new FeedServer.Response(404, "text/plain", new byte[0]);
    }

    /** Catalog records whose title, author, publisher or call number hold every word of q. */
    private static FeedServer.Response librarySearch(FeedServer.Request r) throws IOException {
        String q = r.param("q") == null ? "" : r.param("q").trim().toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (String record : blocks(FeedServer.read("librarycatalog"), "record")) {
            String text = String.join(" ", value(record, "booktitle"), value(record, "author"),
                    value(record, "publisher"), value(record, "callnumber")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && Arrays.stream(q.split("\\s+")).allMatch(text::contains)) {
                found.add(record);
            }
        }
        return xml("records", found);
    }

    /** The details of the record with book id b (or call number c): status, call number and its detail lines. */
    private static FeedServer.Response libraryLookup(FeedServer.Request r) throws IOException {
        String b = r.param("b");
        String c = r.param("c");
        List<String> details = new ArrayList<>();
        for (String record : blocks(FeedServer.read("librarycatalog"), "record")) {
            if (b != null ? b.equals(value(record, "bookid")) : c != null && c.equals(value(record, "callnumber"))) {
                details.add("<detail><name>Status</name><value>" + value(record, "status") + "</value></detail>");
                details.add("<detail><name>Call number</name><value>" + value(record, "callnumber") + "</value></detail>");
                for (String detail : blocks(record, "detail")) {
                    boolean multi = value(detail, "multiline").equalsIgnoreCase("yes");
                    details.add("<detail><name" + (multi ? " multiline=\"yes\"" : "") + ">" + value(detail, "name")
                            + "</name><value>" + value(detail, "value") + "</value></detail>");
                }
            }
        }
        return xml("details", details);
    }

    /** The POLL of the polls file with that ISERVGUID, or null. */
    private static String poll(String guid) throws IOException {
        for (String poll : blocks(FeedServer.read("polls"), "POLL")) {
            if (value(poll, "ISERVGUID").equals(guid)) {
                return poll;
            }
        }
        return null;
    }

    private static int[] votes(String guid, String poll) {
        return VOTES.computeIfAbsent(guid, g -> blocks(poll, "OPTION").stream()
                .mapToInt(o -> Integer.parseInt(o.replaceAll("(?s).*votes=\"(\\d+)\".*", "$1"))).toArray());
    }

    /** A vote: option (1-based) of poll iservguid from device clientguid; "1" when counted, "0" when refused. */
    private static FeedServer.Response pollSubmit(FeedServer.Request r) throws IOException {
        String guid = r.param("iservguid");
        String client = r.param("clientguid");
        String poll = guid == null ? null : poll(guid);
        int option;
        try {
            option = Integer.parseInt(r.param("option"));
        } catch (NumberFormatException e) {
            option = 0;
        }
        if (poll == null || client == null || client.isEmpty() || option < 1) {
            return FeedServer.Response.text("text/plain", "0");
        }
        int[] votes = votes(guid, poll);
        synchronized (votes) {
            if (option > votes.length || !VOTERS.add(guid + "/" + client)) {
                return FeedServer.Response.text("text/plain", "0");
            }
            votes[option - 1]++;
        }
        return FeedServer.Response.text("text/plain", "1");
    }

    /** The question, its options and the vote count of each option. */
    private static FeedServer.Response pollResults(FeedServer.Request r) throws IOException {
        String guid = r.param("iservguid");
        String poll = guid == null ? null : poll(guid);
        if (poll == null) {
            return notFound();
        }
        int[] votes = votes(guid, poll);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<POLLRESULTS>\n<TEXT>")
                .append(value(poll, "TEXT")).append("</TEXT>\n<ISERVGUID>").append(guid).append("</ISERVGUID>\n<OPTIONS>\n");
        List<String> options = blocks(poll, "OPTION");
        for (int i = 0; i < options.size(); i++) {
            out.append("<OPTION id=\"").append(i + 1).append("\">").append(value(options.get(i), "OPTION")).append("</OPTION>\n");
        }
        out.append("</OPTIONS>\n<RESULTS>\n");
        synchronized (votes) {
            for (int i = 0; i < votes.length; i++) {
                out.append("<RESULT id=\"").append(i + 1).append("\">").append(votes[i]).append("</RESULT>\n");
            }
        }
        return FeedServer.Response.text(XML, out.append("</RESULTS>\n</POLLRESULTS>\n").toString());
    }

    /** What the station with ISERVGUID rid is playing now. */
    private static FeedServer.Response radioNowPlaying(FeedServer.Request r) throws IOException {
        for (String radio : blocks(FeedServer.read("radio"), "RADIO")) {
            if (value(radio, "ISERVGUID").equals(r.param("rid"))) {
                return FeedServer.Response.text("application/json; charset=utf-8",
                        "{\"RadioMetaData\":\"" + value(radio, "NOWPLAYING").replace("\"", "\\\"") + "\"}");
            }
        }
        return notFound();
    }

    /** The items of a data file, only those whose key is one of the comma separated wanted values when given. */
    private static FeedServer.Response filtered(String file, String root, String item, String key, String wanted)
            throws IOException {
        List<String> keep = wanted == null ? null : Arrays.asList(wanted.split(","));
        List<String> found = new ArrayList<>();
        for (String block : blocks(FeedServer.read(file), item)) {
            if (keep == null || keep.contains(value(block, key))) {
                found.add(block);
            }
        }
        return xml(root, found);
    }
}
