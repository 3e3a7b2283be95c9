/*
 * Static helpers for online folders with two kinds of shared state. The "online_folder"
 * preferences hold, per folder id, the keys "<id>.place", "<id>.content" and "<id>.status",
 * written by saveUpdateInfo and removed by removeFolder, plus "item.<localId>" holding a folder id
 * per item. The process-wide recordedIntents map holds one intent per package. A typical update
 * builds the content string with buildContent, puts it in an OnlineFolderUpdateInfo, stores it
 * with saveUpdateInfo and reports the operation with apply; apply and removeFolder fall back to
 * the app context when given null.
 */
package com.milarix.launcherframework.views.folder.online;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.melrelix.livesdk.LauncherSDK;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.util.HashMap;

/**
 * Online folders' bookkeeping: what each folder holds, reported to the live SDK, the intents the
 * server's entries resolve to, and the rows of the items it adds, kept in the "online_folder"
 * preferences.
 */
public class OnlineFolderHelper {

    private static final String PREFS = "online_folder";

    /** Launch intent of each package and parsed entry an online folder added, by package. */
    private static final HashMap<String, Intent> recordedIntents = new HashMap<String, Intent>();

    /** The folder's contents as its apps' package names, comma separated. */
    public static String buildContent(OnlineFolderInfo info) {
        StringBuilder content = new StringBuilder();
        for (PendingItemInfo item : info.getContents()) {
            // Only shortcuts with an intent count; the package comes from the component, else from
            // the intent's package, and items with neither are skipped.
            if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent != null) {
                Intent intent = ((ShortcutInfo) item).intent;
                String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName()
                        : intent.getPackage();
                if (!TextUtils.isEmpty(pkg)) {
                    // A comma goes only between entries: components a.b and c.d plus one bare
                    // intent give "a.b,c.d". Repeated packages are kept, and with no qualifying
                    // items the result is empty.
                    if (content.length() > 0) {
                        content.append(',');
                    }
                    content.append(pkg);
                }
            }
        }
        return content.toString();
    }

    /** Keeps the folder's last reported place, contents and status. */
    public static void saveUpdateInfo(Context context, OnlineFolderUpdateInfo info) {
        // Folder 42 at screen 1, cell 3,0 gives "42.place" = "1,3,0"; removeFolder deletes the
        // same three keys.
        String key = String.valueOf(info.getFolderId());
        // apply() updates the preferences in memory at once and writes to disk in the background.
        prefs(context).edit()
                .putString(key + ".place", info.getScreen() + "," + info.getCellX() + "," + info.getCellY())
                .putString(key + ".content", info.getContent())
                .putInt(key + ".status", info.getStatus())
                .apply();
    }

    /** Reports an action on the folder to the live SDK, which tells the folder's listeners. */
    public static void apply(Context context, OnlineFolderUpdateInfo info) {
        if (context == null) {
            context = UIAndroidHelper.getContext();
        }
        // Only the id and operation are sent; place, content and status are not.
        LauncherSDK.getInstance(context).updateFolder(info.getFolderId(), info.getOperation());
    }

    public static String getIdentity(OnlineFolderInfo info) {
        // Icon package p and folder 7 give "p/7"; a null icon package gives "null/7".
        return info.getIconPackage() + "/" + info.getFolderId();
    }

    /** The context of the package that holds the folder's title and icon, or null. */
    public static Context getPackageContext(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launchable activity for the package, a bare MAIN intent limited to the package
        // stands in, so the result is never null.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(packageName);
        }
        return intent;
    }

    public static void recordPackageIntent(String packageName, Intent intent) {
        // Keyed by package, so a later call overwrites an earlier one; the map is static, shared
        // by all folders for the life of the process, and this class never removes entries.
        recordedIntents.put(packageName, intent);
    }

    public static void recordParseInfoIntent(OnlineFolderPlusParseInfo info, Intent intent) {
        // Keyed by the package of the entry's component, which parseIntent fills in when it can;
        // an entry with no intent or no component is not recorded.
        if (info.getIntent() != null && info.getIntent().getComponent() != null) {
            recordedIntents.put(info.getIntent().getComponent().getPackageName(), intent);
        }
    }

    /**
     * Reads an entry of type 2 from the server's intent: extras "folder_id", "title", "icon_package",
     * "icon_name", "icon" (a bitmap), "intent" (an intent URI), "item_type" and "order".
     */
    public static OnlineFolderPlusParseInfo parseIntent(Intent intent) {
        OnlineFolderPlusParseInfo info = new OnlineFolderPlusParseInfo();
        // A missing extra leaves folder id -1, and item type and order 0.
        info.folderId = intent.getLongExtra("folder_id", -1);
        info.title = intent.getStringExtra("title");
        info.packageName = intent.getStringExtra("icon_package");
        info.iconName = intent.getStringExtra("icon_name");
        // An "icon" extra that isn't a Bitmap makes the cast throw.
        info.bitmap = (Bitmap) intent.getParcelableExtra("icon");
        info.itemType = intent.getIntExtra("item_type", 0);
        info.order = intent.getIntExtra("order", 0);
        String uri = intent.getStringExtra("intent");
        if (!TextUtils.isEmpty(uri)) {
            // A malformed URI is logged and leaves the intent null.
            try {
                info.intent = Intent.parseUri(uri, 0);
            } catch (java.net.URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // An intent without a component gets one from icon_package, used as both package and
        // class: icon_package p gives component p/p.
        if (info.intent != null && info.intent.getComponent() == null && info.packageName != null) {
            info.intent.setComponent(new ComponentName(info.packageName, info.packageName));
        }
        return info;
    }

    /** Remembers which folder an added item's row belongs to. */
    public static void saveShortcutItem(Context context, OnlineShortcutItemInfo info) {
        saveItem(context, info);
    }

    public static void saveAppItem(Context context, OnlineAppItemInfo info) {
        saveItem(context, info);
    }

    private static void saveItem(Context context, OnlineItemInfo info) {
        // Key "item.<localId>"; an item whose local id was never set has -1, so all such items
        // share "item.-1".
        prefs(context).edit().putLong("item." + info.getLocalId(), info.getFolderId()).apply();
    }

    /** Forgets the folder and tells the live SDK that it was removed. */
    public static void removeFolder(Context context, OnlineFolderInfo info) {
        if (context == null) {
            context = UIAndroidHelper.getContext();
        }
        String key = String.valueOf(info.getFolderId());
        // Only the folder's three keys go; "item." keys saved by saveItem stay.
        prefs(context).edit().remove(key + ".place").remove(key + ".content").remove(key + ".status").apply();
        OnlineFolderUpdateInfo update = new OnlineFolderUpdateInfo();
        update.setFolderId(info.getFolderId());
        update.setOperation(2);
        // The removal is reported even when nothing was ever stored for the folder.
        apply(context, update);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
