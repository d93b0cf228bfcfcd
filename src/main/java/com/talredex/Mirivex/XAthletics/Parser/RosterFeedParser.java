/*
 * Builds a single Roster from a SAX stream. Each PARTICIPANT start tag adds a new participant to
 * the roster, and each POINT start tag adds a new point to the current participant. End tags set
 * fields on whichever participant or point is current, using the trimmed buffer text, which is
 * cleared after each end tag.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.Roster;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RosterFeedParser extends DefaultHandler {

    private static final String TAG = "RosterFeedParser";
    private Roster.Participant participant;
    private Roster.Point point;
    private Roster roster;

    private StringBuffer nodeData = new StringBuffer();

    public RosterFeedParser() {
        roster = new Roster();
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName,
                             Attributes attributes) throws SAXException {

        try {
            if (localName.equalsIgnoreCase("PARTICIPANT")) {
                participant = new Roster.Participant();
                roster.addParticipants(participant);
            } else if (localName.equalsIgnoreCase("POINT")) {
                point = new Roster.Point();
                // A POINT before any PARTICIPANT finds participant null; the exception is logged
                // and the point is not attached.
                participant.addPoint(point);
            }
        } catch (Exception e) {
            Log.e(TAG, " :rasied in startElement()..." + e.toString());
        }

    }

    public void endElement(String namespaceURI, String localName, String qualifiedName)
            throws SAXException {
        try {
            String data = nodeData.toString().trim();
            // NAME, IMAGE and DESCRIPTION always go to the latest participant, even when they
            // appear inside a POINT. KEY and VALUE go to the latest point.
            if (localName.equalsIgnoreCase("NAME")) participant.setName(data);
            else if (localName.equalsIgnoreCase("IMAGE")) participant.setImageURL(data);
            else if (localName.equalsIgnoreCase("DESCRIPTION")) participant.setDescription(data);
            else if (localName.equalsIgnoreCase("KEY")) point.setKey(data);
            else if (localName.equalsIgnoreCase("VALUE")) point.setValue(data);

            // Cleared after each end tag, so each element reads only its own text.
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(TAG, " :rasied in endElement()..." + e.toString());
        }
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        try {
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            Log.e(TAG, " :raised in characters()..." + e.toString());
        }

    }

    public Roster getData() {
        // Never null because it is created in the constructor, but it is complete only after
        // parsing finishes.
        return this.roster;
    }
}
