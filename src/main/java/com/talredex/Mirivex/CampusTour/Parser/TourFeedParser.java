/*
 * Builds the TourFeed singleton from campus tour XML as a SAX handler. startElement creates each
 * model object, hangs new lists on their parent at once, and sets a flag for the section being
 * read. characters buffers element text. endElement passes the trimmed buffer to the parse method
 * chosen by the first set flag, then empties the buffer. The shared flags decide which object a
 * repeated tag such as LATITUDE fills. Results are written straight into the object returned by
 * TourFeed.getInstance().
 */
package com.talredex.Mirivex.CampusTour.Parser;

import android.util.Log;

import com.talredex.Mirivex.CampusTour.Model.Place;
import com.talredex.Mirivex.CampusTour.Model.Tour;
import com.talredex.Mirivex.CampusTour.Model.TourFeed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 *         Helper class to parse.
 * 
 */
public class TourFeedParser extends DefaultHandler
{
	//Needed for debug logging
	private static final String TAG = "TourFeedParser";
	
	//Needed for Collecting characters
	private StringBuilder nodeData = new StringBuilder();
	
	//Needed for Campus Tour accumulation
	private TourFeed campusTourFeed;
	
	/**
	 * Current tour and the list it was added to; each later PLACES or WAYPOINTS list is attached
	 * to this tour.
	 */
	private Tour tour;
	private ArrayList<Tour> tours;
	
	private Place place;
	private ArrayList<Place> places;
	
	/**
	 * Filled while inAddress is set and attached to the current place only when ADDRESS closes.
	 */
	private Place.Address address;
	
	private Tour.WayPoint wayPoint;
	private ArrayList<Tour.WayPoint> wayPoints;
	
	private TourFeed.WelcomeDescription welcomeDescription;
	
	/**
	 * Section flags set in startElement and cleared in endElement; endElement tests them in the
	 * order welcome, tour, place, address, waypoint, and only the first one that is set is used.
	 */
	private boolean inWelcome, inTour, inPlace, inAddress, inWayPoint;

