/*
 * A SAX handler that turns feed item elements into News objects. Each item start tag creates a
 * News and adds it to the list at once. The category and image start tags read attributes, while
 * the end tags inside an item set its text fields from the trimmed buffer, which is cleared after
 * every end tag. Exceptions are logged and the item stays in the list with whatever fields were
 * set.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.News;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedParser extends DefaultHandler {

    private ArrayList<News> feed;
    private News item = null;

    private StringBuffer nodeData = new StringBuffer();

    /**
     * Becomes true at the first item and is never reset, so it only blocks tags that come before
     * the first item, such as a channel title.
     */
    private boolean inItem;

    public NewsFeedParser() {
        feed = new ArrayList<News>();
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName,
                             Attributes attributes) throws SAXException {

        try {
            if (localName.equalsIgnoreCase("item")) {
                inItem = true;
                item = new News();
                feed.add(item);
            } else if (localName.equalsIgnoreCase("category"))
                item.setSportID(attributes.getValue("sportid"));
            else if (localName.equalsIgnoreCase("image"))
                item.setShowImage(attributes.getValue("showimage").equalsIgnoreCase("1") ? true
                        : false);

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
        }

    }

    public void endElement(String namespaceURI, String localName, String qualifiedName)
            throws SAXException {
        try {
            String data = nodeData.toString().trim();

            if (inItem) {
                if (localName.equalsIgnoreCase("title")) item.setTitle(data);
                else if (localName.equalsIgnoreCase("description")) item.setDescription(data);
                else if (localName.equalsIgnoreCase("link")) item.setLink(data);
                else if (localName.equalsIgnoreCase("pubDate")) item.setPubDate(data);
                else if (localName.equalsIgnoreCase("encoded")) item.setContent(data);
                else if (localName.equalsIgnoreCase("category")) item.setCategory(data);
                else if (localName.equalsIgnoreCase("image")) item.setImageURL(data);
                else if (localName.equalsIgnoreCase("shorttext")) item.setShortdescription(data);
            }

            // Cleared after every end tag, so text from one element does not run into the next.
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
        }
    }

    public void characters(char ch[], int start, int length) throws SAXException {

        try {
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
        }

    }

    public ArrayList<News> getNews() {
        return this.feed;
    }

    /**
     * Nothing is needed at document start or end; the list is created in the constructor.
     */
    public void endDocument() throws SAXException {
    }

    public void startDocument() throws SAXException {
    }

}
