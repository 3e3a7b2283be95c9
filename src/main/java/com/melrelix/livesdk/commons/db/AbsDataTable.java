/*
 * Gives subclasses a default upgrade: on any version change the table's data is lost, because the
 * table is dropped and then rebuilt through the subclass's onCreate.
 */
package com.melrelix.livesdk.commons.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table whose upgrade drops the old table and creates it anew.
 */
public abstract class AbsDataTable implements DbTable {

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
		onCreate(db);
	}
}
