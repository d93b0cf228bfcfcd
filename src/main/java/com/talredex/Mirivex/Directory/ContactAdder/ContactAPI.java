/*
 * Chooses one contact-insertion implementation from the device's SDK level and caches it in a
 * static field, so every later getAPI call returns the same instance; callers then call
 * insertContact with a resolver and a contact.
 */
package com.talredex.Mirivex.Directory.ContactAdder;

import android.content.ContentResolver;
import android.os.Build;

import com.talredex.Mirivex.Directory.Model.Contact;

public abstract class ContactAPI {

	private static ContactAPI api;

	public static ContactAPI getAPI() {
		if (api == null) {
			Class<? extends ContactAPI> clazz= null;

			String sdkVersion= Build.VERSION.SDK;
			int	sdkInt= Integer.parseInt(sdkVersion);
	
			// Levels below 5 use the older API; for example, level 4 picks ContactAPISdk3 and
			// level 7 picks ContactAPISdk5.
			if (sdkInt < 5) {
				clazz= ContactAPISdk3.class;
			}
			// By default if it is not Sdk3 then Sdk5
			else {
				clazz= ContactAPISdk5.class;
			}
	
			try {
				api = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return api;
	}

	public abstract boolean insertContact(ContentResolver cr, Contact contact);

}
