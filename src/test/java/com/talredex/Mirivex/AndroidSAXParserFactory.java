package com.talredex.Mirivex;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parser factory the tests run the app with: Android's parser reports each element's local name, while the
 * host JDK's does so only when it is namespace aware. Set by surefire as javax.xml.parsers.SAXParserFactory.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance builds the JDK's own factory without reading the system property.
     * newInstance would construct this class again and recurse.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public AndroidSAXParserFactory() {
        // With namespace awareness on, the JDK parser fills in local names the way Android's does.
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features go straight to the wrapped factory, so namespace awareness is kept unless a
        // caller turns it off.
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
