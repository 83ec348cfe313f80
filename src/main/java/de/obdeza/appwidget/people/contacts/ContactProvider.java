/*
 * Chooses and keeps one contacts backend. getInstance reads the platform SDK level, loads the
 * matching implementation class by name through reflection, and caches it in a static field so
 * later calls return the same object. Callers then use the abstract lookups, which take a contact
 * id and, for single entries, the row id carried by a list item.
 */
package de.obdeza.appwidget.people.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import de.obdeza.appwidget.people.config.ListItem;

import java.util.ArrayList;

public abstract class ContactProvider {

	/**
	 * Stays null until the first successful getInstance call.
	 */
	private static ContactProvider provider = null;
	
	public static ContactProvider getInstance() {
		// Build.VERSION.SDK is a string, so it is parsed first: "7" selects the Sdk5 class and "3"
		// selects the Sdk3 class.
		boolean isSDK5 = Integer.parseInt(Build.VERSION.SDK) >= 5;
		
		if (provider == null)
			// lazy load
			if (isSDK5)
				try {
					Class<? extends ContactProvider> providerClass = Class.forName("de.obdeza.appwidget.people.contacts.ContactProviderImplSdk5").asSubclass(ContactProvider.class);
					provider = providerClass.newInstance();
				} catch (Exception e) {
					// Any failure to find, cast or instantiate the class becomes an unchecked
					// IllegalStateException, and provider stays null, so the next call tries
					// again.
					throw new IllegalStateException(e);
				}
			else
				try {
					Class<? extends ContactProvider> providerClass = Class.forName("de.obdeza.appwidget.people.contacts.ContactProviderImplSdk3").asSubclass(ContactProvider.class);
					provider = providerClass.newInstance();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				
		return provider;
	}
	
	abstract public String getContactName(Context context, long contactId);
	abstract public Uri getContactContentUri();
	abstract public Bitmap getContactBitmap(Context context, long contactId);
	abstract public boolean existsContact(Context context, long contactId);
	abstract public boolean existsData(Context context, long targetId, int targetType);

	abstract public ArrayList<ListItem> getEMailListItems(Context context, long contactId);
	abstract public String getEMail(Context context, long contactId, long mailId);
	abstract public ArrayList<ListItem> getMessageListItems(Context context,long contactId);
	abstract public ArrayList<ListItem> getPhoneListItems(Context context, long contactId);
	abstract public String getPhoneNumber(Context context, long contactId, long phoneId);
	abstract public ArrayList<ListItem> getTalkListItems(Context context, long contactId);
	abstract public String getIMName(Context context, long contactId, long imId);
}
