/*
 * Adds a per-item callback that gets the list, request code and JSON data, and returns an int.
 */
package com.talredex.Mirivex.FeedDownloader;

import java.util.ArrayList;

public interface OnGsonListArrayListener  extends OnGsonListRetreivedListener{
	
 	public int onGsonListItemReceived(ArrayList<?> objectArray, int requestCode, Object jsonData);

}
