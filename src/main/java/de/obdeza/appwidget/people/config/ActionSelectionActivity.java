/*
 * Lists the actions available for one contact and returns the chosen one to the caller. The
 * contact id comes from CONTACT_ID, or -1 when missing, and is handed to ActionListAdapter; a tap
 * sends back ACTION_ID and ACTION_TARGET_ID, the keys the action activities read, and then closes
 * the activity.
 */
package de.obdeza.appwidget.people.config;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.obdeza.appwidget.people.R;

public class ActionSelectionActivity extends ListActivity 
{
	public void onCreate(Bundle icicle) 
	{
	        super.onCreate(icicle);

	        setContentView(R.layout.action_selection);
	        
	        long contactId = getIntent().getLongExtra("CONTACT_ID", -1/*default if cannot find key*/);
	        
	        ActionListAdapter adapter = new ActionListAdapter(this, contactId);
	        setListAdapter(adapter);
	}

    	public void onListItemClick(ListView l, View v, int position, long id) 
    	{
		ListItem item = (ListItem) getListView().getItemAtPosition(position);
		
		Intent resultValue = new Intent();
		resultValue.putExtra("ACTION_ID", item.getAction());
		resultValue.putExtra("ACTION_TARGET_ID", item.mActionTargetId );
			
		setResult(RESULT_OK, resultValue);
		finish();
    	}
}
