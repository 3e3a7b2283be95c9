/*
 * Builds a menu of items, each an icon above a text label, laid out in rows whose column counts
 * come from the comma-separated "rank" attribute that configure reads. setMenuItems turns each
 * MenuItemInfo into an item sprite sized for its row, tags it with its index, and sizes and
 * centres the view for two rows. A tap goes through onItemActivated, which plays a click effect
 * and only then runs handleItemAction. There the tag selects launcher settings, the theme manager,
 * a system settings screen, the update check or SDK disposal.
 */
package com.milarix.launcher.views.menu;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.livedesktopsetting.LiveDesktopSettingActivity;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.thememanger.ThemeManagerActivity;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.menu.BaseMenu;
import com.milarix.launcherframework.views.menu.MenuCloseListener;
import com.milarix.launcherframework.views.menu.MenuItemInfo;
import com.milarix.launcherframework.views.menu.animation.MenuAnimation;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.menuview.MenuItem;
import com.milarix.uiengine.widgets.menuview.MenuView;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

import java.util.ArrayList;

import lf.launcher.R;

public class RankedMenu extends BaseMenu implements MenuView.ItemActivationListener {
	/**
	 * Set while a click effect is playing; any activation that arrives before the effect's
	 * callback runs the action and clears this flag is dropped.
	 */
	private boolean actionPending = false;
	/**
	 * Columns per row, filled by configure and read by setMenuItems; for example, {3,4} puts three
	 * items in the first row and four in the second.
	 */
	public int[] ranks;
	
	private float fontSize;

	public RankedMenu(LauncherScene scene) {
		super(scene);
		fontSize = scene.getActivity().getResources().getDimension(R.dimen.lf_imageview_fontSize);
		// Falls back to a third of the screen height when no height is set, so a 1920 px screen
		// gives 640.
		if(menuHeight == 0) {
			menuHeight = Gdx.graphics.getHeight() /3;
		}
		setSize(Gdx.graphics.getWidth(), menuHeight);
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		// Stored in menuHeight because setMenuItems, getTouchLimit and the padding math read it
		// instead of the node height; a height of zero gets the same one-third fallback.
		menuHeight = height;
		if(menuHeight == 0) {
			menuHeight = Gdx.graphics.getHeight() /3;
		}
	}
	
	@Override
	protected void setMenuItems(ArrayList<MenuItemInfo> menuItems, String atlas) {
		MenuItemInfo menuItem;
		int row = 0;
		int columnsOccupied = 0;
		int size = menuItems.size();
		float itemHeight = menuHeight/2;
		int rowColumns;
		
		// Each item gets width/ranks[row], and once a row holds that many items the next row
		// starts: with width 1080 and ranks {3,4}, items 0-2 are 360 wide and items 3-6 are 270
		// wide. ranks needs an entry for every row reached, or the lookup runs past its end.
		for (int i = 0; i < size; i++) {

			rowColumns = ranks[row];
			
			menuItem = menuItems.get(i);
			com.milarix.launcherframework.views.menu.MenuItem item = createMenuItem(atlas, menuItem, this.getWidth() / rowColumns);
			// Ends up as the last item's height, which the padding and view size below treat as
			// the height of every item.
			itemHeight = item.getHeight();
			
			item.setName(menuItem.label);
			// The tag is the item's index in menuItems and handleItemAction switches on it, so the
			// configured order decides each item's action.
			item.setTag(i);

			menuView.addChild(item);

			columnsOccupied++;
			if (columnsOccupied >= rowColumns) {
				columnsOccupied = 0;
				row++;
			}

			if (i == size - 1) {
				// The last item is still added to the view but made invisible.
				item.setVisible(false);
			}
		}

		// Splits the leftover height into three gaps around two rows; menuHeight 640 and
		// itemHeight 200 give a padding of 80.
		float padding = ((menuHeight) - (itemHeight*2))/3;
		
		menuView.setSize(getWidth(), (2*itemHeight)+padding);
		menuView.ignoreAnchorPointForPosition(false);
		// With the anchor point honoured, this centres the view inside the menu both horizontally
		// and vertically.
		menuView.setPosition(getWidth()/2, menuHeight/2);

		menuView.layoutItems(ranks, padding);
	}

