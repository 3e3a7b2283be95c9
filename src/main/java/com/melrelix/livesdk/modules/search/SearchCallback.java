package com.melrelix.livesdk.modules.search;

/**
 * The search box's callback: it gets the hot words each time they are refreshed.
 */
public interface SearchCallback extends HotwordListener {
}
