/*
 * Switches between two cell-grid pages by gathering their cells onto a vertical cylinder, spinning
 * it half a turn and laying the cells out again. start takes the cell container, grid size and
 * z-order of each CellLayout3 target. update splits |time| into three phases and runs
 * collapseCells, rotateCells or spreadCells on both containers. finish returns each cell to its
 * grid point. Incoming cells sit 180° behind the outgoing ones, and the sign of time sets the spin
 * direction.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellLayout2;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

public class CellCylinderTransition extends BarrelAction {

	private int inColumns;
	private int inRows;
	private int outColumns;
	private int outRows;

	private CellLayout2 inCellLayout = null;
	private CellLayout2 outCellLayout = null;

	private boolean started = false;
	/**
	 * Width of the outgoing container, or of the screen when it has none. Half of it is the
	 * cylinder radius and the centre x that every cell gathers to.
	 */
	private float cellWidth;

	/**
	 * Each target's z-order at start, put back by finish after update has switched them to ±1.
	 */
	private int inZOrder;

	private int outZOrder;

	@Override
	public void start(Node outTarget, Node inTarget) {
		if (outTarget == inTarget) {
			inTarget = null;
		}

		// With no outgoing node nothing is set up and super.start is not called.
		if (outTarget == null) {
			return;
		}

		inCellLayout = null;
		outCellLayout = null;
		// Only CellLayout3 targets get per-cell animation; for any other node the layout stays null
		// and its cells are left untouched.
		if (inTarget != null && inTarget instanceof CellLayout3) {
			inCellLayout = ((CellLayout3) inTarget).getChildrenContainer();
			inColumns = ((CellLayout3) inTarget).getCountX();
			inRows = ((CellLayout3) inTarget).getCountY();

			inZOrder = inTarget.getZOrder();
		}
		if (outTarget instanceof CellLayout3) {
			outCellLayout = ((CellLayout3) outTarget).getChildrenContainer();
			outColumns = ((CellLayout3) outTarget).getCountX();
			outRows = ((CellLayout3) outTarget).getCountY();

			outZOrder = outTarget.getZOrder();
			if (outCellLayout != null) {
				cellWidth = outCellLayout.getWidth();
			} else {
				cellWidth = Gdx.graphics.getWidth();
			}
		}

		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		if (outCellLayout != null) {
			// Each cell's resting spot comes from cellToPoint, made relative to the container and
			// offset by the cell's anchor fraction of its size. Setting it and clearing the 3D
			// transform undoes the collapse, spin and spread.
			outCellLayout.disableTransformVisual3D();
			if (outCellLayout instanceof CellLayout2) {
				int[] gridpos = new int[2];
				Vector2 anchor = new Vector2();
				CellLayout3 cellView = (CellLayout3) outCellLayout
						.getParentNode();
				for (int row = 0; row < outRows; row++) {
					for (int col = 0; col < outColumns; col++) {
						Node iconNode = outCellLayout
								.findCellAt(col, row);
						if (iconNode != null) {
							cellView.cellToPoint(col, row, gridpos);
							iconNode.getAnchorPoint(anchor);
							gridpos[0] = (int) (gridpos[0]
									- outCellLayout.getX() + iconNode
										.getWidth() * anchor.x);
							gridpos[1] = (int) (gridpos[1]
									- outCellLayout.getY() + iconNode
										.getHeight() * anchor.y);
							iconNode.setPosition(gridpos[0],
									gridpos[1]);
							iconNode.disableTransformVisual3D();
							iconNode.setOpacity(1);
						}
					}
				}
			}

		}

		if (inCellLayout != outCellLayout && inCellLayout != null) {
			if (inCellLayout instanceof CellLayout2) {
				inCellLayout.disableTransformVisual3D();
				// Also returns the incoming node to where it was before update moved it onto the
				// outgoing node.
				inNode.setPosition(inPosition);
				int[] gridpos = new int[2];
				Vector2 anchor = new Vector2();
				CellLayout3 cellView = (CellLayout3) inCellLayout
						.getParentNode();
				for (int row = 0; row < inRows; row++) {
					for (int col = 0; col < inColumns; col++) {
						Node iconNode = inCellLayout.findCellAt(
								col, row);
						if (iconNode != null) {
							cellView.cellToPoint(col, row, gridpos);
							iconNode.getAnchorPoint(anchor);
							gridpos[0] = (int) (gridpos[0]
									- inCellLayout.getX() + iconNode
										.getWidth() * anchor.x);
							gridpos[1] = (int) (gridpos[1]
									- inCellLayout.getY() + iconNode
										.getHeight() * anchor.y);
							iconNode.setPosition(gridpos[0],
									gridpos[1]);
							iconNode.disableTransformVisual3D();
							iconNode.setOpacity(1);
						}
					}
				}

			}
		}
		if (inNode != null) {
			inNode.setZOrder(inZOrder);
		}
		if (outNode != null) {
			outNode.setZOrder(outZOrder);
		}
		// Cleared so that the next run's first update again moves the incoming node onto the
		// outgoing one.
		started = false;
		super.finish();
	}

	@Override
	public void update(float time) {
		if (!started) {
			if (inNode != null) {
				// Stacks the two pages so both sets of cells turn about the same spot.
				inNode.setPosition(outNode.getX(), outNode.getY());
			}
			started = true;
		}

		// Gather the cells into the cylinder, rotate it, then spread them out again.
		if (Math.abs(time) < 0.125f) {
			if (outCellLayout != null) {
				// Outgoing cells collapse at full opacity while incoming ones stay hidden at alpha
				// 0. The spread phase swaps these alphas.
				collapseCells(outCellLayout, outColumns, outRows, time, 1, false);
			}
			if (inCellLayout != null) {
				collapseCells(inCellLayout, inColumns, inRows, time, 0, true);
			}
		} else if (Math.abs(time) > 0.875f) {
			if (outCellLayout != null) {
				spreadCells(outCellLayout, outColumns, outRows, time, 0, false);
			}
			if (inCellLayout != null) {
				spreadCells(inCellLayout, inColumns, inRows, time, 1, true);
			}
		} else {
			// Past the half-turn the incoming page is drawn in front (z-order 1) and the outgoing
			// page behind (-1).
			if (Math.abs(time) > 0.5f) {
				if (outNode != null) {
					outNode.setZOrder(-1);
				}
				if (inNode != null) {
					inNode.setZOrder(1);
				}
			} else {
				if (outNode != null) {
					outNode.setZOrder(1);
				}
				if (inNode != null) {
					inNode.setZOrder(-1);
				}
			}
			if (outCellLayout != null) {
				rotateCells(outCellLayout, outColumns, outRows, time, false);
			}
			if (inCellLayout != null) {
				rotateCells(inCellLayout, inColumns, inRows, time, true);
			}

		}

		super.update(time);
	}

	@Override
	public boolean getMaterial() {
		return false;
	}

	private void rotateCells(Node view, int mCountX, int mCountY, float time, boolean isBack) {

		float nodeAngle = 0;
		float temp = 0;
		// Maps |time| 0.125..0.875 onto 0..1. The whole cylinder turns 180·viewAngle degrees in
		// time's sign.
		float viewAngle = 8 * (Math.abs(time) - 0.125f) / 6;

		float degreeAmend = 0;
		float radius = cellWidth / 2.0f;

		float mDegreeSpace = 180f / mCountX;

		if (isBack) {
			degreeAmend = -180;
		}

		if (view instanceof CellLayout2) {
			int[] gridpos = new int[2];
			Vector2 anchor = new Vector2();
			CellLayout3 cellView = (CellLayout3) view.getParentNode();
			for (int row = 0; row < mCountY; row++) {
				for (int col = 0; col < mCountX; col++) {
					Node node = ((CellLayout2) view).findCellAt(col, row);
					if (node != null) {
						cellView.cellToPoint(col, row, gridpos);
						Color color = node.getColor();
						node.getAnchorPoint(anchor);
						gridpos[0] = (int) (gridpos[0] - view.getX() + node
								.getWidth() * anchor.x);
						gridpos[1] = (int) (gridpos[1] - view.getY() + node
								.getHeight() * anchor.y);

						// Centres the columns on 0° across half a circle: with 4 columns the
						// spacing is 45°, col 0 gets -67.5° and col 3 gets 67.5°. Back cells add
						// -180°.
						float dstDegree = (col - (mCountX - 1) / 2.0f) * mDegreeSpace + degreeAmend;
						float radians = -dstDegree - 180 * viewAngle * Math.signum(time);
						// nodeAngle feeds cosNodeValue, which is read only when |time| is at most
						// 0.21875 or above 0.78125.
						if (-MathUtils.cosDeg(-radians) > 0) {
							if (Math.abs(time) > 0.21875f) {
								if (Math.abs(time) > 0.78125f) {
									temp = 0.78125f;
								}

							}
							else {
								temp = 0.21875f;
							}
							nodeAngle = 8 * (temp - 0.125f) / 6;
							nodeAngle = (float) (67.5 - col * mDegreeSpace + degreeAmend) - 180
									* nodeAngle * Math.signum(time);
						}

						float cosValue = -MathUtils.cosDeg(-radians);
						// Cells turned 90° or more from zero fade. Between 0.21875 and 0.78125
						// alpha is 0.3 + 0.7·(1 - cosValue), so a cell turned 180° shows at 0.3.
						// All other cells stay opaque.
						if (cosValue >= 0) {
							float cosNodeValue = 0.3f
									+ 0.7f
									* (1 - -MathUtils
											.cosDeg(-nodeAngle));

							if (Math.abs(time) > 0.21875f) {
								if (Math.abs(time) <= 0.78125f) {
									color.a = 0.3f + 0.7f * (1 - cosValue);
								} else {
									color.a = (0.875f - Math.abs(time)) * cosNodeValue
											/ (0.875f - 0.78125f);
								}
							} else {
								// Ramps from 0 at |time| 0.125 to cosNodeValue at 0.21875. The
								// branch above mirrors this from 0.78125 down to 0 at 0.875.
								color.a = (0.125f - Math.abs(time)) * cosNodeValue
										/ (0.125f - 0.21875f);
							}
						} else {
							color.a = 1.0f;
						}
						// Every cell sits at the centre x. The translate, rotate and
						// translate-back sequence pivots it about an axis radius away along z, and
						// that alone spreads the cells round the cylinder.
						node.setPosition(cellWidth / 2, gridpos[1]);
						node.setToTranslationVisual3D(0, 0, -radius);
						node.rotateYVisual3D(-radians);
						node.translateVisual3D(0, 0, radius);

						node.setColor(color);

					}
				}
			}
		}
	}

	private void spreadCells(Node viewIn, int mCountX, int mCountY, float time, float alpha,
			boolean isBack) {
		float radius = cellWidth / 2.0f;

		// 0 at |time| 0.875 and 1 at 1, so x runs from the centre back to the grid and the angle
		// from dstDegree to 0.
		float createRate = 8 * Math.abs(time) - 7;
		// degreeAmend stays 0 even for the back. After the 180° spin, an incoming cell that
		// started at dstDegree - 180 has reached dstDegree, which is where this phase picks it up.
		float degreeAmend = 0;
		float mDegreeSpace = 180f / mCountX;

		if (isBack) {
			degreeAmend = 0;
		}

		if (viewIn instanceof CellLayout2) {
			int[] gridpos = new int[2];
			Vector2 anchor = new Vector2();
			CellLayout3 cellView = (CellLayout3) viewIn.getParentNode();
			for (int row = 0; row < mCountY; row++) {
				for (int col = 0; col < mCountX; col++) {
					Node iconNode = ((CellLayout2) viewIn).findCellAt(col, row);
					if (iconNode != null) {
						cellView.cellToPoint(col, row, gridpos);
						iconNode.getAnchorPoint(anchor);
						gridpos[0] = (int) (gridpos[0] - viewIn.getX() + iconNode
								.getWidth() * anchor.x);
						gridpos[1] = (int) (gridpos[1] - viewIn.getY() + iconNode
								.getHeight() * anchor.y);

						float dstDegree = (col - (mCountX - 1) / 2.0f) * mDegreeSpace + degreeAmend;
						iconNode.setPosition(cellWidth / 2 + (gridpos[0] - cellWidth / 2)
								* createRate, gridpos[1]);

						iconNode.setToTranslationVisual3D(0, 0, -radius);
						iconNode.rotateYVisual3D((1 - createRate) * dstDegree);
						iconNode.translateVisual3D(0, 0, radius);
						Color color = iconNode.getColor();
						color.a = alpha;
						iconNode.setColor(color);
					}
				}
			}
		}

	}

	private void collapseCells(Node viewIn, int mCountX, int mCountY, float time, float alpha,
			boolean isBack) {
		float radius = cellWidth / 2.0f;

		// Equals 8·|time|, so it is 0 at the start and 1 at |time| 0.125. Each cell moves from its
		// grid x to the centre and from 0° to dstDegree.
		float createRate = 8 * (time) * Math.signum(time);
		float degreeAmend = 0;
		float mDegreeSpace = 180f / mCountX;

		if (isBack) {
			degreeAmend = -180;
		}

		if (viewIn instanceof CellLayout2) {
			int[] gridpos = new int[2];
			Vector2 anchor = new Vector2();
			CellLayout3 cellView = (CellLayout3) viewIn.getParentNode();
			for (int row = 0; row < mCountY; row++) {
				for (int col = 0; col < mCountX; col++) {
					Node node = ((CellLayout2) viewIn).findCellAt(col, row);
					if (node != null) {
						cellView.cellToPoint(col, row, gridpos);

						node.getAnchorPoint(anchor);
						gridpos[0] = (int) (gridpos[0] - viewIn.getX() + node
								.getWidth() * anchor.x);
						gridpos[1] = (int) (gridpos[1] - viewIn.getY() + node
								.getHeight() * anchor.y);

						float dstDegree = (col - (mCountX - 1) / 2.0f) * mDegreeSpace + degreeAmend;

						node.setPosition(gridpos[0] + (cellWidth / 2 - gridpos[0]) * createRate,
								gridpos[1]);

						node.setToTranslationVisual3D(0, 0, -radius);
						node.rotateYVisual3D(dstDegree * createRate);
						node.translateVisual3D(0, 0, radius);

						Color color = node.getColor();
						color.a = alpha;
						node.setColor(color);
					}
				}
			}
		}
	}
}
