/*
 * Builds ContactLayout objects from contact form XML as a SAX handler. startElement creates a
 * layout, line or field and attaches lines and fields to the current layout. characters gathers
 * text into nodeData. endElement trims that text, stores it on the current layout, line or field
 * according to the tag name, then clears the buffer. A groupname element sets a pending group,
 * which is copied onto each field when that field closes. getData returns every layout built,
 * while getLayoutData and getModelData return the most recent one.
 */
package com.talredex.Mirivex.Contact.Parser;

import android.os.Parcelable;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Contact.Model.ContactLayout;
import com.talredex.Mirivex.Contact.Model.ContactLayout.Field;
import com.talredex.Mirivex.Contact.Model.ContactLayout.Line;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContactLayoutParser extends BaseParser {

	/**
	 * Cleared at every end tag, so a leaf's value is the text since the previous end tag. The trim
	 * in endElement removes the whitespace between elements.
	 */
	private StringBuffer nodeData = new StringBuffer();
	/**
	 * Each contactform element adds one layout here, in document order.
	 */
	private ArrayList<ContactLayout> contact = new ArrayList<ContactLayout>();
	private Line contactLine;
	private Field contactField;
	private ContactLayout contactData;
	private String groupName;

	public ContactLayoutParser() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Exceptions raised while handling a start tag, such as a line or field arriving before
		// any contactform, are printed and parsing continues.
		try {
			if (localName.equalsIgnoreCase("contactform")) {
				contactData = null;
				contactData = new ContactLayout();
				contact.add(contactData);
			} else if (localName.equalsIgnoreCase("line")) {
				contactLine = new Line();
				contactData.addLine(contactLine);
			} else if (localName.equalsIgnoreCase("field")) {
				contactField = new Field();
				contactData.addField(contactField);
			} else if (localName.equalsIgnoreCase("groupname")) {
				// groupName then stays set for every later field until another groupname element
				// replaces it.
				groupName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String str = nodeData.toString().trim();

		if (localName.equalsIgnoreCase("textcolor")) {
			contactData.setTextColor(str);
		} else if (localName.equalsIgnoreCase("requirednote")) {
			contactData.setReqNote(str);
		} else if (localName.equalsIgnoreCase("requiredprefix")) {
			contactData.setReqPrefix(str);
		} else if (localName.equalsIgnoreCase("display")) {
			contactLine.setDisplay(str);
		} else if (localName.equalsIgnoreCase("link")) {
			contactLine.setLink(str);
		} else if (localName.equalsIgnoreCase("linktype")) {
			contactLine.setLinkType(str);
		} else if (localName.equalsIgnoreCase("title")) {
			contactField.setTitle(str);
		} else if (localName.equalsIgnoreCase("type")) {
			// parseInt throws NumberFormatException for empty or non-numeric text, and that
			// exception is not caught in this method.
			contactField.setType(Integer.parseInt(str));
		} else if (localName.equalsIgnoreCase("fieldname")) {
			contactField.setFieldname(str);
		} else if (localName.equalsIgnoreCase("required")) {
			// An empty required element leaves the field at its default of 0.
			if (!str.isEmpty())
				contactField.setRequired(Integer.parseInt(str));
		} else if (localName.equalsIgnoreCase("placeholder")) {
			contactField.setPlaceHolder(str);
		} else if (localName.equalsIgnoreCase("item")) {
			// Each item element marks the field as having items and appends one value in document
			// order.
			contactField.setCheckItems(true);
			contactField.addToItems(str);
		} else if (localName.equalsIgnoreCase("groupname")) {
			groupName = str;
		} else if (localName.equalsIgnoreCase("field")) {
			// The group is applied only when the field closes, so a groupname element that appears
			// inside the field, before this end tag, also applies to it.
			contactField.setGroupName(groupName);
		}

		nodeData.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ContactLayout> getData() {
		return (contact);
	}

	@Override
	public List<? extends Parcelable> getModelList() {
		return null;
	}

	public ContactLayout getLayoutData() {
		return contactData;
	}

	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE;
	}

	@Override
	public Parcelable.Creator getModelCreator() {
		return ContactLayout.CREATOR;
	}

	@Override
	public boolean isToCache() {
		return false;
	}

	@Override
	public Parcelable getModelData() {
		return contactData;
	}

	@Override
	public void setModelData(Parcelable model) {
		// The cast requires a ContactLayout and throws ClassCastException for any other
		// Parcelable.
		this.contactData = (ContactLayout) model;
	}

	@Override
	public String getCacheFileName() {
		return "contact";
	}

}
