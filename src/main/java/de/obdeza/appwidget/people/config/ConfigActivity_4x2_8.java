/*
 * Configuration screen for one app widget with eight contact slots, numbered 1 to 8. onCreate
 * reads the widget id and the vibrate flag, loads that widget's Group, then calls updateView,
 * which redraws the slots through fillData and pushes the change to the widget. Tapping an empty
 * slot starts a contact pick, then an action selection; both results arrive in onActivityResult,
 * which ends in createContact. Tapping a filled slot opens a dialog to delete or move the item.
 * Moving rebinds every slot as a target until performPositionChange runs and updateView restores
 * the normal listeners.
 */
package de.obdeza.appwidget.people.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import de.obdeza.appwidget.people.DBAdapter;
import de.obdeza.appwidget.people.Group;
import de.obdeza.appwidget.people.PeopleItem;
import de.obdeza.appwidget.people.PeopleWidgetProvider_4x2_8;
import de.obdeza.appwidget.people.R;
import de.obdeza.appwidget.people.contacts.ContactProvider;

import java.util.ArrayList;

public class ConfigActivity_4x2_8 extends Activity {
	
	/**
	 * Of these keys, this screen reads KEY_VIBRATE from its own intent, sends KEY_CONTACT_ID to
	 * ActionSelectionActivity and reads KEY_ACTION_ID and KEY_ACTION_TARGET_ID back from its
	 * result.
	 */
	public static final String KEY_WIDGET_ID = "WIDGET_ID";
	public static final String KEY_CONTACT_ID = "CONTACT_ID";
	public static final String KEY_START_CONFIG = "START_CONFIG";
	public static final String KEY_ACTION_ID = "ACTION_ID";
	public static final String KEY_ACTION_TARGET_ID = "ACTION_TARGET_ID";
	public static final String KEY_VIBRATE = "VIBRATE";
	
	/**
	 * Request codes let onActivityResult tell the two results apart; KEY_DIALOG_EDIT is a dialog
	 * id, a separate namespace, so sharing the value 0 causes no clash.
	 */
	private static final int KEY_PICK_CONTACT = 0;
	private static final int KEY_SELECT_ACTION = 1;
	private static final int KEY_DIALOG_EDIT = 0;
	
	/**
	 * Only the value 1 enables the short tap vibration.
	 */
	private int vibrate = 0;
	private Group group;
	private int mWidgetId;
	/**
	 * A pending add is built from these four fields across two activity results; -1 means not
	 * chosen yet.
	 */
	private int currentPositionSelection = -1;
	private long currentContactId = -1;
	private int currentContactAction = -1;
	private long currentContactActionTarget = -1;
	/**
	 * Set when a filled slot is tapped and read later by the delete and move paths of the edit
	 * dialog.
	 */
	private PeopleItem selectedContactForEditing = null;
	/**
	 * The slot, 1 to 8, tapped as the destination of a move.
	 */
	private int positionChangeTarget = -1;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		vibrate = getIntent().getIntExtra(KEY_VIBRATE, 0);
		vibrate();
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Find the widget id from the intent. 
	    Intent intent = getIntent();
	    // The default -1 marks a launch without a widget id.
	    mWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	    
	    // If they gave us an intent without the widget id, just bail.
	    if (mWidgetId == -1) {
	    	finish();
	    	return;
	    }
	    
	    // Success is reported before any interaction, so the result stays RESULT_OK however the
	    // screen is later closed, including the back-key fade-out.
	    setResult(RESULT_OK);
		      
	    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
		
		setContentView(R.layout.appwidget_config_4x2_8);
		findViewById(R.id.RootFrameLayout_4x2_8).startAnimation(anim);
		
