/*
 * SAX handler that builds one StaticPage from XML. A PAGE start tag creates a fresh page, and
 * characters collects element text into a buffer. Each end tag trims that text and stores it under
 * TITLE, MODULENAME, PAGETYPE or TEXT. Tag matching ignores case and uses localName, which SAX
 * fills only when the parser is namespace-aware. After parsing, getData returns the page built
 * from the last PAGE element.
 */
package com.talredex.Mirivex.WebView.Parser;

import android.util.Log;

import com.talredex.Mirivex.WebView.Model.StaticPage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StaticPageParser extends DefaultHandler
{
	private static final String TAG = "StaticPageParser";
	private StaticPage data;
	
	/**
	 * Shared between characters and endElement. It is cleared at each end tag so that one
	 * element's text does not run into the next.
	 */
	private StringBuffer nodeData = new StringBuffer();
	
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{

		// Exceptions are logged and not rethrown, so one bad element does not stop the parse.
		try
		{

			// a PAGE element starts a new page
			if(localName.equalsIgnoreCase("PAGE"))
				data = new StaticPage();
			

				
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." +e.toString());
		}

	}
	
	@Override
	public void endElement(String uri, String localName,String name) throws SAXException 
	{
		try
		{
			String dataString;
			dataString = nodeData.toString().trim();
		
			if(localName.equalsIgnoreCase("TITLE"))
				data.setTitle(dataString);
			else if(localName.equalsIgnoreCase("MODULENAME"))
				data.setModuleName(dataString);
			else if(localName.equalsIgnoreCase("PAGETYPE"))
				data.setPageType(dataString);
			else if(localName.equalsIgnoreCase("TEXT"))
				data.setText(dataString);

			nodeData.setLength(0);
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." +e.toString());
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)  
	{
		try
		{
			nodeData.append(ch, start, length);
		}
		catch(Exception e)
		{
			Log.e(getClass().getSimpleName(), " :raised in characters()..." +e.toString());
		}
	}

	public void setData(StaticPage data) {
		this.data = data;
	}

	public StaticPage getData() {
		return data;
	}

}
