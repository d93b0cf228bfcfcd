/*
 * Builds School objects from a SAX XML feed, one per SCHOOL element, filling id, display name and
 * short name from the child elements as they close. Each finished school goes both into this
 * handler's list and into a static map keyed by school id, so the map is shared by every instance
 * and readable through getSchoolMap without a handler reference. startDocument empties both before
 * each parse, so they hold only the latest document's schools.
 */
package com.talredex.Mirivex.District.Parser;

import android.util.Log;

import com.talredex.Mirivex.District.Model.School;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SchoolFeedParser extends DefaultHandler {
	private StringBuffer nodeData = new StringBuffer();
	private List<School> schools = new ArrayList<School>();
	/**
	 * Keeps feed order; a repeated id replaces the stored school but keeps the key's first
	 * position, while the list still holds both entries.
	 */
	private static LinkedHashMap<Integer, School> schoolMap = new LinkedHashMap<>();
	School school;
	boolean isInItem;

	@Override
	public void startDocument() throws SAXException {
		// A new parse replaces the schools of the previous one.
		schools.clear();
		schoolMap.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("SCHOOL")) {
				school = new School();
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
			if (isInItem) {
				// The buffer holds all text since the previous end tag, so trimming drops
				// whitespace between tags; for example " 12 " inside SCHOOLID becomes 12.
				String chars = nodeData.toString().trim();
				if (localName.equalsIgnoreCase("SCHOOLID")) {
					school.setSchooldID(Integer.parseInt(chars));
				} else if (localName.equalsIgnoreCase("DISPLAYNAME")) {
					school.setDisplayName(chars);
				} else if (localName.equalsIgnoreCase("SHORTNAME")) {
					school.setshortName(chars);
				}
			}
			if (localName.equalsIgnoreCase("SCHOOL")) {
				isInItem = false;
				schools.add(school);
				schoolMap.put(school.getSchoolID(), school);
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement():" + e.toString());
		}
	}


	public List<School> getSchools() {
		return schools;
	}

	public static LinkedHashMap<Integer, School> getSchoolMap() {
		return schoolMap;
	}
}
