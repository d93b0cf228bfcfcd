package com.talredex.Mirivex.Info.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class TermofUseHandeler.
 */

public class TermofUseHandeler extends DefaultHandler {
	/**
	 * This stays null until the first element is parsed, so callers must expect null before any
	 * parse. It is not reset in startDocument, so reusing the handler appends to the earlier
	 * results.
	 */
	private ArrayList<ArrayList<String>> list = null;
	private ArrayList<String> MODULE = null;
	/**
	 * Holds only the text read since the previous end tag, because it is cleared at every end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();

	/**
	 * Gets the parsed data.
	 * 
	 * @return the parsed data
	 */
	public ArrayList<ArrayList<String>> getParsedData() {
		return list;
	}

	/**
	 * Start document.
	 * 
	 * @throws SAXException
	 *             the sAX exception
	 */

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			// With SAX, localName is empty unless the parser is namespace-aware, so tag matching
			// depends on that setting.
			if (list == null)
				list = new ArrayList<ArrayList<String>>();

			// If contents are found that start with given Premier Tag, create a
			// module feed object
			if (localName.equals("CURRENTTERMS"))
				if (MODULE == null)
					MODULE = new ArrayList<String>();

		} catch (Exception e) {
		}
	}

	/**
	 * End document.
	 * 
	 * @throws SAXException
	 *             the sAX exception
	 */
	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * End element.
	 * 
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param name
	 *            the name
	 * @throws SAXException
	 *             the sAX exception
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		try {

			// TERMSOFUSE is matched case-insensitively, whereas CURRENTTERMS is matched exactly.
			if (localName.equalsIgnoreCase("TERMSOFUSE")) {
				MODULE.add(this.nodeData.toString());
			}

			if (localName.equals("CURRENTTERMS")) {
				list.add(MODULE);
				// Cleared so the next CURRENTTERMS element starts a new inner list.
				MODULE = null;
			}

			nodeData.setLength(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Characters.
	 * 
	 * @param ch
	 *            the ch
	 * @param start
	 *            the start
	 * @param length
	 *            the length
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

		try {
			// Appended rather than assigned because SAX may deliver one text node in several
			// chunks.
			nodeData.append(ch, start, length);
		} catch (Exception e) {
		}
	}

}
