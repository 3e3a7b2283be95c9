/*
 * Animates the switch between two CellLayout3 pages by moving each cell on its own. update picks
 * one of three helpers by |time| (spreadCells, rotateCells or shrinkCells), and each helper walks
 * a page's CellLayout2 container cell by cell, recomputing the cell's grid point with cellToPoint
 * and setting a position plus a 3D transform. start must run first, since it caches the
 * containers, grid sizes, z-orders, and the width and height that every helper and finish read.
 * The sign of time sets the turn direction. finish puts every cell back on its grid spot, clears
 * the 3D transforms and restores both z-orders.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;

/**
 * Turns a CellLayout3 page into a cylinder: cells gather from the grid onto a cylinder in the first
 * eighth of the time, the cylinder turns in the middle part, and cells settle back onto the grid
 * in the last eighth.
 */
public class BarrelCylinderTransition extends BarrelAction {
	/**
	 * Cell containers of the incoming and outgoing pages; a container stays null when its target
	 * is not a CellLayout3, and then that page's cells are not animated.
	 */
	private CellLayout2 inNode2 = null;
	private CellLayout2 outNode2 = null;
	/**
	 * Set by the first update call after the incoming page is stacked onto the outgoing one;
	 * finish clears it so the next run repeats that step.
	 */
	private boolean started = false;
	private int inCols;
	private int inRows;
	private int inZOrder;
	private int outCols;
	private int outRows;
	private int outZOrder;
	/**
	 * Width and height of the outgoing container, or of the screen when it has none; both pages
	 * use them for the cylinder radius and centre.
	 */
	private float outWidth;
	private float outHeight;
	/**
	 * Alpha floor added above alphaMin in rotateCells; start sets it to 30 percent of the alpha
	 * span.
	 */
	private float offset = 0.0F;

	@Override
	public boolean getScalable() {
		return false;
	}

	@Override
	public boolean getInteractive() {
		return false;
	}

	@Override
	public void start(Node outTarget, Node inTarget) {
		// The same node passed twice is treated as a one-page transition; a null outgoing node
		// returns before super.start, so nothing is set up.
		if (outTarget == inTarget)
			inTarget = null;
		if (outTarget == null)
			return;
		this.outNode2 = null;
		this.inNode2 = null;
		if ((inTarget != null) && ((inTarget instanceof CellLayout3))) {
			this.inNode2 = ((CellLayout3) inTarget).getChildrenContainer();
			this.inCols = ((CellLayout3) inTarget).getCountX();
			this.inRows = ((CellLayout3) inTarget).getCountY();
			this.inZOrder = inTarget.getZOrder();
		}
		if ((outTarget != null) && ((outTarget instanceof CellLayout3))) {
			this.outNode2 = ((CellLayout3) outTarget).getChildrenContainer();
			this.outCols = ((CellLayout3) outTarget).getCountX();
			this.outRows = ((CellLayout3) outTarget).getCountY();
			this.outZOrder = outTarget.getZOrder();
			if (this.outNode2 != null) {
				this.outWidth = this.outNode2.getWidth();
				this.outHeight = this.outNode2.getHeight();
			} else {
				this.outWidth = Gdx.graphics.getWidth();
				this.outHeight = Gdx.graphics.getHeight();
			}
		}

		super.start(outTarget, inTarget);

		// Computed after super.start, and replaces the range held there; e.g. alphaMin 0.2 and
		// alphaMax 1 give offset 0.24 and range 0.56, so offset plus range equals the whole span.
		this.offset = (0.3F * (this.alphaMax - this.alphaMin));
		this.range = (0.7F * (this.alphaMax - this.alphaMin));
	}

