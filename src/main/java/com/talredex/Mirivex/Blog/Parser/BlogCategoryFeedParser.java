package com.talredex.Mirivex.Blog.Parser;

import android.util.Log;

import com.talredex.Mirivex.Blog.Model.BlogCategory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * BlogCategoryFeedParser parsers blog categories feed (web service). 
 */

public class BlogCategoryFeedParser extends DefaultHandler {

	/**
	 * The list stays null until the first element starts, so getFeed returns null if nothing was
	 * parsed.
	 */
	private List<BlogCategory> list = null;	
	private StringBuffer nodeData = new StringBuffer();
	private BlogCategory category;

	/**
     * Gets the parse feed
     * @return   List<BlogCategory>   categoryList
     */
	public List<BlogCategory> getFeed() {
		return list;
	}


    @Override
    public void startElement(String nsURI, String strippedName, String tagName,
            Attributes attributes) throws SAXException {
        try{
			// Any first element creates the list, so a feed without CATEGORY tags yields an empty
			// list rather than null.
			if (list == null) {
			    /** create a list to store the categories in */
			    list = new ArrayList<BlogCategory>();
			}
			// Matching is on the local name and ignores case; each category is added at once, and
			// later end tags fill its fields.
			if (strippedName.equalsIgnoreCase("CATEGORY")) {
			     /** Create a new BlogCategory object when we find a new <CATEGORY> tag **/
			     category = new BlogCategory();
			     /** Add the new object to the categories list **/
			     list.add(category);
			}
        }catch(final Exception setElem){
        	// Errors are logged and swallowed so one bad element does not stop the parse.
        	Log.e(this.getClass().getSimpleName(),   " :rasied in startElement()..."+setElem.toString());
        }
    }
    
    @Override
    public void endElement(String namespaceURI, String strippedName, String tagName) throws SAXException {
    	try{
	        String chars = nodeData.toString().trim();
            // Fields go to the most recent CATEGORY; one seen before any CATEGORY throws, and the
            // exception is logged and its value dropped.
            if (strippedName.equalsIgnoreCase("CATEGORYNAME")) {
            	/** Set the category name when the </CATEGORYNAME> tag is found **/
            	category.setName(chars);
            }else if(strippedName.equalsIgnoreCase("CATEGORYID")){
           	 /** Set the category id when the </CATEGORYID> tag is found **/
            	category.setId(chars);
            }else if(strippedName.equalsIgnoreCase("SCHOOLID")){
          	 /** Set the category schoolid when the </SCHOOLID> tag is found **/
            	category.setSchoolid(chars);
            }
            // Text is cleared at every end tag so it does not run into the next element.
            nodeData.setLength(0);        
	    } catch (final Exception setElem ) {
	    	Log.e(this.getClass().getSimpleName(),   " :rasied in endElement()..."+setElem.toString());
	    }  
	}

	  @Override
	  public void characters(char[] ch,int start,int length) {
	   
		try{
			  /** Appending data in pieces, this method may be called multiple times per element */
			  nodeData.append(ch, start, length);            
		  }catch(Exception chars ) {
			  Log.e(this.getClass().getSimpleName(),   " :raised in characters()..."+chars.toString());
		  }
	  }
}
