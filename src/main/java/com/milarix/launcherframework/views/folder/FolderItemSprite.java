/*
 * Folder preview sprite that redraws its icon whenever the notification bus signals its app. The
 * constructor builds a key from the item's component name, or intent string when there is none,
 * plus its title. This is the same key FolderIcon.createItemSprite uses to load the preview, and
 * the sprite registers under it; dispose unregisters. The bounds kept here are the crop window
 * reused each time the icon region is rebuilt.
 */
package com.milarix.launcherframework.views.folder;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcher.update.notification.NotificationBus;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.hotseat.utils.HotseatIconUtils;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.NotificationReceiver;

public class FolderItemSprite extends Sprite implements NotificationReceiver
{
    /**
     * Crop window within the item's icon, passed back to HotseatIconUtils on every refresh.
     */
    private float boundsX;
    private float boundsY;
    private float boundsWidth;
    private float boundsHeight;
    private PendingItemInfo itemInfo;

    public FolderItemSprite(TextureRegion textureRegion, PendingItemInfo itemInfo, float x, float y, float width, float height)
    {
        super(textureRegion);
        this.itemInfo = itemInfo;

        // Items that are neither AppInfo nor ShortcutInfo are never registered and so never
        // refreshed.
        if (itemInfo instanceof AppInfo)
        {
            AppInfo info = (AppInfo) itemInfo;
            Intent intent = info.intent;
            String componentName = LauncherUtils.intentToString(intent);
            ComponentName cn = info.getComponentName(); // Intent cn to ComponentName
            if (cn != null)
            {
                componentName = cn.toString();
            }
            componentName = LauncherUtils.appendSuffix(componentName, info.title.toString());
            NotificationBus.register(this, this, componentName);
        } else if (itemInfo instanceof ShortcutInfo)
        {
            ShortcutInfo info = (ShortcutInfo) itemInfo;
            Intent intent = info.intent;
            String componentName = LauncherUtils.intentToString(intent);
            ComponentName cn = info.getComponentName(); // Intent cn to ComponentName
            if (cn != null)
            {
                componentName = cn.toString();
            }
            componentName = LauncherUtils.appendSuffix(componentName, info.title.toString());
            NotificationBus.register(this, this, componentName);
        }
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
    }

    @Override
    public void onReceive(Object param)
    {
        // The notification payload is not read; each signal rebuilds the region from the stored
        // item info.
        Object tag = this.itemInfo;
        if (tag instanceof ShortcutInfo)
        {
            ShortcutInfo info = (ShortcutInfo) tag;
            Intent intent = info.intent;
            ComponentName cn = info.getComponentName();

            // Shortcuts with their own icon resource or a custom icon keep their current picture.
            if (intent == null || cn == null || info.iconResource != null || info.customIcon)
            {
                return;
            }

            // Only items whose intent has the launcher MAIN action are redrawn.
            if ("android.intent.action.MAIN".equals(intent.getAction()) && cn != null)
            {
                TextureRegion region = HotseatIconUtils.createIconRegion(info, this.boundsX, this.boundsY, this.boundsWidth, this.boundsHeight);
                setTextureRegion(region);
            }
            // ignore other items
        } else if (tag instanceof AppInfo)
        {
            AppInfo info = (AppInfo) tag;
            Intent intent = info.intent;
            ComponentName cn = info.getComponentName();
            if (intent == null || cn == null)
            {
                return;
            }

            if ("android.intent.action.MAIN".equals(intent.getAction()))
            {

                TextureRegion region = HotseatIconUtils.createIconRegion(info, this.boundsX, this.boundsY, this.boundsWidth, this.boundsHeight);
                setTextureRegion(region);
            }
            // ignore other items
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Unregistering stops the bus from reaching a disposed sprite.
        NotificationBus.unregister(this);
    }
}
