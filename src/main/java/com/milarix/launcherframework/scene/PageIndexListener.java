/*
 * Single-method callback interface whose implementers receive the new page index as an int.
 */
package com.milarix.launcherframework.scene;

/**
 * 页码切换监听器
 */
public interface PageIndexListener {
    void onPageChanged(int pageIndex);
}
