/*
 * Image-based menu item that can play a click effect on a child node. The constructor adds an
 * empty node in front of the item images, and playEffect picks an effect by number and plays it on
 * that node before running the given callback. Effect 1 or any unknown number dims, 2 plays
 * particles, and 3 plays the third effect.
 */
package com.milarix.launcherframework.views.menu;

import com.milarix.launcherframework.nodes.clickeffect.ClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.DimClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.ParticleClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.ThirdClickEffect;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.menuview.MenuItemImage;
import com.milarix.uiengine.widgets.menuview.MenuView;

public class MenuItem extends MenuItemImage {

	protected Node sprite;

	public MenuItem(Node normal, Node selected, Node disable, MenuView.ItemActivationListener listener) {
		super(normal, selected, disable, listener);
		sprite = createItemSprite();
	}
	
	protected Node createItemSprite() {
		sprite = new Node();
		// A z-order of 10 puts the effect node in front of children added with lower orders.
		addChild(sprite, 10);
		return sprite;
	}

	private void applyEffect(ClickEffect itemClickEffect, Runnable runnable) {
		// The node is centred on the item, then raised by twice the icon text margin: a 200×240
		// item with margin 4 places it at (100, 128).
		sprite.setPosition(getWidth() / 2, getHeight() / 2 + IconRenderer.getIconTextMargin() * 2);
		sprite.setSize(getWidth(), getHeight());
		// The item itself and the runnable are passed along, so the effect decides when the
		// callback runs.
		itemClickEffect.play(sprite, this, runnable);
	}
	
	public void playEffect (int clickEffect, Runnable runnable) {
		ClickEffect itemClickEffect;
		switch (clickEffect) {
		case 1:
			itemClickEffect = new DimClickEffect();
			break;
		case 2:
			itemClickEffect = new ParticleClickEffect();
			break;
		case 3:
			itemClickEffect = new ThirdClickEffect();
			break;
		// Unknown numbers, such as 0 or negatives, fall back to the dim effect, the same as 1.
		default:
			itemClickEffect = new DimClickEffect();
			break;
		}
		applyEffect(itemClickEffect, runnable);
	}

}
