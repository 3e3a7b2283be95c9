/*
 * Detects vertical swipes on top of a drag layer and reports them as page switches to a single
 * listener, in the direction 1 for positive Y movement and -1 otherwise. The touch handler records
 * the down point, then classifies the drag: within 30° of horizontal it gives up, within 30° of
 * vertical it starts a switch, and it then reports progress as the vertical distance divided by
 * switchDistance. A switch finishes when progress reaches 1, or on release if the Y velocity in
 * the switch direction exceeds switchVelocity; otherwise it is cancelled. A Boolean received
 * through onReceive locks switching, muting listener callbacks until the next touch-up or cancel.
 * disableSwitch makes the handler ignore new touches and only reset state.
 */
package com.milarix.launcher;

import android.content.Context;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.interpolator.Interpolator;
import com.milarix.uiengine.interpolator.QuintOut;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.draglayer.DragLayer;

/**
 * 用于实现页面切换
 */
public class PageSwitchLayer extends DragLayer implements NotificationReceiver
{
    /** 视滑滑动阀值 */
	protected final float touchSlop;

    /** 切换页面阀值 */
	protected final float switchVelocity;

    /** 视滑滑动的X值 */
	protected float lastX;

    /** 视滑滑动的Y值 */
	protected float lastY;

    /** 视滑滑动的X值 */
	protected float downX;

    /** 视滑滑动的Y值 */
	protected float downY;

    /** 触摸按下状态标志 */
	protected boolean touchDown;

    /** 允许视滑滑动标志 */
	protected boolean verticalDragging;

    /** 是否已经滑动 */
	protected boolean switching;

    /** 抬起时的速度 */
	protected float velocity;

    /** X轴移动累加距离 */
	protected float moveX;

    /** Y轴移动累加距离 */
	protected float moveY;

    /**
     * Static, so every instance shares it. The constructor and resetSwitchDistance both write 200
     * × density, and setSwitchDistance overrides it for all instances.
     */
    private static float switchDistance;

    /** 速度追踪 */
	protected com.milarix.uiengine.widgets.scrollable.VelocityTracker velocityTracker;

    /** 切页插值 */
	protected Interpolator interpolator;

    
	/**
	 * Single listener; addDragListener replaces any earlier one, and dispose clears it.
	 */
	private PageSwitchListener listener;

    /**
     * 1 when the accumulated Y movement was positive at classification time, otherwise -1. It is
     * passed unchanged to every listener callback of the gesture.
     */
    private int switchDirection;

    /**是否禁止特殊操作标记*/
    private boolean touchDisabled = false;
    
    /**
     * When true, the switch callbacks are suppressed and drags are neither forwarded nor turned
     * into progress. Touch-up and touch-cancel clear it.
     */
    private boolean switchLocked = false;

	public PageSwitchLayer(LiveMainScene liveMainScene)
	{
		Context context = UIAndroidHelper.getContext();
		ViewConfiguration viewConfig = ViewConfiguration.get(context);

        // Scaled touch slop from the platform sets the minimum movement before a direction is
        // chosen. At density 3 the velocity threshold is 300 and the switch distance is 600.
        touchSlop = viewConfig.getScaledTouchSlop();
        switchVelocity = 100 * density;
        switchDistance = 200 * density;

		velocityTracker = new com.milarix.uiengine.widgets.scrollable.VelocityTracker();
		interpolator = new QuintOut();

		// A single TouchHandler is the source of all gesture state changes.
		addListener(new TouchHandler());
	}

    public float getTouchX() {
        // touchPosition comes from the drag layer; 0 is returned when it has not been set.
        return touchPosition == null ? 0 : touchPosition[0];
    }

    public float getTouchY() {
        return touchPosition == null ? 0 : touchPosition[1];
    }

    public static float getSwitchDistance() {
        return switchDistance;
    }

	public void setSwitchDistance(float distance) {
        switchDistance = distance;
    }

    public void resetSwitchDistance() {
        switchDistance = 200 * density;
    }

