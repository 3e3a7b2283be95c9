/*
 * Stores the launcher's desktop layout, dash apps, folder entries and desktop settings in one
 * SQLite database, served as a content provider. Each call turns its URI into a table and
 * selection through SqlArguments and runs on the helper's writable database. After a change,
 * observers are notified unless the URI says notify=false. DatabaseHelper creates the four tables
 * and fills favorites from the default layout on first open. It also tracks the largest favorites
 * id for generateNewId, with inserted ids fed back through checkId, and its created flag lets the
 * first load after creation use the defaults once.
 */
package com.android.launcher.sdk10;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher's store: a content provider (authority LauncherSettings.AUTHORITY) over one SQLite
 * database with the tables of LauncherSettings. URIs are content://AUTHORITY/table[/id]; the
 * "notify" parameter (true by default) tells whether observers of the URI hear of a change.
 */
public class LauncherStore extends ContentProvider {

    static final String DATABASE_NAME = "launcher.db";
    static final int DATABASE_VERSION = 1;

    /** The game folder's fixed id. */
    public static final long GAME_FOLDER_ID = -5999L;

    /** The fixed ids of the game folders; their rows keep them. */
    public static final Set<Long> gameFolderIds = new HashSet<Long>(Arrays.asList(GAME_FOLDER_ID));

