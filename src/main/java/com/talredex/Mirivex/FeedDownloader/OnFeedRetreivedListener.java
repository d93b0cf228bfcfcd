/*
 * Tells a caller that the feed for a request code was retrieved.
 */
package com.talredex.Mirivex.FeedDownloader;

public interface OnFeedRetreivedListener {

    public void onFeedRetrevied(int requestCode);

}
