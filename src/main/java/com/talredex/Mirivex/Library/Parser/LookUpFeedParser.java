/*
 * Builds a flat list of Record.Detail entries from an XML feed as a SAX handler. Each detail start
 * tag creates and appends a Detail. The trimmed text of its name and value elements fills that
 * Detail. A multiline attribute on the name tag sets the multi-line flag. The text buffer is
 * emptied after every end tag.
 */
package com.talredex.Mirivex.Library.Parser;

import android.util.Log;

import com.talredex.Mirivex.Library.Model.Record;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LookUpFeedParser extends DefaultHandler{


	private static final String TAG="LookUpFeedParser";
	private StringBuffer nodeData=new StringBuffer();

	private List<Record.Detail> details=new ArrayList<Record.Detail>();
	
	private Record.Detail detail;

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in characters()..."+e.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			String nodeValue=nodeData.toString().trim();

			if(localName.equalsIgnoreCase("name")){
				// Stores on the latest detail; name text outside any detail throws, and the
				// exception is logged.
				detail.setName(nodeValue);
			}else if(localName.equalsIgnoreCase("value")){
				detail.setValue(nodeValue);
			}

			// Emptied after every end tag so values do not run together.
			nodeData.setLength(0);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in endElement()..."+e.toString());
		}
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		try {		

			if(localName.equalsIgnoreCase("detail")){

					detail=new Record.Detail();
					details.add(detail);
			}
			 if (localName.equalsIgnoreCase("name")) {
				 
				 // When the attribute is absent the flag is left unchanged; multiline="YES" gives
				 // true and "no" gives false.
				 if(attributes.getValue("multiline")!=null)

				 detail.setMultiLine(attributes.getValue("multiline").equalsIgnoreCase("yes"));

				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in startElement()..."+e.toString());
		}

	}
	
	public List<Record.Detail> getData(){
		return details;
		
	}

}
