/*
 * Turns a social-feed XML document, read by SAX, into one SocialFeedData that holds Facebook and
 * LinkedIn items. Each FACEBOOK or LINKEDIN start tag creates a new item, adds it to the feed and
 * sets inFb, which decides whose setters the following field end tags feed. Text from characters()
 * builds up in nodeData, and endElement trims it, hands it to the matching setter and then clears
 * it. The finished feed is returned as a Parcelable, marked for caching under a fixed file name,
 * and can be swapped in through setModelData.
 */
package com.talredex.Mirivex.Social.parser;

import android.os.Parcelable;
import android.util.Log;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Social.Model.FacebookItem;
import com.talredex.Mirivex.Social.Model.LinkedinItem;
import com.talredex.Mirivex.Social.Model.SocialFeedData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SocialFeedParser extends BaseParser {

	/**
	 * Result of the parse; setModelData may replace it with a feed that was already built.
	 */
	private SocialFeedData socialFeed;
	private StringBuffer nodeData;
	/**
	 * Starts false and is set by the latest FACEBOOK or LINKEDIN start tag, so field values go to
	 * whichever block opened last.
	 */
	private boolean inFb;
	private FacebookItem facebookItem;
	private LinkedinItem linkedinItem;
	
	public SocialFeedParser() {
		socialFeed = new SocialFeedData();
		nodeData = new StringBuffer();
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	  @Override
	  public void startElement(String uri, String localName, String qName,
			  Attributes attributes) throws SAXException {
		  super.startElement(uri, localName, qName, attributes);
		  if(localName.equals("FACEBOOK")){
			  facebookItem = new FacebookItem();
			  // The item is added as soon as its tag opens; its fields are filled afterwards
			  // through facebookItem as the child end tags arrive.
			  socialFeed.insertFbItem(facebookItem);
			  inFb=true;
		  }
		  else if(localName.equals("LINKEDIN")){
			  linkedinItem = new LinkedinItem();
			  socialFeed.insertLinkedInItem(linkedinItem);
			  inFb=false;
		  }
	  }
	  
	  @Override
	  public void characters(char[] ch, int start, int length)
		  throws SAXException {
		  try {
			  // text may arrive in several chunks; endElement clears the buffer
			  nodeData.append(ch, start,length);
	  		}
		  catch (Exception e) {
			  // A failing append is logged and swallowed, so parsing goes on with whatever text
			  // was kept.
			  Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
			 }

	  }
	  
	  @Override
	  public void endElement(String uri, String localName, String qName)
	      throws SAXException {
		  // Whitespace between tags also lands in the buffer, but trim removes it; a newline and
		  // indent before <URL>x</URL> still yields "x".
		  String element = nodeData.toString().trim();
		  if (inFb) {
			  
			  if (localName.equals("SCHOOLID")) {
				  facebookItem.setSchoolId(element);
				  }
			  else if (localName.equals("SCHOOLNAME")) {
				  facebookItem.setSchoolName(element);
				  }
			  else  if (localName.equals("URL")) {
				  facebookItem.setUrl(element);
				  }
			  else  if (localName.equals("USERNAME")) {
				  facebookItem.setUserName(element);
				  }
			  else  if (localName.equals("USERID")) {
				  facebookItem.setUserId(element);
				  }
			  else  if (localName.equals("PAGENAME")) {
				  facebookItem.setPageName(element);
				  }
			  else if (localName.equals("PAGEID")) {
				  facebookItem.setPageId(element);
				  }
					  
			} else
			{
					if (localName.equals("GROUPID")) {
		  				linkedinItem.setLinkedInGroupId(element);
					} else if (localName.equals("COMPANYNAME")) {
		  				linkedinItem.setLinkedInCmpName(element);
				   } else if (localName.equals("COMPANYID")) {
				  		linkedinItem.setLinkedInCmpId(element);
				  }
				  else if (localName.equals("JOINLINK")) {
		  				linkedinItem.setJoinLink(element);
				  } 
				  else if (localName.equals("COMPANYLINK")) {
		  				linkedinItem.setCompanyLink(element);
				  } 
				  else if (localName.equals("JOBLINK")) {
		  				linkedinItem.setJobLink(element);
				  } 
				  else if (localName.equals("CLASSMATELINK")) {
					  	linkedinItem.setClassmatesLink(element);
				  }
		}
		// Cleared after every end tag, matched or not, so one value never carries over into the
		// next.
		nodeData.setLength(0);
	  }
	
	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE;
	}
	
	@Override
	public Parcelable getModelData() {
	return socialFeed;
	}
	
	public ArrayList<FacebookItem> getFacebookData() {
		return (socialFeed.getFaceBookData());
	}

	@Override
	public void setModelData(Parcelable data) {
		socialFeed = (SocialFeedData) data;
	}

	@Override
	public String getCacheFileName() {
		return "socialfeed_data";
	}

	/**
	 * Return the list if the model implements {@link ArrayList}
	 * 
	 * @return {@link List} representation of the model.
	 */
	@Override
	public List<? extends Parcelable> getModelList() {
		return null;
	}

	@Override
	public Parcelable.Creator getModelCreator() {
		return null;
	}
	
	/**
	 * 
	 * @return true - if you need this data cached
	 *         false - if you don't need this parsed data cached.
	 */
	@Override
	public boolean isToCache() {
		// Always true, so this feed is marked for caching under the name returned by
		// getCacheFileName.
		return true;
	}
}
