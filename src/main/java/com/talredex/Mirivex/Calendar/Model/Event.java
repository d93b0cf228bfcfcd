/*
 * Plain holder for one calendar event, filled field by field through its setters, with no parsing
 * or validation of its own. Times are kept in two forms: as strings exactly as set, and as Date
 * objects for the start, end and publication, and nothing here keeps the two forms in step. It
 * implements neither Parcelable nor Serializable, so an Event cannot be put into an Intent extra
 * as a whole.
 */
package com.talredex.Mirivex.Calendar.Model;

import java.util.Date;

/**
 * Event holds one calendar event of the event feed
 */
public class Event {
	private String title, description, url, location, guid, categoryId, schoolName;
	private String eventTime, eventendTime, UTCTime, eventTimeOverride, pubTime;
	/**
	 * Starts as an empty string rather than null, so getAllday on a fresh event can be compared
	 * without a null check.
	 */
	private String allday = "";
	/**
	 * These stay null until set, and the getters return the stored mutable Date objects
	 * themselves.
	 */
	private Date date, endDate, pubDate;

	public Event() {}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventendTime() {
		return eventendTime;
	}

	public void setEventendTime(String eventendTime) {
		this.eventendTime = eventendTime;
	}

	public String getUTCTime() {
		return UTCTime;
	}

	public void setUTCTime(String UTCTime) {
		this.UTCTime = UTCTime;
	}

	public String getEventTimeOverride() {
		return eventTimeOverride;
	}

	public void setEventTimeOverride(String eventTimeOverride) {
		this.eventTimeOverride = eventTimeOverride;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getAllday() {
		return allday;
	}

	public void setAllday(String allday) {
		this.allday = allday;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * Yields only the title, or null when no title was set.
	 */
	@Override
	public String toString() {
		return title;
	}
}
