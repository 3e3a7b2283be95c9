/*
 * Text button whose normal background's width doubles as a progress bar, with an enabled or
 * disabled state that gates press and release. setProgress narrows only the normal background,
 * down to a 5 percent floor. disable hides the label and drops the bar to that floor, and enable
 * only shows the label again. requestLayout stretches both source backgrounds to the full size and
 * centres the label.
 */
package com.milarix.launcherframework.views.folder.game;

import com.milarix.launcherframework.views.TextButton;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.widgets.textfactory.TextFactory;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class ProgressButton extends TextButton {

  private final byte DISABLED_STATE = 0x01;
  private final byte ENABLED_STATE = 0x02;
  /**
   * The bar never gets narrower than this fraction of the width: at width 200, f = 0.01 gives 2,
   * which is raised to 10.
   */
  private final float MIN_PROGRESS_RATIO = 0.05f;

  /**
   * A new button starts enabled.
   */
  private byte state = ENABLED_STATE;
  private float progress;

  public ProgressButton() {

  }

  public ProgressButton(String str, float fontSize, NinePatchSprite normal, NinePatchSprite pressed) {
    this(str, fontSize, TextFactory.getAlignment(3, 3));
    enableTouch();
    setSize(normal.getWidth(), normal.getHeight());
    // Touch gestures go through the adapter inherited from TextButton.
    setOnGestureListener(mTouchAdapter);
    setBackground(normal, pressed);
    setPadding(0, 0, 0, 0);
  }

  public ProgressButton(String str, float fontSize, int align) {
    this(0, 0, str, fontSize, align, 0, 0);
  }

  public ProgressButton(float x, float y, String str, float fontSize, int align, float width, float height) {
    this();
    mTextLabel = new TextLabel(str, fontSize);
    mTextLabel.ignoreAnchorPointForPosition(true);
    // The label is added at z-order 3.
    addChild(mTextLabel, 3);

    // A zero or negative size falls back to the label's measured size.
    width = width <= 0 ? mTextLabel.getWidth() : width;
    height = height <= 0 ? mTextLabel.getHeight() : height;

    mHeight = height;
    mWidth = width;
    setSize(width, height);
  }

  /**
   * Set button progress and change the width of background
   * 
   * @param f
   *            value of progress(between 0.0 to 1.0)
   */
  public void setProgress(float f) {
    progress = f;
    if (mBackgroundNormal != null) {
      // The width is proportional to f: at width 200, f = 0.5 gives a 100-wide bar; only the
      // normal background changes, not the pressed one.
      float w = getWidth() * f;
      if (w <= getWidth() * MIN_PROGRESS_RATIO) {
        w = getWidth() * MIN_PROGRESS_RATIO;
      }
      mBackgroundNormal.setWidth(w);
    }
  }

  @Override
  protected void requestLayout() {
    if (mSrcNormal != null) {
      mSrcNormal.setSize(getWidth(), getHeight());
    }

    if (mSrcPressed != null) {
      mSrcPressed.setSize(getWidth(), getHeight());
    }

    if (mTextLabel != null) {
      // The anchor is switched to the centre so the label sits in the middle of the button
      // whatever its text width.
      mTextLabel.ignoreAnchorPointForPosition(false);
      mTextLabel.setAnchorPoint(0.5f, 0.5f);
      mTextLabel.setPosition(getWidth() / 2, getHeight() / 2);
    }
  }

  @Override
  protected void onPressed() {
    if (state != DISABLED_STATE) {
      super.onPressed();
    }
  }

  @Override
  protected void onReleased() {
    if (state != DISABLED_STATE) {
      super.onReleased();
    }
  }

  public boolean isEnabled() {
    return state == ENABLED_STATE;
  }
  /**
   * disable the button and set progress to 0
   * 
   * @return true if you disable it actually
   */
  public boolean disable() {
    boolean executed = false;
    // Returns false if the button is already disabled; otherwise it hides the label and shrinks
    // the bar to the 5 percent floor through setProgress(0).
    if (state != DISABLED_STATE) {
      state = DISABLED_STATE;
      if (mTextLabel != null) {
        mTextLabel.setVisible(false);
      }
      setProgress(0);
      executed = true;
    }
    return executed;
  }
  /**
   * Enable the button
   */
  public void enable() {
    // Runs every time and leaves the bar width alone, so callers set progress themselves.
    state = ENABLED_STATE;
    if (mTextLabel != null) {
      mTextLabel.setVisible(true);
    }
  }

}
