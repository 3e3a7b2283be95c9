/*
 * A concrete hot seat that reads the sign package, class and action lists once from SignUtils at
 * construction and passes them to each sign-aware shortcut view it builds. createShortcutView
 * tries a dynamic calendar or clock icon first, then a sign-aware icon when a scene exists, and a
 * plain icon otherwise. Regular and online folders use different XML layout pairs with the same
 * setup. findShortcutItem scans the items for the first special shortcut.
 */
package com.milarix.launcherframework.views.hotseat;

import android.content.ComponentName;
import android.content.res.Resources;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.milarix.launcher.dynamicIcon.CalendarIcon;
import com.milarix.launcher.dynamicIcon.ClockIcon;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;

import java.util.ArrayList;

/**
 * 带图标标记和动态图标的热区
 * 
 */
public class ConfiguredHotSeat extends HotseatView {
    /** icon sign view util **/
    protected ArrayList<String> signPackages;
    protected ArrayList<String> signClasses;
    protected ArrayList<String> signActions;

    public ConfiguredHotSeat(LauncherScene scene) {
        super(scene);

        SignUtils iconSignViewUtils = SignUtils.getInstance(UIAndroidHelper.getContext());
        signPackages = iconSignViewUtils.getSignPackages();
        signClasses = iconSignViewUtils.getSignClasses();
        signActions = iconSignViewUtils.getSignActions();
    }

    /**
     * Both folder factories size the folder from the scene's screen size and its icon and text
     * bounds. They then pass it the hot seat's drag layer, which is null unless setDragLayer ran
     * before the folder was created.
     */
    protected FolderIcon createFolderView(FolderInfo folderInfo) {
        int w = scene.getScreenWidth();
        int h = scene.getScreenHeight();
        FolderIcon folderIcon = FolderIcon.createFolderIcon(scene,
                "kk_foldericon_notitle.xml",
                "kk_folder.xml",
                folderInfo,
                w,
                h,
                scene.getIconBounds(),
                scene.getTextBounds(),
                scene.getWidgetFactory());

        folderIcon.setDragLayer(dragLayer);
        folderIcon.ignoreAnchorPointForPosition(true);
        return folderIcon;
    }

    @Override
    protected FolderIcon createOnlineFolderView(FolderInfo folderInfo){
        int w = scene.getScreenWidth();
        int h = scene.getScreenHeight();
        FolderIcon folderIcon = FolderIcon.createFolderIcon(scene,
                "kk_foldericon_online_notitle.xml",
                "live_online_folder.xml",
                folderInfo,
                w,
                h,
                scene.getIconBounds(),
                scene.getTextBounds(),
                scene.getWidgetFactory());

        folderIcon.setDragLayer(dragLayer);
        folderIcon.ignoreAnchorPointForPosition(true);

        return folderIcon;
    }

    /**
     * Only dynamic icons get ignoreAnchorPointForPosition set here; the other two paths take their
     * view as HotseatIconUtils builds it. Without a scene, the plain path is used and the sign
     * lists are not applied.
     */
    protected AppIconView createShortcutView(ShortcutInfo shortcutInfo) {
    	AppIconView item = createDynamicIcon(shortcutInfo);
        if (item != null) {
            item.ignoreAnchorPointForPosition(true);
        } else if (scene != null) {
            // Use scene value for create shortcut icon view.
            item = HotseatIconUtils.createIconView(shortcutInfo,
                    getIconRectLeft(),
                    getIconRectTop(),
                    getIconRectWidth(),
                    getIconRectHeight(),
                    scene,
                    signPackages,
                    signClasses,
                    signActions);
        } else {
            item = HotseatIconUtils.createPlainIconView(shortcutInfo,
                    getIconRectLeft(),
                    getIconRectTop(),
                    getIconRectWidth(),
                    getIconRectHeight());
        }

        return item;
    }

    /**
     * 查找热区中的特殊快捷方式项。
     * 
     */

    @Override
    public Node findShortcutItem() {
        ShortcutInfo shortcutInfo = null;
        PendingItemInfo info = null;
        // Every child of itemLayer is cast to LauncherItemView, so a child of any other type
        // throws ClassCastException. The first shortcut that passes isSpecialShortcut is returned
        // in child order, or null when none does.
        for (Node c : itemLayer.getChildren()) {
            info = ((LauncherItemView) c).getItemInfo();
            if (!(info instanceof ShortcutInfo)) {
                continue;
            }

            shortcutInfo = (ShortcutInfo) info;
            if (HotseatIconUtils.isSpecialShortcut(shortcutInfo)) {
                return c;
            }
        }

        return null;
    }

    /**
     * 创建动态icon
     */
    protected AppIconView createDynamicIcon(ShortcutInfo iteminfo) {
        Resources resources = UIAndroidHelper.getContext().getResources();
        ResourceManager lfrm = ResourceManager.getInstance(UIAndroidHelper.getContext());

        // Dynamic icons stay off unless the theme resource lq_dynamic_icon_valid is true; a
        // missing resource leaves the flag false.
        boolean dynamicIconValid = false;
        try {
            dynamicIconValid = lfrm.getBoolByName("lq_dynamic_icon_valid", false);
        } catch (Resources.NotFoundException e) {
        }

        if(dynamicIconValid) {
        	// The match key is the intent's string form, replaced by ComponentName.toString when a
        	// component is known. It must exactly equal the configured calendar or clock component
        	// string.
        	String name=LauncherUtils.intentToString(iteminfo.intent);
            //icon有指定要启动的Componentname
        	ComponentName cn = iteminfo.getComponentName();
        	if(cn != null){
        		  name = cn.toString();
        	}
            
          //icon的componentname是日历
            boolean calendarUseDynamic = resources.getBoolean(R.bool.calendar_use_dynamic_icon);
            // Calendar is checked before clock, so a key matching both configured strings gets a
            // calendar. The icon rectangle starts at 0,0 with the hot seat's icon size.
            if(calendarUseDynamic) {
                String calendarComponent = resources.getString(R.string.calendar_component_name_string);
                if(name.equals(calendarComponent)) {
                    IconRect iconRectangle = new IconRect(0, 0, getIconRectWidth(), getIconRectHeight());
                    CalendarIcon calendar = new CalendarIcon("", getIconRectWidth(), getIconRectHeight(), iconRectangle, new IconRect());
                    calendar.setItemInfo(iteminfo);
                    calendar.enableTouch();
                    return calendar;

                }
            }

          //icon的componentname是时钟
            boolean deskclockUseDynamic = resources.getBoolean(R.bool.deskclock_use_dynamic_icon);
            if(deskclockUseDynamic) {
                String deskclockComponent = resources.getString(R.string.deskclock_component_name_string);
                if(name.equals(deskclockComponent)) {
                    IconRect iconRectangle = new IconRect(0, 0, getIconRectWidth(), getIconRectHeight());
                    ClockIcon clock = new ClockIcon("", getIconRectWidth(), getIconRectHeight(), iconRectangle, new IconRect());
                    clock.setItemInfo(iteminfo);
                    clock.enableTouch();
                    // The clock shows seconds unless the deskclock_has_second resource is false.
                    boolean hasSecond = resources.getBoolean(R.bool.deskclock_has_second);
                    if(!hasSecond){
                    	clock.setShowSecond(false);
                    }
                    return clock;

                }
            }
        }
        // Returns null when dynamic icons are disabled or nothing matches, which makes
        // createShortcutView fall back to a regular icon.
        return null;
    }
}
