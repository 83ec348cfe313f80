/*
 * Reads contact data from the Android ContactsContract provider and turns it into names,
 * addresses, numbers, photos, existence flags or lists of ListItem entries. Each method runs one
 * or two content-resolver queries, reads the first row or every row, and closes each cursor in a
 * finally block. The list methods first query the contact's own row and return null when the
 * contact is missing. Otherwise they query the phone, email or data table by contact ID and build
 * entries labelled with localized action and type strings. No state is kept between calls, so the
 * methods can be called in any order.
 */
package de.obdeza.appwidget.people.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import de.obdeza.appwidget.people.PeopleItem;
import de.obdeza.appwidget.people.R;
import de.obdeza.appwidget.people.config.ListItem;

import java.util.ArrayList;

/**
 * Has no fields, so one instance can serve every caller. Each override opens its own cursors and
 * closes them before returning.
 */
public class ContactProviderImplSdk5 extends ContactProvider {

	/**
	 * Returns the DATA column of the email row that matches both the contact ID and the row ID. An
	 * email ID that belongs to another contact, or an ID that no longer exists, yields null.
	 */
	@Override
	public String getEMail(Context context, long contactId, long mailId) {
		String email = null;
		Cursor pCur = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email._ID + " = ?", new String[] {
						Long.toString(contactId), Long.toString(mailId) },
				null);

		try {
			// moveToFirst is false on an empty cursor, so email stays null. Only the first
			// matching row is read.
			if (pCur.moveToFirst()) {
				email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			}
		} finally {
			pCur.close();
		}

