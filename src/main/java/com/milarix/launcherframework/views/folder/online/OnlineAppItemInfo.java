package com.milarix.launcherframework.views.folder.online;

/**
 * An online folder's entry for an installed package's app (an intent of type 0).
 */
public class OnlineAppItemInfo extends OnlineItemInfo {
}
