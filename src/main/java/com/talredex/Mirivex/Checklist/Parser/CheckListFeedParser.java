/*
 * Builds a list of CheckList objects from a checklist feed as a SAX handler. startElement opens a
 * new checklist or item, characters appends text to a shared buffer, and endElement gives the
 * trimmed text to the current item or checklist, then clears the buffer. Items join their
 * checklist on the closing ITEM tag, and a checklist joins the result only on its closing
 * CHECKLIST tag. Exceptions are printed and swallowed, and the parser asks to cache its result
 * under a fixed file name.
 */
package com.talredex.Mirivex.Checklist.Parser;

import android.os.Parcelable;

import com.talredex.Mirivex.Checklist.Model.CheckList;
import com.talredex.Mirivex.Common.Parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is used to parse the checklist feed
 */
public class CheckListFeedParser extends BaseParser {
	
	/**
	 * Routes end tags: while true, TITLE, DESCRIPTION, ISERVGUID and LINK go to the current item;
	 * otherwise NAME, DESCRIPTION and ISERVGUID go to the checklist. Set on ITEM start and cleared
	 * on ITEM end.
	 */
	private boolean isInItem = false;
	private CheckList checkListItem, checkListData;
	/**
	 * Cleared only at end tags, so whitespace between a parent's start tag and a child's start tag
	 * lands in the child's text; the trim calls remove it.
	 */
	private StringBuffer nodeData = new StringBuffer();

	private List<CheckList> checklists = new ArrayList<CheckList>();
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		try {
			if (localName.equalsIgnoreCase("CHECKLIST")) {
				/**
				 * Create a new checklist when START_TAG for Checklist is found
				 */
				checkListData = null;
				checkListData = new CheckList();
			} else if (localName.equalsIgnoreCase("ITEM")) {
				/**
				 * Create a new checklist item when START_TAG for Item is found.
				 */
				isInItem = true;
				checkListItem = new CheckList();
				// A missing or non-numeric id makes parseInt throw. The exception is caught below,
				// after the item has already been created and isInItem set.
				checkListItem.setItemId(Integer.parseInt(attributes.getValue("id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		try {
			if(isInItem) {
				if (localName.equalsIgnoreCase("TITLE")) {
					checkListItem.setCheckListName(nodeData.toString().trim());
				} else if (localName.equalsIgnoreCase("ISERVGUID")) {
					checkListItem
							.setCheckListServGuid(nodeData.toString().trim());
				} else if (localName.equalsIgnoreCase("ITEM")) {
					// Needs a CHECKLIST start tag to have created checkListData first.
					checkListData.getCheckListItems().add(checkListItem);
					checkListData.setCheckItems(true);
					isInItem = false;
				} else if (localName.equalsIgnoreCase("DESCRIPTION")) {
					checkListItem.setCheckListDesc(nodeData.toString().trim());
				} else if (localName.equalsIgnoreCase("LINK")) {
					checkListItem.setItemLink(nodeData.toString().trim());
				}
			} else {
				
				if (localName.equalsIgnoreCase("NAME")) {
					checkListData.setCheckListName(nodeData.toString().trim());
				} else if (localName.equalsIgnoreCase("DESCRIPTION")) {
					checkListData.setCheckListDesc(nodeData.toString().trim());
				} else if (localName.equalsIgnoreCase("ISERVGUID")) {
					checkListData
							.setCheckListServGuid(nodeData.toString().trim());
				} else if (localName.equalsIgnoreCase("CHECKLIST")) {
					// The checklist is added only here, so a checklist with no closing tag never
					// reaches the result.
					checklists.add(checkListData);
				}
			}

			// Resets the buffer so the next element's text starts empty.
			nodeData.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the live list that getModelList also returns, not a copy.
	 */
	public List<CheckList> getData() {
		return this.checklists;
	}


	/**
	 * Calling this method after receiving the characters from parser
	 */
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE_LIST;
	}

	@Override
	public Parcelable.Creator getModelCreator() {
		return CheckList.CREATOR;
	}

	@Override
	public Parcelable getModelData() {		
		return null;
	}

	@Override
	public void setModelData(Parcelable data) {
				
	}
	
	@Override
	public boolean isToCache() {		
		return true;
	}
	
	@Override
	public String getCacheFileName() {		
		return "checklist";
	}

	@Override
	public List<? extends Parcelable> getModelList() {	
		return this.checklists;
	}

}
