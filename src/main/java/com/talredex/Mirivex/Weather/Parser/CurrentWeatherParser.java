/*
 * Builds a list of Station objects from a SAX stream of current-weather XML. startElement opens a
 * new Station for each STATION tag and takes its City attribute. characters gathers text into
 * nodeData. endElement copies the trimmed text into the matching field of that Station and appends
 * the Station to the list when STATION closes. Tag names match case-insensitively, and an
 * exception in any callback is logged and swallowed so parsing goes on.
 */
package com.talredex.Mirivex.Weather.Parser;

import android.util.Log;

import com.talredex.Mirivex.Weather.Model.Station;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrentWeatherParser extends DefaultHandler{

	/**
	 * Created on the first start tag, so getParsedData returns null if the parser never saw an
	 * element.
	 */
	private List<Station> stations;
	private Station station;
	private StringBuilder nodeData = new StringBuilder();
	
	public List<Station> getParsedData(){
		return stations;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			if(stations == null)
				stations = new ArrayList<Station>();
			
			 if(localName.equalsIgnoreCase("STATION")){
					station = new Station();
					station.setCity(attributes.getValue("City"));
		        }
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
			}
	}

	@Override
	public void endElement(String uri, String localName, String qName)	throws SAXException {
		try {
			// Holds all text received since the last end tag, so a tag such as TEMPERATURE met
			// outside any STATION finds station null; the NullPointerException is only logged.
			String nodeValue = nodeData.toString().trim();
			
			if(localName.equalsIgnoreCase("TEMPERATURE")){
				station.setTemperature(nodeValue);
			}
			else if(localName.equalsIgnoreCase("RELATIVEHUMIDITY")){
				station.setRelativeHumidity(nodeValue);
			}
			else if(localName.equalsIgnoreCase("DEWPOINT")){
				station.setDewpoint(nodeValue);
			}
			else if(localName.equalsIgnoreCase("WINDSPEED")){
				station.setWindSpeed(nodeValue);
			}
			else if(localName.equalsIgnoreCase("SKYIMAGE")){
				station.setSkyImage(nodeValue);
			}
			else if(localName.equalsIgnoreCase("HEATINDEX")){
				station.setHeatIndex(nodeValue);
			}
			else if(localName.equalsIgnoreCase("WINDCHILL")){
				station.setWindChill(nodeValue);
			}
			else if(localName.equalsIgnoreCase("STATION")){
				stations.add(station);
			}

			// Clearing after every end tag keeps one element's text from running into the next
			// element's value.
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in characters()..." + e.toString());
		}
	}
}
