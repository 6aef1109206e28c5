/*
 * Wraps the photo_group table in PhotoManager's database. insertGroup writes one row keyed by gid,
 * and queryGroupJson reads back its json column.
 */
package com.prilalix.xqd.common.photoupload.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The group table: the group list JSON stored under its gid, so a screen reopened with the same
 * gid shows the same groups.
 */
public class GroupDao {

	static final String TABLE = "photo_group";

	private final SQLiteOpenHelper helper;

	GroupDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Stores the group list of the gid; a gid stored again replaces its row.
	 */
	public void insertGroup(String userCode, String gid, String extra, String json) {
		ContentValues values = new ContentValues();
		values.put("user_code", userCode);
		values.put("gid", gid);
		values.put("extra", extra);
		values.put("json", json);
		// gid is the primary key, so CONFLICT_REPLACE removes the old row and inserts the new one.
		// user_code and extra are replaced along with json.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The group list JSON stored under the gid, or null.
	 */
	public String queryGroupJson(String gid) {
		// The match is on gid only. user_code plays no part, so equal gids from different user
		// codes share one row.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "json" }, "gid = ?",
				new String[] { gid }, null, null, null);
		try {
			// With gid as primary key there is at most one row, and an empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// finally closes the cursor even if reading the column throws.
			cursor.close();
		}
	}
}