	/**
	 * 设置切换监听
	 */
	public void addDragListener(PageSwitchListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 当切换开始时回调
	 */
	protected void notifyPageStart()
	{
		if (listener != null)
		{
			listener.onPageStart(switchDirection);
		}
	}

	/**
	 * 当切换过程中完成百分比进行回调
	 * 
	 * @param percentage
	 *            百分比
	 */
	protected void notifyPageScroll(float percentage)
	{
		if (listener != null)
		{
			listener.onPageScroll(switchDirection, percentage);
		}
	}

	/**
	 * 当切换完成时回调
	 */
	protected void notifyPageFinished()
	{
		// Clearing touchDown here makes later drag events of the same touch return early, so a
		// switch finished by distance cannot start again until the next touch-down.
		touchDown = false;
		verticalDragging = false;
		moveY = 0f;
		if (listener != null)
		{
			listener.onPageFinished(switchDirection);
		}
	}

	/**
	 * 当切换取消时回调
	 */
	protected void notifyPageCancelled()
	{
		touchDown = false;
		verticalDragging = false;
		moveY = 0f;
		if (listener != null)
		{
			listener.onPageCancelled(switchDirection);
		}
	}

	/**
	 * 取消当前手势
	 */
	public void cancelGesture()
	{
		// The cancel callback fires only if a vertical switch is in progress and switching is not
		// locked; touch flags are cleared in every case.
		if (switching)
		{
			switching = false;
			if (verticalDragging)
            {
                if (!switchLocked)
                {
                    notifyPageCancelled();
                }
            }
		}
		verticalDragging = false;
		touchDown = false;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		velocityTracker = null;
		interpolator = null;
		listener = null;
	}

	private class TouchHandler extends DragLayer.DragGestureListener
	{

		@Override
		public void onTouchDown(com.milarix.uiengine.events.TouchEvent event, float x, float y, int pointer, int button)
		{
            super.onTouchDown(event, x, y, pointer, button);
			// Ignores a second touch-down while one is active, and any touch-down while disabled.
			// The drag layer still sees the event first.
			if(touchDisabled || touchDown)
			{
				return;
			}
			touchDown = true;
			
			final float xPos = event.getStageX();
			final float yPos = event.getStageY();
			// Tracks velocity in stage coordinates with the input event time, so the release
			// velocity uses the same units as switchVelocity.
			velocityTracker.start(xPos, yPos, Gdx.input.getCurrentEventTime());
			downX = lastX = xPos;
			downY = lastY = yPos;
			moveX = moveY = 0;
			verticalDragging = false;
		}

		@Override
		public void onTouchDragged(com.milarix.uiengine.events.TouchEvent event, float x, float y, int pointer, int button)
		{
            if(touchDisabled)
            {
                return;
            }
			// An active drag in the base layer takes priority: the event goes to the drag layer
			// and gesture tracking is reset, so no switch is reported.
			if((dragActive && !switchLocked))
			{
                super.onTouchDragged(event, x, y, pointer, button);
				resetGesture();
                return;
			}
			if(!touchDown)
			{
				return;
			}

            final float xPos = event.getStageX();
			final float yPos = event.getStageY();
			velocityTracker.update(xPos, yPos, Gdx.input.getCurrentEventTime());
			
			// Movement is accumulated from the last processed point, so moveX and moveY hold the
			// total displacement since touch-down.
			float deltaPositionX = xPos - lastX;
			float deltaPositionY = yPos - lastY;

			moveX += deltaPositionX;
			moveY += deltaPositionY;
			if(!verticalDragging)
			{
                // tan(π/6) ≈ 0.577 limits each direction to a 30° cone. Example with slop 16:
                // moves of 20 and 8 give 8/20 = 0.4, which is horizontal, so the gesture resets
                // and later drags are ignored. The horizontal test runs first. Diagonal moves
                // match neither test and keep accumulating.
                final float xAbsPos = Math.abs(moveX);
                final float yAbsPos = Math.abs(moveY);

                // X轴滑动大于Y轴滑动区域
				if (xAbsPos >= touchSlop && yAbsPos / xAbsPos <= Math.tan(Math.PI / 6))
				{
					lastX = xPos;
					lastY = yPos;
					resetGesture();
                    return;
				}

                // Y轴滑动大于X轴滑动区域, 且大于Y轴阀值
				if (yAbsPos >= touchSlop && xAbsPos / yAbsPos <= Math.tan(Math.PI / 6))
				{
					// Once vertical, classification never runs again for this touch, so the
					// direction chosen here holds until release.
					verticalDragging = true;
				}

				if (verticalDragging)
				{
					switching = true;
                    // The event that classifies the gesture only starts the switch and reports no
                    // progress.
                    if (moveY > 0)
                    {
                        switchDirection = 1;
                    }
                    else
                    {
                        switchDirection = -1;
                    }
                    if(!switchLocked)
                    {
                        notifyPageStart();
                    }

					lastX = xPos;
					lastY = yPos;
					return;
				}
				else
					// 否则只处理拖动
				{
					lastX = xPos;
					lastY = yPos;
					return;
				}
			}

            // While locked, only the last point is updated and no progress is computed.
            if (switchLocked)
            {
	            lastX = xPos;
	            lastY = yPos;
	            return;
            }

            cancelOtherTouchFocus(this);

            boolean end = false;
            float mprogress;

            // Dragging back past the start clamps the movement to zero, so progress never goes
            // negative.
            if (switchDirection == 1 && moveY < 0) moveY = 0;
            else if (switchDirection == -1 && moveY > 0) moveY = 0;

            final float distance = switchDistance;
            // Example: direction -1, moveY -300 and distance 600 give progress 0.5. onPageScroll
            // therefore receives values in [0, 1); reaching 1 fires onPageFinished instead.
            mprogress = (moveY * switchDirection) / distance;
            if (mprogress >= 1)
            {
                end = true;
                moveY = switchDirection * distance;
            } else
            {
	            notifyPageScroll(mprogress);
            }
			if (end)
			{
				switching = false;
                notifyPageFinished();
			}
			lastX = xPos;
			lastY = yPos;

		}

		@Override
		public void onTouchUp(com.milarix.uiengine.events.TouchEvent event, float x, float y, int pointer, int button)
		{
            if(touchDisabled)
            {
                resetGesture();
                return;
            }
			if(dragActive)
            {
                super.onTouchUp(event, x, y, pointer, button);
                resetGesture();
                return;
            }
            if(!touchDown)
			{
                resetGesture();
                return;
			}
            // A release decides the outcome only if the switch was not already finished by
            // distance, which clears switching.
            if(verticalDragging && !switchLocked)
            {
                if(switching)
                {
                    switching = false;
                    final float upX = event.getStageX();
                    final float upY = event.getStageY();
                    velocityTracker.update(upX, upY, Gdx.input.getCurrentEventTime());
                    velocity = velocityTracker.getVelocityY();

                    boolean result;
                    // Velocity must exceed the threshold in the switch direction. With direction 1
                    // and a threshold of 300, a velocity of 250 cancels and 350 finishes; an
                    // opposite fling always cancels.
                    if (velocity * switchDirection > switchVelocity)
                    {
                        result = true;
                    }
                    else
                    {
                        result = false;
                    }
                    if(result)
                    {
                        notifyPageFinished();
                    }
                    else
                    {
                        notifyPageCancelled();
                    }
                }
            }
            switching = false;
            verticalDragging = false;
            touchDown = false;
			// Each release ends the lock, so a lock from onReceive covers at most the current
			// gesture.
			switchLocked = false;
			lastX = 0;
			lastY = 0;
            resetGesture();
		}

		@Override
		public void onTouchCancelled(com.milarix.uiengine.events.TouchEvent event, int pointer, int button)
		{
            if(touchDisabled)
            {
                resetGesture();
            }
            else if(!touchDown)
			{
				resetGesture();
			}else {
                // A cancelled touch reports cancellation like a slow release, then clears the
                // lock.
                cancelGesture();
				switchLocked = false;
                lastX = 0;
                lastY = 0;
				resetGesture();
			}
		}

	}

    /**
     * 重置手势状态
     */
    private void resetGesture()
    {
        // Clears gesture flags without notifying the listener; moveX and the last point are left
        // as they are and set again on the next touch-down.
        touchDown = false;
        switching = false;
        verticalDragging = false;
        moveY = 0;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onReceive(Object userObject)
    {
        if(userObject instanceof Boolean)
        {
            // Only Boolean payloads change the lock; any other object is ignored.
            switchLocked = (Boolean)userObject;
        }
    }

    /** 取消禁止 (the page-switch gesture; InputView's enableTouch is the hit test's) */
    public void enableSwitch()
    {
        touchDisabled = false;
    }

    /** 禁止手势 */
    public void disableSwitch()
    {
        touchDisabled = true;
    }

	public static interface PageSwitchListener
	{
		/**
		 * 表示一次切换操作的开始
		 * 
		 * @param pageIndex
		 *            一般为1或-1，表示切换方向
		 */
		public void onPageStart(int pageIndex);

		/**
		 * 表示切换过程中的当前百分比
		 * 
		 * @param pageIndex
		 *            一般为1或-1，表示切换方向
		 * @param offset
		 *            百分比，范围0-1
		 */
		public void onPageScroll(int pageIndex, float offset);

		/**
		 * 表示切换完成了
		 * 
		 * @param pageIndex
		 *            一般为1或-1，表示切换方向
		 */
		public void onPageFinished(int pageIndex);

		/**
		 * 表示切换被取消了，没有完成切换
		 * 
		 * @param pageIndex
		 *            一般为1或-1，表示切换方向
		 */
		public void onPageCancelled(int pageIndex);
	}
}
