/*
 * SAX handler that turns the discussion feed into a list of Posts. Each POST start tag creates a
 * Posts object and adds it to the list right away. Text gathered in nodeData is then stored into
 * that post when an AUTHOR, DESCRIPTION or IMAGE element ends, matched by local name ignoring
 * case.
 */
package com.talredex.Mirivex.Discussion.Parser;

import android.util.Log;

import com.talredex.Mirivex.Discussion.Model.Posts;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the posts of a discussion: POST/{AUTHOR, DESCRIPTION, IMAGE}.
 */
public class DiscussionPostFeedParser extends DefaultHandler {

	private StringBuffer nodeData = new StringBuffer();
	private List<Posts> posts = new ArrayList<Posts>();
	private Posts post;

	@Override
	public void startDocument() throws SAXException {
		posts.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("POST")) {
			post = new Posts();
			posts.add(post);
		}
		// Cleared at every start tag, so text that comes before a child element is dropped, and
		// endElement sees only the text since the last tag.
		nodeData.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		nodeData.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			String value = nodeData.toString().trim();
			// Post is null outside a POST element, so fields found between posts are ignored.
			if (post != null) {
				if (localName.equalsIgnoreCase("AUTHOR")) {
					post.setAuthor(value);
				} else if (localName.equalsIgnoreCase("DESCRIPTION")) {
					post.setDescription(value);
				} else if (localName.equalsIgnoreCase("IMAGE")) {
					post.setUrlToAuthorImage(value);
				} else if (localName.equalsIgnoreCase("POST")) {
					post = null;
				}
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in endElement()" + e.toString());
		}
	}

	/**
	 * Returns the same list object; the next parse clears it in startDocument.
	 */
	public List<Posts> getData() {
		return posts;
	}
}
