/*
 * Adds the item type and order that parseIntent reads, both 0 when the extras are missing.
 */
package com.milarix.launcherframework.views.folder.online;

/**
 * An online folder's item from an intent of type 2: the entry plus its online item type and order
 * (see OnlineItemInfo).
 */
public class OnlineFolderPlusParseInfo extends OnlineFolderParseInfo {

    protected int itemType;
    protected int order;

    public int getItemType() {
        return itemType;
    }

    public int getOrder() {
        return order;
    }
}
