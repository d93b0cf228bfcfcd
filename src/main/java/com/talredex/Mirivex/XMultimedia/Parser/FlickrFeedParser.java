/*
 * Turns an RSS channel of photo items into MultimediaFeed.Feed objects as a SAX parser streams
 * events into this handler. startElement opens a channel feed or an item image and reads image
 * URLs from the content and thumbnail attributes, characters buffers text, and endElement sends
 * that text to the channel or to the current image depending on isItem. Each image is attached to
 * the feed when its item closes, and the feed is collected when its channel closes, so getFeeds is
 * meaningful only after parsing ends.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed.Feed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlickrFeedParser extends DefaultHandler {
	/**
	 * Gathers element text across several characters calls, since SAX may split one text node into
	 * chunks; it is emptied after every end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();
	
	private MultimediaFeed.Feed feed;
	private Feed.Image imageItem;
	private ArrayList<Feed> feeds;
	/**
	 * True between an item's start and end tags; decides whether title and pubDate belong to the
	 * channel or to the current image.
	 */
	private boolean isItem;
	
	public FlickrFeedParser() {
		super();
	}
	
	@Override
	public void startElement (String namespaceURI, String localName, String qualifiedName, Attributes attributes)
			throws SAXException {
		try {
			// Created lazily, so getFeeds returns null if the parser never delivered a start
			// element.
			if(feeds==null)
				feeds = new ArrayList<Feed>();
			if(localName.equalsIgnoreCase("channel")) {
				feed = new MultimediaFeed.Feed();
				feed.setType("Flickr");
				feed.setDefaultID("0");
				feed.setID("0");
			}
			else if(localName.equalsIgnoreCase("item")) {
				isItem = true;
				imageItem = new Feed.Image();
			}
			else if(localName.equalsIgnoreCase("content")) {
				String url=attributes.getValue("url");
				// Swaps the size suffix, e.g. ".../abc_b.jpg" becomes ".../abc_z.jpg"; a URL
				// without that suffix passes through unchanged. A missing url attribute, or a
				// content tag before any item, throws, and the exception is logged and the tag
				// skipped.
				imageItem.setHighResURL(url.replace("_b.jpg", "_z.jpg"));
			}
			else if(localName.equalsIgnoreCase("thumbnail")) {
				String url=attributes.getValue("url");
				imageItem.setLowResURL(url.replace("_s.jpg", "_m.jpg"));
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    	try {
        	// The channel-level branches come first and are skipped inside an item, which leaves
        	// the same tag names to the image branches below.
        	if (!isItem && localName.equalsIgnoreCase("title")) {
        		feed.setName(nodeData.toString().trim());
        	}
        	else if (!isItem && localName.equalsIgnoreCase("link")) {
        		feed.setURL(nodeData.toString().trim());
        	}
        	else if (!isItem && localName.equalsIgnoreCase("pubDate")) {
        		feed.setCreatedOn(nodeData.toString().trim());
        	}
        	else if (localName.equalsIgnoreCase("title") && !name.equalsIgnoreCase("media:title")) {
        		imageItem.setTitle(nodeData.toString().trim());
        	}
        	else if (name.equalsIgnoreCase("media:title")) {
        		imageItem.setCaption(nodeData.toString().trim());
        	}
        	else if (localName.equalsIgnoreCase("pubDate")) {
        		imageItem.setCreatedOn(nodeData.toString().trim());
        	}
        	else if (localName.equals("item")) {
        		isItem = false;
        		feed.addImages(imageItem);
        	}
        	else if (localName.equalsIgnoreCase("channel")) {
            	feeds.add(feed);
        	}
        	nodeData.setLength(0); 
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
    }

    @Override
    public void characters(char[] characters, int start, int length) { 
    	try {
    		nodeData.append(characters, start, length); 
    	} catch (Exception e) {
    		Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
    	}
    }  

	public ArrayList<Feed> getFeeds() {
		return feeds;
	}
	
}