		loadGroup();
		updateView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The back key is consumed and finish is deferred until the 500 ms fade-out ends; other
    	// keys return false without calling super.
    	boolean result = false;
    	// Fade out and close on back key
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					finish();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
					
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
					
				}
			});
			findViewById(R.id.RootFrameLayout_4x2_8).startAnimation(anim);
			result = true;
		}
		
		return result;
    }
	
	/*
	 * Loads data from db
	 */
	private void loadGroup() {
		// Open db
		DBAdapter mDBAdapter = new DBAdapter(this);
		// The database is opened only around Group.getGroup; a null group makes fillData leave the
		// layout untouched.
		mDBAdapter.open();
		
		// Load group
		group = Group.getGroup(this, mWidgetId);
		
		// Close db
		mDBAdapter.close();
	}
	
	/*
	 * Fill Up the people items
	 */
	private void fillData() {
		// With no group, titles, images and listeners stay as the layout defines them.
		if (group != null) {
			// Set the title
			((TextView)findViewById(R.id.appwidget_title_4x2_8)).setText(group.getTitle());
			
			// Create List of free items
			ArrayList<Integer> freeItems = new ArrayList<Integer>();
			// Start with all eight slot numbers and remove each occupied position below; items at
			// 2 and 5 leave [1, 3, 4, 6, 7, 8] as placeholders.
			freeItems.add(new Integer(1));
			freeItems.add(new Integer(2));
			freeItems.add(new Integer(3));
			freeItems.add(new Integer(4));
			freeItems.add(new Integer(5));
			freeItems.add(new Integer(6));
			freeItems.add(new Integer(7));
			freeItems.add(new Integer(8));
			
			// Fill Up People Items
			for (final PeopleItem item:group.getPeopleItems()) {
				// Passing an Integer object selects remove(Object), which removes by value;
				// remove(int) would remove by index instead.
				freeItems.remove(new Integer(item.getPosition()));
				// Set Name
				String name = ContactProvider.getInstance().getContactName(this, item.getContactId());
				((TextView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemContactNameId(item.getPosition()))).setText(name);
				
				// Set contact image
				Bitmap bitmap = ContactProvider.getInstance().getContactBitmap(this, item.getContactId());
				// Contacts without a photo get the default user icon.
				if (bitmap != null) { 
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemContactImageId(item.getPosition()))).setImageBitmap(bitmap); 
				} else {
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemContactImageId(item.getPosition()))).setImageResource(R.drawable.default_user_icon);
				}
			
				// Set action icon
				if (item.getAction() == PeopleItem.ACTION_CALL) {
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_call);
				} else if (item.getAction() == PeopleItem.ACTION_VIEW) {
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_view);
				} else if (item.getAction() == PeopleItem.ACTION_MESSAGE) {
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_message);
				} else if (item.getAction() == PeopleItem.ACTION_MAIL) {
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_mail);
				} else if (item.getAction() == PeopleItem.ACTION_TALK) {
					((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_talk);
				}
				
				// Set ClickListener
				findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemId(item.getPosition())).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						// The dialog is created once and reused, so it reads this field at click
						// time rather than being bound to one item.
						selectedContactForEditing = item;
						showDialog(KEY_DIALOG_EDIT);
					}
				});
			}
			
			// Show free items as placeholders for new contacts
			for (final Integer i : freeItems) {
				// The placeholder clears the action image and sets a new listener, so a slot freed
				// by a delete or move shows no stale icon. It also drops any move-mode listener.
				findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemId(i)).setVisibility(View.VISIBLE);
				((TextView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemContactNameId(i))).setText(R.string.new_item);
				((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemContactImageId(i))).setImageResource(R.drawable.create_contact);
				((ImageView)findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemActionId(i))).setImageBitmap(null);
				
				// Set Listener
				findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemId(i)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						// Remember the target slot, then let the system contact picker choose a
						// contact.
						currentPositionSelection = i;
						Intent intent = new Intent(Intent.ACTION_PICK, ContactProvider.getInstance().getContactContentUri());
						startActivityForResult(intent, KEY_PICK_CONTACT);
					}
				});
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Switch on request code
		switch (requestCode) {
			// contact pick result
			case KEY_PICK_CONTACT: {
				// Chek that a contact was selected
				if (resultCode == RESULT_OK) {
					// Get the result
					currentContactId = new Long(data.getData().toString().substring(data.getData().toString().lastIndexOf("/") + 1));
					// Send intent for action selection
					Intent selectionIntent = new Intent(this, ActionSelectionActivity.class);
					// The id above comes from the last path segment of the returned URI, so
					// ".../contacts/42" gives 42. It goes to ActionSelectionActivity, whose result
					// returns as KEY_SELECT_ACTION.
					selectionIntent.putExtra(KEY_CONTACT_ID, currentContactId);
					startActivityForResult(selectionIntent, KEY_SELECT_ACTION);
				} else {
					// A cancelled pick clears all pending state so the next add starts clean.
					currentPositionSelection = -1;
					currentContactId = -1;
					currentContactAction = -1;
					currentContactActionTarget = -1;
				}
				break;
			}
			// Action selection result
			case KEY_SELECT_ACTION: {
				// Check that an action was selected
				if (resultCode == RESULT_OK) {
					// Get selection data
					currentContactAction = data.getExtras().getInt(KEY_ACTION_ID);
					// Bundle.getLong returns 0 when the extra is absent.
					currentContactActionTarget = data.getExtras().getLong(KEY_ACTION_TARGET_ID);
					// Create contact
					createContact();
				} else {
					currentPositionSelection = -1;
					currentContactId = -1;
					currentContactAction = -1;
					currentContactActionTarget = -1;
				}
				break;
			}
		}
	}

	/**
	 * Combines the slot, contact, action and target gathered across both results into one item,
	 * saves it through the group and redraws.
	 */
	private void createContact() {
		// Create PeopleItem
		PeopleItem item = new PeopleItem(currentContactId, currentPositionSelection, currentContactAction, currentContactActionTarget);
		// Add PeopleItem
		group.addPeopleItem(this, item);
		// Update Views
		updateView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Option index 0 is "change position" and 1 is "delete", matching the order of the items
	    // array.
	    if (id == KEY_DIALOG_EDIT) {
	    	final CharSequence[] items = {getResources().getString(R.string.change_position), getResources().getString(R.string.delete_contact)};

	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(getResources().getString(R.string.select_action));
	    	builder.setItems(items, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	    	if (item == 1) {
	    	    		// After removal the selection is cleared and the redraw turns the freed
	    	    		// slot into a placeholder.
	    	    		group.removePeopleItem(ConfigActivity_4x2_8.this, selectedContactForEditing);
	   	    			selectedContactForEditing = null;
	    	    		updateView();
	    	    	} else if (item == 0) {
	    	    		startPositionChange();
	    	    	}
	    	    }
	    	});
	    	// Activity keeps this managed dialog for the id, so later showDialog calls reuse it.
	    	dialog = builder.create();
	    } else {
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
	/**
	 * Refreshes the config view and the app widget
	 */
	private void updateView() {
		// Fill up data
		fillData();
		
		// Get appWidgetManager
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		// Update appWidget
		PeopleWidgetProvider_4x2_8.updateAppWidget(this, appWidgetManager, mWidgetId);
	}
	
	/**
	 * A 30 ms pulse through the system vibrator service, only when the flag is 1.
	 */
	private void vibrate() {
		if (vibrate == 1) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(30);
		}
	}
	
	/**
	 * Highlights all eight slots and replaces every listener, empty slots included, so any slot
	 * can be the target. The next updateView reinstalls the normal listeners.
	 */
	private void startPositionChange() {
		highlightEntries();
		// Let every slot act as a target position
		for (int i = 1; i < 9; i++) {
			final int tmp = i;
			findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemId(i)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vibrate();
					positionChangeTarget = tmp;
					performPositionChange();
				}
			});
		}
	}
	
	/**
	 * If another item holds the target, the two swap positions. For example, selected at 3 and
	 * target 6 puts the other item at 3 and the selected one at 6, and both are saved. Tapping the
	 * selected item's own slot changes nothing. Each path unhighlights and redraws.
	 */
	private void performPositionChange() {
		for (PeopleItem item:group.getPeopleItems()) {
			if (item.getPosition() == positionChangeTarget) {
				if (!selectedContactForEditing.equals(item)) {
					item.setPosition(selectedContactForEditing.getPosition());
					selectedContactForEditing.setPosition(positionChangeTarget);
					item.update(this);
					selectedContactForEditing.update(this);
					unHighlightEntries();
					updateView();
				} else {
					unHighlightEntries();
					updateView();
				}
				return;
			}
		}
		// No item holds the target, so the selected item simply moves and its old slot becomes a
		// placeholder on redraw.
		selectedContactForEditing.setPosition(positionChangeTarget);
		selectedContactForEditing.update(this);
		unHighlightEntries();
		updateView();
	}
	
	private void highlightEntries() {
		// Slots run from 1 to 8, hence i < 9.
		for (int i = 1; i < 9; i++) {
			findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemId(i)).setBackgroundResource(R.drawable.people_item_background_highlighted);
		}
	}
	
	private void unHighlightEntries() {
		for (int i = 1; i < 9; i++) {
			findViewById(PeopleWidgetProvider_4x2_8.getPeopleItemId(i)).setBackgroundResource(R.drawable.people_item_background_drawable);
		}
	}
}
