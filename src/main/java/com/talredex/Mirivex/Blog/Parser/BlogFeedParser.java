/*
 * Acts as a SAX handler that turns an RSS-style feed into BlogItem objects plus a list of distinct
 * category names. startElement opens a new item at each item tag and reads the image's showimage
 * attribute. characters gathers text into a buffer. endElement trims that text, stores it by tag
 * name and adds the item to the list when the item tag closes. Results are read through getData
 * and getCategories after parsing. The lists are filled only by the parse, so each parse needs a
 * new instance.
 */
package com.talredex.Mirivex.Blog.Parser;

import android.util.Log;

import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * BlogFeedParser parsers the blog feed (webservice). 
 */

public class BlogFeedParser extends DefaultHandler {
	
	/**
	 * Completed items, in document order.
	 */
	private ArrayList<BlogItem> items;	 		 
	private BlogItem item;
	/**
	 * Collects the text since the last end tag; endElement clears it each time so one element's
	 * text does not run into the next.
	 */
	private StringBuffer nodeData = new StringBuffer();
	/**
	 * True between an item's start and end tags, so channel-level tags such as title outside any
	 * item are ignored.
	 */
	private boolean inItem;
	/**
	 * Handles pubDate strings with a weekday, day, short month, year, 24-hour time and zone name;
	 * Utils.getDiffTime uses it.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
	/**
	 * Distinct category names, in the order they first appear.
	 */
	private ArrayList<String> categories;
	
	public BlogFeedParser() {
		super();
		items = new ArrayList<BlogItem>();
		categories = new ArrayList<String>();
	}

    @Override
    public void startElement(String nsURI, String strippedName, String tagName,
            Attributes attributes) throws SAXException {
        try{
        	/** 
			 *	We need to recreate the item object every time a new <item> tag is found.
			*/
			if (strippedName.equalsIgnoreCase("item")){
				inItem = true;
				item = new BlogItem();
			}
			if (inItem) {
				// The flag is set only when showimage is exactly "1"; a missing attribute throws
				// inside the try, is logged, and leaves the flag unchanged.
				if(strippedName.equalsIgnoreCase("image")){
					 /** retrieve the attributes for <image> */
					item.setShowImage(attributes.getValue("showimage").equals("1"));
					
				}
			}
        }catch(final Exception setElem){
        	// Exceptions are logged, not rethrown, so one bad element does not stop the parse.
        	Log.e(this.getClass().getSimpleName(),   " :rasied in startElement()..."+setElem.toString());
        }
    }
    
    @Override
    public void endElement(String namespaceURI, String strippedName, String tagName) throws SAXException {
		 try{
            // Tags are matched on strippedName, the local name, ignoring case.
            String chars = nodeData.toString().trim();
            if (strippedName.equalsIgnoreCase("item")) {
				// The finished item goes into the list, and the reference is cleared before the
				// next item.
				items.add(item);
				item = null;
				inItem = false;
			}else if (inItem) {
				if (strippedName.equalsIgnoreCase("title")) {
	                item.setTitle(chars);
	            }else if (strippedName.equalsIgnoreCase("description")){
	                item.setDescription(chars);
				}else if (strippedName.equalsIgnoreCase("link")){   			
		            item.setLink(chars);            
				}else if (strippedName.equalsIgnoreCase("author")){
					item.setAuthor(chars);
				}else if (strippedName.equalsIgnoreCase("pubDate")){
					item.setPubDate(chars);
					// diffTime is worked out as soon as pubDate is known, from that same string
					// and sdf.
					item.setDiffTime(Utils.getDiffTime(item.getPubDate(), sdf));
				}else if (strippedName.equalsIgnoreCase("encoded")){
					// A namespace-aware parser reports content:encoded by its local name, encoded,
					// so that name is handled here.
					item.setContent(chars);
				}else if (strippedName.equalsIgnoreCase("category")){
					item.setCategory(chars);
					// Adds each category only once; the contains check is linear in the list size.
					if(!categories.contains(chars))
						categories.add(chars);
				}else if (strippedName.equalsIgnoreCase("iservid")){
		            item.setiservGUID(chars);
				}else if (strippedName.equalsIgnoreCase("content:encoded")){
		            item.setContent(chars);
		        }else if (strippedName.equalsIgnoreCase("content:encoded")){
		            item.setContent(chars);
		        }else if (strippedName.equalsIgnoreCase("image")){
		        	// The image element's text is the image URL; its showimage attribute was read
		        	// in startElement.
		        	item.setImageURL(chars);
		        }
			}
            nodeData.setLength(0);
	    } catch (final Exception setElem ) {
	    	Log.e(this.getClass().getSimpleName(),   " :rasied in endElement()..."+setElem.toString());
	    }  
    }

    
	  @Override
	  public void characters(char[] ch,int start,int length) throws SAXException {
	   
		try{
			  /** Appending data in pieces, this method may be called multiple times per element */
			  nodeData.append(ch, start, length);            
		  }catch(Exception chars ) {
			  Log.e(this.getClass().getSimpleName(),   " :raised in characters()..."+chars.toString());
		  }
	  }
	
	
	  /**
	     * Gets the parse feed
	     * @return  ArrayList<BlogItem>   items
	     */
	    public ArrayList<BlogItem> getData() {
	        // Returns the handler's own list, not a copy.
	        return this.items;
	    }
	    
	    /**
	     * Gets list of parsed categories
	     * @return  ArrayList<String>   categories
	     */
	    public ArrayList<String> getCategories(){
	    	return categories;
	    }
}
