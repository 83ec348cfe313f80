/*
 * Supplies the actions a user can bind to one contact, for display in a ListView. The constructor
 * builds the list once: a fixed view-contact entry first, then phone, message, e-mail and chat
 * entries fetched from the ContactProvider singleton for that contact id. getView maps each
 * entry's action id to a title, an optional target line and an icon, reusing rows handed back by
 * the list.
 */
package de.obdeza.appwidget.people.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obdeza.appwidget.people.PeopleItem;
import de.obdeza.appwidget.people.R;
import de.obdeza.appwidget.people.contacts.ContactProvider;

import java.util.ArrayList;

public class ActionListAdapter extends BaseAdapter 
{

	/**
	 * Filled only by fillList from the constructor; getItem, getItemId and getView all index into
	 * it by position.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	Context mContext;
	long mContactId;
	
	public ActionListAdapter(Context context, long contactId) 
	{
		mContext = context;
		mContactId = contactId;
		fillList();
	}
	
	private void fillList()
	{
		ArrayList<ListItem> tmp;
		
		// Always at position 0, with empty target text and -1 as its last argument, since viewing
		// needs no number, address or chat name.
		items.add( new ListItem( PeopleItem.ACTION_VIEW, mContext.getString( R.string.view_contact ), "", -1 ) );
	
		tmp = ContactProvider.getInstance().getPhoneListItems(mContext, mContactId);
	
		// A null result skips that group, so a contact with no numbers still yields the view entry
		// plus whatever other groups exist.
		if( tmp != null )
			items.addAll(tmp);
		
		tmp = ContactProvider.getInstance().getMessageListItems(mContext, mContactId);

		if( tmp != null )
			items.addAll(tmp);
		
		tmp = ContactProvider.getInstance().getEMailListItems(mContext, mContactId);
		if( tmp != null )
			items.addAll(tmp);
		
		tmp = ContactProvider.getInstance().getTalkListItems(mContext, mContactId);
		if( tmp != null )
			items.addAll(tmp);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, because items carry no id of their own and this class fills
		// the list only once, in the constructor.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so a reused row may still show the previous item's text, icon and
        // target visibility; each branch below therefore sets all three.
        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.action_selection_list_item, null);
        }
        
        ListItem item = items.get(position);
        
        if(item.getAction() == PeopleItem.ACTION_CALL )
        {	
        	((TextView) convertView.findViewById(R.id.ActionNameTextView)).setText(item.getActionTitle());
        	((TextView) convertView.findViewById(R.id.ActionTargetTextView)).setText(item.getActionTarget());
        	// Visibility is reset explicitly because a recycled row may come from the view entry,
        	// where the target line was hidden.
        	convertView.findViewById(R.id.ActionTargetTextView).setVisibility(View.VISIBLE);

        	((ImageView) convertView.findViewById(R.id.ActionIconImageView)).setImageResource(R.drawable.action_call);

        } 
        else if (item.getAction() == PeopleItem.ACTION_VIEW )
        {
        	((TextView) convertView.findViewById(R.id.ActionNameTextView)).setText(item.getActionTitle());
        	((TextView) convertView.findViewById(R.id.ActionTargetTextView)).setText(null);
        	// The view entry has no target, so its line is cleared and removed from the layout
        	// rather than left as an empty gap.
        	convertView.findViewById(R.id.ActionTargetTextView).setVisibility(View.GONE);
        	
        	((ImageView) convertView.findViewById(R.id.ActionIconImageView)).setImageResource(R.drawable.action_view);
        	
        }
        
        else if (item.getAction() == PeopleItem.ACTION_MESSAGE )
        {
        	((TextView) convertView.findViewById(R.id.ActionNameTextView)).setText(item.getActionTitle());
        	((TextView) convertView.findViewById(R.id.ActionTargetTextView)).setText(item.getActionTarget());
        	convertView.findViewById(R.id.ActionTargetTextView).setVisibility(View.VISIBLE);
        	
        	((ImageView) convertView.findViewById(R.id.ActionIconImageView)).setImageResource(R.drawable.action_message);
        	
        }
        
        else if (item.getAction() == PeopleItem.ACTION_MAIL )
        {
        	((TextView) convertView.findViewById(R.id.ActionNameTextView)).setText(item.getActionTitle());
        	((TextView) convertView.findViewById(R.id.ActionTargetTextView)).setText(item.getActionTarget());
        	convertView.findViewById(R.id.ActionTargetTextView).setVisibility(View.VISIBLE);

        	((ImageView) convertView.findViewById(R.id.ActionIconImageView)).setImageResource(R.drawable.action_mail);        	
        }
        
        else if (item.getAction() == PeopleItem.ACTION_TALK )
        {
        	((TextView) convertView.findViewById(R.id.ActionNameTextView)).setText(item.getActionTitle());
        	((TextView) convertView.findViewById(R.id.ActionTargetTextView)).setText(item.getActionTarget());
        	convertView.findViewById(R.id.ActionTargetTextView).setVisibility(View.VISIBLE);
        	
        	((ImageView) convertView.findViewById(R.id.ActionIconImageView)).setImageResource(R.drawable.action_talk);
        	
        }
        
        return convertView;
	}
}
