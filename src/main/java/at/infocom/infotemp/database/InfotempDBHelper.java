package at.infocom.infotemp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import at.infocom.infotemp.beans.Result;

import java.util.ArrayList;
import java.util.List;

public class InfotempDBHelper extends SQLiteOpenHelper {
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * An _id declared INTEGER PRIMARY KEY is assigned by SQLite on insert when no value is given.
	 * user_id and record are plain TEXT.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + InfotempContract.UnSendRecord.TABLE_NAME + " (" +
					InfotempContract.UnSendRecord._ID + " INTEGER PRIMARY KEY," +
					InfotempContract.UnSendRecord.COLUMN_NAME_USER_ID + TEXT_TYPE + COMMA_SEP +
					InfotempContract.UnSendRecord.COLUMN_NAME_ENTRY + TEXT_TYPE +
					" )";
	/**
	 * Drops the table together with any unsent records it still holds.
	 */
	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + InfotempContract.UnSendRecord.TABLE_NAME;
	// If you change the database schema, you must increment the database version.
	public static final int DATABASE_VERSION = 1;

	public static final String DATABASE_NAME = "Infotemp.db";

	public InfotempDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}
	/**
	 * Any version change discards all stored unsent records before the table is recreated.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insertRecord(String user_id, String data) {

		SQLiteDatabase db = getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(InfotempContract.UnSendRecord.COLUMN_NAME_USER_ID, user_id);
		values.put(InfotempContract.UnSendRecord.COLUMN_NAME_ENTRY, data);
		// Insert the new row, returning the primary key value of the new row
		return db.insert(InfotempContract.UnSendRecord.TABLE_NAME, null, values);
	}

	/**
	 * Returns an empty list when nothing matches. No sort order is given, so the row order is not
	 * defined.
	 */
	public List<Result> getRecords(String user_id) {
		List<Result> itemIds = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				InfotempContract.UnSendRecord._ID,
				InfotempContract.UnSendRecord.COLUMN_NAME_ENTRY
		};
		// Filter results by user id
		String selection = "user_id like ?";
		String[] selectionArgs = {user_id};
		Cursor cursor = db.query(
				InfotempContract.UnSendRecord.TABLE_NAME,   // The table to query
				projection,             // The array of columns to return
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,           // don't group the rows
				null,            // don't filter by row groups
				null               // The sort order
		);
		while (cursor.moveToNext()) {
			// The id is converted to a string so it can be passed back to deleteRecord.
			String itemId = String.valueOf(cursor.getLong(
					cursor.getColumnIndexOrThrow(InfotempContract.UnSendRecord._ID)));
			String payload = cursor.getString(cursor.getColumnIndexOrThrow(InfotempContract.UnSendRecord.COLUMN_NAME_ENTRY));
			itemIds.add(new Result(itemId, payload));
		}
		cursor.close();
		return itemIds;
	}

	/**
	 * Deleting an id with no matching row changes nothing.
	 */
	public void deleteRecord(String id) {
		// Define 'where' part of query.
		SQLiteDatabase db = getWritableDatabase();
		String selection = InfotempContract.UnSendRecord._ID + " like ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = {id};
		// Issue SQL statement.
		db.delete(InfotempContract.UnSendRecord.TABLE_NAME, selection, selectionArgs);
	}
}
