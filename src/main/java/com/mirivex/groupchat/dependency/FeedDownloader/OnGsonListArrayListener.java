/*
 * Adds a per-item callback receiving list, position and item, returning an int.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

import java.util.ArrayList;

public interface OnGsonListArrayListener extends OnGsonListRetreivedListener {
	int onGsonListItemReceived(ArrayList<?> arrayList, int position, Object object);
}
