/*
 * Read-only view of a parsed entry: there are no setters, so the fields are filled by direct
 * access from this package, as OnlineFolderHelper.parseIntent does, or by subclasses.
 */
package com.milarix.launcherframework.views.folder.online;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An online folder entry as the server's intent describes it, before the model makes an item of
 * it.
 */
public class OnlineFolderParseInfo {

    protected long folderId;
    protected String title;
    /**
     * parseIntent leaves nameResId, fixed and weight at 0.
     */
    protected int nameResId;
    /**
     * Holds the icon package; parseIntent also uses it to complete an intent that lacks a
     * component.
     */
    protected String packageName;
    protected String iconName;
    protected Bitmap bitmap;
    protected Intent intent;
    protected int fixed;
    protected int weight;

    public long getFolderId() {
        return folderId;
    }

    public String getTitle() {
        return title;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconName() {
        return iconName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getFixed() {
        return fixed;
    }

    public int getWeight() {
        return weight;
    }
}