	@Override
	public void finish() {
		if (this.outNode2 != null) {
			this.outNode2.disableTransformVisual3D();

			if ((this.outNode2 instanceof CellLayout2)) {
				int[] gridpos = new int[2];
				Vector2 anchor = new Vector2();
				// Targets are computed as in the helpers: the cellToPoint grid point, shifted into
				// container-local coordinates and by the anchor offset, so each cell lands where
				// the layout places it.
				CellLayout3 cellView = (CellLayout3) this.outNode2.getParentNode();
				for (int y = 0; y < this.outRows; ++y) {
					for (int x = 0; x < this.outCols; ++x) {
						Node node = this.outNode2.findCellAt(x, y);
						if (node == null)
							continue;

						cellView.cellToPoint(x, y, gridpos);

						node.getAnchorPoint(anchor);
						gridpos[0] = ((int) (gridpos[0]
								- this.outNode2.getX() + node.getWidth()
								* anchor.x));
						gridpos[1] = ((int) (gridpos[1]
								- this.outNode2.getY() + node.getHeight()
								* anchor.y));

						node.setPosition(gridpos[0], gridpos[1]);
						node.disableTransformVisual3D();
						node.setOpacity(1.0F);
					}
				}
			}
		}

		// The incoming page is reset only when it has its own container, so a shared container is
		// not processed twice; its node also goes back to inPosition.
		if ((this.inNode2 != this.outNode2) && (this.inNode2 != null))
			if ((this.inNode2 instanceof CellLayout2)) {
				this.inNode2.disableTransformVisual3D();

				this.inNode.setPosition(this.inPosition);

				int[] gridpos = new int[2];
				Vector2 anchor = new Vector2();
				CellLayout3 cellView = (CellLayout3) this.inNode2.getParentNode();
				for (int y = 0; y < this.inRows; ++y) {
					for (int x = 0; x < this.inCols; ++x) {
						Node node = this.inNode2.findCellAt(x, y);
						if (node == null)
							continue;

						cellView.cellToPoint(x, y, gridpos);

						node.getAnchorPoint(anchor);
						gridpos[0] = ((int) (gridpos[0]
								- this.inNode2.getX() + node.getWidth()
								* anchor.x));
						gridpos[1] = ((int) (gridpos[1]
								- this.inNode2.getY() + node.getHeight()
								* anchor.y));

						node.setPosition(gridpos[0], gridpos[1]);
						node.disableTransformVisual3D();
						node.setOpacity(1.0F);
					}
				}
			}
		// Restores the z-orders that update swaps during the turn.
		if (this.inNode != null)
			this.inNode.setZOrder(this.inZOrder);
		if (this.outNode != null) {
			this.outNode.setZOrder(this.outZOrder);
		}
		// Cleared before super.finish so a later run starts by re-stacking the incoming page.
		this.started = false;
		super.finish();
	}

	@Override
	public void update(float time) {
		// On the first frame the incoming page is placed on the outgoing one, because all cells
		// are laid out around the same centre.
		if (!this.started) {
			if (this.inNode != null) {
				this.inNode
						.setPosition(this.outNode.getX(), this.outNode.getY());
			}
			this.started = true;
		}
		// The first and last eighth move the cells between grid and cylinder;
		// the part in between turns the cylinder.
		if ((Math.abs(time) < 0.125F)) {
			// In the spread phase outgoing cells get alphaMax and incoming cells alphaMin; the
			// shrink phase swaps the two.
			if (this.outNode2 != null) {
				spreadCells(this.outNode2, this.outCols, this.outRows, time,
						this.alphaMax, false);
			}
			if (this.inNode2 != null) {
				spreadCells(this.inNode2, this.inCols, this.inRows, time,
						this.alphaMin, true);
			}
		} else if (Math.abs(time) > 0.875F) {
			if (this.outNode2 != null) {
				shrinkCells(this.outNode2, this.outCols, this.outRows, time,
						this.alphaMin, false);
			}
			if (this.inNode2 != null) {
				shrinkCells(this.inNode2, this.inCols, this.inRows, time,
						this.alphaMax, true);
			}
		} else {
			// Draw order swaps at |time| 0.5, where viewAngle is 0.5 and the cylinder has turned
			// 90 degrees, so the page coming to the front is drawn on top.
			if (Math.abs(time) > 0.5F) {
				if (this.outNode != null) {
					this.outNode.setZOrder(-1);
				}
				if (this.inNode != null) {
					this.inNode.setZOrder(1);
				}
			} else {
				if (this.outNode != null) {
					this.outNode.setZOrder(1);
				}
				if (this.inNode != null) {
					this.inNode.setZOrder(-1);
				}
			}

			if (this.outNode2 != null) {
				rotateCells(this.outNode2, this.outCols, this.outRows, time,
						false);
			}
			if (this.inNode2 != null) {
				rotateCells(this.inNode2, this.inCols, this.inRows, time, true);
			}
		}
		super.update(time);
	}

