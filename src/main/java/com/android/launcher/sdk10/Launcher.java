package com.android.launcher.sdk10;

import com.milarix.uiengine.backends.android.UIAndroidActivity;

public abstract class Launcher extends UIAndroidActivity {
}
