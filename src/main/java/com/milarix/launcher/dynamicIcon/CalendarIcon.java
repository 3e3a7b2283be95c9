/*
 * A two-digit day-of-month app icon for the launcher scene graph, drawn as a top half and a bottom
 * half that are each built from a background sprite and tens and units digit sprites taken from
 * one texture atlas. The constructor reads today's day, builds the sprites, lays them out with the
 * title label, and registers a receiver for date, time and timezone broadcasts. Each broadcast
 * reads the new day into pendingDay and starts a half-second-scale flip in which a separate
 * two-faced card rotates about X over the top half. The start and stop listeners of that flip move
 * the static digits to the new day.
 */
package com.milarix.launcher.dynamicIcon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseInterpolator;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.interpolator.Interpolator;
import com.milarix.uiengine.interpolator.InterpolatorFactory;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.Calendar;

public class CalendarIcon extends AppIconView {
	private final String atlasName = "Calendar.atlas";
	private final String topNumRegion = "topnum";
	private final String bottomNumRegion = "bottomnum";
	private final String topBgRegion = "topbg";
	private final String bottomBgRegion = "bottombg";
	
	// tag of the running flip action
	private final int actionTag = 159852363;
	
	/**
	 * Day of month read by the receiver and shown by the flip; set to -1 once a flip finishes and
	 * its value has been copied into currentDay.
	 */
	private int pendingDay;

	private Sprite topBackground;
	private Sprite bottomBackground;
	private DigitSprite topTensDigit;
	private DigitSprite topUnitsDigit;
	private DigitSprite bottomTensDigit;
	private DigitSprite bottomUnitsDigit;
	private TextLabel titleLabel;
	private Node rootNode;
	private IconRect iconBounds;
	private IconRect titleBounds;
	/**
	 * Day shown by the static digits; only the constructor and the flip's stop handler assign it.
	 */
	private int currentDay;
	private Interpolator turnInterpolator;
	