	/**
	 * Builds one item sprite of the given width, with the label centred at the bottom and the icon
	 * above it after a gap of half a label height. For a label 40 tall and an icon 100 tall, the
	 * label spans 0-40, the icon spans 60-160 and the sprite is 160 tall.
	 */
	private com.milarix.launcherframework.views.menu.MenuItem createMenuItem(String atlas, MenuItemInfo menuItem, float width) {
		TextureRegion iconRegion = com.milarix.launcherframework.resources.theme.ThemeResourceLoader.loadTexture(atlas,
				menuItem.key);
		Sprite normalSprite = new Sprite();
		Sprite normalIcon = new Sprite(iconRegion);
		TextLabel normallName = new TextLabel(menuItem.label,fontSize);
		
		normallName.ignoreAnchorPointForPosition(false);
		normalIcon.ignoreAnchorPointForPosition(false);
		
		normallName.setPosition(width /2, normallName.getHeight()/2);
		normalIcon.setPosition(width /2, (normallName.getHeight()*3/2)+(normalIcon.getHeight()/2));
		
		normalSprite.addChild(normallName);
		normalSprite.addChild(normalIcon);
		
		normalSprite.setSize(width, (normalIcon.getHeight()+(normallName.getHeight()*3/2)));
		com.milarix.launcherframework.views.menu.MenuItem menuItemSprite = new com.milarix.launcherframework.views.menu.MenuItem(normalSprite, null, null, this);

		return menuItemSprite;
	}

	private void handleItemAction(MenuItem item) {
		int itemTag = item.getTag();
		// Tags are item indices, so case n runs the action of the n-th configured item; a tag with
		// no case does nothing.
		switch (itemTag) {
		case 0:
			((com.milarix.launcher.LiveMainScene) scene).openLauncherSettings();
			break;
		case 1:
			Intent intent1 = new Intent(scene.getActivity(), ThemeManagerActivity.class);
			UIAndroidHelper.startActivity(intent1);
			break;
		case 2:
			UIAndroidHelper.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS));
			break;
		case 3:
			// Any exception or OutOfMemoryError thrown while starting the activity is printed and
			// not rethrown.
			try {
				Intent intent = new Intent(scene.getActivity(), LiveDesktopSettingActivity.class);
				UIAndroidHelper.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
			}
			break;
		case 4:
			UIAndroidHelper.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			break;
		case 6:
			LauncherSdk.disposeSdk(scene.getActivity());
			break;
		case 5:
			Activity activity = (Activity) scene.getActivity();
			LauncherSdk.checkUpdate(activity);
			break;

		}
	}

	@Override
	public void onItemActivated(MenuItem item) {
		// Only framework menu items are handled, since only they provide playEffect.
		if (item instanceof com.milarix.launcherframework.views.menu.MenuItem == false) {
			return;
		}

		com.milarix.launcherframework.views.menu.MenuItem menuItem = (com.milarix.launcherframework.views.menu.MenuItem) item;
		// The action runs inside the effect's callback, so it takes place after the effect, and
		// only this callback clears actionPending.
		final Runnable backRunnable = new Runnable() {
			@Override
			public void run() {
				RankedMenu.this.handleItemAction(menuItem);
				actionPending = false;
			}
		};

		if (actionPending == false) {
			actionPending = true;
			// The effect type is read from the preferences on every tap, so a changed setting
			// applies to the next click.
			menuItem.playEffect(
					LauncherConfigPrefs.getConfigCenterClickEffectType(UIAndroidHelper.getContext()), backRunnable);
		}
	}

	@Override
	public void closeMenu(MenuCloseListener listener) {
	}

	/** Never reached: closeMenu, its only caller, is a no-op here, as the menu has no animation. */
	@Override
	public void show(MenuCloseListener listener) {
	}
	
	@Override
	protected float getTouchLimit() {
		return menuHeight;
	}

	@Override
	protected MenuAnimation createAnimation() {
		return null;
	}

	// The "rank" attribute lists the number of columns per row, comma-separated.
	@Override
	protected void configure(XmlReader.Element root, String atlas) {
		// libGDX getAttribute throws when the element has no "rank" attribute, and parseInt throws
		// on any entry that is not a plain integer, including one with spaces around it.
		String[] ranks_Strings = root.getAttribute("rank").split(",");
		ranks = new int[ranks_Strings.length];
		for (int i = 0; i < ranks_Strings.length; i++) {
			ranks[i] = Integer.parseInt(ranks_Strings[i]);
		}
	}
}
