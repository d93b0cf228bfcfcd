/*
 * Callback taking just the request code once a feed is retrieved.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

public interface OnFeedRetreivedListener {
	public abstract void onFeedRetrevied(int requestCode);
}
