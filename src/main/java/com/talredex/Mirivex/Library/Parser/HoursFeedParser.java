/*
 * Builds a list of Hour entries from an XML feed as a SAX handler. Each hours tag creates an Hour
 * titled from its title attribute. Each line tag adds an Hour.Line to the current Hour. The
 * trimmed text of days and times elements is stored on the latest line, and the text buffer is
 * cleared at every end tag.
 */
package com.talredex.Mirivex.Library.Parser;

import android.util.Log;

import com.talredex.Mirivex.Library.Model.Hour;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HoursFeedParser extends DefaultHandler{

	private static final String TAG="HoursFeedParser";
	private StringBuffer nodeData=new StringBuffer();
	
	private List<Hour> hours=new ArrayList<Hour>();
	
	
	private Hour hour;
	private Hour.Line line;
	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getSimpleName(), " :raised in characters()..."+e.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		try {
			String nodeValue=nodeData.toString().trim();
			
			if(localName.equalsIgnoreCase("days")){
				// Writes to the latest line; a days tag before any line throws, and the exception
				// is logged.
				line.setDays(nodeValue);
			}else if(localName.equalsIgnoreCase("times")){
				line.setTimes(nodeValue);
			}
			
			// Cleared after every end tag so the next element's text starts empty.
			nodeData.setLength(0);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :rasied in endElement()..."+e.toString());
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		try {
			
			if(localName.equalsIgnoreCase("hours")){
				hour=new Hour();
				// getValue returns null when the attribute is absent, so the title can be null.
				hour.setTitle(attributes.getValue("title")); //Title
					hours.add(hour);
			}
			else if(localName.equalsIgnoreCase("line")){
				line=new Hour.Line();
				// The line is attached before its days and times arrive; a line tag before any
				// hours tag throws, and the catch block logs it.
				hour.addLine(line);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :rasied in startElement()..."+e.toString());
		}
	}
	
	public List<Hour> getData(){
		
		return hours;
		
	}
}
