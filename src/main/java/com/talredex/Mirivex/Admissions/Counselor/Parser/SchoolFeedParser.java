/*
 * Builds a list of School objects from an XML feed using SAX callbacks. characters fills a text
 * buffer, a school start tag creates a new School, each child end tag copies the trimmed text into
 * it, and the school end tag appends it to the list. Callers read getSchools after parsing; the
 * list is never cleared.
 */
package com.talredex.Mirivex.Admissions.Counselor.Parser;

import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.School;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SchoolFeedParser extends DefaultHandler{

    private static final String TAG = "SchoolFeedParser";
    
    private StringBuffer nodeData = new StringBuffer();
    private  School school;
    private  ArrayList<School>schools = new ArrayList<School>();
    private  boolean in_school = false;

    /********************** startElement() METHOD ****************************************/
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{

	try
	{
	    if(localName.equalsIgnoreCase("school")){
		in_school = true;
		school = new School();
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
	    // Child tags are applied only between a school start tag and its end tag, so a name or
	    // city found elsewhere is ignored.
	    if(in_school){
		if(localName.equalsIgnoreCase("name")){
		    school.setName(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("city")){
		    school.setCity(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("state")){
		    school.setState(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("zipcode")){
		    school.setZipcode(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("country")){
		    school.setCountry(nodeData.toString().trim());
		}else if(localName.equalsIgnoreCase("distance")){
		    // distance is not stored
		}else if(localName.equalsIgnoreCase("iservguid")){
		    school.setIservGuid(nodeData.toString().trim());
		}
	    }
	    
	    // The school is added at its closing tag, after all its children have been copied in.
	    if (localName.equalsIgnoreCase("school") ){
		schools.add(school);
		in_school = false;
	    }
	    
	}catch(Exception ee){
	    ee.printStackTrace();
	    Log.e(TAG, " :rasied in endElement()..." + ee.toString());
	}
	// This is emptied outside the try, so text from an element that failed is not carried into the
	// next one.
	nodeData.setLength(0);
	
    }



    /********************** characters() METHOD ****************************************/
    public void characters(char[] ac, int i, int j) {

	try
	{
	    // Text may arrive in several chunks for one element, so it is appended; j is the chunk
	    // length starting at index i.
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
    
    public ArrayList<School> getSchools(){
	return schools;
    }

}
