/*
 * Stores widget groups and their people entries in a local SQLite database with two tables: groups
 * rows keyed by widget id, and peoples rows that point at a group through group_id. Callers
 * construct the adapter, call open() to get a writable database, run the data methods, then call
 * close(); every data method uses mDb, so open() must come first. Loading a group by widget id
 * also loads its people rows. During that load, rows whose contact or target data ContactProvider
 * no longer finds are deleted. A schema upgrade drops both tables and recreates them, so stored
 * rows do not survive it.
 */
package de.obdeza.appwidget.people;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.obdeza.appwidget.people.contacts.ContactProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class DBAdapter
{
	// The fields of database:
	private static final String KEY_CONTACT_ID = "contact_id";
	private static final String KEY_ACTION = "action";
	private static final String KEY_ACTION_TARGET_ID = "action_trget_id";
	private static final String KEY_GROUP_ID = "group_id";
	private static final String KEY_POSITION = "position";
	private static final String KEY_ROWID = "_id";
	
	// Rows for the Groups table:
	private static final String KEY_WIDGET_ID = "widget_id";
	private static final String KEY_GROUP_NAME = "group_name";
	private static final String KEY_VIBRATION_ENABLED = "vibration_enabled";

	// For identifying database:
	private static final String DATABASE_NAME = "PeopleWidget";
	private static final String DATABASE_TABLE_PEOPLES = "peoples";
	private static final String DATABASE_TABLE_GROUPS = "groups";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
	 * empties both tables.
	 */
	private static final int DATABASE_VERSION = 3;

	// The SQL code for creating database:
	private static final String DATABASE_CREATE_PEOPLES_TABLE =
			"CREATE TABLE peoples (" +
					" _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"contact_id INTEGER NOT NULL, " +
					"action INTEGER NOT NULL, " +
					"action_trget_id INTEGER NOT NULL, " +
					"group_id INTEGER NOT NULL, " +
					"position INTEGER NOT NULL);";
	/**
	 * Each group row belongs to one app widget through widget_id, and vibration_enabled holds the
	 * int taken from Group.getVibrateOnKeypress.
	 */
	private static final String DATABASE_CREATE_GROUPS_TABLE = "create table groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "group_name TEXT NOT NULL, widget_id INTEGER NOT NULL, vibration_enabled INTEGER NOT NULL);";


	/**
	 * Kept so getPeopleItems can pass it to the ContactProvider existence checks.
	 */
	private final Context context;

	private DatabaseHelper mDBHelper;
	/**
	 * Stays null until open() runs, and every data method dereferences it.
	 */
	private SQLiteDatabase mDb;

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		mDBHelper = new DatabaseHelper(context);
	}
			
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// No foreign key links the two tables; group_id is a plain integer, and deleteGroup
			// removes the matching people rows by hand.
			db.execSQL(DATABASE_CREATE_PEOPLES_TABLE);
			db.execSQL(DATABASE_CREATE_GROUPS_TABLE);
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// At this moment simple drop these Tables and create it again:
			db.execSQL("DROP TABLE IF EXISTS groups;");
			db.execSQL("DROP TABLE IF EXISTS peoples;");

	        // Reusing onCreate after the drops leaves the schema identical to a fresh install.
	        onCreate(db);
	    }
	}    
	
	// ---opens the database---
	public DBAdapter open() throws SQLException
	{
		// getWritableDatabase runs onCreate the first time the file is created, or onUpgrade when
		// the stored version is lower, and can throw if the database cannot be opened.
		mDb = mDBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close()
	{
		// Closing the helper also closes mDb, so open() must be called again before any further
		// data call.
		mDBHelper.close();
	}

	//---update Item---
	public boolean updatePeopleItem(PeopleItem item)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_ACTION, item.getAction());
		args.put(KEY_ACTION_TARGET_ID, item.getActionTargetId());
		args.put(KEY_GROUP_ID, item.getGroupId());
		args.put(KEY_POSITION, item.getPosition());
		args.put(KEY_CONTACT_ID, item.getContactId());
		// Matches by row id; an item whose id was never set is 0, which no AUTOINCREMENT row uses
		// because those start at 1, so this returns false.
		return mDb.update(DATABASE_TABLE_PEOPLES, args, KEY_ROWID + "=" + item.getId(), null) > 0;
	}

	//---retrieves a particular Items---
	public ArrayList<PeopleItem> getPeopleItems(int groupId) 
	{
		// No ORDER BY is given, so rows come back in no guaranteed order; position is read but not
		// used for sorting.
		Cursor mCursor =
			mDb.query(DATABASE_TABLE_PEOPLES, new String[] {KEY_ROWID,

				KEY_CONTACT_ID,
				KEY_ACTION, KEY_ACTION_TARGET_ID, KEY_GROUP_ID, KEY_POSITION},
					KEY_GROUP_ID + "=" + groupId, null, null, null, null);
		ArrayList<PeopleItem> items = new ArrayList<PeopleItem>();
		try {
			if (mCursor.moveToFirst())
			{
				// Stale row ids are collected here and deleted only after the cursor walk ends.
				ArrayList<Integer> entriesToDelete = new ArrayList<Integer>();
				do
				{
					// View entries are kept as long as the contact exists; every other action is
					// kept only if existsData finds its target id for that action.
					if (mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION)) == PeopleItem.ACTION_VIEW)
					{
						if(ContactProvider.getInstance().existsContact(context, mCursor.getInt(mCursor.getColumnIndex(KEY_CONTACT_ID)))) {
							PeopleItem newItem = new PeopleItem(mCursor.getInt(mCursor.getColumnIndex(KEY_CONTACT_ID)),
									mCursor.getInt(mCursor.getColumnIndex(KEY_POSITION)),
									mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION)),
									mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION_TARGET_ID)));
							newItem.setId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
							// The group id comes from the argument rather than the row, which is
							// the same value because of the WHERE clause.
							newItem.setGroupId(groupId);
							items.add(newItem);
						} else {
							//that item will be deleted from database
							//because current contact does not exists in contacts database
							entriesToDelete.add(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
						}
					} else {
						if(ContactProvider.getInstance().existsData(context, mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION_TARGET_ID)), mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION)))) {
							PeopleItem newItem = new PeopleItem(mCursor.getInt(mCursor.getColumnIndex(KEY_CONTACT_ID)),
									mCursor.getInt(mCursor.getColumnIndex(KEY_POSITION)),
									mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION)),
									mCursor.getInt(mCursor.getColumnIndex(KEY_ACTION_TARGET_ID)));
							newItem.setId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
							newItem.setGroupId(groupId);
							items.add(newItem);
						} else {
							//that item will be deleted from database
							//because its target data does not exists in contacts database
							entriesToDelete.add(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
						}
					}
				} while (mCursor.moveToNext());
				// remove all deleted items
				for(Integer id : entriesToDelete) {
					// Example: three rows where one contact was removed gives two returned items
					// and one deleted row.
					deletePeopleItem(id);
				}
			}

			// An empty list is returned when the group has no rows.
			return items;
		}
		finally {
			mCursor.close();
		}
	}
	
	//---insert new item ---
	public PeopleItem addNewPeopleItem(PeopleItem item)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTACT_ID, item.getContactId());
		initialValues.put(KEY_ACTION, item.getAction());
		initialValues.put(KEY_ACTION_TARGET_ID, item.getActionTargetId());
		initialValues.put(KEY_GROUP_ID, item.getGroupId());
		initialValues.put(KEY_POSITION, item.getPosition());
		// insert returns -1 when the row cannot be written, and that value is then stored as the
		// item id.
		long id = mDb.insert(DATABASE_TABLE_PEOPLES, null, initialValues);
		item.setId((int) id);

		return item;
	}

	//---deletes a particular item---
	public boolean deletePeopleItem(PeopleItem item)
	{
		return mDb.delete(DATABASE_TABLE_PEOPLES, KEY_ROWID + "=" + item.getId(), null) > 0;
	}
	
	//---deletes a particular item by id---
	public boolean deletePeopleItem(int id)
	{
		return mDb.delete(DATABASE_TABLE_PEOPLES, KEY_ROWID + "=" + id, null) > 0;
	}	
	
	//---update group---
	public boolean updateGroup(Group gr)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_GROUP_NAME, gr.getTitle());
		args.put(KEY_WIDGET_ID, gr.getWidgetId());
		args.put(KEY_VIBRATION_ENABLED, gr.getVibrateOnKeypress());

		// Every item is written back before the group row, each as a separate update.
		for(Iterator<PeopleItem> i = gr.getPeopleItems().iterator(); i.hasNext();) {
			updatePeopleItem(i.next());
		}		
			
		// The result reflects only the group row update, not the item updates above.
		return mDb.update(DATABASE_TABLE_GROUPS, args, KEY_ROWID + "=" + gr.getId(), null) > 0;
	}
	
	//---retrieves a particular group by widget id---
	public Group getGroup(int fWidgetId) 
	{
		// If several group rows share a widget id, only the first one returned is used.
		Cursor mCursor =
			mDb.query(DATABASE_TABLE_GROUPS, new String[] {KEY_ROWID, KEY_WIDGET_ID, KEY_GROUP_NAME, KEY_VIBRATION_ENABLED}, 
					KEY_WIDGET_ID + "=" + fWidgetId, null, null, null, null);
		try {
			if (mCursor.moveToFirst()) 
			{
				int id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
				String title = mCursor.getString(mCursor.getColumnIndex(KEY_GROUP_NAME)); 
				int vibrateOnKeypress = mCursor.getInt(mCursor.getColumnIndex(KEY_VIBRATION_ENABLED));
				Group group = new Group(fWidgetId, title, vibrateOnKeypress);
				group.setId(id);
				// Loading the items can delete stale people rows as a side effect.
				group.setPeopleItems(getPeopleItems(id));

				return group;
			}
		} finally {
			mCursor.close();
		}
		
		// Returns null when no group exists for the widget, for example after deleteGroup.
		return null;
	}
	
	//---insert new group ---
	public Group createGroup(Group fGroup)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_GROUP_NAME, fGroup.getTitle());
		initialValues.put(KEY_WIDGET_ID, fGroup.getWidgetId());
		initialValues.put(KEY_VIBRATION_ENABLED, fGroup.getVibrateOnKeypress());
		long id = mDb.insert(DATABASE_TABLE_GROUPS, null, initialValues);
		fGroup.setId((int) id);

		return fGroup;
	}

	//---deletes a particular group---
	public boolean deleteGroup(int fWidgetId)
	{
		// The group row id is looked up first because people rows reference the group by that id,
		// not by the widget id.
		Cursor mCursor =
			mDb.query(DATABASE_TABLE_GROUPS, new String[] {KEY_ROWID}, 
					KEY_WIDGET_ID + "=" + fWidgetId, null, null, null, null);
		try {
			if (mCursor.moveToFirst()) 
			{
				int groupId = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
				
				//delete all peopleitems of this group
				mDb.delete(DATABASE_TABLE_PEOPLES, KEY_GROUP_ID + "=" + groupId, null);
				
				//delete group
				mDb.delete(DATABASE_TABLE_GROUPS, KEY_ROWID + "=" + groupId, null);
				
				return true;
			}
		} finally {
			mCursor.close();
		}
		
		// Returns false when no group matches the widget id, and nothing is deleted.
		return false;
	}	
}
