/*
 * Menu item that shows one of three child image nodes, for the normal, selected and disabled
 * looks, by switching their visibility. Each setter swaps in the new child, pins its anchor to the
 * bottom-left corner, then calls updateSprites to reset visibility from the enabled flag. Select
 * and deselect override that visibility to give touch feedback. The item's size follows the normal
 * image.
 */
package com.milarix.uiengine.widgets.menuview;

import com.milarix.uiengine.nodes.Node;

/**
 * 一个表示菜单项的类，你可以使用不同的图片作为按钮的普通、被选、禁用的背景。
 *
 */
public class MenuItemImage extends MenuItem {
	
	protected Node normalSprite;
	protected Node selectedSprite;
	protected Node disabledSprite;

	public MenuItemImage(Node normalSprite, Node selectedSprite, Node disabledSprite, MenuView.ItemActivationListener listener) {
		super(listener);
		
		setNormalSprite(normalSprite);
		setSelectedSprite(selectedSprite);
		setDisabledSprite(disabledSprite);
	}
	
	/**
	 * set the image used when the item is not selected
	 * @param sprite new image
	 */
	public void setNormalSprite(Node sprite) {
		// Passing the node already in place does nothing; otherwise the new child is added before
		// the old one is removed with cleanup.
		if(sprite != normalSprite) {
			if(sprite != null) {
				addChild(sprite);
				
				sprite.setTag(1);
				sprite.ignoreAnchorPointForPosition(false);
				sprite.setAnchorPoint(0.0f, 0.0f);
			}
			if(normalSprite != null) {
				removeChild(normalSprite, true);
			}
			
			normalSprite = sprite;
			// The item takes the normal image's width and height, so its own size matches that
			// image.
			setSize(normalSprite.getWidth(), normalSprite.getHeight());
			
			updateSprites();
		}
	}
	
	/**
	 * set the image used when the item is selected
	 * @param sprite new image
	 */
	public void setSelectedSprite(Node sprite) {
		if(sprite != selectedSprite) {
			if(sprite != null) {
				addChild(sprite);
				
				sprite.setTag(2);
				sprite.ignoreAnchorPointForPosition(false);
				sprite.setAnchorPoint(0.0f, 0.0f);
			}
			if(selectedSprite != null) {
				removeChild(selectedSprite, true);
			}
			
			selectedSprite = sprite;
			
			updateSprites();
		}
	}
	
	/**
	 * set the image used when the item is disabled
	 * @param sprite new image
	 */
	public void setDisabledSprite(Node sprite) {
		if(sprite != disabledSprite) {
			if(sprite != null) {
				addChild(sprite);
				
				sprite.setTag(3);
				sprite.ignoreAnchorPointForPosition(false);
				sprite.setAnchorPoint(0.0f, 0.0f);
			}
			if(disabledSprite != null) {
				removeChild(disabledSprite, true);
			}
			
			disabledSprite = sprite;
			
			updateSprites();
		}
	}
	
	@Override
	public void dispose() {
		normalSprite = null;
		selectedSprite = null;
		disabledSprite = null;
		
		super.dispose();
	}
	
	/**
	 * select the image
	 */
	@Override
	public void select() {
		super.select();
		
		// Without a normal image nothing is toggled; without a selected image the normal image
		// stays visible as the pressed look.
		if(normalSprite != null) {
			if (disabledSprite != null) {
				disabledSprite.setVisible(false);
			}
			
			if (selectedSprite != null) {
				normalSprite.setVisible(false);
				selectedSprite.setVisible(true);
			} else {
				normalSprite.setVisible(true);
			}
		}
	}
	/**
	 * Unselect the image
	 */
	@Override
	public void deselect() {
		super.deselect();
		
		if(normalSprite != null) {
			normalSprite.setVisible(true);
			
			if (selectedSprite != null) {
				selectedSprite.setVisible(false);
			}
			
			if (disabledSprite != null) {
				disabledSprite.setVisible(false);
			}
		}
	}

	/**
	 * An enabled item shows only the normal image. A disabled item shows the disabled image if one
	 * is set, and otherwise falls back to the normal image. The selected flag is not consulted
	 * here.
	 */
	protected void updateSprites() {
		if (enabled) {
			if (normalSprite != null) {
				normalSprite.setVisible(true);
			}
			if (selectedSprite != null) {
				selectedSprite.setVisible(false);
			}
			if (disabledSprite != null) {
				disabledSprite.setVisible(false);
			}
		} else {
			if (disabledSprite != null) {
				if (normalSprite != null) {
					normalSprite.setVisible(false);
				}
				if (selectedSprite != null) {
					selectedSprite.setVisible(false);
				}
				disabledSprite.setVisible(true);
			} else {
				if (normalSprite != null) {
					normalSprite.setVisible(true);
				}
				if (selectedSprite != null) {
					selectedSprite.setVisible(false);
				}
			}
		}
	}
	
	
}
