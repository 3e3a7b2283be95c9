/*
 * Launcher item view for a widget that draws with z-order 1 and keeps its children centred.
 * copyWithZone fills either the object held in the zone or a new one, and sizeChanged recentres
 * every child after each resize.
 */
package com.milarix.launcherframework.views.plugins.widget;

import com.milarix.launcherframework.nodes.LauncherItemView;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.nodes.Node;

import java.util.ArrayList;

public class WidgetNode extends LauncherItemView {

	public WidgetNode() {
		zOrder = 1;
	}

	@Override
	public Object copyWithZone(ObjectWrapper pZone) {
		WidgetNode widgetnode = null;
		// A caller-provided zone object is filled in place; otherwise a new node is wrapped so
		// that the superclass copy writes into that same instance.
		if (pZone != null && pZone.value != null) {
			widgetnode = (WidgetNode) pZone.value;
		} else {
			widgetnode = new WidgetNode();
			pZone = new ObjectWrapper(widgetnode);
		}
		super.copyWithZone(pZone);

		// The copy points to the same itemInfo object as the original.
		widgetnode.itemInfo = this.itemInfo;

		return widgetnode;
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		ArrayList<Node> children = getChildren();
		if (children != null) {
			for (Node child : children) {
				// Each child is placed at the centre, for example (200, 100) for a 400×200 node.
				child.setPosition(getWidth() / 2.0f, getHeight() / 2.0f);
			}
		}
	}
}
