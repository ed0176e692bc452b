/*
 * Gives SQLiteOpenHelper a file name and schema version, and builds the one table the first time
 * the file is opened, with column names taken from DbMessage.
 */
package it.melvenix.android.nicehs3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds DbMessage's table of event messages.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "nicehs3.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves an existing table as it is.
	 */
	private static final int DB_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DbMessage.TABLE_NAME + " ("
				+ DbMessage.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbMessage.TEXT + " TEXT, "
				+ DbMessage.TIMESTAMP + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A single version so far: nothing to migrate.
	}
}
