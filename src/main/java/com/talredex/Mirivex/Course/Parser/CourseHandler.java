/*
 * Builds a Folder tree from course XML as a SAX parser streams it. A FOLDER element creates the
 * root, LEVEL1 to LEVEL4 create nested folders held one per depth, and ITEM creates a Course that
 * later child elements fill in. SECTION and FIELD build Sections that attach to the current
 * course. Text accumulates in nodeData between callbacks and is cleared at every element start and
 * end. The level field decides which folder receives a finished item, and each LEVELn folder is
 * attached to its parent when it closes. getFolder returns the root once parsing ends.
 */
package com.talredex.Mirivex.Course.Parser;

import android.util.Log;

import com.talredex.Mirivex.Course.Model.Course;
import com.talredex.Mirivex.Course.Model.Folder;
import com.talredex.Mirivex.Course.Model.Section;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CourseHandler extends DefaultHandler {

	private static final String TAG = "CourseHandler";
	
	private Folder folder;
	/**
	 * Each slot holds the open folder at one depth, so only four levels below the root are
	 * tracked.
	 */
	private Folder subfolder1;
	private Folder subfolder2;
	private Folder subfolder3;
	private Folder subfolder4;
	
	/**
	 * The parser may deliver an element's text in several chunks, so they are appended here until
	 * the element ends.
	 */
	private StringBuffer nodeData = new StringBuffer();
	
	private Course course;
	private Section section;
	private String key;
	private String value;
	
	/**
	 * 0 means items go to the root. 1 to 4 is the depth of the innermost open LEVELn element.
	 */
	private int level = 0;
	/**
	 * Guards ID, NAME and similar tags so that outside an ITEM they are ignored.
	 */
	private boolean inCourse = false;
	
	public CourseHandler() {
		super();
	}

	public Folder getFolder() {
		return folder;
	}
	
	@Override
	public void startDocument() throws SAXException {
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		try {
			// Because the buffer is cleared at each start and end, a parent's text is only what
			// follows its last child. For example, <SECTION>a<FIELD name="k">v</FIELD>b</SECTION>
			// gives field k = "v" and section content "b".
			this.nodeData.setLength(0);
			if( localName.equalsIgnoreCase("FOLDER")) {
				this.folder = new Folder();
				
				String partial = atts.getValue("style");
				// A missing style attribute counts as full, and only "partial" in any case sets
				// the flag.
				if( partial == null ) {
					partial = "full";
				}

				folder.setPartial( partial.equalsIgnoreCase("partial") );
				level = 0;
				
				Log.d( TAG, "Entering " + localName );
			}
			
			if( localName.equalsIgnoreCase("LEVEL1")) {
				this.subfolder1 = new Folder();
				String name = atts.getValue("name");
				// getValue returns null for an absent attribute, so the folder's name or id can be
				// null.
				String guid = atts.getValue("iservguid");
				subfolder1.setName( name );
				subfolder1.setId( guid );
				
				String headerimage = atts.getValue("HeaderImage");
				subfolder1.setHeaderImage( headerimage );
				
				level = 1;
			}

			if( localName.equalsIgnoreCase("LEVEL2")) {
				this.subfolder2 = new Folder();
				String name = atts.getValue("name");
				String guid = atts.getValue("iservguid");
				subfolder2.setName( name );				
				subfolder2.setId( guid );
				
				String headerimage = atts.getValue("HeaderImage");
				subfolder2.setHeaderImage( headerimage );

				level = 2;
			}

			if( localName.equalsIgnoreCase("LEVEL3")) {
				this.subfolder3 = new Folder();
				String name = atts.getValue("name");
				String guid = atts.getValue("iservguid");
				subfolder3.setName( name );
				subfolder3.setId( guid );
				
				String headerimage = atts.getValue("HeaderImage");
				subfolder3.setHeaderImage( headerimage );

				level = 3;
			}

			if( localName.equalsIgnoreCase("LEVEL4")) {
				this.subfolder4 = new Folder();
				String name = atts.getValue("name");
				String guid = atts.getValue("iservguid");
				subfolder4.setName( name );
				subfolder4.setId( guid );
				
				String headerimage = atts.getValue("HeaderImage");
				subfolder4.setHeaderImage( headerimage );

				level = 4;
			}

			if( localName.equalsIgnoreCase("ITEM")) {
				this.course = new Course();
				
				inCourse = true;
			}
		
			if( localName.equalsIgnoreCase("SECTION") ) {
				this.section = new Section();
				
				String name = atts.getValue("name");
				String id = atts.getValue("id");
				section.setTitle( name );
				section.setId( id );
			}

			if( localName.equalsIgnoreCase("FIELD")) {
				// The key is kept until FIELD ends, where it is paired with the collected text.
				this.key = atts.getValue("name");
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, and parsing continues with the next
			// callback.
			e.printStackTrace();
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException { 
		try {
			if( localName.equalsIgnoreCase("FIELD")) {
				this.value = nodeData.toString();
				section.setValue( key, value );
			}

			if( localName.equalsIgnoreCase("SECTION") ) {
				section.setContent(nodeData.toString());
				course.addSection( section );
				// Clearing the section after attaching it means a later FIELD needs a new SECTION
				// start.
				section = null;
			}
			
			if( localName.equalsIgnoreCase("ID") && inCourse ) {
				course.setId(nodeData.toString());

			}

			if( localName.equalsIgnoreCase("IMAGE") && inCourse) {
				// Line breaks are removed and the result trimmed here, because setImage stores its
				// argument as given.
				course.setImage(nodeData.toString().replace( "\n", "" ).trim());

			}

			if( localName.equalsIgnoreCase("NAME") && inCourse) {
				course.setName(nodeData.toString());

			}

			if( localName.equalsIgnoreCase("SUBTEXT") && inCourse ) {
				course.setSubtext(nodeData.toString());

			}

			if( localName.equalsIgnoreCase("LINK") && inCourse) {
				course.setLink(nodeData.toString());

			}

			if( localName.equalsIgnoreCase("PKARDSECURITY") && inCourse) {
				// Only the text "1", after trimming, sets the flag. Values such as "true" or "0"
				// give false.
				boolean pkardSecurity = nodeData.toString().trim().equalsIgnoreCase("1");
				course.setPkardSecurity(pkardSecurity);
			}

			if( localName.equalsIgnoreCase("LINKTYPE") && inCourse) {
				course.setLinkType(nodeData.toString().trim());

			}

			if( localName.equalsIgnoreCase("ATTACHMENT") && inCourse) {
				course.setAttachment(nodeData.toString());

			}

			if( localName.equalsIgnoreCase("CONTENT") && inCourse) {
				course.setContent(nodeData.toString());

			}

			
			if( localName.equalsIgnoreCase("ITEM")) {
				// The item goes to the innermost open folder. For example, an ITEM inside LEVEL2
				// inside LEVEL1 has level 2 and lands in subfolder2. A level outside 0 to 4
				// matches no case, and the item is dropped.
				switch(level) {
				case 0:
					folder.addCourse(course);
					break;
				
				case 1: 
					subfolder1.addCourse(course);
					break;
				
				case 2:
					subfolder2.addCourse(course);
					break;

				case 3:
					subfolder3.addCourse(course);
					break;

				case 4:
					subfolder4.addCourse(course);
					break;
				}
				
				course = null;
				// Reset so that ID, NAME and similar tags after this item no longer modify a
				// course.
				inCourse = false;
			}

			if( localName.equalsIgnoreCase("LEVEL4")) {
				// A folder is attached to its parent only when it closes, after all its items and
				// children are added, and the level steps back to the parent's depth.
				level = 3;
				subfolder3.addSubfolder(subfolder4);
				subfolder4 = null;
			}

			if( localName.equalsIgnoreCase("LEVEL3")) {
				level = 2;
				subfolder2.addSubfolder(subfolder3);
				subfolder3 = null;
			}
			
			if( localName.equalsIgnoreCase("LEVEL2")) {
				level = 1;
				subfolder1.addSubfolder(subfolder2);
				subfolder2 = null;
			}
			
			if( localName.equalsIgnoreCase("LEVEL1")) {
				level = 0;
				folder.addSubfolder(subfolder1);
				subfolder1 = null;
			}
			
			if( localName.equalsIgnoreCase("FOLDER")) {
				Log.d( TAG, "Leaving " + localName );
			}

			// Cleared so the text after a child element does not carry leftover child text into
			// the parent.
			this.nodeData.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void endDocument() throws SAXException {

	}
}