	private void shrinkCells(Node viewIn, int mCountX, int mCountY,
			float time, float alpha, boolean isBack) {
		float radius = this.outWidth / 2.0F;
		// createRate runs from 0 at |time| 0.875 to 1 at |time| 1 (0.9375 gives 0.5); position and
		// angles blend from the centred, rotated pose at 0 to the plain grid spot at 1.
		float createRate = 8.0F * Math.abs(time) - 7.0F;
		float degreeAmendX = 0.0F;
		float degreeAmendY = 0.0F;
		// Columns are spread over 180 degrees and rows over 120; with 4 columns the step is 45, so
		// column 0 sits at (0 - 1.5) * 45 = -67.5 degrees.
		float mDegreeSpaceX = 180.0F / mCountX;
		float mDegreeSpaceY = 120.0F / mCountY;
		if (isBack) {
			degreeAmendX = 0.0F;
			degreeAmendY = 0.0F;
		}

		// Returns unchanged unless the node is a CellLayout2 whose parent is the CellLayout3 that
		// supplies cell positions.
		if (!(viewIn instanceof CellLayout2)) {
			return;
		}

		int[] gridpos = new int[2];
		Vector2 anchor = new Vector2();
		CellLayout3 cellView = (CellLayout3) viewIn.getParentNode();
		if (cellView == null) {
			return;
		}
		for (int y = 0; y < mCountY; ++y) {
			for (int x = 0; x < mCountX; ++x) {
				Node node = ((CellLayout2) viewIn).findCellAt(x, y);
				if (node == null)
					continue;

				cellView.cellToPoint(x, y, gridpos);
				node.getAnchorPoint(anchor);
				gridpos[0] = ((int) (gridpos[0] - viewIn.getX() + node
						.getWidth() * anchor.x));
				gridpos[1] = ((int) (gridpos[1] - viewIn.getY() + node
						.getHeight() * anchor.y));

				float dstDegreeX = (x - (mCountX - 1) / 2.0F) * mDegreeSpaceX
						+ degreeAmendX;
				float dstDegreeY = -(y - (mCountY - 1) / 2.0F) * mDegreeSpaceY
						+ degreeAmendY;

				node.setPosition(this.outWidth / 2.0F + (gridpos[0] - this.outWidth / 2.0F)* createRate,
						gridpos[1] + (1.0F - createRate)*(this.outHeight / 2.0F - gridpos[1]));
				// Translate, rotate, then translate back: this swings the cell around a point
				// radius away along z instead of turning it in place, which bends the page onto a
				// cylinder.
				node.setToTranslationVisual3D(0.0F, 0.0F, -radius);
				node.rotateYVisual3D((1.0F - createRate) * dstDegreeX);
				node.rotateXVisual3D((1.0F - createRate) * dstDegreeY);
				node.translateVisual3D(0.0F, 0.0F, radius);
				// The given alpha is written only when alpha is enabled; otherwise colours are
				// left as they are.
				if (this.alpha) {
					Color color = node.getColor();
					color.a = alpha;
					node.setColor(color);
				}
			}
		}
	}

	/**
	 * Turns the cylinder through 180 degrees over 0.125 <= |time| <= 0.875; every cell sits at the
	 * page centre and gets its place only from the 3D rotation.
	 */
	private void rotateCells(Node view, int mCountX, int mCountY, float time,
			boolean isBack) {
		float temp = 0.0F;
		float nodeAngle = 0.0F;
		// viewAngle runs from 0 to 1 across the band; e.g. |time| 0.5 gives 8 * 0.375 / 6 = 0.5, a
		// 90 degree turn.
		float viewAngle = 8.0F * (Math.abs(time) - 0.125F) / 6.0F;
		float degreeAmend = 0.0F;
		float radius = this.outWidth / 2.0F;
		float mDegreeSpaceX = 180.0F / mCountX;
		// The incoming page starts 180 degrees round, on the far side of the cylinder.
		if (isBack) {
			degreeAmend = -180.0F;
		}

		if (!(view instanceof CellLayout2)) {
			return;
		}

		int[] gridpos = new int[2];
		Vector2 anchor = new Vector2();
		CellLayout3 cellView = (CellLayout3) view.getParentNode();
		if (cellView == null) {
			return;
		}

		for (int y = 0; y < mCountY; ++y) {
			for (int x = 0; x < mCountX; ++x) {
				Node node = ((CellLayout2) view).findCellAt(x, y);
				if (node == null)
					continue;
				cellView.cellToPoint(x, y, gridpos);
				node.getAnchorPoint(anchor);
				gridpos[0] = ((int) (gridpos[0] - view.getX() + node.getWidth()
						* anchor.x));
				gridpos[1] = ((int) (gridpos[1] - view.getY() + node.getHeight()
						* anchor.y));
				float dstDegree = (x - (mCountX - 1) / 2.0F) * mDegreeSpaceX
						+ degreeAmend;

				// At viewAngle 0 these angles equal spreadCells' final pose, so the two phases
				// meet without a jump at |time| 0.125.
				float radiansX = -dstDegree
						- 180.0F * viewAngle * Math.signum(time);
				// Tilt maps the cell's vertical position to the range -60 to +60 degrees: a cell
				// at the vertical centre gets 0, and one at outHeight gets -60.
				float radiansY = -60.0F
						* (2.0F * (gridpos[1] + node.getOriginY())
								/ this.outHeight - 1.0F);

				// Positive when cos(radiansX) < 0; only then is nodeAngle recomputed, otherwise it
				// keeps the value from the previous cell.
				float viewCurrentAngle = -com.badlogic.gdx.math.MathUtils.cosDeg(-radiansX);
				if (viewCurrentAngle > 0.0F) {
					if (Math.abs(time) > 0.21875F) {
						if (Math.abs(time) > 0.78125F)
							temp = 0.78125F;
					} else {
						temp = 0.21875F;
					}
					nodeAngle = 8.0F * (temp - 0.125F) / 6.0F;
					nodeAngle = (float) (67.5 - x * mDegreeSpaceX + degreeAmend)
							- 180.0F * nodeAngle * Math.signum(time);
				}

				// Cells with cosValue >= 0 get, in the core band 0.21875 to 0.78125, alpha running
				// from alphaMin + offset at cosValue 1 to alphaMax at cosValue 0 (0.44 to 1.0 with
				// 0.2 and 1). The two edge bands, each 0.09375 wide, use ff scaled by the distance
				// to the band edge. All other cells get alphaMax.
				if (this.alpha) {
					Color color = node.getColor();
					float cosValue = -com.badlogic.gdx.math.MathUtils.cosDeg(-radiansX);
					if (cosValue >= 0.0F) {
						float ff = this.alphaMin
								+ this.offset
								+ this.range
								* (1.0F - -com.badlogic.gdx.math.MathUtils.cosDeg(-nodeAngle));
						if (Math.abs(time) > 0.21875F) {
							if (Math.abs(time) <= 0.78125F) {
								color.a = (this.alphaMin + this.offset + this.range
										* (1.0F - cosValue));
							} else {
								color.a = ((this.alphaMin + (0.875F - Math
										.abs(time)) * ff) / 0.09375F);
							}
						} else
							color.a = ((this.alphaMin + (0.125F - Math
									.abs(time)) * ff) / -0.09375F);
					} else {
						color.a = this.alphaMax;
					}
					node.setColor(color);
				}

				// Every cell starts from the page centre, and the transform below moves it to its
				// place on the cylinder.
				node.setPosition(this.outWidth / 2.0F, this.outHeight / 2.0F);
				node.setToTranslationVisual3D(0.0F, 0.0F, -radius);
				node.rotateYVisual3D(-radiansX);
				node.rotateXVisual3D(radiansY);
				node.translateVisual3D(0.0F, 0.0F, radius);
			}
		}
	}

