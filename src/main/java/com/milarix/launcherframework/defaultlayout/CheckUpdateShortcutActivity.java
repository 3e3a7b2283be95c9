/*
 * A pass-through activity behind the check-update shortcut: on creation it asks LauncherSdk to
 * check for updates, then finishes at once.
 */
package com.milarix.launcherframework.defaultlayout;

import android.app.Activity;
import android.os.Bundle;

import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * 检测更新shortcut对应的activity
 * 这个只是一个壳子，trigger LauncherSdk check update的地方去了
 */
public class CheckUpdateShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity handed over comes from UIAndroidHelper, not this one, since this one closes
        // right after.
        LauncherSdk.checkUpdate((Activity) UIAndroidHelper.getActivityContext());
        // 跑完流程直接退掉
        finish();
    }
}
