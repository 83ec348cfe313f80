/*
 * Drives each size's action activity with the extras a widget slot sends (contact id, action id,
 * target row id, vibrate flag) and checks what it does with them: the intent it starts, the
 * vibration, and the toast it shows when the target row is gone or no app takes the intent. The
 * @Before method seeds one contact with a phone, a mail and a chat row, and their row ids become
 * the action targets. Every test loops over both sizes, so the 4x2 and 4x4 activities must behave
 * the same. The last test goes from a placed widget's settings button through the action activity
 * to the config screen.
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
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.obdeza.appwidget.people.Handset.Size;

/** Jobs 5 and 6: what a slot's tap and the settings button start, for either size. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

	/**
	 * Row ids parsed from the provider's insert URIs; anna is the contact row, the other three are
	 * data rows passed as ACTION_TARGET_ID.
	 */
	private long anna, phone, mail, chat;

	@Before
	public void seedContacts() {
		Handset.installContacts();
		anna = Handset.contact("Anna");
		phone = Handset.phone(anna, "+49 30 1234", Phone.TYPE_MOBILE, null);
		mail = Handset.email(anna, "anna@example.org", Email.TYPE_HOME);
		chat = Handset.im(anna, "anna.chat", Im.PROTOCOL_GOOGLE_TALK);
	}

	/**
	 * Builds the activity through setup() with the slot's extras and requires it to be finishing
	 * at once, since it only starts another activity or shows a toast; callers pass -1 as target
	 * where the action needs no data row.
	 */
	private Activity run(Size size, int action, long target, int vibrate) {
		Intent intent = new Intent(Handset.context(), size.action).putExtra("CONTACT_ID", anna).putExtra("ACTION_ID", action)
				.putExtra("ACTION_TARGET_ID", target).putExtra("VIBRATE", vibrate);
		Activity activity = Robolectric.buildActivity(size.action, intent).setup().get();
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void eachActionStartsItsIntentWithTheContactsData() {
		for (Size size : Size.values()) {
			run(size, PeopleItem.ACTION_CALL, phone, 0);
			// started() pops the next queued intent, so each run's intent is read before the next
			// run queues another one.
			Intent call = Handset.started();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// The tel: data is URI-encoded, so the plus sign and the spaces of the stored number
			// appear escaped.
			assertEquals("tel:%2B49%2030%201234", call.getDataString());

			run(size, PeopleItem.ACTION_MESSAGE, phone, 0);
			Intent message = Handset.started();
			assertEquals(Intent.ACTION_VIEW, message.getAction());
			assertEquals("vnd.android-dir/mms-sms", message.getType());
			// The message intent carries the raw, unescaped number in the address extra and puts
			// nothing in the data.
			assertEquals("+49 30 1234", message.getStringExtra("address"));

			run(size, PeopleItem.ACTION_MAIL, mail, 0);
			Intent mailTo = Handset.started();
			assertEquals(Intent.ACTION_VIEW, mailTo.getAction());
			assertEquals("mailto:anna%40example.org", mailTo.getDataString());

			run(size, PeopleItem.ACTION_TALK, chat, 0);
			Intent talk = Handset.started();
			assertEquals(Intent.ACTION_SENDTO, talk.getAction());
			assertEquals("imto://gtalk/anna.chat", talk.getDataString());

			// Viewing needs no data row, so target is -1 and the intent's data is the contact's
			// URI with anna's id appended.
			run(size, PeopleItem.ACTION_VIEW, -1, 0);
			Intent view = Handset.started();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna), view.getData());
		}
	}

	@Test
	public void vibratesOnlyWhenTheGroupHasItOn() {
		Vibrator vibrator = (Vibrator) Handset.context().getSystemService(Context.VIBRATOR_SERVICE);
		for (Size size : Size.values()) {
			// With VIBRATE 0 nothing vibrates; with 1 the shadow records a 30 ms vibration, and
			// reset() clears it so the next size starts from a silent vibrator.
			run(size, PeopleItem.ACTION_VIEW, -1, 0);
			assertFalse(shadowOf(vibrator).isVibrating());
			run(size, PeopleItem.ACTION_VIEW, -1, 1);
			assertEquals(30, shadowOf(vibrator).getMilliseconds());
			shadowOf(vibrator).reset();
		}
	}

	@Test
	public void aDeletedTargetShowsTheActionError() {
		// Deleting the phone row makes the target lookup fail, so the activity starts nothing
		// (started() returns null) and toasts error_execute_action instead.
		Handset.delete(ContactsContract.Data.CONTENT_URI, phone);
		for (Size size : Size.values()) {
			run(size, PeopleItem.ACTION_CALL, phone, 0);
			assertNull(Handset.started());
			assertEquals(Handset.context().getString(R.string.error_execute_action), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anIntentNoAppTakesShowsTheStartError() {
		// With checkActivities(true) the shadow application rejects intents no registered activity
		// resolves, so starting the mail intent fails and the activity toasts
		// error_start_activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Size size : Size.values()) {
			run(size, PeopleItem.ACTION_MAIL, mail, 0);
			assertEquals(Handset.context().getString(R.string.error_start_activity), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void theSettingsButtonOpensTheConfigScreenOfTheSameSize() {
		for (Size size : Size.values()) {
			int widgetId = Handset.placeWidget(size, "Team", false);
			// The settings tap fires the widget's pending intent to the size's action activity;
			// that activity, built from the popped intent, must forward to the same size's config
			// screen with the widget id and START_CONFIG 1.
			Handset.launcher().getViewFor(widgetId).findViewById(size.settings).performClick();
			Robolectric.buildActivity(size.action, Handset.started()).setup();

			Intent config = Handset.started();
			assertEquals(size.config.getName(), config.getComponent().getClassName());
			assertEquals(widgetId, config.getIntExtra(EXTRA_APPWIDGET_ID, -1));
			assertEquals(1, config.getIntExtra("START_CONFIG", -1));
		}
	}
}
