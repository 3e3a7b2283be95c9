/*
 * Describes the store_stat SQLite table, where each row holds desc, resourceId and scene strings,
 * a numeric time and an isUpload flag, along with its name, version and create statement, and a
 * content URI whose path matches the table name.
 */
package com.melrelix.livesdk.modules.stat.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melrelix.livesdk.commons.db.DataProvider;
import com.melrelix.livesdk.commons.db.AbsDataTable;

public class StoreStatTable extends AbsDataTable {
	final public static String authority = DataProvider.AUTHORITY;
	final public static Uri contentUri = Uri.parse("content://" + authority
			+ "/store_stat");

	@Override
	public String getTableName() {
		return "store_stat";
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS makes a repeated call harmless, and isUpload starts at 0 when an
			// insert omits it.
			db.execSQL("CREATE TABLE IF NOT EXISTS store_stat(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "desc VARCHAR(20),resourceId VARCHAR(20),scene VARCHAR(20),time INTEGER,isUpload INTEGER default 0)");
		} catch (SQLException e) {
			// Creation errors are printed and swallowed rather than thrown.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
