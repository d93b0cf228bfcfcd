/*
 * A SAX handler that collects categories from an XML feed. Each TAG element starts a new Category.
 * The trimmed text of the next NAME end tag becomes its tag name, and the category is then
 * appended to the list that getData returns.
 */
package com.talredex.Mirivex.Directory.Parser;

import android.util.Log;

import com.talredex.Mirivex.Directory.Model.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DirectoryCategoryParser extends DefaultHandler{
	/**
	 * Collects text across characters() calls and is cleared at every end tag, so data is the text
	 * since the previous end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();
	private ArrayList<Category> categories ;
	private Category category; 

	public DirectoryCategoryParser() {
		categories = new ArrayList<Category>();
	}

	public void startElement(String namespaceURI, String localName, 
			String qName, Attributes atts) throws SAXException{
		try {
						
			if (localName.equalsIgnoreCase("TAG")) {
				category = new Category(); 
			}  
		}  catch (Exception e) {
			// Exceptions are logged rather than rethrown, so parsing continues with the next
			// element.
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) 
	throws SAXException {
		try {
		
			String data = nodeData.toString().trim();  	
			if (localName.equalsIgnoreCase("NAME")) {
				category.setTagname(data);
				// Categories are listed only when NAME closes. A TAG without NAME is never added,
				// and two NAMEs add the same object twice.
				categories.add(category);
			}
			nodeData.setLength(0);
		}  catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}

	public void characters(char[] ch, int start, int length) 
	{
		try {
			nodeData.append(ch, start, length);  	
		}
		catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}

	public List<Category> getData() {
		return categories;
	}

}
