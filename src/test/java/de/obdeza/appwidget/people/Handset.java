/*
 * Shared helper that acts as the phone for every test class: it installs ContactsStandIn as the
 * contacts provider, writes contact rows through the ContentResolver and returns their ids, and
 * drives the shadow AppWidgetManager to place, configure and update widgets. Size bundles the
 * classes, layout and view ids of one widget size, so each test runs the same code over both
 * sizes. installContacts must run before any insert. A widget must be placed before update or
 * getViewFor can return its view. started(), text(), drawable() and storedItems() read back what
 * the app did.
 */
package de.obdeza.appwidget.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.function.IntUnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;

import de.obdeza.appwidget.people.action.ActionActivity_4x2_8;
import de.obdeza.appwidget.people.action.ActionActivity_4x4_9;
import de.obdeza.appwidget.people.config.ConfigActivity_4x2_8;
import de.obdeza.appwidget.people.config.ConfigActivity_4x4_9;
import phone.ContactsStandIn;

/**
 * Plays the phone for the tests: its contacts, through the stand-in from stubs/, and the launcher
 * that places widgets of either size.
 */
final class Handset {

	/** The classes and views of one widget size, as the manifest and the layouts join them. */
	enum Size {
		/**
		 * SMALL has 8 slots and LARGE 9; the four operators call the provider's own static id
		 * lookups, so tests follow the layouts' view ids instead of fixing them.
		 */
		SMALL(PeopleWidgetProvider_4x2_8.class, PeopleWidgetConfigure_4x2_8.class, ActionActivity_4x2_8.class,
				ConfigActivity_4x2_8.class, R.layout.appwidget_provider_4x2_8, R.id.appwidget_title_4x2_8,
				R.id.SettingsButton_4x2_8, 8, PeopleWidgetProvider_4x2_8::getPeopleItemId,
				PeopleWidgetProvider_4x2_8::getPeopleItemContactImageId, PeopleWidgetProvider_4x2_8::getPeopleItemActionId,
				PeopleWidgetProvider_4x2_8::getPeopleItemContactNameId),
		LARGE(PeopleWidgetProvider_4x4_9.class, PeopleWidgetConfigure_4x4_9.class, ActionActivity_4x4_9.class,
				ConfigActivity_4x4_9.class, R.layout.appwidget_provider_4x4_9, R.id.appwidget_title_4x4_9,
				R.id.SettingsButton_4x4_9, 9, PeopleWidgetProvider_4x4_9::getPeopleItemId,
				PeopleWidgetProvider_4x4_9::getPeopleItemContactImageId, PeopleWidgetProvider_4x4_9::getPeopleItemActionId,
				PeopleWidgetProvider_4x4_9::getPeopleItemContactNameId);

		final Class<? extends android.appwidget.AppWidgetProvider> provider;
		final Class<? extends Activity> configure, action, config;
		final int layout, title, settings, slots;
		/**
		 * Each maps a slot position, 1 to slots as the tests use it, to the view id of that slot's
		 * container, photo, action icon or name.
		 */
		final IntUnaryOperator slot, image, actionIcon, name;

