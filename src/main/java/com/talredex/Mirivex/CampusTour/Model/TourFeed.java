package com.talredex.Mirivex.CampusTour.Model;

import java.util.ArrayList;

/**
 * 
 * Model class to hold all the data about the Campus Tour. This is a SingleTon class. Call
 * getInstance() to get an instance
 * 
 * 
 *         startImage --> image to show at the start welcome --> stores introductory data of the tour
 *         startImage.populate(welcome data) tours --> list of tours ie. vector of Tour objects
 * 
 */
public class TourFeed
{

	/**
	 * Shared by all callers. getInstance creates it on first use and destroy() clears it.
	 */
	private static TourFeed				instance;

	private String						startImage;
	private WelcomeDescription			welcomeDescription;
	private ArrayList<Tour>				tours;

	/**
	 * Filled from the children of WELCOME and handed to the feed only when WELCOME closes.
	 */
	public static class WelcomeDescription
	{
		private String	title, subTitle, text, imageLink, imageName;

		public void setTitle(String title)
		{
			this.title = title;
		}

		public String getTitle()
		{
			return this.title;
		}

		public void setSubTitle(String subTitle)
		{
			this.subTitle = subTitle;
		}

		public String getSubTitle()
		{
			return this.subTitle;
		}

		public void setText(String txt)
		{
			this.text = txt;
		}

		public String getText()
		{
			return this.text;
		}

		public void setImageLink(String imageLink)
		{
			this.imageLink = imageLink;
		}

		public String getImageLink()
		{
			return this.imageLink;
		}

		public void setImageName(String imageName)
		{
			this.imageName = imageName;
		}

		public String getImageName()
		{
			return this.imageName;
		}

		@Override
		public String toString()
		{
			// A field never set prints as "null".
			return this.title + " " + this.imageName;
		}

	}

	// Return the single instance of this class after initializing it, if needed
	public static TourFeed getInstance()
	{
		// Creates an empty feed on the first call, and again on the first call after destroy().
		if (TourFeed.instance == null)
			TourFeed.instance = new TourFeed();

		return TourFeed.instance;
	}

	// Private SingleTon constructor
	private TourFeed()
	{

	}

	public void setStartImage(String startImage)
	{
		this.startImage = startImage;
	}

	public String getStartImage()
	{
		return this.startImage;
	}

	public void setWelcomeDescription(WelcomeDescription welcomeDescription)
	{
		this.welcomeDescription = welcomeDescription;
	}

	public WelcomeDescription getWelcomeDescription()
	{
		return this.welcomeDescription;
	}

	public void setTours(ArrayList<Tour> tours)
	{
		this.tours = tours;
	}

	public ArrayList<Tour> getTours()
	{
		return this.tours;
	}

	@Override
	public String toString()
	{
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("StartImage: ");
		strBuilder.append(this.startImage);
		strBuilder.append("\n");

		strBuilder.append("WelcomeDescription :");
		// Requires the welcome description and tours to be set first; a null in either throws
		// NullPointerException here.
		strBuilder.append(this.welcomeDescription.toString());

		for (Tour currentTour : this.tours)
		{
			strBuilder.append("Tour :");
			strBuilder.append(currentTour.toString());
		}

		return strBuilder.toString();
	}

	/**
	 * Only drops the shared reference. Anything already holding the old feed, such as a parser
	 * built earlier, keeps using it until it calls getInstance again.
	 */
	public static void destroy()
	{
		TourFeed.instance = null;
	}
}
