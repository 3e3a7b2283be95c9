/*
 * Holds the shared logic for the workspace preview screen, which subclasses finish by supplying a
 * theme reader and a content node. create loads the preview theme XML and turns its "policy"
 * attribute into a type for PreviewPolicyFactory. It then runs updateLayoutMetrics and
 * setupFromRoot, in that order. setVisible drives the show and hide tweens, and updateTweenAction
 * turns their values into scales. The back and home keys send the scene to a workspace page. The
 * items list, the screen and item sizes, the spacing fields and the scene reference are the state
 * that subclasses share.
 */
package com.milarix.launcherframework.views.preview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.common.android.utils.newstring.StringUtils;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.ScreenUtils;
import com.milarix.launcherframework.views.preview.policy.PreviewPolicyFactory;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.widgets.draglayer.DragLayer;
import com.milarix.uiengine.widgets.draglayer.DragListener;
import com.milarix.uiengine.widgets.draglayer.DragSource;
import com.milarix.uiengine.widgets.draglayer.DropTarget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 预览界面
 * <p>
 * 这个预览界面里面默认提供了预览列表的处理，包括使用何种预览界面策略
 * 继承此类可以简化预览界面的处理，正常情况下只需要定义创建预览列表的
 * 接口和自定义预览样式的主题文件即可
 *
 */
