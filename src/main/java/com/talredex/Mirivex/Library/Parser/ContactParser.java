/*
 * Builds a list of Contact objects from an XML feed as a SAX handler. startElement creates a
 * contact on each SECTION tag and adds a phone, email or link to the current contact on each
 * PHONE, EMAIL or LINK tag. characters collects element text into a shared buffer. endElement
 * trims that text, stores it in the matching field of the current contact or of its latest phone,
 * email or link, and then empties the buffer. The remaining methods give the result to BaseParser
 * as a cacheable parcelable list rebuilt with Contact.CREATOR.
 */
package com.talredex.Mirivex.Library.Parser;

import android.os.Parcelable;
import android.util.Log;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Library.Model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContactParser extends BaseParser {
    private static final String TAG = "ContactParser";

    /**
     * Text gathered since the last end tag; e.g. the characters of <NAME> Ann </NAME> become "Ann"
     * after trimming.
     */
    private StringBuffer nodeData = new StringBuffer();
    /**
     * One entry per SECTION, in document order.
     */
    private List<Contact> contacts = new ArrayList<Contact>(); //xml Parsing
    /**
     * The most recent SECTION. It is null before the first one, so an earlier PHONE or NAME
     * throws, and the catch block logs it.
     */
    private Contact contact;
    private Contact.Phones phone;
    private Contact.Emails email;
    private Contact.Links links;

    @Override
    // Call when element has been found
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            // The contact is listed as soon as its tag opens, so fields set by later end tags show
            // up in the listed object.
            if (localName.equalsIgnoreCase("SECTION")) {
                contact= new Contact();
                contacts.add(contact);
            } else if(localName.equalsIgnoreCase("PHONE")){
                phone=new Contact.Phones();
                contact.addPhones(phone);
            }else if(localName.equalsIgnoreCase("EMAIL")){
                email=new Contact.Emails();
                contact.addEmails(email);
            }else if(localName.equalsIgnoreCase("LINK")){
                links=new Contact.Links();
                contact.addLinks(links);
            }

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so one bad element does not stop the SAX parse.
            e.printStackTrace();
            Log.e(ContactParser.TAG, " :raised in startElement()..." + e.toString());
        }//closing catch
    }//closing startElement()

    @Override
    // Call when element reaches the end
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Trimming drops feed indentation, e.g. "\n   Main St  " becomes "Main St"; tag
            // matches are case-insensitive.
            String nodeValue = nodeData.toString().trim();
            if(localName.equalsIgnoreCase("NAME")){
                contact.setName(nodeValue);//store name
            }else if(localName.equalsIgnoreCase("TITLE")){
                contact.setContactTitle(nodeValue);//store title
            }
            else if(localName.equalsIgnoreCase("ADDRESS1")){
                contact.setAddress1(nodeValue);//store address
            }
            else if(localName.equalsIgnoreCase("ADDRESS2")){
                contact.setAddress2(nodeValue);//store address
            }

            else if(localName.equalsIgnoreCase("ADDRESS3")){
            contact.setAddress3(nodeValue);//store address
        }
            else if(localName.equalsIgnoreCase("PHONEDISPLAY")){
                // Goes to the most recently opened PHONE, so PHONEDISPLAY must sit after its PHONE
                // start tag.
                phone.setNumbers(nodeValue);//store phone
            }
            else if(localName.equalsIgnoreCase("EMAILDISPLAY")){
                email.setEmail(nodeValue);//store email
            }
            else if(localName.equalsIgnoreCase("LATITUDE")){
                contact.setLatitude(nodeValue);//store latitude
            }
            else if(localName.equalsIgnoreCase("LONGITUDE")){
                contact.setLongitude(nodeValue);//store longitude
            }
            else if(localName.equalsIgnoreCase("IMAGEURL")){
                contact.setImageUrl(nodeValue);//store image url
            }
            else if(localName.equalsIgnoreCase("LINKDISPLAY")){
                links.setLinks(nodeValue);//store link display text
            }
            else if(localName.equalsIgnoreCase("LINKADDRESS")){
                // Stored on the contact rather than on a Links entry, so a later LINKADDRESS
                // overwrites an earlier one.
                contact.setLinkAddress(nodeValue);//store link address
            }
            // Runs after every end tag, matched or not, so each element's text starts from an
            // empty buffer.
            nodeData.setLength(0); //clear the old node data
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ContactParser.TAG, " :raised in endElement()..." + e.toString());
        }//closing catch
    }//closing endElement

    @Override
    // Call to get the characters from the XML
    public void characters(char ch[], int start, int length) {
        try {
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ContactParser.TAG, " :raised in characters()..." + e.toString());
        }//closing catch
    }

    /**
     * Returns the same list as getData.
     */
    public List<? extends Parcelable> getModelList() {
        return contacts;
    }

    public List<Contact> getData() {

        return contacts;
    }

    public boolean isToCache() {
        return true;
    }

    public String getCacheFileName() {
        return "librarycontact";
    }

    /**
     * Tells BaseParser the result is a list of parcelables, to be rebuilt with the creator below.
     */
    public ParcelType getParcelType() {
        return ParcelType.TYPE_PARCELABLE_LIST;
    }

    @Override
        public Parcelable.Creator getModelCreator() {
            return Contact.CREATOR;
        }

    @Override
    public Parcelable getModelData() {
        // Only the list form is used; there is no single model object, and setModelData ignores
        // its argument.
        return null;
    }

    @Override
    public void setModelData(Parcelable modelData) {
        
    }
}
