package com.mirivex.groupchat.dependency.Common.Parser;

import android.os.Parcelable;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * BaseParser It parse the incoming xml stream according to childs' need
 */
public abstract class BaseParser extends DefaultHandler {
	/**
	 * ParcelType
	 */
	public enum ParcelType {
		/**
		 * This parser needs to send a parcelable object.
		 */
		TYPE_PARCELABLE,
		/**
		 * This parser needs to send a list of parcelable. object.
		 */
		TYPE_PARCELABLE_LIST
	};

	/**
	 * Sets the model data object after parsing is complete.
	 * 
	 * @param object
	 *            Parcelable object
	 */
	public abstract void setModelData(Parcelable object);

	/**
	 * Return the parsed model data.
	 * 
	 * @return Parcalable object.
	 */
	public abstract Parcelable getModelData();

	/**
	 * Return the parsed model data.
	 * 
	 * @return List Parcalable object.
	 */
	public abstract List<? extends Parcelable> getModelList();

	/**
	 * It returns Creator class that will be used to parse the data.
	 * 
	 * @return CREATOR Object
	 */
	@SuppressWarnings("unchecked")
	public abstract Parcelable.Creator getModelCreator();

	/**
	 * Return the type of parcelable object
	 */
	public abstract ParcelType getParcelType();

	/**
	 * Sometimes you dont want to cahce the data. Return true if you want the
	 * parser to cache the file. If you return true you should return correct
	 * file name using "getCacheFileName" method.
	 */
	public abstract boolean isToCache();

	/**
	 * return the file name to cache
	 */
	public abstract String getCacheFileName();

	/**
	 * These SAX callbacks only delegate to DefaultHandler, whose versions do nothing; subclasses
	 * override the ones their format needs.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}

	/**
	 * One text node may arrive over several calls. Subclasses reading element text should append
	 * the chunks rather than keep only the last.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
	}

}
