/*
 * Read-only name and value, used by DownloadTaskItem for request parameters.
 */
package com.talredex.Mirivex.FeedDownloader;

public interface NameValuePair {
	public String getName();
	public String getValue();
}
