/*
 * Turns an RSS-style XML feed into NewsItem objects with SAX. startElement opens an item on each
 * item tag and reads the image showimage attribute, characters appends text to a shared buffer,
 * and endElement copies the trimmed buffer into the matching field of the open item, then clears
 * the buffer. Each finished item is appended to the feed, which getNews and getCategories read
 * after parsing.
 */
package com.talredex.Mirivex.NewsFeedParser.Parser;

import android.text.Html;
import android.text.SpannableString;
import android.util.Log;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedParser extends DefaultHandler {
    private static final String TAG = "NewsFeedParser";
    private ArrayList<NewsItem> feed;
    private ArrayList<String> categories;
    private NewsItem item;
    private StringBuffer nodeData;
    /**
     * True only between the start and end of an item element, so channel-level title or link
     * elements never reach an item.
     */
    private boolean inItem;

    public NewsFeedParser() {
        nodeData = new StringBuffer();
        feed = new ArrayList<NewsItem>();
        item = null;
        categories = new ArrayList<String>();
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        try {
            // called when a tag is found.

            if (localName.equalsIgnoreCase("item")) {
                inItem = true;
                item = new NewsItem();
            }

            if (inItem)
                if (localName.equalsIgnoreCase("image")) {
                    // Only the value "1" turns the flag on; if the attribute is absent getValue
                    // returns null, the call throws and the exception is logged.
                    item.setShowImage(atts.getValue("showimage").equals("1") ? true : false);
                }


        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        try {

            // The buffer holds all text since the previous end tag, so trimming drops whitespace
            // that sat between nested tags.
            String finalString = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("item")) {
                // done with item tag. Add feed item object to the array list
                feed.add(item);
                item = null;
                inItem = false;
            } else {

                if (inItem) {
                    // For encoded, text still holding an escaped entity such as &lt; goes through
                    // Html.fromHtml, which decodes entities and drops markup to give plain text;
                    // hidedate, external and pkardsecurity are true only for exactly "1".
                    if (localName.equalsIgnoreCase("title"))
                        item.setTitle(finalString);
                    else if (localName.equalsIgnoreCase("description"))
                        item.setDescription(finalString);
                    else if (localName.equalsIgnoreCase("shortdescription"))
                        item.setShortdescription(finalString);
                    else if (localName.equalsIgnoreCase("link"))
                        item.setLink(finalString);
                    else if (localName.equalsIgnoreCase("pubDate"))
                        item.setPubDate(finalString);
                    else if (localName.equalsIgnoreCase("encoded"))
                        if (finalString.contains("lt;"))
                            item.setContent(Html.fromHtml((new SpannableString(finalString)).toString()).toString());
                        else
                            item.setContent(finalString);
                    else if (localName.equalsIgnoreCase("category"))
                        item.setCategory(finalString);

                    else if (localName.equalsIgnoreCase("categoryid"))
                        item.setCategoryId(finalString);

                    else if (localName.equalsIgnoreCase("iservid"))
                        item.setiservGUID(finalString);

                    else if (localName.equalsIgnoreCase("SCHOOLID"))
                        item.setSchoolid(finalString);

                    else if (localName.equalsIgnoreCase("SCHOOLNAME"))
                        item.setSchoolname(finalString);

                    else if (localName.equalsIgnoreCase("hidedate"))
                        item.setHideDate(finalString.equals("1") ? true : false);

                    else if (localName.equalsIgnoreCase("external"))
                        item.setExternal(finalString.equals("1") ? true : false);

                    else if (localName.equalsIgnoreCase("pkardsecurity"))
                        item.setPkardSecurity(finalString.equals("1") ? true : false);

                    else if (localName.equalsIgnoreCase("image"))
                        item.setImageURL(finalString);

                    else if (localName.equalsIgnoreCase("AUTOSCROLL")) {
                        // A non-numeric AUTOSCROLL value throws NumberFormatException, which the
                        // catch below logs.
                        item.setAutoscroll(Integer.parseInt(finalString));
                    }

                }
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
            // Clearing here as well keeps text from a failed element out of the next one.
            nodeData.setLength(0);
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

    public ArrayList<NewsItem> getNews() {
        return feed;
    }

    /**
     * Fills the list with distinct item categories in feed order whenever it is empty, then
     * returns the same list on later calls; items with categories A, B, A give [A, B].
     */
    public ArrayList<String> getCategories() {
        if (categories.size() == 0) {
            categories = new ArrayList<String>();

            for (NewsItem item : feed) {
                if (!categories.contains(item.getCategory()))
                    categories.add(item.getCategory());
            }
        }
        return categories;
    }
}
