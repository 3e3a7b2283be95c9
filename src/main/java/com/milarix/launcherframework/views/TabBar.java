/*
 * Lays out a row of tabs in equal-width slots above an optional background and a slide indicator,
 * and switches the selected tab on click. initViews, reached through applyRoot, builds the
 * background at z 0 and the indicator container at z 1. setTabItems then sizes the slide indicator
 * to one slot and adds the items at z 2, so it must come after initViews and takes its sizes from
 * the bar's current size. A click goes through TabItemClickListener, which may consult the
 * TabSwitchListener, and then selectTabItem toggles each item's backgrounds while the chosen item
 * slides the indicator to itself.
 */
package com.milarix.launcherframework.views;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.views.TabFrame.TabLocation;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.events.ClickDetector;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

import java.util.ArrayList;

public class TabBar extends InputView {

	protected TabSwitchListener listener;
	protected ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
	protected Node background;
	protected Node indicatorContainer;
	protected Node slideIndicator;
	protected Node indicatorCursor;
	protected TabFrame tabFrame;
	protected TabLocation tabLocation;
	/**
	 * The tab most recently chosen; the click listener compares against it to ignore repeat clicks
	 * on the same tab.
	 */
	private TabItem currentTabItem;
	
	public TabBar(TabFrame tabFrame, TabLocation tabLocation) {
		super();
		enableTouch();
		this.tabFrame = tabFrame;
		this.tabLocation = tabLocation;
	}
	
	public void setSlideIndicator(Node tabSlideIndicator) {
		this.slideIndicator = tabSlideIndicator;
	}
	
	public Node getSlideIndicator() {
		return slideIndicator;
	}
	
	public ArrayList<TabItem> getTabItems() {
		return tabItems;
	}
	
	public void setListener(TabSwitchListener listener) {
		this.listener = listener;
	}

	public void applyRoot(XmlReader.Element root) {
		initViews();
	}
	
	public void initViews() {
		background = createBackground();
		layoutBackground();
		
		indicatorContainer = createIndicatorContainer();
		layoutIndicatorContainer();
	}
	
	/**
	 * Each size setter mirrors the new size onto the background and indicator container, which
	 * stay null until initViews; the background stays null unless a subclass overrides
	 * createBackground.
	 */
	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		
		if(background != null) {
			background.setWidth(width);
		}
		
