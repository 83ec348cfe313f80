/*
 * Turns a tap forwarded from a widget into a single action and then closes itself. onResume reads
 * the launching intent's extras: an optional short vibration, then either a jump to
 * ConfigActivity_4x2_8 when START_CONFIG is 1, or a contact action chosen by ACTION_ID for
 * CONTACT_ID and ACTION_TARGET_ID. Call, message, mail and chat fetch their target through the
 * ContactProvider singleton and show a toast when it returns null, while viewing needs only the
 * contact id. Every launch goes through the overridden startActivity, and onResume closes the
 * activity after whichever branch ran.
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
import de.obdeza.appwidget.people.config.ConfigActivity_4x2_8;
import de.obdeza.appwidget.people.contacts.ContactProvider;

public class ActionActivity_4x2_8 extends Activity 
{
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		// Must come before any content is set; the activity never sets a layout and only hosts the
		// work done in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void onResume()
	{
		super.onResume();

		
		// A missing VIBRATE extra falls back to 0, so only an explicit 1 produces the 30 ms buzz.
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

		// All three ids fall back to -1 when absent; -1 is the sentinel tested below for contact
		// and action, while actionTarget goes to the lookups unchanged.
		contactId = getIntent().getLongExtra("CONTACT_ID", -1/*default if cannot find key*/);
		action = getIntent().getIntExtra("ACTION_ID", -1/*default if cannot find key*/);
		actionTarget = getIntent().getLongExtra("ACTION_TARGET_ID", -1/*default if cannot find key*/);
		
		int startConfig = getIntent().getIntExtra("START_CONFIG", -1/*default if cannot find key*/);
		// Config takes precedence: when START_CONFIG is 1, no contact action runs even if
		// CONTACT_ID and ACTION_ID are present.
		if(startConfig == 1)
		{
			Intent i = new Intent(this, ConfigActivity_4x2_8.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			// Copies every extra of the incoming intent, so the config screen receives the same
			// ids and flags this activity got.
			i.putExtras(getIntent());
			
			startActivity(i);
		}

		else if (contactId != -1 && action != -1)
		{
			// Reached only when both contact and action ids were supplied; an action id matching
			// none of the branches launches nothing, and the activity simply finishes.
			if( action == PeopleItem.ACTION_CALL )
			{
				
				String phoneNr = ContactProvider.getInstance().getPhoneNumber(this, contactId, actionTarget);
				if( phoneNr != null )
				{
					// The number is percent-encoded before the tel: URI is built, e.g. "+1 555"
					// becomes tel:%2B1%20555, so plus signs and spaces survive parsing;
					// ACTION_CALL places the call directly instead of opening the dialer.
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
                            // Viewing ignores actionTarget; the contact id is appended as the last
                            // path segment of the provider's contact URI.
                            Intent i = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId( ContactProvider.getInstance().getContactContentUri(), contactId ));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(i);
			}
			else if ( action == PeopleItem.ACTION_MESSAGE )
			{	
				String phoneNr = ContactProvider.getInstance().getPhoneNumber(this, contactId, actionTarget);
				if( phoneNr != null )
				{
                                    // No data URI is set: the number travels in the address extra,
                                    // and the vnd.android-dir/mms-sms type selects the messaging
                                    // app.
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
		
		// Runs after every branch, including the toast and no-op cases, so the activity closes
		// right after dispatching.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Overrides the framework method so every launch in onResume, the config screen included, is
	 * wrapped; any exception, such as no app handling the intent, is reported with a long toast
	 * and swallowed, so onResume still reaches finish().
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
