// Stand-in feed server: the feeds of one area that are made from the request rather than served as a file.
package stubserver;

final class ServiceFeeds {
    private ServiceFeeds() {
    }

    static void register() {
    }
}
