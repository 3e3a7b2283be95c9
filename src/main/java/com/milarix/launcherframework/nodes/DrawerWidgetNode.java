/*
 * Builds a drawer cell that previews an addable widget, with a preview image, a title label and,
 * unless the title equals the drawer_all_widget string, a span label such as " 2 x 3". setItemInfo
 * must come first because it sets the title and span text; buildWidgetView then creates the child
 * nodes from them, and applyLayout positions the title by titleAlignment. asNode returns the
 * custom background when a subclass provides one and otherwise the image container.
 */
package com.milarix.launcherframework.nodes;

import android.content.res.Resources;

import com.android.launcher.sdk10.PendingAddWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.utils.IconRenderer;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.AbstractLauncherView;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.textfactory.TextEllipsisFactory;
import com.milarix.uiengine.widgets.textfactory.TextFactory;
import com.milarix.uiengine.widgets.textlabels.TextLabel;

public class DrawerWidgetNode extends LauncherItemView {

	protected NinePatchSprite backgroundNode;
	protected Sprite customBackgroundNode;
	protected Sprite widgetImage;
	protected TextLabel titleLabel;
	protected Node infoNode;

	/**
	 * Reset together by updateShadowVisibility, which leaves isLoaded untouched.
	 */
	protected boolean isSelected = false;
	protected boolean isLoaded = false;
	protected boolean isPending = false;
	protected boolean isFocused = false;

	protected LauncherScene scene;
	protected String title;
	protected String spanText;
	protected String widgetName;

	protected TextureRegion widgetRegion;
	protected TextureRegion titleBgRegion;
	protected InputView widgetContainer;
	protected InputView titleContainer;
	/**
	 * Matched against five strings in applyLayout; any other value leaves the title where it was.
	 */
	protected String titleAlignment = "left_top";

	/**
	 * Stay -1 when no widget region is given.
	 */
	protected int regionWidth = -1;
	protected int regionHeight = -1;

	public DrawerWidgetNode(LauncherScene scene, TextureRegion widgetRegion, TextureRegion widgetTitleBg ) {
		super();
		this.scene = scene;
		this.widgetRegion = widgetRegion;
		this.titleBgRegion = widgetTitleBg;
		// A null region returns early, leaving the sizes at -1 and touch disabled; buildWidgetView
		// also builds nothing then.
		if ((regionWidth == -1 || regionHeight == -1)) {
			if (widgetRegion == null) {
				return;
			} else {
				regionWidth = widgetRegion.getRegionWidth();
				regionHeight = widgetRegion.getRegionHeight();
			}
		}
		this.mTouchEnabled = true;
	}

	public DrawerWidgetNode(LauncherScene scene, String widgetName, TextureRegion widgetRegion, TextureRegion widgetTitleBg ) {
		this(scene, widgetRegion, widgetTitleBg);
		this.widgetName = widgetName;
	}

	@Override
	public void setItemInfo(PendingItemInfo info) {
		// Other info types are rejected before any state changes.
		if (!(info instanceof PendingAddWidgetInfo)) {
	      throw new RuntimeException("the info from Drawer Widget must be PendingAddItemInfo");
		}
		super.setItemInfo(info);
		PendingAddWidgetInfo pendingAddItemInfo = (PendingAddWidgetInfo) info;
		// spanX 4 and spanY 2 give " 4 x 2" with a leading space.
		spanText = " " + pendingAddItemInfo.spanX + " x " + pendingAddItemInfo.spanY;
		title = pendingAddItemInfo.label;
	}

	public void setTitleAlignment (String drawerWidgetTitleAlignment) {
		this.titleAlignment = drawerWidgetTitleAlignment;
	}

	@Override
	public Node asNode() {
		// Stored so dispose can release it; widgetContainer is null until buildWidgetView runs.
		customBackgroundNode = getCustomBackground();
		return customBackgroundNode != null ? customBackgroundNode : widgetContainer;
	}

