package com.android.launcher.sdk10;

import android.app.Application;

public class LauncherApplication extends Application {
}
