/*
 * Checks the action picker for one contact: the list it builds from the contact's data rows, the
 * icon of one row, and the result it returns when a row is clicked. rows() and open() are
 * package-visible so that LegacyContactsTest can run the same screen against the legacy contacts
 * tables.
 */
package de.obdeza.appwidget.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.obdeza.appwidget.people.config.ActionSelectionActivity;

/** Job 8: choosing an action for a contact. */
@RunWith(RobolectricTestRunner.class)
public class ActionSelectionTest {

	/** The rows as the screen shows them: "title | target". */
	static ArrayList<String> rows(ActionSelectionActivity selection) {
		// Each row is built by the adapter itself with no recycled view, so the text read is what
		// getView fills in, joined as "title | target".
		ListAdapter adapter = selection.getListAdapter();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, selection.getListView());
			rows.add(Handset.text(row, R.id.ActionNameTextView) + " | " + Handset.text(row, R.id.ActionTargetTextView));
		}
		return rows;
	}

	/**
	 * Only CONTACT_ID is passed; the screen reads every action from the contacts provider.
	 */
	static ActionSelectionActivity open(long contactId) {
		return Robolectric.buildActivity(ActionSelectionActivity.class,
				new Intent().putExtra("CONTACT_ID", contactId)).setup().get();
	}

	@Test
	public void listsEachActionOfTheContactAndReturnsTheChosenOne() {
		Handset.installContacts();
		long anna = Handset.contact("Anna");
		Handset.phone(anna, "0170 1", Phone.TYPE_MOBILE, null);
		Handset.phone(anna, "030 2", Phone.TYPE_CUSTOM, "Boat");
		Handset.email(anna, "anna@work.example", Email.TYPE_WORK);
		long chat = Handset.im(anna, "anna.talk", Im.PROTOCOL_GOOGLE_TALK);
		Handset.im(anna, "anna.icq", Im.PROTOCOL_ICQ);

		ActionSelectionActivity selection = open(anna);

		// Expected order: view first with an empty target, one call and one message per phone, one
		// mail per address, and chat only for the Google Talk row, while the ICQ row adds nothing;
		// the custom phone type shows its label "Boat".
		assertEquals(Arrays.asList("View contact | ", "Call mobile | 0170 1", "Call Boat | 030 2", "Message mobile | 0170 1",
				"Message Boat | 030 2", "Mail work | anna@work.example", "Chat | anna.talk"), rows(selection));
		View chatRow = selection.getListAdapter().getView(6, null, selection.getListView());
		assertEquals(R.drawable.action_talk, Handset.drawable(chatRow, R.id.ActionIconImageView));

		// Clicking position 6, the Chat row, must end the screen with RESULT_OK and return
		// ACTION_TALK with that chat row's id.
		shadowOf(selection.getListView()).performItemClick(6);

		assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
		Intent result = shadowOf(selection).getResultIntent();
		assertEquals(PeopleItem.ACTION_TALK, result.getIntExtra("ACTION_ID", -1));
		assertEquals(chat, result.getLongExtra("ACTION_TARGET_ID", -1));
	}
}
