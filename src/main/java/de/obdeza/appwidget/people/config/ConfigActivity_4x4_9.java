/*
 * Configures a nine-slot people widget: it reads the widget id from the launching intent, loads
 * that widget's group, and draws slots 1 to 9 from it. Tapping an empty slot opens a contact
 * picker and then ActionSelectionActivity, and the results become a new PeopleItem in that slot.
 * Tapping a filled slot opens a dialog that deletes the item or moves it to another slot. These
 * steps pass state through fields set in one callback and read in a later one, and every change
 * ends in updateView, which redraws the slots and then refreshes the home screen widget.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.obdeza.appwidget.people.DBAdapter;
import de.obdeza.appwidget.people.Group;
import de.obdeza.appwidget.people.PeopleItem;
import de.obdeza.appwidget.people.PeopleWidgetProvider_4x4_9;
import de.obdeza.appwidget.people.R;
import de.obdeza.appwidget.people.contacts.ContactProvider;

import java.util.ArrayList;

public class ConfigActivity_4x4_9 extends Activity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the contact pick
	 * comes first and its success starts the action selection.
	 */
	private static final int KEY_PICK_CONTACT = 0;
	private static final int KEY_SELECT_ACTION = 1;
	
	/**
	 * Dialog id passed to showDialog and checked in onCreateDialog.
	 */
	private static final int KEY_DIALOG_EDIT = 0;
	
	/**
	 * Intent extra keys; KEY_CONTACT_ID is sent to ActionSelectionActivity, and KEY_ACTION_ID and
	 * KEY_ACTION_TARGET_ID are read back from its result.
	 */
	public static final String KEY_WIDGET_ID = "WIDGET_ID";
	public static final String KEY_START_CONFIG = "START_CONFIG";
	public static final String KEY_VIBRATE = "VIBRATE";
	public static final String KEY_CONTACT_ID = "CONTACT_ID";
	public static final String KEY_ACTION_ID = "ACTION_ID";
	public static final String KEY_ACTION_TARGET_ID = "ACTION_TARGET_ID";
		
	/**
	 * Only the value 1 turns on the short vibration on taps; it comes from the KEY_VIBRATE extra.
	 */
	private int vibrate = 0;
	/**
	 * These fields hold a pending new item (slot 1 to 9, contact, action, target) across the two
	 * activity results; -1 means unset, and all four are reset when either step is cancelled.
	 */
	private int currentPositionSelection = -1;	
	private long currentContactId = -1;	
	private int currentContactAction = -1;
	private long currentContactActionTarget = -1;	
	/**
	 * Item whose tile was tapped; both delete and position change act on it.
	 */
	private PeopleItem selectedContactForEditing = null;
	/**
	 * Slot tapped while in move mode.
	 */
	private int positionChangeTarget = -1;
		
	private int mWidgetId;
	private Group group;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);

	    // Must be read before the vibrate call below, which checks this field.
	    vibrate = getIntent().getIntExtra(KEY_VIBRATE, 0);
	    
	    vibrate();
	    
	    // Has to come before setContentView, since window features must be requested before
	    // content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    mWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

	    // If they gave us an intent without the widget id, just bail.
	    if (mWidgetId == -1) {
	    	finish();
	    	return;
	    }

	    // The result is set to OK up front, so leaving with the back key still reports success to
	    // the widget host.
	    setResult(RESULT_OK);
	    
	    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1);
    	fadeInAnimation.setDuration(500);
    	
	    setContentView(R.layout.appwidget_config_4x4_9);
	    findViewById(R.id.appwidget_root_linear_layout_4x4_9).startAnimation(fadeInAnimation);
	
	    // The group must be loaded first; fillData draws nothing while it is null.
	    loadGroup();
	    
	    updateView();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here; any other key returns false without calling super.
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0.0f);
	    	fadeOutAnimation.setDuration(500);
	    	// finish is deferred to the end of the fade so the animation is seen.
	    	fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationEnd(Animation animation) {
					finish();
				}
			});
	    	findViewById(R.id.appwidget_root_linear_layout_4x4_9).startAnimation(fadeOutAnimation);
			
	    	result = true;
		}
		
		return result;
	}
		
	private void loadGroup() {
		// The database is opened before reading the group and closed right after.
		DBAdapter mDBAdapter = new DBAdapter(this);
	    mDBAdapter.open();

	    group = Group.getGroup(this, mWidgetId);
		
	    mDBAdapter.close();
	}
	
	/**
	 * Rebinds every tile's click listener on each call, which also replaces the move listeners set
	 * by startPositionChange.
	 */
	private void fillData() {
		
		if (group != null) {
			
			((TextView) findViewById(R.id.appwidget_title_4x4_9)).setText(group.getTitle());
			
			// Starts with all nine slots and removes each stored item's position, leaving the free
			// ones; items at 2 and 5 leave 1, 3, 4, 6, 7, 8 and 9.
			ArrayList<Integer> freeItems = new ArrayList<Integer>();
			freeItems.add(new Integer(1));
			freeItems.add(new Integer(2));
			freeItems.add(new Integer(3));
			freeItems.add(new Integer(4));
			freeItems.add(new Integer(5));
			freeItems.add(new Integer(6));
			freeItems.add(new Integer(7));
			freeItems.add(new Integer(8));
			freeItems.add(new Integer(9));
			
			for (final PeopleItem item : group.getPeopleItems()) {
			
				// Boxing the position selects remove(Object), so the value is removed rather than
				// the element at that index.
				freeItems.remove(new Integer(item.getPosition()));
				
				String contactName = ContactProvider.getInstance().getContactName(this, item.getContactId());				
				((TextView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemContactNameId(item.getPosition()))).setText(contactName);
				
				Bitmap contactBitmap = ContactProvider.getInstance().getContactBitmap(this, item.getContactId());
				
				// Contacts without a photo get the default icon.
				if (contactBitmap != null) {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemContactImageId(item.getPosition()))).setImageBitmap(contactBitmap);
				} else {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemContactImageId(item.getPosition()))).setImageResource(R.drawable.default_user_icon);
				}
				
				// Action ids: 2 call, 4 view contact, 1 message, 3 mail, 0 voice
				if (item.getAction() == PeopleItem.ACTION_CALL) {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_call);
				} else if (item.getAction() == PeopleItem.ACTION_VIEW) {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_view);
				} else if (item.getAction() == PeopleItem.ACTION_MESSAGE) {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_message);
				} else if (item.getAction() == PeopleItem.ACTION_MAIL) {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_mail);
				} else if (item.getAction() == PeopleItem.ACTION_TALK) {
					((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemActionId(item.getPosition()))).setImageResource(R.drawable.action_talk);
				}
								
				// The captured item is what the edit dialog later acts on.
				final FrameLayout contactFrameLayout = (FrameLayout) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemId(item.getPosition()));
					
				contactFrameLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							vibrate();
							selectedContactForEditing = item;
							showDialog(KEY_DIALOG_EDIT);															
						}
					});
			}
			
			for (final Integer i : freeItems) {
				
				final FrameLayout contactFrameLayout = (FrameLayout) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemId(i));
				contactFrameLayout.setVisibility(View.VISIBLE);
				
				((TextView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemContactNameId(i))).setText(R.string.new_item);
				((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemContactImageId(i))).setImageResource(R.drawable.create_contact);
				((ImageView) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemActionId(i))).setImageBitmap(null);
				
				contactFrameLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							vibrate();
							// Remembered until createContact, after both the contact pick and the
							// action selection return.
							currentPositionSelection = i;
							
							Intent intent = new Intent(Intent.ACTION_PICK, ContactProvider.getInstance().getContactContentUri());
							startActivityForResult(intent, KEY_PICK_CONTACT);
						}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent intent) {
	    super.onActivityResult(reqCode, resultCode, intent);
	    
	    switch (reqCode) {
		    	case (KEY_PICK_CONTACT):
		    		if (resultCode == Activity.RESULT_OK) {
		    			// The contact id is the last path segment of the returned URI, so a URI
		    			// ending in "/42" gives 42.
		    			currentContactId = new Long(intent.getData().toString().substring(intent.getData().toString().lastIndexOf("/") + 1));		    		
		    			Intent actionSelection = new Intent(this, ActionSelectionActivity.class);
		    			actionSelection.putExtra(KEY_CONTACT_ID, currentContactId);
		    			startActivityForResult(actionSelection, KEY_SELECT_ACTION);
		    		} else {
		    			currentPositionSelection = -1;	
		    			currentContactId = -1;
		    			currentContactAction = -1;
		    			currentContactActionTarget = -1;	
		    		}
		    		break;
		    	case (KEY_SELECT_ACTION):
		    		if (resultCode == Activity.RESULT_OK) {
		    			// Action and target come back as extras from ActionSelectionActivity.
		    			currentContactAction = intent.getExtras().getInt(KEY_ACTION_ID);
		    			currentContactActionTarget = intent.getExtras().getLong(KEY_ACTION_TARGET_ID);
		    			createContact();
		    		} else {
		    			currentPositionSelection = -1;	
		    			currentContactId = -1;
		    			currentContactAction = -1;
		    			currentContactActionTarget = -1;	
		    		}
	    }
	}
	
	private void createContact() {
		// Combines the four fields gathered across the pick and action steps.
		PeopleItem newPeopleItem = new PeopleItem(currentContactId, currentPositionSelection, currentContactAction, currentContactActionTarget);
		group.addPeopleItem(this, newPeopleItem);		
		updateView();
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		if (id==KEY_DIALOG_EDIT) {
			
			final CharSequence[] items = {getResources().getString(R.string.change_position), getResources().getString(R.string.delete_contact)};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.select_action));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        
			    	// Indexes follow the items array: 0 changes position, 1 deletes.
			    	if (item == 1) {
			    		group.removePeopleItem(ConfigActivity_4x4_9.this, selectedContactForEditing);
			    		selectedContactForEditing = null;
			    		updateView();
			    	} else if (item == 0) {
			    		startPositionChange();
			    	}
			    }
			});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}	

	/**
	 * Redraws this screen first, then pushes the same group to the home screen widget.
	 */
	private void updateView() {
		
		fillData();
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		PeopleWidgetProvider_4x4_9.updateAppWidget(this, appWidgetManager, mWidgetId);
	}
	
	private void vibrate() {
		if (vibrate == 1) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(30);
		}
	}
	
	/**
	 * Enters move mode: all nine tiles are highlighted and their listeners replaced so the next
	 * tap picks the target; the updateView after the move restores the normal listeners.
	 */
	private void startPositionChange() {
		
		highlightEntries();
		
		for (int i = 1; i<10; i++) {
			// Copied to a final local so the listener captures this slot's number.
			final int tmp = i;
			final FrameLayout contactFrameLayout = (FrameLayout) findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemId(i));
		
			contactFrameLayout.setOnClickListener(new View.OnClickListener() {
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
	 * If the target slot holds another item, the two swap positions and both are saved; tapping
	 * the item's own slot changes nothing; otherwise the item simply moves. For example, moving
	 * the item at 3 to an occupied 7 puts the other item at 3 and this one at 7.
	 */
	private void performPositionChange() {
		
		for (PeopleItem item : group.getPeopleItems()) {
						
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
				// Returning here skips the empty-slot move below.
				return;				
			} 
		}
		
		// No item holds the target slot, so the edited item moves into it.
		selectedContactForEditing.setPosition(positionChangeTarget);	
		selectedContactForEditing.update(this);
		unHighlightEntries();
		updateView();
	}
	
	private void highlightEntries() {
		// Covers slots 1 to 9, the same numbering used for item positions.
		for (int i = 1; i<10; i++) {
			findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemId(i)).setBackgroundResource(R.drawable.people_item_background_highlighted);
		}
	}
	
	private void unHighlightEntries() {
		for (int i = 1; i<10; i++) {
			findViewById(PeopleWidgetProvider_4x4_9.getPeopleItemId(i)).setBackgroundResource(R.drawable.people_item_background_drawable);
		}
	}
}
