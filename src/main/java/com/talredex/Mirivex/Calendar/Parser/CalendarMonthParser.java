/*
 * SAX handler that reads a month feed into one DayEventCount for each DAY element. A DAY start tag
 * creates the current entry and adds it to activeDays at once. Later DATE and EVENTCOUNT end tags
 * fill that entry in place. characters gathers text into a buffer, and endElement trims it, uses
 * it and clears it. getData returns the list and logs its size.
 */
package com.talredex.Mirivex.Calendar.Parser;

import android.util.Log;

import com.talredex.Mirivex.Calendar.Model.DayEventCount;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import timber.log.Timber;

public class CalendarMonthParser extends DefaultHandler {
	
	private static final String TAG = "CalendarMonthParser";
	/**
	 * DATE values are parsed with this pattern in the default time zone, so each day holds
	 * midnight of its date.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final StringBuffer nodeData = new StringBuffer();

	private final List<DayEventCount> activeDays = new ArrayList<>();
	private DayEventCount dayEventCount;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("DAY")) {
				dayEventCount = new DayEventCount();	
				activeDays.add(dayEventCount);
			}
		} catch (Exception e) {
			Log.e(TAG, "startElement", e);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			String value = nodeData.toString().trim();
			if (localName.equalsIgnoreCase("DATE")){
				StringTokenizer st = new StringTokenizer(value, "T");
				// Only the text before 'T' is parsed. A DATE or EVENTCOUNT before any DAY, or a
				// value that does not parse, throws in this branch. The entry then keeps a null
				// date or a zero count.
				dayEventCount.setDate(sdf.parse(st.nextToken()));
			} else if (localName.equalsIgnoreCase("EVENTCOUNT")){
				dayEventCount.setCount(Integer.parseInt(value));
			} 
			nodeData.setLength(0);
		} catch (Exception e) {
			Timber.d("endElement", e);
			// Clearing here as well as in the try means a failed element leaves no text behind for
			// the next one.
			nodeData.setLength(0);
		}
	}
	
	@Override
	public void characters(char ch[], int start, int lenght) throws SAXException {
		try {
			nodeData.append(ch, start, lenght);
		} catch (Exception e) {
			e.printStackTrace();
			Timber.d("raised in characters()..." + e.toString());
		}
	}
	
	public List<DayEventCount> getData() {
		// Logs the number of days collected before handing back the list.
		Timber.d("" + activeDays.size());
		return activeDays;
	}

}
