/*
 * Builds a MapFeed from an XML feed through SAX callbacks. A BUILDINGS start tag creates the
 * Buildings container, reads its display flags and opens a region where CAMPUS and BUILDING start
 * tags create objects, with each building attached to the campus that started most recently. Text
 * for each element is gathered in nodeData and cleared at every end tag. While inside that region,
 * the trimmed text is passed to parseForBuilding to fill in the current building. Exceptions in
 * the start and end callbacks are swallowed without logging.
 */
package com.talredex.Mirivex.XCampusMap.Parser;

import android.util.Log;

import com.talredex.Mirivex.XCampusMap.Model.Building;
import com.talredex.Mirivex.XCampusMap.Model.Campus;
import com.talredex.Mirivex.XCampusMap.Model.MapFeed;
import com.talredex.Mirivex.XCampusMap.Model.MapFeed.Buildings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapFeedParser extends DefaultHandler {
    private Building building;
	private Buildings buildings;
	private Campus campus;
	private StringBuffer nodeData;
	private MapFeed mapFeed;

	/**
	 * CAMPUS and BUILDING tags are ignored, and end-tag text is not routed to a building, unless
	 * this is set.
	 */
	private boolean isInBuildings;

	public MapFeedParser() {
        this.mapFeed = new MapFeed();
		this.nodeData = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String lName, String name,
			Attributes attr) throws SAXException {
		try {
			// start tag
			if (lName.equalsIgnoreCase("BUILDINGS"))
			{
                this.buildings = new Buildings();
                // The container is attached at once, so getMapFeed returns it even if a later
                // element fails.
                this.mapFeed.setBuildings(buildings);
				buildings.setDefaultView(attr.getValue("defaultview"));

				// should all map locations be shown on the map?
				if (attr.getValue("showallpins") != null
						&& (attr.getValue("showallpins")
								.equalsIgnoreCase("1")))
					buildings.setPinsEnabled(true);
				
				//should the map list be shown first?
				if(attr.getValue("showmaplistfirst") != null
						&& (attr.getValue("showmaplistfirst")
								.equalsIgnoreCase("1")))
					buildings.setShowMapListFirst(true);
				else
					buildings.setShowMapListFirst(false);

				//only drop the first map location?
				if(attr.getValue("dropOnlyFirstMapLocation") != null
						&& (attr.getValue("dropOnlyFirstMapLocation")
								.equalsIgnoreCase("1")))
					buildings.setDropFirstMapLocation(true);
				else
					buildings.setDropFirstMapLocation(false);					
				
				// we are now inside the BUILDINGS tag
				isInBuildings = true;

			}
			else if (lName.equalsIgnoreCase("CAMPUS")) {
				if (isInBuildings) {
					campus = new Campus();
					// Name, id and default are required; if any is missing, the exception skips
					// the rest of this block, so this campus is never added to buildings.
					campus.setName(attr.getValue("name").trim());
					campus.setId(attr.getValue("id").trim());
					campus.setDefault((attr.getValue("default")
							.equalsIgnoreCase("1")) ? true : false);
					campus.setCenterLatitude(attr.getValue("centerlatitude"));
					campus.setCenterLongitude(attr.getValue("centerlongitude"));
					// The inner try keeps the default zoom of 15 when the attribute is missing or
					// not a number, for example "abc".
					try {
						campus.setZoomLevel(Float.parseFloat(attr
								.getValue("zoomlevel")));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						campus.showCenterPoint(Integer.parseInt(attr
								.getValue("centerpointvisible")));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The campus is added as soon as it starts, so buildings parsed later still
					// appear in it through the shared reference.
					buildings.addToCampus(campus);
				}
			} else if (lName.equalsIgnoreCase("BUILDING")) {
				if (isInBuildings) {
					building = new Building();
					building.setId(attr.getValue("id").trim());
					// Without an earlier CAMPUS the campus is null, and the exception is swallowed
					// by the outer catch.
					campus.addToBuildings(building);
				}
			}

		} catch (Exception ex) {
		}
	}

	// called by endElement to fill in the fields of the current building
	private void parseForBuilding(String tagName, String tagValue) {
		// Every end tag inside BUILDINGS comes through here, including CAMPUS, BUILDING and
		// BUILDINGS, which match no branch and are ignored; a matching tag before any BUILDING
		// hits a null building.
		if (tagName.equalsIgnoreCase("ISERVGUID")) {
			building.setiServGUID(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("BUILDINGNAME")) {
			building.setName(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("ADDRESS1")) {
			building.setAddress1(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("ADDRESS2")) {
			building.setAddress2(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("CITY")) {
			building.setCity(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("STATE")) {
			building.setState(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("ZIP")) {
			building.setZip(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("PHONE")) {
			building.setPhone(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("LATITUDE")) {
			building.setLatitude(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("LONGITUDE")) {
			building.setLongitude(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("DESCRIPTION")) {
			building.setDescription(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("IMAGE")) {
			building.setImageURL(tagValue.trim());
		} else if (tagName.equalsIgnoreCase("CREATEDON")) {
			building.setCreatedOn(tagValue.trim());
		}
	}

	@Override
	public void endElement(String uri, String lName, String name) throws SAXException {
		try {
			String value = nodeData.toString().trim();
			// This is checked before the BUILDINGS close below, so the closing tag's own text is
			// still passed on, but it matches nothing.
			if (isInBuildings)
				parseForBuilding(lName, value);
			// Unlike the other tag checks, this comparison is case-sensitive, so only an exact
			// "BUILDINGS" ends the region.
			if (lName.equals("BUILDINGS"))
				isInBuildings = false;
			// The buffer is reset after routing so that the next element starts with empty text.
			nodeData.setLength(0);
		} catch (Exception e) {
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					" :raised in characters()..." + e.toString());
		}
	}

	public MapFeed getMapFeed() {
		return this.mapFeed;
	}
}
