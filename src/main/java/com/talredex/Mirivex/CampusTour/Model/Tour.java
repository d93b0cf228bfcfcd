package com.talredex.Mirivex.CampusTour.Model;

import java.util.ArrayList;

/**
 * Model class to hold all the data about a Tour.
 * 
 * 
 *         Tour --> a tour consists of one or more places which can be seen on a map ZoomLevel --> zoom
 *         level on the map CenterLatitude --> centre latitude of the map - all places of the tour are
 *         visible CentreLongitude --> centre longitude of the map - all places of the tour are visible
 * 
 */
public class Tour
{
	/**
	 * One entry per WAYPOINT element. The parser writes these public fields directly, and each
	 * stays 0.0 if its element is absent or fails to parse.
	 */
	public static class WayPoint
	{

		public double	latitude, longitude;
	}

	private String				title, subtitle;
	private double				centreLatitude, centreLongitude;
	private String				guid;
	/**
	 * Stays 0 when the feed gives no zoom level.
	 */
	private int					zoomLevel;
	/**
	 * Null until setPlaceList is called. toString iterates it, so toString throws
	 * NullPointerException for a tour without a place list.
	 */
	private ArrayList<Place>	placeList;
	private ArrayList<WayPoint>	waypoints;
	private String				imageName;
	/**
	 * Raw MAPTYPE text from the feed; null when the feed has none.
	 */
	private String				maptype;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getSubtitle()
	{
		return this.subtitle;
	}

	public void setCentreLatitude(double centreLatitude)
	{
		this.centreLatitude = centreLatitude;
	}

	public double getCentreLatitude()
	{
		return this.centreLatitude;
	}

	public void setCentreLongitude(double centreLongitude)
	{
		this.centreLongitude = centreLongitude;
	}

	public double getCentreLongitude()
	{
		return this.centreLongitude;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public void setZoomLevel(int zoomLevel)
	{
		this.zoomLevel = zoomLevel;
	}

	public int getZoomLevel()
	{
		return this.zoomLevel;
	}

	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}

	public String getImageName()
	{
		return this.imageName;
	}

	/**
	 * Keeps the caller's list itself, so places the parser adds after this call show up here.
	 */
	public void setPlaceList(ArrayList<Place> placeList)
	{
		this.placeList = placeList;
	}

	public ArrayList<Place> getPlaceList()
	{
		return this.placeList;
	}

	public void setWaypoints(ArrayList<WayPoint> waypoints)
	{
		this.waypoints = waypoints;
	}

	public ArrayList<WayPoint> getWaypoints()
	{
		return this.waypoints;
	}

	@Override
	public String toString()
	{
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("Tour:");
		strBuilder.append(this.title);
		strBuilder.append(" Latitude :");
		strBuilder.append(this.centreLatitude);
		strBuilder.append("Longitude :");
		strBuilder.append(this.centreLongitude);
		strBuilder.append("\n");

		for (Place currentPlace : this.placeList)
		{
			strBuilder.append(currentPlace.toString());
		}

		return strBuilder.toString();
	}

	public void setMapType(String maptype)
	{
		this.maptype = maptype;
	}

	public String getMapType()
	{
		return this.maptype;
	}

}
