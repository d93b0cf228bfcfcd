/*
 * Receives one parsed object together with the request code it belongs to.
 */
package com.talredex.Mirivex.FeedDownloader;

public interface OnGsonRetreivedListener {
	
	public void onGsonReceived(Object object, int requestCode);

}
