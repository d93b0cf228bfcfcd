/*
 * Builds a SubModuleData from sub-module XML as a SAX handler. startElement creates the object
 * that following tags fill, characters collects text into a shared buffer, and endElement takes
 * the trimmed text, stores it by tag name (case ignored), then empties the buffer. An entry is
 * kept only if it is enabled when its closing tag arrives. Errors in a callback are logged and
 * parsing goes on.
 */
package com.talredex.Mirivex.SubModuleConfig.Parser;

import android.util.Log;

import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.XAthletics.Model.Campus;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubModuleParser extends DefaultHandler {

	// === DEBUGGING ===
	private static final String TAG = "SubModuleParser";

	// === Process Variables ===

	// needs to be a string buffer, because appended each time it comes here.
	private StringBuffer nodeData = new StringBuffer();
	
	/**
	 * The entry and campus being filled; field tags write into whatever these point to, so they
	 * depend on their parent tag having opened first.
	 */
	private SubModuleData.SubModule subModule;
	private SubModuleData subModuleData = new SubModuleData();
	private ArrayList<Campus> campuses;
	private Campus campus;
	
	@Override
	// This is called at the beginning of an XML Node (i.e <______>).
	// Through this, create the objects that the following nodes fill in
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		try {
			// Clears only the entry list; the social and list counts on the target object keep
			// accumulating.
			if(localName.equalsIgnoreCase("SUBMODULES")){
				subModuleData.getSubModules().clear();
			}
			
			if (localName.equalsIgnoreCase("SUBMODULE")){
				subModule = new SubModuleData.SubModule();
			}
			
			if (localName.equalsIgnoreCase("CAMPUSLIST")){
				campuses = new ArrayList<Campus>();
			}
			// Needs a CAMPUSLIST opened first; otherwise campuses is null and the add throws into
			// the catch below.
			if (localName.equalsIgnoreCase("campus")){
				campus = new Campus();
				campuses.add(campus);
			}

		} catch (Exception e) {
			 Log.e(TAG," :rasied in startElement()..." + e.toString());
		}
	}

	@Override
	// this is called at the end of an XML Node (i.e </____>).
	// Through this, determine where the string buffer should be used.
	// NOTE:
	// 1.) when there are nested Nodes (i.e. <nested><node></node></nested>)
	// the string buffer may only be appended to if the item is the
	// sub element (node).
	// 2.) the string buffer is cleared at the end of every element
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		try

		{
			
			String data = nodeData.toString().trim();
			
			if (localName.equalsIgnoreCase("CAMPUSNAME")){
				campus.setCampusName(data);
			}else if (localName.equalsIgnoreCase("CAMPUSID")) {
				campus.setCampusID(data);
			}else if(localName.equalsIgnoreCase("CAMPUSLIST")){
				subModuleData.setCampusesList(campuses);
				// Only two or more campuses set the flag; a list with one campus leaves it false.
				subModuleData.setCampuses(campuses.size() > 1 ? true : false);
			}else if (localName.equalsIgnoreCase("CURCAMPUSID")) {
				// No fallback here: a non-number goes to the outer catch, which logs it and leaves
				// curCampus unchanged.
				subModuleData.setCurCampus(Integer.parseInt(data));
			}
			
			if (localName.equalsIgnoreCase("MODULEID")){
				subModuleData.setModuleID(data);
			}else if (localName.equalsIgnoreCase("REMOVEHEADER")){
				subModuleData.setRemoveHeader(data.equalsIgnoreCase("1"));
			}else if (localName.equalsIgnoreCase("RIGHTICON")) {
				subModule.setRighticon(data);
			}else if (localName.equalsIgnoreCase("ICON")) {
				subModule.setIcon(data);
			}else if (localName.equalsIgnoreCase("SUBMODULETYPE")) {
				subModule.setSubModuleType(data);
				
			}else if (localName.equalsIgnoreCase("SUBMODULETYPEID")){
				subModule.setSubModuleTypeID(Integer.parseInt(data));
				
			}else if (localName.equalsIgnoreCase("CODEIDENTIFIER")){
				subModule.setCodeIdentifier(data);
				
			}else if (localName.equalsIgnoreCase("TITLE")){
				subModule.setTitle(data);
				
			}else if (localName.equalsIgnoreCase("CODESEGMENTID")) {
				// These ID fields fall back to 0 on non-numeric text, e.g. empty text gives 0.
				// SUBMODULETYPEID and AUTOSCROLL have no fallback and keep their earlier value, 0
				// for a fresh entry.
				try{
					subModule.setCodeSegmentID(Integer.parseInt(data));
				}catch(Exception e){
					subModule.setCodeSegmentID(0);
				}
			}else if(localName.equalsIgnoreCase("ENABLED")){
				// Exact match on "1", so "true" marks the entry disabled and it is dropped when it
				// closes.
				subModule.setEnabled(data.equals("1"));
				
			}else if (localName.equalsIgnoreCase("FEEDTYPE")) {
				subModule.setFeedType(data);
				
			}else if (localName.equalsIgnoreCase("FEEDURL")) {
				subModule.setFeedURL(data);
				
			}else if (localName.equalsIgnoreCase("EXTERNAL")) {
				subModule.setExternal(data.equals("1"));
				
			}else if (localName.equalsIgnoreCase("PARAM")) {
				subModule.setParam(data);
				
			}else if (localName.equalsIgnoreCase("IMAGENAME")) {
				subModule.setImageName(data);
				
			}else if (localName.equalsIgnoreCase("SUBMODULEID")) {
				try{
					subModule.setSubModuleID(Integer.parseInt(data));
				}catch(Exception e){
					subModule.setSubModuleID(0);
				}
				
			}else if (localName.equalsIgnoreCase("GROUP")) {
				subModule.setGroup(data);
				
			}else if (localName.equalsIgnoreCase("AUTOSCROLL")) {
				subModule.setAutoscroll(Integer.parseInt(data));
			}else if (localName.equalsIgnoreCase("ISINITIALCATEGORY")) {
				subModule.setIsInitialCategory(data.equals("1"));
			}else if (localName.equalsIgnoreCase("REFERENCEMODULEID")){
				try{
					subModule.setReferenceModuleId(Integer.parseInt(data));
				}catch(Exception e){
					subModule.setReferenceModuleId(0);
				}
				
			}

			// SUBMODULE matches no branch above, so this runs for it alone. An entry whose ENABLED
			// tag was missing or not "1" is never added. Example: an enabled entry with group
			// "Social" adds 1 to the social count and 0 to the list count.
			if (localName.equalsIgnoreCase("SUBMODULE") && subModule.isEnabled()){
				subModuleData.appendSocialCount(subModule.getGroup().equalsIgnoreCase("social") ? 1 : 0);
				subModuleData.appendListCount(subModule.getGroup().equalsIgnoreCase("list") ? 1 : 0);
				subModuleData.insertSubModules(subModule);
			}

			// clear the buffer for the next node
			nodeData.setLength(0);
		} catch (Exception e) {
			 Log.e(TAG," :rasied in endElement()..." + e.toString());
			 // Clearing here too keeps the text of a failed element from leaking into the next
			 // one.
			 nodeData.setLength(0);
		}

	}

	@Override
	public void characters(char ch[], int start, int length) {

		try {
			// SAX may deliver one element's text over several calls, so pieces are appended until
			// endElement reads them.
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}

	/**
	 * Supplies the object to fill; call it before parsing, since every callback writes into it.
	 */
	public void setSubModuleData(SubModuleData subModuleData) {
		this.subModuleData = subModuleData;
	}

	public SubModuleData getSubModuleData() {
		return subModuleData;
	}
	
}
