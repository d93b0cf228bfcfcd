// Stand-in for Twitter Kit: TwitterConfig.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class TwitterConfig {

    private TwitterConfig() {
    }

    /**
     * The setters ignore their arguments and build gives an empty config here, unlike Twitter Kit,
     * whose builder keeps these settings for initialize.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) { return this; }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) { return this; }

        public Builder debug(boolean debug) { return this; }

        public TwitterConfig build() { return new TwitterConfig(); }
    }
}
