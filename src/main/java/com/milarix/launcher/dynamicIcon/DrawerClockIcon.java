/*
 * Wraps a full ClockIcon of the same size as its only child at the origin. setShowSecond is passed
 * through to that clock.
 */
package com.milarix.launcher.dynamicIcon;

import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.uiengine.nodes.Node;

/**
 * Drawer icon of the desk clock (the drawer's twin of ClockIcon, as DrawerCalendarIcon is of
 * CalendarIcon): the dial, hands and title of a ClockIcon of the same size, on a drawer item that
 * takes the drawer's edit badges.
 */
public class DrawerClockIcon extends DrawerWidgetView {
	private final ClockIcon clock;

	public DrawerClockIcon(String title, float width, float height, IconRect iconBounds, IconRect titleBounds) {
		super(null);
		setSize(width, height);
		// The inner clock starts its own timer here, when this view is built.
		clock = new ClockIcon(title, width, height, iconBounds, titleBounds);
		// With the anchor ignored, (0,0) puts the clock's corner on this view's corner, and the
		// two sizes match, so the clock covers the view exactly.
		clock.ignoreAnchorPointForPosition(true);
		clock.setPosition(0, 0);
		addChild(clock);
	}

	public void setShowSecond(boolean show) {
		clock.setShowSecond(show);
	}

	@Override
	public Node getIconNode() {
		// The whole view is the icon, as for DrawerCalendarIcon.
		return this;
	}
}
