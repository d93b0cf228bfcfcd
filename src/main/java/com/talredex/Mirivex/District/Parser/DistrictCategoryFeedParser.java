/*
 * Collects categories from a SAX XML feed: each CATEGORY element starts a new DistrictCategory,
 * and the CATEGORYID and TITLE elements inside it fill its id and name when they close. Text is
 * buffered between tags and cleared at each end tag, so each field reads only its own text once
 * trimmed. Call getCategories after parsing; the list keeps growing across every document parsed
 * by the same handler.
 */
package com.talredex.Mirivex.District.Parser;

import android.util.Log;

import com.talredex.Mirivex.District.Model.DistrictCategory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DistrictCategoryFeedParser extends DefaultHandler {
	private StringBuffer nodeData = new StringBuffer();
	List<DistrictCategory> categories = new ArrayList<DistrictCategory>();
	DistrictCategory category;
	boolean isInItem;

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("CATEGORY")) {
				category = new DistrictCategory();
				isInItem = true;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement():" + e.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// Fields outside a CATEGORY element are ignored, so a feed-level TITLE renames no
			// category.
			if (isInItem) {
				String chars = nodeData.toString().trim();
				if (localName.equalsIgnoreCase("CATEGORYID")) {
					// A non-numeric id throws here; the catch below logs it and the category keeps
					// its default id.
					category.setCatId(Integer.parseInt(chars));
				} else if (localName.equalsIgnoreCase("TITLE")) {
					category.setCatName(chars);
				}
			}
			if (localName.equalsIgnoreCase("CATEGORY")) {
				isInItem = false;
				categories.add(category);
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement():" + e.toString());
		}
	}


	public List<DistrictCategory> getCategories() {
		return categories;
	}
}
