/*
 * Builds a launcher tab bar item that sizes its background nodes to the tab width at the origin,
 * places a title and two optional item views, and recolors the title's first child on selection.
 * The constructors only store nodes; layoutChildren later sizes, positions and attaches them, and
 * setWidth keeps the background widths in step afterward. As a TabListener it reacts to tab tag
 * changes by selecting one item view and laying out the other again.
 */
package com.milarix.configcenter;

import com.badlogic.gdx.graphics.Color;
import com.milarix.launcherframework.views.TabBar.TabItem;
import com.milarix.launcherframework.views.TabFrame.TabLocation;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

/**
 * Tab for ConfigCenter window panel.
 */
public class ConfigCenterTab extends TabItem implements TabListener {

	private float trueWidth;

	private ItemView appItem;
	private ItemView widgetItem;

	public ConfigCenterTab(TabLocation location, Node selectedBackground,
			Node normalBackground, Node pressedBackground, InputView title) {
		super(location, selectedBackground, normalBackground,
				pressedBackground, title);
	}

	public ConfigCenterTab(TabLocation location, Node selectedBackground,
			Node normalBackground, Node pressedBackground, InputView title,
			ItemView app, ItemView widget) {
		// The base constructor runs first so the inherited nodes are set before the two item views
		// are stored; either view may be null, and layoutChildren then skips it.
		this(location, selectedBackground, normalBackground,
				pressedBackground, title);
		this.appItem = app;
		this.widgetItem = widget;
	}

	public void setTrueWidth(float width) {
		trueWidth = width;
	}

	/**
	 * In this method, all the properties of children are initialized.
	 * 
	 */
	@Override
	protected void layoutChildren() {
		// widgetAnimationBackground node begin
		if (widgetAnimationBackground != null) {
			// Each background takes the tab's current width but keeps its own height, and with the
			// anchor ignored it is pinned to the tab's origin.
			widgetAnimationBackground.setSize(getWidth(),
					widgetAnimationBackground.getHeight());
			widgetAnimationBackground.ignoreAnchorPointForPosition(true);
			widgetAnimationBackground.setPosition(0, 0);

			widgetAnimationBackground.setVisible(true);
			addChild(widgetAnimationBackground);
		}
		// end

		// normalBackground node begin
		if (normalBackground != null) {
			normalBackground.setSize(getWidth(), normalBackground.getHeight());
			normalBackground.ignoreAnchorPointForPosition(true);
			normalBackground.setPosition(0, 0);

			normalBackground.setVisible(true);
			addChild(normalBackground);
		}
		// end

		// selectedBackground node begin
		if (selectedBackground != null) {
			selectedBackground
					.setSize(getWidth(), selectedBackground.getHeight());
			selectedBackground.ignoreAnchorPointForPosition(true);
			selectedBackground.setPosition(0, 0);

			if (indicator != null) {// indicator node begin
				// A null location is treated like Bottom, putting the indicator at the horizontal
				// center with y equal to the tab height; for Top its y is minus half its own
				// height. It is added to selectedBackground rather than to the tab, so it moves
				// with that node.
				if (location == null || location.equals(TabLocation.Bottom)) {
					indicator.setPosition(getWidth() / 2, getHeight());
				} else if (location.equals(TabLocation.Top)) {
					indicator.setPosition(getWidth() / 2, -indicator
							.getHeight() / 2);
				}
				selectedBackground.addChild(indicator);
				// end
			}

			addChild(selectedBackground);
		}
		// end

		// pressedBackground node begin
		if (pressedBackground != null) {
			pressedBackground
					.setSize(getWidth(), pressedBackground.getHeight());
			pressedBackground.ignoreAnchorPointForPosition(true);
			pressedBackground.setPosition(0, 0);
			addChild(pressedBackground);
		}
		// end

		// title node begin
		if (title != null) {
			title.ignoreAnchorPointForPosition(false);
			title.setAnchorPoint(0.5f, 0.5f);
			// This centered position is temporary; the end of this method moves the title.
			title.setPosition(getWidth() / 2,
					getHeight() / 2);
			addChild(title);
		}
		// end
		
		if(appItem != null){
			appItem.ignoreAnchorPointForPosition(false);
			appItem.setAnchorPoint(0.5f, 0.5f);
			// Items sit a sixteenth of the width to the right of the half and three-quarter marks;
			// with width 320, appItem x = 160 + 20 = 180 and widgetItem x = 240 + 20 = 260, both
			// vertically centered.
			float x = getWidth()/2 + getWidth()/16;
			appItem.setPosition(x, getHeight()/2 + 0f);
			addChild(appItem);
		}
		
		if(widgetItem != null){
			widgetItem.ignoreAnchorPointForPosition(false);
			widgetItem.setAnchorPoint(0.5f, 0.5f);
			float x = (getWidth() * 3)/4 + getWidth()/16;
			widgetItem.setPosition(x, getHeight()/2 + 0f);
			addChild(widgetItem);			
		}

		// the title moves to the left quarter once the items are placed
		if (title != null) {
			// With width 320 the title ends at x = 80, replacing the centered position set
			// earlier.
			float x = getWidth() / 4;
			title.setPosition(x, getHeight() / 2);
		}
	}

	@Override
	public void select() {
		super.select();
		// Needs the title to have at least one child; that child's color is parsed from a hex
		// string here and reset to white in deselect.
		title.getChildAt(0).setColor(Color.valueOf("09c2ff"));
	}

	@Override
	public void deselect() {
		super.deselect();
		title.getChildAt(0).setColor(Color.WHITE);
	}

	@Override
	public void setWidth(float width) {
		// layoutChildren sizes the backgrounds only when it runs, so later width changes are
		// pushed to each non-null background here.
		super.setWidth(width);

		if (selectedBackground != null) {
			selectedBackground.setWidth(width);
		}
		if (normalBackground != null) {
			normalBackground.setWidth(width);
		}
		if (pressedBackground != null) {
			pressedBackground.setWidth(width);
		}
		if (widgetAnimationBackground != null) {
			widgetAnimationBackground.setWidth(width);
		}
	}

	@Override
	public void onTabChanged(String currentTabTag) {
		// A WIDGETS tag selects the widget item and lays out the app item again; any other tag
		// does the reverse, so both views must be non-null here.
		if (currentTabTag.equals("WIDGETS")) {
			widgetItem.select();
			appItem.layoutChildren();
		} else {
			appItem.select();
			widgetItem.layoutChildren();
		}
	}
}
