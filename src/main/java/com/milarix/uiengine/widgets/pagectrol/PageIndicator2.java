/*
 * Subclasses get one callback per change: the count and selection at start, an add or removal at a
 * position, a clear, and each new selection, and must draw the indicator from these.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

/**
 * Node that shows the pages of a PageControl; the PageControl tells it of page changes.
 */
public abstract class PageIndicator2 extends InputView {

	public abstract void onPagesInitialized(int pageCount, int selectedIndex);

	public abstract void onPageAdded(int position);

	public abstract void onPageRemoved(Node targetPage, int position);

	public abstract void onPagesCleared();

	public abstract void onPageSelected(int selectedIndex);
}
