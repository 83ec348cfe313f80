/*
 * Describes a single widget entry: a contact, the action to launch for it, the id of that action's
 * target, its group and its position. mId mirrors the peoples row id and stays 0 until
 * DBAdapter.addNewPeopleItem or getPeopleItems sets it. When items are loaded, ACTION_VIEW entries
 * are checked by contact id, and all other actions are checked by their target id.
 */
package de.obdeza.appwidget.people;

import android.content.Context;

public class PeopleItem
{
	public static final int ACTION_TALK = 0;
	public static final int ACTION_MESSAGE = 1;
	public static final int ACTION_CALL = 2;
	public static final int ACTION_MAIL = 3;
	/**
	 * DBAdapter treats this action value specially when it checks whether stored entries still
	 * exist.
	 */
	public static final int ACTION_VIEW = 4;

	// number in a phone book:	
	private long mContactId;
	
	private int mAction;
	
	private int mGroupId;
	
	private int mId;
	
	// Position in group:
	private int mPosition;

	// This Id used for mail or phone number
	private long mActionTargetId;
		
	public PeopleItem(long fContactId, int fPosition, int fAction, long actionTargetId)
	{
		mContactId = fContactId;
		mPosition  = fPosition;
		mAction = fAction;
		mActionTargetId = actionTargetId;
	}
	
	/**
	 * Writes the current fields to the row whose id is mId, opening and closing the database for
	 * this one call.
	 */
	public void update(Context context)
	{
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.updatePeopleItem(this);
		db.close();
	}
	
	public long getActionTargetId()
	{
		return mActionTargetId;
	}

	/**
	 * Takes an int that is widened into the long field, so target ids beyond the int range cannot
	 * be set here.
	 */
	public void setActionTargetId(int actionTargetId)
	{
		this.mActionTargetId = actionTargetId;
	}
		
	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public long getContactId()
	{
		return mContactId;
	}

	public void setContactId(int contactId)
	{
		this.mContactId = contactId;
	}

	public int getAction()
	{
		return mAction;
	}

	public void setAction(int action)
	{
		this.mAction = action;
	}

	public int getGroupId()
	{
		return mGroupId;
	}

	public void setGroupId(int groupId)
	{
		this.mGroupId = groupId;
	}

	public int getPosition()
	{
		return mPosition;
	}

	public void setPosition(int position)
	{
		this.mPosition = position;
	}

}
