package com.milarix.uiengine.nodes;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.g;

/**
 * Root of the node tree, sized to the full screen; hit testing always yields a node, never null.
 */
public class SceneRoot extends Node {
	private static final g sTempPoint = new g();
	public SceneRoot() {
		mIgnoreAnchorPointForPosition = true;
		setAnchorPoint(0.5f, 0.5f);
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public com.badlogic.gdx.scenes.scene2d.b hit(float x, float y, boolean touchable) {
		return hitTestChildren(x, y, touchable);
	}
	
	/**
	 * Returns the deepest hit node from the topmost touch-enabled InputView child, or this root
	 * when none reports a hit.
	 */
	public Node hitTestChildren(float x, float y, boolean touchable) {
		Node inputView = this;
		int count = getChildrenCount();
		if (count > 0) {
			ArrayList<Node> children = getChildren();
			// Topmost children are tested first; falls back to this node when nothing is hit.
			for (int i = count - 1; i >= 0; i--) {
				Node child = children.get(i);
				if (child instanceof InputView) {
					if (child.isRunning() && child.isVisible()
							&& ((InputView) child).isTouchEnabled()) {
						// The shared static point is reused, so hit testing must stay on one
						// thread and must not be reentered.
						g point = sTempPoint.a(x, y);
						child.convertParentToNodeSpace(point);
						Node hitView = (Node) child.hit(point.d, point.e, touchable);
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
