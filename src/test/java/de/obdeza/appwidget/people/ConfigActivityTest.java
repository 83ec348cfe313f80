/*
 * Drives each size's settings screen against a placed widget: filling a free slot by picking a
 * contact and an action, cancelling the pick, moving, swapping and deleting filled slots, leaving
 * with the back key, and opening without a widget id. assertSlot checks each step in two places at
 * once, the screen's own slot label and the home-screen view the launcher holds. A change
 * therefore has to be stored and redrawn on the widget. Stored rows are read back through
 * Group.getGroup to check their positions, action and target.
 */
package de.obdeza.appwidget.people;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.obdeza.appwidget.people.Handset.Size;
import de.obdeza.appwidget.people.config.ActionSelectionActivity;

/** Jobs 7, 9 and 10: the settings screen of either size. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	@Before
	public void installContacts() {
		Handset.installContacts();
	}

	/**
	 * The widget id travels in EXTRA_APPWIDGET_ID; theScreenWithoutWidgetIdFinishes covers opening
	 * the screen without it.
	 */
	private static Activity open(Size size, int widgetId) {
		return Robolectric.buildActivity(size.config, new Intent().putExtra(EXTRA_APPWIDGET_ID, widgetId)).setup().get();
	}

	/** Both the settings screen and the home-screen widget show this name, or nothing, in the slot. */
	private static void assertSlot(Size size, Activity config, int widgetId, int position, String name) {
		// An empty slot reads "New" on the settings screen but is INVISIBLE on the widget, so the
		// widget's name view is checked only for a filled slot.
		assertEquals(name == null ? "New" : name, Handset.text(config.getWindow().getDecorView(), size.name.applyAsInt(position)));
		View widget = Handset.launcher().getViewFor(widgetId);
		assertEquals(name == null ? View.INVISIBLE : View.VISIBLE, widget.findViewById(size.slot.applyAsInt(position)).getVisibility());
		if (name != null) {
			assertEquals(name, Handset.text(widget, size.name.applyAsInt(position)));
		}
	}

	@Test
	public void aFreeSlotIsFilledWithAPickedContactAndChosenAction() {
		long anna = Handset.contact("Anna");
		long mobile = Handset.phone(anna, "0170 1", Phone.TYPE_MOBILE, null);
		for (Size size : Size.values()) {
			int widgetId = Handset.placeWidget(size, "Team", false);
			Activity config = open(size, widgetId);

			// Tapping an empty slot starts a contact pick for a result; answering it with Anna's
			// contact URI makes the screen start ActionSelectionActivity for a result.
			config.findViewById(size.slot.applyAsInt(2)).performClick();
			Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
			shadowOf(config).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna)));
			Intent select = shadowOf(config).getNextStartedActivityForResult().intent;
			assertEquals(ActionSelectionActivity.class.getName(), select.getComponent().getClassName());
			// The selection screen runs from the forwarded intent; item 1 is the first action
			// after "View contact", which for a contact with one mobile number is the call.
			ActionSelectionActivity selection = Robolectric.buildActivity(ActionSelectionActivity.class, select).setup().get();
			shadowOf(selection.getListView()).performItemClick(1);
			shadowOf(config).receiveResult(select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

			assertSlot(size, config, widgetId, 2, "Anna");
			assertEquals(R.drawable.action_call, Handset.drawable(config.getWindow().getDecorView(), size.actionIcon.applyAsInt(2)));
			// Index 0 is the only stored item; its position is the tapped slot 2 and its target
			// the mobile row id.
			PeopleItem stored = Group.getGroup(Handset.context(), widgetId).getPeopleItems().get(0);
			assertEquals(2, stored.getPosition());
			assertEquals(PeopleItem.ACTION_CALL, stored.getAction());
			assertEquals(mobile, stored.getActionTargetId());
		}
	}

	@Test
	public void aCancelledPickSavesNothing() {
		for (Size size : Size.values()) {
			int widgetId = Handset.placeWidget(size, "Team", false);
			Activity config = open(size, widgetId);

			config.findViewById(size.slot.applyAsInt(1)).performClick();
			// A cancelled pick must not start the selection screen, store an item or fill slot 1.
			shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

			assertNull(shadowOf(config).getNextStartedActivityForResult());
			assertTrue(Group.getGroup(Handset.context(), widgetId).getPeopleItems().isEmpty());
			assertSlot(size, config, widgetId, 1, null);
		}
	}

	/**
	 * Tapping a filled slot opens a list dialog; in these tests choice 0 followed by a tap on
	 * another slot moves the item, and choice 1 deletes it.
	 */
	private static void edit(Activity config, Size size, int position, int choice) {
		config.findViewById(size.slot.applyAsInt(position)).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	@Test
	public void aFilledSlotIsMovedSwappedAndDeleted() {
		long anna = Handset.contact("Anna");
		long ben = Handset.contact("Ben");
		for (Size size : Size.values()) {
			int widgetId = Handset.placeWidget(size, "Team", false);
			Group group = Group.getGroup(Handset.context(), widgetId);
			group.addPeopleItem(Handset.context(), new PeopleItem(anna, 1, PeopleItem.ACTION_VIEW, -1));
			group.addPeopleItem(Handset.context(), new PeopleItem(ben, 2, PeopleItem.ACTION_VIEW, -1));
			Activity config = open(size, widgetId);

			// Anna moves from slot 1 to the last slot (8 or 9 by size) by choosing 0 and then
			// tapping the empty destination.
			edit(config, size, 1, 0);
			config.findViewById(size.slot.applyAsInt(size.slots)).performClick();
			assertSlot(size, config, widgetId, 1, null);
			assertSlot(size, config, widgetId, size.slots, "Anna");

			// Moving Anna from the last slot onto Ben's slot 2 swaps them: Anna ends at 2 and Ben
			// at the last slot, on both views and in storage.
			edit(config, size, size.slots, 0);
			config.findViewById(size.slot.applyAsInt(2)).performClick();
			assertSlot(size, config, widgetId, 2, "Anna");
			assertSlot(size, config, widgetId, size.slots, "Ben");
			ArrayList<PeopleItem> stored = Group.getGroup(Handset.context(), widgetId).getPeopleItems();
			for (PeopleItem item : stored) {
				assertEquals(item.getContactId() == anna ? 2 : size.slots, item.getPosition());
			}

			// Deleting Ben at the last slot empties it and leaves Anna as the only stored item.
			edit(config, size, size.slots, 1);
			assertSlot(size, config, widgetId, size.slots, null);
			stored = Group.getGroup(Handset.context(), widgetId).getPeopleItems();
			assertEquals(1, stored.size());
			assertEquals(anna, stored.get(0).getContactId());
		}
	}

	@Test
	public void theBackKeyFadesOutThenFinishesOk() {
		for (Size size : Size.values()) {
			Activity config = open(size, Handset.placeWidget(size, "Team", false));

			// The back key is consumed, but the screen does not finish at once; only after the
			// main looper is advanced 500 ms is it finishing, with RESULT_OK.
			assertTrue(config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertFalse(config.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

			assertTrue(config.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		}
	}

	@Test
	public void theScreenWithoutWidgetIdFinishes() {
		for (Size size : Size.values()) {
			// Without a widget id the screen finishes straight away with RESULT_CANCELED.
			Activity config = Robolectric.buildActivity(size.config, new Intent()).setup().get();
			assertTrue(config.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		}
	}
}
