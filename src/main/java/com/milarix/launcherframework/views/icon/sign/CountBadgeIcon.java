/*
 * A plain app icon that shows the count the latest sign gives its package, both as the view's
 * badge and as a text label at its top right corner. The constructor subscribes signReceiver under
 * this view. Notifications and setItemInfo both run refreshCount, which switches the badge and
 * label together. The label is created on first need and only hidden afterwards; dispose
 * unsubscribes.
 */
package com.milarix.launcherframework.views.icon.sign;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.icon.common.SignUtils;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

/**
 * An app icon with a count sign (kind 1 or 2 of SignUtils), shown from the last sign broadcast.
 */
public class CountBadgeIcon extends AppIconView {

    protected final LauncherScene scene;
    /** Sign kind, see SignUtils. */
    protected final int signType;
    private TextLabel signLabel;

    private final NotificationReceiver signReceiver = new NotificationReceiver() {
        @Override
        public void onReceive(Object userObject) {
            refreshCount();
        }
    };

    public CountBadgeIcon(TextureRegion region, LauncherScene scene, int signType) {
        super(region);
        this.scene = scene;
        this.signType = signType;
        NotificationCenter.getInstance().addObserver(this, signReceiver, SignUtils.SIGN_CHANGE_NOTIFICATION, null);
    }

    @Override
    public void setItemInfo(PendingItemInfo info) {
        super.setItemInfo(info);
        refreshCount();
    }

    private String getSignPackage() {
        PendingItemInfo info = getItemInfo();
        ComponentName cn = info != null ? info.getComponentName() : null;
        // Null when there is no item or it has no component, which getSignCount answers with 0.
        return cn != null ? cn.getPackageName() : null;
    }

    /** Shows the sign's text at the top right corner, or hides it when text is null. */
    private void showSignText(String text) {
        if (text == null) {
            if (signLabel != null) {
                signLabel.setVisible(false);
            }
            return;
        }
        if (signLabel == null) {
            // Created on the first positive count and kept; later it is hidden rather than
            // removed.
            signLabel = new TextLabel(text, 16f);
            addChild(signLabel, 101);
        } else {
            signLabel.setString(text);
        }
        // Recomputed on every text change because the label's size follows the digits. For
        // example, a 100 by 100 icon and a 20 by 16 label give (90, 92).
        signLabel.setPosition(getWidth() - signLabel.getWidth() / 2, getHeight() - signLabel.getHeight() / 2);
        signLabel.setVisible(true);
    }

    /** Shows the count that the last sign gives this icon's package; nothing at 0. */
    public void refreshCount() {
        int count = SignUtils.getSignCount(UIAndroidHelper.getContext(), getSignPackage());
        // Zero and negative counts alike hide the badge and label. For example, a sign with count
        // 3 for another package gives 0 here.
        if (count > 0) {
            showBadge();
            showSignText(String.valueOf(count));
        } else {
            hideBadge();
            showSignText(null);
        }
    }

    @Override
    public void dispose() {
        NotificationCenter.getInstance().removeObserver(this, SignUtils.SIGN_CHANGE_NOTIFICATION);
        super.dispose();
    }
}
