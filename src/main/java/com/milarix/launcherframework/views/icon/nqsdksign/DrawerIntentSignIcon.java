package com.milarix.launcherframework.views.icon.nqsdksign;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

/**
 * A drawer icon with an intent sign (kind 3 of SignUtils): while the sign shows, a click starts the sign's intent.
 */
public class DrawerIntentSignIcon extends DrawerWidgetView {

    protected final LauncherScene scene;
    /** Sign kind, see SignUtils. */
    protected final int signType;
    private Intent signIntent;

    private final NotificationReceiver signReceiver = new NotificationReceiver() {
        @Override
        public void onReceive(Object userObject) {
            refreshSign();
        }
    };

    public DrawerIntentSignIcon(String title, TextureRegion region, LauncherScene scene, int signType) {
        super(title, scene.getHotseatView().getDrawerModel(), region);
        this.scene = scene;
        this.signType = signType;
        NotificationCenter.getInstance().addObserver(this, signReceiver, SignUtils.SIGN_CHANGE_NOTIFICATION, null);
    }

    @Override
    public void setItemInfo(PendingItemInfo info) {
        super.setItemInfo(info);
        refreshSign();
    }

    /** Takes the intent that the last sign gives this icon's package; a drawer icon has no badge to show for it. */
    public void refreshSign() {
        PendingItemInfo info = getItemInfo();
        ComponentName cn = info != null ? info.getComponentName() : null;
        signIntent = cn != null ? SignUtils.getSignIntent(UIAndroidHelper.getContext(), cn.getPackageName()) : null;
    }

    public boolean hasSign() {
        return signIntent != null;
    }

    /** The intent that a click starts in place of the app while the sign shows. */
    public Intent getSignIntent() {
        return signIntent;
    }

    @Override
    public void dispose() {
        NotificationCenter.getInstance().removeObserver(this, SignUtils.SIGN_CHANGE_NOTIFICATION);
        super.dispose();
    }
}
