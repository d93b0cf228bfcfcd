/*
 * SAX handler that builds a list of Category objects from a category feed. Each CATEGORY start tag
 * creates a Category and adds it to the list at once. Text from characters builds up in one shared
 * buffer. endElement copies the trimmed text into the current category's name, id or school id and
 * then empties the buffer. getFeed hands back the list once parsing is done.
 */
package com.talredex.Mirivex.Calendar.Parser;

import android.util.Log;

import com.talredex.Mirivex.Calendar.Model.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarCategoryFeedParser extends DefaultHandler {

	private List<Category> list = null;
	private Category category;
	private StringBuffer nodeData = new StringBuffer();

	public List<Category> getFeed() {
		return this.list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		try {
			// The list is created on the first start tag of any name. getFeed therefore returns
			// null only if no element was seen, and an empty list if no CATEGORY appeared.
			if (this.list == null)
				this.list = new ArrayList<Category>();
			if (localName.equalsIgnoreCase("CATEGORY")) {
				category = new Category();
				list.add(category);
			}
		} catch (Exception exception) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + exception.toString());
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {

		try {
			// Text for one element can arrive over several calls, so it is appended rather than
			// replaced.
			this.nodeData.append(ch, start, length);
		} catch (Exception exception) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + exception.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		try {
			String value = this.nodeData.toString().trim();
			// A CATEGORYNAME, CATEGORYID or SCHOOLID tag that closes before any CATEGORY opens
			// meets a null category. The exception is logged, and the catch still empties the
			// buffer.
			if (localName.equalsIgnoreCase("CATEGORYNAME")) {
				category.setName(value);
			} else if (localName.equalsIgnoreCase("CATEGORYID")) {
				category.setId(value);
			} else if(localName.equalsIgnoreCase("SCHOOLID")) {
				category.setSchoolid(value);
			}

			// The buffer is emptied at every end tag, so a parent element's text holds only what
			// came after its last child closed.
			this.nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
			this.nodeData.setLength(0);
		}
	}
}
