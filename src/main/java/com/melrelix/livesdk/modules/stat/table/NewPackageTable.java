/*
 * Describes the new_package SQLite table: its name, schema version and create statement, plus a
 * content URI on the provider authority whose path matches the table name.
 */
package com.melrelix.livesdk.modules.stat.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melrelix.livesdk.commons.db.DataProvider;
import com.melrelix.livesdk.commons.db.AbsDataTable;

public class NewPackageTable extends AbsDataTable {
	final public static String authority = DataProvider.AUTHORITY;
	final public static Uri contentUri = Uri.parse("content://" + authority
			+ "/new_package");

	@Override
	public String getTableName() {
		return "new_package";
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS lets this run again without failing, and new rows get isUpload 0
			// unless an insert sets it.
			db.execSQL("CREATE TABLE IF NOT EXISTS new_package(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "packageName VARCHAR(20),isUpload INTEGER default 0" +
					")");
		} catch (SQLException e) {
			// An SQL failure is only printed, so the caller is never told the table is missing.
			e.printStackTrace();
		}
	}
}
