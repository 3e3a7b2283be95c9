/*
 * Wraps a Handler on the main looper so that code on other threads can run work on the UI thread,
 * either after everything queued or ahead of it.
 */
package com.android.launcher.sdk10;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the model's results on the main (UI) thread, in the order they are posted.
 */
public class MainThreadExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Runs the runnable before everything already queued. */
    public void postAtFrontOfQueue(Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }
}
