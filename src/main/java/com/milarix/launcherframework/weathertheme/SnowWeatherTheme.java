/*
 * Renders snowfall on the launcher. startAnimation loads up to three particle emitters from plist
 * files, one each for the background, middle and front layers, and each one spans the screen width
 * from the top edge. Particles from the front emitter swing sideways and are tested against icon
 * rectangles after each update. A hit turns the particle into a resting snowflake sprite held in
 * that icon's slot, which fades out after a delay. Emitters remove themselves from the three lists
 * when they leave the scene, and resting flakes are cleared on page scroll, page change and pause.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.Sequence;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.particle.Particle;
import com.milarix.uiengine.particle.ParticleEmitter;
import com.milarix.uiengine.particle.SpriteParticleEmitter;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 功能：下雪天气的独立风格主题
 * 
 */
public class SnowWeatherTheme extends WeatherLayer {

	// ======================================
	// 成员变量
	// ======================================
	private FileResolver resourceUtils = FileResolver.getInstance();

	/**
	 * Middle emitters, attached to frontLayer but without icon collision; entries leave through
	 * removeSnowParticle when the emitter exits the scene, or in dispose.
	 */
	private ArrayList<SnowParticle> midSnows = new ArrayList<SnowParticle>(3);
	/**
	 * Background emitters, attached to bgLayer.
	 */
	private ArrayList<SnowParticle> backSnows = new ArrayList<SnowParticle>(3);
	/**
	 * Front emitters, flagged special: they swing with a larger amplitude and collide with icon
	 * rectangles.
	 */
	private ArrayList<SnowParticle> frontSnows = new ArrayList<SnowParticle>(3);

	// 为true时从外部存储加载粒子配置
	private boolean loadFromExternal = false;
	/**
	 * Cloned for every resting flake; addIconSnowflake adds nothing while this is null.
	 */
	private Sprite snowflakeTemplate = null;

	/**
	 * 小雪花的初始X轴速度
	 */
	private final float snowSpeedX = 5.0f;
	/**
	 * 小雪花的初始Y轴速度
	 */
	private final float snowSpeedY = 1.0f;

