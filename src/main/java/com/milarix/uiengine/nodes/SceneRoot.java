/*
 * Root node sized to the full screen that routes touch hits to its children, returning itself when
 * no child claims the point, so hit never yields null.
 */
package com.milarix.uiengine.nodes;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class SceneRoot extends Node {
	/**
	 * Scratch vector shared by every hit test.
	 */
	private static final Vector2 sTempPoint = new Vector2();
	public SceneRoot() {
		mIgnoreAnchorPointForPosition = true;
		setAnchorPoint(0.5f, 0.5f);
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public com.badlogic.gdx.scenes.scene2d.Actor hit(float x, float y, boolean touchable) {
		return hitTestChildren(x, y, touchable);
	}
	
	public Node hitTestChildren(float x, float y, boolean touchable) {
		Node inputView = this;
		int count = getChildrenCount();
		if (count > 0) {
			ArrayList<Node> children = getChildren();
			// Topmost children are tested first; falls back to this node when nothing is hit.
			for (int i = count - 1; i >= 0; i--) {
				Node child = children.get(i);
				// Only children implementing InputView that are running, visible and touch-enabled
				// are tested; sTempPoint is reset to the incoming point for each child before
				// conversion into that child's space.
				if (child instanceof InputView) {
					if (child.isRunning() && child.isVisible()
							&& ((InputView) child).isTouchEnabled()) {
						Vector2 point = sTempPoint.set(x, y);
						child.convertParentToNodeSpace(point);
						Node hitView = (Node) child.hit(point.x, point.y, touchable);
						if (hitView != null) {
							inputView = hitView;
							break;
						}
					}
				}
			}
		}
		return inputView;
	}
}
