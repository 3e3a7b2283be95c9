/*
 * Plain holder for a plus row's extra columns, filled by setters and read back by getters with no
 * checks or conversion.
 */
package com.milarix.launcherframework.views.folder.online;

import android.graphics.Bitmap;

/**
 * A "plus" row of the online folders table: an online folder shortcut with its own title
 * resource, icon (package and name, or a bitmap), whether it is fixed, and its weight.
 */
public class OnlineFolderInfo2 extends OnlineFolderItemInfo {

    private int nameResId;
    private String iconPackage;
    private String iconName;
    /**
     * An int, so any value can be set; nothing here limits it to 0 or 1.
     */
    private int fixed;
    /**
     * No range is enforced; the value is stored and returned as given.
     */
    private int weight;
    /**
     * The bitmap is held by reference, not copied.
     */
    private Bitmap icon;

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getIconPackage() {
        return iconPackage;
    }

    public void setIconPackage(String iconPackage) {
        this.iconPackage = iconPackage;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Returns what setIcon stored; the getter and setter differ in name only.
     */
    public Bitmap getIconBitmap() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
