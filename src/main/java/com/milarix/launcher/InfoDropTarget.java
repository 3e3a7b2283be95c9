/*
 * Info drop target made of a background, an icon and a label, which on drop opens the system
 * details screen for the dropped item's package. loadTheme builds every child from the toolbar's
 * theme element and must run before showNormalIcon or showSelectedIcon, since the sprites are null
 * until then. The toolbar switches the icon between its normal and selected sprites as the drag
 * moves, and onItemDropped shrinks and fades the dragged view toward this target's centre before
 * launching settings.
 */
package com.milarix.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.ease.EaseRateIn;
import com.milarix.uiengine.actions.interval.FadeTo;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.draglayer.DragSession;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class InfoDropTarget extends Node {
	
	private Sprite normalIcon;
	private Sprite selectedIcon;
	private Sprite background;
	private TextLabel infoLabel;
	/**
	 * Divider thickness in pixels; stays 1 until loadTheme reads divider_size.
	 */
	private float dividerSize = 1.0f;
	
	/**
	 * The toolbar argument is not stored; the target has no children until loadTheme runs.
	 */
	public InfoDropTarget(DropToolbar toolbar) {		
	}
	
	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		if (background != null)
			background.setWidth(width);
		if (normalIcon != null) {
			normalIcon.setX((width - normalIcon.getWidth()) / 2);
		}
		if (selectedIcon != null) {
			selectedIcon.setX((width - selectedIcon.getWidth()) / 2);
		}
		if (infoLabel != null)
			infoLabel.setX(width / 2);
	}

	public void loadTheme(XmlReader.Element root) {
		// Integer division of the screen width gives the default third-width layout, for example
		// 1080 gives 360; setZone later resizes through setWidth.
		float width = Gdx.graphics.getWidth() / 3;
		Resources r = UIAndroidHelper.getContext().getResources();

		// Attributes are read without defaults, so a missing one throws; the exception is caught
		// and printed, and any field not yet assigned by then stays null.
		try {
			String atlasName = root.getAttribute("atlas");
			String bgName = root.getAttribute("item_background");
			String normalIconPath = root.getAttribute("info_normal");
			String selectedIconPath = root.getAttribute("info_focus");
			root.getAttribute("info_border");
			String dividerName = root.getAttribute("item_divider");
			// Sizes are given in dip and converted to pixels for this display.
			float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("font_size"), r.getDisplayMetrics());
			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("height"), r.getDisplayMetrics());
			float borderHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("border_height"), r
					.getDisplayMetrics());
			dividerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.getFloatAttribute("divider_size"), r.getDisplayMetrics());
			
			String text = r.getString(lf.launcher.R.string.lf_toolbar_info);
			infoLabel = new TextLabel(text, fontSize);
			
			//create background
			com.badlogic.gdx.graphics.g2d.TextureRegion bgRegion = ThemeResourceLoader.loadTexture(atlasName, bgName);
			background = new Sprite(bgRegion);
			// The background is positioned from its corner at the origin and added at z-order -1,
			// below the icons and label.
			background.ignoreAnchorPointForPosition(true);
			background.setPosition(0, 0);
			background.setSize(width, height);
			addChild(background, -1);
			
			LogcatLogger.w("LFHomeScreen---onCreateDropTarget----setupFromXml---mInfoDropTarget---3");
			
			LogcatLogger.w("LFHomeScreen---onCreateDropTarget----setupFromXml---mInfoDropTarget---4");
			ThemeResourceLoader.loadTexture(atlasName, dividerName);
			LogcatLogger.w("LFHomeScreen---onCreateDropTarget----setupFromXml---mInfoDropTarget---5");
			LogcatLogger.w("LFHomeScreen---onCreateDropTarget----setupFromXml---mInfoDropTarget---5");
			//create drawable images
			DisplayMetrics dm = new DisplayMetrics();
			Context context = UIAndroidHelper.getContext();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// Density is scaled relative to 1.5, so the 4-unit icon-label gap is 4 pixels at
			// density 1.5 and 8 at density 3.
			float density = dm.density/(1.5f);
			float lineHeight = infoLabel.getHeight();
			// gap between the icon and the label
			float iconTextMargin = (4.0f)*density;
			com.badlogic.gdx.graphics.g2d.TextureRegion normalRegion = ThemeResourceLoader.loadTexture(atlasName, normalIconPath);
			com.badlogic.gdx.graphics.g2d.TextureRegion selectedRegion = ThemeResourceLoader.loadTexture(atlasName, selectedIconPath);
			normalIcon = new Sprite(normalRegion);
			normalIcon.ignoreAnchorPointForPosition(true);
			selectedIcon = new Sprite(selectedRegion);
			selectedIcon.ignoreAnchorPointForPosition(true);
			// The taller of the two icons sets the layout, so swapping them does not shift the
			// stack.
			float iconHeight = Math.max(normalIcon.getHeight(),
					selectedIcon.getHeight());
			// Centres the label, gap and icon stack in the height left after the border. Example:
			// height 120, icon 48, label 24, gap 8, border 8 gives y 16 for the label and 48 for
			// the icon.
			float y = (height - iconHeight - lineHeight - iconTextMargin - borderHeight) / 2;
			float iconY = y + lineHeight + iconTextMargin;
			normalIcon.setPosition((width - normalIcon.getWidth()) / 2, iconY);
			addChild(normalIcon);
			selectedIcon.setPosition((width - selectedIcon.getWidth()) / 2,
					iconY);
			addChild(selectedIcon);
			
			//create information label			
			infoLabel.setAnchorPointY(0);
			// With its y anchor at 0 the label's lower edge sits at y; x is the target's
			// horizontal centre.
			infoLabel.setPosition(width / 2, y);
			addChild(infoLabel);
			
			//set default position and size
			setPosition(0, 0);
			setSize(width, height);
			
			// Starts with only the normal icon visible.
			showNormalIcon();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public void showSelectedIcon() {
		normalIcon.setVisible(false);
		selectedIcon.setVisible(true);
	}
	
	public void showNormalIcon() {
		normalIcon.setVisible(true);
		selectedIcon.setVisible(false);
	}

	public void onItemDropped(DragSession dragObject, String packageName) {
		
		animateDrop(dragObject, packageName);
	}
	
	private void animateDrop(final DragSession dragObject, final String packageName) {
		// The target's origin is converted to world space through its parent, and half its size is
		// added so the dragged view heads for the target's centre.
		float[] vec = getParentNode().convertToWorldSpace(getX(), getY());		
		float x = vec[0];
		float y = vec[1];
		
		// Over 0.258 s the view moves and scales to 0.1 under a rate-2.5 ease-in, while fading to
		// opacity 0.1 without easing.
		float duration = 0.258f;
		float ratio = 0.1f;
		
		MoveTo moveTo = MoveTo.create4(duration, x + this.getWidth() / 2,
			y + this.getHeight() / 2);
		ScaleTo scaleTo = ScaleTo.scaleTo(duration, ratio);
		EaseRateIn easeIn = EaseRateIn.create(Spawn.spawn(moveTo, scaleTo), 2.5f);
		FadeTo fadeTo = FadeTo.create(duration, ratio);
		Spawn action = Spawn.spawn(easeIn, fadeTo);
		// Settings open only after the animation stops, so the dragged view has finished shrinking
		// first.
		action.addListener(new Action.ActionListener() {

			@Override
			public void onActionStart(Action action) {
				
			}

			@Override
			public void onActionStop(Action stoppedAction) {
				onDropAnimationEnd(dragObject, packageName);
			}

			@Override
			public void onActionUpdate(Action updatedAction, float progress) {
				
			}
		});
		
		dragObject.dragView.runAction(action);
	}
	
	private void onDropAnimationEnd(DragSession dragObject, String packageName) {
		openAppSettings(packageName);
	}
	
	private void openAppSettings(String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// From API level 9 the app details settings screen takes a package: URI; API 8 and earlier
		// launch the settings app's InstalledAppDetails activity directly, with the package passed
		// under the key pkg on API 8 and com.android.settings.ApplicationPkgName below it.
		if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，用详细信息页面
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { 
			// 2.2和以前，用InstalledAppDetails这个Activity
			final String appPkgName = (apiLevel == 8 ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		UIAndroidHelper.startActivity(intent);
	}
}
