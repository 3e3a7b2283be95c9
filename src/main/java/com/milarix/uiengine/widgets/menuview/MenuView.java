/*
 * Container that accepts only MenuItem children and turns touch input into item selection and
 * activation. The state field is 0 when idle and 1 while a press is tracked. Touch down selects
 * the item under the point found by findItemAt, drags move the selection between items, and touch
 * up deselects then activates the current item, while cancel and onExit only deselect. layoutItems
 * places the children in rows whose column counts the caller supplies.
 */
package com.milarix.uiengine.widgets.menuview;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.events.TouchCallback;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;

/**
 * 一个菜单显示类. 只接受菜单项作为子节点.
 */
public class MenuView extends InputView implements TouchCallback {

	public interface ItemActivationListener{
		void onItemActivated(MenuItem btn);
	}
	
	protected boolean touchEnabled;
	// 0: idle, 1: tracking a touch on an item
	protected int state;

	protected MenuItem pressedItem;

	public MenuView() {
		super();
		
		setItems(null);
	}

	@Override
	public void dispose() {
		pressedItem = null;
		super.dispose();
	}
	
	@Override
	public void onExit() {
		// Leaving the scene mid-press drops the selection without activating anything and returns
		// to idle.
		if (state == 1) {
			if (pressedItem != null) {
				pressedItem.deselect();
				pressedItem = null;
			}
			state = 0;
		}
		super.onExit();
	}

	@Override
	public void addChild(Node child, int zOrder, String name) {
		if (child == null || !(child instanceof MenuItem))
			throw new UIException("Menu only supports MenuItem objects as children");

		super.addChild(child, zOrder, name);
	}

	@Override
	public void removeChild(Node child, boolean cleanup) {
		if (child == null || !(child instanceof MenuItem))
			throw new RuntimeException("Menu only supports MenuItem objects as children");

		// Forgets the tracked child so that a later drag or release cannot reach a removed item.
		if (pressedItem == child)
			pressedItem = null;

		super.removeChild(child, cleanup);
	}

	@Override
	public boolean handleTouchDown(InputView target, TouchEvent event) {
		// Tracking starts only from idle and only when an item is hit; otherwise the method
		// reports false.
		if (touchEnabled && state == 0) {
			pressedItem = findItemAt(event.getStageX(), event.getStageY());

			if (pressedItem != null) {
				state = 1;
				pressedItem.select();
				
				return true;
			}
		}
		
		return false;
	}
	@Override
	public void handleTouchDragged(InputView target, TouchEvent event) {
		if (state == 1) {
			MenuItem currentItem = findItemAt(event.getStageX(), event.getStageY());

			// Dragging off every item leaves pressedItem null, so releasing there activates
			// nothing; dragging back onto an item reselects it.
			if (currentItem != pressedItem) {
				if (pressedItem != null) {
					pressedItem.deselect();
				}

				pressedItem = currentItem;

				if (pressedItem != null) {
					pressedItem.select();
				}
			}
		}
	}
	@Override
	public void handleTouchUp(InputView target, TouchEvent event) {
		if (state == 1) {
			if (pressedItem != null) {
				// Deselecting first means the item is back in its normal look when its listener
				// runs.
				pressedItem.deselect();
				pressedItem.activate();
			}

			state = 0;
		}
	}
	@Override
	public void handleTouchCancelled(InputView target, TouchEvent event) {
		if (state == 1) {
			if (pressedItem != null)
				pressedItem.deselect();

			state = 0;
		}
	}

	/**
	 * Each entry of columns is the item count of one row, taken in child order: {2, 1} with three
	 * children puts two items in the first row and one in the second. Slots in a row are spaced by
	 * the view width divided by that row's count.
	 */
	public void layoutItems(int[] columns, float padding) {
		int row = 0;
		int rowColumns = 0;
		int columns_occupied = 0;
		float height;
		float x = 0;
		float y;
		float rowHeight = 0;
		float columnWidth = 0;

		// Calculate menu height by enumerating number of rows
		height = -padding;
		// Starting height at minus padding cancels the padding after the last row: rows 40 and 30
		// tall with padding 10 give -10 + 50 + 40 = 80.
		if (mChildren != null && mChildren.size() > 0) {
			for (Node node : mChildren) {
				// More children than the rows can hold fails here; a partly filled last row fails
				// after this loop.
				if (row >= columns.length)
					throw new UIException("");

				rowColumns = columns[row];
				if (rowColumns == 0)
					throw new UIException("Can not have zero columns on a row");

				float child_height = node.getHeight();
				rowHeight = rowHeight >= child_height ? rowHeight : child_height;

				++columns_occupied;
				if (columns_occupied >= rowColumns) {
					height += rowHeight + padding;

					columns_occupied = 0;
					rowHeight = 0;
					++row;
				}
			}
		}

		// check if too many menu items for the amount of rows/columns
		if (columns_occupied != 0)
			throw new UIException("Too many rows/columns for available menu items");

		row = 0;
		rowHeight = 0;
		rowColumns = 0;
		// Second pass: y starts at the total height and drops by each row's tallest child plus
		// padding once the row is full.
		y = height;

		// Update current rows and columns and calculate column and row width
		if (mChildren != null && mChildren.size() > 0) {
			for (Node node : mChildren) {
				if (rowColumns == 0) {
					rowColumns = columns[row];

					float width = getWidth();
					columnWidth = width / (rowColumns + 0);

					x = (float) (columnWidth);
				}

				float child_height = node.getHeight();
				rowHeight = rowHeight >= child_height ? rowHeight : child_height;

				node.setPosition(x - node.getWidth() / 2, y - node.getHeight() / 2);
				
				x += columnWidth;
				
				++columns_occupied;
				if (columns_occupied >= rowColumns) {
					y -= rowHeight + padding;
					columns_occupied = 0;
					rowColumns = 0;
					rowHeight = 0;
					++row;
				}
			}
		}
	}

	/**
	 * Returns the first visible, enabled child whose bounding box holds the point after that
	 * child's convertParentToNodeSpace, or null. The pooled vector and rectangle go back to the
	 * pool before returning.
	 */
	public MenuItem findItemAt(float x, float y) {
		MenuItem retval = null;
		if (mChildren != null && mChildren.size() > 0) {
			Vector2 point = Pools.obtain(Vector2.class);
			Rectangle rect = Pools.obtain(Rectangle.class);
			
			for (Node child: mChildren) {
				MenuItem item = (MenuItem) child;
				if(!item.isVisible() || !item.isEnabled()) {
					continue;
				}
				
				item.convertParentToNodeSpace(point.set(x, y));
				item.getBoundingBox(rect);
				
				if (rect.contains(point.x, point.y)) {
					retval = item;
					break;
				}
			}
			
			Pools.free(point);
			Pools.free(rect);
		}
		
		return retval;
	}

	protected void setItems(ArrayList<MenuItem> items) {
		this.touchEnabled = true;
		this.state = 0;
		this.pressedItem = null;
		
		enableTouch();
		setOnTouchListener(this);
		
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				addChild(items.get(i), i);
			}
		}
	}
}
