/*
 * Turns the press, drag and release of one pointer into click callbacks. touchDown claims a
 * pointer while none is held, and touchDragged tracks whether it is still over the node. touchUp
 * calls onClick when the pointer ends over the node, counting taps that follow within the
 * interval. cancel suppresses the current press until its touch up or cancel, which clear the
 * state.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.nodes.InputView;

public class ClickDetector extends InputEventRouter implements ClickCallback {
	/**
	 * 具有按压效果的 {@link ClickDetector} 对象。
	 */
	protected boolean mPressed;
	/**
	 * 具有指针停留在对象上效果的 ClickDetector对象。
	 */
	protected boolean mOver;
	/**
	 * 当前拥有的指针。
	 */
	protected int mPressedPointer;
	/**
	 * 当前事件点击次数。
	 */
	protected int mTapCount;
	/**
	 * Nano time of the last click, compared against mTapCountInterval.
	 */
	protected long mLastTapTime;
	/**
	 * 是否取消事件。
	 */
	protected boolean mCancelled;
	/**
	 * 在点击的区域内。
	 */
	protected float mTapSquareSize = 14.0F;
	/**
	 * 手指按压点X。
	 */
	protected float mTouchDownX = -1.0F;
	/**
	 * 手指按压点Y。
	 */
	protected float mTouchDownY = -1.0F;
	/**
	 * 两次双击时间间隔，如果在间隔时间内点击。
	 */
	protected long mTapCountInterval = 400000000L;
	/**
	 * Receives onClick; it is this object itself when no listener is given, so a subclass can
	 * override onClick.
	 */
	protected ClickCallback mClickListener;

	public ClickDetector() {
		mPressedPointer = -1;
		mClickListener = this;
	}

	public ClickDetector(ClickCallback listener) {
		mPressedPointer = -1;
		mClickListener = listener == null ? this : listener;
	}

	/**
	 * 该对象是否具有按压效果。
	 *
	 * @return true代表具有按压效果；否则，false。
	 */
	public boolean isPressed() {
		return mPressed;
	}

	/**
	 * 是否具有停留指针在目标上。
	 *
	 * @return true代表在目标上；否则，false。
	 */
	public boolean isOver() {
		return mOver || mPressed;
	}

	/**
	 * 设置按压效果范围大小的一半
	 *
	 * @param halfTapSquareSize 半径长
	 */
	public void setTapSquareSize(float halfTapSquareSize) {
		mTapSquareSize = halfTapSquareSize;
	}

	/**
	 * 获取按压效果范围大小的一半。
	 *
	 * @return 半径长
	 */
	public float getTapSquareSize() {
		return mTapSquareSize;
	}

	/**
	 * 设置双击时间间隔。
	 *
	 * @param tapCountInterval 间隔时间
	 */
	public void setTapCountInterval(float tapCountInterval) {
		// Takes seconds: 0.4 becomes 400000000 nanoseconds.
		mTapCountInterval = (long) (1000000000L * tapCountInterval);
	}

	/**
	 * 获取点击次数。
	 *
	 * @return 点击次数.
	 */
	public float getTapCount() {
		return mTapCount;
	}

	/**
	 * 获取手指按压点X轴。
	 *
	 * @return 按压点X轴
	 */
	public float getTouchDownX() {
		return mTouchDownX;
	}

	/**
	 * 获取手指按压点Y轴。
	 *
	 * @return 按压点Y轴
	 */
	public float getTouchDownY() {
		return mTouchDownY;
	}

	/**
	 * 获得点击侦听器。
	 *
	 * @return 所使用的点击侦听器。
	 */
	public ClickCallback getClickListener() {
		return mClickListener;
	}

	@Override
	public boolean touchDown(InputView node, TouchEvent event) {
		// A second pointer is refused while one is held; returning false also keeps it from taking
		// touch focus.
		if (mPressed) {
			return false;
		} else {
			mPressed = true;
			mPressedPointer = event.getPointer();
			mTouchDownX = event.getStageX();
			mTouchDownY = event.getStageY();
			return true;
		}
	}

	@Override
	public void touchDragged(InputView node, TouchEvent event) {
		if (event.getPointer() == mPressedPointer && !mCancelled) {
			// Once the pointer leaves, the tap square is dropped, so moving back counts only
			// through the hit test.
			mPressed = isOver(event.getListenerActor(), event.getStageX(), event.getStageY());
			if (!mPressed) {
				invalidateTapSquare();
			}
		}
	}

	@Override
	public void touchUp(InputView node, TouchEvent event) {
		if (event.getPointer() == mPressedPointer) {
			if (!mCancelled) {
				float stageX = event.getStageX();
				float stageY = event.getStageY();
				boolean validClick = isOver(event.getListenerActor(), stageX, stageY);
				if (validClick) {
					long nanoTime = TimeUtils.nanoTime();
					// Taps within the interval add up: with the default 0.4 s, two releases 300 ms
					// apart give count 2, while 500 ms apart reset it to 1.
					if (nanoTime - mLastTapTime > mTapCountInterval) {
						mTapCount = 0;
					}
					mTapCount++;
					mLastTapTime = nanoTime;
					mClickListener.onClick(node, event);
				}
			}

			// Reset on every release of the held pointer, whether the press was cancelled or not.
			mPressed = false;
			mPressedPointer = -1;
			mCancelled = false;
		}
	}

	@Override
    public void touchCancelled(InputView node, TouchEvent event) {
		if (event.getPointer() == mPressedPointer) {
			mPressed = false;
			mPressedPointer = -1;
			mCancelled = false;
		}
	}

	@Override
	public void enter(InputView node, TouchEvent event) {
		// Only hover events, which carry pointer -1, change the over state.
		if (event.getPointer() == -1 && !mCancelled) {
			mOver = true;
		}
	}

	@Override
	public void exit(InputView node, TouchEvent event) {
		if (event.getPointer() == -1 && !mCancelled) {
			mOver = false;
		}
	}

	@Override
	public void onClick(InputView node, TouchEvent event) {
	}

	public void cancel() {
		// Has an effect only while a pointer is held.
		if (mPressedPointer != -1) {
			mCancelled = true;
			mOver = false;
			mPressed = false;
		}
	}

	public boolean isOver(Actor actor, float stageX, float stageY) {
		Actor target = actor.hit(stageX, stageY, true);
		// A hit on the node or one of its descendants counts; otherwise the point must lie in the
		// tap square.
		return target != null && target.isDescendantOf(actor) ? true : inTapSquare(stageX, stageY);
	}

	public boolean inTapSquare(float stageX, float stageY) {
		// Example: with a down at (100, 100) and size 14, (110, 90) is inside and (115, 100) is
		// not. After invalidateTapSquare no point is inside.
		return mTouchDownX != -1.0F || mTouchDownY != -1.0F ? Math.abs(stageX - mTouchDownX) < mTapSquareSize
		        && Math.abs(stageY - mTouchDownY) < mTapSquareSize : false;
	}

	public void invalidateTapSquare() {
		mTouchDownX = -1.0F;
		mTouchDownY = -1.0F;
	}

}
