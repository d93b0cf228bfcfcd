/*
 * SAX handler that builds a list of RadioDetails from XML in which RADIO elements hold TITLE, URL,
 * IMAGENAME and ISERVGUID children. Each RADIO start tag creates a station and adds it to the list
 * at once, text is gathered between tags, and each known end tag copies the trimmed text into the
 * current station. Tag names match regardless of case. getParsedData returns the same list that
 * startDocument clears, so a second parse with this handler empties a list returned earlier.
 */
package com.talredex.Mirivex.Radio.Parser;

import android.util.Log;

import com.talredex.Mirivex.Radio.Model.RadioDetails;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the radio stations: RADIO/{TITLE, URL, IMAGENAME, ISERVGUID}.
 */
public class RadioFeedParser extends DefaultHandler {

    private StringBuffer nodeData = new StringBuffer();
    private List<RadioDetails> stations = new ArrayList<RadioDetails>();
    private RadioDetails station;

    @Override
    public void startDocument() throws SAXException {
        stations.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("RADIO")) {
            station = new RadioDetails();
            // Added before its children are read, so a station missing some children stays in the
            // list with those fields null.
            stations.add(station);
        }
        // Clears text at each start tag so text before a child tag does not run into the child's
        // value.
        nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            String value = nodeData.toString().trim();
            // Tags outside a RADIO element are ignored because station is null there.
            if (station != null) {
                if (localName.equalsIgnoreCase("TITLE")) {
                    station.setTitle(value);
                } else if (localName.equalsIgnoreCase("URL")) {
                    station.setUrl(value);
                } else if (localName.equalsIgnoreCase("IMAGENAME")) {
                    station.setImageName(value);
                } else if (localName.equalsIgnoreCase("ISERVGUID")) {
                    station.setGuid(value);
                } else if (localName.equalsIgnoreCase("RADIO")) {
                    // Ends the current station so matching tags after it are not written into it.
                    station = null;
                }
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            // Errors are logged and parsing goes on with the next element.
            Log.e(getClass().getSimpleName(), " :raised in endElement()" + e.toString());
        }
    }

    public List<RadioDetails> getParsedData() {
        return stations;
    }
}
