/*
 * Holds one widget's group in memory: its title, widget id, vibration flag, database row id and
 * list of people items. The static helpers and the add and remove methods each open a DBAdapter,
 * make one change and close it again, so the object and its rows change together. mId must be
 * filled in, through createGroup or getGroup, before addPeopleItem is called, because new items
 * store it as their group_id.
 */
package de.obdeza.appwidget.people;

import android.content.Context;

import java.util.ArrayList;

public class Group
{
	private String mTitle;
	private int mId, mVibrateOnKeypress;
	private int mWidgetId;
	/**
	 * Starts empty, so a new group has no items until some are added; setPeopleItems replaces this
	 * reference rather than copying the list.
	 */
	private ArrayList<PeopleItem> peopleItems = new ArrayList<PeopleItem>();

	public Group(int fWidgetId, String mTitle, int vibrateOnKeypress)
	{
		this.mTitle = mTitle;
		this.mWidgetId = fWidgetId;
		this.mVibrateOnKeypress = vibrateOnKeypress;
	}

	public static Group getGroup(Context context, int fWidgetId) 
	{
		DBAdapter db = new DBAdapter(context);
		db.open();
		// gr is null when no group row matches the widget id.
		Group gr = db.getGroup(fWidgetId);
		db.close();
		return gr;
	}
	
	public static Group createGroup(Context context, int fWidgetId, String mTitle, int vibrateOnKeypress) 
	{
		DBAdapter db = new DBAdapter(context);
		db.open();
		Group gr = new Group(fWidgetId, mTitle, vibrateOnKeypress);
		// DBAdapter.createGroup sets gr's id from the insert, so the returned object can be used
		// with addPeopleItem right away.
		db.createGroup(gr);
		db.close();
		return gr;
	}	
	
	public int getId()
	{
		return mId;
	}
	
	public void setId(int id)
	{
		this.mId = id;
	}
	
	public int getWidgetId()
	{
		return mWidgetId;
	}

	public void setWidgetId(int fWidgetId)
	{
		this.mWidgetId = fWidgetId;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public ArrayList<PeopleItem> getPeopleItems()
	{
		return peopleItems;
	}

	public void setPeopleItems(ArrayList<PeopleItem> peopleItems)
	{
		this.peopleItems = peopleItems;
	}

	public int getVibrateOnKeypress()
	{
		return mVibrateOnKeypress;
	}

	public void setVibrateOnKeypress(int mVibrateOnKeypress)
	{
		this.mVibrateOnKeypress = mVibrateOnKeypress;
	}

	/**
	 * This function add new people item to database 
	 * and this item immediately put to array of items
	 * 
	 * @param person the item to add
	 */
	public void addPeopleItem(Context context, PeopleItem person)
	{
		// The group id is set before the insert so the new row is stored under this group.
		person.setGroupId(mId);
		
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.addNewPeopleItem(person);
		peopleItems.add(person);
		// Rewrites the group row and every item in the list, including the one just inserted.
		db.updateGroup(this);
		db.close();
	}
	
	/**
	 * This function remove current people item from widgets
	 * and from database also
	 * 
	 * @param person the item to remove
	 */
	public void removePeopleItem(Context context, PeopleItem person)
	{
		DBAdapter db = new DBAdapter(context);
		db.open();
		// PeopleItem does not override equals, so the same instance that is in the list must be
		// passed for it to be removed.
		peopleItems.remove(person);
		db.deletePeopleItem(person);
		db.updateGroup(this);
		db.close();
	}	
}
