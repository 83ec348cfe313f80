/*
 * Draws a home-screen widget with up to nine contact slots from the group stored for each widget
 * id, and deletes that stored group when the widget is removed. onUpdate passes every id to
 * updateAppWidget. updateAppWidget reads the Group, fills a RemoteViews built from the 4x4_9
 * layout with title, settings button and one slot per PeopleItem, and hands it to the
 * AppWidgetManager. Four static mappers turn an item's 1-based position into the view ids of its
 * slot, photo, action icon and name. All click targets start ActionActivity_4x4_9, told apart by
 * request codes derived from the widget id.
 */
package de.obdeza.appwidget.people;

import java.util.Iterator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import de.obdeza.appwidget.people.action.ActionActivity_4x4_9;
import de.obdeza.appwidget.people.contacts.ContactProvider;

public class PeopleWidgetProvider_4x4_9 extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id is updated independently; an empty array does nothing.
		final int N = appWidgetIds.length;
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// A fresh adapter is opened and closed per id, so every removed widget's stored group is
		// deleted even when several are removed together.
		for (int i=0; i<appWidgetIds.length; i++) {
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.deleteGroup(appWidgetIds[i]);
			mDBAdapter.close();
		}
	}
	
	/**
	 * Left empty: adding the first instance or removing the last one needs no work beyond the
	 * per-id callbacks.
	 */
	@Override
	public void onEnabled(Context context) {
	}
	
	@Override
	public void onDisabled(Context context) {
	}
	
	/**
	 * Builds the view from scratch from the stored group each time; when the lookup yields null,
	 * the manager is never called and the widget keeps its previous content.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_4x4_9);
		
		DBAdapter mDBAdapter = new DBAdapter(context);
		// The adapter stays open only for the group lookup and is closed before the views and
		// contact data are filled in.
		mDBAdapter.open();
		Group group = Group.getGroup(context, appWidgetId);
		mDBAdapter.close();
		
		if (group != null) {
			views.setTextViewText(R.id.appwidget_title_4x4_9, group.getTitle());
			// Create an Intent to launch Settings Dialog
			Intent settingsIntent = new Intent(context, ActionActivity_4x4_9.class);
			// The widget id and START_CONFIG are extras only this intent carries; item intents
			// send contact and action data to the same activity class.
			settingsIntent.putExtra("START_CONFIG", 1);
			settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			settingsIntent.putExtra("VIBRATE", group.getVibrateOnKeypress());
			
			// Request code is widgetId*100, slot 0 of the item codes below, so each widget gets its
			// own settings PendingIntent and none equals another widget's item code.
			// FLAG_CANCEL_CURRENT replaces any earlier one, so the new extras take effect.
			PendingIntent pendingSettingsIntent = PendingIntent.getActivity(context, appWidgetId*100, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.SettingsButton_4x4_9, pendingSettingsIntent);
			
			// Hide all items; the configured ones are made visible below
			views.setViewVisibility(R.id.people_item_01_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_02_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_03_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_04_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_05_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_06_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_07_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_08_4x4_9, View.INVISIBLE);
			views.setViewVisibility(R.id.people_item_09_4x4_9, View.INVISIBLE);
			
			// Items are applied in list order, so two items with the same position leave the later
			// one's name, images and click target in that slot.
			Iterator<PeopleItem> iterator = group.getPeopleItems().iterator();
			while (iterator.hasNext()) {
				PeopleItem item = iterator.next();
				
				// Set Contact Name
				String name = ContactProvider.getInstance().getContactName(context, item.getContactId());
				// getPosition must be 1 to 9 here, as every mapper returns 0 for any other value.
				views.setTextViewText(getPeopleItemContactNameId(item.getPosition()), name);
				// Set Contact Icon
				Bitmap bitmap = ContactProvider.getInstance().getContactBitmap(context, item.getContactId());
				// default_user_icon is used whenever the contact has no bitmap.
				if (bitmap != null) {
					views.setImageViewBitmap(getPeopleItemContactImageId(item.getPosition()), bitmap);
				} else {
					views.setImageViewResource(getPeopleItemContactImageId(item.getPosition()), R.drawable.default_user_icon);
				}
				// Set Action Icon
				if (item.getAction() == PeopleItem.ACTION_CALL) {
					views.setImageViewResource(getPeopleItemActionId(item.getPosition()), R.drawable.action_call);
				} else if (item.getAction() == PeopleItem.ACTION_VIEW) {
					views.setImageViewResource(getPeopleItemActionId(item.getPosition()), R.drawable.action_view);
				} else if (item.getAction() == PeopleItem.ACTION_MESSAGE) {
					views.setImageViewResource(getPeopleItemActionId(item.getPosition()), R.drawable.action_message);
				} else if (item.getAction() == PeopleItem.ACTION_MAIL) {
					views.setImageViewResource(getPeopleItemActionId(item.getPosition()), R.drawable.action_mail);
				} else if (item.getAction() == PeopleItem.ACTION_TALK) {
					views.setImageViewResource(getPeopleItemActionId(item.getPosition()), R.drawable.action_talk);
				}
				
				// Only slots that hold an item become visible again after all nine were hidden
				// above.
				views.setViewVisibility(getPeopleItemId(item.getPosition()), View.VISIBLE);

				// Create an Intent to launch the item's action
				Intent actionIntent = new Intent(context, ActionActivity_4x4_9.class);
				actionIntent.putExtra("CONTACT_ID", item.getContactId());
				actionIntent.putExtra("ACTION_ID", item.getAction());
				actionIntent.putExtra("ACTION_TARGET_ID", item.getActionTargetId());
				actionIntent.putExtra("VIBRATE", group.getVibrateOnKeypress());
				// Worked example: widget 7, position 9 gives 709, its settings code is 700, and
				// widget 8 begins at 800, so positions 1 to 9 stay apart. PendingIntent matching
				// ignores extras, so if two slots shared a code they would be one PendingIntent
				// and FLAG_CANCEL_CURRENT would cancel the earlier slot's click.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, (appWidgetId*100)+item.getPosition(), actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(getPeopleItemId(item.getPosition()), pendingIntent);
			}
			
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Maps a 1-based position to the slot's root view, the one hidden, shown and clicked;
	 * positions outside 1 to 9 return 0.
	 */
	public static int getPeopleItemId(int position) {
		if (position == 1) return R.id.people_item_01_4x4_9;
		if (position == 2) return R.id.people_item_02_4x4_9;
		if (position == 3) return R.id.people_item_03_4x4_9;
		if (position == 4) return R.id.people_item_04_4x4_9;
		if (position == 5) return R.id.people_item_05_4x4_9;
		if (position == 6) return R.id.people_item_06_4x4_9;
		if (position == 7) return R.id.people_item_07_4x4_9;
		if (position == 8) return R.id.people_item_08_4x4_9;
		if (position == 9) return R.id.people_item_09_4x4_9;
		return 0;
	}
	
	/**
	 * Same 1-to-9 mapping for the slot's contact photo view, returning 0 for any other position.
	 */
	public static int getPeopleItemContactImageId(int position) {
		if (position == 1) return R.id.PeopleItemContactImage01_4x4_9;
		if (position == 2) return R.id.PeopleItemContactImage02_4x4_9;
		if (position == 3) return R.id.PeopleItemContactImage03_4x4_9;
		if (position == 4) return R.id.PeopleItemContactImage04_4x4_9;
		if (position == 5) return R.id.PeopleItemContactImage05_4x4_9;
		if (position == 6) return R.id.PeopleItemContactImage06_4x4_9;
		if (position == 7) return R.id.PeopleItemContactImage07_4x4_9;
		if (position == 8) return R.id.PeopleItemContactImage08_4x4_9;
		if (position == 9) return R.id.PeopleItemContactImage09_4x4_9;
		return 0;
	}
	
	/**
	 * Same 1-to-9 mapping for the slot's action icon view, returning 0 for any other position.
	 */
	public static int getPeopleItemActionId(int position) {
		if (position == 1) return R.id.PeopleItemAction01_4x4_9;
		if (position == 2) return R.id.PeopleItemAction02_4x4_9;
		if (position == 3) return R.id.PeopleItemAction03_4x4_9;
		if (position == 4) return R.id.PeopleItemAction04_4x4_9;
		if (position == 5) return R.id.PeopleItemAction05_4x4_9;
		if (position == 6) return R.id.PeopleItemAction06_4x4_9;
		if (position == 7) return R.id.PeopleItemAction07_4x4_9;
		if (position == 8) return R.id.PeopleItemAction08_4x4_9;
		if (position == 9) return R.id.PeopleItemAction09_4x4_9;
		return 0;
	}
	
	/**
	 * Same 1-to-9 mapping for the slot's contact name view, returning 0 for any other position.
	 */
	public static int getPeopleItemContactNameId(int position) {
		if (position == 1) return R.id.PeopleItemContactName01_4x4_9;
		if (position == 2) return R.id.PeopleItemContactName02_4x4_9;
		if (position == 3) return R.id.PeopleItemContactName03_4x4_9;
		if (position == 4) return R.id.PeopleItemContactName04_4x4_9;
		if (position == 5) return R.id.PeopleItemContactName05_4x4_9;
		if (position == 6) return R.id.PeopleItemContactName06_4x4_9;
		if (position == 7) return R.id.PeopleItemContactName07_4x4_9;
		if (position == 8) return R.id.PeopleItemContactName08_4x4_9;
		if (position == 9) return R.id.PeopleItemContactName09_4x4_9;
		return 0;
	}
}
