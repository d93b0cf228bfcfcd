/*
 * Parses an XML photo stream of FEED, IMAGE and COMMENT sections into one PhotoStream.
 * startElement creates the object for a section and raises its flag. endElement takes the trimmed
 * buffered text of each closing tag and hands it to processFeed, processImage or processComments
 * according to those flags. Each process method fills fields by tag name, and on its own section's
 * closing tag clears the flag and files the object: feeds and images into the PhotoStream,
 * comments into the current image. Because an image is added when IMAGE closes, its COMMENT
 * children must close before it does to be included.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PhotoStreamParser extends DefaultHandler {
	private static final String TAG = "PhotStreamParser";
	private StringBuffer nodeData = new StringBuffer();
	private boolean isOnlyImageFeed;
	/**
	 * Raised by an IMAGE start tag and cleared by processImage when IMAGE closes.
	 */
	private boolean isInImage;
	/**
	 * Raised by a COMMENT start tag; while set, closing tags go to the comment even though
	 * isInImage is also set.
	 */
	private boolean isInComments;
	private boolean isInItem;
	
	private PhotoStream photoStream;
	private PhotoStream.Feed feed;
	
	private PhotoStream.Image image;
	private PhotoStream.Comment comment;
	/**
	 * Raised by a FEED start tag; while set, every closing tag goes to processFeed, so nothing
	 * inside FEED reaches the image or comment handlers.
	 */
	private boolean isInFeed;
	
	
	public PhotoStreamParser() {
		super();
		// The single PhotoStream that all feeds and images are added to, returned by both getData
		// and getFeed.
		photoStream = new PhotoStream();
	}


	@Override
	public void startElement (String namespaceURI, String localName, String qualifiedName, Attributes attributes)
			throws SAXException {
		try {
			if (localName.equalsIgnoreCase("FEED")) {
				feed = new PhotoStream.Feed();
				isInFeed = true;
			}
			else if(localName.equalsIgnoreCase("IMAGE")) {
				image = new PhotoStream.Image();
				isInImage = true;
			}
			else if(localName.equalsIgnoreCase("COMMENT")) {
				comment = new PhotoStream.Comment();
				isInComments = true;
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    	try {
    		String nodeStr = nodeData.toString().trim();
    		
    		// Precedence is feed, then comment, then image; a closing tag outside every section is
    		// dropped with its text.
    		if(isInFeed) {
    			processFeed( localName, nodeStr);
    		}
    		else if(isInImage && !isInComments) {
    			processImage(  localName, nodeStr);
    		}	
    		else if(isInComments)
    			processComments( localName, nodeStr);
    		
    		// Emptied after every closing tag so the next element's text does not include this
    		// one's.
    		nodeData.setLength(0); 
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
    }

	private void processFeed(String localName, String nodeStr) {
		if (localName.equalsIgnoreCase("NAME")) {
			feed.setName(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("TYPE")) {
    		feed.setType(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("ID")) {
    		feed.setID(nodeStr);
    	}
    	else if(localName.equalsIgnoreCase("FEED")) {
    		isInFeed = false;
    		photoStream.addFeed(feed);
        }
	}

	private void processImage(String localName, String nodeStr) {
		if (localName.equalsIgnoreCase("TITLE")) {
    		image.setTitle(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("ISERVGUID")) {
    		image.setGuid(nodeStr);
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
    	else if (localName.equalsIgnoreCase("CREATEDON")) {
    		image.setCreatedOn(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("FEED_ID")) {
    		image.setFeedId(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("LINK")) {
    		image.setImageLink(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("MEDIA_ID")) {
    		image.setMediaId(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("COMMENT_COUNT")) {
    		// Non-numeric or empty text makes parseInt throw; endElement logs it and the count
    		// stays unset.
    		image.setCommentCount(Integer.parseInt(nodeStr));
    	}
    	else if (localName.equalsIgnoreCase("LIKE_COUNT")) {
    		image.setLikeCount(Integer.parseInt(nodeStr));
    	}
    	else if(localName.equalsIgnoreCase("IMAGE")) {
    		isInImage = false;
    		// Added only when its own IMAGE tag closes, after its fields and nested comments have
    		// been set.
    		photoStream.addImage(image);
        }
	}
	
	private void processComments(String localName, String nodeStr) {
		if (localName.equalsIgnoreCase("TEXT")) {
    		comment.setText(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("CREATEDON")) {
    		comment.setCreatedOn(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("USERNAME")) {
    		comment.setUsername(nodeStr);
    	}
    	else if (localName.equalsIgnoreCase("PROFILE_PICTURE")) {
    		comment.setProfilePic(nodeStr);
    	}
    	else if(localName.equalsIgnoreCase("COMMENT")) {
    		isInComments = false;
    		// Attaches to whichever image was opened most recently, so a COMMENT outside any IMAGE
    		// goes to the previous image or fails when none exists yet.
    		image.addToComments(comment);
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

	public PhotoStream getData() {
		return photoStream;
	}

	/**
	 * Returns the same object as getData.
	 */
	public PhotoStream getFeed() {
		return photoStream;
	}
	
	
}
