/*
 * Stand-in for the phone's contacts provider, which Robolectric does not have. It serves, from an
 * in-memory SQLite database, the URIs and columns that ContactProviderImplSdk5 queries under
 * ContactsContract.AUTHORITY and that ContactProviderImplSdk3 queries under the legacy authority
 * "contacts". Whoever plays the phone registers it and seeds it through insert.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, DATA = 4, DATA_PHONES = 5, DATA_EMAILS = 6,
			PEOPLE = 7, PERSON = 8, PERSON_PHOTO = 9, PHONES = 10, CONTACT_METHODS = 11;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", DATA_PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", DATA_EMAILS);
		MATCHER.addURI("contacts", "people", PEOPLE);
		MATCHER.addURI("contacts", "people/#", PERSON);
		MATCHER.addURI("contacts", "people/#/photo", PERSON_PHOTO);
		MATCHER.addURI("contacts", "phones", PHONES);
		MATCHER.addURI("contacts", "contact_methods", CONTACT_METHODS);
	}

	private static final String[] SCHEMA = {
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
				+ " data1, data2, data3, data5, data15)",
		"CREATE TRIGGER contact_deleted AFTER DELETE ON contacts BEGIN DELETE FROM data WHERE contact_id = old._id; END",
		"CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
		"CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, data BLOB)",
		"CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, number TEXT, type INTEGER, label TEXT)",
		"CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, kind INTEGER,"
				+ " data TEXT, aux_data TEXT, type INTEGER, label TEXT)",
		"CREATE TRIGGER person_deleted AFTER DELETE ON people BEGIN DELETE FROM phones WHERE person = old._id;"
				+ " DELETE FROM contact_methods WHERE person = old._id; DELETE FROM photos WHERE person = old._id; END",
	};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		return true;
	}

	/** The table that a URI names, and the column values that the URI itself fixes. */
	private static final class Target {
		final String table;
		final ContentValues fixed = new ContentValues();

		Target(String table) {
			this.table = table;
		}

		Target with(String column, Object value) {
			fixed.put(column, String.valueOf(value));
			return this;
		}

		String where(String selection) {
			ArrayList<String> terms = new ArrayList<String>();
			for (String column : fixed.keySet()) {
				terms.add(column + " = ?");
			}
			if (selection != null) {
				terms.add("(" + selection + ")");
			}
			return terms.isEmpty() ? null : String.join(" AND ", terms);
		}

		String[] args(String[] selectionArgs) {
			ArrayList<String> args = new ArrayList<String>();
			for (String column : fixed.keySet()) {
				args.add(fixed.getAsString(column));
			}
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			return args.toArray(new String[0]);
		}
	}

	private static Target target(Uri uri) {
		switch (MATCHER.match(uri)) {
			case CONTACTS: return new Target("contacts");
			case CONTACT: return new Target("contacts").with("_id", ContentUris.parseId(uri));
			case CONTACT_PHOTO: return new Target("data").with("contact_id", uri.getPathSegments().get(1)).with("mimetype", Photo.CONTENT_ITEM_TYPE);
			case DATA: return new Target("data");
			case DATA_PHONES: return new Target("data").with("mimetype", Phone.CONTENT_ITEM_TYPE);
			case DATA_EMAILS: return new Target("data").with("mimetype", Email.CONTENT_ITEM_TYPE);
			case PEOPLE: return new Target("people");
			case PERSON: return new Target("people").with("_id", ContentUris.parseId(uri));
			case PERSON_PHOTO: return new Target("photos").with("person", uri.getPathSegments().get(1));
			case PHONES: return new Target("phones");
			case CONTACT_METHODS: return new Target("contact_methods");
			default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		return db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues row = new ContentValues(values);
		row.putAll(t.fixed);
		return ContentUris.withAppendedId(uri, db.insertOrThrow(t.table, null, row));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db.delete(t.table, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every URI, while the real provider returns the directory or item
		// MIME type of the URIs it knows.
		return null;
	}
}
