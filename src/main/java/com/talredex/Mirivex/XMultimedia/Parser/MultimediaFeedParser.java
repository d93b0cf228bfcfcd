/*
 * Parses an XML document of FEED elements, each holding feed metadata plus IMAGE, ITEM and NEWS
 * children, into a MultimediaFeed container. startElement creates the current Feed or child object
 * and attaches each child to the feed as soon as it opens. characters buffers text, and endElement
 * writes the trimmed text into the object chosen by the isInItem and isInNews flags; a closing
 * FEED adds the feed to the container. getFeed returns the container, while getData returns the
 * last Feed and works only for a handler built with isOnlyImageFeed true.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MultimediaFeedParser extends DefaultHandler {
	private static final String TAG = "MultimediaFeedParser";
	private StringBuffer nodeData = new StringBuffer();
	private boolean isOnlyImageFeed;
	/**
	 * Set while inside an ITEM; sends TITLE, LINK, THUMBURL and CREATEDON to media instead of
	 * image.
	 */
	private boolean isInItem;
	/**
	 * Set while inside NEWS; routes the same four tags to news and is checked before isInItem.
	 */
	private boolean isInNews;
	
	private MultimediaFeed multiMediaFeed;
	private MultimediaFeed.Feed feed;
	
	private Feed.Image image;
	private Feed.Media media;
	private Feed.News news;
	
	public MultimediaFeedParser() {
		super();
		// Only this constructor creates the container that closing FEED tags add to.
		multiMediaFeed = new MultimediaFeed();
		feed = new Feed();
	}
	
	public MultimediaFeedParser(boolean isOnlyImageFeed) {
		super();
		this.isOnlyImageFeed = isOnlyImageFeed;
		// A Feed already exists before any FEED tag, so children that open without a surrounding
		// FEED still have a target.
		feed = new Feed();
	}


	@Override
	public void startElement (String namespaceURI, String localName, String qualifiedName, Attributes attributes)
			throws SAXException {
		try {
			if (localName.equalsIgnoreCase("FEED")) {
				feed = new Feed();
				// A missing default attribute makes trim throw; the new Feed is already assigned,
				// so it still receives data and only the default ID is lost.
				feed.setDefaultID(attributes.getValue("default").trim());
			}
			else if(localName.equalsIgnoreCase("IMAGE")) {
				image = new Feed.Image();
				// Attached on open, before its children are parsed; its fields are filled later
				// through the image, media or news field as those children close.
				feed.addImages(image);
			}
			else if(localName.equalsIgnoreCase("ITEM")) {
				media = new Feed.Media();
				feed.addMedia(media);
				isInItem = true;
			}
			else if(localName.equalsIgnoreCase("NEWS")) {
				news = new Feed.News();
				feed.addNews(news);
				isInNews = true;
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    	try {
    		String nodeStr = nodeData.toString().trim();
    		// Feed-level tags are tested first, so they update the current feed even when they
    		// appear inside IMAGE, ITEM or NEWS.
    		if (localName.equalsIgnoreCase("NAME")) {
    			feed.setName(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("TYPE")) {
        		feed.setType(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("ID")) {
        		feed.setID(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("URL")) {
        		feed.setURL(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("ICON")) {
        		feed.setIcon(nodeStr);
        	}
        	
        	else if (!isInNews && localName.equalsIgnoreCase("TITLE")) {
        		// Outside NEWS and ITEM, a TITLE is taken as the current image's title.
        		if(isInItem)
        			media.setTitle(nodeStr);
        		else 
        			image.setTitle(nodeStr);
        	}
        	else if (!isInNews && localName.equalsIgnoreCase("LINK")) {
        		if(isInItem)
        			media.setLink(Utils.getWebString(nodeStr));
        	}
        	else if (!isInNews && localName.equalsIgnoreCase("THUMBURL")) {
        		if(isInItem)
        			media.setThumbUrl(nodeStr);
        	}
        	else if (!isInNews && localName.equalsIgnoreCase("CREATEDON")) {
        		if(isInItem)
        			media.setCreatedOn(nodeStr);
        	}
        	
        	else if (localName.equalsIgnoreCase("TITLE")) {
        		// Reached only inside NEWS, because a TITLE outside NEWS is handled by the earlier
        		// branch.
        		news.setTitle(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("LINK")) {
        		if(isInNews)
        			news.setLink(Utils.getWebString(nodeStr));
        	}
        	else if (localName.equalsIgnoreCase("THUMBURL")) {
        		if(isInNews)
        			news.setThumbUrl(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("CREATEDON")) {
        		if(isInNews)
        			news.setCreatedOn(nodeStr);
        	}
        	
        	else if (localName.equalsIgnoreCase("CAPTION")) {
        		image.setCaption(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("HIGHRESLINK")) {
        		image.setHighResURL(nodeStr);
        	}
        	else if (localName.equalsIgnoreCase("LOWRESLINK")) {
        		image.setLowResURL(nodeStr);
        	}
        	
        	else if(localName.equalsIgnoreCase("FEED") && !feed.getType().equalsIgnoreCase("iTunesU")) {
        		multiMediaFeed.addFeed(feed);
            }
        	
        	// Cleared on the closing tag so that later TITLE, LINK, THUMBURL and CREATEDON tags
        	// are routed by the outer context again.
        	if (localName.equalsIgnoreCase("ITEM")) {
        		isInItem = false;
        	}
        	if (localName.equalsIgnoreCase("NEWS")) {
        		isInNews = false;
        	}
        	nodeData.setLength(0); 
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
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

	public Feed getData() {
		// Refuses unless the handler was built with isOnlyImageFeed true.
		if(!isOnlyImageFeed) 
			throw new UnsupportedOperationException("Retreive feed only if isOnlyImageFeed is true");
		return feed;
	}
	public MultimediaFeed getFeed() {
		return multiMediaFeed;
	}
	
}