		if(indicatorContainer != null) {
			indicatorContainer.setWidth(width);
		}
	}
	
	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		
		if(background != null) {
			background.setHeight(height);
		}
		
		if(indicatorContainer != null) {
			indicatorContainer.setHeight(height);
		}
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		
		if(background != null) {
			background.setSize(width, height);
		}
		
		if(indicatorContainer != null) {
			indicatorContainer.setSize(width, height);
		}
	}
	
	protected Node createIndicatorContainer() {
		Node tabIndictorContainer = new Node();
		return tabIndictorContainer;
	}
	
	protected void layoutIndicatorContainer() {
		if(indicatorContainer != null) {
			// The container copies the bar's size, position and anchor mode, so the slide
			// indicator uses the same coordinates as the tab items.
			addChild(indicatorContainer, 1);
			indicatorContainer.setSize(this.getSize());
			indicatorContainer.setPosition(getPosition());
			indicatorContainer.ignoreAnchorPointForPosition(isIgnoreAnchorPointForPosition());
		}
	}
	
	protected Node createBackground() {
		return null;
	}
	
	protected void layoutBackground() {
		if(background != null) {
			background.setSize(getWidth(), getHeight());
			// Pinned to the bar's origin at z 0, below the indicator container (z 1) and the items
			// (z 2).
			background.ignoreAnchorPointForPosition(true);
			background.setPosition(0, 0);
			addChild(background, 0);
		}
	}
	
	public void setTabItems(ArrayList<TabItem> tabWidgets) {
		this.tabItems = tabWidgets;
		layoutSlideIndicator(tabWidgets);
		layoutTabItems();
	}
	
	/**
	 * Reads indicatorContainer without a null check, so initViews must have run first. The list
	 * must be non-empty for the division to give a finite width.
	 */
	private void layoutSlideIndicator(ArrayList<TabItem> tabItemList) {
		float slideIndicatorHeight = indicatorContainer.getHeight();
		float slideIndicatorWidth = (indicatorContainer.getWidth()) / tabItemList.size();
		if(slideIndicator != null) {
			slideIndicator.removeAllChildren();
			slideIndicator.setSize(slideIndicatorWidth, slideIndicatorHeight);
			slideIndicator.setPosition(slideIndicatorWidth / 2, slideIndicatorHeight / 2);
			if(indicatorCursor != null) {
				// A null location counts as Bottom: with slot height 80 and cursor height 6, the
				// cursor sits at y = 77, while for Top it sits at y = 0.
				if(tabLocation == null || tabLocation.equals(TabLocation.Bottom)) {
					indicatorCursor.setPosition(slideIndicatorWidth / 2, slideIndicatorHeight 
							- indicatorCursor.getHeight() / 2);
				}
				else if(tabLocation.equals(TabLocation.Top)) {
					indicatorCursor.setPosition(slideIndicatorWidth / 2, 0);
				}
				slideIndicator.addChild(indicatorCursor);
			}
			indicatorContainer.addChild(slideIndicator);
		}
	}
	
	/**
	 * Items are centred in equal slots: with width 480 and four items, each is 120 wide and item 2
	 * sits at x = 60 + 240 = 300. Each call attaches a new click listener and adds the items
	 * again.
	 */
	public void layoutTabItems() {
		int itemCount = tabItems.size();
		float itemWidth = (getWidth()) / itemCount;
		float itemHeight = getHeight();
		for(int i = 0; i < itemCount; ++ i) {
			TabItem tabItem = tabItems.get(i);
			tabItem.ignoreAnchorPointForPosition(false);
			tabItem.setAnchorPoint(0.5f, 0.5f);
			// The size is set before layout because layoutChildren sizes the backgrounds from the
			// item's own size; layout then calls deselect, so every item starts unselected.
			tabItem.setSize(itemWidth, itemHeight);
			tabItem.layout();
			tabItem.setPosition(itemWidth / 2 + i * itemWidth, itemHeight / 2);
			// Records the slot position after it is placed; the other original and offset fields
			// keep -1 until set elsewhere.
			tabItem.originalX = tabItem.getX();
			tabItem.originalY = tabItem.getY();
			tabItem.setOnClickCaptureListener(new TabItemClickListener());
			addChild(tabItem, 2);
		}
	}
	
	/**
	 * Exactly one item in the list ends up selected; if the argument is not in the list, all of
	 * them are deselected.
	 */
	public void selectTabItem(TabItem currentTabItem) {
		for(int i = 0; i < tabItems.size(); ++ i) {
			TabItem tabItem = tabItems.get(i);
			if(currentTabItem == tabItem) {
				tabItem.select();
			}
			else {
				tabItem.deselect();
			}
		}
		this.currentTabItem = currentTabItem;
	}
	
	/**
	 * One tab, drawn either through normal, pressed and selected backgrounds or through a shared
	 * slide indicator, with an optional title centred on top.
	 */
	public static class TabItem extends InputView {
		
		protected Node indicator;
		public float originalWidth = -1f;
		public float originalX = -1f;
		public float originalHeight = -1f;
		public float originalY = -1f;
		public float offsetX = -1f;
		public float offsetY = -1f;
		protected TabLocation location;
		
		protected Node selectedBackground;
		protected Node pressedBackground;
		protected Node normalBackground;
		protected InputView title;
		protected Node slideIndicator;
		protected Node widgetAnimationBackground;
		
		public TabItem(TabLocation location, Node selectedBackground, Node normalBackground, Node pressedBackground, InputView title) {
			this.enableTouch();
			this.location = location;
			this.selectedBackground = selectedBackground;
			this.pressedBackground = pressedBackground;
			this.normalBackground = normalBackground;
			this.title = title;
		}
		
		public TabItem(TabLocation location, Node tabSlideIndicator, InputView title) {
			this.enableTouch();
			this.location = location;
			this.slideIndicator = tabSlideIndicator;
			this.title = title;
		}
		
		public TabItem(TabLocation location, Node tabSlideIndicator, Node tabWidgetAnimationBackground,InputView title) {
			this(location, tabSlideIndicator, title);
			this.widgetAnimationBackground = tabWidgetAnimationBackground;
		}
		
		public void layout() {
			layoutChildren();
			deselect();
		}
		
		protected void layoutChildren() {
			if(widgetAnimationBackground != null) {
				widgetAnimationBackground.setSize(getWidth(), getHeight());
				widgetAnimationBackground.setPosition(getWidth() / 2, getHeight() / 2);
				widgetAnimationBackground.setVisible(true);
				addChild(widgetAnimationBackground);
			}
			
			if(normalBackground != null) {
				normalBackground.setSize(getWidth(), getHeight());
				normalBackground.setPosition(getWidth() / 2, getHeight() / 2);
				normalBackground.setVisible(true);
				addChild(normalBackground);
			}
			
			if(selectedBackground != null) {
				selectedBackground.setSize(getWidth(), getHeight());
				selectedBackground.setPosition(getWidth() / 2, getHeight() / 2);
				// On Bottom tabs, or when the location is null, the indicator sits on the selected
				// background's upper edge; on Top tabs it sits half its height below the lower
				// edge.
				if(indicator != null) {
					if(location == null || location.equals(TabLocation.Bottom)) {
						indicator.setPosition(getWidth() / 2, getHeight());
					}
					else if(location.equals(TabLocation.Top)) {
						indicator.setPosition(getWidth() / 2, -indicator.getHeight() / 2);
					}
					selectedBackground.addChild(indicator);
				}
				addChild(selectedBackground);
			}
			
			if(pressedBackground != null) {
				pressedBackground.setSize(getWidth(), getHeight());
				pressedBackground.setPosition(getWidth() / 2, getHeight() / 2);
				addChild(pressedBackground);
			}
			
			if(title != null) {
				title.ignoreAnchorPointForPosition(false);
				title.setAnchorPoint(0.5f, 0.5f);
				title.setPosition(getWidth() / 2, getHeight() / 2);
				addChild(title);
			}
		}
		
		public void select() {
			//选中则显示动画
			if(normalBackground != null) {
				normalBackground.setVisible(false);
			}
			
			if(selectedBackground != null) {
				selectedBackground.setVisible(true);
			}
			
			if(pressedBackground != null) {
				pressedBackground.setVisible(false);
			}
			
			if(slideIndicator != null) {
				// Stopping earlier moves keeps rapid switches from running several MoveTo actions
				// at once; the indicator glides over 0.3 seconds to this item's position.
				slideIndicator.stopAllActions();
				MoveTo moveToAction = MoveTo.create4(0.3f, getX(), getY());
				slideIndicator.runAction(moveToAction);
			}
		}
		
		/**
		 * Deselecting does not touch the slide indicator; only the item being selected moves it.
		 */
		public void deselect() {
			//不选中则不显示动画
			if(normalBackground != null) {
				normalBackground.setVisible(true);
			}
			
			if(selectedBackground != null) {
				selectedBackground.setVisible(false);
			}
			
			if(pressedBackground != null) {
				pressedBackground.setVisible(false);
			}
		}
	}
	
	/**
	 * As an inner class, it reads and writes the bar's currentTabItem and listener directly.
	 */
	public class TabItemClickListener extends ClickDetector {
		@Override
		public void onClick(InputView view, TouchEvent event) {
			super.onClick(view, event);
			if(view instanceof TabItem) {
				TabItem tabItem = (TabItem)view;
				if(currentTabItem != tabItem) {
					currentTabItem = tabItem;
					// With no listener, every click on a new tab switches to it; with a listener,
					// canSelectTab decides.
					if(listener == null) {
						selectTabItem(tabItem);
						tabFrame.selectTab(tabItem);
					}
					else if(listener != null && listener.canSelectTab(tabItem)) {
						selectTabItem(tabItem);
						tabFrame.selectTab(tabItem);
					}
					// onTabSelected is called whether or not canSelectTab allowed the switch.
					if(listener != null) {
						listener.onTabSelected(tabItem);
					}
				}
			}
		}
	}
}