	/**
	 * Binds the same singleton that CAMPUSTOUR later fetches again, so feed fields can be set even
	 * if that element never appears.
	 */
	public TourFeedParser()
	{
		this.campusTourFeed = TourFeed.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{

		// Exceptions are logged below and not rethrown, so one bad value does not stop the parse.
		try
		{
			// STARTIMAGE is matched before any flag, so it is read whichever section is open.
			if (localName.equals("STARTIMAGE"))
			{
				this.campusTourFeed.setStartImage(this.nodeData.toString().trim());
			}
			else if (this.inWelcome)
			{
				// inWelcome is still set when WELCOME itself closes, so that closing tag also goes
				// here and publishes the description.
				this.parseWelcomeDescription(this.welcomeDescription, this.nodeData, localName);
			}
			else if (this.inTour)
			{
				this.parseTour(this.tour, this.nodeData, localName);
			}
			else if (this.inPlace)
			{
				this.parsePlace(this.place, this.nodeData, localName);
			}
			else if (this.inAddress)
			{
				this.parseAddress(this.address, this.nodeData, localName);
			}
			else if (this.inWayPoint)
			{
				this.parseWayPoint(this.wayPoint, this.nodeData, localName);
			}

			// The closing ADDRESS tag first reaches parseAddress and matches nothing there; this
			// block then attaches the address and restores inPlace so later place tags keep
			// filling the same place.
			if (localName.equals("ADDRESS"))
			{
				this.inAddress = false;
				this.place.setAddress(this.address);
				this.inPlace = true;
			}

			if (localName.equals("PLACE"))
			{
				this.inPlace = false;
			}

			// A single WAYPOINT closing leaves inWayPoint set; it is cleared only when the whole
			// WAYPOINTS group ends.
			if (localName.equals("WAYPOINTS"))
			{
				this.inWayPoint = false;
			}

			// Emptied after every closing tag because text keeps piling up across elements
			// otherwise. For example, with "<NAME> Library </NAME>", characters appends " Library
			// ", parsePlace stores "Library", and the next element starts from an empty buffer.
			this.nodeData.setLength(0);
		}
		catch (Exception e)
		{
			Log.e(TourFeedParser.TAG, " :rasied in endElement()..." + e.toString());
		}
	}

	/**
	 * A LATITUDE or LONGITUDE value that is not a number throws NumberFormatException, which
	 * endElement logs.
	 */
	private void parseWayPoint(Tour.WayPoint wayPoint, StringBuilder nodeData, String localName)
	{
		if (localName.equals("LATITUDE"))
		{
			wayPoint.latitude = Double.parseDouble(nodeData.toString().trim());
		}
		else if (localName.equals("LONGITUDE"))
		{
			wayPoint.longitude = Double.parseDouble(nodeData.toString().trim());
		}
	}

	/**
	 * Tags other than these five are ignored, including the closing ADDRESS tag.
	 */
	private void parseAddress(Place.Address address, StringBuilder nodeData, String localName)
	{
		if (localName.equals("ADDRESS1"))
		{
			address.setAddress1(nodeData.toString().trim());
		}
		else if (localName.equals("ADDRESS2"))
		{
			address.setAddress2(nodeData.toString().trim());
		}
		else if (localName.equals("CITY"))
		{
			address.setCity(nodeData.toString().trim());
		}
		else if (localName.equals("STATE"))
		{
			address.setState(nodeData.toString().trim());
		}
		else if (localName.equals("ZIPCODE"))
		{
			address.setZipcode(nodeData.toString().trim());
		}
	}

	/**
	 * Place LATITUDE and LONGITUDE are parsed as doubles. Any other tag leaves the place
	 * unchanged.
	 */
	private void parsePlace(Place place, StringBuilder nodeData, String localName)
	{
		if (localName.equals("NAME"))
		{
			place.setName(nodeData.toString().trim());
		}
		else if (localName.equals("DESCRIPTION"))
		{
			place.setDescription(nodeData.toString().trim());
		}
		else if (localName.equals("LATITUDE"))
		{
			place.setLatitude(Double.parseDouble(nodeData.toString().trim()));
		}
		else if (localName.equals("LONGITUDE"))
		{
			place.setLongitude(Double.parseDouble(nodeData.toString().trim()));
		}
		else if (localName.equals("ISERVGUID"))
		{
			place.setGuid(nodeData.toString().trim());
		}
		else if (localName.equals("VIDEOLINK"))
		{
			place.setVideoLink(nodeData.toString().trim());
		}
		else if (localName.equals("AUDIOLINK"))
		{
			place.setAudioLink(nodeData.toString().trim());
		}
		else if (localName.equals("IMAGELINK"))
		{
			place.setImageLink(nodeData.toString().trim());
		}
		else if (localName.equals("PHONE"))
		{
			place.setPhone(nodeData.toString().trim());
		}
	}

	/**
	 * Only tags read before PLACES opens reach this method, because PLACES clears inTour. Here
	 * LATITUDE and LONGITUDE set the map centre, and ZOOMLEVEL must be an integer.
	 */
	private void parseTour(Tour tour, StringBuilder nodeData, String localName)
	{
		if (localName.equals("TITLE"))
		{
			tour.setTitle(nodeData.toString().trim());
		}
		else if (localName.equals("SUBTITLE"))
		{
			tour.setSubtitle(nodeData.toString().trim());
		}
		else if (localName.equals("LATITUDE"))
		{
			tour.setCentreLatitude(Double.parseDouble(nodeData.toString().trim()));
		}
		else if (localName.equals("LONGITUDE"))
		{
			tour.setCentreLongitude(Double.parseDouble(nodeData.toString().trim()));
		}
		else if (localName.equals("ISERVGUID"))
		{
			tour.setGuid(nodeData.toString().trim());
		}
		else if (localName.equals("ZOOMLEVEL"))
		{
			tour.setZoomLevel(Integer.parseInt(nodeData.toString().trim()));
		}
		else if (localName.equals("MAPTYPE"))
		{
			tour.setMapType(nodeData.toString().trim());
		}
		else if (localName.equals("IMAGENAME"))
		{
			tour.setImageName(nodeData.toString().trim());
		}
	}

	private void parseWelcomeDescription(TourFeed.WelcomeDescription welcomeDescription, StringBuilder nodeData,
			String localName)
	{
		if (localName.equals("TITLE"))
		{
			welcomeDescription.setTitle(nodeData.toString().trim());
		}
		else if (localName.equals("SUBTITLE"))
		{
			welcomeDescription.setSubTitle(nodeData.toString().trim());
		}
		else if (localName.equals("TEXT"))
		{
			welcomeDescription.setText(nodeData.toString().trim());
		}
		else if (localName.equals("IMAGELINK"))
		{
			welcomeDescription.setImageLink(nodeData.toString().trim());
		}
		else if (localName.equals("IMAGENAME"))
		{
			welcomeDescription.setImageName(nodeData.toString().trim());
		}
		else if (localName.equals("WELCOME"))
		{
			// Assigns the filled description to the feed when its section ends, then hands later
			// tags to the other flags.
			this.campusTourFeed.setWelcomeDescription(welcomeDescription);
			this.inWelcome = false;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char ch[], int start, int length)
	{

		try
		{
			// SAX may deliver one element's text in several chunks, so chunks are appended and
			// read only at the closing tag.
			this.nodeData.append(ch, start, length);
		}
		catch (Exception e)
		{
			Log.e(TourFeedParser.TAG, " :raised in characters()..." + e.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
	 * java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException
	{

		// Unmatched tags, such as the fields inside a section, need no action here; their text is
		// handled in endElement.
		if (localName.equals("CAMPUSTOUR"))
		{
			this.campusTourFeed = TourFeed.getInstance();
		}
		else if (localName.equals("WELCOME"))
		{
			this.welcomeDescription = new TourFeed.WelcomeDescription();
			this.inWelcome = true;
		}
		else if (localName.equals("TOURS"))
		{
			// The list is set on the feed before it is filled, so each tour added later is visible
			// through the feed; TOUR relies on this list existing.
			this.tours = new ArrayList<Tour>();
			this.campusTourFeed.setTours(this.tours);
		}
		else if (localName.equals("TOUR"))
		{
			// Added to the list at once, so the tour is already part of the feed while its fields
			// are still being read.
			this.tour = new Tour();
			this.tours.add(this.tour);
			this.inTour = true;
		}
		else if (localName.equals("PLACES"))
		{
			// Clears inTour so place tags with the same names, such as LATITUDE, no longer reach
			// parseTour.
			this.inTour = false;
			this.places = new ArrayList<Place>();
			this.tour.setPlaceList(this.places);
		}
		else if (localName.equals("PLACE"))
		{
			this.inPlace = true;
			this.place = new Place();
			this.places.add(this.place);
		}
		else if (localName.equals("ADDRESS"))
		{
			// Pauses inPlace while the address is read; endElement turns it back on when ADDRESS
			// closes.
			this.inPlace = false;
			this.address = new Place.Address();
			this.inAddress = true;
		}
		else if (localName.equals("WAYPOINTS"))
		{
			this.wayPoints = new ArrayList<Tour.WayPoint>();
			this.tour.setWaypoints(this.wayPoints);
		}
		else if (localName.equals("WAYPOINT"))
		{
			// Each WAYPOINT gets a new object in the current tour's list; its coordinates arrive
			// through parseWayPoint.
			this.inWayPoint = true;
			this.wayPoint = new Tour.WayPoint();
			this.wayPoints.add(this.wayPoint);
		}
	}

}