public abstract class BasePreView extends InputView implements TweenListener, DragListener,
		DragSource, DropTarget {
	/**
	 * The logical width comes from Gdx.graphics.getWidth and the logical height from ScreenUtils.
	 * The true sizes come from the back buffer width and ScreenUtils' true height. Touch is
	 * enabled so the view receives input.
	 */
	public BasePreView(LauncherScene l) {
		scene = l;
		
		enableTouch();
		
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = ScreenUtils.getScreenHeight();

		screenTrueWidth = Gdx.graphics.getBackBufferWidth();
		screenTrueHeight = ScreenUtils.getTrueScreenHeight();
	}
	
	/**
	 * 使用主题配置初始化
	 * <p>
	 * 注意空对象返回处理
	 */
	protected abstract void applyTheme(XmlReader.Element root);

	/**
	 * 绑定拖放对象
	 */
	public void bindDragLayer(DragLayer layer) {
		// Registers this view both as a drag listener and as a drop target on the same layer.
		// dragLayer stays null until this is called.
		dragLayer = layer;
		dragLayer.addDragListener(this);
		dragLayer.addDropTarget(this);
	}

	
	/**
	 * 预览界面工厂
	 * <p>
	 * 由主题xml内提供的预留属性"policy"指定使用何种样式预览界面
	 * 默认值为1
	 */
	public static BasePreView create(LauncherScene l) {

		XmlReader.Element root = ThemeResourceLoader
				.loadIconConfig("kk_page_preview.xml");

		// A missing or empty attribute keeps type 1, while a value that is not a number makes
		// Integer.valueOf throw NumberFormatException.
		String policy = root.getAttribute("policy", null);
		int type = 1;
		if (StringUtils.isNotEmpty(policy)) {
			// 使用此种策略的workspace预览显示界面
			type = Integer.valueOf(policy);
		}

		BasePreView preview = PreviewPolicyFactory.create(l, type);
		// The metrics are computed before setupFromRoot, so applyTheme and createContentNode
		// already see the item sizes, and applyTheme, which runs later, can overwrite them.
		preview.updateLayoutMetrics();
		preview.setupFromRoot(root);

		return preview;
	}

	public abstract void setEditing(boolean editing);
	
	public boolean isDragEnabled(){
		return false;
	}
	
	public boolean isReorderEnabled(){
		return false;
	}
	
	/**
	 * Home键，默认点击最小化预览界面
	 */
	public void onHomeClicked() {
		// This only acts while the view is visible. It switches to the workspace's default page,
		// whereas the back key returns to the current page.
		if (isVisible()) {
			scene.onScreenChanged(scene.getWorkspaceView().getWorkspace().getDefaultPage());
		}
	}



	/**
	 * 预览界面隐藏
	 */
	@Override
	public void onKeyBackUp() {
		if (isVisible()) {
			scene.onScreenChanged(scene.getWorkspaceView().getWorkspace().getCurrentPage());
		}
	}

	/**
	 * 重写此方法，在代码在方法内调用super实现预览界面的隐藏和显示功能
	 */
	@Override
	public void setVisible(boolean visible) {
		// When hiding with an empty items list, child removal and the hide tween are both skipped,
		// and only the visibility flag changes.
		if (!visible) {
			if (items.size() > 0) {
				removeAllChildren();
				hideWithAnimation();
			}
		} else {
			// This runs before super.setVisible, so super.isVisible() still reports the old value,
			// and the show tween starts only on a change from hidden to shown.
			if (visible != super.isVisible()) {
				showWithAnimation();
			}
		}
		super.setVisible(visible);
	}

	/**
	 * 实现动画效果的方法
	 */
	@Override
	public void updateTweenAction(float value, String data, Object pData) {
		// With value 0.2, the show tag scales this view to 1.2, and the hide tag scales the
		// workspace view to 0.8 rather than this view. Any other tag is ignored.
		if (data.equals(com.milarix.launcherframework.views.preview.BasePreView.PREVIEW_SHOW_ANIM_TAG)) {
			setScale(1 + value, 1 + value);
		} else if (data.equals(com.milarix.launcherframework.views.preview.BasePreView.PREVIEW_HIDE_ANIM_TAG)) {
			scene.getWorkspaceView().setScale(1 - value, 1 - value);
		}
	}

	public void onSizeChanged(int width, int height) {
	}

	/**
	 * 隐藏动画
	 */
	protected void hideWithAnimation() {
		// Stopping running actions first keeps a show tween from still driving the scale while the
		// hide tween runs.
		stopAllActions();
		TweenAction action = TweenAction.make(
				com.milarix.launcherframework.views.preview.BasePreView.ANIM_DURATION,
				com.milarix.launcherframework.views.preview.BasePreView.PREVIEW_HIDE_ANIM_TAG, 1, 0);
		runAction(action);
	}

	/**
	 * 显示动画
	 */
	protected void showWithAnimation() {
		stopAllActions();
		TweenAction action = TweenAction.make(
				com.milarix.launcherframework.views.preview.BasePreView.ANIM_DURATION,
				com.milarix.launcherframework.views.preview.BasePreView.PREVIEW_SHOW_ANIM_TAG, 1, 0);
		runAction(action);
	}

	/**
	 * 隐藏动画标识
	 */
	protected static final String PREVIEW_HIDE_ANIM_TAG = "exit";
	/**
	 * 显示动画标识
	 */
	protected static final String PREVIEW_SHOW_ANIM_TAG = "enter";
	/**
	 * 动画播放时间
	 */
	protected static final float ANIM_DURATION = 0.3f;

	/**
	 *屏幕宽度 
	 */
	protected float screenWidth;
	/**
	 *屏幕高度 
	 */
	protected float screenHeight;

	/**
	 *展示层大小
	 */
	protected float itemWidth;
	/**
	 *展示层大小
	 */
	protected float itemHeight;

	/**
	 * topSpacing 起始点距屏幕顶部的距离
	 */
	protected float topSpacing = 0;
	/**
	 * bottomSpacing 终点距屏幕底部的距离
	 */
	protected float bottomSpacing = 0;
	/** leftSpacing 左起始点距屏幕左边的距离 */
	protected float leftSpacing = 0;
	/** rightSpacing 右起始点距屏幕右边的距离 */
	protected float rightSpacing = 0;

	/**
	 * 水平边距
	 */
	protected float horizontalMargin = 0.0f;
	/**
	 * 竖直边距
	 */
	protected float verticalMargin = 0.0f;

	protected float smallGap = Gdx.graphics.getDensity() * 3.0f;

	protected float largeGap = Gdx.graphics.getDensity() * 8.0f;

	/**
	 * 创建预览列表
	 */
	protected Node createContentNode() {
		return null;
	}

	/**
	 * 添加一个子节点到预览列表
	 */
	protected void attachContentNode() {
		// createContentNode returns null by default, and then nothing is attached.
		if (contentNode != null) {
			addChild(contentNode, com.milarix.launcherframework.views.preview.BasePreView.PREVIEW_LAYER);
		}
	}

	protected static final int PREVIEW_LAYER = -20;

	/**
	 * 使用xml文件预览列表
	 */
	protected void setupFromRoot(XmlReader.Element root) {
		// The theme is applied first so createContentNode can use the values read from it, and the
		// node is attached only after it exists.
		applyTheme(root);
		contentNode = createContentNode();
		attachContentNode();
	}

	/**
	 * 比较规则
	 */
	static class ItemOrderComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareOrder((PreviewItem) lhs, (PreviewItem) rhs);
		}

		/**
		 * 指定比较规则
		 */
		public int compareOrder(PreviewItem lhs, PreviewItem rhs) {
			// Sorts by ascending index: indexes 2 and 5 give -3, so item 2 comes first.
			return lhs.getIndex() - rhs.getIndex();
		}
	}

	/**
	 * 计算预览子项的布局尺寸
	 */
	protected void updateLayoutMetrics() {
		float density = Gdx.graphics.getDensity();

		// This replaces the back buffer width and true height set in the constructor with
		// Gdx.graphics.getWidth and getHeight.
		screenTrueWidth = Gdx.graphics.getWidth();
		screenTrueHeight = Gdx.graphics.getHeight();

		horizontalMargin = 5 * density;
		verticalMargin = 15 * density;

		topSpacing = 15 * density;
		bottomSpacing = 15 * density;

		leftSpacing = horizontalMargin;
		rightSpacing = horizontalMargin;

		// Three items fit per row and three per column. With density 2 and a 1080 by 1920 screen,
		// the width is (1080 - 20 - 10 - 10) / 3 ≈ 346.7 and the height is (1920 - 60 - 30 - 30) /
		// 3 = 600.
		itemWidth = (screenWidth - (horizontalMargin * 2) - rightSpacing - leftSpacing) / 3;

		itemHeight = (screenHeight - (verticalMargin * 2) - topSpacing - bottomSpacing) / 3;
	}

	protected void onLayoutReady() {

	}

	
	/**
	 * 缓存已创建的preview item
	 */
	protected List<PreviewItem> items = new ArrayList<PreviewItem>();

	/**
	 * 子项比较对象
	 */
	protected ItemOrderComparator itemComparator = new ItemOrderComparator();

	/**
	 * 实现预览列表
	 */
	protected Node contentNode;

	/**
	 * 实现拖放功能
	 */
	protected DragLayer dragLayer;

	/**
	 * 屏幕实际宽度
	 */
	protected float screenTrueWidth;
	
	/**
	 * 屏幕实际高度
	 */
	protected float screenTrueHeight;
	
	/**
	 * LauncherScene引用
	 */
	protected LauncherScene scene;
}
