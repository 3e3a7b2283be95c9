/*
 * A button node that holds up to five children: a normal and a pressed background, a normal and a
 * pressed image, and a text label. It shows the right pair for the touch state. The gesture
 * handler calls onPressed and onReleased, which only switch visibility. Every setter swaps
 * children through replace and then lays them out again with requestLayout, which sizeChanged also
 * triggers.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

/**
 * A touchable node with a background and an image ("src"), each in a normal and a pressed form, and
 * an optional text; while it is touched the pressed forms show. Clicks go to the click listener.
 */
public class Button extends InputView {

	/**
	 * Z-order is 0 for backgrounds, 1 for images and 3 for the text, so text draws above images
	 * and images above backgrounds.
	 */
	protected Node mBackgroundNormal;
	protected Node mBackgroundPressed;
	protected Node mSrcNormal;
	protected Node mSrcPressed;
	protected TextLabel mTextLabel;
	protected float mWidth;
	protected float mHeight;
	/**
	 * Insets only the backgrounds; images and text stay centred on the full button.
	 */
	protected float mPaddingLeft;
	protected float mPaddingTop;
	protected float mPaddingRight;
	protected float mPaddingBottom;

	/** Shows the pressed forms from touch down to touch up or cancel. */
	protected final GestureHandler mTouchAdapter = new GestureHandler() {
		@Override
		public void onTouchDown(TouchEvent event, float stageX, float stageY, int pointer, int button) {
			onPressed();
		}

		@Override
		public void onTouchUp(TouchEvent event, float stageX, float stageY, int pointer, int button) {
			onReleased();
		}

		@Override
		public void onTouchCancelled(TouchEvent event, int pointer, int button) {
			onReleased();
		}
	};

	public Button() {
		enableTouch();
		setOnGestureListener(mTouchAdapter);
	}

	/** Sets the background forms; a null pressed form keeps the normal one while pressed. */
	public void setBackground(Node normal, Node pressed) {
		mBackgroundNormal = replace(mBackgroundNormal, normal, 0);
		mBackgroundPressed = replace(mBackgroundPressed, pressed, 0);
		// Resets to the released state so a newly set pressed form does not start out visible.
		onReleased();
		requestLayout();
	}

	/** Sets the image forms, drawn over the background; a null pressed form keeps the normal one. */
	public void setSrc(Node normal, Node pressed) {
		mSrcNormal = replace(mSrcNormal, normal, 1);
		mSrcPressed = replace(mSrcPressed, pressed, 1);
		onReleased();
		requestLayout();
	}

	/** Shows the text centred over the button, with the given size and alignment. */
	public void setText(String text, float fontSize, int align) {
		if (mTextLabel != null) {
			removeChild(mTextLabel);
		}
		// Each call replaces any earlier label instead of updating its text.
		mTextLabel = new TextLabel(text, "Droid Sans Fallback", fontSize, 0, 0, align);
		addChild(mTextLabel, 3);
		requestLayout();
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		requestLayout();
	}

	private Node replace(Node old, Node node, int zOrder) {
		// The old node is kept when it is passed again; passing null removes the old node and
		// leaves the slot empty.
		if (old != null && old != node) {
			removeChild(old);
		}
		// Checks the parent so a node already attached here is not added twice.
		if (node != null && node.getParentNode() != this) {
			addChild(node, zOrder);
		}
		return node;
	}

	protected void onPressed() {
		setPressedState(true);
	}

	protected void onReleased() {
		setPressedState(false);
	}

	private void setPressedState(boolean pressed) {
		if (mBackgroundNormal != null) {
			mBackgroundNormal.setVisible(!pressed || mBackgroundPressed == null);
		}
		if (mBackgroundPressed != null) {
			mBackgroundPressed.setVisible(pressed);
		}
		if (mSrcNormal != null) {
			mSrcNormal.setVisible(!pressed || mSrcPressed == null);
		}
		if (mSrcPressed != null) {
			mSrcPressed.setVisible(pressed);
		}
	}

	/** Backgrounds fill the button inside the padding; image and text sit at its centre. */
	protected void requestLayout() {
		// For example, a 100 by 60 button with padding 10, 5, 10, 5 gives backgrounds of 80 by 50
		// at (10, 5), with images and text centred at (50, 30).
		float w = getWidth() - mPaddingLeft - mPaddingRight;
		float h = getHeight() - mPaddingTop - mPaddingBottom;
		for (Node node : new Node[] { mBackgroundNormal, mBackgroundPressed }) {
			if (node != null) {
				node.ignoreAnchorPointForPosition(true);
				node.setSize(w, h);
				node.setPosition(mPaddingLeft, mPaddingBottom);
			}
		}
		for (Node node : new Node[] { mSrcNormal, mSrcPressed, mTextLabel }) {
			if (node != null) {
				node.ignoreAnchorPointForPosition(false);
				node.setAnchorPoint(0.5f, 0.5f);
				node.setPosition(getWidth() / 2, getHeight() / 2);
			}
		}
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		requestLayout();
	}
}
