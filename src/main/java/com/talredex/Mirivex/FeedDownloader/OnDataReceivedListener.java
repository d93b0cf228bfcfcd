/*
 * Receives AsyncRequestTask results: the body on status 200, otherwise the status and body.
 */
package com.talredex.Mirivex.FeedDownloader;

public interface OnDataReceivedListener {
    public void onDataReceived(int requestCode, String data); 
    public void onDataReceiveError(int requestCode, int statusCode, String xml);
}
