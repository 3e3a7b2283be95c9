/*
 * A single shared popup that advertises a related app over a caller's container. Show takes the
 * container, a launcher icon sprite, the view that icon came from and the app data. It builds or
 * reuses a black mask holding a panel and a glow sprite, fills the panel from the app data, then
 * chains animations through stop listeners: the icon shrinks, a flash spins out and back in near
 * the glow, the icon regrows there, and the mask bounces into view. Hide reverses the shared
 * state: it shows the origin view again, clears the scene blur, detaches the sprites and empties
 * the panel and mask.
 */
package com.milarix.relatedapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.keyevent.HomeKeyEvents;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.launcherframework.scene.LauncherWallpaperScene;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.views.PressableNode;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Action.NoOpActionListener;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.RotateBy;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.events.ClickCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.nodes.ColorQuad;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.widgets.textlabels.TextLabel;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.utils.ResourceUtils;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The popup's visible content is the maskView, which show adds to the caller's container; the
 * showing flag blocks a second show until hide resets it.
 */
public class RelatedAppView extends InputView implements NotificationReceiver {

	private static RelatedAppView instance;

	private InputView maskView;
	private Node container;
	private InputView panel;
	private TextLabel summaryLabel;
	private RelatedAppInfo appInfo;
	private Sprite appIcon;
	private TextLabel titleLabel;
	private TextLabel descriptionLabel;
	private Sprite iconSprite;
	private Sprite flashSprite;
	private Node originView;
	private TextLabel sizeLabel;
	private Sprite starTemplate;
	/**
	 * Set only at the end of show and cleared in hide, so a show call that arrives mid-animation
	 * is ignored.
	 */
	private boolean showing;
	private Sprite glowSprite;
	/**
	 * Layout sizes read once from related_app.xml by loadConfig; any value not reached because
	 * parsing failed stays 0.
	 */
	private float panelWidth, panelHeight, margin, iconSize, optionWidth, optionHeight;
	private float lightWidth, lightHeight, hostIconSize;
	private float fontSize, titleSize;
	private float closeButtonSize, starSize, flashSize;
	private float maskHeight;

	/**
	 * Lazily creates the one instance under the class lock, so concurrent first calls still
	 * produce a single popup and a single HomeKeyEvents registration.
	 */
	public static synchronized RelatedAppView getInstance() {
		if (null == instance) {
			instance = new RelatedAppView();
		}
		return instance;
	}

	/**
	 * Config must load before any view is built, because every layout method reads the sizes it
	 * sets; registration with HomeKeyEvents routes notifications to onReceive, which hides the
	 * popup.
	 */
	RelatedAppView() {
		initialize();
		appInfo = null;
		HomeKeyEvents.registerObserver(this, this, null);
	}

	private void initialize() {
		loadConfig();
		showing = false;
	}

	/**
	 * Runs on every show. The panel, icon, labels, star, flash and glow are cached across shows,
	 * but hide strips the panel and mask of their children, so everything is re-added here.
	 * Background, dividers and buttons are rebuilt each call. The upper divider sits below the
	 * icon row: with panelHeight 400, margin 20 and iconSize 80 its y is 400 - 30 - 80 = 290; the
	 * lower one sits 1.5 margins above the button row.
	 */
	private void buildViews() {
		createMaskView();
		if (null == panel) {
			panel = new InputView();
			panel.ignoreAnchorPointForPosition(false);
			panel.setAnchorPoint(0.5f, 0.5f);
			panel.setSize(panelWidth, panelHeight);
			panel.enableTouch();
		}
		panel.addChild(createBackground());
		panel.addChild(createDivider(margin, panelHeight - margin * 1.5f - iconSize));
		// Title must be fetched before the size label, which positions itself from the title's y.
		panel.addChild(getAppIcon());
		panel.addChild(getTitleLabel());
		panel.addChild(getSizeLabel());
		panel.addChild(getStarSprite());
		panel.addChild(getSummaryLabel());
		panel.addChild(getDescriptionLabel());
		panel.addChild(createDivider(margin, optionHeight + margin * 1.5f));
		panel.addChild(createCloseButton());
		panel.addChild(createDownloadButton());

		maskView.addChild(panel, 1);
		// Flash and glow are created only once; the glow is re-added to the mask here because hide
		// removed it.
		createFlashSprite();
		createGlowSprite();
		maskView.addChild(glowSprite);
	}

