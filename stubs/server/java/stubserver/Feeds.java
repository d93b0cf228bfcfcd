// Stand-in feed server: the feeds that are made from the request rather than served as a file.
package stubserver;

final class Feeds {
    private Feeds() {
    }

    static void register() {
        ShellFeeds.register();
        CampusFeeds.register();
        ServiceFeeds.register();
        CommunityFeeds.register();
        LearningFeeds.register();
        MediaFeeds.register();
        FeedServer.route("config", r -> FeedServer.Response.text("text/xml; charset=utf-8",
                CommunityFeeds.config(FeedServer.read("config")).replace("${PRIMARY}", FeedServer.primary)
                        .replace("${SECONDARY}", FeedServer.secondary).replace("${ISCELSIUS}", FeedServer.celsius)
                        .replace("${GROUPFLAG}", FeedServer.groupFlag)
                        .replace("<INACTIVE>0</INACTIVE>", FeedServer.inactive ? "<INACTIVE>1</INACTIVE>" : "<INACTIVE>0</INACTIVE>")));
        // theme images: the zip once, then "not modified" for a client that holds a stamp
        FeedServer.route("themeres", r -> "0".equals(r.param("mod")) || r.param("mod") == null
                ? new FeedServer.Response(200, "application/zip", FeedServer.file("themeres.zip").body)
                : new FeedServer.Response(304, "text/plain", new byte[0]));
    }
}
