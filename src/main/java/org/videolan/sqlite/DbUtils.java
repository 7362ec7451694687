/*
 * Stores rows of session_token and name in a SQLite database named "scjdb". The constructor opens
 * the database into static fields, and the static insert and update methods share them, so an
 * instance must be built before either is called. One query scans all rows, another filters by
 * token and returns an open cursor, and the update rewrites the token of the row whose id is 1.
 */
package org.videolan.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.videolan.hepler.DataBaseHelper;
import org.videolan.util.Util;

public class DbUtils {

	private Context context;

	/**
	 * Static, so each new DbUtils replaces the handle that every instance and static method uses.
	 */
	public static SQLiteDatabase sqliteDatabase;

	public DbUtils mDbUtils;

	public static final String table_name = "tracker_dv";

	public static DataBaseHelper dbHelper;

	private static boolean DEBUG = true;
	private static String TAG = "DbUtils";

	public DbUtils(Context context) {
		this.context = context;
		dbHelper = new DataBaseHelper(context, "scjdb");
		sqliteDatabase = dbHelper.getReadableDatabase();
		
	}

	
	public static void mInsertName(String session_token, String name) {
		ContentValues values = new ContentValues();
		values.put("session_token", session_token);
		values.put("name", name);
		Util.log(TAG, "==>insert() , session_token= " + session_token + ", name=" + name);
		long m = sqliteDatabase.insert(table_name, null, values);
		Util.log(TAG, "mInsertName(),m=" + m);
	}

	/**
	 * Walks every row and keeps only the last token read: rows with tokens 5 then 9 give 9, and an
	 * empty table gives 0.
	 */
	public int mQueryAll() {
		int session_token = 0;
		String[] columns = { "session_token", "name" };
		String selections = null;
		String[] selectionArgs = {};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = sqliteDatabase.query(table_name,
				columns, selections, selectionArgs, groupBy, having, orderBy);

		Util.log(TAG, "-------------mQueryAll-cursor=" + cursor.getCount());
		if (cursor != null) {
			while (cursor.moveToNext()) {

				session_token = cursor.getInt(cursor.getColumnIndex("session_token"));
				Util.log(TAG, "Query before all  session_token: " + session_token);
			}
			cursor.close();
		}
		return session_token;
	}

	
	/**
	 * Matches session_token against pageType as text, so 7 becomes "7". Returns null when no row
	 * matches; otherwise the caller gets the open cursor and must close it.
	 */
	public Cursor mQueryName(final int pageType) {
		Cursor cursor = null;
		String key = String.valueOf(pageType).trim();
		String[] columns = { "session_token", "name" };
		String selections = "session_token" + "=?";
		String[] selectionArgs = { key };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		cursor = sqliteDatabase.query(table_name,
				columns, selections, selectionArgs, groupBy, having, orderBy);
		Util.log(TAG, "-------------mQueryName-cursor=" + cursor.getCount());
		if (cursor == null || cursor.getCount() == 0) {
			cursor = null;
		}

		return cursor;
	}

	
	/**
	 * Writes id 1 and the new token into the row whose id is already 1. If there is no such row, k
	 * is 0 and nothing is added, because update never inserts; only k equal to 1 is logged as
	 * success.
	 */
	public static int mUpdataToken(String session_token, String name) {
		Util.log(TAG, "==>mUpdataToken(),session_toke=" + session_token);
		int integer = 1;

		ContentValues cv = new ContentValues();
		cv.put("id", integer);
		cv.put("session_token", session_token);
		
		String where = "id" + " = ?";
		String[] whereValue = { Integer.toString(integer) };
		int k = sqliteDatabase.update(table_name, cv, where, whereValue);
		Util.log(TAG, "---mUpdataToken()--update----k=" + k);
		if (1 == k) {
			Util.log(TAG, "----update-Session Token ---Sucess!!");
		} else {
			Util.log(TAG, "----update-Session Token ---Failure!!");
		}
		return k;
	}
}
