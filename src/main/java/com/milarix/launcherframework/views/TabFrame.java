/*
 * Builds a tab container from an XML file. The constructor parses the file, lets the subclass read
 * its config, creates the content panel, tab bar and header, hands the root element to panel and
 * bar, then adds and lays them out. initTabs pairs each tab item with its content node and selects
 * the first one. selectTab resizes the frame to the chosen content's height plus the bar's height,
 * places panel and bar by tab location, and puts the header behind them at z-order -1. The
 * header's size follows every size change of the frame.
 */
package com.milarix.launcherframework.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.views.TabBar.TabItem;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.FileResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class TabFrame extends InputView {
	private static String TAG = TabPanel.class.getSimpleName();

	public enum TabLocation {
		Top, Bottom
	}

	public enum CenterAlignment{
		Top,Bottom
	}

	protected TabLocation location;
	protected CenterAlignment centerLocation;
	protected TabBar tabWidgetContainer;//tabwidget 页面。
	protected TabPanel tabViewContainer;//tabContent 页面。

	/**
	 * Maps each tab item to its content node. Only initTabs fills it, and a repeated item replaces
	 * its earlier content.
	 */
	protected HashMap<TabBar.TabItem, Node> tabContents = new HashMap<TabItem, Node>();
	protected TabBar.TabItem selectedItem;

	protected Node headerNode;

	/**
	 * loadConfig runs before the create methods so subclass settings are in place, and panel and
	 * bar must exist before applyRoot and layout. These overridable calls run inside the
	 * constructor, before any subclass field initialisers. A SerializationException is printed and
	 * ends construction there, leaving the containers null.
	 */
	public TabFrame(String file, TabLocation location) {
		this.location = location;
		try {
			XmlReader parser = new XmlReader();
			FileHandle conf = FileResolver.getInstance().resolveFile(file);
			XmlReader.Element root = parser.parse(conf);

			loadConfig(root);

			tabViewContainer = createTabView();
			tabWidgetContainer = createTabWidget();
			headerNode = createHeader();

			tabViewContainer.applyRoot(root);
			tabWidgetContainer.applyRoot(root);

			addTabView();
			addTabWidget();
			layoutTabContent(tabViewContainer, tabWidgetContainer);
			onTabsReady();
		} catch (com.badlogic.gdx.utils.SerializationException e) {
			e.printStackTrace();
		}
	}

	public TabFrame(String file,TabLocation location,CenterAlignment align){
		// centerLocation is assigned only after the two-argument constructor returns, so it is
		// still null while onTabsReady and layoutTabContent run.
		this(file,location);
		this.centerLocation = align ;
	}

	public float getTabWidgetHeight() {
		return tabWidgetContainer.getHeight();
	}

	public void setTabListener(TabSwitchListener listener) {
		if (tabWidgetContainer != null) {
			tabWidgetContainer.setListener(listener);
		}
	}

	public TabBar getTabWidget() {
		return tabWidgetContainer;
	}

	public TabLocation getLocation() {
		return location;
	}

	public ArrayList<TabBar.TabItem> getTabItems() {
		return tabWidgetContainer.getTabItems();
	}

	public Node getSelectedTabContent() {
		return tabContents.get(getSelectedItem());
	}

	public TabBar.TabItem getSelectedItem() {
		return selectedItem;
	}

	public void setTabSlideIndicator(Node tabSlideIndicator) {
		tabWidgetContainer.setSlideIndicator(tabSlideIndicator);
	}

	public Node getTabIndicator() {
		return tabWidgetContainer.getSlideIndicator();
	}

	protected abstract void loadConfig(XmlReader.Element root);

	protected abstract Node createHeader();

	protected abstract void onTabsReady();

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		// The check covers size calls made before createHeader has assigned the header.
		if (headerNode != null) {
			headerNode.setHeight(height);
		}
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		if (headerNode != null) {
			headerNode.setWidth(width);
		}
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (headerNode != null) {
			headerNode.setSize(width, height);
		}
	}

	protected void addTabWidget(){
		if(tabWidgetContainer!=null){
			addChild(tabWidgetContainer);
		}
	}

	protected void addTabView(){
		if(tabViewContainer!=null){
			addChild(tabViewContainer);
		}
	}

	protected TabBar createTabWidget() {
		TabBar tabWidgetContainer = new TabBar(this, location);
		return tabWidgetContainer;
	}

	protected TabPanel createTabView() {
		TabPanel tabViewContainer = new TabPanel(this, location);
		return tabViewContainer;
	}

	/**
	 * Sizes the header to the frame with its origin at the bottom-left, then re-adds it at z-order
	 * -1 behind panel and bar. Removing it first means repeated calls from selectTab never add it
	 * twice.
	 */
	protected void layoutHeader() {
		if (headerNode != null) {
			headerNode.setSize(getSize());
			headerNode.ignoreAnchorPointForPosition(true);
			headerNode.setPosition(0, 0);
			headerNode.removeFromParent();
			addChild(headerNode, -1);
		}
	}

	protected void layoutTabContent(Node tabContentContent,Node tabWidgetContainer){
		// Top anchors both nodes at their top-left, with the bar's top at the frame top and the
		// panel just below; for a 500-high frame and a 60-high bar, the panel's top is at 440.
		// Bottom, or a null location, puts the bar at y 0 and the panel directly above it.
		if(location!=null && !location.equals(TabLocation.Bottom)){
			if(location.equals(TabLocation.Top)){
				tabContentContent.ignoreAnchorPointForPosition(false);
				tabContentContent.setAnchorPoint(0, 1);
				tabContentContent.setPosition(0, getHeight() - tabWidgetContainer.getHeight());
				tabWidgetContainer.ignoreAnchorPointForPosition(false);
				tabWidgetContainer.setAnchorPoint(0, 1);
				tabWidgetContainer.setPosition(0, getHeight());
			}
		}else{
			tabWidgetContainer.ignoreAnchorPointForPosition(true);
			tabWidgetContainer.setPosition(0, 0);

			tabContentContent.ignoreAnchorPointForPosition(true);
			tabContentContent.setPosition(0, tabWidgetContainer.getHeight());
		}
	}

	public void initTabs(ArrayList<TabItem> tabWidgets, ArrayList<Node> tabContents) {
		// Both lists must be the same size and non-empty: a mismatch throws RuntimeException, and
		// empty lists fail at get(0).
		if (tabWidgets.size() != tabContents.size()) {
			throw new RuntimeException("the TabItem size must equals to UIView size");
		}
		for (int i = 0; i < tabWidgets.size(); i++) {
			this.tabContents.put(tabWidgets.get(i), tabContents.get(i));
		}

		tabWidgetContainer.setTabItems(tabWidgets);

		this.selectTab(tabWidgets.get(0));
		
		tabWidgetContainer.selectTabItem(tabWidgets.get(0));
		
	}

	/**
	 * Frame height becomes the content height plus the bar height; content 400 and bar 60 give a
	 * 460 frame. With Top, the frame goes to y 0 when centerLocation is Bottom, and to the screen
	 * height otherwise. An item with no content keeps the previous selection and layout, but the
	 * header is still laid out again.
	 */
	public void selectTab(TabItem tabItem) {
		if (tabContents.isEmpty()) {
			// Only logs; the lookup below then returns null and nothing is selected.
			LogcatLogger.d(TAG,
					"you should initialize the container by call initContainer(ArrayList<TabItem> items,ArrayList<UINode> childs) method");
		}
		Node childUIView = tabContents.get(tabItem);
		if (childUIView != null) {
			selectedItem = tabItem;

			tabViewContainer.setSize(childUIView.getWidth(), childUIView.getHeight());
			setSize(getWidth(), childUIView.getHeight() + getTabWidgetHeight());

			if (location != null && location.equals(TabLocation.Top)) {
				if(centerLocation!=null && !centerLocation.equals(CenterAlignment.Top)){
					setPosition(0, 0);
				}else{
					setPosition(0, Gdx.graphics.getHeight());
				}
				tabViewContainer.setPosition(0, getHeight() - getTabWidgetHeight());
				tabWidgetContainer.setPosition(0, getHeight());
			}else{
				tabViewContainer.setPosition(0, getTabWidgetHeight());

				tabWidgetContainer.setPosition(0,0);
			}

			tabViewContainer.showContent(childUIView);

		}
		layoutHeader();
	}

	/**
	 * A null or empty list and any index outside it are ignored. Otherwise the content is shown
	 * and the bar item is marked too, as initTabs does.
	 */
	public void selectTabIndex(int index){
		ArrayList<TabItem> items = getTabItems();
		if(items!=null && items.size()>0 && index>=0 && index<items.size()){
			selectTab(items.get(index));
			tabWidgetContainer.selectTabItem(items.get(index));
		}
	}

}