		Size(Class<? extends android.appwidget.AppWidgetProvider> provider, Class<? extends Activity> configure,
				Class<? extends Activity> action, Class<? extends Activity> config, int layout, int title, int settings,
				int slots, IntUnaryOperator slot, IntUnaryOperator image, IntUnaryOperator actionIcon, IntUnaryOperator name) {
			this.provider = provider;
			this.configure = configure;
			this.action = action;
			this.config = config;
			this.layout = layout;
			this.title = title;
			this.settings = settings;
			this.slots = slots;
			this.slot = slot;
			this.image = image;
			this.actionIcon = actionIcon;
			this.name = name;
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowAppWidgetManager launcher() {
		// Wraps the same AppWidgetManager instance each time, so bound ids and views persist
		// across calls within a test.
		return shadowOf(AppWidgetManager.getInstance(context()));
	}

	/** Puts the contacts stand-in where the phone's contacts provider would be. */
	static void installContacts() {
		// The provider is created under ContactsContract.AUTHORITY and also registered under
		// "contacts", the legacy Contacts API's authority, so both APIs reach one instance.
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal("contacts", contacts);
	}

	/**
	 * Arguments alternate column name and value; an odd count throws at the last index and a
	 * non-String name fails its cast. The id is parsed from the last segment of the URI the insert
	 * returns.
	 */
	static long insert(Uri uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.putObject((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return ContentUris.parseId(context().getContentResolver().insert(uri, values));
	}

	static long contact(String name) {
		return insert(ContactsContract.Contacts.CONTENT_URI, "display_name", name);
	}

	static long phone(long contactId, String number, int type, String label) {
		// data1, data2 and data3 are the number, the type and the label; the label matters only
		// for TYPE_CUSTOM and is null otherwise.
		return insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", contactId, "data1", number,
				"data2", type, "data3", label);
	}

	static long email(long contactId, String address, int type) {
		return insert(Email.CONTENT_URI, "contact_id", contactId, "data1", address, "data2", type);
	}

	static long im(long contactId, String name, int protocol) {
		// IM rows go to the generic Data URI with their mimetype set explicitly; data5 holds the
		// protocol.
		return insert(ContactsContract.Data.CONTENT_URI, "contact_id", contactId, "mimetype", Im.CONTENT_ITEM_TYPE,
				"data1", name, "data5", protocol);
	}

	/** Stores a PNG photo of the given size for the contact. */
	static void photo(long contactId, int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Only the width and height matter to the tests; the PNG bytes go into the photo row's
		// data15 blob.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		insert(ContactsContract.Data.CONTENT_URI, "contact_id", contactId, "mimetype", Photo.CONTENT_ITEM_TYPE,
				"data15", png.toByteArray());
	}

	static void delete(Uri uri, long id) {
		// Deletes the single row with that _id, bound as a string argument.
		context().getContentResolver().delete(uri, "_id = ?", new String[] { "" + id });
	}

	/** The launcher starts the configure screen for a bound widget id; the user fills it in and saves. */
	static Activity configure(Size size, int widgetId, String title, boolean vibrate) {
		// Builds the intent the launcher sends to a widget's configure screen.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Activity configure = Robolectric.buildActivity(size.configure, intent).setup().get();
		((EditText) configure.findViewById(R.id.appwidget_prefix)).setText(title);
		((CheckBox) configure.findViewById(R.id.VibrationEnableCheckBox)).setChecked(vibrate);
		// The title and vibrate box are set before the save click, which stores the group and
		// finishes the screen; the activity is returned so callers can read its result.
		configure.findViewById(R.id.save_button).performClick();
		return configure;
	}

	/** The launcher binds a new widget id, then the user configures it. */
	static int placeWidget(Size size, String title, boolean vibrate) {
		// createWidget binds a fresh id to the size's provider and layout before the configure
		// screen runs for it.
		int widgetId = launcher().createWidget(size.provider, size.layout);
		configure(size, widgetId, title, vibrate);
		return widgetId;
	}

	/** Lets AppWidgetManager call onUpdate, and returns the widget as the home screen shows it. */
	static View update(int widgetId) {
		// onUpdate is called directly for this one id; the returned view holds whatever the
		// provider last pushed for it.
		launcher().getAppWidgetProviderFor(widgetId).onUpdate(context(), AppWidgetManager.getInstance(context()),
				new int[] { widgetId });
		return launcher().getViewFor(widgetId);
	}

	/** Rows of the app's peoples table for a group, read past the app's own code. */
	static long storedItems(int groupId) {
		// Opens the app's PeopleWidget database file read-only, separate from the app's helper,
		// counts peoples rows with that group_id and closes it in finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("PeopleWidget").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "peoples", "group_id = ?", new String[] { "" + groupId });
		} finally {
			db.close();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource that an ImageView shows. */
	static int drawable(View root, int id) {
		// The shadow records the resource id a drawable was created from, so tests compare against
		// R.drawable values.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** What the user's last tap started. */
	static Intent started() {
		// Takes the next started intent off the queue; it returns null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