	private InputView topHalf;
	private InputView bottomHalf;
	/**
	 * Holds the two faces of the flipping card; it is built lazily on the first flip and reused,
	 * hidden between flips.
	 */
	private Node flipContainer;
	private InputView flipTopFace;
	private Sprite flipTopBackground;
	private DigitSprite flipTopTens;
	private DigitSprite flipTopUnits;
	private InputView flipBottomFace;
	private Sprite flipBottomBackground;
	private DigitSprite flipBottomTens;
	private DigitSprite flipBottomUnits;
	/**
	 * Guards both registration calls so the receiver is registered once and only unregistered
	 * while registered, since unregisterReceiver throws IllegalArgumentException for an unknown
	 * receiver.
	 */
	private boolean receiverRegistered = false;
	private final BroadcastReceiver dateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arrive on the Android main thread, so the scene-graph work is posted to
			// the GDX UI thread. A broadcast during a running flip still overwrites pendingDay,
			// and that flip's stop handler then applies the newer value.
			UIAndroidHelper.runOnGdxUiThread(new Runnable() {
				@Override
				public void run() {
					pendingDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					startFlipAnimation();
				}
			});
		}
	};

	public CalendarIcon(String title, float width, float height, IconRect iconbounds, IconRect titleBounds) {
		super(null, true);
		iconBounds = iconbounds;
		this.titleBounds = titleBounds;
		setSize(width, height);
		// The order matters here: the bottom background may clone the top one, and updateDigits
		// needs currentDay before layoutIcon places what it builds.
		currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		topBackground = createTopBackground();
		bottomBackground = createBottomBackground();
		if (titleLabel == null) {
			Resources resources = UIAndroidHelper.getContext().getResources();
			String uiStyle = resources.getString(R.string.lf_app_icon_text_style);
			float fontSize = IconRenderer.getIconTextFontSize();
			titleLabel = new TextLabel(title, uiStyle, fontSize, titleBounds.getWidth(), titleBounds.getHeight());
			// This first centring is provisional; layoutIcon later resets the label's size and
			// position from titleBounds.
			float x = (getWidth() - titleLabel.getWidth()) / 2;
			titleLabel.setPosition(x, 0);
			titleLabel.ignoreAnchorPointForPosition(true);
		}
		updateDigits();

		layoutIcon();
		registerDateReceiver();
	}

	public CalendarIcon() {
		// Delegates with an empty title, zero size and newly constructed IconRect bounds.
		this("", 0, 0, new IconRect(), new IconRect());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void dispose() {
		// The flip is stopped and the receiver removed before the superclass disposes, so no later
		// broadcast schedules work on a disposed view.
		if (flipContainer != null) {
			flipContainer.stopAllActions();
		}
		
		unregisterDateReceiver();
		
		super.dispose();
	}

	private void registerDateReceiver() {
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			UIAndroidHelper.getContext().registerReceiver(dateReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	private void unregisterDateReceiver() {
		if (receiverRegistered) {
			UIAndroidHelper.getContext().unregisterReceiver(dateReceiver);
			receiverRegistered = false;
		}
	}
	
	private Sprite createTopBackground() {
		Sprite background = null;
		TextureRegion textureRegion = ThemeResourceLoader.loadTexture(atlasName, topBgRegion);
		if (textureRegion != null) {
			background = new Sprite(textureRegion);
		}

		return background;
	}

	private Sprite createBottomBackground() {
		Sprite background = null;
		TextureRegion textureRegion = ThemeResourceLoader.loadTexture(atlasName, bottomBgRegion);
		if (textureRegion != null) {
			background = new Sprite(textureRegion);
		} else if (topBackground != null) {
			// When the atlas has no bottom background, a clone of the top one is used, so this
			// must run after createTopBackground.
			background = (Sprite) topBackground.clone();
		}

		return background;
	}

	private void updateDigits() {
		// Splits the day into two atlas indices, e.g. 27 gives tens 2 and units 7, and 5 gives
		// tens 0 and units 5, so single-digit days show a leading 0 region.
		int tens = currentDay / 10;
		int units = currentDay % 10;
		topTensDigit = createTopDigit(tens);
		topUnitsDigit = createTopDigit(units);
		bottomTensDigit = createBottomDigit(tens);
		bottomUnitsDigit = createBottomDigit(units);
	}

	private DigitSprite createTopDigit(int num) {
		// A negative index throws here; the bottom variant has no such check.
		if (num < 0) {
			throw new RuntimeException("Date Error!");
		}
		DigitSprite digit = null;
		String name = topNumRegion;
		// The digit value is the region index within the named region group, and a missing region
		// yields a null sprite that layoutIcon then skips.
		TextureRegion textureRegion = TextureAtlasCache.getRegion(atlasName, name, num);
		if (textureRegion != null) {
			digit = new DigitSprite(textureRegion);
		}

		return digit;
	}

	private DigitSprite createBottomDigit(int num) {
		DigitSprite digit = null;
		String name = bottomNumRegion;
		TextureRegion textureRegion = TextureAtlasCache.getRegion(atlasName, name, num);
		if (textureRegion != null) {
			digit = new DigitSprite(textureRegion);
		}

		return digit;
	}

	private void layoutIcon() {
		if (rootNode == null) {
			rootNode = new Node();
		}

		if (topHalf == null) {
			topHalf = new InputView();
		}

		if (topBackground != null) {
			topHalf.setSize(topBackground.getWidth(), topBackground.getHeight());
			topHalf.addChild(topBackground);
			topBackground.setPosition(topHalf.getWidth() / 2, topHalf.getHeight() / 2);
		}

		if (topTensDigit != null) {
			topHalf.addChild(topTensDigit);
			// Tens sit half a digit width left of the half's centre and units half a width right
			// of it, e.g. half width 60 and digit width 20 give x 50 and 70. The top digits sit at
			// y = height/2 from the bottom edge.
			float x = -topTensDigit.getWidth() / 2 + topHalf.getWidth() / 2;
			float y = topTensDigit.getHeight() / 2;
			topTensDigit.setPosition(x, y);
		}

		if (topUnitsDigit != null) {
			topHalf.addChild(topUnitsDigit);
			float x = topUnitsDigit.getWidth() / 2 + topHalf.getWidth() / 2;
			float y = topUnitsDigit.getHeight() / 2;
			topUnitsDigit.setPosition(x, y);
		}

		if (bottomHalf == null) {
			bottomHalf = new InputView();
		}

		if (bottomBackground != null) {
			bottomHalf.setSize(bottomBackground.getWidth(), bottomBackground.getHeight());
			bottomHalf.addChild(bottomBackground);
			bottomBackground.setPosition(bottomHalf.getWidth() / 2, bottomHalf.getHeight() / 2);
		}

		if (bottomTensDigit != null) {
			bottomHalf.addChild(bottomTensDigit);
			float x = -bottomTensDigit.getWidth() / 2 + bottomHalf.getWidth() / 2;
			// Bottom-half digits are placed at height minus half a digit height, which puts them
			// against the top edge of the bottom half, where the two halves meet.
			float y = bottomHalf.getHeight() - bottomTensDigit.getHeight() / 2;
			bottomTensDigit.setPosition(x, y);
		}

		if (bottomUnitsDigit != null) {
			bottomHalf.addChild(bottomUnitsDigit);
			float x = bottomUnitsDigit.getWidth() / 2 + bottomHalf.getWidth() / 2;
			float y = bottomHalf.getHeight() - bottomUnitsDigit.getHeight() / 2;
			bottomUnitsDigit.setPosition(x, y);
		}
		// The top half is stacked directly above the bottom half, so rootNode is as tall as both
		// backgrounds.
		topHalf.setPosition(0, bottomHalf.getHeight());
		rootNode.addChild(topHalf);
		bottomHalf.setPosition(0, 0);
		rootNode.addChild(bottomHalf);
		rootNode.setSize(topBackground.getWidth(), topBackground.getHeight() + bottomBackground.getHeight());

		// Converts the top-down bounds to the engine's bottom-up y, e.g. view height 200, bounds y
		// 10 and height 100 give y 90. The scale fits the background width to the bounds width,
		// e.g. 120 over 240 is 0.5.
		rootNode.setPosition(iconBounds.x, getHeight() - iconBounds.y - iconBounds.getHeight());
		rootNode.setScale(iconBounds.width / topBackground.getWidth());
		addChild(rootNode);

		titleLabel.setSize(titleBounds.width, titleBounds.height);
		titleLabel.setPosition(titleBounds.x, getHeight() - titleBounds.y - titleBounds.height);
		addChild(titleLabel);
	}
	
	private void prepareFlip() {
		if (flipContainer == null) {
			flipContainer = new Node();
		}
		// Each node and sprite is created once and re-parented only when it has no parent, so
		// repeated flips reuse the card and only the digit textures and positions change.
		flipContainer.setSize(topHalf.getWidth(), topHalf.getHeight());
		
		// top
		if (flipTopFace == null) {
			flipTopFace = new InputView();
			flipTopFace.setSize(topBackground.getSize());
		}
		
		if (flipTopBackground == null) {
			// Clones are used because the original backgrounds are already children of topHalf and
			// bottomHalf.
			flipTopBackground = (Sprite) topBackground.clone();
		}
		if (flipTopBackground.getParentNode() == null) {
			flipTopFace.addChild(flipTopBackground);
			flipTopBackground.setPosition(topHalf.getWidth() / 2, topHalf.getHeight() / 2);
		}
		
		if (flipTopTens == null) {
			flipTopTens = new DigitSprite();
		}
		if (flipTopTens.getParentNode() == null) {
			flipTopFace.addChild(flipTopTens);
		}
		// The front face shows the new day's top-half digits, positioned the same way as the
		// static top digits.
		flipTopTens.setDigit(pendingDay / 10, true);
		flipTopTens.setPosition(topHalf.getWidth() / 2 - flipTopTens.getWidth() / 2, flipTopTens.getHeight() / 2);
		
		if (flipTopUnits == null) {
			flipTopUnits = new DigitSprite();
		}
		if (flipTopUnits.getParentNode() == null) {
			flipTopFace.addChild(flipTopUnits);
		}
		flipTopUnits.setDigit(pendingDay % 10, true);
		flipTopUnits.setPosition(topHalf.getWidth() / 2 + flipTopUnits.getWidth() / 2, flipTopUnits.getHeight() / 2);
		
		// bottom
		if (flipBottomFace == null) {
			flipBottomFace = new InputView();
			flipBottomFace.setSize(bottomBackground.getSize());
			// The back face is pre-rotated 180 degrees once, at creation, so that once the
			// container turns past 90 degrees it reads upright where the bottom half is drawn.
			flipBottomFace.rotateXVisual3D(180f);
		}
		
		if (flipBottomBackground == null) {
			flipBottomBackground = (Sprite) bottomBackground.clone();
		}
		
		if (flipBottomBackground.getParentNode() == null) {
			flipBottomFace.addChild(flipBottomBackground);
			flipBottomBackground.setPosition(topHalf.getWidth() / 2, topHalf.getHeight() / 2);
		}
		
		if (flipBottomTens == null) {
			flipBottomTens = new DigitSprite();
		}
		if (flipBottomTens.getParentNode() == null) {
			flipBottomFace.addChild(flipBottomTens);
		}
		flipBottomTens.setDigit(pendingDay / 10, false);
		flipBottomTens.setPosition(topHalf.getWidth() / 2 - flipBottomTens.getWidth() / 2, flipBottomFace.getHeight() - flipBottomTens.getHeight() / 2);
		
		if (flipBottomUnits == null) {
			flipBottomUnits = new DigitSprite();
		}
		if (flipBottomUnits.getParentNode() == null) {
			flipBottomFace.addChild(flipBottomUnits);
		}
		flipBottomUnits.setDigit(pendingDay % 10, false);
		flipBottomUnits.setPosition(topHalf.getWidth() / 2 + flipBottomUnits.getWidth() / 2, flipBottomFace.getHeight() - flipBottomUnits.getHeight() / 2);
		
		if (flipTopFace.getParentNode() == null) {
			flipContainer.addChild(flipTopFace);
		}
		if (flipBottomFace.getParentNode() == null) {
			flipContainer.addChild(flipBottomFace);
		}
		
		flipBottomFace.setVisible(false);
		// The back face stays hidden until the tween crosses 90 degrees, and it shares the front
		// face's position.
		flipBottomFace.setPosition(flipTopFace.getPosition());
	}
	
	private void startFlipAnimation() {
		// While an action with this tag is running on the container, a new flip is not started.
		if (flipContainer != null && flipContainer.getActionByTag(actionTag) != null) {
			return;
		}
		
		prepareFlip();
		// The card starts exactly over the top half, at the bottom half's height.
		flipContainer.setPosition(0, bottomHalf.getHeight());
		flipContainer.setVisible(true);

		if (flipContainer.getParentNode() == null) {
			rootNode.addChild(flipContainer);
		}

		// The tween drives the angle from 0 to 180 over 0.8 time units. Below 90 only the front
		// face shows, and from 90 on only the back face, e.g. at 45 the top half is tilting down
		// and at 135 the back face is settling over the bottom half.
		TweenAction tweenAction = TweenAction.make(0.8f, "", null, 0f, 180f, new TweenListener() {

			@Override
			public void updateTweenAction(float value, String key, Object userObject) {
				if (value < 90) {
					flipTopFace.setVisible(true);
					flipBottomFace.setVisible(false);
				} else {
					flipTopFace.setVisible(false);
					flipBottomFace.setVisible(true);
				}
				flipContainer.disableTransformVisual3D();
				flipContainer.rotateXVisual3D(value);
			}
		});

		if (turnInterpolator == null) {
			// The interpolator is created on the first flip and reused by later ones.
			turnInterpolator = InterpolatorFactory.createInterpolator(0);
		}
		EaseInterpolator turnAction = EaseInterpolator.create(tweenAction, turnInterpolator);
		turnAction.addListener(new Action.ActionListener() {

			@Override
			public void onActionUpdate(Action action, float duration) {

			}

			@Override
			public void onActionStop(Action action) {
				// At the end, the static bottom digits take the new day, the card is hidden, and
				// the day is committed.
				updateBottomDigits();
				flipContainer.setVisible(false);
				currentDay = pendingDay;
				pendingDay = -1;
			}

			@Override
			public void onActionStart(Action action) {
				// At the start, the static top digits switch to the new day, ready to show as the
				// card moves away from the top half.
				updateTopDigits();
			}
		});

		turnAction.setTag(actionTag);
		flipContainer.runAction(turnAction);
	}
	
	private void updateTopDigits() {
		topTensDigit.setDigit(pendingDay / 10, true);
		topUnitsDigit.setDigit(pendingDay % 10, true);
	}
	
	private void updateBottomDigits() {
		bottomTensDigit.setDigit(pendingDay / 10, false);
		bottomUnitsDigit.setDigit(pendingDay % 10, false);
	}

	private class DigitSprite extends Sprite {
		public DigitSprite() {
			
		}
		public DigitSprite(TextureRegion textureRegion) {
			super(textureRegion);
		}

		/**
		 * Selects the top or bottom region group and resizes the sprite to the region before
		 * setting it. If the region is missing, the sprite keeps its previous size and texture.
		 */
		public void setDigit(int number, boolean isTop) {
			String name;
			if (isTop) {
				name = topNumRegion;
			} else {
				name = bottomNumRegion;
			}
			TextureRegion textureRegion = TextureAtlasCache.getRegion(atlasName, name, number);
			if (textureRegion != null) {
				setSize(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
				setTextureRegion(textureRegion);
			}
		}
	}
}
