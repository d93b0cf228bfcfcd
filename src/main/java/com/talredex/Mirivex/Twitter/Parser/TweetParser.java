/*
 * SAX handler that turns a tweet document into a list of Tweet objects. startDocument creates a
 * fresh list, and each TWEET start tag appends a new Tweet and makes it the current one. The text
 * gathered between tags is written into the matching field when that child element ends. Tag names
 * are compared without regard to case, and nodeData is cleared at every start and end tag, so only
 * a leaf's own text reaches its field.
 */
package com.talredex.Mirivex.Twitter.Parser;

import com.talredex.Mirivex.Twitter.Model.Tweet;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses tweets: TWEET/{ACCOUNT, TEXT, PUBDATE, IMAGE}. The data is null until a document has been parsed.
 */
public class TweetParser extends DefaultHandler {

	/**
	 * The parser may deliver one element's text in several characters() calls, so the pieces are
	 * appended here and read only at the end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();
	private List<Tweet> tweets;
	private Tweet tweet;

	@Override
	public void startDocument() throws SAXException {
		tweets = new ArrayList<Tweet>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("TWEET")) {
			tweet = new Tweet();
			tweets.add(tweet);
		}
		nodeData.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		nodeData.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = nodeData.toString().trim();
		// ACCOUNT, TEXT, PUBDATE or IMAGE tags outside a TWEET are ignored, because no tweet is
		// current there.
		if (tweet != null) {
			if (localName.equalsIgnoreCase("ACCOUNT")) {
				tweet.setAccount(value);
			} else if (localName.equalsIgnoreCase("TEXT")) {
				tweet.setText(value);
			} else if (localName.equalsIgnoreCase("PUBDATE")) {
				tweet.setPubDate(value);
			} else if (localName.equalsIgnoreCase("IMAGE")) {
				tweet.setImageUrl(value);
			} else if (localName.equalsIgnoreCase("TWEET")) {
				// Closing the TWEET ends the current tweet, so later stray fields cannot overwrite
				// it.
				tweet = null;
			}
		}
		nodeData.setLength(0);
	}

	public List<Tweet> getParsedData() {
		return tweets;
	}
}
