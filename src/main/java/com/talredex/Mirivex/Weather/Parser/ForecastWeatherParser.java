/*
 * Turns forecast XML into a list of forecasts, each a list of DayForecast objects with one per
 * day. A FORECAST start tag opens a new day list. Tags beginning with DAY open a DayForecast when
 * their day number passes lastFetchedDay. endElement writes each child's trimmed text into the
 * current DayForecast. When FORECAST closes, the list is stored and the day counter is reset for
 * the next forecast.
 */
package com.talredex.Mirivex.Weather.Parser;

import android.util.Log;

import com.talredex.Mirivex.Weather.Model.DayForecast;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ForecastWeatherParser extends DefaultHandler{

	private StringBuilder nodeData = new StringBuilder();
	private ArrayList<List<DayForecast>> forecasts = new ArrayList<List<DayForecast>>();
	
	private List<DayForecast> data;
	private DayForecast dayForecast;
	
	
	public ArrayList<List<DayForecast>> getParsedData(){
		return forecasts;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(localName.equals("FORECAST"))
			data = new ArrayList<DayForecast>();
		
		if(localName.startsWith("DAY")){
			// Reads the single digit after DAY, so a tag starting DAY2 gives 2; with
			// lastFetchedDay at 1 that opens a second DayForecast, while later DAY2 tags keep
			// filling the same one.
			int dayNum = Integer.parseInt(localName.substring(3,4));
			
			if(dayNum> lastFetchedDay){
				dayForecast = new DayForecast();
				data.add(dayForecast);
				lastFetchedDay++;
			}
		}
	}
	
	private int lastFetchedDay = 0;

	@Override
	public void endElement(String uri, String localName, String qName)	throws SAXException {
		try {
			String nodeValue = nodeData.toString().trim();

			if(localName.contains("FCST_VALID_DAY")){
				dayForecast.setDate(nodeValue);
			}
			else if(localName.contains("DOW")){
				dayForecast.setDayOfWeek(nodeValue);
			}
			else if(localName.contains("HITMPF")){
				dayForecast.setMaxTemp(nodeValue);
			}
			else if(localName.contains("LOTMPF")){
				dayForecast.setMinTemp(nodeValue);
			}
			else if(localName.contains("HITMPC")){
				dayForecast.setMaxTempC(nodeValue);
			}
			else if(localName.contains("LOTMPC")){
				dayForecast.setMinTempC(nodeValue);
			}
			else if(localName.contains("POP")){
				dayForecast.setPrecipitation(nodeValue);
			}
			else if(localName.contains("SKY24")){
				dayForecast.setSkyImage(nodeValue);
			}
			else if(localName.contains("SUNRISE")){
				dayForecast.setSunRise(nodeValue);
			}
			else if(localName.contains("SUNSET")){
				dayForecast.setSunSet(nodeValue);
			}
			else if(localName.contains("FORECAST")){
				lastFetchedDay = 0;
				forecasts.add(data);
			}

			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
			nodeData.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}
}