	private NinePatchSprite createBackground() {
		// The 20 pixel edges of the nine-patch keep their size while the middle stretches to the
		// panel size.
		int edgeSize = 20;
		NinePatchSprite subTabContent = createPanelSprite("related.atlas", "panel", edgeSize, edgeSize, edgeSize,
				edgeSize);
		subTabContent.setSize(panelWidth, panelHeight);
		subTabContent.ignoreAnchorPointForPosition(true);
		return subTabContent;
	}

	private Sprite getAppIcon() {
		if (appIcon == null) {
			appIcon = new Sprite();
			// With margin 20 and iconSize 80 this puts the icon at (60, panelHeight - 60), half an
			// icon in from the margin on both axes.
			appIcon.setPosition(margin + iconSize / 2, panelHeight - margin - iconSize / 2);
			appIcon.setSize(iconSize, iconSize);
		}
		return appIcon;
	}

	private void createMaskView() {
		if (null == maskView) {
			// The black quad dims the container at 0.2 opacity; it stays hidden until
			// playLightAction, and its back-key override closes the popup.
			maskView = new ColorQuad(Color.BLACK) {
				@Override
				public void onKeyBackUp() {
					hide(appInfo);
				}
			};
			maskView.enableTouch();
			maskView.setOpacity(0.2f);
			maskView.setVisible(false);
			// The listener only logs; touch is enabled on the mask so it can receive clicks.
			maskView.setOnClickListener(new ClickCallback() {
				@Override
				public void onClick(InputView view, TouchEvent event) {
					Log.d("Dana", "Click Maskview");
				}
			});
		}
	}

