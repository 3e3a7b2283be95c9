/*
 * A day-of-month icon for the app drawer that shows today's date as two stacked halves, each
 * holding a background and two digit sprites from the calendar atlas. The constructor builds the
 * sprites, lays them out with a title label, and registers a broadcast receiver for date, time and
 * timezone changes. On each broadcast the new day goes into pendingDay and a card with a front and
 * a back face flips about X from the top half down over the bottom half. The start and stop
 * listeners of the flip rewrite the static top digits and bottom digits, and the stop listener
 * then commits currentDay.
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
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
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

public class DrawerCalendarIcon extends DrawerWidgetView {
	private final String atlasName = "Calendar.atlas";
	private final String topNumRegion = "topnum";
	private final String bottomNumRegion = "bottomnum";
	private final String topBgRegion = "topbg";
	private final String bottomBgRegion = "bottombg";
	
	// tag of the running flip action
	private final int actionTag = 159852363;
	
	/**
	 * Day of month taken from the latest broadcast; reset to -1 once a flip completes and copies
	 * it into currentDay.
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
	 * Day currently drawn by the static digits.
	 */
	private int currentDay;
	private Interpolator turnInterpolator;
	
	private InputView topHalf;
	private InputView bottomHalf;
	/**
	 * Parent of the two flip faces; created on the first flip, reused afterwards, and hidden when
	 * no flip is running.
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
	 * Keeps registration and unregistration paired; unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;
	private final BroadcastReceiver dateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast runs on the Android main thread, so reading the day and starting the
			// flip are posted to the GDX UI thread. If a flip is already running, the new
			// pendingDay is still stored and is applied by that flip's stop handler.
			UIAndroidHelper.runOnGdxUiThread(new Runnable() {
				@Override
				public void run() {
					pendingDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					startFlipAnimation();
				}
			});
		}
	};

	public DrawerCalendarIcon(String title, float width, float height, IconRect iconbounds, IconRect titleBounds) {
		super(null);
		
		iconBounds = iconbounds;
		this.titleBounds = titleBounds;
		setSize(width, height);
		// The top background must exist before the bottom one, which may clone it, and the digits
		// must exist before layoutIcon adds them.
		currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		topBackground = createTopBackground();
		bottomBackground = createBottomBackground();
		if (titleLabel == null) {
			Resources resources = UIAndroidHelper.getContext().getResources();
			String uiStyle = resources.getString(R.string.lf_app_icon_text_style);
			float fontSize = IconRenderer.getIconTextFontSize();
			titleLabel = new TextLabel(title, uiStyle, fontSize, titleBounds.getWidth(), titleBounds.getHeight());
			// This placement is temporary; layoutIcon resizes and repositions the label from
			// titleBounds.
			float x = (getWidth() - titleLabel.getWidth()) / 2;
			titleLabel.setPosition(x, 0);
			titleLabel.ignoreAnchorPointForPosition(true);
		}
		updateDigits();
		layoutIcon();
		// Despite its name, this call registers the date receiver once, guarded by
		// receiverRegistered.
		updateShadowVisibility();
	}

	public DrawerCalendarIcon() {
		// Chains to the main constructor with an empty title, zero size and new IconRect bounds.
		this("", 0, 0, new IconRect(), new IconRect());
	}
	
	@Override
	public Node getIconNode() {
		// The whole view serves as its own icon node.
		return this;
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
		// The running flip is stopped and the receiver is unregistered before the superclass
		// disposes, so no broadcast can start a flip afterwards.
		if (flipContainer != null) {
			flipContainer.stopAllActions();
		}
		
		unregisterDateReceiver();
		
		super.dispose();
	}

	private void updateShadowVisibility() {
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
			// Without a bottom background region, the top sprite is cloned, which depends on
			// createTopBackground having run first.
			background = (Sprite) topBackground.clone();
		}

		return background;
	}

	private void updateDigits() {
		// For example, day 31 gives indices 3 and 1, and day 9 gives 0 and 9.
		int tens = currentDay / 10;
		int units = currentDay % 10;
		topTensDigit = createTopDigit(tens);
		topUnitsDigit = createTopDigit(units);
		bottomTensDigit = createBottomDigit(tens);
		bottomUnitsDigit = createBottomDigit(units);
	}

	private DigitSprite createTopDigit(int num) {
		// Rejects negative indices; createBottomDigit performs no such check.
		if (num < 0) {
			throw new RuntimeException("Date Error!");
		}
		DigitSprite digit = null;
		String name = topNumRegion;
		// Looks up the region at index num in the top digit group. A null region means no sprite,
		// and layoutIcon then leaves that slot empty.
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
			// The two digits straddle the centre line: with half width 60 and digit width 20, tens
			// go to x 50 and units to x 70. Top digits rest half their height above the bottom
			// edge.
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
			// Bottom digits hang half their height below the bottom half's top edge, meeting the
			// top half's digits at the seam.
			float y = bottomHalf.getHeight() - bottomTensDigit.getHeight() / 2;
			
			bottomTensDigit.setPosition(x, y);
		}

		if (bottomUnitsDigit != null) {
			bottomHalf.addChild(bottomUnitsDigit);
			
			float x = bottomUnitsDigit.getWidth() / 2 + bottomHalf.getWidth() / 2;
			float y = bottomHalf.getHeight() - bottomUnitsDigit.getHeight() / 2;
			
			bottomUnitsDigit.setPosition(x, y);
		}
		
		// The top half starts where the bottom half ends, so the root spans both background
		// heights.
		topHalf.setPosition(0, bottomHalf.getHeight());
		
		rootNode.addChild(topHalf);
		bottomHalf.setPosition(0, 0);
		rootNode.addChild(bottomHalf);
		rootNode.setSize(topBackground.getWidth(), topBackground.getHeight() + bottomBackground.getHeight());
		// Flips the top-origin bounds into bottom-up y, e.g. height 200, y 10 and bounds height
		// 100 give 90. The scale maps the background width onto the bounds width, e.g. 120 over
		// 240 gives 0.5.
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
		// Nodes are created once and added only while they have no parent, so this can run before
		// every flip and only the digit textures and positions are refreshed.
		flipContainer.setSize(topHalf.getWidth(), topHalf.getHeight());
		
		// top
		if (flipTopFace == null) {
			flipTopFace = new InputView();
			flipTopFace.setSize(topBackground.getSize());
		}
		
		if (flipTopBackground == null) {
			// A clone is needed because topBackground already belongs to topHalf.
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
		// The front face carries the new day's top digits at the same offsets as the static top
		// half.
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
			// The 180-degree pre-rotation happens only when the face is created, so once the
			// container passes 90 degrees this face appears upright over the bottom half.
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
		// The back face starts hidden at the front face's position and only becomes visible past
		// the midpoint of the tween.
		flipBottomFace.setPosition(flipTopFace.getPosition());
	}
	
	private void startFlipAnimation() {
		// A tagged flip already in progress blocks a second one.
		if (flipContainer != null && flipContainer.getActionByTag(actionTag) != null) {
			return;
		}
		
		prepareFlip();
		// The card is aligned over the top half before it starts turning.
		flipContainer.setPosition(0, bottomHalf.getHeight());
		flipContainer.setVisible(true);

		if (flipContainer.getParentNode() == null) {
			rootNode.addChild(flipContainer);
		}

		// The angle tweens from 0 to 180 over 0.8 time units. Values under 90 show the front face
		// and values from 90 upward show the back face, e.g. 60 shows the new top digits tilting
		// and 120 shows the new bottom digits coming down.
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
			// The interpolator is built lazily and shared by every later flip.
			turnInterpolator = InterpolatorFactory.createInterpolator(0);
		}
		EaseInterpolator turnAction = EaseInterpolator.create(tweenAction, turnInterpolator);
		turnAction.addListener(new Action.ActionListener() {

			@Override
			public void onActionUpdate(Action action, float duration) {

			}

			@Override
			public void onActionStop(Action action) {
				// When the turn completes, the static bottom half shows the new day, the card
				// hides, and currentDay takes pendingDay.
				updateBottomDigits();
				flipContainer.setVisible(false);
				currentDay = pendingDay;
				pendingDay = -1;
			}

			@Override
			public void onActionStart(Action action) {
				// As the turn begins, the static top half changes to the new day's digits while
				// the card moves off it.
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
		 * Picks the top or bottom digit group, then resizes the sprite to the region's pixel size
		 * and sets its texture. A missing region leaves the sprite unchanged.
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
