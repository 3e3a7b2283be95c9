/*
 * Base class for weather effects drawn over a launcher page. It stacks three layers (background,
 * icon and front) on the page control that holds the current cell layout, and keeps one icon
 * position per column for subclasses to aim their effects at. The constructor checks its
 * arguments, takes the page control two nodes above the cell layout, reads the screen size,
 * attaches the layers and records the icon positions, in that order. Visibility, opacity and
 * actions set on this view are passed to the layers, and actions run on the background layer. A
 * page change swaps the cell layout and recomputes positions, and a touch can drag a particle that
 * findParticle returns.
 */
package com.milarix.launcherframework.weathertheme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.utils.IconRect;
import com.milarix.launcherframework.views.AppIconView;
import com.milarix.launcherframework.views.folder.FolderIcon;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.particle.ParticleEmitter;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.util.ArrayList;

/**
 * weather layer class.
 * 天气图层基类
 */

public abstract class WeatherLayer extends InputView {

	/**
	 * 每列中找到的第一个图标的左上角位置
	 */
	protected Vector2[] positions;

	/**
	 * Hold the width and height of the scene's icon bounds, refreshed by each updatePositions
	 * call.
	 */
	protected float appLeft;
	protected float appTop;

	/**
	 * 天气动画
	 */
	protected TweenAction animation;

	/**
	 * layer名称
	 */
	private final String bgLayerName = "WeatherBgLayer";
	private final String iconLayerName = "WeatherIconLayer";
	private final String frontLayerName = "WeatherFrontLayer";

	/**
	 * x值的基准偏移量
	 */
	protected final float baseOffset = 0.0f;

	/**
	 * 边缘空余
	 */
	protected final float edgeMargin = 5.0f;

	/**
	 * 背景layer
	 */
	protected InputView bgLayer = null;
	
	/**
	 * 应用图标layer
	 */
	protected InputView iconLayer = null;

	/**
	 * 表示需要显示在最顶层的layer
	 */
	protected InputView frontLayer = null;

	/**
	 * PageControl内容控制器
	 */
	protected PageControl pageControl = null;

	/**
	 * Theme持有的桌面层
	 */
	protected CellLayout3 cellLayout = null;

	/**
	 * cellItem的缩放比例
	 */
	protected float iconScale = 0.0f;

	/**
	 * 当前触摸拖动的粒子
	 */
	protected ParticleEmitter touchedParticle = null;
	/**
	 * List handed to findParticle on touch-down; in this class findParticle always returns null,
	 * so nothing is dragged unless a subclass overrides it.
	 */
	private ArrayList<ParticleEmitter> particles = new ArrayList<ParticleEmitter>(25);

	/**
	 * 当前主题是否处于活动状态
	 */
	protected boolean active = false;

	protected boolean sensorListenerEnabled = false;
	private LauncherScene scene;

	/**
	 * 屏幕尺寸
	 */
	protected final float screenWidth;
	protected final float screenHeight;
	/**
	 * One slot per cell-layout column, each holding up to five sprites.
	 */
	protected SpriteSlot[] slots;

	public WeatherLayer(LauncherScene scene, CellLayout3 curCellLayout) {

		if (curCellLayout == null) {
			throw new UIException("curCellLayout should't be null");
		}

		if (scene == null) {
			throw new UIException("scene should't be null");
		}

		// Further down, the page control is taken as the cell layout's grandparent node; if that
		// node is not a PageControl, the cast throws.
		this.scene = scene;

		//当前cellLayout
		this.setCellLayout(curCellLayout);

		//页面控制器
		this.pageControl = (PageControl) curCellLayout.getParentNode().getParentNode();

		//获取屏幕宽高
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		// Sized from the column count of the layout passed in here; later page changes do not
		// resize it.
		slots = new SpriteSlot[curCellLayout.getCountX()];
		for(int i = 0; i < slots.length; i++){
			slots[i] = new SpriteSlot();
		}

		//创建常驻图层
		bgLayer = new InputView();
		bgLayer.setName(bgLayerName);
		iconLayer = new InputView();
		iconLayer.setName(iconLayerName);
		frontLayer = new InputView();
		frontLayer.setName(frontLayerName);

		//加载图层
		this.attachLayers();

		//更新位置信息
		this.updatePositions();
	}

