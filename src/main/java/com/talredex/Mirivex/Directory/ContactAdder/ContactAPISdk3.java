/*
 * Writes a contact through the legacy Contacts provider. It first creates a starred person in the
 * My Contacts group. Then, under that person's URI, it inserts one child row for each phone, each
 * email and each postal address. Type strings such as work, work_fax and campus map to 2, and home
 * and home_fax map to 1.
 */
package com.talredex.Mirivex.Directory.ContactAdder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;

import com.talredex.Mirivex.Directory.Model.Contact;

public class ContactAPISdk3 extends ContactAPI {
	/**
	 * Returns true once every row is inserted and false if any step throws; rows already inserted
	 * before the failure are not removed. Null lists or null type strings throw, so the method
	 * returns false.
	 */
	@Override
	public boolean insertContact(ContentResolver cr, Contact contact) {
		try {
			ContentValues personValues = new ContentValues();
			personValues.put(Contacts.People.NAME, contact.getFullName());
			personValues.put(Contacts.People.STARRED, 1);
			// The returned person URI is the parent for every phone and contact-method row
			// inserted below.
			Uri uri = Contacts.People.createPersonInMyContactsGroup(cr, personValues);
			if (!contact.getPhones().isEmpty()) {
				for (Contact.Phone phoneno : contact.getPhones()) {
					ContentValues values = new ContentValues();
					// type 2 for work-like entries, 1 for home-like entries
					if (phoneno.getType().equalsIgnoreCase("work")
							|| phoneno.getType().equalsIgnoreCase("work_fax")
							|| phoneno.getType().equalsIgnoreCase("campus")) {
						values.put(Contacts.Phones.TYPE, 2);
					} else if (phoneno.getType().equalsIgnoreCase("home")
							|| phoneno.getType().equalsIgnoreCase("home_fax")) {
						values.put(Contacts.Phones.TYPE, 1);
					}
					// Each phone gets its own row under the person's phones directory, and the
					// number is stored unchanged.
					Uri phoneUri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
					values.put(Contacts.Phones.NUMBER,
							phoneno.getNumber());
					cr.insert(phoneUri, values);
				}
			}
			if (!contact.getEmails().isEmpty()) {
				for (Contact.Email email : contact.getEmails()) {
					ContentValues values = new ContentValues();
					if (email.getType().equalsIgnoreCase("work")
							|| email.getType().equalsIgnoreCase("work_fax")
							|| email.getType().equalsIgnoreCase("campus")) {
						values.put(Contacts.Phones.TYPE, 2);
					} else if (email.getType().equalsIgnoreCase("home")
							|| email.getType().equalsIgnoreCase("home_fax")) {
						values.put(Contacts.Phones.TYPE, 1);
					}
					// Emails and addresses share the contact-methods directory and are told apart
					// only by the KIND value.
					Uri phoneUri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					// kind 1 = email
					values.put(Contacts.ContactMethods.KIND, 1);
					values.put(Contacts.ContactMethods.DATA,email.getEmailAddress());
					cr.insert(phoneUri, values);
				}
			}
			if (!contact.getAddress().isEmpty()) {
				for (Contact.Address address : contact.getAddress()) {
					ContentValues values = new ContentValues();
					if (address.getType().equalsIgnoreCase("work")
							|| address.getType().equalsIgnoreCase("work_fax")
							|| address.getType().equalsIgnoreCase("campus")) {
						values.put(Contacts.Phones.TYPE, 2);
					} else if (address.getType().equalsIgnoreCase("home")
							|| address.getType().equalsIgnoreCase("home_fax")) {
						values.put(Contacts.Phones.TYPE, 1);
					}
					Uri phoneUri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					// kind 2 = postal address
					values.put(Contacts.ContactMethods.KIND, 2);
					// The address is joined into one text value; for example, "1 Main St", "Apt
					// 2", "Springfield", "IL" and "62701" become "1 Main St Apt 2\nSpringfield IL
					// 62701".
					values.put(Contacts.ContactMethods.DATA,address.getStreet1() + " " + address.getStreet2() + "\n" 
					+ address.getCity() + " " + address.getState() + " " + address.getZipCode());
					cr.insert(phoneUri, values);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
