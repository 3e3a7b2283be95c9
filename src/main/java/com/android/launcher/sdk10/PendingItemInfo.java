/*
 * Base of every launcher item: it keeps the type, the place fields, and the title, intent and
 * component that shortcuts and widgets share. Subclasses extend onAddToDatabase to add their own
 * columns to the ContentValues. The caller adds cellX and cellY separately through
 * updateValuesWithCoordinates. flattenBitmap and writeBitmap turn an icon into PNG bytes for the
 * icon column.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One item of the launcher: a row of the favorites table, or an entry of the drawer. Holds its
 * place (container, screen, cells, spans) and what the table stores of it.
 */
public class PendingItemInfo {

    public static final int NO_ID = -1;

    /** The id in the favorites table, or NO_ID when the item has no row. */
    public long id = NO_ID;

    /** One of the favorites table's item types: 0 application, 1 shortcut, 2 folder, 4 app widget, 8 LQ widget. */
    public int itemType;

    /** -100 desktop, -101 hotseat, -200 drawer, a folder id, or NO_ID. */
    public long container = NO_ID;

    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;

    /** The smallest spans the item can be resized to. */
    public int minSpanX = 1;
    public int minSpanY = 1;

    /** Where the item was dropped on the screen, for the add that places it; null if not dropped. */
    public int[] dropPos;

    /** 1 while the item is built but has no row yet. */
    public int addState;

    public CharSequence title;
    public Intent intent;
    public ComponentName componentName;

    public PendingItemInfo() {
    }

    /**
     * Copies the type, place, spans, title, intent and component, but dropPos and addState keep
     * their defaults. The intent and component references are shared with the source item, not
     * duplicated.
     */
    public PendingItemInfo(PendingItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        title = info.title;
        intent = info.intent;
        componentName = info.componentName;
    }

    /**
     * An explicit component wins; without one the intent's component is used, and that may itself
     * be null.
     */
    public ComponentName getComponentName() {
        if (componentName == null && intent != null) {
            return intent.getComponent();
        }
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    /**
     * Writes the fields the favorites table keeps of this item, place excepted.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    /**
     * The coordinates come from the arguments, not from this item's cellX and cellY, so the caller
     * decides where the row places the item.
     */
    public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
        values.put("cellX", cellX);
        values.put("cellY", cellY);
    }

    /** Lets go of what the item holds for its views. */
    public void unbind() {
    }

    public static byte[] flattenBitmap(Bitmap bitmap) {
        // PNG of an ARGB bitmap: the raw size is a fair first capacity.
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        // A 48 by 48 icon gives 9216 bytes as the starting capacity; the stream grows if the PNG
        // needs more.
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            // On a write failure the caller gets null instead of bytes.
            Log.w("Favorite", "Could not write icon");
            return null;
        }
    }

    public static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            byte[] data = flattenBitmap(bitmap);
            // When flattening fails, data is null and the icon column gets a null value.
            values.put("icon", data);
        }
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screen + " cellX=" + cellX + " cellY=" + cellY
                + " spanX=" + spanX + " spanY=" + spanY + ")";
    }
}
