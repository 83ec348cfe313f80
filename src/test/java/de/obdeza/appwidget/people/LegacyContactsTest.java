/*
 * Makes Robolectric report a phone below SDK 5 and checks that contacts are then served by
 * ContactProviderImplSdk3 over the legacy android.provider.Contacts tables: the action list, a
 * call, and the name drawn on the widget. The @Before and @After methods swap Build.VERSION.SDK
 * and clear ContactProvider's static provider field. That way the provider is chosen afresh under
 * the faked version, and none is left over for other tests.
 */
package de.obdeza.appwidget.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.provider.Contacts;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.obdeza.appwidget.people.Handset.Size;
import de.obdeza.appwidget.people.contacts.ContactProvider;
import de.obdeza.appwidget.people.contacts.ContactProviderImplSdk3;

/** Job 11: a phone older than SDK 5 is served through the legacy Contacts API. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class LegacyContactsTest {

	/**
	 * The real SDK string, put back after the test.
	 */
	private String sdk;

	@Before
	public void oldPhone() {
		sdk = Build.VERSION.SDK;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "4");
		// With the static provider cleared, getInstance picks a provider again under SDK "4"
		// instead of returning one set by an earlier test.
		ReflectionHelpers.setStaticField(ContactProvider.class, "provider", null);
	}

	@After
	public void restore() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		ReflectionHelpers.setStaticField(ContactProvider.class, "provider", null);
	}

	@Test
	public void phonesMailAndTalkOfALegacyContactAreListedCalledAndDrawn() {
		Handset.installContacts();
		// Legacy rows join to their person through the "person" column; Bob gets one home phone.
		long bob = Handset.insert(Contacts.People.CONTENT_URI, "display_name", "Bob");
		long home = Handset.insert(Contacts.Phones.CONTENT_URI, "person", bob, "number", "030 555", "type",
				Contacts.PhonesColumns.TYPE_HOME);
		Handset.insert(Contacts.ContactMethods.CONTENT_URI, "person", bob, "kind", Contacts.KIND_EMAIL, "data", "bob@home.example",
				"type", Contacts.ContactMethodsColumns.TYPE_HOME);
		// Two IM methods with different aux_data values; only the "pre:5" one shows up as Chat in
		// the list below.
		Handset.insert(Contacts.ContactMethods.CONTENT_URI, "person", bob, "kind", Contacts.KIND_IM, "data", "bob.talk",
				"aux_data", "pre:5");
		Handset.insert(Contacts.ContactMethods.CONTENT_URI, "person", bob, "kind", Contacts.KIND_IM, "data", "bob.other",
				"aux_data", "pre:1");

		assertTrue(ContactProvider.getInstance() instanceof ContactProviderImplSdk3);
		// Same "title | target" rows as ActionSelectionTest, read through the legacy tables.
		assertEquals(Arrays.asList("View contact | ", "Call home | 030 555", "Message home | 030 555", "Mail home | bob@home.example",
				"Chat | bob.talk"), ActionSelectionTest.rows(ActionSelectionTest.open(bob)));

		// A call through the small action activity must dial the legacy number, URI-encoded.
		Robolectric.buildActivity(Size.SMALL.action, new Intent().putExtra("CONTACT_ID", bob)
				.putExtra("ACTION_ID", PeopleItem.ACTION_CALL).putExtra("ACTION_TARGET_ID", home)).setup();
		assertEquals("tel:030%20555", Handset.started().getDataString());

		// Drawing the widget must also read the name from the legacy tables.
		int widgetId = Handset.placeWidget(Size.SMALL, "Old", false);
		Group.getGroup(Handset.context(), widgetId).addPeopleItem(Handset.context(),
				new PeopleItem(bob, 1, PeopleItem.ACTION_CALL, home));
		assertEquals("Bob", Handset.text(Handset.update(widgetId), Size.SMALL.name.applyAsInt(1)));
	}
}
