/*
 * Draws the clock as a node tree: a root holds the dial and hands, all placed at the root's
 * centre. The root is scaled from the dial's size to the icon bounds, and a title label sits
 * beside it. A libGDX Timer task, scheduled in the constructor, calls updateHands every second.
 * dispose cancels that task, so it must be called to stop the ticking.
 */
package com.milarix.launcher.dynamicIcon;

import android.content.res.Resources;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.Calendar;

/**
 * Launcher icon of the desk clock that shows the current time: a dial with hour, minute and
 * (unless turned off) second hands from the "Clock.atlas" regions, turned once a second.
 */
public class ClockIcon extends AppIconView {
	private final String atlasName = "Clock.atlas";

	private Sprite dial;
	private Sprite hourHand;
	private Sprite minuteHand;
	private Sprite secondHand;
	/**
	 * When false, the second hand is hidden and its angle is no longer updated.
	 */
	private boolean showSecond = true;
	private final Timer.Task tick = new Timer.Task() {
		@Override
		public void run() {
			updateHands();
		}
	};

	public ClockIcon(String title, float width, float height, IconRect iconBounds, IconRect titleBounds) {
		// Uses the icon renderer's default font size for the title.
		this(title, width, height, iconBounds, titleBounds, IconRenderer.getIconTextFontSize());
	}

	/** Icon that fills its whole size, with the title in the given font size. */
	public ClockIcon(String title, float width, float height, float textSize, IconRect titleBounds) {
		this(title, width, height, new IconRect(0, 0, (int) width, (int) height), titleBounds, textSize);
	}

	private ClockIcon(String title, float width, float height, IconRect iconBounds, IconRect titleBounds,
			float fontSize) {
		super(null, true);
		setSize(width, height);
		Node root = new Node();
		dial = createSprite("clockbg");
		hourHand = createSprite("hour");
		minuteHand = createSprite("minute");
		secondHand = createSprite("second");
		// The root takes the dial's size; without a dial it takes the bounds' size, which makes
		// the scale below 1.
		float size = dial != null ? dial.getWidth() : iconBounds.width;
		root.setSize(size, dial != null ? dial.getHeight() : iconBounds.height);
		// Any region missing from the theme is skipped, so the icon still shows whatever parts
		// exist.
		for (Sprite sprite : new Sprite[] { dial, hourHand, minuteHand, secondHand }) {
			if (sprite != null) {
				// All parts share the root's centre as their position, so the hands turn about the
				// dial's middle.
				sprite.setPosition(root.getWidth() / 2, root.getHeight() / 2);
				root.addChild(sprite);
			}
		}
		// IconRect y is measured from the top, so it is flipped into the bottom-up node space.
		root.setPosition(iconBounds.x, getHeight() - iconBounds.y - iconBounds.height);
		// Avoids dividing by zero when the size is 0. Example: a dial 128 wide with bounds 96 wide
		// gives a scale of 0.75.
		if (size > 0) {
			root.setScale(iconBounds.width / size);
		}
		addChild(root);

		// UIAndroidHelper must already hold a context when the icon is built.
		Resources resources = UIAndroidHelper.getContext().getResources();
		TextLabel titleLabel = new TextLabel(title, resources.getString(R.string.lf_app_icon_text_style), fontSize,
				titleBounds.width, titleBounds.height);
		// Makes the position below refer to the label's corner instead of being offset by its
		// anchor point.
		titleLabel.ignoreAnchorPointForPosition(true);
		// Uses the same top-down flip as the root. Example: view height 120, title y 90 and title
		// height 24 give y = 6.
		titleLabel.setPosition(titleBounds.x, getHeight() - titleBounds.y - titleBounds.height);
		addChild(titleLabel);

		// The hands are set now so the first frame shows the time instead of waiting a second for
		// the first tick.
		updateHands();
		// The first run comes after 1 second and then every 1 second.
		Timer.schedule(tick, 1, 1);
	}

	private Sprite createSprite(String region) {
		TextureRegion textureRegion = ThemeResourceLoader.loadTexture(atlasName, region);
		return textureRegion != null ? new Sprite(textureRegion) : null;
	}

	public void setShowSecond(boolean show) {
		showSecond = show;
		if (secondHand != null) {
			secondHand.setVisible(show);
		}
	}

	/** Hands point up at 12; a node turns counter-clockwise, so the angles are negative. */
	private void updateHands() {
		Calendar now = Calendar.getInstance();
		// Worked example for 3:30:30: second 30, minute 30.5, hour 3.508. That gives rotations of
		// -105.25, -183 and -180 degrees. Calendar.HOUR runs 0 to 11, so noon and midnight map to
		// 0.
		int second = now.get(Calendar.SECOND);
		float minute = now.get(Calendar.MINUTE) + second / 60f;
		float hour = now.get(Calendar.HOUR) + minute / 60f;
		if (hourHand != null) {
			hourHand.setRotation(-hour * 30);
		}
		if (minuteHand != null) {
			minuteHand.setRotation(-minute * 6);
		}
		// While showSecond is false, the hidden hand keeps its last angle.
		if (secondHand != null && showSecond) {
			secondHand.setRotation(-second * 6);
		}
	}

	@Override
	public void dispose() {
		// The task is cancelled first so that a late tick doesn't turn the sprites while they are
		// being disposed.
		tick.cancel();
		super.dispose();
	}
}