	/**
	 * Moves cells from the grid onto the cylinder over |time| < 0.125.
	 */
	private void spreadCells(Node viewIn, int mCountX, int mCountY, float time,
			float alpha, boolean isBack) {
		float radius = this.outWidth / 2.0F;
		// createRate is 8 * |time|, from 0 to 1 across the band; e.g. |time| 0.0625 gives 0.5,
		// half way between the grid spot and the cylinder pose.
		float createRate = 8.0F * time * Math.signum(time);
		float degreeAmendX = 0.0F;

		float mDegreeSpaceX = 180.0F / mCountX;

		if (isBack) {
			degreeAmendX = -180.0F;
		}

		if (!(viewIn instanceof CellLayout2)) {
			return;
		}

		int[] gridpos = new int[2];
		Vector2 anchor = new Vector2();
		CellLayout3 cellView = (CellLayout3) viewIn.getParentNode();
		if (cellView == null) {
			return;
		}
		for (int y = 0; y < mCountY; ++y) {
			for (int x = 0; x < mCountX; ++x) {
				Node node = ((CellLayout2) viewIn).findCellAt(x, y);
				if (node == null)
					continue;

				cellView.cellToPoint(x, y, gridpos);
				node.getAnchorPoint(anchor);
				gridpos[0] = ((int) (gridpos[0] - viewIn.getX() + node
						.getWidth() * anchor.x));
				gridpos[1] = ((int) (gridpos[1] - viewIn.getY() + node
						.getHeight() * anchor.y));

				float dstDegreeX = (x - (mCountX - 1) / 2.0F) * mDegreeSpaceX
						+ degreeAmendX;
				float dstDegreeY = -60.0F
						* (2.0F * (gridpos[1] + node.getOriginY())
								/ this.outHeight - 1.0F);

				// Position blends from the grid point to the page centre while both rotations
				// scale up with createRate.
				node.setPosition(gridpos[0] + (this.outWidth / 2.0F - gridpos[0]) * createRate,
						gridpos[1] + (this.outHeight / 2.0F - gridpos[1])*createRate);
				node.setToTranslationVisual3D(0.0F, 0.0F, -radius);
				node.rotateYVisual3D(dstDegreeX * createRate);
				node.rotateXVisual3D(dstDegreeY * createRate);
				node.translateVisual3D(0.0F, 0.0F, radius);
				if (this.alpha) {
					Color color = node.getColor();
					color.a = alpha;
					node.setColor(color);
				}
			}
		}
	}
}
