/*
 * Holds one tour place: its text fields, links and phone number, latitude and longitude in
 * degrees, and an optional nested Address. The microdegree getters work their integer values out
 * from the stored doubles on each call, for callers that take integer coordinates. Address is a
 * static nested holder with its own setters and is attached by reference through setAddress.
 */
package com.talredex.Mirivex.CampusTour.Model;

/**
 * Model class to hold all the data about a Place of a Tour.
 */
public class Place
{
	/**
	 * Postal address of a place
	 */
	public static class Address
	{
		private String	address1, address2, city, state, zipcode;

		public void setAddress1(String address1)
		{
			this.address1 = address1;
		}

		public String getAddress1()
		{
			return this.address1;
		}

		public void setAddress2(String address2)
		{
			this.address2 = address2;
		}

		public String getAddress2()
		{
			return this.address2;
		}

		public void setCity(String city)
		{
			this.city = city;
		}

		public String getCity()
		{
			return this.city;
		}

		public void setState(String state)
		{
			this.state = state;
		}

		public String getState()
		{
			return this.state;
		}

		public void setZipcode(String zipcode)
		{
			this.zipcode = zipcode;
		}

		public String getZipcode()
		{
			return this.zipcode;
		}
	}

	private String	name, description, guid, videoLink, audioLink, imageLink, phone;
	private double	latitude, longitude;
	/**
	 * Null until setAddress is called; the caller's Address object is kept as is, so later changes
	 * to it show here.
	 */
	private Address	address;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public void setVideoLink(String videoLink)
	{
		this.videoLink = videoLink;
	}

	public String getVideoLink()
	{
		return this.videoLink;
	}

	public void setAudioLink(String audioLink)
	{
		this.audioLink = audioLink;
	}

	public String getAudioLink()
	{
		return this.audioLink;
	}

	public void setImageLink(String imageLink)
	{
		this.imageLink = imageLink;
	}

	public String getImageLink()
	{
		return this.imageLink;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLatitude()
	{
		return this.latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getLongitude()
	{
		return this.longitude;
	}

	/**
	 * Latitude in microdegrees
	 */
	public int getLatitude1E6()
	{
		// Multiplies by one million and casts, which truncates toward zero: 40.7128 gives about
		// 40712800, though float rounding can cost one in the last digit. Latitudes within ±90
		// give at most ±90000000, far inside the int range.
		return (int) (this.latitude * 1E6);
	}

	/**
	 * Longitude in microdegrees
	 */
	public int getLongitude1E6()
	{
		// Same conversion as getLatitude1E6; longitudes within ±180 give at most ±180000000, still
		// inside the int range.
		return (int) (this.longitude * 1E6);
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	public Address getAddress()
	{
		return this.address;
	}

	@Override
	public String toString()
	{
		// Debug text with the name and both coordinates, ending in a newline; the address and
		// links are left out.
		return "Place:" + this.name + " Latitude :" + this.latitude + "Longitude :" + this.longitude + "\n";
	}
}
