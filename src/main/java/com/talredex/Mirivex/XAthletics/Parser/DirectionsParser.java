/*
 * A Direction is created when a Directions element opens, filled from SCHOOLNAME, SCHOOLADDRESS,
 * LATITUDE and LONGITUDE while inDirection is true, and added to the list when the element closes.
 * Text builds up in _nodeData and is trimmed and cleared after each end tag.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.Direction;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Parses the directions feed XML into a list of Direction entries
public class DirectionsParser extends DefaultHandler {

    private static final String TAG = "DirectionsParser";
    private ArrayList<Direction> directions;
    private Direction direction;
    /**
     * Guards the child tags, so tags outside a Directions element are ignored and the null
     * direction is never touched.
     */
    private boolean inDirection;

    public DirectionsParser() {
        directions = new ArrayList<Direction>();
    }

    private StringBuffer _nodeData = new StringBuffer();

    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("Directions")) {
                inDirection = true;
                direction = new Direction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,  " :raised in startElement()..." + e.toString());
        }

    }

    public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
        try {
            String data = _nodeData.toString().trim();
            if (localName.equalsIgnoreCase("Directions")) {
                // An entry is listed only when its closing tag is seen; direction is then reset
                // for the next one.
                directions.add(direction);
                direction = null;
                inDirection = false;
            } else if (inDirection) {
                // Coordinates are stored as trimmed strings, not parsed into numbers.
                if (localName.equalsIgnoreCase("SCHOOLNAME")) direction.setSchoolname(data);
                else if (localName.equalsIgnoreCase("SCHOOLADDRESS"))
                    direction.setSchooladdress(data);
                else if (localName.equalsIgnoreCase("LATITUDE"))
                    direction.setLatitude(data);
                else if (localName.equalsIgnoreCase("LONGITUDE"))
                    direction.setLongitude(data);
            }
            // Cleared after each end tag, so the next element starts with an empty buffer.
            _nodeData.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " :raised in endElement()..." + e.toString());
        }
    }

    public void characters(char ch[], int start, int length) {
        try {
            _nodeData.append(ch, start, length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " :raised in characters()..." + e.toString());
        }
    }

    public ArrayList<Direction> getDirections() {
        // Returns the list the parser fills, so it is complete only after parsing ends.
        return this.directions;
    }
}
