/*
 * Draws a switch graphic at the right end of a CompoundButton's text area and lets the user toggle
 * it by tapping or by dragging a thumb position. onMeasure takes the switch size from the off
 * drawable's minimum size, onLayout places the switch rectangle by vertical gravity, and onDraw
 * picks the on or off drawable by whether thumbPosition has passed half of the scroll range. A
 * down on the thumb region starts a tracked gesture; past touch slop the view takes the gesture
 * from its parent and moves thumbPosition, and on release the fling velocity or the thumb position
 * decides the new checked state. setChecked and onLayout both snap thumbPosition to one end of
 * getThumbScrollRange.
 */
package com.milarix.launcherframework.desktopsetting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.milarix.launcherframework.R;

public class SwitchButton extends CompoundButton {
    private Drawable onDrawable;
    private Drawable offDrawable;

    /**
     * Merged into the drawable state in onCreateDrawableState while checked, so state-list
     * drawables can react to the checked state.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * 0 when idle, set to 1 by a down inside hitThumb, and set to 2 once the pointer moves more
     * than touchSlop; only mode 2 moves the thumb and ends through finishDrag.
     */
    private int touchMode;
    private int touchSlop;
    /**
     * In mode 2 touchX moves forward after each applied step, so the next dx is measured from the
     * last point that changed the thumb.
     */
    private float touchX;
    private float touchY;
    /**
     * Obtained once per view and fed every event at the top of onTouchEvent; read in finishDrag
     * and cleared on a release that was not a drag.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    private int minFlingVelocity;

    /**
     * Thumb offset in pixels from the switch's left edge, kept within 0..getThumbScrollRange()
     * while dragging.
     */
    private float thumbPosition;
    /**
     * Copied from the off drawable's minimum size in onMeasure and used by onLayout,
     * getThumbScrollRange and getCompoundPaddingRight.
     */
    private int switchWidth;
    private int switchHeight;
    private int thumbWidth; // width of the thumb

    /**
     * Scratch Rect shared by several methods and refilled from a drawable before each use; where
     * both drawables are read, the later getPadding call overwrites the earlier values.
     */
    private final Rect padding = new Rect();

    /**
     * Switch rectangle in view coordinates, set in onLayout and read by hitThumb and onDraw.
     */
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;

    /**
     * Extra right padding applied only while the button has non-empty text.
     */
    private int textPaddingRight;

    public SwitchButton(Context context) {
        this(context, null);
    }

    /**
     * Construct a new Switch button from the given context's theme.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        // Passing the switchStyle default attribute to both super and obtainStyledAttributes makes
        // the theme's switch style supply both the CompoundButton attributes and the switch
        // drawables.
        super(context, attrs, R.attr.switchStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch,
                R.attr.switchStyle, 0);

        offDrawable = a.getDrawable(1);
        onDrawable = a.getDrawable(2);
        textPaddingRight = a.getDimensionPixelSize(8, 0);

        ViewConfiguration config = ViewConfiguration.get(context);
        // Display-scaled thresholds: touchSlop separates a drag from a tap, and minFlingVelocity
        // separates a fling from a slow release.
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        refreshDrawableState();
        // Reapplies the current checked state so thumbPosition is snapped; switchWidth is still 0
        // here, and onLayout snaps again once the size is known.
        setChecked(isChecked());

        // Clickable lets super.onTouchEvent perform a click, which toggles the button on a plain
        // tap.
        setClickable(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both drawables are dereferenced without a null check, so the style must supply both.
        offDrawable.getPadding(padding);
        onDrawable.getPadding(padding);

        final int switchWidth = offDrawable.getMinimumWidth();
        final int switchHeight = offDrawable.getMinimumHeight();

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                Math.min(widthSize, switchWidth);
                break;
            default:
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                Math.min(heightSize, switchHeight);
                break;
            default:
                break;
        }

        // Stored before super.onMeasure because TextView measurement calls
        // getCompoundPaddingRight, which reads this.switchWidth.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredHeight = getMeasuredHeight();
        // Height is raised to at least the switch height; for example text measuring 40 px beside
        // a 56 px switch gives a measured height of 56.
        if (measuredHeight < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    /**
     * Builds a hit rectangle from the rounded thumb position, widened by touchSlop; with
     * switchLeft 100, thumbPosition 30.6 and touchSlop 8, left is 100 + 31 - 8 = 123. Edges are
     * excluded by the strict comparisons.
     */
    private boolean hitThumb(float x, float y) {
        final int top = switchTop - touchSlop;
        final int left = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int right = left + thumbWidth + padding.left + padding.right + touchSlop;
        final int bottom = switchBottom + touchSlop;
        return x > left && x < right && y > top && y < bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        velocityTracker.addMovement(ev);

        final int action = ev.getActionMasked();
        switch (action) {
            // A down outside the thumb or while disabled leaves touchMode unchanged and falls
            // through to super for normal press handling.
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                if (isEnabled() && hitThumb(x, y)) {
                    touchMode = 1;
                    touchX = x;
                    touchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch(touchMode) {
                    case 1: {
                        final float x = ev.getX();
                        final float y = ev.getY();

                        if (Math.abs(x - touchX) > touchSlop || Math.abs(y - touchY) > touchSlop) {
                            touchMode = 2;
                            // Stops a scrolling parent from stealing the drag; the reference point
                            // is reset so the thumb does not jump by the slop distance.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            touchX = x;
                            touchY = y;
                            return handled;
                        }
                        return super.onTouchEvent(ev);
                    }
                    case 2: {
                        final float x = ev.getX();
                        final float dx = x - touchX;
                        // Clamped to 0..range; for example thumbPosition 10, dx 25 and range 30
                        // gives 30. When the clamp leaves the value unchanged, touchX is not
                        // advanced, so the thumb moves back only after the pointer returns past
                        // that point.
                        float newPos = Math.max(0, Math.min(thumbPosition + dx, getThumbScrollRange()));
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            touchX = x;
                            invalidate();
                        }
                        return handled;
                    }
                    default: {
                        return super.onTouchEvent(ev);
                    }

                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending a drag skips super so the release is not also treated as a click; other
                // releases reset the mode and let super handle the click.
                if (touchMode == 2) {
                    finishDrag(ev);
                    return handled;
                }
                touchMode = 0;
                velocityTracker.clear();
                break;
            }
        }
        handled = super.onTouchEvent(ev);
        return handled;
    }

