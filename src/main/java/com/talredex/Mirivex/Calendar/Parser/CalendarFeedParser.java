/*
 * SAX handler that turns an event feed into a list of Event objects plus the feed's metadata and
 * category list. startElement opens a new Event, EventMetadata, category list or Category as its
 * tag appears and makes it current. characters collects text into one buffer. endElement writes
 * the trimmed text into the current object that the tag belongs to and clears the buffer in
 * finally. The date-time fields other than EVENTDATE are cut at 'T', and only the part before it
 * is parsed as yyyy-MM-dd. Results are read after parsing through getData, getMetaData and
 * getCategories. Metadata and categories stay null if their tags never appear.
 */
package com.talredex.Mirivex.Calendar.Parser;

import android.text.format.Time;
import android.util.Log;

import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarFeedParser extends DefaultHandler {

	private static final String TAG = "CalendarFeedParser";
	private EventMetadata metaData;
	private ArrayList<Category> categories;
	private Category category;
	private Event event;
	private StringBuffer nodeData = new StringBuffer();
	private List<Event> events = new ArrayList<>();
	SimpleDateFormat timezoneDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Gives 12-hour time with a marker, so 14:05 is formatted as "02:05 PM".
	 */
	SimpleDateFormat timezoneTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	Time time = new Time();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("EVENT")) {
				event = new Event();
				events.add(event);
				// category is reset so that category tags after this point only affect a Category
				// opened inside the new event.
				category = null;
			} else if (localName.equalsIgnoreCase("METADATA")) {
				metaData = new EventMetadata();
			} else if (localName.equalsIgnoreCase("CATEGORIES")) {
				categories = new ArrayList<>();
			} else if (localName.equalsIgnoreCase("CATEGORY")) {
				// categories must already exist from a CATEGORIES tag. Otherwise add throws, the
				// exception is logged, and the new Category stays current without being listed.
				category = new Category();
				categories.add(category);
			}
		} catch (Exception e) {
			Log.e(TAG, "startElement", e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception exception) {
			exception.printStackTrace();
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + exception.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			String value = this.nodeData.toString().trim();
			if (localName.equalsIgnoreCase("RECORDCOUNT")) {
				// metaData must already exist from a METADATA tag. A missing object or a value
				// that is not a number throws, and the exception is logged, so the value is lost.
				metaData.setRecordCount(Integer.parseInt(value));
			} else if (localName.equalsIgnoreCase("MINDATE")) {
				// The value is split at 'T', and only the first piece is parsed. For example,
				// "yyyy-MM-ddTHH:mm:ss" keeps "yyyy-MM-dd", which gives midnight of that day.
				StringTokenizer st = new StringTokenizer(value, "T");
				metaData.setMinDate(sdf.parse(st.nextToken()));
			} else if (localName.equalsIgnoreCase("MAXDATE")) {
				StringTokenizer st = new StringTokenizer(value, "T");
				metaData.setMaxDate(sdf.parse(st.nextToken()));
			} else if (localName.equalsIgnoreCase("SHOWTIME")) {
				metaData.setShowTime(value.equalsIgnoreCase("true") ? true : false);
			} else if (localName.equalsIgnoreCase("CATEGORYNAME")) {
				if (category != null) {
					category.setName(value);
				}
			} else if (localName.equalsIgnoreCase("CATEGORYID")) {
				if (category != null) {
					category.setId(value);
				}
				// One CATEGORYID fills both the open category and the current event when both are
				// set.
				if (event != null) {
					event.setCategoryId(value);
				}
			} else if (localName.equalsIgnoreCase("COUNT")) {
				if (category != null) {
					category.setCount(Integer.parseInt(value));
				}
			} else if (localName.equalsIgnoreCase("TITLE")) {
				// These event fields assume an EVENT tag has already opened. Before one has, event
				// is null, and the failure is only logged.
				event.setTitle(value);
			} else if (localName.equalsIgnoreCase("SCHOOLNAME")) {
				event.setSchoolName(value);
			} else if (localName.equalsIgnoreCase("DESCRIPTION")) {
				event.setDescription(value);
			} else if (localName.equalsIgnoreCase("LINK")) {
				event.setUrl(value);
			} else if (localName.equalsIgnoreCase("EVENTTIMEOVERRIDE")) {
				event.setEventTimeOverride(value);
			} else if (localName.equalsIgnoreCase("EVENTDATE")) {
				// Turn a "+hhmm"/"-hhmm" offset into milliseconds plus a "+hh:mm" offset
				StringBuilder timeStamp = new StringBuilder(value);
				if (value.contains("-") || value.contains("+")) {
					// Traced on a value ending "14:30:00-0500": inserting ".000" five characters
					// from the end gives "14:30:00.000-0500". Inserting ":" two characters from
					// the end then gives "14:30:00.000-05:00".
					timeStamp.insert((timeStamp.length() - 5), ".000");
					timeStamp.insert((timeStamp.length() - 2), ":");
				}
				event.setUTCTime(timeStamp.toString());

				Date utcDate = Utils.getDeviceTimeZoneDate(timeStamp.toString());

				try {
					String dateString = timezoneDateFormat.format(utcDate);
					// Formatting and then parsing with a date-only pattern drops the time of day.
					// The event date becomes midnight of that calendar day in the default time
					// zone.
					event.setDate(timezoneDateFormat.parse(dateString));
					// A null utcDate makes format throw. That is not a ParseException, so the
					// outer catch logs it instead.
					event.setEventTime(timezoneTimeFormat.format(utcDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (localName.equalsIgnoreCase("EVENTENDDATE")) {
				StringTokenizer st = new StringTokenizer(value, "T");
				String date = st.nextToken();
				event.setEndDate(sdf.parse(date));
				// The second token is the time. Without a 'T' the value has no second token, so
				// nextToken throws after the end date has already been set, and the end time stays
				// unset.
				String time = st.nextToken();
				// Only the lowercase "pm" marker is changed to upper case.
				time = time.replace("pm", "PM");
				event.setEventendTime(time);
			} else if (localName.equalsIgnoreCase("EVENTLOCATION")) {
				event.setLocation(value);
			} else if (localName.equalsIgnoreCase("PUBDATE")) {
				StringTokenizer st = new StringTokenizer(value, "T");
				String date = st.nextToken();
				event.setPubDate(sdf.parse(date));
				String time = st.nextToken();
				event.setPubTime(time);
			} else if (localName.equalsIgnoreCase("ISERVGUID")) {
				event.setGuid(value);
			} else if (localName.equalsIgnoreCase("ALLDAY")) {
				event.setAllday(value);
			}
		} catch (Exception e) {
			Log.e(TAG, "endElement", e);
		} finally {
			// The buffer is emptied even when handling throws, so one bad element's text never
			// leaks into the next.
			this.nodeData.setLength(0);
		}
	}

	public List<Event> getData() {
		return events;
	}

	public EventMetadata getMetaData() {
		return metaData;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}
}
