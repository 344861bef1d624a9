/*
 * Keeps the fetched notification feed items in one SQLite table of notifications.db.
 * insertNotifications adds rows and getNotifications reads them back in insertion order. Inserting
 * never removes earlier rows, so a caller replacing the feed calls deleteNotifications first.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.FeedItem;

import java.util.ArrayList;

/**
 * Stores the items of the last fetched notification feed. The constructor only keeps the context
 * (RSSPullService builds this before it has a base context); the database opens on first use.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "notifications.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_FEED = "feed_items";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id only fixes the row order. guid holds FeedItem's id but is not a key, so duplicate
		// guids are stored as separate rows.
		db.execSQL("CREATE TABLE " + TABLE_FEED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, title TEXT, description TEXT)");
	}

	/**
	 * Empty at version 1; raising DATABASE_VERSION without code here leaves the existing table
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getNotificationCount() {
		// Counts the rows with a COUNT query; the long result is narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE_FEED);
	}

	public ArrayList<FeedItem> getNotifications() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		// Ordering by _id returns items in the order they were inserted. Columns are read by
		// index, so this projection's order must match the getString calls below.
		Cursor cursor = getWritableDatabase().query(TABLE_FEED, new String[]{"guid", "title", "description"}, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			FeedItem item = new FeedItem();
			item.setId(cursor.getString(0));
			item.setTitle(cursor.getString(1));
			item.setDescription(cursor.getString(2));
			items.add(item);
		}
		cursor.close();
		return items;
	}

	public void deleteNotifications() {
		// A null where clause deletes every row. AUTOINCREMENT does not reuse old ids, so later
		// rows still sort after earlier ones.
		getWritableDatabase().delete(TABLE_FEED, null, null);
	}

	public void insertNotifications(ArrayList<FeedItem> items) {
		SQLiteDatabase db = getWritableDatabase();
		for (FeedItem item : items) {
			ContentValues values = new ContentValues();
			values.put("guid", item.getId());
			values.put("title", item.getTitle());
			values.put("description", item.getDescription());
			// insert returns -1 on failure instead of throwing, so one failed row does not stop
			// the loop.
			db.insert(TABLE_FEED, null, values);
		}
	}
}
