package com.mirivex.groupchat.dependency.FeedDownloader;

public interface OnDataReceivedListener {
	/**
	 * Called when the download is successful and data has been retrieved.
	 */
	public void onDataReceived(int requestCode, String response);

	/**
	 * statusCode from AsyncRequestTask is 400 or 502, or 0 when no attempt ran.
	 */
	public void onDataReceiveError(int requestCode, int statusCode, String response);
}
