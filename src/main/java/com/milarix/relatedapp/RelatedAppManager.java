/*
 * Lazily created singleton that collects the state for a related-app view tied to a launcher icon
 * and forwards show, hide and resize requests to the RelatedAppView singleton. createForIcon fills
 * in the app info, the icon view and a cloned icon sprite from an AppIconView, and attach later
 * passes that stored state to the view's show. The fields keep their last values until replaced,
 * so attach uses whatever createForIcon stored most recently, or nulls if it never ran.
 * showRelatedApp and showDelayed both pass the stored info to the view's hide.
 */
package com.milarix.relatedapp;

import android.content.ComponentName;

import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.ShortcutInfo;
import com.badlogic.gdx.utils.Timer;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.BaseFramedIconView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.InputView;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.utils.StringUtils;

/**
 * 管理RelatedAppView，添加，显示，隐藏等
 *
 *
 */
public class RelatedAppManager {
    private static RelatedAppManager	instance;
    private RelatedAppView				controller;
    private Sprite						iconSprite;
    private InputView					iconView;
    private RelatedAppInfo				appInfo;

    private RelatedAppManager() {
        initController();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static RelatedAppManager getInstance() {
        if (instance == null) {
            instance = new RelatedAppManager();
        }
        return instance;
    }

    private void initController() {
        controller = RelatedAppView.getInstance();
    }

    public void attach(Node node) {
        controller.show(node, iconSprite, iconView, appInfo);
    }

    /**
     * True only when the view exists and reports its mask as visible.
     */
    public boolean isAvailable() {
        return controller != null ? controller.isMaskVisible() : false;
    }

    public void setSize(int width, int height) {
        if (controller != null) {
            controller.resize(width, height);
        }
    }

    public void showRelatedApp() {
        if (controller != null) {
            controller.hide(appInfo);
        }
    }

    /**
     * Availability is checked only when scheduling, not when the task fires. libGDX Timer takes
     * the delay in seconds, so showDelayed(2) runs about two seconds later, and the work is moved
     * onto the GDX UI thread before it touches the view.
     */
    public void showDelayed(int showDelayed) {
        if (isAvailable()) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRelatedApp();
                        }
                    });
                }
            }, showDelayed);
        }
    }

    /**
     * A null argument is ignored, so the previous info stays in place.
     */
    public void setAppInfo(RelatedAppInfo appInfo) {
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
    }

    public RelatedAppInfo getAppInfo() {
        return appInfo;
    }

    public void setIconView(InputView iconView) {
        this.iconView = iconView;
    }

    public void setIconSprite(Sprite iconSprite) {
        this.iconSprite = iconSprite;
    }

    public synchronized static void createForIcon(AppIconView child) {
        float[] positionInParent = child.getParentNode().convertToWorldSpace(child.getX(), child.getY());
        float[] sizeInParent = new float[] { child.getWidth(), child.getHeight() };

        // Framed icons use their centre: a 100 by 120 icon at world (10, 20) gives (60, 80).
        if (child instanceof BaseFramedIconView) {
            positionInParent[0] = positionInParent[0] + child.getWidth() / 2;
            positionInParent[1] = positionInParent[1] + child.getHeight() / 2;
        }
        PendingItemInfo itemInfo = child.getItemInfo();
        String packageName = null;
        // The package comes from the intent and is replaced by the component's package when one
        // exists; any other item type leaves it null, so nothing is stored.
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo isi = (ShortcutInfo) itemInfo;
            packageName = isi.intent.getPackage();
            ComponentName cn = isi.getComponentName();
            if (cn != null) {
                packageName = cn.getPackageName();
            }
        }
        if (!StringUtils.isEmpty(packageName)) {
            // State is updated only when the launcher finds an app for the package; otherwise the
            // manager keeps its previous values.
            AppInfo app = LauncherSdk.getAppByPackage(UIAndroidHelper.getContext(), packageName);
            if (app != null) {
                RelatedAppInfo info = new RelatedAppInfo(packageName, true, app, positionInParent, sizeInParent);
                if (info != null) {
                    RelatedAppManager manager = RelatedAppManager.getInstance();
                    manager.setAppInfo(info);
                    // The cast requires the AppIconView to also be an InputView.
                    manager.setIconView((InputView) child);
                    // A clone of the icon, given the child's anchor point, is stored rather than
                    // the child's own sprite.
                    Sprite icon = (Sprite)child.getIcon().clone();
                    icon.setAnchorPoint(child.getAnchorPoint());
                    manager.setIconSprite(icon);
                }
            }
        }
    }
}
