// Stand-in for Twitter Kit: com.twitter.sdk.android.core.Twitter. There is nothing to set up.
package com.twitter.sdk.android.core;

public final class Twitter {

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
    }
}