	private TextLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new TextLabel("", titleSize);
			titleLabel.setAnchorPoint(0.0f, 1.0f);
			titleLabel.setColor(Color.DARK_GRAY);
			titleLabel.ignoreAnchorPointForPosition(true);
			// Text starts right of the icon with a gap of one font size, and one title size below
			// the top margin.
			titleLabel.setPosition(margin + fontSize + iconSize, panelHeight - margin - titleSize);
		}
		return titleLabel;
	}

	private TextLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new TextLabel("", fontSize);
			sizeLabel.setColor(Color.DARK_GRAY);
			sizeLabel.ignoreAnchorPointForPosition(true);
			// Placed 1.5 font sizes below the title, which reads titleLabel and so needs
			// getTitleLabel to have run first.
			sizeLabel.setPosition(margin + fontSize + iconSize, titleLabel.getY() - fontSize * 1.5f);
		}
		return sizeLabel;
	}

	private Sprite getStarSprite() {
		if (starTemplate == null) {
			starTemplate = createSprite("related.atlas", "star");
			// The star row sits three quarters of an icon below the top margin: with panelHeight
			// 400, margin 20 and iconSize 80 its top is at 400 - 20 - 60 = 320.
			float lblSummaryY = iconSize / 4;
			starTemplate.setSize(starSize, starSize);
			starTemplate.ignoreAnchorPointForPosition(false);
			starTemplate.setAnchorPoint(0.0f, 1.0f);
			starTemplate.setPosition(margin + fontSize + iconSize, panelHeight - margin - 3 * lblSummaryY);
		}
		return starTemplate;
	}

	private ColorQuad createDivider(float x, float y) {
		ColorQuad divider = new ColorQuad(Color.LIGHT_GRAY);
		divider.setAnchorPoint(0.0f, 0.0f);
		divider.ignoreAnchorPointForPosition(false);
		// Each divider is one pixel tall and spans the panel width less a margin on each side.
		divider.setSize(panelWidth - 2 * margin, 1.0f);
		divider.setOpacity(0.8f);
		divider.setPosition(x, y);

		return divider;
	}

	private TextLabel getSummaryLabel() {
		if (summaryLabel == null) {
			// Text box as wide as the panel between margins and a third of an icon tall.
			summaryLabel = new TextLabel("", "", fontSize, panelWidth - margin * 2, iconSize / 3);
			summaryLabel.setAnchorPoint(0.0f, 1.0f);
			summaryLabel.setColor(Color.DARK_GRAY);
			summaryLabel.ignoreAnchorPointForPosition(false);
			summaryLabel.setHorizontalAlignment(1);
			summaryLabel.setVerticalAlignment(3);
			summaryLabel.setPosition(margin, panelHeight - margin * 2 - iconSize);
		}
		return summaryLabel;
	}

	private TextLabel getDescriptionLabel() {
		if (descriptionLabel == null) {
			descriptionLabel = new TextLabel("", "", fontSize, panelWidth - margin * 2, panelHeight / 3);
			descriptionLabel.setAnchorPoint(0.0f, 1.0f);
			descriptionLabel.setColor(Color.DARK_GRAY);
			descriptionLabel.ignoreAnchorPointForPosition(false);
			descriptionLabel.setHorizontalAlignment(1);
			descriptionLabel.setVerticalAlignment(3);
			descriptionLabel.setPosition(margin, panelHeight - margin * 2 - iconSize);
		}
		return descriptionLabel;
	}

	private PressableNode createCloseButton() {
		PressableNode closeButton = new PressableNode();
		Sprite enabledSprite = createSprite("related.atlas", "btn_close");

		closeButton.ignoreAnchorPointForPosition(false);
		closeButton.setAnchorPoint(1.0f, 1.0f);
		// With anchor (1,1) this places the button's top-right corner a third of a margin in from
		// the panel's top-right corner.
		closeButton.setPosition(panelWidth - margin / 3, panelHeight - margin / 3);
		closeButton.setBackground(enabledSprite, null);
		closeButton.setSize(closeButtonSize, closeButtonSize);
		closeButton.setOpacity(0.3f);
		// Hiding passes the current appInfo, since hide does nothing when given null.
		closeButton.setOnClickCaptureListener(new ClickCallback() {
			@Override
			public void onClick(InputView view, TouchEvent event) {
				Log.d("Dana", "Click close button view.");
				hide(appInfo);

			}
		});

		return closeButton;
	}

	private PressableNode createDownloadButton() {
		PressableNode downloadButton = new PressableNode();
		Sprite enabledSprite = createSprite("related.atlas", "btn_yes");

		downloadButton.ignoreAnchorPointForPosition(false);
		downloadButton.setAnchorPoint(1.0f, 1.0f);
		// Anchored at its top-right, so the button ends one margin from the right edge and its
		// bottom lands one margin above the panel bottom.
		downloadButton.setPosition(panelWidth - margin, optionHeight + margin);
		downloadButton.setBackground(enabledSprite, null);
		downloadButton.setSize(optionWidth, optionHeight);
		TextLabel text = new TextLabel(ResourceManager.getInstance(UIAndroidHelper.getContext()).getStringByName("nq_stub_download_now"), titleSize);
		text.ignoreAnchorPointForPosition(false);
		text.setAnchorPoint(0.5f, 0.5f);
		text.setPosition(optionWidth / 2, optionHeight / 2);
		downloadButton.addChild(text);
		downloadButton.setOnClickCaptureListener(new ClickCallback() {

			@Override
			public void onClick(InputView uiview, TouchEvent event) {
				Log.d("Dana", "Click Download Button view.");
				// downloadApp reads appInfo before hide runs, so this order matters.
				downloadApp();
				hide(appInfo);
			}
		});

		return downloadButton;
	}

	private void createGlowSprite() {
		if (glowSprite == null) {
			glowSprite = createSprite("related.atlas", "light");
			glowSprite.setSize(lightWidth, lightHeight);
			glowSprite.ignoreAnchorPointForPosition(false);
			glowSprite.setAnchorPoint(0.5f, 0.5f);
			glowSprite.setOpacity(0.2f);
		}
	}

	private void createFlashSprite() {
		if (flashSprite == null) {
			TextureRegion region = TextureAtlasCache.getRegion("related.atlas", "flash");
			flashSprite = new Sprite(region);
			flashSprite.setSize(flashSize, flashSize);
			flashSprite.ignoreAnchorPointForPosition(false);
			flashSprite.setAnchorPoint(0.5f, 0.5f);
			// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends the atlas texture as premultiplied alpha,
			// the same blend that createSprite applies.
			flashSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	/**
	 * Acts only for non-null info and relies on show having set originView, container, iconSprite
	 * and the flash. The container is cast to LauncherWallpaperScene to undo the blur added in
	 * playIconAction.
	 */
	public void hide(RelatedAppInfo info) {
		if (null != info) {
			showing = false;
			originView.setVisible(true);
			((LauncherWallpaperScene) container).clearWallpaper();
			iconSprite.removeFromParent();
			flashSprite.removeFromParent();
			if (panel != null) {
				// Removing all children here is what makes buildViews and addStars re-add panel
				// content on the next show, including removing the star clones.
				panel.removeAllChildren();
				panel.removeFromParent();
			}
			if (null != maskView) {
				maskView.setVisible(false);
				maskView.removeAllChildren();
				maskView.removeFromParent();
			}
			if (null != info) {
				info.onHidden();
			}
		}
	}

	private void bindData(RelatedAppInfo info) {
		// The flash starts hidden at the icon's current spot and becomes visible in
		// playStarOutAction.
		flashSprite.setPosition(iconSprite.getPosition());
		flashSprite.setVisible(false);
		// Centers the stack of panel and glow vertically, with the glow below the panel: container
		// height 1280, panel 400 and glow 200 give contentY 340, a panel center at 740 and a glow
		// center at 440.
		float contentY = (container.getHeight() - panel.getHeight() - glowSprite.getHeight()) / 2;
		panel.setPosition(container.getWidth() / 2, contentY + panel.getHeight() / 2 + glowSprite.getHeight());
		glowSprite.setPosition(container.getWidth() / 2, contentY + glowSprite.getHeight() / 2);
		updateIcon();
		titleLabel.setString(appInfo.getApp().getName());
		addStars();
		sizeLabel.setString(ResourceUtils.getString(UIAndroidHelper.getContext(), "nq_stub_size",
				new Object[] { formatSize(appInfo.getApp().getSize()) }));
		descriptionLabel.setString(appInfo.getApp().getDescription());
		Log.d("Dana", "update view done");
	}

	private void updateIcon() {
		Bitmap icon = appInfo.getIcon();
		if (null != icon) {
			// A new texture is built from the app's bitmap on each call; without a bitmap the
			// launcher icon's texture is reused.
			Texture texture = new Texture(UIGraphics2D.bitmapToPixmap(icon));
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			appIcon.setTexture(texture);
		} else {
			appIcon.setTexture(iconSprite.getTexture());
		}
		appIcon.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	private void addStars() {
		// Rating is rounded up, so 3.2 shows 4 stars: the template plus 3 clones, each spaced 1.5
		// star widths from the previous; a rating of 1 or less adds no clones.
		int starCount = (int) Math.ceil(appInfo.getApp().getRate());
		// The template sprite already shows the first star
		for (int i = 1; i < starCount; i++) {
			Sprite clone = (Sprite) starTemplate.clone();
			float delatX = clone.getWidth() * 1.5f;
			clone.setPosition(margin + fontSize + iconSize + i * delatX, starTemplate.getY());
			panel.addChild(clone);
		}
	}

	/**
	 * Order matters: views are built before the mask is attached, the mask height is recorded for
	 * resize, and bindData needs iconSprite already placed because the flash copies its position.
	 * The location array must hold at least x and y.
	 */
	public void show(Node container, Sprite iconSprite, Node originView, RelatedAppInfo appInfo) {
		if (!showing) {
			this.container = container;
			this.appInfo = appInfo;
			this.originView = originView;
			buildViews();
			this.container.addChild(maskView);
			maskHeight = maskView.getHeight();

			this.iconSprite = iconSprite;
			float[] location = appInfo.getLocation();
			this.iconSprite.setPosition(location[0], location[1]);
			this.iconSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			bindData(appInfo);
			playIconAction();
			// Reports the app's resource id with 0 here, while downloadApp reports with 1.
			LauncherSdk.reportHotWord(UIAndroidHelper.getContext(), appInfo.getApp().getResourceId(), 0);
			showing = true;
		}
	}

	public boolean isMaskVisible() {
		return null != maskView ? maskView.isVisible() : false;
	}

	private void playIconAction() {
		Log.d("Dana", "start play icon action");
		// Hides the real launcher view so only the animated sprite copy is seen; hide makes it
		// visible again.
		originView.setVisible(false);
		((LauncherWallpaperScene) container).addBlurBackground(container);
		Action scaleOutAction = ScaleTo.scaleTo(0.5f, 0.0f);
		DelayTime noneAction = DelayTime.create(0.3f);
		// The icon waits 0.3 before shrinking to 0, and the chain continues only when that
		// sequence stops.
		Sequence2 seqAction = Sequence2.sequence(noneAction, scaleOutAction);
		seqAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				playStarOutAction();
			}
		});
		container.addChild(iconSprite, 1);
		iconSprite.runAction(seqAction);
	}

	private void playStarOutAction() {
		Log.d("Dana", "start play star out action");
		Action scaleOut = ScaleTo.scaleTo(0.3f, 0.0f);
		Action rotate = RotateBy.rotateBy(0.3f, 180f);
		Action spawnAction = Spawn.spawn(scaleOut, rotate);
		spawnAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				playStarInAction();
			}
		});
		flashSprite.setVisible(true);
		// Scale is reset because the previous run left the flash at scale 0.
		flashSprite.setScale(1.0f);
		container.addChild(flashSprite);
		flashSprite.runAction(spawnAction);
	}

	private void playStarInAction() {
		Log.d("Dana", "start play star in action:" + flashSprite.getScale());
		Action scaleIn = ScaleTo.scaleTo(0.3f, 1.0f);
		Action rotate = RotateBy.rotateBy(0.3f, 180f);
		Action spawnAction = Spawn.spawn(scaleIn, rotate);
		Action scaleFadeAction = ScaleTo.scaleTo(0.2f, 0.0f);
		// The listener sits on the inner spawn, not the whole sequence, so the icon starts
		// regrowing as soon as the flash is back at full size while the flash then shrinks away.
		Action star2IconAction = Sequence2.sequence(spawnAction, scaleFadeAction);

		spawnAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				playIconInAction(action.getTarget());
			}
		});
		// These match the glow area from bindData, since the glow's size is lightWidth by
		// lightHeight: with width 720 and lightWidth 400, startX is 160, and the flash lands at x
		// = 560 - hostIconSize on the glow's lower edge.
		float startX = (container.getWidth() - lightWidth) / 2;
		float startY = (container.getHeight() - panelHeight - lightHeight) / 2;
		flashSprite.setPosition(startX + lightWidth - hostIconSize, startY);
		flashSprite.runAction(star2IconAction);
	}

	private void playIconInAction(Node starView) {
		Log.d("Dana", "start play icon in action:" + iconSprite.getScale());
		Action scaleInAction = ScaleTo.scaleTo(0.1f, 1.0f);
		scaleInAction.addListener(new NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				playLightAction();
			}
		});
		// The icon takes the flash's position, then is resized to hostIconSize tall while keeping
		// its aspect ratio: a 100 by 50 icon with hostIconSize 64 becomes 128 by 64.
		iconSprite.setPosition(starView.getPosition());
		iconSprite.setSize(hostIconSize * iconSprite.getWidth() / iconSprite.getHeight(), hostIconSize);
		iconSprite.runAction(scaleInAction);
	}

	private void playLightAction() {
		Log.d("Dana", "start play light action");
		// Pivoting near the lower right and starting from 0.8 makes the mask pop out from that
		// corner.
		maskView.setAnchorPoint(0.8f, 0.2f);
		maskView.setScale(0.8f);
		Action lightAction = createLightAnimation();
		maskView.setVisible(true);
		maskView.runAction(lightAction);
	}

	private Action createLightAnimation() {
		// Three 0.1 steps overshoot to 1.1, dip to 0.9 and settle at 1.0, giving a short bounce.
		ScaleTo scaleTo1 = ScaleTo.scaleTo(0.1f, 1.1f);
		ScaleTo scaleTo2 = ScaleTo.scaleTo(0.1f, 0.9f);
		ScaleTo scaleTo3 = ScaleTo.scaleTo(0.1f, 1.0f);
		Sequence2 lightAction = Sequence2.sequence(scaleTo1, scaleTo2, scaleTo3);
		return lightAction;
	}

	private void loadConfig() {
		try {
			XmlReader reader = new XmlReader();
			FileHandle configFile = FileResolver.getInstance().resolveFile("related_app.xml");
			XmlReader.Element root = reader.parse(configFile);
			panelWidth = root.getFloat("width");
			panelHeight = root.getFloat("height");
			optionWidth = root.getFloat("option_button_width");
			optionHeight = root.getFloat("option_button_height");
			margin = root.getFloat("app_margin");
			iconSize = root.getFloat("app_iconsize");
			lightWidth = root.getFloat("light_width");
			lightHeight = root.getFloat("light_height");
			hostIconSize = root.getFloat("host_iconsize");
			fontSize = root.getFloat("fontsize");
			titleSize = root.getFloat("titlesize");
			closeButtonSize = root.getFloat("close_buttonsize");
			starSize = root.getFloat("star_iconsize");
			flashSize = root.getFloat("flash_iconsize");
		} catch (com.badlogic.gdx.utils.SerializationException e) {
			e.printStackTrace();
		}
	}

	private String formatSize(long size) {
		// Converts bytes to mebibytes with one decimal: 5,242,880 bytes gives "5.0M".
		// String.format uses the default locale, so the decimal separator can vary.
		double n = size / 1024.0 / 1024.0;
		return String.format("%.1f", n) + "M";
	}

	private Sprite createSprite(String texturePackName, String spriteName) {
		TextureRegion region = TextureAtlasCache.getRegion(texturePackName, spriteName);
		// The filter is set on the whole atlas texture, so it applies to every region sharing it.
		region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite sprite = new Sprite(region);
		sprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		return sprite;
	}

	private NinePatchSprite createPanelSprite(String texturePackName, String spriteName, int left, int right, int top,
			int bottom) {
		TextureRegion region = TextureAtlasCache.getRegion(texturePackName, spriteName);
		region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		NinePatchSprite sprite = new NinePatchSprite(region, left, right, top, bottom);
		sprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		return sprite;
	}

	private void downloadApp() {
		final Context ctx = UIAndroidHelper.getContext();
		final AppInfo app = appInfo.getApp();
		// The reported resource id comes from RelatedAppManager's own app info, not from this
		// popup's appInfo.
		final String resId = RelatedAppManager.getInstance().getAppInfo().getResourceId();
		Log.d("rmk", "DownloadApp: resId = " + resId);
		// Both SDK calls are posted to the Android UI thread using the context and app captured
		// above.
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

			@Override
			public void run() {
				LauncherSdk.removeApp(ctx, app);
				LauncherSdk.reportHotWord(ctx, resId, 1);
			}
		});
	}

	public void resize(int width, int height) {
		// Only a taller height is applied: mask height 1200 and a new height of 1280 raise the
		// mask's y by 80 and record 1280; equal or smaller heights change nothing.
		if (height - maskHeight > 0) {
			maskView.setSize(width, height);
			maskView.setY(maskView.getY() + (height - maskHeight));
			maskHeight = height;
		}
	}

	@Override
	public void onReceive(Object data) {
		hide(appInfo);
	}

}
