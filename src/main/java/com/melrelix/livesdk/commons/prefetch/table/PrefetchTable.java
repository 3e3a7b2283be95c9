/*
 * Defines the prefetch table at version 1. As an AbsDataTable it is dropped and recreated on any
 * database upgrade, even one caused by another table.
 */
package com.melrelix.livesdk.commons.prefetch.table;

import android.database.sqlite.SQLiteDatabase;

import com.melrelix.livesdk.commons.db.AbsDataTable;

/**
 * The resources that prefetch has downloaded, with their size and time.
 */
public class PrefetchTable extends AbsDataTable {

	public static final String TABLE_NAME = "prefetch";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeated onCreate harmless. _id autoincrements, and size and time
		// default to 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "resourceId VARCHAR(20),url VARCHAR(20),path VARCHAR(20),size INTEGER default 0,"
				+ "time INTEGER default 0)");
	}
}
