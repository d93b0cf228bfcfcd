/*
 * Callback receiving one parsed object together with the request code it answers.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

public interface OnGsonRetreivedListener {
	void onGsonReceived(Object object, int requestCode);
}
