package com.milarix.launcherframework.views.folder.online;

/**
 * An online folder's entry parsed from an intent of type 2 (OnlineFolderPlusParseInfo).
 */
public class OnlineShortcutItemInfo extends OnlineItemInfo {
}
