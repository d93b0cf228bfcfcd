// Stand-in for Twitter Kit: TweetComposer. The tweet is handed to whatever app takes an ACTION_SEND.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) { this.text = text; return this; }

        public Builder image(Uri imageUri) { this.imageUri = imageUri; return this; }

        /**
         * Unlike Twitter Kit, which aims the intent at the Twitter app and falls back to a web
         * page when that app is absent, this sends a plain ACTION_SEND.
         */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            }
            context.startActivity(intent);
        }
    }
}