	@Override
	public void applyLayout(int cellWidth, int cellHeight, int widthGap, int heightGap,
			boolean invertHorizontally, int colCount) {
		super.applyLayout(cellWidth, cellHeight, widthGap, heightGap, invertHorizontally, colCount);

		// Skipped until buildWidgetView has created the image and the label.
		if (layoutEnabled && widgetImage != null && titleLabel != null) {
			if ("left_top".equals(titleAlignment)) {
				Resources res = scene.getActivity().getResources();
				float marginLeft = res.getDimension(R.dimen.lf_drawer_widget_title_margin_left);

				titleLabel.setHorizontalAlignment(1);
				// With marginLeft 8, a 100×20 title and cellHeight 200, the title goes to (58,
				// 190) and the span node to y 170.
				titleLabel.setPosition(marginLeft+titleLabel.getWidth()/2, cellHeight - titleLabel.getHeight()/2);
				if (infoNode != null) {
					infoNode.setPosition(marginLeft + infoNode.getWidth()/2, titleLabel.getY() - titleLabel.getHeight());

					// The image moves down by the title height only when a span node exists.
					widgetImage.setPosition(getWidth() / 2, getHeight() / 2 - titleLabel.getHeight());
				}

			} else if ("left_bottom".equals(titleAlignment)) {
				titleLabel.setHorizontalAlignment(1);
				titleLabel.setPosition(titleLabel.getWidth()/2, 0);

			} else if ("right_top".equals(titleAlignment)) {
				titleLabel.setHorizontalAlignment(2);
				titleLabel.setPosition(cellWidth - titleLabel.getWidth()/2, cellHeight - titleLabel.getHeight());

			} else if ("right_bottom".equals(titleAlignment)) {
				titleLabel.setHorizontalAlignment(2);
				titleLabel.setPosition(cellWidth - titleLabel.getWidth()/2, 0);

			} else if ("center_top".equals(titleAlignment)) {
				titleLabel.setPosition(cellWidth / 2, cellHeight - titleLabel.getHeight());
			}
		}
	}

	@Override
	public void dispose() {
		// The isDisposed check prevents a second dispose of a background that was already
		// released.
		if (customBackgroundNode != null && !customBackgroundNode.isDisposed()) {
			customBackgroundNode.dispose();
		}
		customBackgroundNode = null;
		super.dispose();
	}

	@Override
	public String toString() {
		// Null when the three-argument constructor was used.
		return this.widgetName;
	}

	public void buildWidgetView(int cellWidth, TextureRegion drawerWidgetBg) {

		Resources res = scene.getActivity().getResources();
		float appbarFontSize = res.getDimension(R.dimen.lf_widget_fontSize);

		if (widgetRegion != null) {

			// widget image
			int drawerWidgetMaxWidth = IconRenderer.getDrawerWidgetIconWidth();
			int drawerWidgetMaxHeight = IconRenderer.getDrawerWidgetIconHeight();

			int textHorFlag = TextFactory.getAlignment(1, 1);
			widgetContainer = new InputView();
			widgetContainer.setSize(drawerWidgetMaxWidth, drawerWidgetMaxHeight);

			// Sets the filter on the whole texture, so any other region sharing it is affected
			// too.
			widgetRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

			widgetImage = new Sprite(widgetRegion);
			widgetImage.setSize(regionWidth, regionHeight);
			widgetImage.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			widgetContainer.addChild(widgetImage);

			// title view
			titleContainer = new InputView();
			TextEllipsisFactory textEllipsisFactory = new TextEllipsisFactory();
			// Label width is capped at 70% of the cell, for example 140 px for a 200 px cell, with
			// the ellipsis factory.
			titleLabel = new TextLabel(title, "Droid Sans Fallback", appbarFontSize, cellWidth*0.7f, 0, textHorFlag, textHorFlag, textEllipsisFactory);

			titleContainer.addChild(titleLabel);
			titleContainer.setSize(cellWidth, titleLabel.getHeight());

			if (!res.getString(R.string.drawer_all_widget).equals(title)) {
				infoNode = new Sprite(AbstractLauncherView.getTextFrame(spanText));
				titleContainer.addChild(infoNode);
			}

			this.addChild(widgetContainer);
			this.addChild(titleContainer);
		}
	}

	public void updateShadowVisibility() {
		isSelected = false;
		isPending = false;
		isFocused = false;
	}

	/**
	 * Returns null here, so asNode falls back to widgetContainer.
	 */
	public Sprite getCustomBackground() {
		return null;
	}

	protected NinePatchSprite createBackground() {
		// Returns null here, so addBackground adds nothing.
		return null;

	}

	protected void addBackground() {
		backgroundNode = createBackground();
		if (backgroundNode != null) {
			backgroundNode.setName("HSDrawerWidgetView_bg");
			backgroundNode.ignoreAnchorPointForPosition(true);
			// The -1 z-order places the background behind the other children.
			addChild(backgroundNode, -1);
		}
	}

}
