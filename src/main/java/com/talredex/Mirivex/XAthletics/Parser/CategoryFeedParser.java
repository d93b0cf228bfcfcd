/*
 * A SAX handler that builds a category list and a campus list from a category feed, and records
 * two feed-wide flags from the attributes of the categories element. startElement creates the
 * current Category or Campus and adds it to its list right away. endElement then fills the current
 * object from the text gathered in nodeData, which is cleared after each end tag. Exceptions are
 * logged and parsing carries on.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.Campus;
import com.talredex.Mirivex.XAthletics.Model.Category;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryFeedParser extends DefaultHandler {

    private ArrayList<Category> categories;
    /**
     * Stays null until a campuslist element opens, so getCampuses returns null for a feed without
     * one.
     */
    private ArrayList<Campus> campuses;
    private Category category;
    private Campus campus;

    private StringBuffer nodeData = new StringBuffer();

    public CategoryFeedParser() {
        categories = new ArrayList<Category>();
    }

    private boolean isScheduleDisabled = false;
    private boolean isNewsDisabled = false;

    public void startElement(String namespaceURI, String localName, String qualifiedName,
                             Attributes attributes) throws SAXException {
        if (attributes == null || localName == null)
            return;

        try {
            if (localName.equalsIgnoreCase("campuslist"))
                campuses = new ArrayList<Campus>();
            else if (localName.equalsIgnoreCase("campus")) {
                // A campus is listed before its children are read, which relies on campuslist
                // opening first so that the list exists.
                campus = new Campus();
                campuses.add(campus);
            } else if (localName.equalsIgnoreCase("categories")) {
                // The value "1" in any case means disabled. If SCHEDULEDISABLED is missing,
                // getValue gives null, the exception is logged and neither flag is set; if only
                // NEWSDISABLED is missing, the schedule flag is still set.
                boolean scheduleDisabled = attributes.getValue("SCHEDULEDISABLED")
                        .equalsIgnoreCase("1")
                        ? true
                        : false;
                setScheduleDisabled(scheduleDisabled);

                boolean newsDisabled = attributes.getValue("NEWSDISABLED")
                        .equalsIgnoreCase("1")
                        ? true
                        : false;
                setNewsDisabled(newsDisabled);

            } else if (localName.equalsIgnoreCase("category")) {
                category = new Category();
                category.setSportID(attributes.getValue("sportid"));
                categories.add(category);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
        }
    }

    public void endElement(String namespaceURI, String localName, String qualifiedName)
            throws SAXException {
        try {
            String data = nodeData.toString().trim();
            // Campus and category tags are tested in two separate chains, so NAME, IMAGE and the
            // count tags always go to the most recent category.
            if (localName.equalsIgnoreCase("campusName"))
                campus.setCampusName(data);
            else if (localName.equalsIgnoreCase("campusId"))
                campus.setCampusID(data);
            if (localName.equalsIgnoreCase("NAME"))
                category.setName(data);
            else if (localName.equalsIgnoreCase("IMAGE"))
                category.setImage(data);
            else if (localName.equalsIgnoreCase("NEWSCOUNT")) {
                // Only a count above zero turns a feature on; zero leaves the Category's own
                // default. Text that is not a number throws, and the exception is logged.
                if (Integer.parseInt(data) > 0)
                    category.setNewsEnabled(true);
            } else if (localName.equalsIgnoreCase("SCHEDCOUNT")) {
                if (Integer.parseInt(data) > 0)
                    category.setScheduleEnabled(true);
            } else if (localName.equalsIgnoreCase("ROSTERCOUNT")) {
                if (Integer.parseInt(data) > 0)
                    category.setRosterEnabled(true);
            } else if (localName.equalsIgnoreCase("IMAGECOUNT")) {
                if (Integer.parseInt(data) > 0)
                    category.setImageGridEnabled(true);
            }
            // Clears the buffer, so whitespace and text from this element do not carry into the
            // next one.
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
        }

    }

    public void characters(char ch[], int start, int length) {
        try {
            // SAX may deliver one text node in several chunks, so the chunks are appended and only
            // read at the end tag.
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
        }
    }

    public void setScheduleDisabled(boolean isScheduleDisabled) {
        // The flags start false and are set only from the categories element.
        this.isScheduleDisabled = isScheduleDisabled;
    }

    public boolean isScheduleDisabled() {
        return isScheduleDisabled;
    }

    public void setNewsDisabled(boolean isNewsDisabled) {
        this.isNewsDisabled = isNewsDisabled;
    }

    public boolean isNewsDisabled() {
        return isNewsDisabled;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Campus> getCampuses() {
        return campuses;
    }

}
