package com.milarix.launcherframework.views.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.android.launcher.sdk10.CellLayout;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherWidgetInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetHostView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.nodes.AppWidgetTouchNode;
import com.milarix.launcherframework.resources.theme.ThemeResourceLoader;
import com.milarix.launcherframework.utils.GridUtils;
import com.milarix.launcherframework.views.ExpandableCellLayout;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.MoveTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

/**
 * Widget Auto adjust the size of control components, rely on appWidgetInfo
 * node.resizeMode property information.
 * 根据widget size 不同的等级，resize。
 */
public class WidgetResizeFrame extends InputView {

	/**
	 * Frame is sized from the cell and later from the widget as shown, plus borderWidth on each side.
	 */
	final int frameMinSize = 150;

	/**
	 * Margin around the widget border of the resize interface, in dp
	 */
	final int resizeMargin = 24;

	/** Resize border is triggered by the time the allowable point error */
	final float zeroOffset = 0.0f;

	/**
	 * Resize the threshold when the value reaches the threshold point, you need
	 * to trigger the resize action
	 * 峰值 0.66
	 */
	final float spanThreshold = 0.66f;

	/**
	 * Handle sprites are created with separate regions so each can be moved and faded on its own.
	 */
	private final float unitScale = 1.0f;

	/**
	 * Frame sprite
	 */
	private NinePatchSprite frame;

	/**
	 * Left size resize handle sprite
	 */
	private Sprite leftHandle;

	/**
	 * right size resize handle sprite
	 */
	private Sprite rightHandle;

	/**
	 * Bottom size resize handle sprite
	 */
	private Sprite bottomHandle;

	/**
	 * Top size resize handle sprite
	 */
	private Sprite topHandle;

	/** Frame width */
	private float frameWidth;
	private float frameHeight;

	/** Frame x,y */
	private float frameX;
	private float frameY;

	/** Widget padding left ,right ,top ,bottom */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;

	/** Drag border for sprite properties */
	private float startWidth;
	private float startHeight;

	private float startX;
	private float startY;

	/**
	 * resizing mode of widget
	 */
	private int resizeMode;

	/** The left border to modify the state */
	private boolean leftActive;
	/** The right border to modify the state */
	private boolean rightActive;
	/** The top border to modify the state */
	private boolean topActive;
	/** The bottom border to modify the state */
	private boolean bottomActive;

	/**
	 * Execute resize, clampDelta() trims the delta <br>
	 * clamped drag sprite pixel
	 */
	private float clampedDeltaX;
	private float clampedDeltaY;

	/**
	 * The number of horizontal and vertical spans for current widget <br>
	 * clamped spans number
	 */
	private int spanDeltaX;
	private int spanDeltaY;

	/** The size margin area, used for widget hit detection */
	private int borderWidth;
	private int hitAreaSize;

	/** Indicate the maximum spans that could be changed */
	private int[] spanLimits = new int[4];

	private Context context;

	private PendingItemInfo itemInfo;
	/** Widget view */
	private LauncherAppWidgetHostView widgetView;

	private ExpandableCellLayout cellLayout;
	private CellItem cell;

	private int screenWidth;
	private int screenHeight;

	private int minSpanX;
	private int minSpanY;

	private int[] cellPosition;

	public WidgetResizeFrame(Context context, PendingItemInfo itemInfo, LauncherAppWidgetHostView widgetView,
			CellLayout3 cellLayout, CellItem cell) {

		super();
		enableTouch();

		// Attr
		this.context = context;
		this.itemInfo = itemInfo;
		this.widgetView = widgetView;
		// The cast requires the layout passed in to be an ExpandableCellLayout, or a
		// ClassCastException is thrown here.
		this.cellLayout = (ExpandableCellLayout) cellLayout;
		this.cell = cell;

		this.frameWidth = cell.getWidth();
		this.frameHeight = cell.getHeight();

		// resize mode
		try {
			// If the resizeMode field is missing on this platform, resizeMode stays 0, and no
			// handles are added or activated.
			this.resizeMode = widgetView.getAppWidgetInfo().resizeMode;
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
		}

		// layout
		this.screenWidth = Gdx.graphics.getWidth();
		this.screenHeight = Gdx.graphics.getHeight();
		this.setSize(screenWidth, screenHeight);

		// min x,y
		AppWidgetProviderInfo info = widgetView.getAppWidgetInfo();
		// result[0] and result[1] are the smallest horizontal and vertical spans the widget may
		// shrink to; span changes clamp against them.
		int[] result = ((Launcher) UIAndroidHelper.getActivityContext()).getMinSpanForWidget(info, null);
		this.minSpanX = result[0];
		this.minSpanY = result[1];

		// cell#x,y
		cellPosition = GridUtils.getCellPosition(context, cell.cellX, cell.cellY);

		// create frame
		this.createFrame();
	}