    private DatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        // The helper opens the database only on first use, not here.
        openHelper = new DatabaseHelper(getContext());
        Context app = getContext().getApplicationContext();
        // Lets LauncherApplication.getLauncherProvider return this instance without going through
        // the resolver.
        if (app instanceof LauncherApplication) {
            ((LauncherApplication) app).setLauncherProvider(this);
        }
        return true;
    }

    /** A fresh id for a new favorites row; ids go up from the largest one stored. */
    public long generateNewId() {
        // Delegates to the helper, whose synchronized counter is seeded from MAX(_id) the first
        // time it is used.
        return openHelper.generateNewId();
    }

    /**
     * Whether the load about to run is the first from a database made in this run, when nothing
     * stored (widget ids above all) can be trusted yet. Only the workspace (0) has a default load.
     */
    public boolean shouldLoadDefault(int which) {
        // Opening the database is what runs DatabaseHelper.onCreate on a fresh database, so
        // created is set before it is read.
        openHelper.getWritableDatabase();
        boolean result = which == 0 && openHelper.created;
        // Cleared on every call, whatever which is. If the first call passes 1, a later call with
        // 0 also gets false.
        openHelper.created = false;
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No selection is passed, so only the path decides the result. For example,
        // .../favorites/3 gives vnd.android.cursor.item/favorites, and .../favorites gives
        // vnd.android.cursor.dir/favorites.
        SqlArguments args = new SqlArguments(uri, null, null);
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        } else {
            return "vnd.android.cursor.item/" + args.table;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);
        // The writable handle is used for reads too; opening it creates the database if needed.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
        // Lets observers of this cursor hear the notifyChange calls that sendNotify makes for this
        // URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The one-argument SqlArguments accepts only a bare table URI, so inserting at
        // .../favorites/5 throws IllegalArgumentException.
        SqlArguments args = new SqlArguments(uri);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        final long rowId = db.insert(args.table, null, initialValues);
        // -1 is the failure; fixed ids (the game and online folders') are negative, 0 is valid
        if (rowId == -1) {
            return null;
        }
        // Keeps the counter above rows inserted with an explicit _id, so generateNewId does not
        // hand out an id that is already taken.
        openHelper.checkId(args.table, rowId);
        // The returned URI keeps the caller's notify parameter, which sendNotify then reads.
        uri = ContentUris.withAppendedId(uri, rowId);
        sendNotify(uri);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = db.delete(args.table, args.where, args.args);
        // Observers hear nothing when no row matched.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = db.update(args.table, values, args.where, args.args);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        // A missing parameter counts as true; any value other than "true" suppresses the
        // notification.
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * -1 means not yet read from the database; generateNewId loads MAX(_id) the first time it
         * sees a negative value.
         */
        private long maxId = -1;
        /** Set when the database was made in this run. */
        boolean created;
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database starts the counter at 1; the default layout's inserts then raise it
            // through checkId.
            maxId = 1;
            created = true;
            db.execSQL("CREATE TABLE favorites (" +
                    "_id INTEGER PRIMARY KEY," +
                    "title TEXT," +
                    "intent TEXT," +
                    "container INTEGER," +
                    "screen INTEGER," +
                    "cellX INTEGER," +
                    "cellY INTEGER," +
                    "spanX INTEGER," +
                    "spanY INTEGER," +
                    "itemType INTEGER," +
                    "appWidgetId INTEGER NOT NULL DEFAULT -1," +
                    "iconType INTEGER," +
                    "iconPackage TEXT," +
                    "iconResource TEXT," +
                    "icon BLOB" +
                    ");");
            db.execSQL("CREATE TABLE shortcuts (" +
                    "_id INTEGER PRIMARY KEY," +
                    "intent TEXT," +
                    "appUrl TEXT," +
                    "categoryOne TEXT," +
                    "categoryTwo TEXT," +
                    "className TEXT," +
                    "description TEXT," +
                    "iconUrl TEXT," +
                    "localTime INTEGER," +
                    "packageName TEXT," +
                    "rate REAL," +
                    "size INTEGER," +
                    "sourceType INTEGER," +
                    "titleName TEXT," +
                    "version TEXT," +
                    "icon BLOB," +
                    "resId TEXT" +
                    ");");
            db.execSQL("CREATE TABLE folders (" +
                    "_id INTEGER PRIMARY KEY," +
                    "folderId INTEGER," +
                    "shortcutNameResId INTEGER," +
                    "shortcutName TEXT," +
                    "shortcutIconPackage TEXT," +
                    "shortcutIconName TEXT," +
                    "fixed INTEGER," +
                    "weight INTEGER," +
                    "intent TEXT," +
                    "bitmap BLOB," +
                    "favoritesInfoId INTEGER," +
                    "isPlus INTEGER NOT NULL DEFAULT 0" +
                    ");");
            db.execSQL("CREATE TABLE desktop_settings (" +
                    "_id INTEGER PRIMARY KEY," +
                    "home_screen INTEGER," +
                    "screen_count INTEGER" +
                    ");");
            // SQLiteOpenHelper runs onCreate in a transaction, so if the layout cannot be read,
            // the tables and rows are rolled back and creation is tried again on the next open.
            loadFavorites(db);
        }

        /** Writes the default layout (R.xml.default_workspace): each favorite element is a row, its attributes the columns. */
        private void loadFavorites(SQLiteDatabase db) {
            XmlResourceParser parser = context.getResources().getXml(lf.launcher.R.xml.default_workspace);
            try {
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "favorite".equals(parser.getName())) {
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // Attribute names are used as column names as they stand. An attribute
                            // that is not a favorites column makes insert fail and return -1.
                            values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        // A failed insert returns -1, which checkId ignores because it is below
                        // maxId.
                        checkId(LauncherSettings.Favorites.TABLE_NAME,
                                db.insert(LauncherSettings.Favorites.TABLE_NAME, null, values));
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                throw new IllegalStateException("the default layout can't be read", e);
            } finally {
                parser.close();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized long generateNewId() {
            if (maxId < 0) {
                maxId = initializeMaxId(getWritableDatabase());
            }
            // Example: with MAX(_id) at 40, the first call returns 41 and the next returns 42.
            maxId += 1;
            return maxId;
        }

        /** Keeps generated ids above an id that was inserted as given. */
        synchronized void checkId(String table, long id) {
            // Only the favorites table feeds the counter; ids from other tables leave it
            // unchanged.
            if (LauncherSettings.Favorites.TABLE_NAME.equals(table) && id > maxId) {
                maxId = id;
            }
        }

        private long initializeMaxId(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM favorites", null);
            long id = 1;
            try {
                if (c != null && c.moveToNext()) {
                    // An empty table gives a NULL maximum, read as 0, so the floor of 1 holds and
                    // the first generated id is 2.
                    id = Math.max(id, c.getLong(0));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        }
    }

    /** The table, selection and arguments that a URI and a selection name. */
    static class SqlArguments {
        public final String table;
        public final String where;
        public final String[] args;

        SqlArguments(Uri url, String where, String[] args) {
            List<String> segments = url.getPathSegments();
            // For a bare table URI, the caller's selection and arguments are used as given.
            if (segments.size() == 1) {
                this.table = segments.get(0);
                this.where = where;
                this.args = args;
            } else if (segments.size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + url);
            } else if (!TextUtils.isEmpty(where)) {
                // An id URI already fixes the selection, so a caller's where clause is refused.
                throw new UnsupportedOperationException("WHERE clause not supported: " + url);
            } else {
                this.table = segments.get(0);
                // Example: .../favorites/12 becomes table favorites, where "_id=?", args {"12"}.
                this.where = "_id=?";
                this.args = new String[] { segments.get(1) };
            }
        }

        SqlArguments(Uri url) {
            // Used by insert, which takes no selection; any id segment is rejected.
            if (url.getPathSegments().size() == 1) {
                table = url.getPathSegments().get(0);
                where = null;
                args = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + url);
            }
        }
    }
}
