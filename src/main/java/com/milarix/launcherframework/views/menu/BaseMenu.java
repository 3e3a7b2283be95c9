/*
 * Builds a bottom menu from an XML description and handles touches on it. The static loadMenu
 * parses the file, reads its item keys and labels, asks MenuFactory for a concrete subclass by
 * policy number, then calls configure, optionally overrides the height, and hands over the items.
 * Concrete menus supply the touch limit, the show animation and the item layout. The inner gesture
 * listener forwards each touch phase to overridable hooks, and a touch above the limit closes the
 * menu instead.
 */
package com.milarix.launcherframework.views.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcherframework.resources.ResourceManager;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.menu.animation.MenuAnimation;
import com.milarix.launcherframework.views.menu.policy.MenuFactory;
import com.milarix.uiengine.events.GestureHandler;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.widgets.menuview.MenuView;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseMenu extends InputView {

	public static final String TAG = BaseMenu.class.getSimpleName();
	
	protected MenuView menuView;
	protected float menuHeight;
	protected MenuAnimation animation;
	
	/**
	 * Shared by every loadMenu call: a file without a policy attribute reuses the value read from
	 * the last file that had one, or 2 if none has.
	 */
	private static int menuPolicy = 2;

	public LauncherScene scene;
	
	public BaseMenu(LauncherScene scene) {
		this.scene = scene;
		enableTouch();
		setOnGestureCaptureListener(new MenuGestureListener());
		// Both factory methods are overridable and run inside this constructor, so subclass field
		// initializers have not run yet when they are called.
		menuView = createMenuView();
		animation = createAnimation();
	}
	
	protected MenuView createMenuView() {
		MenuView menu = new MenuView();
		// Integer division of the screen height, for example 1920 gives 640; a later height passed
		// to loadMenu replaces it.
		menu.setHeight(Gdx.graphics.getHeight() / 3);
		menu.ignoreAnchorPointForPosition(true);
		menu.setPosition(0, 0);
		// Integer.MAX_VALUE as z-order keeps the menu view drawn above any sibling added with a
		// lower order.
		addChild(menu, Integer.MAX_VALUE); // make the menu above other objects
		return menu;
	}

	protected abstract float getTouchLimit();

	protected abstract void configure(XmlReader.Element root, String atlasPath);

	/**
	 * Returns null when the XML cannot be parsed or a number attribute is not an integer, since
	 * both exceptions are caught and only logged.
	 */
	public static BaseMenu loadMenu(LauncherScene scene, final String menufile, float menuHeight) {
		FileResolver fileUtils = FileResolver.getInstance();
		try {
			XmlReader reader = new XmlReader();
			XmlReader.Element root = reader.parse(fileUtils.resolveFile(menufile));
			
			String atlas = root.getAttribute("atlas");
			String menuPolicyString = root.getAttribute("policy");
			if(StringUtils.isNotEmpty(menuPolicyString)){
				menuPolicy = Integer.parseInt(menuPolicyString);
			}

			String itemCountString = root.getAttribute("items");
			int itemCount = 0;
			// A missing or empty items attribute leaves the count at 0, so the menu gets an empty
			// item list.
			if (StringUtils.isNotEmpty(itemCountString)) {
				itemCount = Integer.parseInt(itemCountString);
			}
			ArrayList<MenuItemInfo> menuItems = new ArrayList<MenuItemInfo>();

			if(itemCount!=0){
				for (int i = 0; i < itemCount; i++) {
					MenuItemInfo menuItem = new MenuItemInfo();
					// Every item receives the same root-level click attribute value.
					menuItem.clickEffect = root.getAttribute("click");
					// Keys are one-based: items="2" reads the attributes item_1 and item_2.
					String title = root.getAttribute("item_"+(i+1));
					menuItem.key = title;
					menuItem.label = ResourceManager.getInstance().getStringByName(title);
					menuItems.add(menuItem);
				}				
			}
		
			BaseMenu menu = MenuFactory.createMenu(scene, menuPolicy);
			// Runs before setHeight and setMenuItems, so the subclass is configured from the XML
			// before its height changes and its items are built.
			menu.configure(root, atlas);
			
			// A height of 0 means keep whatever height the menu already has.
			if (menuHeight != 0) {
				menu.setHeight(menuHeight);
			}
			menu.setMenuItems(menuItems, atlas);
			return menu;
		} catch (com.badlogic.gdx.utils.SerializationException x) {
			Gdx.app.error(TAG, "error loading xml file " + x.getMessage());
		}catch (IllegalArgumentException e) {
		    e.printStackTrace();
        }
		return null;
	}

	protected void closeMenu(MenuCloseListener listener) {
		// The workspace flag blocks a second close while an animation runs; it is set here, and
		// nothing in this class clears it.
		if (isVisible() && !scene.getWorkspaceView().isMenuAnimating()) {
			scene.getWorkspaceView().setMenuAnimating(true);
			show(listener);
		}
	}

	protected void onViewTap(InputView view) {
		
	}

	protected void onViewTouchDown(InputView view) {
		
	}

	protected void onViewTouchUp(InputView view) {
		
	}

	protected void onViewTouchCancelled(InputView view) {
		
	}
	
	public class MenuGestureListener extends GestureHandler{
		
		@Override
		public void onTap(TouchEvent event, float stagex, float stagey, int count, int pointer) {
			InputView view = getView();
			onViewTap(view);
			super.onTap(event, stagex, stagey, count, pointer);
		}
		
		@Override
		public void onTouchUp(TouchEvent event, float stagex, float stagey, int count, int pointer) {
			InputView view = getView();
			onViewTouchUp(view);
			super.onTouchUp(event, stagex, stagey, count, pointer);
		}
		
		@Override
		public void onTouchCancelled(TouchEvent event, int count, int pointer) {
			InputView view = getView();
			onViewTouchCancelled(view);
			super.onTouchCancelled(event, count, pointer);
		}
		
		@Override
		public void onTouchDown(TouchEvent event, float stagex, float stagey, int count, int pointer) {
			// Touches with a stage Y above the subclass limit close the menu, take touch focus
			// from other listeners, and skip the superclass handling.
			if (event.getStageY() > getTouchLimit()) {
				closeMenu(null);
				cancelOtherTouchFocus(getOnTouchCaptureListener());
				return;
			} else {
				InputView view = getView();
				onViewTouchDown(view);
			}
			super.onTouchDown(event, stagex, stagey, count, pointer);
		}
	}

	public abstract void show(MenuCloseListener listener);
	protected abstract void setMenuItems(ArrayList<MenuItemInfo> menuItems, String atlasPath);
	protected abstract MenuAnimation createAnimation();
}
