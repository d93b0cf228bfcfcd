/*
 * Builds a list of NewsCategory objects from an XML feed with SAX: each CATEGORY start tag creates
 * a category and appends it to the list, characters collects text in a shared buffer, and the end
 * of a CATEGORYNAME, CATEGORYID or SCHOOLID element copies the trimmed text into the latest
 * category. Read getFeed after parsing finishes; inActive is never set here, so it stays 0.
 */
package com.talredex.Mirivex.NewsFeedParser.Parser;

import android.util.Log;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsCategory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsCategoryFeedParser extends DefaultHandler {
    private List<NewsCategory> list = null;
    private NewsCategory category;
    private StringBuffer nodeData = new StringBuffer();

    /**
     * Returns null if parsing never reached a start tag.
     */
    public List<NewsCategory> getFeed() {
        return list;
    }

    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {

        try {
            // Created on the first element of any name, so a document with elements but no
            // CATEGORY yields an empty list.
            if (list == null)
                list = new ArrayList<>();

            if (localName.equalsIgnoreCase("CATEGORY")) {
                category = new NewsCategory();
                list.add(category);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
        }

    }

    public void endElement(String uri, String localName, String name)
            throws SAXException {
        try {
            String finalString = nodeData.toString().trim();
            // Names match case-insensitively; a field that ends before any CATEGORY start finds
            // category null, and the exception is only logged.
            if (localName.equalsIgnoreCase("CATEGORYNAME"))
                category.setName(finalString);
            else if (localName.equalsIgnoreCase("CATEGORYID"))
                category.setId(finalString);
            else if (localName.equalsIgnoreCase("SCHOOLID"))
                category.setSchoolid(finalString);

            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
        }
    }

    public void characters(char[] ch, int start, int length) {
        try {
            nodeData.append(ch, start, length);

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
        }

    }
}
