/*
 * Serves one SQLite database and the SDK's SharedPreferences through a content provider, so every
 * process reads the same data. The first path segment of each URI names the table, and that name
 * is passed straight to SQLiteDatabase. Writes notify observers of the URI, and queries register
 * for those notifications. The database version is the sum of all table versions, so raising any
 * one table's version runs onUpgrade on every table. Preference calls are dispatched by method
 * name and commit synchronously.
 */
package com.melrelix.livesdk.commons.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.melrelix.livesdk.commons.prefetch.table.PrefetchTable;
import com.melrelix.livesdk.modules.stat.table.NewPackageTable;
import com.melrelix.livesdk.modules.stat.table.StoreStatTable;
import com.melrelix.livesdk.modules.theme.table.ThemeCacheTable;
import com.melrelix.livesdk.modules.theme.table.ThemeLocalTable;

/**
 * The SDK's data for all processes: its tables (content://AUTHORITY/table) and, through call(),
 * its preference sets (method getXxxValue or setXxxValue, arg the set's name, extras prefKey and
 * prefValue; a get answers with the value under the key itself).
 */
public class DataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.melrelix.live.provider";

	/**
	 * This order is the order in which tables are created and upgraded. Adding a table or changing
	 * a table's getVersion changes the database version.
	 */
	private static final DbTable[] TABLES = { new ThemeCacheTable(), new ThemeLocalTable(),
			new NewPackageTable(), new StoreStatTable(), new PrefetchTable() };

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Example: five tables each at version 1 give database version 5. Bumping one table to 2
		// gives 6, and SQLiteOpenHelper then calls onUpgrade for every table, not just the bumped
		// one.
		int version = 0;
		for (DbTable table : TABLES) {
			version += table.getVersion();
		}
		// SQLiteOpenHelper opens the database on the first getReadableDatabase or
		// getWritableDatabase call. So the onCreate and onUpgrade below run on the first query or
		// write, not here.
		helper = new SQLiteOpenHelper(getContext(), "livesdk.db", null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (DbTable table : TABLES) {
					table.onCreate(db);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				for (DbTable table : TABLES) {
					table.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having is applied; selection, its arguments and sortOrder pass straight
		// through to the database.
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
		// Registers the cursor for change notifications on this URI, which pairs with the
		// notifyChange calls in insert, update and delete.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// Observers of the URI are notified on every insert, whatever its outcome.
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert answers null. Otherwise
		// the new row id is appended: .../prefetch with id 7 gives .../prefetch/7.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as a directory type named after its table, for example
		// vnd.android.cursor.dir/prefetch.
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// arg is the SharedPreferences file name. extras must not be null, because prefKey is read
		// for every method, including the set methods.
		SharedPreferences prefs = getContext().getSharedPreferences(arg, Context.MODE_PRIVATE);
		String key = extras.getString("prefKey");
		Bundle result = new Bundle();
		if ("getStringValue".equals(method)) {
			// A get answers a Bundle that holds the value under the same key. A missing value
			// gives null, false or 0.
			result.putString(key, prefs.getString(key, null));
		} else if ("getBooleanValue".equals(method)) {
			result.putBoolean(key, prefs.getBoolean(key, false));
		} else if ("getLongValue".equals(method)) {
			result.putLong(key, prefs.getLong(key, 0));
		} else if ("getIntValue".equals(method)) {
			result.putInt(key, prefs.getInt(key, 0));
		} else if ("setStringValue".equals(method)) {
			// commit writes synchronously, so a get issued after this call returns sees the new
			// value.
			prefs.edit().putString(key, extras.getString("prefValue")).commit();
		} else if ("setBooleanValue".equals(method)) {
			prefs.edit().putBoolean(key, extras.getBoolean("prefValue")).commit();
		} else if ("setLongValue".equals(method)) {
			prefs.edit().putLong(key, extras.getLong("prefValue")).commit();
		} else if ("setIntValue".equals(method)) {
			prefs.edit().putInt(key, extras.getInt("prefValue")).commit();
		}
		// Set methods and unknown method names answer an empty Bundle.
		return result;
	}
}
