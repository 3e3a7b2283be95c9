/*
 * Defines the table names and URIs that address LauncherStore, and the rules by which a favorites
 * id marks a fixed-id folder. Each table has two URIs that differ only in the notify query
 * parameter. LauncherStore reads that parameter to decide whether to signal observers after a
 * write. The id checks rely on LauncherStore's GAME_FOLDER_ID and gameFolderIds, so those values
 * and ONLINE_FOLDER_ID_START must stay in step.
 */
package com.android.launcher.sdk10;

import android.net.Uri;

/**
 * The tables of the launcher's store (LauncherStore) and their URIs. A URI with
 * "?notify=false" changes rows without telling the observers.
 */
public class LauncherSettings {

    public static final String AUTHORITY = "lf.launcher.settings";

    static Uri tableUri(String table, boolean notify) {
        return Uri.parse("content://" + AUTHORITY + "/" + table + "?notify=" + notify);
    }

    /** The desktop's items: shortcuts, folders and widgets, with their places. */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";

        public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = tableUri(TABLE_NAME, false);

        /** The first id of the online folders' fixed ids (down to the game folder's). */
        public static final long ONLINE_FOLDER_ID_START = -5000L;

        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?notify="
                    + notify);
        }

        /** Game folders keep the fixed ids that LauncherStore lists. */
        public static boolean isGameFolderId(long id) {
            return LauncherStore.gameFolderIds.contains(id);
        }

        /** Online folders keep the fixed ids from ONLINE_FOLDER_ID_START down to the game folder's. */
        public static boolean isOnlineFolderId(long id) {
            // The range runs from -5000 down to -5998, since -5999 fails the strict check; any
            // game folder id is also excluded. For example, -5000 and -5500 are online folder ids,
            // while -5999 and -4999 are not.
            return id <= ONLINE_FOLDER_ID_START && id > LauncherStore.GAME_FOLDER_ID
                    && !isGameFolderId(id);
        }

        /** A container that is one of the fixed-id folders. */
        public static boolean isSpecialContainer(long container) {
            return isOnlineFolderId(container) || isGameFolderId(container);
        }
    }

    /** The dash (recommended) applications, by package. */
    public static final class Shortcuts {
        public static final String TABLE_NAME = "shortcuts";

        public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = tableUri(TABLE_NAME, false);
    }

    /** The entries of the online folders, by folderId. */
    public static final class Folders {
        public static final String TABLE_NAME = "folders";

        public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = tableUri(TABLE_NAME, false);
    }

    /** The desktop settings: home screen and screen count, one row. */
    public static final class DesktopSettings {
        public static final String TABLE_NAME = "desktop_settings";

        public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = tableUri(TABLE_NAME, false);
    }
}
