/*
 * Holds one tab's content at a time. showContent and showContentHidden both hide and remove the
 * child at index 0, detach the new content from any former parent, add it and run a 0.3-second
 * FadeIn on it; they differ only in whether the content is left visible. The constructor only
 * enables touch.
 */
package com.milarix.launcherframework.views;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.views.TabFrame.TabLocation;
import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

public class TabPanel extends InputView {
	
	public TabPanel(TabFrame tabFrame, TabLocation tabLocation) {
		super();
		enableTouch();
	}
	
	public void applyRoot(XmlReader.Element root) {
	}
	
	public void showContent(Node tabContent) {
		if(getChildren() != null && 
			getChildren().size() > 0) {
			Node oldTabContent = getChildAt(0);
			oldTabContent.setVisible(false);
			removeChild(oldTabContent);
		}
		// The content is detached first so that it has a single parent when it is added here.
		if(tabContent.getParentNode() != null) {
			tabContent.removeFromParent();
		}
		tabContent.setVisible(true);
		addChild(tabContent);
		fadeIn(tabContent);
	}
	
	public void showContentHidden(Node tabContent) {
		if(getChildren() != null && 
				getChildren().size() > 0) {
				Node oldTabContent = getChildAt(0);
				oldTabContent.setVisible(false);
				removeChild(oldTabContent);
		}
		if(tabContent.getParentNode() != null) {
			tabContent.removeFromParent();
		}
		// The FadeIn still runs, but the content stays invisible until something calls
		// setVisible(true) on it.
		tabContent.setVisible(false);
		addChild(tabContent);
		fadeIn(tabContent);
	}
	
	protected void fadeIn(Node tabContent) {
		FadeIn fadeInAction = FadeIn.create(0.3f);
		tabContent.runAction(fadeInAction);
	}
}
