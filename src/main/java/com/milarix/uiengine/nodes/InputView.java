/*
 * Makes a scene node answer touch, click, gesture and keypad input. Each kind has one
 * capture-phase and one bubble-phase listener slot, and each setter detaches the old listener
 * before attaching the new one. Keypad registration with the stage's keypad dispatcher happens
 * only while the keypad flag is set and the node is running, so the enable/disable methods and
 * onEnter/onExit keep it in step. fire runs capture handlers from the root down to this view, then
 * bubble handlers back up, visiting only InputView or SceneRoot ancestors. hit searches from later
 * children to earlier ones to find the innermost touch-enabled view that holds a point.
 */
package com.milarix.uiengine.nodes;

import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.DelegatingTouchListener;
import com.milarix.uiengine.events.EventTarget;
import com.milarix.uiengine.events.GestureCallback;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchCallback;
import java.util.ArrayList;

/**
 * @brief View which can response to user events(touch, click, key stroke).
 * 
 */
public class InputView extends Node implements EventTarget{
	
	/**
	 * Scratch vector shared by every instance; hitChildren reads the converted coordinates into
	 * arguments before the recursive hit call can overwrite it.
	 */
	private static final com.badlogic.gdx.math.Vector2 sTmpVector2 = new com.badlogic.gdx.math.Vector2();
	/**
	 * Scratch list of ancestors for fire, filled nearest parent first and emptied in its finally
	 * block.
	 */
	private static final com.badlogic.gdx.utils.Array<Node> sTmpAncestors = new com.badlogic.gdx.utils.Array<Node>();
	
	/** 触摸事件监听 */
	protected DelegatingTouchListener mTouchCaptureListener;
	/**
	 * Bubble-phase touch listener, paired with the capture-phase one above.
	 */
	protected DelegatingTouchListener mTouchListener;
	
	/** 单击事件监听 */
	protected ClickDetector mClickCaptureListener;
	protected ClickDetector mClickListener;
	
	/** 手势事件监听 */
	protected GestureHandler mGestureCaptureListener;
	/** 手势事件监听 */
	protected GestureHandler mGestureListener;

	/** 是否可以触摸/定制 */
	protected boolean mTouchEnabled;
	/**
	 * When set, the view is registered with the keypad dispatcher, but only while it is running.
	 */
	protected boolean mKeypadEnabled;

	/**
	 * Starts centred on its anchor and sized to the whole screen, so a bare InputView covers the
	 * display until resized.
	 */
	public InputView() {
		mIgnoreAnchorPointForPosition = true;
		setAnchorPoint(0.5f, 0.5f);
		setSize(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight());
	}

	public boolean isKeypadEnabled() {
		return mKeypadEnabled;
	}

	public void enableKeypad() {
		// The guard stops a second call from adding the same listener to the dispatcher twice.
		if (!mKeypadEnabled) {
			mKeypadEnabled = true;

			// When the node is not yet running, onEnter does the registration instead.
			if (mRunning) {
				UIStage.getInstance().getKeypadDispatcher().addListener(this);
			}
		}
	}

	public void disableKeypad() {
		if (mKeypadEnabled) {
			mKeypadEnabled = false;
			if (mRunning) {
				UIStage.getInstance().getKeypadDispatcher().removeListener(this);
			}
		}
	}

	public boolean isTouchEnabled() {
		return mTouchEnabled;
	}

	public void enableTouch() {
		// Only hit reads this flag, so a disabled view and its whole subtree are skipped by hit
		// testing while listeners stay attached.
		mTouchEnabled = true;
	}

	public void disableTouch() {
		mTouchEnabled = false;
	}

	public void setOnTouchCaptureListener(TouchCallback listener) {
		// A null callback is ignored and keeps the current listener; clearing needs the
		// DelegatingTouchListener overload with null.
		if (listener != null) {
			setOnTouchCaptureListener(new DelegatingTouchListener(listener));
		}
	}

	public void setOnTouchListener(TouchCallback listener) {
		if (listener != null) {
			setOnTouchListener(new DelegatingTouchListener(listener));
		}
	}

	public void setOnTouchCaptureListener(DelegatingTouchListener listener) {
		// Removing the old listener first keeps at most one capture touch listener attached
		// through this slot.
		if (mTouchCaptureListener != null) {
			removeCaptureListener(mTouchCaptureListener);
		}

		mTouchCaptureListener = listener;
		if (mTouchCaptureListener != null) {
			addCaptureListener(mTouchCaptureListener);
		}
	}

	public DelegatingTouchListener getOnTouchCaptureListener() {
		return mTouchCaptureListener;
	}

	public void setOnTouchListener(DelegatingTouchListener listener) {
		if (mTouchListener != null) {
			removeListener(mTouchListener);
		}

		mTouchListener = listener;
		if (mTouchListener != null) {
			addListener(mTouchListener);
		}
	}

