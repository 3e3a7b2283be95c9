/*
 * Builds and classifies hot seat icons. createIconView and createPlainIconView both cut the icon
 * texture through createIconRegion, bind the item and switch off anchor-based positioning.
 * createIconView also checks the sign lists that callers pass in and, on a match, builds a
 * FramedIntentSignIcon of sign kind 3. The package checks chain into one another: isFixedItem,
 * isFixedShortcut and isSpecialShortcut all end in isFixedPackage, so changing that one comparison
 * changes all of them.
 */
package com.milarix.launcherframework.views.hotseat.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.ResourceAtlases;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.BaseFramedIconView;
import com.milarix.launcherframework.views.icon.nqsdksign.FramedIntentSignIcon;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.util.ArrayList;

/**
 * Hot seat icons: their framed views and regions, and the launcher's own shortcut (the special
 * one), which stays fixed in the hot seat and starts nothing but the scene's own action.
 */
public class HotseatIconUtils {

    /** The item's icon region, cut at the frame's place and size; none when nothing is packed for it (an empty
     * slot), which AppIconView shows as no icon. */
    public static TextureRegion createIconRegion(PendingItemInfo info, float x, float y, float width, float height) {
        // The atlas key starts as the whole intent string. A component name, when present,
        // replaces it, so two intents to the same activity with different extras share one key.
        String key = LauncherUtils.intentToString(info.intent);
        ComponentName cn = info.getComponentName();
        if (cn != null) {
            key = cn.toString();
        }
        // A null title counts as empty, so an item without a title still gets a key.
        key = LauncherUtils.appendSuffix(key, info.title == null ? "" : info.title.toString());
        TextureRegion region = ResourceAtlases.loadRegion(key);
        // The packed region is cut again at the given offset and size, with the floats truncated
        // toward zero; for example, x 12.7 becomes 12.
        return region == null ? null : new TextureRegion(region, (int) x, (int) y, (int) width, (int) height);
    }

    /** A hot seat slot with nothing in it. */
    public static ShortcutInfo createEmptyShortcut() {
        ShortcutInfo info = new ShortcutInfo();
        info.title = "";
        // starts nothing; AppIconView keys its notifications on the intent
        info.intent = new Intent();
        info.itemType = 1;
        info.container = -101L;
        return info;
    }

    /** Whether one of the hotseat's configured intents (R.array.hotseats) names the package. */
    public static boolean isInHotseat(String packageName) {
        // The array is read from resources and parsed again on every call; nothing is cached.
        for (String uri : UIAndroidHelper.getContext().getResources().getStringArray(
                com.milarix.launcherframework.R.array.hotseats)) {
            try {
                // Only entries that name a component count. An intent given just by action or data
                // has no package to compare and is passed over.
                ComponentName cn = Intent.parseUri(uri, 0).getComponent();
                if (cn != null && cn.getPackageName().equals(packageName)) {
                    return true;
                }
            } catch (java.net.URISyntaxException e) {
                // An entry that is no intent names no package.
            }
        }
        return false;
    }

    /** The launcher's own package: its shortcut is the special one. */
    public static boolean isFixedPackage(String packageName) {
        // A null package is never fixed; the comparison is against the package of the context that
        // UIAndroidHelper holds.
        return packageName != null && packageName.equals(UIAndroidHelper.getContext().getPackageName());
    }

    public static boolean isExcludedPackage(String packageName) {
        return isFixedPackage(packageName);
    }

    public static boolean isSpecialShortcut(ShortcutInfo info) {
        Intent intent = info.intent;
        // A shortcut with no intent, or whose intent has no component, is never special, whatever
        // its action.
        ComponentName cn = intent != null ? intent.getComponent() : null;
        return cn != null && isFixedPackage(cn.getPackageName());
    }

    public static boolean isFixedShortcut(ShortcutInfo info) {
        return isSpecialShortcut(info);
    }

    public static boolean isFixedItem(PendingItemInfo info) {
        // An item that is not a ShortcutInfo is never fixed.
        return info instanceof ShortcutInfo && isFixedShortcut((ShortcutInfo) info);
    }

    /**
     * The framed hot seat view of the shortcut; one that the sign lists name (its package and
     * class, or its action) carries an intent sign.
     */
    public static AppIconView createIconView(ShortcutInfo info, float left, float top, float width, float height,
            LauncherScene scene, ArrayList<String> signPackages, ArrayList<String> signClasses,
            ArrayList<String> signActions) {
        Intent intent = info.intent;
        ComponentName cn = info.getComponentName();
        // There are two ways to be signed: a component whose package is in signPackages and whose
        // class is in signClasses, or, for a shortcut with no component, an intent whose action is
        // in signActions. For example, a componentless ACTION_VIEW intent matches once that action
        // is listed. A null list turns its branch off.
        boolean signed = (cn != null && signPackages != null && signClasses != null
                && signPackages.contains(cn.getPackageName()) && signClasses.contains(cn.getClassName()))
                || (cn == null && intent != null && signActions != null && signActions.contains(intent.getAction()));
        AppIconView view;
        if (signed) {
            // Sign kind 3 is the intent sign, so a signed shortcut gets a view that carries the
            // sign's intent rather than a count.
            view = new FramedIntentSignIcon(createIconRegion(info, left, top, width, height), left, top, width, height, scene, 3);
        } else {
            view = new BaseFramedIconView(createIconRegion(info, left, top, width, height), left, top, width, height, true);
        }
        // For the sign icon, this call is what first loads its sign.
        view.setItemInfo(info);
        // the hot seat lays its cells out by their lower left corners
        view.ignoreAnchorPointForPosition(true);
        return view;
    }

    /**
     * The same framed view as createIconView's unsigned branch, built without consulting any sign
     * list.
     */
    public static AppIconView createPlainIconView(ShortcutInfo info, float left, float top, float width, float height) {
        AppIconView view = new BaseFramedIconView(createIconRegion(info, left, top, width, height), left, top, width, height, true);
        view.setItemInfo(info);
        view.ignoreAnchorPointForPosition(true);
        return view;
    }
}
