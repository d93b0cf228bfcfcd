/*
 * Collects counselors and custom search entries from an XML feed as SAX callbacks arrive.
 * characters appends text to a shared buffer, and startElement creates a new Counselor or
 * SearchData and raises a flag. endElement copies the trimmed buffer into the current object by
 * tag name, adds the object to its list when its own tag closes, and then empties the buffer.
 * Callers read the results through the getters after parsing; the lists are never cleared, so
 * reusing one instance adds to earlier results.
 */
package com.talredex.Mirivex.Admissions.Counselor.Parser;

import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Model.SearchData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CounselorFeedParser extends DefaultHandler{

    private static final String TAG = "CounselorFeedParser";
    
    /**
     * Holds the text of the element being read. It is emptied at every end tag, so only text since
     * the previous end tag reaches a field, and trim drops the whitespace between tags.
     */
    private StringBuffer nodeData = new StringBuffer();
    private  Counselor counselor;
    private  SearchData searchdata;
    private  ArrayList<Counselor>counselors = new ArrayList<Counselor>();
    private  ArrayList<SearchData> customSearchDatas = new ArrayList<SearchData>();
    private  boolean isSearchEnabled = true;
    private  boolean in_counselor = false;
    private  boolean isCustomSearchEnabled = false;
    private  String customSearchLabel;
    private  boolean in_customSearchData = false;
    private  boolean detailFirst = false;
    
    public boolean isDetailFirst(){
	return detailFirst;
    }

    /********************** startElement() METHOD ****************************************/
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{

	try
	{
	    // The search data flag is raised both here and at a searchdata tag, and only a closing
	    // searchdata tag lowers it.
	    if(localName.equalsIgnoreCase("customsearch")){
		customSearchLabel = attributes.getValue("label");
		in_customSearchData = true;
	    }
	    if(localName.equalsIgnoreCase("counselors")){
		// Attributes.getValue returns null for a missing attribute, so a counselors tag without
		// customsearchenabled throws here; the catch logs it and custom search stays false.
		isCustomSearchEnabled = attributes.getValue("customsearchenabled").equals("1");
	    }
	    if(localName.equalsIgnoreCase("counselor")){
		in_counselor = true;
		counselor = new Counselor();
	    }
	    if(localName.equalsIgnoreCase("searchdata")){
		in_customSearchData = true;
		searchdata = new SearchData();
	    }
	}catch(Exception ee){
	    ee.printStackTrace();
	    Log.e(TAG, " :rasied in startElement()..." + ee.toString());
	}
	
    }



    /********************** endElement() METHOD ****************************************/
    public void endElement(String uri, String localName, String qName) throws SAXException{

	try
	{
	    // These two switches are read at any depth. Only the exact text "1" after trimming turns
	    // one on, so "yes" or "2" turns it off.
	    if(localName.equalsIgnoreCase("allowsearch")){
		isSearchEnabled = nodeData.toString().trim().equals("1");
	    }else if(localName.equalsIgnoreCase("detailFirst")){
		detailFirst = nodeData.toString().trim().equals("1");
	    }
	    // The counselor and search data checks are separate rather than else-if, so an id tag that
	    // closes while both flags are up sets the id on both objects.
	    if(in_counselor){
		if(localName.equalsIgnoreCase("firstname")){
		    counselor.setFirstName(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("lastname")){
		    counselor.setLastName(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("iservguid")){
		    counselor.setiServGUID(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("title")){
		    counselor.setTitle(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("subtitle")){
		    counselor.setSubTitle(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("phone")){
		    counselor.setPhone(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("email")){
		    counselor.setEmail(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("link")){
		    counselor.setLink(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("image")){
		    counselor.setImgProfile(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("thumbnail")){
		    counselor.setImgThumbnail(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("details")){
		    counselor.setDetails(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("largeimage")){
		    counselor.setImgLarge(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("id")){
		    counselor.setId(nodeData.toString().trim());
		}
	    }
	    if(in_customSearchData){
		if(localName.equalsIgnoreCase("id")){
		    // Non-numeric text throws NumberFormatException, which the catch logs, and the id is
		    // then left unset.
		    searchdata.setId(Integer.parseInt(nodeData.toString().trim()));
		}else if(localName.equalsIgnoreCase("value")){
		    searchdata.setValue(nodeData.toString().trim());
		}
	    }
	    if (localName.equalsIgnoreCase("counselor") ){
		counselors.add(counselor);
		in_counselor = false;
	    }
	    if (localName.equalsIgnoreCase("searchdata") ){
		customSearchDatas.add(searchdata);
		in_customSearchData = false;
	    }
	}catch(Exception ee){
	    ee.printStackTrace();
	    Log.e(TAG, " :rasied in endElement()..." + ee.toString());
	}
	// This runs outside the try, so the buffer is emptied even when handling an element fails, and
	// that text does not reach the next field.
	nodeData.setLength(0);
	
    }



    /********************** characters() METHOD ****************************************/
    public void characters(char[] ac, int i, int j) {

	try
	{
	    // SAX may deliver one element's text over several calls, so the chunks are appended rather
	    // than assigned; j is the number of characters starting at index i.
	    nodeData.append(ac, i, j);
	}catch(Exception ee){
	    ee.printStackTrace();
	    Log.e(TAG, " :raised in characters()..." + ee.toString());
	}
	
    }

    
    public void endDocument() throws SAXException {
	
    }

    
    public void startDocument() throws SAXException {
	
    }
    
    public boolean isSearchEnabled(){
	return isSearchEnabled;	
    }
    
    public boolean isCustomSearchEnabled(){
	return isCustomSearchEnabled;
    }
    
    public String getCustomSearchLabel(){
	return customSearchLabel;
    }
    
    public ArrayList<Counselor> getCounselors(){
	return counselors;
    }
    
    public ArrayList<SearchData> getCustomSearchData(){
	return customSearchDatas;
    }

}
