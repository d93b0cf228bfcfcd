// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
package stubserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommunityFeeds {
    /** While set, the config names a district app (APPTYPE districtlimited, with categories). */
    public static volatile boolean district;
    /** Replies posted to the groups' discussions: group id -> POST elements, oldest first. */
    static final Map<String, List<String>> REPLIES = new ConcurrentHashMap<>();

    private static final Pattern ACCOUNT = Pattern.compile("<ACCOUNT>([\\s\\S]*?)</ACCOUNT>");
    private static final Pattern GROUP = Pattern.compile("<GROUP groupId=\"(\\d+)\" discussionId=\"(\\d+)\">[\\s\\S]*?</GROUP>");
    private static final Pattern DISCUSSION = Pattern.compile("<DISCUSSION groupId=\"(\\d+)\">([\\s\\S]*?)</DISCUSSION>");

    private CommunityFeeds() {
    }

    /** The config as served: while {@link #district} is set, a district app's, whose modules follow the chosen schools. */
    static String config(String xml) {
        return !district ? xml : xml.replace("<APPTYPE>standard</APPTYPE>", "<APPTYPE>districtlimited</APPTYPE>")
                .replace("<HASCATEGORY>0</HASCATEGORY>", "<HASCATEGORY>1</HASCATEGORY>")
                .replace("</MODNAME>", "</MODNAME><ISDISTRICT>1</ISDISTRICT>");
    }

    static void register() {
        // the login of the groups and discussion board pages, and the groups service's own
        FeedServer.route("directorylogin", r -> answer(account(r.param("username"), r.param("password")) != null));
        u360("u360privatelogin", r -> answer(account(r.param("email"), r.param("password")) != null));
        u360("u360groups", r -> {
            String account = account(r.param("email"), r.param("password"));
            StringBuilder out = new StringBuilder("<GROUPS>");
            Matcher group = GROUP.matcher(FeedServer.read("u360groups"));
            while (group.find()) {
                if (member(account, group.group(1))) {
                    out.append(group.group());
                }
            }
            return xml(out.append("</GROUPS>"));
        });
        u360("u360groupdiscussions", r -> {
            String id = r.param("id");
            StringBuilder out = new StringBuilder("<POSTS>");
            if (member(account(r.param("email"), r.param("password")), id)) {
                Matcher discussion = DISCUSSION.matcher(FeedServer.read("u360groupdiscussions"));
                while (discussion.find()) {
                    if (discussion.group(1).equals(id)) {
                        out.append(discussion.group(2));
                    }
                }
                REPLIES.getOrDefault(id, List.of()).forEach(out::append);
            }
            return xml(out.append("</POSTS>"));
        });
        u360("u360groupreply", r -> {
            String account = account(r.param("email"), r.param("password"));
            String groupId = r.param("groupId");
            String text = r.param("txtMessage");
            boolean ok = member(account, groupId) && text != null && !text.isBlank()
                    && r.param("discussionId") != null && discussionOf(groupId).equals(r.param("discussionId"));
            if (ok) {
                REPLIES.computeIfAbsent(groupId, k -> new CopyOnWriteArrayList<>()).add("<POST><AUTHOR>" + tag(account, "NAME")
                        + "</AUTHOR><DESCRIPTION>" + escape(text.trim()) + "</DESCRIPTION><IMAGE>" + tag(account, "IMAGE")
                        + "</IMAGE></POST>");
            }
            return answer(ok);
        });
    }

    /** The groups service is served by the group backend, over https. */
    private static void u360(String name, FeedServer.Handler handler) {
        GroupServer.ROUTES.put(name, q -> handler.handle(q.r));
    }

    /** The stored account with this e-mail address and password, or null. */
    private static String account(String email, String password) throws IOException {
        Matcher account = ACCOUNT.matcher(FeedServer.read("u360accounts"));
        while (account.find()) {
            if (email != null && tag(account.group(1), "EMAIL").equalsIgnoreCase(email.trim())
                    && tag(account.group(1), "PASSWORD").equals(password)) {
                return account.group(1);
            }
        }
        return null;
    }

    private static boolean member(String account, String groupId) {
        return account != null && Arrays.asList(tag(account, "GROUPS").split(",")).contains(groupId);
    }

    private static String discussionOf(String groupId) throws IOException {
        Matcher group = GROUP.matcher(FeedServer.read("u360groups"));
        while (group.find()) {
            if (group.group(1).equals(groupId)) {
                return group.group(2);
            }
        }
        return "";
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static FeedServer.Response answer(boolean ok) {
        return FeedServer.Response.text("text/plain", ok ? "1" : "0");
    }

    private static FeedServer.Response xml(CharSequence body) {
        return FeedServer.Response.text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }
}