	// ======================================
	// 构造函数
	// ======================================
	public SnowWeatherTheme(LauncherScene scene, CellLayout3 curCellLayout) {
		super(scene, curCellLayout);

		// Loaded in the constructor, so the template exists before startAnimation starts any
		// emitter that could report an icon hit.
		initSnowflakeTemplate();

		initWeather();

		// The sensor listener is switched off in pauseWeather and back on in resumeWeather.
		setSensorListenerEnabled(true);
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onExit() {
		super.onExit();
	}

	// 重写此方法实现特有的功能
	@Override
	public void updateLayerVisibility(float percent) {
		super.updateLayerVisibility(percent);

		updateSnowEffect(percent);
	}

	@Override
	public void dispose() {
		// 移除所有的中层雪花
		if (midSnows.size() != 0) {
			// Iterates over a copy because removing an emitter from its parent can reach
			// SnowParticle.onExit, which removes it from this same list during the loop.
			for (SnowParticle snow : new ArrayList<SnowParticle>(midSnows)) {
				snow.stopEmitting();
				snow.removeFromParent();
				snow.dispose();
			}
			// Clears any entries the onExit callbacks did not already remove.
			midSnows.clear();
		}

		// 移除所有的前景雪花
		if (frontSnows.size() != 0) {
			for (SnowParticle snow : new ArrayList<SnowParticle>(frontSnows)) {
				snow.stopEmitting();
				snow.removeFromParent();
				snow.dispose();
			}
			frontSnows.clear();
		}

		// 移除所有的背景雪花
		if (backSnows.size() != 0) {
			for (SnowParticle snow : new ArrayList<SnowParticle>(backSnows)) {
				snow.stopEmitting();
				snow.removeFromParent();
				snow.dispose();
			}
			backSnows.clear();
		}

		// Base disposal runs last, after every emitter has been detached from the inherited
		// layers.
		super.dispose();
	}

	@Override
	protected void onPageScrollStart(PageControl pageControl) {
		// Flakes are cleared after base scroll handling, so none stay behind on icons that are
		// moving away.
		super.onPageScrollStart(pageControl);

		// 清除图标上停留的雪花
		clearIconSnowflakes();
	}

	@Override
	protected void onPageChanged(PageControl pageControl, int index) {
		// 将雪花清除（因为可能跟随一起滑动了）
		clearIconSnowflakes();
		// Flakes are cleared before base page-change handling, since they may have scrolled along
		// with the old page.
		super.onPageChanged(pageControl, index);
	}

	// ======================================
	// 私有方法
	// ======================================

	private void initSnowflakeTemplate() {
		// Lazy: repeated calls keep the first sprite.
		if (snowflakeTemplate == null) snowflakeTemplate = new Sprite(resourceUtils.resolveFile("snowflake.png"));
	}

	// 落到图标区域时添加一个停留的雪花精灵，延迟后淡出并移除
	private boolean addIconSnowflake(final int col, float x, float y) {
		boolean added = false;
		if (snowflakeTemplate == null) {
			return false;
		}
		// Each resting flake is its own clone, so it can be positioned and faded on its own.
		final Sprite sprite = (Sprite) snowflakeTemplate.clone();
		snowflakeTemplate.setOpacity(MathUtils.random(0.3f, 1.0f));
		sprite.setPosition(x, y);

		// The slot for icon col decides whether one more flake fits; if it refuses, nothing is
		// added and false is returned, so the falling particle keeps going.
		if (slots[col].tryAddSprite(sprite)) {
			frontLayer.addChild(sprite);
			DelayTime delayAction = DelayTime.create(4);
			FadeTo fadeout = FadeTo.create(1.0f, 0.0f);
			CallFunc runnableAction = CallFunc.create(new Runnable() {
				@Override
				public void run() {
					slots[col].removeSprite(sprite);
					sprite.removeFromParent();
				}
			});
			// In order: a delay of 4, a fade of length 1.0 down to opacity 0, then the callback
			// removes the sprite from its slot and from the scene.
			Sequence seqAction = Sequence.create(Array.<Action>with(delayAction, fadeout, runnableAction));
			sprite.runAction(seqAction);
			added = true;
		}
		return added;
	}

	// 移除图标上停留的雪花精灵
	private void clearIconSnowflakes() {
		for (int i = 0; i < slots.length; ++i) {
			// Removing through the iterator keeps the slot's list consistent while it is walked;
			// each sprite is also detached from its layer.
			Iterator<Sprite> iterator = slots[i].sprites.iterator();
			while (iterator.hasNext()) {
				Sprite sprite = iterator.next();
				iterator.remove();
				sprite.removeFromParent();
			}
		}
	}

	// 实现特有
	private void updateSnowEffect(float percent) {

	}

	@Override
	protected void initWeather() {

		super.initWeather();
	}

	@Override
	public void pauseWeather() {
		super.pauseWeather();
		// 移除图标上停留的雪花
		clearIconSnowflakes();
		setSensorListenerEnabled(false);
	}

	@Override
	public void resumeWeather() {
		super.resumeWeather();
		setSensorListenerEnabled(true);
	}

	// 实现此天气特有的功能，如生成雪花等
	@Override
	public void startAnimation() {
		FileResolver fileUtils = FileResolver.getInstance();

		// 加入中层雪花。雪花不够就补全
		if (midSnows.size() > 0) {
			// 不用生产
		} else {
			// This branch runs only while midSnows is empty; each of the three size checks then
			// adds at most one emitter, so one call creates at most one emitter per layer.
			if (midSnows.size() != 3) {
				SnowParticle snowParticle = null;
				if (loadFromExternal) {
					// With loadFromExternal set, the plist is read from external storage instead
					// of from the bundled resources.
					FileHandle fs = Gdx.files.external("lqLauncher/snow_mid.plist");
					snowParticle = new SnowParticle(fs);
				} else {
					snowParticle = new SnowParticle(fileUtils.resolveFile("snow_mid.plist"));
				}
				// 下雪
				snowParticle.setPosition(0, Gdx.graphics.getHeight());
				// 发射区域横跨整个屏幕宽度
				snowParticle.setSourcePosition(Gdx.graphics.getWidth() / 2, 0);
				// A source at half the width with a variance of half the width spreads emission
				// from x 0 to the full width; a width of 1080 gives 540 ± 540.
				snowParticle.setSourcePositionVariance(Gdx.graphics.getWidth() / 2, 0);

				// 确保能下落一个屏幕的高度
				snowParticle.setDuration(Gdx.graphics.getHeight() / (snowParticle.getSpeed() - snowParticle.getSpeedVariance()) + 2);

				// 需要立即执行
				snowParticle.start();
				// Emission time, set above, is the screen height divided by the slowest particle
				// speed, plus 2. For example, height 1920, speed 200 and variance 40 give 1920/160
				// + 2 = 14. When the emitter exits the scene, SnowParticle.onExit drops it from
				// midSnows.
				snowParticle.setAutoRemove(true);

				frontLayer.addChild(snowParticle);
				midSnows.add(snowParticle);
			}
			if (backSnows.size() != 3) {
				// 加入背景雪花。
				SnowParticle snowParticle = null;
				if (loadFromExternal) {
					FileHandle fs = Gdx.files.external("lqLauncher/snow_back.plist");
					snowParticle = new SnowParticle(fs);
				} else {
					snowParticle = new SnowParticle(fileUtils.resolveFile("snow_back.plist"));
				}
				// 下雪
				snowParticle.setPosition(0, Gdx.graphics.getHeight());
				// 发射区域横跨整个屏幕宽度
				snowParticle.setSourcePosition(Gdx.graphics.getWidth() / 2, 0);
				snowParticle.setSourcePositionVariance(Gdx.graphics.getWidth() / 2, 0);

				// 确保能下落一个屏幕的高度
				snowParticle.setDuration(Gdx.graphics.getHeight() / (snowParticle.getSpeed() - snowParticle.getSpeedVariance()) + 2);

				// 需要立即执行
				snowParticle.start();
				snowParticle.setAutoRemove(true);

				// The background emitter is the only one placed in bgLayer.
				bgLayer.addChild(snowParticle);
				backSnows.add(snowParticle);
			}
			if (frontSnows.size() != 3) {
				// 加入前景雪花。
				SnowParticle snowParticle = null;
				if (loadFromExternal) {
					FileHandle fs = Gdx.files.external("lqLauncher/snow_front.plist");
					snowParticle = new SnowParticle(fs);
				} else {
					snowParticle = new SnowParticle(fileUtils.resolveFile("snow_front.plist"));
				}
				// 下雪
				snowParticle.setPosition(0, Gdx.graphics.getHeight());
				// 发射区域横跨整个屏幕宽度
				snowParticle.setSourcePosition(Gdx.graphics.getWidth() / 2, 0);
				snowParticle.setSourcePositionVariance(Gdx.graphics.getWidth() / 2, 0);

				// 确保能下落一个屏幕的高度
				snowParticle.setDuration(Gdx.graphics.getHeight() / (snowParticle.getSpeed() - snowParticle.getSpeedVariance()) + 2);

				// 需要立即执行
				snowParticle.start();

				snowParticle.setAutoRemove(true);
				// 前景雪花扭着落下，并与图标碰撞
				snowParticle.setSpecial(true);

				// Only this emitter is special, so only front snow swings wider and lands on
				// icons.
				frontLayer.addChild(snowParticle);
				frontSnows.add(snowParticle);

			}
		}
	}

	// 获取烟花的实例
	public ParticleEmitter createFireworks(float x, float y, ArrayList<ParticleEmitter> list) {
		// Builds a burst emitter at (x, y), attaches it to frontLayer and records it in the
		// caller's list.
		SnowParticle parSprite = null;
		FileResolver fileUtils = FileResolver.getInstance();
		if (loadFromExternal) {
			FileHandle fs = Gdx.files.external("lqLauncher/snow_fireworks.plist");
			parSprite = new SnowParticle(fs);
		} else {
			parSprite = new SnowParticle(fileUtils.resolveFile("snow_fireworks.plist"));
		}
		parSprite.setPosition(x, y);

		// A zero source position and zero variance make every particle start at the given point.
		parSprite.setSourcePosition(0, 0);
		parSprite.setSourcePositionVariance(0, 0);
		parSprite.setAutoRemove(true);

		frontLayer.addChild(parSprite);

		// Returns null when list is null or already holds exactly 25 emitters; the emitter has
		// been added to frontLayer in either case.
		if (list != null && list.size() != 25) {
			list.add(parSprite);
		} else {
			parSprite = null;
		}
		return parSprite;
	}

	// 移除一个粒子
	private void removeSnowParticle(SnowParticle p) {
		// Checks all three lists, so any emitter can be dropped whatever layer it was in; an
		// unlisted emitter is ignored.
		if (frontSnows.contains(p)) frontSnows.remove(p);
		if (backSnows.contains(p)) backSnows.remove(p);
		if (midSnows.contains(p)) midSnows.remove(p);
	}

	// ======================================
	// 内部类
	// ======================================

	class SnowParticle extends SpriteParticleEmitter {
		/**
		 * Set only for the front emitter; it enables the wider swing and the icon collision in
		 * onUpdateComplete.
		 */
		private boolean special = false;
		/**
		 * Time not yet consumed by fixed swing steps, carried over between frames.
		 */
		private float swingElapsed = 0;

		/**
		 * 构造并初始化一个粒子特效精灵
		 * 
		 */
		public SnowParticle(FileHandle file) {
			super(file);
		}

		@Override
		public void onExit() {
			// After base exit handling, the emitter removes itself from whichever list holds it.
			super.onExit();

			// 从列表中移除
			SnowWeatherTheme.this.removeSnowParticle(this);
		}

		public void setSpecial(boolean special) {
			this.special = special;
		}

		@Override
		protected boolean initWithCount(int numberOfParticles) {
			return super.initWithCount(numberOfParticles);
		}

		@Override
		protected void updateParticles(float dt) {
			int i = 0;
			float screenWidth = Gdx.graphics.getWidth();
			// Amplitudes scale with screen width: a width of 1080 gives 1.728 per step for special
			// snow and 1.08 for the rest.
			final float mSpecialSwing = screenWidth * 0.0016f;
			final float mSwing = screenWidth * 0.001f;
			swingElapsed += dt;
			// 按固定步长让粒子左右摆动
			while (swingElapsed >= 0.028571429f) {
				// Each step of 0.028571429 (1/35) moves a particle by sin(timeToLive*3) times an
				// index factor. That factor is i%5-2, from -2 to 2, for ordinary snow, and i%3-2,
				// from -2 to 0, for special snow.
				for (; i < particleCount; i++) {
					Particle p = particles[i];

					if (special) {
						p.position.x += Math.sin(p.timeToLive * 3) * (i % 3 - 2) * mSpecialSwing;
					} else {
						p.position.x += Math.sin(p.timeToLive * 3) * (i % 5 - 2) * mSwing;
					}
				}
				// Any remainder smaller than one step stays in swingElapsed for the next frame.
				swingElapsed -= 0.028571429f;
			}
			// The base update runs after the swing offsets have been applied.
			super.updateParticles(dt);
		}

		// 重写此方法实现雪花与图标区域的碰撞检测。
		@Override
		protected void onUpdateComplete() {
			// 父类方法实现。
			super.onUpdateComplete();

			// 天气未激活时不做检测
			if (!SnowWeatherTheme.this.isActive()) {
				return;
			}

			// 只有特殊雪花与图标区域做碰撞检测
			if (special) {
				// Every particle is tested against every icon rectangle; adding getX/getY converts
				// particle positions into the same coordinates as positions.
				for (int i = 0; i < particleCount; ++i) {
					Particle p = particles[i];

					// 和所有图标区域均进行排查
					for (int j = 0; j < SnowWeatherTheme.this.positions.length; ++j) {
						// The rectangle starts at positions[j].x, raised by half of appTop, with
						// width appLeft and height appTop/2. Position (100, 300) with appLeft 120
						// and appTop 160 covers x 100..220 and y 380..460.
						Rectangle rectangle = new Rectangle(SnowWeatherTheme.this.positions[j].x - 0,
								SnowWeatherTheme.this.positions[j].y + SnowWeatherTheme.this.appTop / 2.0f,
								SnowWeatherTheme.this.appLeft + 0, SnowWeatherTheme.this.appTop / 2.0f);
						if (rectangle.contains(p.position.x + getX(), p.position.y + getY())) {
							// 改变雪花的躲避方向
							float spriteX = p.position.x + getX();
							float spriteY = p.position.y + getY();
							// A hit within 5 of an edge is pulled 5 inward: with the rectangle
							// above, x 218 becomes 213 and y 382 becomes 387. The index j is then
							// used as the slot index.
							if (spriteX > rectangle.x + rectangle.width - 5.0f) {
								// 右侧
								spriteX -= 5;
							} else if (spriteX < rectangle.x + 5.0f) {
								// 左侧
								spriteX += 5;
							} else {
								// 不用变换
							}

							if (spriteY > rectangle.y + rectangle.height - 5.0f) {
								// 上侧
								spriteY -= 5;
							} else if (spriteY < rectangle.y + 5.0f) {
								// 下侧
								spriteY += 5;
							} else {
								// 不用变换
							}

							// 落到图标上则生成停留的雪花
							if (SnowWeatherTheme.this.addIconSnowflake(j, spriteX, spriteY)) {
								// 销毁该粒子
								p.timeToLive = 0;
							}
						}
					}
				}
			}
		}

	}

}