	public DelegatingTouchListener getOnTouchListener() {
		return mTouchListener;
	}

	public void setOnClickCaptureListener(ClickCallback listener) {
		if (listener != null) {
			setOnClickCaptureListener(new ClickDetector(listener));
		}
	}

	public void setOnClickListener(ClickCallback listener) {
		if (listener != null) {
			setOnClickListener(new ClickDetector(listener));
		}
	}

	public void setOnClickCaptureListener(ClickDetector listener) {
		if (mClickCaptureListener != null) {
			removeCaptureListener(mClickCaptureListener);
		}

		mClickCaptureListener = listener;
		if (mClickCaptureListener != null) {
			addCaptureListener(mClickCaptureListener);
		}
	}

	public ClickDetector getOnClickCaptureListener() {
		return mClickCaptureListener;
	}

	public void setOnClickListener(ClickDetector listener) {
		if (mClickListener != null) {
			removeListener(mClickListener);
		}

		mClickListener = listener;
		if (mClickListener != null) {
			addListener(mClickListener);
		}
	}

	public ClickDetector getOnClickListener() {
		return mClickListener;
	}

	public void setOnGestureCaptureListener(GestureCallback listener) {
		if (listener != null) {
			setOnGestureCaptureListener(new GestureHandler(listener));
		}
	}

	public void setOnGestureListener(GestureCallback listener) {
		if (listener != null) {
			setOnGestureListener(new GestureHandler(listener));
		}
	}

	public void setOnGestureCaptureListener(GestureHandler listener) {
		if (mGestureCaptureListener != null) {
			removeCaptureListener(mGestureCaptureListener);
		}

		mGestureCaptureListener = listener;
		if (mGestureCaptureListener != null) {
			addCaptureListener(mGestureCaptureListener);
		}
	}

	public GestureHandler getOnGestureCaptureListener() {
		return mGestureCaptureListener;
	}

	public void setOnGestureListener(GestureHandler listener) {
		if (mGestureListener != null) {
			removeListener(mGestureListener);
		}

		mGestureListener = listener;
		if (mGestureListener != null) {
			addListener(mGestureListener);
		}
	}

	public GestureHandler getOnGestureListener() {
		return mGestureListener;
	}

	@Override
	public void onKeyMenuDown() {
		// Do Nothing
	}

	@Override
	public void onKeyMenuUp() {
		// Do Nothing
	}

	@Override
	public void onKeyBackDown() {
		// Do Nothing
	}

	@Override
	public void onKeyBackUp() {
		// Do Nothing
	}

	public void onHomeKey() {
		// Do Nothing
	}

	/** A pinch that zooms in; true when this view used it (the scene then does nothing more). */
	public boolean onZoomIn() {
		return false;
	}

	/** A pinch that zooms out; true when this view used it. */
	public boolean onZoomOut() {
		return false;
	}

	@Override
	public boolean fire(com.badlogic.gdx.scenes.scene2d.Event event) {
		// The stage is set only when the event has none, so a caller's stage is kept.
		if (event.getStage() == null) {
			event.setStage(getStage());
		}
		event.setTarget(this);

		// After the loop index 0 holds the direct parent and the last index holds the root.
		com.badlogic.gdx.utils.Array<Node> ancestors = sTmpAncestors;
		Node parent = getParentNode();
		while (parent != null) {
			ancestors.add(parent);
			parent = parent.getParentNode();
		}
		
		try {
			int i, n;
			// 触发捕获事件 
			// 触发顺序 由根开始从上向下
			for(i = ancestors.size - 1; i >= 0; i--){
				Node actor = ancestors.get(i);
				// Ancestors of any other node type get no notification in either phase.
				if(actor instanceof InputView || actor instanceof SceneRoot){
					actor.notify(event, true);
					if (event.isStopped()) return event.isCancelled();
				}
			}
			
			// 触发捕获事件 
			// 触发顺序 事件的实际触发者
			notify(event, true);
			// A handler that stops the event here prevents this view's own bubble handlers from
			// running.
			if (event.isStopped()) return event.isCancelled();

			// 触发事件 
			// 触发顺序 事件的实际触发者
			notify(event, false);
			// A non-bubbling event ends after this view's own handlers and never reaches the
			// ancestors.
			if (!event.getBubbles()) return event.isCancelled();
			if (event.isStopped()) return event.isCancelled();
			
			// 触发事件
			// 触发顺序 由事件的实际触发者向上
			for(i = 0, n = ancestors.size; i < n; i++){
				Node actor = ancestors.get(i);
				if(actor instanceof InputView || actor instanceof SceneRoot){
					actor.notify(event, false);
					if(event.isStopped()) return event.isCancelled();
				}
			}

			return event.isCancelled();
		} finally {
			// Clearing in finally empties the shared list even when a phase returns early or a
			// handler throws.
			ancestors.clear();
		}
	}
	