    /**
     * Sends a cancel copy to super so CompoundButton drops its pressed state without clicking; the
     * copy is recycled and the original event is left as it was.
     */
    private void sendCancelEvent(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void finishDrag(MotionEvent ev) {
        touchMode = 0;

        // Read before sendCancelEvent; only an UP on an enabled view commits, and a CANCEL or a
        // disabled view snaps the thumb back to the current state.
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        sendCancelEvent(ev);

        if (commitChange) {
            // Velocity in pixels per second; a fast horizontal release decides by direction
            // (rightward means checked), and a slow one decides by where the thumb stopped.
            velocityTracker.computeCurrentVelocity(1000);
            final float xVelocity = velocityTracker.getXVelocity();
            final boolean newState;
            if (Math.abs(xVelocity) > minFlingVelocity) {
                newState = xVelocity > 0;
            } else {
                newState = getTargetCheckedState();
            }
            applyCheckedState(newState);

        } else {
            applyCheckedState(isChecked());
        }
    }

    private void applyCheckedState(boolean newCheckedState) {
        setChecked(newCheckedState);
    }

    private boolean getTargetCheckedState() {
        // Integer division of the range: with range 41 the midpoint is 20, so thumbPosition 20.0
        // already counts as checked.
        return thumbPosition >= getThumbScrollRange() / 2;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snaps the thumb to the matching end; getThumbScrollRange returns 0 while offDrawable is
        // still null, as can happen if the superclass constructor calls this override before the
        // drawables are loaded.
        thumbPosition = checked ? getThumbScrollRange() : 0;

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Snapped again here because the scroll range depends on switchWidth, which is only known
        // after measuring.
        thumbPosition = isChecked() ? getThumbScrollRange() : 0;

        final int switchRight;
        final int switchLeft;
        switchRight = getWidth() - getPaddingRight();
        switchLeft = switchRight - switchWidth;

        int switchTop;
        int switchBottom;
        // Unlisted gravities are handled as TOP. For CENTER_VERTICAL with padding 4/4, height 100
        // and switchHeight 40, top is (4 + 100 - 4) / 2 - 20 = 30 and bottom is 70.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int switchLeft = this.switchLeft;
        final int switchTop = this.switchTop;
        final int switchRight = this.switchRight;
        final int switchBottom = this.switchBottom;

        // The choice follows the thumb position rather than isChecked, so during a drag the look
        // flips at the midpoint.
        if (!getTargetCheckedState()) {
            offDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
            offDrawable.draw(canvas);
        } else {
            onDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
            onDrawable.draw(canvas);
        }
        canvas.save();

        offDrawable.getPadding(padding);
        onDrawable.getPadding(padding);
        final int switchInnerLeft = switchLeft + padding.left;
        final int switchInnerTop = switchTop + padding.top;
        final int switchInnerRight = switchRight - padding.right;
        final int switchInnerBottom = switchBottom - padding.bottom;
        canvas.clipRect(switchInnerLeft, switchInnerTop, switchInnerRight, switchInnerBottom);
        final int thumbPos = (int) (thumbPosition + 0.5f);
        final int thumbLeft = switchInnerLeft - padding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;
        canvas.restore();
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserves the switch width on the right so TextView lays out the text to its left; for
        // example 10 + 80 + 12 = 102 when text is present.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += textPaddingRight;
        }
        return padding;
    }

    private int getThumbScrollRange() {
        if (offDrawable == null) {
            return 0;
        }
        offDrawable.getPadding(padding);
        // Travel distance of the thumb; for example switchWidth 100, thumbWidth 30 and padding 6/6
        // gives 58.
        return switchWidth - thumbWidth - padding.left - padding.right;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged in below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final int[] myDrawableState = getDrawableState();

        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts invalidation callbacks from offDrawable in addition to those the superclass
        // accepts.
        return super.verifyDrawable(who) || who == offDrawable;
    }
}
