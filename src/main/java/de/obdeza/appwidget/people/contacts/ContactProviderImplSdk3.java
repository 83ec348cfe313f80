/*
 * Implements the contact lookups against the legacy Contacts provider: a person is read from
 * People by id, phone numbers from Phones, and e-mail and instant-messaging entries from
 * ContactMethods filtered by kind. The list methods first confirm that the person exists, then
 * turn each matching row into a ListItem holding an action code, a localized label, the raw value
 * and the row's _id. That _id is what getEMail, getIMName, getPhoneNumber and existsData later
 * accept to fetch or check a single entry. Every cursor opened here is closed in a finally block,
 * including on early returns.
 */
package de.obdeza.appwidget.people.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;

import de.obdeza.appwidget.people.PeopleItem;
import de.obdeza.appwidget.people.R;
import de.obdeza.appwidget.people.config.ListItem;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Contact provider via Contacts API
 *
 */
public class ContactProviderImplSdk3 extends ContactProvider {

	/**
	 * Returns the address of one e-mail entry, or null when no row matches all three conditions,
	 * so a mail id that belongs to another person or is not of the e-mail kind gives null.
	 */
	@Override
	public String getEMail(Context context, long contactId, long mailId) {
		// KIND is compared through a bound string argument, so KIND_EMAIL is converted with
		// String.valueOf first.
		final String QUERY_COLUMN = String.valueOf(android.provider.Contacts.KIND_EMAIL);
		final String WHERE_SQL = "contact_methods." + android.provider.Contacts.ContactMethods._ID + " = ? AND " 
			+ android.provider.Contacts.ContactMethods.PERSON_ID +  " = ? AND " + android.provider.Contacts.ContactMethods.KIND + " = ?"; 
		// Erstelle Cursor
		Cursor communicationCursor = context.getContentResolver().query(android.provider.Contacts.ContactMethods.CONTENT_URI, null, WHERE_SQL,
				new String[] { mailId + "", contactId + "", QUERY_COLUMN + "" }, null);

		// The finally block closes the cursor even when the return inside the try runs.
		try {
			// Pruefe auf Eintrag
			if (communicationCursor.moveToFirst()) {
				// Only the first matching row is read, and its DATA column holds the address.
				return communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods.DATA));
			}
		} finally {
			// Cursor schliessen
			communicationCursor.close();
		}
		
		return null;
	}

	/**
	 * Looks up one IM entry of the person by its contact-method id, using the same three-part
	 * filter as getEMail but with the IM kind.
	 */
	@Override
	public String getIMName(Context context,long contactId, long imId) {
		final String QUERY_COLUMN = String.valueOf(android.provider.Contacts.KIND_IM);
		final String WHERE_SQL = "contact_methods." + android.provider.Contacts.ContactMethods._ID + " = ? AND " 
			+ android.provider.Contacts.ContactMethods.PERSON_ID +  " = ? AND " + android.provider.Contacts.ContactMethods.KIND + " = ?"; 
		// Erstelle Cursor
		Cursor communicationCursor = context.getContentResolver().query(android.provider.Contacts.ContactMethods.CONTENT_URI, null, WHERE_SQL,
				new String[] { imId + "", contactId + "", QUERY_COLUMN + "" }, null);

		try {
			// Pruefe auf Eintrag
			if (communicationCursor.moveToFirst()) {
				// A matching row yields its DATA only when AUX_DATA ends in "5", the same test
				// getTalkListItems applies; otherwise the method falls through to null.
				String auxData = communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods.AUX_DATA));
				// Pruefe auf Google Talk
				if (auxData.endsWith("5")) {
					return communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods.DATA));
				}
			}
		} finally {
			// Cursor schliessen
			communicationCursor.close();
		}
		
		return null;
	}

	/**
	 * Returns the number of one phone row, which must both have this _id and belong to the person;
	 * the selection arguments are bound in that order, person id first.
	 */
	@Override
	public String getPhoneNumber(Context context, long contactId, long phoneId) {
		// phones._ID is qualified with the table name, as contact_methods._ID is elsewhere, while
		// PERSON_ID is left unqualified.
		final String WHERE_SQL = android.provider.Contacts.Phones.PERSON_ID + " " +  " = ? AND " + "phones." + android.provider.Contacts.Phones._ID + "  = ?"; 
		// Erstelle Cursor
		Cursor phonesCursor = context.getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI, null, WHERE_SQL,
				new String[] { contactId + "", phoneId + "", }, null);

		try {
			// Pruefe auf Eintrag
			if (phonesCursor.moveToFirst()) {
				// Only the first matching row is read, and NUMBER is returned as stored.
				return phonesCursor.getString(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.NUMBER));
			}
		} finally {
			// Cursor schliessen
			phonesCursor.close();
		}
		
		return null;
	}

	/**
	 * Returns null, not an empty list, when no person has this id; an existing person with no
	 * e-mail rows yields an empty list.
	 */
	@Override
	public ArrayList<ListItem> getEMailListItems(Context context,long contactId) {
		final String QUERY_COLUMN = String.valueOf(android.provider.Contacts.KIND_EMAIL);

		// Erstelle Liste falls notwendig
		ArrayList<ListItem> items = null;
		
		// Erstelle Kontakt Query Filter
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
		// This query only proves that the person exists; none of its columns are read.
		Cursor personCursor = context.getContentResolver().query(contactUri, null, null, null, null);
		
		// Returning from inside this try still closes personCursor through the outer finally.
		try {
			// Pruefe auf Eintrag
			if (!personCursor.moveToFirst())
				return items;
			
			// Erstelle neue Liste
			items = new ArrayList<ListItem>();

			// Erstelle Communication Query Filter
			final String WHERE_SQL = android.provider.Contacts.ContactMethods.PERSON_ID
					+ " = ? AND " + android.provider.Contacts.ContactMethods.KIND + " = ?";

			// Erstelle Cursor
			Cursor communicationCursor = context.getContentResolver().query(android.provider.Contacts.ContactMethods.CONTENT_URI, null, WHERE_SQL,
					new String[] { contactId + "",  QUERY_COLUMN + "" }, null);

			// The inner try closes the contact-method cursor before the outer finally closes the
			// person cursor.
			try {
				// Durchlaufe alle Eintraege
				if (communicationCursor.moveToFirst()) {
					// The do-while after moveToFirst visits every row once, including the first,
					// and an empty cursor skips the loop entirely.
					do {
						String mail = communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods.DATA));
						// TYPE selects the label: work, home and other use fixed strings after the
						// mail string, and custom uses the row's own LABEL, so a custom row
						// labelled Club gives the mail string, a space and Club.
						int type = communicationCursor.getInt(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.TYPE));
						// The contact-method row's own id, the id that getEMail, getIMName and
						// existsData later filter on.
						long id = communicationCursor.getInt(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods._ID));
						
						// Erstelle neuen Eintrag (Aktion 3: Mail)
						if (type == android.provider.Contacts.ContactMethodsColumns.TYPE_WORK)
							items.add(new ListItem(PeopleItem.ACTION_MAIL, context.getString(R.string.mail) + " " + context.getString(R.string.phone_type_work), mail, id));
						else if (type == android.provider.Contacts.ContactMethodsColumns.TYPE_HOME) 
							items.add(new ListItem(PeopleItem.ACTION_MAIL, context.getString(R.string.mail) + " " + context.getString(R.string.phone_type_home), mail, id));
						else if (type == android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER) 
							items.add(new ListItem(PeopleItem.ACTION_MAIL, context.getString(R.string.mail) + " " + context.getString(R.string.phone_type_other), mail, id));
						else if (type == android.provider.Contacts.ContactMethodsColumns.TYPE_CUSTOM) {
							// Pruefe auf Label
							String label = communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethodsColumns.LABEL));
							// Erstelle neuen Eintrag
							items.add(new ListItem(PeopleItem.ACTION_MAIL, context.getString(R.string.mail) + " " + label, mail, id));
						} else {
							// Any other TYPE value repeats the address in the label, so the item
							// shows the mail string followed by the address.
							items.add(new ListItem(PeopleItem.ACTION_MAIL, context.getString(R.string.mail) + " " + mail, mail, id));
						}
						
					} while(communicationCursor.moveToNext());
				}
			} finally {
				// Cursor schliessen
				communicationCursor.close();
			}

		} finally {
			// Cursor schliessen
			personCursor.close();
		}

		return items;
	}

	/**
	 * Builds one ACTION_MESSAGE item per phone row of the person; the steps and the
	 * null-versus-empty rule match getEMailListItems, but rows come from Phones filtered only by
	 * person id.
	 */
	@Override
	public ArrayList<ListItem> getMessageListItems(Context context,long contactId) {
		// Erstelle Liste falls notwendig
		ArrayList<ListItem> items = null;
		
		// Erstelle Kontakt Query Filter
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
		Cursor personCursor = context.getContentResolver().query(contactUri, null, null, null, null);
		
		try {
			// Pruefe auf Eintrag
			if (!personCursor.moveToFirst())
				return items;
			
			// Erstelle neue Liste
			items = new ArrayList<ListItem>();

			// Erstelle Communication Query Filter
			final String WHERE_SQL = android.provider.Contacts.Phones.PERSON_ID + " = ?";
			
			// Erstelle Cursor
			Cursor phonesCursor = context.getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI, null, WHERE_SQL,
					new String[] { contactId + "" }, null);

			try {
				// Durchlaufe alle Telefonnummern
				if (phonesCursor.moveToFirst()) {
					do {
						String phone = phonesCursor.getString(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.NUMBER));
						// Mobile, home, work and other get fixed labels after the message string,
						// custom uses LABEL, and unknown types fall back to the number.
						int type = phonesCursor.getInt(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.TYPE));
						// This is the phone row's own "_id", matched later by getPhoneNumber and
						// by existsData for a message or a call.
						long id = phonesCursor.getInt(phonesCursor.getColumnIndex(android.provider.Contacts.Phones._ID));
						
						// Erstelle neuen Eintrag (Aktion 1: Nachricht)
						if (type == android.provider.Contacts.PhonesColumns.TYPE_MOBILE)
							items.add(new ListItem(PeopleItem.ACTION_MESSAGE, context.getString(R.string.message) + " " + context.getString(R.string.phone_type_mobile), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_HOME) 
							items.add(new ListItem(PeopleItem.ACTION_MESSAGE, context.getString(R.string.message) + " " + context.getString(R.string.phone_type_home), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_WORK) 
							items.add(new ListItem(PeopleItem.ACTION_MESSAGE, context.getString(R.string.message) + " " + context.getString(R.string.phone_type_work), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_OTHER) 
							items.add(new ListItem(PeopleItem.ACTION_MESSAGE, context.getString(R.string.message) + " " + context.getString(R.string.phone_type_other), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_CUSTOM) {
							// Pruefe auf Label
							String label = phonesCursor.getString(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.LABEL));
							// Erstelle neuen Eintrag
							items.add(new ListItem(PeopleItem.ACTION_MESSAGE, context.getString(R.string.message) + " " + label, phone, id));
						} else {
							items.add(new ListItem(PeopleItem.ACTION_MESSAGE, context.getString(R.string.message) + " " + phone, phone, id));
						}
						
					} while(phonesCursor.moveToNext());
				}
			} finally {
				// Cursor schliessen
				phonesCursor.close();
			}
		} finally {
			// Cursor schliessen
			personCursor.close();
		}

		return items;
	}

	/**
	 * Walks the person's phone rows the same way as getMessageListItems, but each row becomes an
	 * ACTION_CALL item labelled with the call string, so the two lists share row ids and values.
	 */
	@Override
	public ArrayList<ListItem> getPhoneListItems(Context context,long contactId) {
		// Erstelle Liste falls notwendig
		ArrayList<ListItem> items = null;
		
		// Erstelle Kontakt Query Filter
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
		Cursor personCursor = context.getContentResolver().query(contactUri, null, null, null, null);
		
		try {
			// Pruefe auf Eintrag
			if (!personCursor.moveToFirst())
				return items;
			
			// Erstelle neue Liste
			items = new ArrayList<ListItem>();

			// Erstelle Communication Query Filter
			final String WHERE_SQL = android.provider.Contacts.Phones.PERSON_ID + " = ?";
			
			// Erstelle Cursor
			Cursor phonesCursor = context.getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI, null, WHERE_SQL,
					new String[] { contactId + "" }, null);

			try {
				// Durchlaufe alle Telefonnummern
				if (phonesCursor.moveToFirst()) {
					do {
						String phone = phonesCursor.getString(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.NUMBER));
						int type = phonesCursor.getInt(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.TYPE));
						// The same phone _id serves both message and call items, which is why
						// existsData checks Phones for either action.
						long id = phonesCursor.getInt(phonesCursor.getColumnIndex(android.provider.Contacts.Phones._ID));
						
						// Erstelle neuen Eintrag (Aktion 2: Anruf)
						if (type == android.provider.Contacts.PhonesColumns.TYPE_MOBILE)
							items.add(new ListItem(PeopleItem.ACTION_CALL, context.getString(R.string.call) + " " + context.getString(R.string.phone_type_mobile), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_HOME) 
							items.add(new ListItem(PeopleItem.ACTION_CALL, context.getString(R.string.call) + " " + context.getString(R.string.phone_type_home), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_WORK) 
							items.add(new ListItem(PeopleItem.ACTION_CALL, context.getString(R.string.call) + " " + context.getString(R.string.phone_type_work), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_OTHER) 
							items.add(new ListItem(PeopleItem.ACTION_CALL, context.getString(R.string.call) + " " + context.getString(R.string.phone_type_other), phone, id));
						else if (type == android.provider.Contacts.PhonesColumns.TYPE_CUSTOM) {
							// Pruefe auf Label
							String label = phonesCursor.getString(phonesCursor.getColumnIndex(android.provider.Contacts.PhonesColumns.LABEL));
							// Erstelle neuen Eintrag
							items.add(new ListItem(PeopleItem.ACTION_CALL, context.getString(R.string.call) + " " + label, phone, id));
						} else {
							// Unrecognised TYPE values fall back to the number itself, giving the
							// call string, a space and the number.
							items.add(new ListItem(PeopleItem.ACTION_CALL, context.getString(R.string.call) + " " + phone, phone, id));
						}
						
					} while(phonesCursor.moveToNext());
				}
			} finally {
				// Cursor schliessen
				phonesCursor.close();
			}
		} finally {
			// Cursor schliessen
			personCursor.close();
		}

		return items;
	}

	/**
	 * Lists IM entries as ACTION_TALK items with a fixed chat label; rows whose AUX_DATA does not
	 * end in "5" are skipped, so a person who has only such rows gets an empty list rather than
	 * null.
	 */
	@Override
	public ArrayList<ListItem> getTalkListItems(Context context,long contactId) {
		final String QUERY_COLUMN = String.valueOf(android.provider.Contacts.KIND_IM);

		// Erstelle Liste falls notwendig
		ArrayList<ListItem> items = null;
		
		// Erstelle Kontakt Query Filter
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
		Cursor personCursor = context.getContentResolver().query(contactUri, null, null, null, null);
		
		try {
			// Pruefe auf Eintrag
			if (!personCursor.moveToFirst())
				return items;
			
			// Erstelle neue Liste
			items = new ArrayList<ListItem>();

			// Erstelle Communication Query Filter
			final String WHERE_SQL = android.provider.Contacts.ContactMethods.PERSON_ID
					+ " = ? AND " + android.provider.Contacts.ContactMethods.KIND + " = ?";

			// Erstelle Cursor
			Cursor communicationCursor = context.getContentResolver().query(android.provider.Contacts.ContactMethods.CONTENT_URI, null, WHERE_SQL,
					new String[] { contactId + "",  QUERY_COLUMN + "" }, null);

			try {
				// Durchlaufe alle Eintraege
				if (communicationCursor.moveToFirst()) {
					do {
						String im = communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods.DATA));
						String auxData = communicationCursor.getString(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods.AUX_DATA));
						// DATA, the IM name, becomes the item value, and the contact-method _id is
						// kept so that getIMName can fetch the entry again.
						long id = communicationCursor.getInt(communicationCursor.getColumnIndex(android.provider.Contacts.ContactMethods._ID));
						// Pruefe auf Google Talk (Aktion 0: Chat)
						if (auxData.endsWith("5"))
							items.add(new ListItem(PeopleItem.ACTION_TALK, context.getString(R.string.chat), im, id));
					} while(communicationCursor.moveToNext());
				}
			} finally {
				// Cursor schliessen
				communicationCursor.close();
			}
		} finally {
			// Cursor schliessen
			personCursor.close();
		}

		return items;
	}

	/**
	 * True exactly when the People URI with this id returns at least one row.
	 */
	@Override
	public boolean existsContact(Context context, long contactId) {
		boolean isValid = false;
		
		// Erstelle Kontakt Query Filter
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
		Cursor personCursor = context.getContentResolver().query(contactUri, null, null, null, null);
		
		try {
			// Pruefe auf Eintrag
			isValid = personCursor.moveToFirst();
		} finally {
			// Cursor schliessen
			personCursor.close();
		}
		
		return isValid;
	}

	/**
	 * ACTION_MESSAGE and ACTION_CALL targets are looked up in phones, every other action's in
	 * contact methods. Only the row id is checked, not which contact owns it.
	 */
	@Override
	public boolean existsData(Context context, long targetId, int targetType) {
		// Starts as false, so the result stays false unless the chosen query finds a row.
		boolean isValid = false;
		
		// Pruefe Ansicht (1: Nachricht, 2: Anruf)
		if (targetType == PeopleItem.ACTION_MESSAGE || targetType == PeopleItem.ACTION_CALL) {
			final String WHERE_SQL = "phones." + android.provider.Contacts.Phones._ID
						+ " = ? ";			
			// Erstelle Cursor
			Cursor phonesCursor = context.getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI, null, WHERE_SQL,
					new String[] { targetId + "" }, null);
			
			// moveToFirst is true when at least one row matched, and that becomes the result; the
			// cursor is closed either way.
			try {
				// Pruefe auf Eintrag
				isValid = phonesCursor.moveToFirst();
			} finally {
				// Cursor schliessen
				phonesCursor.close();
			}
		} else {
			// Mail, talk and any other action code are checked against contact_methods without any
			// filter on kind.
			final String WHERE_SQL = "contact_methods." + android.provider.Contacts.ContactMethods._ID
					+ " = ? ";
			// Erstelle Cursor
			Cursor communicationCursor = context.getContentResolver().query(android.provider.Contacts.ContactMethods.CONTENT_URI, null, WHERE_SQL,
					new String[] { targetId + "" }, null);

			try {
				// Pruefe auf Eintrag
				isValid = communicationCursor.moveToFirst();
			} finally {
				// Cursor schliessen
				communicationCursor.close();
			}
		}
		

		return isValid;
	}

	/**
	 * Opens the person's photo stream and decodes it; the result is null when there is no photo,
	 * since BitmapFactory.decodeStream returns null for a null stream or for data it cannot
	 * decode.
	 */
	@Override
	public Bitmap getContactBitmap(Context context, long contactId) {
		// Erstelle Verbindung von Objekt zu Kontakt
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
		// Pruefe auf Photo
		InputStream photoDataStream = Contacts.People.openContactPhotoInputStream(context.getContentResolver(), contactUri);
		return BitmapFactory.decodeStream(photoDataStream);
	}
	
	@Override
	public Uri getContactContentUri() {
		// Base URI of the People table; the lookups here append a contact id to it with
		// ContentUris.withAppendedId.
		return android.provider.Contacts.People.CONTENT_URI;
	}
	
	@Override
	public String getContactName(Context context, long contactId) {

		// Builds the contact Uri
		Uri dataUri = ContentUris.withAppendedId(android.provider.Contacts.People.CONTENT_URI, contactId);

		// Executes the query
		Cursor cur = context.getContentResolver().query(dataUri, null, null, null, null);
		
		try {
			// Wenn eintrag gefunden, setze Namen
			if (cur.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if DISPLAY_NAME is absent
				// instead of returning -1; when no person matches, the method returns null.
				return cur.getString(cur.getColumnIndexOrThrow(android.provider.Contacts.People.DISPLAY_NAME));
			}
		} finally {
			// Closed in finally, so the early return of the name also releases the cursor.
			cur.close();
		}
		
		return null;
	}
	
}
