/*
 * Covers a widget's life for each size: the configure screen storing a group and drawing its
 * title, the screen cancelling when no widget id is given, and onDeleted removing only the removed
 * widget's group and its items.
 */
package de.obdeza.appwidget.people;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.obdeza.appwidget.people.Handset.Size;

/** Jobs 1, 2 and 4: placing a widget of either size, and removing it. */
@RunWith(RobolectricTestRunner.class)
public class PlaceWidgetTest {

	@Test
	public void savingTheConfigureScreenStoresTheGroupAndDrawsItsTitle() {
		for (Size size : Size.values()) {
			// configure is called directly, not through placeWidget, so the configure activity can
			// be kept and its result checked.
			int widgetId = Handset.launcher().createWidget(size.provider, size.layout);
			Activity configure = Handset.configure(size, widgetId, "Family " + size, true);

			assertTrue(configure.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
			// The result intent must echo the widget id it was opened for.
			assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
			assertEquals("Family " + size, Handset.text(Handset.launcher().getViewFor(widgetId), size.title));
			Group group = Group.getGroup(Handset.context(), widgetId);
			assertEquals("Family " + size, group.getTitle());
			// The checked vibrate box is stored as 1.
			assertEquals(1, group.getVibrateOnKeypress());
		}
	}

	@Test
	public void configureScreenWithoutWidgetIdIsCancelled() {
		for (Size size : Size.values()) {
			Activity configure = Robolectric.buildActivity(size.configure, new Intent()).setup().get();

			assertTrue(configure.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
			// A cancelled screen must not store a group under INVALID_APPWIDGET_ID.
			assertNull(Group.getGroup(Handset.context(), AppWidgetManager.INVALID_APPWIDGET_ID));
		}
	}

	@Test
	public void removingAWidgetDeletesItsGroupAndItemsOnly() {
		for (Size size : Size.values()) {
			int removed = Handset.placeWidget(size, "Removed", false);
			int kept = Handset.placeWidget(size, "Kept", false);
			Group group = Group.getGroup(Handset.context(), removed);
			// The item's contact need not exist; only its row under the removed group matters.
			group.addPeopleItem(Handset.context(), new PeopleItem(1, 1, PeopleItem.ACTION_VIEW, -1));

			// onDeleted is called on the provider for the removed id only, so the kept widget must
			// survive.
			Handset.launcher().getAppWidgetProviderFor(removed).onDeleted(Handset.context(), new int[] { removed });

			assertNull(Group.getGroup(Handset.context(), removed));
			// The group's id is read before the deletion, and the peoples table is counted
			// directly.
			assertEquals(0, Handset.storedItems(group.getId()));
			assertNotNull(Group.getGroup(Handset.context(), kept));
		}
	}
}
