package com.android.launcher.sdk10;

import android.content.Context;
import android.view.ViewGroup;

public class Workspace extends ViewGroup {
    public Workspace(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
