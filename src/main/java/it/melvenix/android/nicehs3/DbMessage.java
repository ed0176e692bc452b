/*
 * Stores and reads text messages, each with a timestamp, in the SQLite table "msg" through static
 * helpers that take an already open database. Rows are selected by the numeric id column, and
 * listing returns the newest first. Every method works on the caller's database handle and returns
 * either a success flag or a Cursor that the caller must close.
 */
package it.melvenix.android.nicehs3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbMessage {
	
	public static final String TABLE_NAME = "msg";

	public static final String ID  = "id";
	public static final String TEXT = "text";
	public static final String TIMESTAMP = "timestamp";
	
	public static final String[] TABLE_COLS = new String[] { ID, TEXT, TIMESTAMP };
	
	/**
	 * Only text and timestamp are written, so the id value comes from the table definition. The
	 * insert result is ignored, so a failed insert goes unreported.
	 */
	public static void insert(SQLiteDatabase sqLiteDatabase, String text, long timestamp) {
		
		ContentValues v = new ContentValues();
		v.put(TEXT, text);
		v.put(TIMESTAMP, timestamp);
		
		sqLiteDatabase.insert(TABLE_NAME, null, v);
	}

	public static boolean update(SQLiteDatabase sqLiteDatabase, long id, String text, long timestamp) {		
		
		ContentValues v = new ContentValues();
		v.put(TEXT, text);
		v.put(TIMESTAMP, timestamp);
		// The id is built into the where clause as a number, so no selection arguments are needed.
		int result = sqLiteDatabase.update(TABLE_NAME, v, ID + "=" + id, null);

		// False when no row had that id.
		return result > 0;
	}
	
	public static Cursor get(SQLiteDatabase sqLiteDatabase, long id) throws SQLException
	{
		// The distinct query returns at most the matching row. The cursor is moved to its first
		// row, but the result of that move is not checked, so callers must check the cursor's
		// count before reading.
		Cursor c = sqLiteDatabase.query(true, TABLE_NAME, TABLE_COLS, ID + "=" + id, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public static Cursor getAll(SQLiteDatabase sqLiteDatabase)
	{
		// Ordered by timestamp descending, so the newest message comes first.
		return sqLiteDatabase.query(TABLE_NAME, TABLE_COLS, null, null, null, null, TIMESTAMP + " DESC");
	}

	public static boolean delete(SQLiteDatabase sqLiteDatabase, long id)
	{
		return sqLiteDatabase.delete(TABLE_NAME, ID + "=" + id, null) > 0;
	}

	public static boolean deleteAll(SQLiteDatabase sqLiteDatabase)
	{
		// A null where clause removes every row; the result is false only when the table was
		// already empty.
		return sqLiteDatabase.delete(TABLE_NAME, null, null) > 0;
	}

}
