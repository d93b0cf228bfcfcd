/*
 * SAX handler that turns an account document into a list of TwitterAccount objects. startDocument
 * starts a new list, and each TWITTERACCOUNT start tag appends a fresh account that becomes the
 * current one. The trimmed text of SCHOOLID and ACCOUNT is stored when those tags close. The
 * parser never sets inActive, so that field keeps its default of 0. nodeData is reset at both
 * start and end tags, so the text of a container does not include its children's text.
 */
package com.talredex.Mirivex.Twitter.Parser;

import com.talredex.Mirivex.Twitter.Model.TwitterAccount;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the Twitter accounts of a module: TWITTERACCOUNT/{SCHOOLID, ACCOUNT}.
 * The feed is null until a document has been parsed.
 */
public class TwitterAccountFeedParser extends DefaultHandler {

	/**
	 * Collects text split across several characters() calls until the element ends.
	 */
	private StringBuffer nodeData = new StringBuffer();
	private List<TwitterAccount> accounts;
	private TwitterAccount account;

	@Override
	public void startDocument() throws SAXException {
		accounts = new ArrayList<TwitterAccount>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("TWITTERACCOUNT")) {
			account = new TwitterAccount();
			accounts.add(account);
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
		// Fields outside a TWITTERACCOUNT element are dropped.
		if (account != null) {
			if (localName.equalsIgnoreCase("SCHOOLID")) {
				account.setSchoolid(value);
			} else if (localName.equalsIgnoreCase("ACCOUNT")) {
				account.setAccount(value);
			} else if (localName.equalsIgnoreCase("TWITTERACCOUNT")) {
				// Clears the current account so SCHOOLID or ACCOUNT tags after it have no effect.
				account = null;
			}
		}
		nodeData.setLength(0);
	}

	public List<TwitterAccount> getFeed() {
		return accounts;
	}
}
