/*
 * Sizes the search widget from SearchWidgetConfig, places one SearchEditTextView in it and passes
 * hot word refreshes through.
 */
package com.milarix.lqwidget.search;

import com.milarix.launcher.lqwidget.PluginView;
import com.milarix.launcher.lqwidget.WidgetInfo;

/**
 * The search widget on the home screen: the search box with the rolling hot word, over the
 * widget's width.
 */
public class SearchPluginView extends PluginView {
	private final SearchEditTextView mEditView;

	public SearchPluginView(WidgetInfo info) {
		enableTouch();
		float width = SearchWidgetConfig.sModelWidth;
		float height = SearchWidgetConfig.sModelHeight;
		setSize(width, height);
		float margin = SearchWidgetConfig.sIconLineGap;
		// The box is half the widget's height and placed from its lower left corner at a quarter
		// height, so it sits centred: 480 by 120 gives a 480 by 60 box at y 30.
		mEditView = new SearchEditTextView(margin, width - margin);
		mEditView.setSize(width, height / 2);
		mEditView.ignoreAnchorPointForPosition(true);
		mEditView.setPosition(0, height / 4);
		addChild(mEditView);
	}

	/** Shows the next hot word in the box. */
	public void refreshHotwords() {
		mEditView.refreshHotwords();
	}
}
