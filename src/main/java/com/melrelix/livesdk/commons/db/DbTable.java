/*
 * The contract each table gives DataProvider: its name is the URI path segment that selects it,
 * and its version is added into the database version.
 */
package com.melrelix.livesdk.commons.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the SDK's database, served by DataProvider under its name.
 */
public interface DbTable {

	String getTableName();

	int getVersion();

	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
