/*
 * Declares the SQLite table "theme_local", with the same name, URI, version and create pattern as
 * the cache table. Its columns match the cache table's except that size is stored as VARCHAR here
 * rather than INTEGER. The base class invokes onCreate and onUpgrade. An SQLException during
 * creation is only printed.
 */
package com.melrelix.livesdk.modules.theme.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melrelix.livesdk.commons.db.AbsDataTable;
import com.melrelix.livesdk.commons.db.DataProvider;

public  class ThemeLocalTable  extends AbsDataTable {


    /**
     * This string names the table in SQL and forms the last path segment of CONTENT_URI, so both
     * change together.
     */
    public static final String TABLE_NAME = "theme_local";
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
        // Fixed at 2. Neither onCreate nor onUpgrade here branches on version numbers.
        return 2;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Because of IF NOT EXISTS, an existing theme_local keeps its old schema when this
            // runs again. Rows inserted without updateTime, sourceType or localTime get 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "("
                    +  "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +  "themeId" + " VARCHAR(20)," +
                    "sourceType" + " INTEGER default 0," +
                    "column" + " INTEGER default 0," +
                    "name" + " VARCHAR(20)," +
                    "author" + " VARCHAR(20)," +
                    "version" + " VARCHAR(20)," +
                    "source" + " VARCHAR(20)," +
                    "size" + " VARCHAR(20)," +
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
        // Any schema change between versions is left entirely to the base class.
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
