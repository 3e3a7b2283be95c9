/*
 * Row of page dots that listens to page events and rebuilds one Sprite child per page, using the
 * selected image at the current index. Changes to the page count resize the node and rebuild the
 * dots, while a selection change only rebuilds them. Scroll, offset and animation callbacks are
 * ignored. Both dot images must be set before the first page event, because layout and rebuilding
 * read their sizes.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;

import java.util.ArrayList;

public class PageIndicator extends PageIndicator2 implements PageControl.PageListener {
	protected TextureRegion dotImage;
	protected TextureRegion selectedDotImage;
	
	protected final ArrayList<Sprite> dots = new ArrayList<Sprite>(10);
	
	protected int pageCount;
	protected int selectedIndex;
	protected float spacing;
	
	protected PageIndicator() {
		super();
		
		mAnchorPointX = 0.5f;
		mAnchorPointY = 0.5f;
		pageCount = 0;
		selectedIndex = 0;
		// The default gap between dots scales with screen density.
		spacing = 4.0f * Gdx.graphics.getDensity();
	}

	public void setDotImages(TextureRegion dotImage, TextureRegion selectedDotImage) {
		this.dotImage = dotImage;
		this.selectedDotImage = selectedDotImage;
	}
	
	public void setSpacing(float value) {
		spacing = value;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		dotImage = null;
		selectedDotImage = null;
	}

	@Override
	public void onScrollStart(PageControl pageControl) {}

	@Override
	public void onScrollEnd(PageControl pageControl) {}
	
	@Override
	public void onAnimationStart(PageControl pageControl) {}

	@Override
	public void onAnimationEnd(PageControl pageControl) {}
	
	@Override
	public void onPageChanged(PageControl pageControl, int newPage) {}

	@Override
	public void onOffsetChanged(PageControl pageControl, float delta) {}

	@Override
	public void onPagesInitialized(int pageCount, int selectedIndex) {
		this.pageCount = pageCount;
		this.selectedIndex = selectedIndex;
		
		updateLayout();
	}
	
	@Override
	public void onPageAdded(int position) {
		pageCount++;
		
		updateLayout();
	}
	
	@Override
	public void onPageRemoved(Node targetPage, int position) {
		pageCount--;
		
		updateLayout();
	}
	
	@Override
	public void onPagesCleared() {
		pageCount = 0;
		selectedIndex = 0;
		
		updateLayout();
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		
		rebuildDots();
	}
	
	protected void updateLayout() {
		if (pageCount <= 0) {
			setSize(0.0f, 0.0f);
		} else {
			float w = Math.max(dotImage.getRegionWidth(), selectedDotImage.getRegionWidth());
			float h = Math.max(dotImage.getRegionHeight(), selectedDotImage.getRegionHeight());

			// The width fits pageCount slots of the wider image, with spacing between neighbours:
			// 3 pages of 16-pixel dots with spacing 4 give 3*16 + 4*2 = 56.
			setSize(pageCount * w + spacing * (pageCount - 1), h);
		}
		
		rebuildDots();
	}
	
	protected void rebuildDots() {
		// Every rebuild removes all children and disposes the previous dots before creating new
		// ones.
		removeAllChildren();
		
		for(Sprite dot: dots) {
			dot.dispose();
		}
		dots.clear();
		
		float w = Math.max(dotImage.getRegionWidth(), selectedDotImage.getRegionWidth());
		float h = Math.max(dotImage.getRegionHeight(), selectedDotImage.getRegionHeight());
		
		float x = w / 2;
		float y = h / 2;
		for(int i = 0; i < pageCount; i++) {
			Sprite dot;
			if(selectedIndex == i) {
				dot = new Sprite(selectedDotImage);
			} else {
				dot = new Sprite(dotImage);
			}
			// x tracks each slot's centre, so subtracting half the slot puts dots at 0, w +
			// spacing, and so on; each dot is tagged with its page index.
			dot.setPosition(x - w / 2, y - h / 2);
			dot.setTag(i);
			
			addChild(dot);
			
			dots.add(dot);
			
			x += spacing + w;
		}
	}
}
