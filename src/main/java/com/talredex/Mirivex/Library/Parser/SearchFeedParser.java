/*
 * Builds a list of Record search results from XML as a SAX handler. A records tag starts a fresh
 * list, each record tag appends a Record, and each detail tag adds a Detail to that record's
 * description. End tags copy trimmed text into record fields or into the current detail. A detail
 * named callnumber or status also copies its value onto the record, so either form of the feed
 * fills those fields.
 */
package com.talredex.Mirivex.Library.Parser;

import android.util.Log;

import com.talredex.Mirivex.Library.Model.Record;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchFeedParser extends DefaultHandler {
	private static final String TAG = "SearchFeedParser";

	private StringBuffer nodeData = new StringBuffer();
	/**
	 * Replaced when a records tag opens, so getData returns the list from the latest records
	 * element.
	 */
	private List<Record> records = new ArrayList<Record>();
	private Record.Detail detail;
	private Record record;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in characters()..." + e.toString());
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		try {
			String nodeValue = nodeData.toString().trim();
			if (localName.equalsIgnoreCase("booktitle")) {
				record.setBookTitle(nodeValue);
			} else if (localName.equalsIgnoreCase("author")) {
				record.setAuthor(nodeValue);
			} else if (localName.equalsIgnoreCase("publisher")) {
				record.setPublisher(nodeValue);
			} else if (localName.equalsIgnoreCase("image")) {
				record.setImageURL(nodeValue);
			} else if (localName.equalsIgnoreCase("bookid")) {
				record.setBookid(nodeValue);
			} else if (localName.equalsIgnoreCase("callnumber")) {
				record.setCallNumber(nodeValue);
			} else if (localName.equalsIgnoreCase("status")) {
				record.setStatus(nodeValue);
			} else if (localName.equalsIgnoreCase("name")) {
				// Sets the name first; the value branch below reads it, so name must close before
				// value inside a detail.
				detail.setName(nodeValue);
			} else if (localName.equalsIgnoreCase("value")) {
				detail.setValue(nodeValue);
				// e.g. <name>Status</name><value>Available</value> sets the detail's value and the
				// record's status to "Available".
				if (detail.getName().equalsIgnoreCase("callnumber")) {
					record.setCallNumber(nodeValue);

				} else if (detail.getName().equalsIgnoreCase("status")) {
					record.setStatus(nodeValue);
				} 
			}
			         else if(localName.equalsIgnoreCase("multiline")){
			        	        // Here multiline is a child element, not an attribute; "yes" in
			        	        // any case gives true.
			        	        detail.setMultiLine(nodeValue.equalsIgnoreCase("yes"));
			     }
			// Emptied after every end tag so the next element's text starts empty.
			nodeData.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " :raised in endElement()..." + e.toString());
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		try {
			if (localName.equalsIgnoreCase("records")) {
				// A new list per records element; earlier entries are dropped from what getData
				// returns.
				records = new ArrayList<Record>();
			} else if (localName.equalsIgnoreCase("record")) {
				record = new Record();
				records.add(record);
			} else if (localName.equalsIgnoreCase("detail")) {
				detail = new Record.Detail();
				// The detail joins the current record's description at once, so its name and value
				// are filled in place.
				record.addToDescription(detail);
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e(TAG, " :raised in startElement()..." + e.toString());

		}

	}
	
	public List<Record> getData(){
		return records;
	}

}
