/*
 * Handles a tap forwarded from a widget and closes as soon as the tap has been handled. On each
 * resume it reads the launching intent: VIBRATE gives a 30 ms buzz, START_CONFIG of 1 reopens
 * ConfigActivity_4x4_9 with the same extras, and otherwise ACTION_ID selects a call, view,
 * message, mail or chat for CONTACT_ID, with ACTION_TARGET_ID choosing which number, address or
 * chat name ContactProvider returns. A null lookup result leads to an error toast. Launches go
 * through the overridden startActivity, and the activity finishes after whichever branch ran.
 */
package de.obdeza.appwidget.people.action;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.widget.Toast;

import de.obdeza.appwidget.people.PeopleItem;
import de.obdeza.appwidget.people.R;
import de.obdeza.appwidget.people.config.ConfigActivity_4x4_9;
import de.obdeza.appwidget.people.contacts.ContactProvider;

public class ActionActivity_4x4_9 extends Activity 
{
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		// Called before any content is set, as the framework requires; no layout is ever set here,
		// and all the work happens in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void onResume()
	{
		super.onResume();

		
		// Only the value 1 triggers vibration; an absent extra reads as 0.
		int vibrateShort = getIntent().getIntExtra("VIBRATE", 0/*default if cannot find key*/);
		if(vibrateShort == 1)
		{
			// Get instance of Vibrator from current Context
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// Vibrate for 30 milliseconds
			v.vibrate(30);
			
		}
		
		long contactId;
		int action;
		long actionTarget;

		// -1 marks a missing extra; contact and action are checked against it below, and
		// actionTarget is forwarded to ContactProvider as is.
		contactId = getIntent().getLongExtra("CONTACT_ID", -1/*default if cannot find key*/);
		action = getIntent().getIntExtra("ACTION_ID", -1/*default if cannot find key*/);
		actionTarget = getIntent().getLongExtra("ACTION_TARGET_ID", -1/*default if cannot find key*/);
		
		int startConfig = getIntent().getIntExtra("START_CONFIG", -1/*default if cannot find key*/);
		// Checked first, so a config request wins over any contact action carried in the same
		// intent.
		if(startConfig == 1)
		{
			Intent i = new Intent(this, ConfigActivity_4x4_9.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			// Forwards all incoming extras, so the config activity sees the same widget data.
			i.putExtras(getIntent());
			
			startActivity(i);
		}

		else if (contactId != -1 && action != -1)
		{
			// Only entered when CONTACT_ID and ACTION_ID were both present; an unknown action id
			// falls through every branch and nothing is launched.
			if( action == PeopleItem.ACTION_CALL )
			{
				
				String phoneNr = ContactProvider.getInstance().getPhoneNumber(this, contactId, actionTarget);
				if( phoneNr != null )
				{
					// Uri.encode escapes characters such as + and spaces, e.g. "+1 555" becomes
					// tel:%2B1%20555; ACTION_CALL dials immediately.
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNr)));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			    	startActivity(i);
				}
				else
				{
					Toast.makeText(this, R.string.error_execute_action, 2000 /*2 second*/).show();
				}
			}
			else if ( action == PeopleItem.ACTION_VIEW )
			{
                            // Uses only the contact id, appended to the provider's contact URI;
                            // actionTarget plays no part here.
                            Intent i = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId( ContactProvider.getInstance().getContactContentUri(), contactId ));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(i);
			}
			else if ( action == PeopleItem.ACTION_MESSAGE )
			{	
				String phoneNr = ContactProvider.getInstance().getPhoneNumber(this, contactId, actionTarget);
				if( phoneNr != null )
				{
                                    // The number goes in the address extra rather than in a URI,
                                    // and the mms-sms type routes the intent to a messaging app.
                                    Intent messageIntent = new Intent(Intent.ACTION_VIEW);
                                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                    messageIntent.putExtra("address", phoneNr);
                                    messageIntent.setType("vnd.android-dir/mms-sms");
                                    startActivity(messageIntent);
				}
				else
				{
					Toast.makeText(this, R.string.error_execute_action, 2000 /*2 second*/).show();
				}
			}
			else if (action == PeopleItem.ACTION_MAIL )
			{		
				String emailAddress = ContactProvider.getInstance().getEMail(this, contactId, actionTarget);
				if( emailAddress != null )
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + Uri.encode(emailAddress)));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			    	startActivity(i);
				}
				else
				{
					Toast.makeText(this, R.string.error_execute_action, 2000 /*2 second*/).show();
				}
			}
			else if (action == PeopleItem.ACTION_TALK )
			{
				String imName = ContactProvider.getInstance().getIMName(this, contactId, actionTarget);
				if( imName != null )
				{
					Uri.Builder b = new Uri.Builder();
					b.scheme("imto");
					b.authority("gtalk");
					b.appendPath(imName);

					Intent i = new Intent( Intent.ACTION_SENDTO, b.build());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					startActivity(i);
				}
				else
				{
					Toast.makeText(this, R.string.error_execute_action, 2000 /*2 second*/).show();
				}
			}
		}
		
		// Reached after any branch, whether it launched, toasted or did nothing, so the activity
		// is closed immediately.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Wraps every launch made by onResume; any exception, for example when no app handles the
	 * intent, becomes a long toast instead of a crash, and finish() still runs.
	 */
	public void startActivity(Intent intent)
	{
		try
		{
			super.startActivity(intent);
		}
		catch (Exception e)
		{
			String error = getString(R.string.error_start_activity);
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();	
		}	
	}
}
