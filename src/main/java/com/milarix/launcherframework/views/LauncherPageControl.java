/*
 * A page control for a launcher scene whose page container is a PageChildVisitor, whose page
 * listener the constructor registers with the control.
 */
package com.milarix.launcherframework.views;

import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

public class LauncherPageControl extends PageControl{
	
	protected LauncherScene scene;
	protected PageChildVisitor content;
	
	public LauncherPageControl(LauncherScene scene) {
		this.scene = scene;
		// content is assigned only in createContainer, so this line depends on that method having
		// run during the superclass constructor.
		addPageListener(content.getPageListener());
	}
	
	public LauncherScene getScene() {
		return scene;
	}
	
	@Override
	protected InputView createContainer() {
		content = new PageChildVisitor();
		return content;
	}
}
