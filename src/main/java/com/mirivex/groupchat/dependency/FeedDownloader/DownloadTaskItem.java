/*
 * Holds the settings for one feed download: context, module and feed names, URL, cache name, an
 * optional SAX handler, a force flag, an item id, request pairs, HTTP method and POST body. It has
 * no behavior of its own. The constructors fill fields through the setters, two of them by
 * delegating to the six-argument cache constructor. Most setters are package-private, so only the
 * URL, the force flag and the item id can be changed from outside the package.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

import android.content.Context;

import com.talredex.Mirivex.FeedDownloader.NameValuePair;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

public class DownloadTaskItem {
	private Context context;

	private DefaultHandler parser = null;

	private String cacheName;

	private String moduleName;

	private String feedName;

	private String strFeedURL;
	/**
	 * Typed as Object so the constructor can take any id, while setItemId stores an int as an
	 * Integer.
	 */
	private Object itemId;

	public String getHttpMethod() {
		return httpMethod;
	}

	void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * Field initializers run before any constructor body, so constructors that never call
	 * setHttpMethod leave GET; the two that pass a method store it as given, even null.
	 */
	private String httpMethod = "GET";

	private String postData;

	public Object getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public ArrayList<NameValuePair> getNameValuePairs() {
		return nameValuePairs;
	}

	void setNameValuePairs(ArrayList<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	private ArrayList<NameValuePair> nameValuePairs;

	/* Specifies that the file must be downloaded. */
	private boolean isForceUpdate;



	public String getPostData() {
		return postData;
	}

	public String getCacheName() {
		return cacheName;
	}

	void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public Context getContext() {
		return context;
	}

	void setContext(Context context) {
		this.context = context;
	}

	public String getModuleName() {
		return moduleName;
	}

	void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getFeedName() {
		return feedName;
	}

	void setFeedName(String feedName) {
		this.feedName = feedName;
	}

	public String getStrFeedURL() {
		return strFeedURL;
	}

	public void setStrFeedURL(String strFeedURL) {
		this.strFeedURL = strFeedURL;
	}

	public DefaultHandler getParser() {
		return parser;
	}

	void setParser(DefaultHandler parser) {
		this.parser = parser;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	/**
	 * Builds the cache-based item, then stores the id; here cacheName follows strFeedURL.
	 */
	public DownloadTaskItem(Context context, String moduleName, String feedName,
	                        String strFeedURL, String cacheName, boolean isForceUpdate, Object itemId) {
		this(context, moduleName, feedName, strFeedURL, cacheName, isForceUpdate);
		this.itemId = itemId;
	}

	/**
	 * Parameter order differs from the other constructors: cacheName comes before strFeedURL, so a
	 * call copied from them swaps the two. No parser is set.
	 */
	public DownloadTaskItem(Context context, String moduleName, String feedName,
	                        String cacheName, String strFeedURL, boolean isForceUpdate, ArrayList<NameValuePair> nameValuePairs,
	                        String httpMethod) {

		this.setContext(context);
		this.setModuleName(moduleName);
		this.setStrFeedURL(strFeedURL);
		this.setFeedName(feedName);
		this.setCacheName(cacheName);
		this.setForceUpdate(isForceUpdate);
		this.setNameValuePairs(nameValuePairs);
		this.setHttpMethod(httpMethod);
	}

	/**
	 * Delegates to the six-argument cache constructor, then sets the POST body and method.
	 */
	public DownloadTaskItem(Context context, String moduleName, String feedName,
	                        String strFeedURL, String cacheName, boolean isForceUpdate, String httpMethod,
	                        String postData) {
		this(context, moduleName, feedName, strFeedURL, cacheName, isForceUpdate);
		this.setPostData(postData);
		this.setHttpMethod(httpMethod);
	}

	public DownloadTaskItem(Context context, String moduleName, String feedName,
	                        String strFeedURL, DefaultHandler parser, boolean isForceUpdate) {
		this.setContext(context);
		this.setModuleName(moduleName);
		this.setStrFeedURL(strFeedURL);
		this.setParser(parser);
		this.setFeedName(feedName);
		this.setForceUpdate(isForceUpdate);
	}


	/**
	 * Passes the parser field to its own setter, so the parser stays at its null default; items
	 * built here carry only a cache name.
	 */
	public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, String cacheName, boolean isForceUpdate) {
		this.setContext(context);
		this.setModuleName(moduleName);
		this.setCacheName(cacheName);
		this.setStrFeedURL(strFeedURL);
		this.setParser(parser);
		this.setFeedName(feedName);
		this.setForceUpdate(isForceUpdate);
	}

	public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, DefaultHandler parser, boolean isForceUpdate, ArrayList<NameValuePair> nameValuePairs, String httpMethod) {
		this.setContext(context);
		this.setModuleName(moduleName);
		this.setStrFeedURL(strFeedURL);
		this.setParser(parser);
		this.setFeedName(feedName);
		this.setForceUpdate(isForceUpdate);
		this.setNameValuePairs(nameValuePairs);
		this.setHttpMethod(httpMethod);
	}

	void setPostData(String postData) {
		this.postData = postData;
	}
}
