/*
 * Holds a folder's ordered items and reports each change to its listeners. Every add goes through
 * add(int, item), which inserts and then sends onAdd and onItemsChanged; the comparator overloads
 * only work out the index. remove sends the same pair of calls. setItems and setComparator reorder
 * without telling anyone, and removeItems(list) sends onRemove for each item but no
 * onItemsChanged. unbind closes the listeners in reverse order and then forgets them.
 */
package com.android.launcher.sdk10;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A folder: its title, its items and the views that listen to them. Item type 2; the items keep
 * the folder's id as their container.
 */
public class FolderInfo extends PendingItemInfo {

    /** Told of every change of the folder's items and title. */
    public interface FolderListener {
        void onAdd(PendingItemInfo item);

        void onRemove(PendingItemInfo item);

        void onTitleChanged(CharSequence title);

        void onItemsChanged();

        /** The folder is going away (unbind): its views close and detach. */
        void onClose();
    }

    /** Most items a folder holds. */
    public static final int MAX_ITEMS = 16;

    /** The items in the folder, in their order. */
    protected ArrayList<PendingItemInfo> contents = new ArrayList<PendingItemInfo>();

    /**
     * The views told of changes; addListener keeps each one at most once.
     */
    protected ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    /** Whether the folder is open on screen. */
    public boolean opened;

    /** The key the drawer sorts folders by (the title's pinyin). */
    public String sortKey;

    /** The folder's id at the server, for online and game folders. */
    public long folderKey;

    /**
     * Null keeps items in the order they are added; the copy constructor shares it by reference.
     */
    private Comparator<PendingItemInfo> comparator;

    public FolderInfo() {
        itemType = 2;
    }

    /** A copy of the folder's place and title, holding the same items. */
    public FolderInfo(FolderInfo info) {
        super(info);
        // Items are shared with the source, not copied; listeners and opened are not carried over.
        contents.addAll(info.contents);
        sortKey = info.sortKey;
        folderKey = info.folderKey;
        comparator = info.comparator;
    }

    public ArrayList<PendingItemInfo> getContents() {
        return contents;
    }

    /** Takes the items in the given order (as the folder's view holds them now). */
    public void setItems(ArrayList<PendingItemInfo> items) {
        // Passing the folder's own list does nothing, because clearing first would empty that list
        // before addAll; no listener is told either way.
        if (items != contents) {
            contents.clear();
            contents.addAll(items);
        }
    }

    public boolean isFull() {
        // add itself never checks this, so a caller that must respect MAX_ITEMS has to ask first.
        return contents.size() >= MAX_ITEMS;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTitleChanged(title);
        }
    }

    public void setPinyinName(String pinyinName) {
        sortKey = pinyinName;
    }

    /** Orders the items by the comparator from now on; null keeps the order they come in. */
    public void setComparator(Comparator<PendingItemInfo> comparator) {
        this.comparator = comparator;
        // Sorts at once so that later sorted inserts start from an ordered list; Collections.sort
        // is stable, so equal items keep their order.
        if (comparator != null) {
            Collections.sort(contents, comparator);
        }
    }

    public void add(PendingItemInfo item) {
        add(item, comparator);
    }

    /** Adds the item at its place by the comparator (at the end without one). */
    public void add(PendingItemInfo item, Comparator<PendingItemInfo> comparator) {
        int index = contents.size();
        if (comparator != null) {
            // Finds the first item that compares greater than the new one, so equal items go after
            // those already there. Example: keys 1, 3, 3, 5 and a new 3 give index 3, just before
            // the 5.
            index = 0;
            while (index < contents.size() && comparator.compare(contents.get(index), item) <= 0) {
                index++;
            }
        }
        add(index, item);
    }

    /** Adds the item at the index of the folder's order. */
    public void add(int index, PendingItemInfo item) {
        // An index outside 0 to size throws IndexOutOfBoundsException before any listener is told.
        contents.add(index, item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAdd(item);
        }
        itemsChanged();
    }

    public void remove(PendingItemInfo item) {
        // Removes the first equal item only; listeners are told even when the item was not in the
        // list.
        contents.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item);
        }
        itemsChanged();
    }

    public void itemsChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemsChanged();
        }
    }

    /**
     * Takes the items out of the folder: the listeners are told of each, and an item with no row
     * of its own (container NO_ID) loses its database row too.
     */
    public void removeItems(ArrayList<PendingItemInfo> removeList) {
        // Iterates over a copy, so changes to removeList while the listeners run don't break the
        // loop.
        for (PendingItemInfo info : new ArrayList<PendingItemInfo>(removeList)) {
            if (info.container == NO_ID) {
                LauncherModel.deleteItemFromDatabase(com.milarix.uiengine.backends.android.UIAndroidHelper.getContext(), info);
            }
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onRemove(info);
            }
        }
        // Every item is dropped only after all listeners have heard of it; onItemsChanged is not
        // sent here.
        contents.removeAll(new ArrayList<PendingItemInfo>(removeList));
    }

    /** Takes a view (an icon of this folder that goes away) off the folder: it is told nothing more. */
    public void removeItems(FolderListener icon) {
        listeners.remove(icon);
    }

    public void addListener(FolderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Only the title is added to the parent's columns.
        values.put("title", title != null ? title.toString() : null);
    }

    @Override
    public void unbind() {
        super.unbind();
        // Goes from the end so that a listener taking itself off the list during onClose doesn't
        // make the loop skip the next one.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onClose();
        }
        // Cleared after all were told, so later changes reach no closed view.
        listeners.clear();
    }
}