	private void createFrame() {

		String configFile = "lq_widget_resize_frame.xml";
		XmlReader.Element root = ThemeResourceLoader.loadIconConfig(configFile);

		String atlasPath = root.getAttribute("atlas");
		String widgetResizeFrameHolo = root.getAttribute("widget_resize_frame_holo");
		TextureRegion widgetResizeFrameHoloRegion = ThemeResourceLoader.loadTexture(atlasPath, widgetResizeFrameHolo);

		String widgetResizeHandle = root.getAttribute("widget_resize_handle");
		TextureRegion widgetResizeHandleLeftRegion = ThemeResourceLoader.loadTexture(atlasPath, widgetResizeHandle);
		TextureRegion widgetResizeHandleRightRegion = ThemeResourceLoader.loadTexture(atlasPath, widgetResizeHandle);
		TextureRegion widgetResizeHandleBottomRegion = ThemeResourceLoader.loadTexture(atlasPath, widgetResizeHandle);
		TextureRegion widgetResizeHandleTopRegion = ThemeResourceLoader.loadTexture(atlasPath, widgetResizeHandle);

		// The 25-pixel insets keep the corners unscaled when the frame is resized.
		this.frame = new NinePatchSprite(widgetResizeFrameHoloRegion, 25, 25, 25, 25);
		this.leftHandle = new Sprite(widgetResizeHandleLeftRegion);
		this.rightHandle = new Sprite(widgetResizeHandleRightRegion);
		this.bottomHandle = new Sprite(widgetResizeHandleBottomRegion);
		this.topHandle = new Sprite(widgetResizeHandleTopRegion);

		// attachFrame runs before layoutFrame sets frameX and frameY, so the frame starts at 0,0
		// until a later sync moves it.
		this.attachFrame();
		this.layoutFrame();
	}

	/**
	 * 重新计算 framex,framey
	 */
	private void layoutFrame() {

		// Update border info
		float dpi = context.getResources().getDisplayMetrics().density;
		// Converts the 24dp margin to pixels, rounding up; for example, density 2.0 gives 48 px,
		// and hitAreaSize becomes 96.
		this.borderWidth = (int) Math.ceil(resizeMargin * dpi);
		this.hitAreaSize = borderWidth * 2;

		float handleHalfSize = leftHandle.getWidth() / 2;

		// Use resizeMode choose handlers
		if (resizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
			leftHandle.setPosition((frameX + handleHalfSize), (frameY + frameHeight / 2));
			addChild(leftHandle);
			rightHandle.setPosition((frameX + frameWidth) - handleHalfSize, (frameY + frameHeight / 2));
			addChild(rightHandle);
		} else if (resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
			topHandle.setPosition((frameX + frameWidth / 2), frameY + frameHeight - handleHalfSize);
			addChild(topHandle);
			bottomHandle.setPosition((frameX + frameWidth / 2), frameY + handleHalfSize);
			addChild(bottomHandle);
		} else if (resizeMode == AppWidgetProviderInfo.RESIZE_BOTH) {
			leftHandle.setPosition((frameX + handleHalfSize), (frameY + frameHeight / 2));
			addChild(leftHandle);
			rightHandle.setPosition((frameX + frameWidth) - handleHalfSize, (frameY + frameHeight / 2));
			addChild(rightHandle);
			topHandle.setPosition((frameX + frameWidth / 2), frameY + frameHeight - handleHalfSize);
			addChild(topHandle);
			bottomHandle.setPosition((frameX + frameWidth / 2), frameY + handleHalfSize);
			addChild(bottomHandle);
		}

		Rect p = new Rect(0, 0, 0, 0);
		// Default widget padding is only queried on API 15 and later; earlier versions use zero
		// padding.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			p = AppWidgetHostView.getDefaultPaddingForWidget(context, widgetView.getAppWidgetInfo().provider, null);
		}
		paddingLeft = p.left;
		paddingTop = p.top;
		paddingRight = p.right;
		paddingBottom = p.bottom;