	/**
	 * set the cellLayout for current theme
	 * 根据curCellLayout设置theme的容器
	 */
	protected void setCellLayout(CellLayout3 curCellLayout) {
		cellLayout = curCellLayout;
	}

	/**
	 * modify theme's active status
	 * 根据enable修改主题的活动状态
	 */
	protected void setActive(boolean enable) {
		active = enable;
	}

	/**
	 * get current theme's active status
	 * 获取当前主题的活动状态
	 * 如果返回为true，则表示当前主题为活动主题；
	 * 否则返回false表示当前主题处于非活动状态。
	 */
	protected boolean isActive() {
		return active;
	}

	/**
	 * release theme resource
	 * 释放主题资源
	 */
	@Override
	public void dispose() {
		if (bgLayer != null) {
			bgLayer.removeFromParent();
			bgLayer.dispose();
			bgLayer = null;
		}

		if (iconLayer != null) {
			iconLayer.removeFromParent();
			iconLayer.dispose();
			iconLayer = null;
		}

		if (frontLayer != null) {
			frontLayer.removeFromParent();
			frontLayer.dispose();
			frontLayer = null;
		}

		// Each slot disposes its sprites and empties its list, and the slot objects stay in the
		// array.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) slots[i].disposeAll();
		}

		super.dispose();
	}

	public abstract void startAnimation();

	/**
	 * Lifecycle hooks of an effect: set up, launcher paused, launcher resumed. They do nothing
	 * here.
	 */
	protected void initWeather() {
	}

	public void pauseWeather() {
	}

	public void resumeWeather() {
	}

	/**
	 * Whether the effect follows the device's tilt; only where the device has an accelerometer.
	 */
	protected void setSensorListenerEnabled(boolean enabled) {
		sensorListenerEnabled = enabled && Gdx.input != null
				&& Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
	}

	/**
	 * update layer's visibility
	 * 根据pageControl的缩放控制所有图层的显示与隐藏
	 * @param percent 动画进度
	 */
	public void updateLayerVisibility(float percent){
		// The layers show only while the page control is at exactly scale 1 on both axes, and hide
		// at any other scale.
		if(pageControl.getScaleX() == 1 && pageControl.getScaleY() == 1){
			bgLayer.setVisible(true);
			iconLayer.setVisible(true);
			frontLayer.setVisible(true);
		}else{
			bgLayer.setVisible(false);
			iconLayer.setVisible(false);
			frontLayer.setVisible(false);
		}
	}

	/**
	 * 记录每列图标的位置
	 */
	protected void updatePositions() {

		if(positions == null){
			// The array is sized once from the current column count and reused by later refreshes.
			positions = new Vector2[cellLayout.getCountX()];
		}

		IconRect appRectangle = scene.getIconBounds();
		IconRect textRectangle = scene.getTextBounds();
		// These are the bounds' width and height, not a position.
		appLeft = appRectangle.width;
		appTop = appRectangle.height;

		for(int i = 0; i < cellLayout.getCountX(); i++){
			// Rows are scanned from the highest index down, and the scan stops at the first
			// occupied cell whose z order is 0, so each column records at most one item.
			for(int j = cellLayout.getCountY()-1; j >= 0; j--){
				// The position is reset for every row visited. A column whose scan finds nothing,
				// or stops on an item that is neither an app icon nor a folder, keeps the reset
				// pair.
				if(positions[i] == null){
					positions[i] = new Vector2();
				}
				// 未找到图标时保持为无效位置
				positions[i].set(-896254, -896254);

				if(cellLayout.isOccupied(i, j)){
					CellItem channelName = cellLayout.getCellAt(i, j);

					if(channelName == null) continue;

					if(channelName.getZOrder2() == 0){

						// The scale is taken once, from the first item that qualifies: an app
						// icon's own scale, or 1 for any other item.
						if(iconScale == 0.0f) {
							if (channelName instanceof AppIconView) {
								iconScale = channelName.getScale();
							}else{
								iconScale = 1.0f;
							}
						}

						int[] pos = new int[2];
						cellLayout.cellToPoint(i, j, pos);

						float spriteLeftX = 0;
						float spriteTopY = 0;
						if(channelName instanceof AppIconView){
							Sprite iconSprite = ((AppIconView) channelName).getIcon();
							if(iconSprite != null){
								spriteLeftX = iconSprite.getX() - iconSprite.getOriginX();
								spriteTopY = iconSprite.getY() - iconSprite.getOriginY() + iconSprite.getHeight();
							}

							// Stores the icon sprite's top-left corner: x is the cell x plus the
							// sprite's left edge plus the bounds' x. y is the cell y plus the
							// sprite's top, minus the bounds' y and height, plus the page
							// control's y.
							positions[i].set(pos[0] + spriteLeftX + appRectangle.x, pos[1] + spriteTopY - appRectangle.y - appRectangle.height + pageControl.getY());
							break;

						}else if(channelName instanceof FolderIcon){
							Sprite iconSprite = ((FolderIcon) channelName).getBackgroundNode();
							if(iconSprite != null){

								// When the folder background ignores its anchor point, its left
								// edge is taken as 0 and the text height is not added to its top.
								if(iconSprite.isIgnoreAnchorPointForPosition()){
									spriteLeftX = 0;
									spriteTopY = iconSprite.getY() + iconSprite.getHeight();

								} else {
									spriteLeftX = iconSprite.getX() - iconSprite.getOriginX();
									spriteTopY = iconSprite.getY() - iconSprite.getOriginY() + iconSprite.getHeight() + textRectangle.height;

								}
							}
							positions[i].set(pos[0] + spriteLeftX + appRectangle.x, pos[1] + spriteTopY - appRectangle.y - appRectangle.height + pageControl.getY());

						}
						break;

					}//end of if
				}//end of if
			}
		}
	}

	/**
	 * 刷新
	 * 更新位置
	 */
	protected void refresh(){
		this.updatePositions();
	}

	protected void onPageScrollStart(PageControl pageControl) {
		this.setActive(false);
	}

	public void onPageScrolled(PageControl pageControl, float position) {
	}

	public void onScrollEnd() {
	}

	protected void onPageChanged(PageControl pageControl, int i) {
		//获取当前页面
		this.cellLayout = (CellLayout3) pageControl.getPage(i);

		//重新加载数据
		refresh();

		//设置当前主体的活动状态为true
		this.setActive(true);
	}

	public void onScreenRefresh(){
		/**
		 * 重新获取Icon位置信息等
		 */
		refresh();
	}


	/**
	 * Returns true, so this view consumes the touch even when no particle is found.
	 */
	public boolean onTouchDown(InputView view, TouchEvent event) {
		/**
		 * set the particle to dragged, the position of the particle should set to current touched position
		 */
		touchedParticle = findParticle(event.getStageX(), event.getStageY(), particles);
		return true;
	}

	public void onTouchMove(InputView view, TouchEvent event) {
		/**
		 * update dragged particle position to current touched position
		 */
		if(touchedParticle != null){
			touchedParticle.setPosition(event.getStageX(), event.getStageY());
		}
	}

	public void onTouchUp(InputView view, TouchEvent event) {
		/**
		 * stop the dragged particle
		 * if no particle is dragged, do nothing.
		 */
		if(touchedParticle != null) {
			// A released particle stops emitting; it is not removed from the list.
			touchedParticle.stopEmitting();
		}
		touchedParticle = null;
	}

	/**
	 * 用于所有支持touch获取粒子的天气效果，默认返回null
	 */
	public ParticleEmitter findParticle(float x, float y, ArrayList<ParticleEmitter> particles){

		return null;

	}

	/**
	 * 将可能的图层附加到pageControl上
	 */
	public void attachLayers(){
		//已经存在的就从原来的父类中剔除
		if(this.bgLayer.getParentNode() != null){
			// Layers that already have a parent are detached without cleanup, so the same layer
			// objects can be added again below.
			this.bgLayer.removeFromParentAndCleanup(false);
		}

		if(this.iconLayer.getParentNode() != null){
			this.iconLayer.removeFromParentAndCleanup(false);
		}

		if(this.frontLayer.getParentNode() != null){
			this.frontLayer.removeFromParentAndCleanup(false);
		}

		//将layer作为子类添加到pageControl上
		pageControl.addChild(bgLayer);
		// The layers get z orders -2, 0 and 1 among the page control's children. Each is moved
		// down by the page control's y, which cancels that offset, so layer coordinates line up
		// with the page control's parent.
		bgLayer.setZOrder(-2);
		bgLayer.setPosition(0, -pageControl.getY());

		pageControl.addChild(iconLayer);
		iconLayer.setZOrder(0);
		iconLayer.setPosition(0, -pageControl.getY());

		pageControl.addChild(frontLayer);
		frontLayer.setZOrder(1);
		frontLayer.setPosition(0, -pageControl.getY());

	}

	@Override
	public void setVisible(boolean visible){
		// Hiding always takes effect. Showing takes effect only for SnowWeatherTheme instances or
		// while the current animation is still running, so a finished or missing animation keeps
		// the layers hidden.
		if(!visible || this instanceof SnowWeatherTheme || (animation != null && !animation.isDone())) {
			super.setVisible(visible);
			bgLayer.setVisible(visible);
			iconLayer.setVisible(visible);
			frontLayer.setVisible(visible);
		}
	}

	@Override
	public void setOpacity(float opacity){
		super.setOpacity(opacity);
		bgLayer.setOpacity(opacity);
		iconLayer.setOpacity(opacity);
		frontLayer.setOpacity(opacity);
	}

	@Override
	public Action runAction(Action action){
		// Actions and tag-based stops go to the background layer, not to this view.
		return bgLayer.runAction(action);
	}

	@Override
	public void stopActionByTag(int tag){
		bgLayer.stopActionByTag(tag);
	}

	/**
	 * 用于存储cloud节点属性的对象
	 */
	protected class CloudProperty {
		//配置文件里的固有属性
		public float entryTime;
		public float exitTime;
		public float srcX;
		public float srcY;
		public float dstX;
		public float dstY;
		public float width;
		public float height;
		public float alpha;
		public String name;
		public String resName;

		//缓存属性
		public float deltaX;
		public float deltaY;
		public float duration;
		public float velocityX;
		public float velocityY;
		public ArrayList<Vector2> sprites = new ArrayList<Vector2>();
		public ArrayList<Float> values = new ArrayList<Float>();
	}

	/*
	 * 表示一个精灵槽
	 */
	protected class SpriteSlot {
		public ArrayList<Sprite> sprites = new ArrayList<Sprite>();
		
		public SpriteSlot() {}
		public boolean tryAddSprite(Sprite sprite) {
			Vector3 newPos = sprite.getPosition();
			// A slot holds at most 5 sprites. A sprite is rejected when its y coordinate is within
			// 10 of a sprite already in the slot.
			if (sprites.size() >= 5) return false;
			for(Sprite tmp : sprites){
				Vector3 tmpPos = tmp.getPosition();
				// Example: with a sprite at y 100 already held, a new sprite at y 108 is rejected,
				// while one at y 112 is accepted if the slot holds fewer than 5 sprites.
				if (Math.abs(newPos.y - tmpPos.y) < 10) {
					return false;
				}
			}
			sprites.add(sprite);
			return true;
		}
		public void removeSprite(Sprite sprite) {
			sprites.remove(sprite);
		}
		public void disposeAll() {
			for(Sprite sprite : sprites){
				sprite.dispose();
			}
			sprites.clear();
		}
	}
}
