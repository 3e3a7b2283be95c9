/*
 * Plays a frame animation on a Sprite target for a fixed duration. startWithTarget rejects
 * non-Sprite targets and resets the frame state. Each update then advances the action's own clock
 * by the stage's frame delta, looks up the key frame for that clock, and swaps the sprite's
 * texture only when the frame changes. copy and reverse2 build new Animation objects from the same
 * frames.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIException;

/**
 * 执行一段帧动画
 */
public class Animate extends IntervalAction {

	/**
	 * Seconds of animation played so far, driven by the stage delta time rather than by the
	 * normalized time passed to update.
	 */
	protected float elapsed2;
	protected boolean firstFrame;
	protected Animation animation;
	protected TextureRegion currentFrame;

	/**
	 * 执行一段帧动画
	 * <p>重载参数</p>
	 * <ul>
	 * <li>float</li>
	 * <li>Animation</li>
	 * </ul>
	 * @param dt 动画运行的时间
	 * @param animation Animation object
	 * @return Animate object
	 */
	public static Animate create(float dt, Animation animation) {
		Animate action = obtain(Animate.class);
		action.initWithAnimation(dt, animation);
		return action;
	}

	@Override
	protected void returnToPool() {
		animation = null;
		currentFrame = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);

		if (!(target instanceof Sprite)) {
			throw new UIException("The target must be an object of class UISprite.");
		}

		currentFrame = null;
		firstFrame = true;
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			if (!firstFrame) {
				elapsed2 += UIStage.getInstance().getDeltaTime();
			} else {
				// The first update after a start shows the frame at time zero instead of adding
				// that frame's delta.
				firstFrame = false;
				elapsed2 = 0;
			}

			TextureRegion frame = (TextureRegion) animation.getKeyFrame(elapsed2);

			// This is a reference comparison, so the texture is reset only when the key frame
			// object differs.
			if (frame != currentFrame) {
				((Sprite) currentTarget).setTextureRegion(frame);
				currentFrame = frame;
			}
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		Animation newAnimation = new Animation(animation.getFrameDuration(), animation.getKeyFrames());
		return Animate.create(duration, newAnimation);
	}

	@Override
	public Action reverse2() {
		Animation newAnimation = new Animation(animation.getFrameDuration(), animation.getKeyFrames());
		// Only NORMAL maps to REVERSED; every other mode, REVERSED included, maps to NORMAL.
		newAnimation.setPlayMode(animation.getPlayMode() == Animation.PlayMode.NORMAL ? Animation.PlayMode.REVERSED : Animation.PlayMode.NORMAL);
		Action reverse = Animate.create(duration, newAnimation);
		return reverse;
	}

	/**
	 * 设置帧动画
	 *
	 * @param dt 动画播放时间
	 * @param animation Animation
	 * @return 动画初始化成功返回true, 否则返回false
	 */
	protected boolean initWithAnimation(float dt, Animation animation) {
		if (super.initWithDuration(dt)) {
			this.animation = animation;
			return true;
		}

		return false;
	}
}
