/*
 * Feeds small XML strings through the configuration parser with a standard SAX reader and checks
 * the configuration object it builds. One test reads the app name, the main-screen styles, modules
 * with their attributes and a button; the other shows that a numeric tag holding text makes the
 * whole parse come back empty.
 */
package com.talredex.Mirivex.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talredex.Mirivex.Config.Model.Config;
import com.talredex.Mirivex.Config.Parser.ConfigFeedParser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class ConfigFeedParserTest {

    /**
     * The parser is the reader's content handler, so its result can be read only after the reader
     * has finished the whole document.
     */
    private static Config parse(String xml) throws Exception {
        ConfigFeedParser parser = new ConfigFeedParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(xml)));
        return parser.getParsedData();
    }

    @Test
    public void readsModulesButtonsAndMainScreenStyles() throws Exception {
        Config config = parse("<CONFIG><APPNAME>Straxis</APPNAME><PRIMARY>4</PRIMARY><SECONDARY>8</SECONDARY>"
                + "<MODULE id=\"1\" enabled=\"1\"><MODNAME>News</MODNAME><LISTSORT>2</LISTSORT></MODULE>"
                + "<MODULE id=\"3\" enabled=\"0\"><MODNAME>Calendar</MODNAME></MODULE>"
                + "<BUTTON id=\"b1\"><TEXT>Home</TEXT><TYPE>1</TYPE><ORDER>1</ORDER></BUTTON></CONFIG>");

        assertEquals("Straxis", config.getAppName());
        // The numeric style codes in PRIMARY and SECONDARY come back as style names.
        assertEquals("curve", config.getPrimaryUI());
        assertEquals("slide", config.getSecondaryUI());
        // Disabled modules are kept in the list in document order, with the enabled attribute read
        // as false.
        assertEquals(2, config.getModules().size());
        assertEquals("News", config.getModules().get(0).getModuleName());
        assertEquals(2, config.getModules().get(0).getListSort());
        assertEquals(false, config.getModules().get(1).isEnabled());
        assertEquals("Home", config.getButtons().get(0).getText());
    }

    @Test
    public void rejectsAConfigWhoseNumericTagIsNotANumber() throws Exception {
        // A numeric tag that does not parse makes getParsedData return null rather than a partly
        // filled configuration.
        assertNull(parse("<CONFIG><STRICT>high</STRICT>"
                + "<MODULE id=\"1\" enabled=\"1\"><MODNAME>News</MODNAME></MODULE></CONFIG>"));
    }
}