		// Update framex,framey
		int leftPadding = cellLayout.getOffsetX();
		int bottomPadding = cellLayout.getOffsetY();
		// The frame starts one border width outside the cell, shifted by the layout's offset and
		// the widget's own padding.
		frameX = cellPosition[0] - borderWidth + leftPadding + paddingLeft;
		frameY = cellPosition[1] - borderWidth + bottomPadding + paddingBottom;
	}

	protected void attachFrame() {

		if (frame != null) {
			// re-setting attr
			frame.setName(("widget_resize_frame_holo" + "_sprite"));
			frame.ignoreAnchorPointForPosition(true);
			frame.setSize(frameWidth, frameHeight);
			frame.setPosition(frameX, frameY);

			this.addChild(frame, -1);
		}
	}

	/**
	 * Only a point on a border that hitTestBorders takes is the frame's; any other goes on to the
	 * home screen under it (a touch there clears the frames), so a long press picks up the widget.
	 */
	@Override
	protected InputView hitSelf(float x, float y, boolean touchable) {
		float dx = x - frameX;
		float dy = getFrameBottom() - y;
		boolean horizontal = (resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0
				&& (dx < hitAreaSize || dx > frameWidth - hitAreaSize);
		boolean vertical = (resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0
				&& (dy < hitAreaSize || dy > frameHeight - hitAreaSize);
		return dx >= 0 && dx < frameWidth && dy > 0 && dy <= frameHeight && (horizontal || vertical) ? this : null;
	}

	/**
	 * deltaX and deltaY are the touch point relative to the frame. This records the drag start
	 * state, resets the span counters and refreshes spanLimits. It returns true only if the touch
	 * lies within hitAreaSize of a resizable edge.
	 */
	public boolean hitTestBorders(float deltaX, float deltaY) {

		boolean canResizeHorizontal = (resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
		boolean canResizeVertical = (resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;
		// Both left and right can be true on a narrow frame; clampDelta and applySpanChange give
		// left precedence.
		leftActive = (deltaX < hitAreaSize) && canResizeHorizontal; // 是否触碰了左边界
		rightActive = (deltaX > (frameWidth - hitAreaSize)) && canResizeHorizontal; // 是否触碰了右边界
		topActive = (deltaY < hitAreaSize) && canResizeVertical; // 顶边
		bottomActive = (deltaY > (frameHeight - hitAreaSize)) && canResizeVertical; // 底边

		// 判断Resize是否触发
		boolean anyBordersActive = leftActive || rightActive || topActive || bottomActive;

		// Store drag init status
		startWidth = frameWidth;
		startHeight = frameHeight;
		startX = frameX;
		startY = frameY;

		spanDeltaX = 0;
		spanDeltaY = 0;

		// Show the appropriate drag bar (the opacity)
		if (anyBordersActive) {
			// Only the grabbed handles stay visible while dragging; syncFromCell restores all of
			// them to opaque.
			leftHandle.setOpacity(leftActive ? 1 : 0);
			rightHandle.setOpacity(rightActive ? 1 : 0);
			topHandle.setOpacity(topActive ? 1 : 0);
			bottomHandle.setOpacity(bottomActive ? 1 : 0);
		}

		// Calculate available grid
		cellLayout.calculateExpandability(widgetView, spanLimits);

		return anyBordersActive;
	}

	/**
	 * For executing resize, limit the maximum amount of drag
	 * 
	 * @param deltaX
	 * @param deltaY
	 */
	public void clampDelta(float deltaX, float deltaY) {

		if (leftActive) {
			// 剪切坐标点
			clampedDeltaX = Math.max(-startX, deltaX);
			// The frame can never shrink below two hit areas wide, and cannot move past the left
			// screen edge.
			clampedDeltaX = Math.min((startWidth - hitAreaSize * 2), clampedDeltaX);

		} else if (rightActive) {

			// Growth to the right is limited to the space left before the screen's right edge.
			clampedDeltaX = Math.min((screenWidth - (startX + startWidth)), deltaX);
			clampedDeltaX = Math.max((-startWidth + hitAreaSize * 2), clampedDeltaX);
		}

		if (topActive) {

			// The top bound uses screenHeight, so Y grows upward here. The bottom edge moves down
			// by at most startY.
			clampedDeltaY = Math.max(-(screenHeight - (startY + startHeight)), deltaY);
			clampedDeltaY = Math.min((startHeight - hitAreaSize * 2), clampedDeltaY);

		} else if (bottomActive) {

			clampedDeltaY = Math.min(startY, deltaY);
			clampedDeltaY = Math.max((-startHeight + hitAreaSize * 2), clampedDeltaY);
		}

	}

	/**
	 * Border executing drag, drag to the border of the world to modify the Node
	 * state at the same time
	 * 
	 * @param deltaX
	 * @param deltaY
	 */
	public void dragBorder(float deltaX, float deltaY) {

		clampDelta(deltaX, deltaY);
		applySpanChange();
		applyDelta(false);
	}

	/**
	 * 重新应用span
	 */
	private void applySpanChange() {

		// The cell pitch as shown
		float[] origin = cellLayout.convertToWorldSpace(0, 0);
		float[] pitch = cellLayout.convertToWorldSpace(cellLayout.getCellWidth() + cellLayout.getWidthGap(),
				cellLayout.getCellHeight() + cellLayout.getHeightGap());
		float hCell = pitch[0] - origin[0];
		float vCell = pitch[1] - origin[1];
		// The count is cumulative: spans already applied during this drag are subtracted. For
		// example, with a 100 px cell plus gap, a 150 px drag after 1 applied span gives 0.5, so
		// no change yet.
		float hSpanIncF = 1.0f * clampedDeltaX / hCell - spanDeltaX;
		float vSpanIncF = 1.0f * clampedDeltaY / vCell - spanDeltaY;

		int hSpanInc = 0;
		int vSpanInc = 0;
		int cellXInc = 0;
		int cellYInc = 0;

		// Execute span changing
		if (Math.abs(hSpanIncF) > spanThreshold) {
			hSpanInc = Math.round(hSpanIncF);
		}

		if (Math.abs(vSpanIncF) > spanThreshold) {
			vSpanInc = Math.round(vSpanIncF);
		}

		if (hSpanInc != 0 || vSpanInc != 0) {
			// The old cells are freed before the resize and re-marked after the new spans are set,
			// so the widget does not block itself.
			cellLayout.markCellsAsUnoccupied(cell);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) this.widgetView.getLayoutParams();

			if (leftActive) { // Left handle

				// Dragging the left edge moves cellX by the opposite of the span change, limited
				// by free columns (spanLimits[0]) and the minimum span.
				cellXInc = Math.max(-spanLimits[0], hSpanInc);
				cellXInc = Math.min((lp.cellHSpan - minSpanX), cellXInc);
				hSpanInc *= -1;
				hSpanInc = Math.min(spanLimits[0], hSpanInc);
				hSpanInc = Math.max(-(lp.cellHSpan - minSpanX), hSpanInc);
				spanDeltaX -= hSpanInc;

			} else if (rightActive) { // Right handle

				hSpanInc = Math.min(spanLimits[2], hSpanInc);
				hSpanInc = Math.max(-(lp.cellHSpan - minSpanX), hSpanInc);
				spanDeltaX += hSpanInc;
			}

			if (topActive) { // Top handle

				vSpanInc *= -1;
				vSpanInc = Math.min(spanLimits[3], vSpanInc);
				vSpanInc = Math.max(-(lp.cellVSpan - minSpanY), vSpanInc);
				spanDeltaY -= vSpanInc;

			} else if (bottomActive) { // Bottom handle

				vSpanInc *= -1;
				// The bottom edge moves cellY, using spanLimits[1] and minSpanY; the top edge
				// changes only the vertical span.
				cellYInc = Math.max(-spanLimits[1], vSpanInc);
				cellYInc = Math.min((lp.cellVSpan - minSpanY), cellYInc);
				vSpanInc *= -1;
				vSpanInc = Math.min(spanLimits[1], vSpanInc);
				vSpanInc = Math.max(-(lp.cellVSpan - minSpanY), vSpanInc);
				spanDeltaY += vSpanInc;
			}

			if (leftActive || rightActive) { // needs to adjust size
				// and position.
				lp.cellHSpan += hSpanInc;
				lp.cellX += cellXInc;
			}

			if (topActive || bottomActive) {
				lp.cellVSpan += vSpanInc;
				lp.cellY += cellYInc;
			}

			// Keep the cell node in sync with the widget layout params
			cell.hSpan = lp.cellHSpan;
			cell.vSpan = lp.cellVSpan;
			cell.cellX = lp.cellX;
			cell.cellY = lp.cellY;

			// Limits are recalculated against the new position, so later steps of the same drag
			// use the updated free space.
			cellLayout.calculateExpandability(widgetView, spanLimits);
			cellLayout.markCellsAsOccupied(cell);

			// update item info and refresh the cell on the UI thread
			UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

				@Override
				public void run() {
					saveWidgetSpan();
					refreshCell();
				}
			});

		}
	}

	/**
	 * 执行resize,针对view的情况
	 * 
	 * @param deltaX
	 * @param deltaY
	 */
	public void commitResize(float deltaX, float deltaY) {
		// Applies the last drag step, then saves the final cell position and spans to the
		// database.
		dragBorder(deltaX, deltaY);

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) this.widgetView.getLayoutParams();

		// Save info into db
		LauncherModel.updateItemCellAndSpan(context, itemInfo, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);

		// update item info, resync the frame and refresh the cell on the UI thread
		UIAndroidHelper.runOnAndroidUiThread(new Runnable() {

			@Override
			public void run() {
				saveWidgetSpan();
				syncFromCell(true);
				refreshCell();
			}
		});
	}

	/**
	 * Rebuilds the frame around the widget's node as it is shown (the workspace may stand scaled).
	 * The frame is clipped to stay within 0 and screenHeight vertically. The updateUi argument is
	 * not used; the layout is always applied without animation.
	 */
	public void syncFromCell(boolean updateUi) {

		float[] low = cell.convertToWorldSpace(0, 0);
		float[] high = cell.convertToWorldSpace(cell.getWidth(), cell.getHeight());

		int newFrameWidth = (int) (high[0] - low[0]) + borderWidth * 2;
		int newFrameHeight = (int) (high[1] - low[1]) + borderWidth * 2;

		float newFrameX = low[0] - borderWidth;
		float newFrameY = low[1] - borderWidth;

		if (newFrameY < 0) {
			newFrameHeight -= -newFrameY;
			newFrameY = 0;
		}

		// Clamp frame height to the screen
		if (newFrameY + newFrameHeight > screenHeight) {
			newFrameHeight -= newFrameY + newFrameHeight - screenHeight;
		}

		leftHandle.setOpacity(1);
		rightHandle.setOpacity(1);
		topHandle.setOpacity(1);
		bottomHandle.setOpacity(1);

		frameWidth = newFrameWidth;
		frameX = newFrameX;
		frameHeight = newFrameHeight;
		frameY = newFrameY;

		updateFrameLayout(false);

	}

	private void updateFrameLayout(boolean updateUi) {

		float handleHalfSize = leftHandle.getWidth() / 2;

		if (updateUi) {

			MoveTo frameChild1 = MoveTo.create4(1, frameX, frameY);
			// ScaleBy multiplies the current scale, and onActionStop then also sets the absolute
			// size, so the final size does not depend on the animation's result.
			ScaleBy frameChild2 = ScaleBy.scaleBy(1, frameWidth / frame.getWidth(), frameHeight / frame.getHeight());
			Spawn frameActionN = Spawn.spawn(frameChild1, frameChild2);

			frameActionN.addListener(new Action.NoOpActionListener() {

				@Override
				public void onActionUpdate(Action action, float delta) {
				}

				@Override
				public void onActionStart(Action action) {
				}

				@Override
				public void onActionStop(Action action) {
					// after resize action ,need refresh
					frame.setSize(frameWidth, frameHeight);
					frame.setPosition(frameX, frameY);

				}
			});

			frame.runAction(frameActionN);

			MoveTo leftChild = MoveTo.create4(1, (frameX + handleHalfSize), (frameY + frameHeight / 2));
			leftHandle.runAction(leftChild);

			MoveTo rightChild = MoveTo.create4(1, (frameX + frameWidth) - handleHalfSize, (frameY + frameHeight / 2));
			rightHandle.runAction(rightChild);

			MoveTo topChild = MoveTo.create4(1, (frameX + frameWidth / 2), frameY + frameHeight - handleHalfSize);
			topHandle.runAction(topChild);

			MoveTo bottomChild = MoveTo.create4(1, (frameX + frameWidth / 2), frameY + handleHalfSize);
			bottomHandle.runAction(bottomChild);

		} else { // Without animation

			frame.setSize(frameWidth, frameHeight);
			frame.setPosition(frameX, frameY);

			leftHandle.setPosition((frameX + handleHalfSize), (frameY + frameHeight / 2));
			rightHandle.setPosition((frameX + frameWidth) - handleHalfSize, (frameY + frameHeight / 2));
			topHandle.setPosition((frameX + frameWidth / 2), frameY + frameHeight - handleHalfSize);
			bottomHandle.setPosition((frameX + frameWidth / 2), frameY + handleHalfSize);
		}

		// rendering
		Gdx.graphics.requestRendering();

	}

	/**
	 * The frame is moved relative to the drag start values, not the last frame, so repeated calls
	 * with the same delta give the same result.
	 */
	private void applyDelta(boolean animate) {

		// Check the updated dimensions of the frame
		if (leftActive) {

			frameWidth = startWidth - clampedDeltaX;
			frameX = startX + clampedDeltaX;
		} else if (rightActive) {

			frameWidth = startWidth + clampedDeltaX;

		}

		if (topActive) {

			frameHeight = startHeight - clampedDeltaY;

		} else if (bottomActive) {

			frameHeight = startHeight + clampedDeltaY;
			// When dragging the bottom edge, the frame grows downward: the height increases and
			// frameY drops by the same amount.
			frameY = startY - clampedDeltaY;
		}
		
		updateFrameLayout(animate);
	}

	private void saveWidgetSpan() {
		// Assumes the cell is an AppWidgetTouchNode holding a LauncherWidgetInfo; other cell types
		// fail here.
		AppWidgetTouchNode appWidgetTouchNode = (AppWidgetTouchNode) cell;
		LauncherWidgetInfo launcherWidgetInfo = (LauncherWidgetInfo) appWidgetTouchNode.getItemInfo();

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) this.widgetView.getLayoutParams();

		launcherWidgetInfo.spanX = lp.cellHSpan;
		launcherWidgetInfo.spanY = lp.cellVSpan;
		launcherWidgetInfo.cellX = lp.cellX;
		launcherWidgetInfo.cellY = lp.cellY;

		Launcher launcher = (Launcher) UIAndroidHelper.getActivityContext();
		if (launcher != null) {
			launcherWidgetInfo.updateWidgetSize(launcher);
		}
		this.widgetView.requestLayout();
	}

	/**
	 * 重新排列好布局，重绘
	 */
	private void refreshCell() {

		// Pending cell animations are stopped so layoutChild places the cell directly at its new
		// span.
		cell.stopAllActions(); // 停掉resize后的action，直接排列处理。
		boolean enableLayout = cell.layoutEnabled;
		// Layout is turned on just for this call, then the previous setting is restored.
		cell.setLayoutEnabled(true);

		cellLayout.layoutChild((Node) cell);

		cell.setLayoutEnabled(enableLayout);
	}

	public float getFrameWidth() {
		return frameWidth;
	}

	public float getFrameX() {
		return frameX;
	}

	public float getFrameY() {
		return frameY;
	}

	public float getFrameBottom() {
		return frameY + frameHeight;
	}

}
