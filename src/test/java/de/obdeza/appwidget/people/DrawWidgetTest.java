/*
 * Checks what onUpdate draws from a stored group and which pending intents it sets on the slot and
 * settings views. The drawing covers the title, each stored item's name, photo or default icon and
 * action icon, with every other slot hidden. Items are added directly through Group, then
 * Handset.update runs the provider and returns the view the launcher holds. One test places two
 * widgets of the same size to check that each keeps its own taps. Another checks that items whose
 * contact or data row was deleted are hidden and removed from the database.
 */
package de.obdeza.appwidget.people;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.obdeza.appwidget.people.Handset.Size;

/** Job 3: drawing the widget of either size from its stored group. */
@RunWith(RobolectricTestRunner.class)
public class DrawWidgetTest {

	@Before
	public void installContacts() {
		Handset.installContacts();
	}

	@Test
	public void storedItemsFillTheirSlotsAndOpenTheirAction() {
		long anna = Handset.contact("Anna");
		long annaPhone = Handset.phone(anna, "0170 1", Phone.TYPE_MOBILE, null);
		long ben = Handset.contact("Ben");
		long benMail = Handset.email(ben, "ben@example.org", Email.TYPE_WORK);
		// A 7 by 5 photo lets the test tell Ben's bitmap from the default icon by its size.
		Handset.photo(ben, 7, 5);
		for (Size size : Size.values()) {
			// Vibrate is on, so the slot's intent must carry VIBRATE 1.
			int widgetId = Handset.placeWidget(size, "Friends", true);
			Group group = Group.getGroup(Handset.context(), widgetId);
			group.addPeopleItem(Handset.context(), new PeopleItem(anna, 1, PeopleItem.ACTION_CALL, annaPhone));
			group.addPeopleItem(Handset.context(), new PeopleItem(ben, 3, PeopleItem.ACTION_MAIL, benMail));

			View widget = Handset.update(widgetId);

			assertEquals("Friends", Handset.text(widget, size.title));
			assertEquals("Anna", Handset.text(widget, size.name.applyAsInt(1)));
			// Anna has no photo row, so her slot shows the default_user_icon resource.
			assertEquals(R.drawable.default_user_icon, Handset.drawable(widget, size.image.applyAsInt(1)));
			assertEquals(R.drawable.action_call, Handset.drawable(widget, size.actionIcon.applyAsInt(1)));
			assertEquals("Ben", Handset.text(widget, size.name.applyAsInt(3)));
			Bitmap photo = ((BitmapDrawable) ((ImageView) widget.findViewById(size.image.applyAsInt(3))).getDrawable()).getBitmap();
			assertEquals(7, photo.getWidth());
			assertEquals(5, photo.getHeight());
			assertEquals(R.drawable.action_mail, Handset.drawable(widget, size.actionIcon.applyAsInt(3)));
			// Only positions 1 and 3 hold items; every other position up to the size's slot count
			// must be INVISIBLE.
			for (int position = 1; position <= size.slots; position++) {
				assertEquals(position == 1 || position == 3 ? View.VISIBLE : View.INVISIBLE,
						widget.findViewById(size.slot.applyAsInt(position)).getVisibility());
			}

			// A slot tap must start the size's action activity with that item's contact, action
			// and target ids and the group's vibrate flag.
			widget.findViewById(size.slot.applyAsInt(3)).performClick();
			Intent action = Handset.started();
			assertEquals(size.action.getName(), action.getComponent().getClassName());
			assertEquals(ben, action.getLongExtra("CONTACT_ID", -1));
			assertEquals(PeopleItem.ACTION_MAIL, action.getIntExtra("ACTION_ID", -1));
			assertEquals(benMail, action.getLongExtra("ACTION_TARGET_ID", -1));
			assertEquals(1, action.getIntExtra("VIBRATE", -1));

			// The settings tap goes to the same action activity, told by START_CONFIG 1 and the
			// widget id to open the config screen.
			widget.findViewById(size.settings).performClick();
			Intent settings = Handset.started();
			assertEquals(size.action.getName(), settings.getComponent().getClassName());
			assertEquals(1, settings.getIntExtra("START_CONFIG", -1));
			assertEquals(widgetId, settings.getIntExtra(EXTRA_APPWIDGET_ID, -1));
		}
	}

	@Test
	public void aSlotAndAnotherWidgetsSettingsButtonKeepTheirOwnTaps() {
		long anna = Handset.contact("Anna");
		for (Size size : Size.values()) {
			int widgetId = Handset.launcher().createWidget(size.provider, size.layout);
			// A second id that differs from the first (for example 1 gives 101) is bound by hand
			// to the same provider; both are configured, the other one first.
			int other = widgetId * 100 + 1;
			Handset.launcher().bindAppWidgetId(other, new ComponentName(Handset.context(), size.provider));
			Handset.configure(size, other, "Other", false);
			Handset.configure(size, widgetId, "Friends", false);
			Group.getGroup(Handset.context(), widgetId).addPeopleItem(Handset.context(), new PeopleItem(anna, 1, PeopleItem.ACTION_VIEW, -1));
			View widget = Handset.update(widgetId);

			// Taps are checked across both widgets so that one widget's intent cannot answer for
			// the other: the other's settings tap must carry its own id, and this widget's slot
			// must carry Anna.
			Handset.launcher().getViewFor(other).findViewById(size.settings).performClick();
			assertEquals(other, Handset.started().getIntExtra(EXTRA_APPWIDGET_ID, -1));
			widget.findViewById(size.slot.applyAsInt(1)).performClick();
			assertEquals(anna, Handset.started().getLongExtra("CONTACT_ID", -1));
		}
	}

	@Test
	public void itemsWhoseContactOrTargetIsGoneAreDropped() {
		for (Size size : Size.values()) {
			// Rows are created inside the loop because the previous size's run deletes its own.
			long anna = Handset.contact("Anna");
			long annaPhone = Handset.phone(anna, "0170 1", Phone.TYPE_MOBILE, null);
			long ben = Handset.contact("Ben");
			int widgetId = Handset.placeWidget(size, "Friends", false);
			Group group = Group.getGroup(Handset.context(), widgetId);
			group.addPeopleItem(Handset.context(), new PeopleItem(anna, 1, PeopleItem.ACTION_CALL, annaPhone));
			group.addPeopleItem(Handset.context(), new PeopleItem(ben, 2, PeopleItem.ACTION_VIEW, -1));

			// One item loses its target data row, the other its whole contact.
			Handset.delete(ContactsContract.Data.CONTENT_URI, annaPhone);
			Handset.delete(ContactsContract.Contacts.CONTENT_URI, ben);
			View widget = Handset.update(widgetId);

			assertEquals(View.INVISIBLE, widget.findViewById(size.slot.applyAsInt(1)).getVisibility());
			assertEquals(View.INVISIBLE, widget.findViewById(size.slot.applyAsInt(2)).getVisibility());
			// storedItems counts the table directly, so the drop must be written to the database
			// and not only skipped when drawing.
			assertEquals(0, Handset.storedItems(group.getId()));
		}
	}
}
