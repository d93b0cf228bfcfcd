/*
 * Copies a directory Contact into the device contacts as one ContentResolver batch. The first
 * operation inserts a raw contact with no account, and every later operation, built by newData,
 * inserts a data row linked to it by a back-reference to operation 0. Those rows are a name, one
 * row for each phone, e-mail and address, and organization and website rows when those fields are
 * present. applyBatch runs them together, and the outcome is reported only as true or false.
 */
package com.talredex.Mirivex.Directory.ContactAdder;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.talredex.Mirivex.Directory.Model.Contact;

import java.util.ArrayList;

/**
 * Adds a directory contact to the device contacts through ContactsContract (SDK 5 and later).
 */
public class ContactAPISdk5 extends ContactAPI {

	@Override
	public boolean insertContact(ContentResolver cr, Contact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Must stay the first operation, because newData points every data row at index 0 of this
		// batch.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());

		ops.add(newData(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getFullName())
				.build());

		for (Contact.Phone phone : contact.getPhones()) {
			// A non-empty extension is appended after a comma, which Android dialers treat as a
			// pause: number 5550100 with extension 12 is stored as "5550100,12".
			String number = TextUtils.isEmpty(phone.getExt()) ? phone.getNumber() : phone.getNumber() + "," + phone.getExt();
			ops.add(newData(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, number)
					.withValue(CommonDataKinds.Phone.TYPE, getPhoneType(phone.getType()))
					.build());
		}

		for (Contact.Email email : contact.getEmails()) {
			ops.add(newData(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.ADDRESS, email.getEmailAddress())
					.withValue(CommonDataKinds.Email.TYPE, isHome(email.getType())
							? CommonDataKinds.Email.TYPE_HOME : CommonDataKinds.Email.TYPE_WORK)
					.build());
		}

		for (Contact.Address address : contact.getAddress()) {
			ops.add(newData(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.STREET, (address.getStreet1() + " " + address.getStreet2()).trim())
					.withValue(CommonDataKinds.StructuredPostal.CITY, address.getCity())
					.withValue(CommonDataKinds.StructuredPostal.REGION, address.getState())
					.withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
					.withValue(CommonDataKinds.StructuredPostal.TYPE, isHome(address.getType())
							? CommonDataKinds.StructuredPostal.TYPE_HOME : CommonDataKinds.StructuredPostal.TYPE_WORK)
					.build());
		}

		// Added when the company or the job title is present; a department alone does not add the
		// row.
		if (!TextUtils.isEmpty(contact.getCompany()) || !TextUtils.isEmpty(contact.getJobTitle())) {
			ops.add(newData(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.COMPANY, contact.getCompany())
					.withValue(CommonDataKinds.Organization.TITLE, contact.getJobTitle())
					.withValue(CommonDataKinds.Organization.DEPARTMENT, contact.getDepartment())
					.build());
		}

		if (!TextUtils.isEmpty(contact.getWebsite())) {
			ops.add(newData(CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Website.URL, contact.getWebsite())
					.build());
		}

		// The batch is applied as a whole, with the back-references resolved to the new raw
		// contact's id.
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			// Any failure of the batch, such as a missing contacts permission or a provider error,
			// gives false with no detail.
			return false;
		}
	}

	/**
	 * A data row of the raw contact inserted first in the batch
	 */
	private static ContentProviderOperation.Builder newData(String mimeType) {
		// The back-reference fills RAW_CONTACT_ID from the result of operation 0 when the batch
		// runs.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
	}

	private static boolean isHome(String type) {
		// Both "home" and "home_fax", in any letter case, make an e-mail or address a home entry;
		// every other type becomes work.
		return type.equalsIgnoreCase("home") || type.equalsIgnoreCase("home_fax");
	}

	/**
	 * Matching ignores case; "cell" and "mobile" both become mobile, and any type not listed, such
	 * as "other", falls back to work.
	 */
	private static int getPhoneType(String type) {
		if (type.equalsIgnoreCase("home"))
			return CommonDataKinds.Phone.TYPE_HOME;
		if (type.equalsIgnoreCase("home_fax"))
			return CommonDataKinds.Phone.TYPE_FAX_HOME;
		if (type.equalsIgnoreCase("work_fax"))
			return CommonDataKinds.Phone.TYPE_FAX_WORK;
		if (type.equalsIgnoreCase("mobile") || type.equalsIgnoreCase("cell"))
			return CommonDataKinds.Phone.TYPE_MOBILE;
		return CommonDataKinds.Phone.TYPE_WORK;
	}
}
