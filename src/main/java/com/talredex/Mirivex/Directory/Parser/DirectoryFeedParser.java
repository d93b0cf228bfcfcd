/*
 * A SAX handler that turns a directory XML feed into a list of Contact objects. The DIRECTORY
 * start tag sets feed-wide settings from its attributes, and each CONTACT start tag creates a
 * contact. Wrapper tags (PHONES, ADDRESSES, EMAILS, CHILDRENS) raise flags. While a flag is up,
 * end-tag text goes to the phone, address, email or child created last, and contact-level fields
 * are matched too. Each event catches and logs its own exceptions, so one bad element does not
 * stop the parse.
 */
package com.talredex.Mirivex.Directory.Parser;

import android.text.TextUtils;
import android.util.Log;

import com.talredex.Mirivex.Directory.Model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DirectoryFeedParser extends DefaultHandler{
	private StringBuffer nodeData = new StringBuffer();
	private ArrayList<Contact> contacts ;
	private Contact contact;
	private Contact.Phone phone;
	private Contact.Address address;
	/**
	 * Section flags are raised by a wrapper's start tag and lowered by its end tag. endElement
	 * checks them in a fixed order, so only the first raised flag routes the data.
	 */
	private boolean isInPhones, isInAddresses, isInEmails, isSearchOnly, isChilds;
	private Contact.Email email;
	private Contact.Child childs;
	private String backgroundText, sortOrder;
	

	public DirectoryFeedParser() {
		contacts = new ArrayList<Contact>();
	}
	private boolean interNationalFormatting = false;

	public void startElement(String namespaceURI, String localName, 
			String qName, Attributes atts) throws SAXException{
		try {
			// If an attribute is missing, getValue gives null and the equals call throws. The
			// exception is logged, and the attributes after it stay unset; for example, a missing
			// searchonly leaves the background and sort order null.
			if (localName.equalsIgnoreCase("DIRECTORY")) {
				setSearchOnly(atts.getValue("searchonly").equals("true"));
				setBackgroundText(atts.getValue("background"));
				setSortOrder(atts.getValue("display"));
				setInterNationalFormatting(atts.getValue("internationalformatting").equalsIgnoreCase("1"));
				// This call is static, so the sort order is set for the Contact class as a whole
				// rather than for this parser's list.
				Contact.setSortOrder(getSortOrder());
			} else if (localName.equalsIgnoreCase("CONTACT")) {
				// The contact is listed as soon as it starts, so it stays in the result even if
				// later fields fail to parse.
				contact = new Contact(); contacts.add(contact);
			} else if (localName.equalsIgnoreCase("PHONES")) {
				isInPhones = true;
			} else if (localName.equalsIgnoreCase("PHONE")) {
				// Phones, addresses, emails and children are attached when they start. Their
				// fields are then filled by reference as their child end tags arrive.
				phone = new Contact.Phone();
				phone.setId(atts.getValue("id"));
				contact.addPhone(phone);
			} else if (localName.equalsIgnoreCase("ADDRESSES")) {
				isInAddresses = true;
			} else if (localName.equalsIgnoreCase("ADDRESS")) {
				address = new Contact.Address();
				address.setId(atts.getValue("id"));
				contact.addAddress(address);
			} else if (localName.equalsIgnoreCase("EMAILS")) {
				isInEmails = true;
			} else if (localName.equalsIgnoreCase("EMAIL")) {
				email = new Contact.Email();
				email.setId(atts.getValue("id"));
				contact.addEmail(email);
			}  else if (localName.equalsIgnoreCase("CHILDRENS")) {
				// The CHILDRENS wrapper raises the child flag, while a separate CHILDREN element
				// holds plain text for the contact.
				isChilds = true;
			} else if (localName.equalsIgnoreCase("CHILD")) {
				childs = new Contact.Child();
				childs.setId(atts.getValue("id"));
				contact.addChild(childs);
			} 
		}  catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}
	
	private void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getSortOrder() {
		return sortOrder;
	}

	public void endElement(String namespaceURI, String localName, String qName) 
	throws SAXException {
		try {
		
			// For a wrapper element, this is only the whitespace after its last child, which trims
			// to empty.
			String data = nodeData.toString().trim();  	
			if (isInPhones) {
				parsePhones(localName, data);
			} else if (isInAddresses) {
				parseAddress(localName, data);
			} else if (isInEmails) {
				parseEmail(localName, data) ;
			} else if (isChilds) {
				parseChild(localName, data) ;
			}
			// Contact-level matching runs even inside a section. CLASS is guarded by !isChilds, so
			// a child's class is not copied onto the contact.
			if (localName.equalsIgnoreCase("FIRSTNAME")) {
				contact.setFirstName(data);
			}  else if (localName.equalsIgnoreCase("GRADE")) {
				contact.setGrade(data);
			} else if (localName.equalsIgnoreCase("TAGS")) {
				contact.setTags(data);
			} else if (localName.equalsIgnoreCase("SPOUSE")) {
				contact.setSpouse(data);
			} else if (localName.equalsIgnoreCase("LASTNAME")) {
				// Depends on document order. If FIRSTNAME is absent or empty before LASTNAME, a
				// lone LASTNAME "Smith" becomes the first name and the last name stays unset.
				if (TextUtils.isEmpty(contact.getFirstName())) {
					contact.setFirstName(data);
				} else {
					contact.setLastName(data);
				}
			} else if (localName.equalsIgnoreCase("MIDDLENAME")) {
				contact.setMiddleName(data);
			} else if (localName.equalsIgnoreCase("IMAGE")){
				contact.setImageURL(data);
			} else if (localName.equalsIgnoreCase("COMPANY")) {
				contact.setCompany(data);
			} else if (localName.equalsIgnoreCase("DEPARTMENT")) {
				contact.setDepartment(data);
			} else if (localName.equalsIgnoreCase("JOBTITLE")) {
				contact.setJobTitle(data);
			} else if (localName.equalsIgnoreCase("NOTE")) {
				contact.setNote(data);
			} else if (localName.equalsIgnoreCase("PHONES")) {
				isInPhones = false;
			} else if (localName.equalsIgnoreCase("ADDRESSES")) {
				isInAddresses = false;
			} else if (localName.equalsIgnoreCase("EMAILS")) {
				isInEmails = false;
			}else if (localName.equalsIgnoreCase("CHILDREN")) {
				contact.setChildren(data);
			} else if (localName.equalsIgnoreCase("CLASS") && !isChilds) {
				contact.setClasses(data);
			} else if (localName.equalsIgnoreCase("COLLEGE")) {
				contact.setCollege(data);
			} else if (localName.equalsIgnoreCase("ATHLETICCOACHING")) {
				contact.setAthleticcoaching(data);
			} else if (localName.equalsIgnoreCase("ORIENTATION")) {
				// Only text starting with a digit is parsed; "2" gives 2, and "landscape" is
				// ignored. Empty text or "12a" throws, and the exception is logged.
				if(Character.isDigit(data.charAt(0))){
					contact.setOrientation( Integer.parseInt(data.trim()));
				}
			} else if (localName.equalsIgnoreCase("COCURRICULAR")) {
				contact.setCocurricular(data);
			} else if (localName.equalsIgnoreCase("NICKNAME")) {
				contact.setNickName(data);
			} else if (localName.equalsIgnoreCase("Additional-Info")) {
				contact.setAdditionalinfo(data);
			} else if (localName.equalsIgnoreCase("Holiday-Hours")) {
				contact.setHolidayhours(data);
			} else if (localName.equalsIgnoreCase("WEBSITE")) {
				contact.setWebsite(data);
			} else if (localName.equalsIgnoreCase("On-Call-Hours")) {
				contact.setOncallhours(data);
			} 
			else if (localName.equalsIgnoreCase("CHILDRENS")) {
				// The end of CHILDRENS first passes through parseChild with no match, and only
				// then lowers the flag.
				isChilds = false;
			} else if (localName.equalsIgnoreCase("CATEGORY")) {
				contact.setCategory(data);
			}else if (localName.equalsIgnoreCase("Region")) {
				contact.setRegion(data);
			}else if (localName.equalsIgnoreCase("Primary-County")) {
				contact.setPrimary_country(data);
			}
			// If an earlier step throws, this reset is skipped and the leftover text is added to
			// the front of the next element's data.
			nodeData.setLength(0);
		}  catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}

	/**
	 * Fills the phone created at the last PHONE start tag. DONOTDIAL is true only for "1", in any
	 * case, and false for anything else.
	 */
	private void parsePhones(String localName, String data) {
		if (localName.equalsIgnoreCase("NUMBER")) {
			phone.setNumber(data);
		} else if (localName.equalsIgnoreCase("DISPLAYNUMBER")) {
			phone.setDisplayNumber(data);
		} else if (localName.equalsIgnoreCase("CALLNUMBER")) {
			phone.setCallNumber(data);
		} else if (localName.equalsIgnoreCase("EXT")) {
			phone.setExt(data);
		} else if (localName.equalsIgnoreCase("TYPE")) {
			phone.setType(data);
		} else if (localName.equalsIgnoreCase("DONOTDIAL")) {
			phone.setDoNotDial(data.equalsIgnoreCase("1"));
		}
	}

	private void parseAddress(String localName, String data) {
		if (localName.equalsIgnoreCase("STREET1")) {
			address.setStreet1(data);
		} else if (localName.equalsIgnoreCase("STREET2")) {
			address.setStreet2(data);
		} else if (localName.equalsIgnoreCase("CITY")) {
			address.setCity(data);
		} else if (localName.equalsIgnoreCase("STATE")) {
			address.setState(data);
		} else if (localName.equalsIgnoreCase("ZIP")) {
			address.setZipCode(data);
		} else if (localName.equalsIgnoreCase("PARENTNAME")) {
			address.setParentname(data);
		} else if (localName.equalsIgnoreCase("TYPE")) {
			address.setType(data);
		}
	}
	
	private void parseEmail(String localName, String data) {
		if (localName.equalsIgnoreCase("EMAILADDRESS")) {
			email.setEmailAddress(data);
		} else if (localName.equalsIgnoreCase("TYPE")) {
			email.setType(data);
		}
	}
	/**
	 * NAME and CLASS here go to the child created at the last CHILD start tag.
	 */
	private void parseChild(String localName, String data) {
		if (localName.equalsIgnoreCase("NAME")) {
			childs.setChildname(data);
		} else if (localName.equalsIgnoreCase("CLASS")) {
			childs.setChildclass(data);
		}
	}

	/**
	 * One text node can arrive in several chunks, so the chunks are appended rather than assigned.
	 */
	public void characters(char[] ch, int start, int length) 
	{
		try {
			nodeData.append(ch, start, length);  	
		}
		catch (Exception e) {
			Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}

	/**
	 * Returns the parser's own list, so it should be read after parsing finishes.
	 */
	public List<Contact> getData() {
		return contacts;
	}
	public void setSearchOnly(boolean isSearchOnly) {
		this.isSearchOnly = isSearchOnly;
	}
	public boolean isSearchOnly() {
		return isSearchOnly;
	}

	public void setBackgroundText(String backgroundText) {
		this.backgroundText = backgroundText;
	}

	public String getBackgroundText() {
		return backgroundText;
	}
	/**
	 * True only when the DIRECTORY attribute internationalformatting is "1"; otherwise it keeps
	 * its default of false.
	 */
	public boolean isInterNationalFormatting() {
		return interNationalFormatting;
	}
	public void setInterNationalFormatting(boolean interNationalFormatting) {
		this.interNationalFormatting = interNationalFormatting;
	}

}
