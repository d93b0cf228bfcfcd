/*
 * Holds the settings for one feed download: module and feed names, URL, an optional SAX parser or
 * cache file name, a force-update flag, the HTTP method, request pairs or post data, and an item
 * id. Each constructor sets its own subset through the setters. Fields a constructor skips stay
 * null, except httpMethod, which defaults to GET. Getters are public while most setters are
 * package-private, so from outside the package only the URL, force-update flag and item id can be
 * changed.
 */
package com.talredex.Mirivex.FeedDownloader;

import android.content.Context;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public class DownloadTaskItem
{
    private Context context; 
    private String strFeedURL;
    private String feedName;
    private String moduleName;
    private DefaultHandler parser;
    private boolean isForceUpdate;
    private String cacheName;
    /**
     * Stays GET unless a constructor that takes an httpMethod sets it; a null argument replaces it
     * with null.
     */
    private String httpMethod = "GET";
    private List<? extends NameValuePair> nameValuePairs;
	private Object itemId;
	private String postData;
   
    /**
     * setParser(parser) passes the field to itself, so parser stays null while cacheName is set.
     */
    public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, String cacheFileName, boolean isForceUpdate){
    	setContext(context);
    	setModuleName(moduleName);
    	setCacheName(cacheFileName);
    	setStrFeedURL(strFeedURL);
    	setParser(parser);
    	setFeedName(feedName);
    	setForceUpdate(isForceUpdate);
    }
    
    public DownloadTaskItem(Context context, String moduleName, String feedName,  String strFeedURL, DefaultHandler parser, boolean isForceUpdate){
    	setContext(context);
    	setModuleName(moduleName);
    	setStrFeedURL(strFeedURL);
    	setParser(parser);
    	setFeedName(feedName);
    	setForceUpdate(isForceUpdate);
    }
    
    public DownloadTaskItem(Context context, String moduleName, String feedName,  String strFeedURL, DefaultHandler parser, boolean isForceUpdate, List<? extends NameValuePair> nameValuePairs, String httpMethod){
    	setContext(context);
    	setModuleName(moduleName);
    	setStrFeedURL(strFeedURL);
    	setParser(parser);
    	setFeedName(feedName);
    	setForceUpdate(isForceUpdate);
    	setNameValuePairs(nameValuePairs);
    	setHttpMethod(httpMethod);
    }    
    
    /**
     * Sets no parser, so getParser returns null for items built this way.
     */
    public DownloadTaskItem(Context context, String moduleName, String feedName, String cacheFileName, String strFeedURL, boolean isForceUpdate, List<? extends NameValuePair> nameValuePairs, String httpMethod){
    	// here the cache file name comes before the feed URL
    	setContext(context);
    	setModuleName(moduleName);
    	setStrFeedURL(strFeedURL);
    	setFeedName(feedName);
    	setCacheName(cacheFileName);
    	setForceUpdate(isForceUpdate);
    	setNameValuePairs(nameValuePairs);
    	setHttpMethod(httpMethod);
    }    
    
    /**
     * Delegates to the cache-file constructor and then stores itemId, which may be any object.
     */
    public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, String cacheFileName, boolean isForceUpdate, Object itemId){
    	this(context, moduleName, feedName, strFeedURL, cacheFileName, isForceUpdate);
    	this.itemId = itemId;
    }
    
	
	/**
	 * Sets httpMethod after delegating, replacing the GET default; postData is kept as a String.
	 */
	public DownloadTaskItem(Context context, String moduleName, String feedName, String strFeedURL, String cacheFileName, boolean isForceUpdate, String httpMethod, String postData){
		this(context, moduleName, feedName,strFeedURL, cacheFileName, isForceUpdate);
		setPostData(postData);
		setHttpMethod(httpMethod);
	}
    
    void setCacheName(String cacheName){this.cacheName = cacheName;}
    public String getCacheName(){return cacheName;}

    /**
     * Ignores the argument and stores ApplicationController.getContext(), so getContext returns
     * that context whatever the caller passed.
     */
    void setContext(Context context){this.context = ApplicationController.getContext();}
    public Context getContext(){return context;}

    void setModuleName(String moduleName){this.moduleName = moduleName;}
    public String getModuleName(){return moduleName;}

    void setFeedName(String feedName){this.feedName = feedName;}
    public String getFeedName(){return feedName;}

    public void setStrFeedURL(String strFeedURL){this.strFeedURL = strFeedURL;}
    public String getStrFeedURL(){return strFeedURL;}

    void setParser(DefaultHandler parser){this.parser = parser;}
    public DefaultHandler getParser(){return parser;}
    
    public void setForceUpdate(boolean isForceUpdate){this.isForceUpdate = isForceUpdate;}
    public boolean isForceUpdate(){return isForceUpdate;}
    
    void setNameValuePairs(List<? extends NameValuePair> nameValuePairs){this.nameValuePairs = nameValuePairs;}
    public List<? extends NameValuePair> getNameValuePairs(){return nameValuePairs;}
    
    void setHttpMethod(String httpMethod){this.httpMethod = httpMethod;}
    public String getHttpMethod(){return httpMethod;}

    /**
     * Takes an int, so the stored id becomes an Integer, while the constructors accept any Object.
     */
    public void setItemId(int itemId){this.itemId = itemId;}    
    public Object getItemId() {return itemId;}

	public String  getPostData() {
		return postData;
	}
	
	void setPostData(String data){this.postData = data;}

}
