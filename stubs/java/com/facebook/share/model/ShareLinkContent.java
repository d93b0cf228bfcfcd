// Stand-in for the Facebook SDK: ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final String contentTitle, contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
    }

    public String getContentTitle() { return contentTitle; }

    public String getContentDescription() { return contentDescription; }

    public Uri getContentUrl() { return contentUrl; }

    public static final class Builder {
        private String contentTitle, contentDescription;
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) { this.contentTitle = contentTitle; return this; }

        public Builder setContentDescription(String contentDescription) { this.contentDescription = contentDescription; return this; }

        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
