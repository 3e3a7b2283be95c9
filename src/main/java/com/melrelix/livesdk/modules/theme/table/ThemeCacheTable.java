/*
 * Declares the SQLite table "theme_cache" for the data provider: it supplies the table name, a
 * content URI built from the provider authority plus that name, a fixed schema version, and the
 * create statement. The base class drives the calls to onCreate and onUpgrade. Creation errors are
 * printed and not rethrown, so callers never see them.
 */
package com.melrelix.livesdk.modules.theme.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melrelix.livesdk.commons.db.AbsDataTable;
import com.melrelix.livesdk.commons.db.DataProvider;

public class ThemeCacheTable extends AbsDataTable {
    /**
     * Used both as the URI path segment and in the CREATE statement, so renaming it changes both
     * the stored table and the URI.
     */
    public static final String TABLE_NAME = "theme_cache";

    /**
     * Content URI of this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content" +
            "://" + DataProvider.AUTHORITY + "/" + TABLE_NAME);

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public int getVersion() {
        // Constant 2. This class has no per-version create or migration logic of its own.
        return 2;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes a repeat call a no-op on an existing table, so edits to this
            // column list never reach tables already created. Inserts that omit consumepoints or
            // pointsflag get 50 and 2.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "themeId" + " VARCHAR(20)," +
                    "sourceType" + " INTEGER default 0," +
                    "column" + " INTEGER default 0," +
                    "name" + " VARCHAR(20)," +
                    "author" + " VARCHAR(20)," +
                    "version" + " VARCHAR(20)," +
                    "source" + " VARCHAR(20)," +
                    "size" + " INTEGER(30)," +
                    "iconUrl" + " VARCHAR(20)," +
                    "previewUrl" + " VARCHAR(20)," +
                    "themeUrl" + " VARCHAR(20)," +
                    "iconPath" + " VARCHAR(20)," +
                    "previewPath" + " VARCHAR(20)," +
                    "themePath" + " VARCHAR(20)," +
                    "packageName" + " VARCHAR(20)," +
                    "downloadCount" + " VARCHAR(20)," +
                    "updateTime" + " INTEGER default 0," +
                    "dailyicon" + " VARCHAR(20)," +
                    "consumepoints" + " INTEGER default 50," +
                    "pointsflag" + " INTEGER default 2," +
                    "localTime" + " INTEGER default 0" + ")"
            );
        } catch (SQLException e) {
            //ignore this
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Pure delegation: no columns are added or migrated here.
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