	/**
	 * @return The deepest touch-enabled view that contains the point (x, y), or null. The point (x, y) is related to the current Node's coordinate.
	 */
	@Override
	public InputView hit(float x, float y, boolean touchable) {
		// 没有实现触摸事件的节点，跳过检测
		if (!mTouchEnabled)
			return null;

		// A leaf view only needs its own bounds check.
		if (getChildrenCount() == 0) {
			return hitSelf(x, y, touchable);
		} else {
			return hitChildren(x, y, touchable);
		}
	}

	@Override
	public void onEnter() {
		// The node is entered before it joins the keypad dispatcher, and in onExit it leaves the
		// dispatcher before the exit runs.
		super.onEnter();
		if (mKeypadEnabled) {
			UIStage.getInstance().getKeypadDispatcher().addListener(this);
		}
	}

	@Override
	public void onExit() {
		if (mKeypadEnabled) {
			UIStage.getInstance().getKeypadDispatcher().removeListener(this);
		}
		super.onExit();
	}

	@Override
	public Object copyWithZone(ObjectWrapper zone) {
		InputView inputView;

		// A subclass that is copying passes its own new instance in zone.value, and the InputView
		// fields are written onto that instance.
		if (zone != null && zone.value != null) {
			// Copy in a subclass, the pointer will not change
			inputView = (InputView)zone.value;
		} else {
			// Copy himself
			inputView = new InputView();
			zone = new ObjectWrapper(inputView);
		}

		super.copyWithZone(zone);

		inputView.mTouchEnabled = mTouchEnabled;

		// Add all listeners
		if (mTouchCaptureListener != null)
			inputView.setOnTouchCaptureListener(mTouchCaptureListener);
		// The copy receives these same listener objects, so both views share one listener of each
		// kind.
		if (mClickCaptureListener != null)
			inputView.setOnClickCaptureListener(mClickCaptureListener);
		if (mGestureCaptureListener != null)
			inputView.setOnGestureCaptureListener(mGestureCaptureListener);
		if (mTouchListener != null)
			inputView.setOnTouchListener(mTouchListener);
		if (mClickListener != null)
			inputView.setOnClickListener(mClickListener);
		if (mGestureListener != null)
			inputView.setOnGestureListener(mGestureListener);

		return inputView;
	}

	/**
	 * Cancel other touch focus previously processing. Use carefully!
	 * 
	 * @param listener
	 *            touch listener
	 */
	public void cancelOtherTouchFocus(com.badlogic.gdx.scenes.scene2d.EventListener listener) {
		// Defers to the stage, passing this view so only the given listener keeps focus.
		UIStage.getInstance().cancelTouchFocusExcept(listener, this);
	}
	
	/************************************* Hit test *********************************/
	
	/**
	 * @return Whether current view self was hit.
	 */
	public boolean isHitSelf(float x, float y) {
		// The range is half-open: with a width of 100, x = 99.9 hits and x = 100 misses.
		if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断自身是不是被hit到。
	 * @return 被hit中的节点
	 * 
	 * @param x 相对于this坐标系的x坐标
	 * @param y 相对于this坐标系的y坐标
	 * @param touchable	just ignore it now.
	 */
	protected InputView hitSelf(float x, float y, boolean touchable) {
		boolean contain = (x >= 0 && x < getWidth() && y >= 0 && y < getHeight());

		if (!contain)
			return null;

		return this;
	}

	/**
	 * 枚举所有child，判断child是不是被hit到。
	 * @param x 相对于坐标系的x坐标
	 * @param y 相对于坐标系的y坐标
	 * @return 被hit中的节点
	 */
	protected InputView hitChildren(float x, float y, boolean touchable) {
		// Children are searched only when the point lies inside this view, so the part of a child
		// outside its parent's bounds can never be hit.
		Node self = hitSelf(x, y, touchable);
		
		int count = getChildrenCount();
		if (count > 0 && self != null) {
			ArrayList<Node> children = getChildren();
			
			// Later children are tested first, so where children overlap the later one wins.
			for (int i = count - 1; i >= 0; --i) {
				Node child = children.get(i);
				
				// Children that are not InputView, not running, hidden or touch-disabled are
				// passed over.
				if (child instanceof InputView ==false // 不是inputView就不监听触控
					|| !child.isRunning() || !child.isVisible() // 没有运行或是不可见的也不处理
					|| !((InputView)child).isTouchEnabled()) { 	// 触控不可用的也不处理
					
					continue; 
				}
				
				// The point arrives in this view's space and must be converted to each child's
				// space before that child's own hit test.
				sTmpVector2.set(x, y);
				child.convertParentToNodeSpace(sTmpVector2);
				Node touchedElement = (Node)child.hit(sTmpVector2.x, sTmpVector2.y, touchable);
				
				// The first child hit ends the search; if none is hit, the result is this view, or
				// null when the point is outside it.
				if (touchedElement != null) {
					self = touchedElement;
					break;
				}
			}
		}

		return (InputView)self;
	}
}