		return email;

	}

	/**
	 * Looks up one IM data row by row ID, contact ID and IM mime type. It returns that row's DATA
	 * only when the protocol is Google Talk, so an IM row with any other protocol yields null even
	 * though it exists.
	 */
	@Override
	public String getIMName(Context context, long contactId, long imId) {
		String imName = null;
		String where = ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
				+ " = ?";
		// The mime-type argument keeps a phone or email row with the same ID from matching,
		// because the Data table holds rows of every kind.
		String[] whereParameters = new String[] { Long.toString(imId), Long.toString(contactId), ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
		Cursor pCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters,
				null);

		try {
			if (pCur.moveToFirst()) {
				int protocolName = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
				// The protocol is compared as an int constant. A custom protocol, whose name sits
				// in another column, never matches.
				if (protocolName == ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK) {
					imName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
				}

			}
		} finally {
			pCur.close();
		}

		return imName;
	}

	/**
	 * Same pattern as getEMail, applied to the phone table. The result is null unless a row
	 * matches both the contact ID and the phone row ID.
	 */
	@Override
	public String getPhoneNumber(Context context, long contactId, long phoneId) {
		String phoneNumber = null;
		Cursor pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[] {
						Long.toString(contactId), Long.toString(phoneId) },
				null);

		try {
			if (pCur.moveToFirst()) {
				phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			}
		} finally {
			pCur.close();
		}
		return phoneNumber;
	}
	

	/**
	 * Returns null when the contact row does not exist. It returns an empty list when the contact
	 * has no phone rows, or only rows of skipped types. Each entry carries the action, a label,
	 * the number and the phone data row ID.
	 */
	@Override
	public ArrayList<ListItem> getPhoneListItems(Context context, long contactId) {
		ArrayList<ListItem> listData = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		// This cursor only tests whether the contact exists; none of its columns are read.
		Cursor cur = context.getContentResolver().query(contactUri, null, null, null, null);
		try {
			if (cur.moveToFirst()) {
				// Werte laden
				Cursor pCur = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { Long.toString(contactId) }, null);
				// The list is created before the phone query is read, so an existing contact
				// always gets a non-null list.
				listData = new ArrayList<ListItem>();
				try {
					if (pCur.moveToFirst()) {
						do {
							String number = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							int type = pCur
									.getInt(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							long phone = pCur.getInt(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
							// Only mobile, home, work, work-mobile, other and custom types produce
							// an entry. Any other phone type is skipped without notice. Every call
							// entry passes ACTION_CALL as the first ListItem argument.
							if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
								// Labels are built as the call string, a space, then the localized
								// type name. A mobile number gives the call text followed by the
								// mobile type text.
								listData.add(new ListItem(
										PeopleItem.ACTION_CALL,
										context.getString(R.string.call) + " "
												+ context.getString(R.string.phone_type_mobile),
										number, phone));
							} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
								listData.add(new ListItem(
										PeopleItem.ACTION_CALL,
										context.getString(R.string.call) + " "
												+ context.getString(R.string.phone_type_home),
										number, phone));
							} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
								listData.add(new ListItem(
										PeopleItem.ACTION_CALL,
										context.getString(R.string.call) + " "
												+ context.getString(R.string.phone_type_work),
										number, phone));
							} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
								listData.add(new ListItem(
										PeopleItem.ACTION_CALL, context
												.getString(R.string.call)
												+ " "
												+ context.getString(R.string.phone_type_work_mobile),
										number, phone));
							} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
								listData.add(new ListItem(
										PeopleItem.ACTION_CALL,
										context.getString(R.string.call) + " "
												+ context.getString(R.string.phone_type_other),
										number, phone));
							} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
								// For a custom type, the user-entered LABEL replaces the localized
								// type name. A null LABEL is joined into the string as the text
								// null.
								String typeName = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
								listData.add(new ListItem(
										PeopleItem.ACTION_CALL,
										context.getString(R.string.call) + " "
												+ typeName, number, phone));
							}
						} while (pCur.moveToNext());
					}
				} finally {
					// The inner cursor is closed in its own finally block, so it is released
					// before the outer contact cursor closes.
					pCur.close();
				}
			}
		} finally {
			cur.close();
		}
		return listData;
	}


	/**
	 * Runs the same two queries and the same type branches as getPhoneListItems. It differs only
	 * in using ACTION_MESSAGE and the message label prefix, so any change to type handling has to
	 * be made in both methods.
	 */
	@Override
	public ArrayList<ListItem> getMessageListItems(Context context, long contactId) {
		ArrayList<ListItem> listData = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		Cursor cur = context.getContentResolver().query(contactUri, null, null, null, null);
		try {
			if (cur.moveToFirst()) {
				// Werte laden
				Cursor pCur = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { Long.toString(contactId) }, null);
				listData = new ArrayList<ListItem>();
				try {
					if (pCur.moveToFirst()) {
						do {
							String phonenumber = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							int typePhone = pCur
									.getInt(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							long phone = pCur.getInt(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
							// Mobile, home, work, work-mobile, other and custom phone types
							// produce an entry. Other types such as fax or pager are skipped
							// without notice.
							if (typePhone == Phone.TYPE_MOBILE) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MESSAGE,
										context.getString(R.string.message) + " "
												+ context.getString(R.string.phone_type_mobile),
										phonenumber, phone));
							} else if (typePhone == Phone.TYPE_HOME) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MESSAGE,
										context.getString(R.string.message) + " "
												+ context.getString(R.string.phone_type_home),
										phonenumber, phone));
							} else if (typePhone == Phone.TYPE_WORK) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MESSAGE,
										context.getString(R.string.message) + " "
												+ context.getString(R.string.phone_type_work),
										phonenumber, phone));
							} else if (typePhone == Phone.TYPE_WORK_MOBILE) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MESSAGE, context
												.getString(R.string.message)
												+ " "
												+ context.getString(R.string.phone_type_work_mobile),
										phonenumber, phone));
							} else if (typePhone == Phone.TYPE_OTHER) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MESSAGE,
										context.getString(R.string.message) + " "
												+ context.getString(R.string.phone_type_other),
										phonenumber, phone));
							} else if (typePhone == Phone.TYPE_CUSTOM) {
								String typeName = pCur
										.getString(pCur
												.getColumnIndex(Phone.LABEL));
								// Custom types use the row's LABEL, as in the call list, so the
								// label reads as the message text followed by the user's own type
								// name.
								listData.add(new ListItem(
										PeopleItem.ACTION_MESSAGE,
										context.getString(R.string.message) + " "
												+ typeName, phonenumber, phone));
							}
						} while (pCur.moveToNext());
					}
				} finally {
					pCur.close();
				}
			}

		} finally {
			cur.close();
		}
		return listData;
	}

	/**
	 * Builds ACTION_MAIL entries from the contact's email rows. Mobile, home, work, other and
	 * custom types are kept; there is no work-mobile branch. The mobile email type reuses the
	 * phone_type_mobile string for its label. Null and empty-list results follow the same rules as
	 * the phone lists.
	 */
	@Override
	public ArrayList<ListItem> getEMailListItems(Context context, long contactId) {
		ArrayList<ListItem> listData = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		Cursor cur = context.getContentResolver().query(contactUri, null, null, null, null);
		try {
			if (cur.moveToFirst()) {
				// Werte laden
				Cursor pCur = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { Long.toString(contactId) }, null);
				listData = new ArrayList<ListItem>();
				try {
					if (pCur.moveToFirst()) {
						do {
							String address = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
							int type = pCur
									.getInt(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
							// The email data row ID is stored in the entry, matching the mailId
							// that getEMail filters on.
							long id = pCur.getInt(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
							if (type == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MAIL,
										context.getString(R.string.mail) + " "
												+ context.getString(R.string.phone_type_mobile),
										address, id));
							} else if (type == ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MAIL,
										context.getString(R.string.mail) + " "
												+ context.getString(R.string.phone_type_home),
										address, id));
							} else if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MAIL,
										context.getString(R.string.mail) + " "
												+ context.getString(R.string.phone_type_work),
										address, id));
							} else if (type == ContactsContract.CommonDataKinds.Email.TYPE_OTHER) {
								listData.add(new ListItem(
										PeopleItem.ACTION_MAIL,
										context.getString(R.string.mail) + " "
												+ context.getString(R.string.phone_type_other),
										address, id));
							} else if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
								String typeName = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
								listData.add(new ListItem(
										PeopleItem.ACTION_MAIL,
										context.getString(R.string.mail) + " "
												+ typeName, address, id));
							}
						} while (pCur.moveToNext());
					}
				} finally {
					pCur.close();
				}
			}
		} finally {
			cur.close();
		}
		return listData;
	}

	/**
	 * Collects the contact's IM rows from the Data table and keeps only those using the Google
	 * Talk protocol. Every kept entry gets the same chat label with no type suffix, so two
	 * accounts differ only by their DATA text.
	 */
	@Override
	public ArrayList<ListItem> getTalkListItems(Context context, long contactId) {
		ArrayList<ListItem> listData = null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		Cursor cur = context.getContentResolver().query(contactUri, null, null, null, null);
		try {
			if (cur.moveToFirst()) {
				// Filtering by IM mime type is needed because CONTACT_ID alone would return the
				// contact's rows of every kind.
				String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
				String[] whereParameters = new String[] { Long.toString(contactId),
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
				Cursor pCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						null, where, whereParameters, null);
				listData = new ArrayList<ListItem>();
				try {
					if (pCur.moveToFirst()) {
						do {
							String ims = pCur.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
							long id = pCur.getInt(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Im._ID));
							int protocol = pCur
									.getInt(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
							if (protocol == ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK) {
								listData.add(new ListItem(PeopleItem.ACTION_TALK, context.getString(R.string.chat), ims, id));
							}
						} while (pCur.moveToNext());
					}
				} finally {
					pCur.close();
				}
			}
		} finally {
			cur.close();
		}
		return listData;
	}

	/**
	 * True when the Contacts table has a row with this ID. The check uses a selection on the base
	 * URI rather than an appended ID, but it answers the same question as the existence checks in
	 * the list methods.
	 */
	@Override
	public boolean existsContact(Context context,  long contactId) {
		String whereStatement = ContactsContract.Contacts._ID + " = ? ";
		String[] whereParameters = new String[] { Long.toString(contactId) };

		Cursor pCur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,	null, whereStatement, whereParameters,null);
		try {
			if(pCur.moveToFirst()) {
				return true;
			}
		}finally{
			pCur.close();
		}
		return false;
	}

	/**
	 * True when any Data row has the given ID, whatever its contact or mime type. A phone, email
	 * or IM row ID all pass the check equally.
	 */
	@Override
	public boolean existsData(Context context,  long targetAction, int action) {
		
		String whereStatement = ContactsContract.Data._ID + " = ? ";
		String[] whereParameters = new String[] { Long.toString(targetAction) };

		Cursor pCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				null, whereStatement, whereParameters,
				null);
		try {
			if(pCur.moveToFirst()) {
				return true;
			}
		}finally{
			pCur.close();
		}
		return false;
	}

	/**
	 * Returns the contact's DISPLAY_NAME, or null when the contact row is missing.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent, instead of
	 * returning -1.
	 */
	@Override
	public String getContactName(Context context, long contactId) {
		String name = null;
		Uri uriContact =  ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Cursor c  = context.getContentResolver().query(uriContact, null, null, null, null);
		try {
			if(c.moveToFirst()){
				name = c.getString(c.getColumnIndexOrThrow( ContactsContract.Contacts.DISPLAY_NAME));
			}
		}finally{
			c.close();
		}
		return name;
	}
	/**
	 * Base URI that the other methods append contact IDs to with ContentUris.withAppendedId.
	 */
	@Override
	public Uri getContactContentUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	/**
	 * Decodes the contact's photo stream into a Bitmap. openContactPhotoInputStream returns null
	 * when the contact has no photo, and decodeStream returns null for a null or undecodable
	 * stream, so callers must handle a null Bitmap.
	 */
	@Override
	public Bitmap getContactBitmap(Context context, long contactId) {
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				 contactUri)); 
	}
	
}
