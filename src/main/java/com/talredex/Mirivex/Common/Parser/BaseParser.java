package com.talredex.Mirivex.Common.Parser;

import android.os.Parcelable;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler whose callbacks do nothing by default, so subclasses override only the events they
 * use. getParcelType tells callers whether the result comes from getModelData or from
 * getModelList.
 */
public abstract class BaseParser extends DefaultHandler {

	public enum ParcelType {
		TYPE_PARCELABLE, TYPE_PARCELABLE_LIST
	};

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	};

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	};

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	};

	public void characters(char ch[], int start, int length)
			throws SAXException {
	};

	/*
	 * Returns the data inserted during parsing is an object of the type
	 * Parcelable
	 */
	public abstract Parcelable getModelData();

	/*
	 * Returns the type of data parcelable or parcelable list
	 */
	public abstract ParcelType getParcelType();

	/*
	 * Notify that it requires caching
	 */
	public abstract boolean isToCache();

	public abstract Parcelable.Creator getModelCreator();

	public abstract String getCacheFileName();

	public abstract List<? extends Parcelable> getModelList();

	public abstract void setModelData(Parcelable modelData);

}
