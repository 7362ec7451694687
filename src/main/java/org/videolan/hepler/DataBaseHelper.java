/*
 * Creates the tracker_dv table when the database is first created; SQLiteOpenHelper calls onCreate
 * only then, and calls onUpgrade only after VERSION is raised above the stored version.
 */
package org.videolan.hepler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds the table "tracker_dv" that DbUtils reads and writes.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DataBaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tracker_dv (id INTEGER PRIMARY KEY, session_token TEXT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
