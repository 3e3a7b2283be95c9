/*
 * Animates a page change between two cell-grid pages as a turning wheel: as the signed progress
 * alpha moves from 0 toward ±1, both pages slide sideways by one page step while their cells first
 * fly from their grid slots onto a circle, then the circle turns, then the cells fly back to their
 * slots. start reads grid sizes and a reference cell size from the pages. update computes the
 * wheel center and radius on its first call, then hands off to spinCells, placeCells or
 * spinCellsLate depending on the phase. finish snaps every cell back to its slot and clears that
 * lazy state. The three phase methods share center, radius and wheelAngle and walk the slots in
 * the same order, so each cell's wheel angle lines up across phase borders.
 */
package com.milarix.uiengine.barrels;

public class BarrelTransition extends BarrelAction {

	/**
	 * Width of the outgoing page plus spacing, so one page step; it also sets the wheel's center x
	 * and radius.
	 */
	private float pageWidth = 0; //0 default
	private float pageHeight = 0; //0 default
	private int inColumns = 0;//0 default
	private int inRows = 0;//0 default
	private int outColumns = 0;//0 default
	private int outRows = 0;//0 default

	/**
	 * Angle between neighbouring slots on the wheel, 360 divided by the grid's slot count; a 4 by
	 * 4 grid gives 22.5 degrees.
	 */
	private float outDegreeSpace = 0; //0 default
	private float inDegreeSpace = 0; //0 default

	private com.milarix.uiengine.widgets.celllayout.CellLayout2 inGrid = null;
	private com.milarix.uiengine.widgets.celllayout.CellLayout2 outGrid = null;
	/**
	 * Set by the first update of a run and cleared in finish, so center, radius, wheelAngle and
	 * the in page's start position are computed once per transition.
	 */
	private boolean offsetsReady = false; //false default
	/**
	 * Extra turn of the wheel during the middle phase; update sets its sign from the sign of
	 * alpha.
	 */
	private float wheelAngle = 45; //45 default
	com.badlogic.gdx.math.Vector2 center = new com.badlogic.gdx.math.Vector2();
	private float radius = 0.0f; //0 default
	private float cellWidth = 0.0f; //0 default
	private float cellOriginY = 0.0f; //0 default

	@Override
	public void start(com.milarix.uiengine.nodes.Node outNode, com.milarix.uiengine.nodes.Node inNode) {
		// Starting onto the same page is treated as having no incoming page, so only the out page
		// animates.
		if (outNode == inNode) {
			inNode = null;
		}

		if (outNode != null) {
			inGrid = null;
			outGrid = null;

			//Count rows columns of in grid view
			if (inNode != null && inNode instanceof com.milarix.uiengine.widgets.celllayout.CellLayout3) {
				inGrid = ((com.milarix.uiengine.widgets.celllayout.CellLayout3)inNode).getChildrenContainer();
				inColumns = ((com.milarix.uiengine.widgets.celllayout.CellLayout3)inNode).getCountX();
				inRows = ((com.milarix.uiengine.widgets.celllayout.CellLayout3)inNode).getCountY();
				inDegreeSpace = 360f / (inColumns * inRows);
			}

			//Count rows columns of out grid view
			if (outNode instanceof com.milarix.uiengine.widgets.celllayout.CellLayout3) {
				pageWidth = outNode.getWidth() + spacing;
				pageHeight = outNode.getHeight();
				outColumns = ((com.milarix.uiengine.widgets.celllayout.CellLayout3)outNode).getCountX();
				outRows = ((com.milarix.uiengine.widgets.celllayout.CellLayout3)outNode).getCountY();
				outDegreeSpace = 360f / (outColumns * outRows);
				outGrid = ((com.milarix.uiengine.widgets.celllayout.CellLayout3)outNode).getChildrenContainer();
			}

			//Get cell actual size
			if (inColumns * inRows >= outColumns * outRows) {
				if (inGrid != null) {
					com.milarix.uiengine.widgets.celllayout.CellItem cell = (com.milarix.uiengine.widgets.celllayout.CellItem) inGrid.getFirstChild();
					if (cell != null) {
						cellWidth = cell.getWidth();
						cellOriginY = cell.getOriginY();
					}
				}
			} else {
				if (outGrid != null) {
					com.milarix.uiengine.widgets.celllayout.CellItem cell = (com.milarix.uiengine.widgets.celllayout.CellItem) outGrid.getFirstChild();
					if (cell != null) {
						cellWidth = cell.getWidth();
						cellOriginY = cell.getOriginY();
					}
				}
			}

			// The base action is started only when there is an out page; with a null outNode this
			// call does nothing.
			super.start(outNode, inNode);
		}
	}

	@Override
	public void finish() {
		//return all cells to the old position
		if (outGrid != null && inGrid != outGrid) {
			// Cells are restored only when the out page had a grid distinct from the in grid; each
			// occupied slot gets rotation 0, no 3D transform and full opacity, undoing what the
			// phase methods set.
			int[] gridpos = new int[2];
			com.badlogic.gdx.math.Vector2 anchor = new com.badlogic.gdx.math.Vector2();
			com.milarix.uiengine.widgets.celllayout.CellLayout3 cellView = (com.milarix.uiengine.widgets.celllayout.CellLayout3) outGrid.getParentNode();
			int row, col;

			for (row = 0; row < outRows; row++) {
				for (col = 0; col < outColumns; col++) {
					com.milarix.uiengine.nodes.Node iconNode = outGrid.findCellAt(col, row);
					if (iconNode != null) {

						//calculate position of the cell
						cellView.cellToPoint(col, row, gridpos);

						//apply offset and angle
						iconNode.getAnchorPoint(anchor);
						// Subtracting the container position from the cellToPoint result and
						// adding the anchor fraction of the node size gives the same grid position
						// the phase methods use, so cells land exactly where spinCellsLate ends.
						gridpos[0] = (int) (gridpos[0] - outGrid.getX() + iconNode.getWidth() * anchor.x);
						gridpos[1] = (int) (gridpos[1] - outGrid.getY() + iconNode.getHeight() * anchor.y);

						iconNode.setPosition(gridpos[0], gridpos[1]);
						iconNode.setRotation(0);
						iconNode.disableTransformVisual3D();
						iconNode.setOpacity(1f);
					}
				}
			}

			if (outNode != null) {
				// Pages go back to outPosition and inPosition, undoing the sideways slide applied
				// in update.
				outNode.setPosition(outPosition);
			}

			if (inNode != null) {
				cellView = (com.milarix.uiengine.widgets.celllayout.CellLayout3) inGrid.getParentNode();
				for (row = 0; row < inRows; row++) {
					for (col = 0; col < inColumns; col++) {
						com.milarix.uiengine.nodes.Node iconNode = inGrid.findCellAt(col, row);
						if (iconNode != null) {

							//calculate position of the cell
							cellView.cellToPoint(col, row, gridpos);

							//apply offset and angle
							iconNode.getAnchorPoint(anchor);
							gridpos[0] = (int) (gridpos[0] - inGrid.getX() + iconNode.getWidth() * anchor.x);
							gridpos[1] = (int) (gridpos[1] - inGrid.getY() + iconNode.getHeight() * anchor.y);

							iconNode.setPosition(gridpos[0], gridpos[1]);
							iconNode.setRotation(0);
							iconNode.disableTransformVisual3D();
							iconNode.setOpacity(1f);
						}
					}
				}

				inNode.setPosition(inPosition);
			}

		}
		// Clearing this makes the next run recompute the wheel for its own direction and page
		// size.
		offsetsReady = false;
		super.finish();
	}

	@Override
	public void update(float alpha) {
		if (!offsetsReady) {
			if (inNode != null) {
				// Places the incoming page one page step beside the outgoing one, on the side
				// opposite the sign of alpha; for example, with alpha 0.1, width 480 and spacing
				// 20 it sits 500 to the left.
				inNode.setPosition(outNode.getX() - Math.signum(alpha) * (outNode.getWidth() + spacing), outNode.getY());
			}

			// Wheel turn direction follows the scroll direction
			if (alpha > 0) {
				wheelAngle = 45;
			} else {
				wheelAngle = -45;
			}

			// The wheel is centred horizontally on the page and shifted by the cell's origin y;
			// the radius leaves one cell width inside the half page. With pageWidth 500 and
			// cellWidth 100 this gives center x 250 and radius 150.
			center.set(pageWidth*0.5f, pageHeight / 2 - cellOriginY);
			radius = pageWidth / 2 - cellWidth;

			offsetsReady = true;
		}

		// Phases: 1 - move cells onto the wheel; 2 - turn the wheel; 3 - move cells back to the grid
		if (Math.abs(alpha) < 0.33333334f) {
			if (outGrid != null) {
				spinCells(alpha, outColumns, outRows, outDegreeSpace, outGrid, center);
			}
			if (inGrid != null) {
				spinCells(alpha, inColumns, inRows, inDegreeSpace, inGrid, center);
			}
		} else if (Math.abs(alpha) < 0.6666667f) {
			if (outGrid != null) {
				placeCells(alpha, outColumns, outRows, outDegreeSpace, outGrid);
			}
			if (inGrid != null) {
				placeCells(alpha, inColumns, inRows, inDegreeSpace, inGrid);
			}
		} else {
			if (outGrid != null) {
				spinCellsLate(alpha, outColumns, outRows, outDegreeSpace, outGrid, center);
			}
			if (inGrid != null) {
				spinCellsLate(alpha, inColumns, inRows, inDegreeSpace, inGrid, center);
			}
		}

		if (outNode != null && outNode != inNode) {
			// The out page slides by alpha page steps from outPosition, and the in page then
			// follows one step behind, so both move together.
			outNode.setX(outPosition.x + (outNode.getWidth() + spacing) * alpha);
		}
		if (inNode != null) {
			inNode.setX(outNode.getX() - Math.signum(alpha) * (outNode.getWidth() + spacing));
		}

		super.update(alpha);
	}

	@Override
	public boolean getMaterial() {
		return false;
	}

	public void spinCells(float alpha, int mViewCountX, int mViewCountY, float degreeSpace, com.milarix.uiengine.nodes.Node view, com.badlogic.gdx.math.Vector2 center) {
		// Start angle depends on the scroll direction
		float degreeAmend = 270f;
		// Both start angles put slot 0 at the same wheel point: 90 plus -90 gives 0 degrees and 90
		// plus 270 gives 360, so at full phase slot 0 sits at (center.x + radius, center.y). Only
		// the rotation value set on the node differs.
		if (alpha > 0) {
			degreeAmend = -90f;
		}

		// index counts every slot, empty or not, from the bottom row up and left to right, so a
		// slot keeps its wheel angle whatever cells are present; placeCells and spinCellsLate use
		// the same order.
		int index = 0;
		// Outside the first phase this method leaves the cells untouched.
		if (Math.abs(alpha) < 0.33333334f) {
			//move cells from their grid positions onto the wheel
			float f = alpha * 3;
			int[] gridpos = new int[2];
			com.badlogic.gdx.math.Vector2 anchor = new com.badlogic.gdx.math.Vector2();
			com.milarix.uiengine.widgets.celllayout.CellLayout3 cellView = (com.milarix.uiengine.widgets.celllayout.CellLayout3) view.getParentNode();

			for (int row = mViewCountY - 1; row >= 0; row--) {
				for (int col = 0; col < mViewCountX; col++) {
					com.milarix.uiengine.nodes.Node node = ((com.milarix.uiengine.widgets.celllayout.CellLayout2)view).findCellAt(col, row);
					if (node != null) {

						//calculate position of the cell
						cellView.cellToPoint(col, row, gridpos);

						//apply offset and angle
						node.getAnchorPoint(anchor);
						gridpos[0] = (int) (gridpos[0] - view.getX() + node.getWidth() * anchor.x);
						gridpos[1] = (int) (gridpos[1] - view.getY() + node.getHeight() * anchor.y);

						// Rotation and wheel position both grow from the grid (factor 0) toward
						// the slot's wheel angle; index 2 with 22.5 degree spacing and alpha > 0
						// aims at -135 degrees.
						float degree = (-index * degreeSpace + degreeAmend) * Math.abs(f);
						node.setRotation(degree);

						// Target point on the circle for this angle, reached in full only when |f|
						// reaches 1.
						float destX = center.x + radius * com.badlogic.gdx.math.MathUtils.cosDeg(90f + degree);
						float destY = center.y - radius * com.badlogic.gdx.math.MathUtils.sinDeg(90f + degree);
						node.setPosition(gridpos[0] + (destX - gridpos[0]) * Math.abs(f), gridpos[1] + (destY - gridpos[1]) * Math.abs(f));
					}
					index++;
				}
			}
		}
		return;
	}

	public void spinCellsLate(float alpha, int mViewCountX, int mViewCountY, float degreeSpace, com.milarix.uiengine.nodes.Node view, com.badlogic.gdx.math.Vector2 center) {
		// Start angle depends on the scroll direction
		float degreeAmend =  270f;
		if (alpha > 0) {
			degreeAmend = -90f;
		}

		int index = 0;
		// f is 0 at two thirds and 1 at |alpha| 1, so cells start where placeCells left them and
		// end in their slots.
		float f = (Math.abs(alpha) - 0.6666667f) * 3;
		int[] gridpos = new int[2];
		com.badlogic.gdx.math.Vector2 anchor = new com.badlogic.gdx.math.Vector2();
		com.milarix.uiengine.widgets.celllayout.CellLayout3 cellView = (com.milarix.uiengine.widgets.celllayout.CellLayout3) view.getParentNode();
		for (int row = mViewCountY - 1; row >= 0; row--) {
			for (int col = 0; col < mViewCountX; col++) {
				com.milarix.uiengine.nodes.Node node = ((com.milarix.uiengine.widgets.celllayout.CellLayout2)view).findCellAt(col, row);
				if (node != null) {

					//calculate position of the cell
					cellView.cellToPoint(col, row, gridpos);

					//apply offset and angle
					node.getAnchorPoint(anchor);
					gridpos[0] = (int) (gridpos[0] - view.getX() + node.getWidth() * anchor.x);
					gridpos[1] = (int) (gridpos[1] - view.getY() + node.getHeight() * anchor.y);

					// Wheel angle at the end of the turn, the base slot angle plus the full
					// wheelAngle, which matches placeCells when its f is 1; the rotation then
					// shrinks to 0.
					float degreeAtWhell = -index * degreeSpace + degreeAmend + wheelAngle;
					float degree = degreeAtWhell * (1f - f);
					node.setRotation(degree);

					float srcX = center.x + radius * com.badlogic.gdx.math.MathUtils.cosDeg(90f + degreeAtWhell);
					float srcY = center.y - radius * com.badlogic.gdx.math.MathUtils.sinDeg(90f + degreeAtWhell);

					// Blends linearly from that wheel point back to the grid position as f rises.
					node.setPosition(gridpos[0]-(gridpos[0]-srcX)*(1f-f), gridpos[1]-(gridpos[1]-srcY)*(1f-f));
				}
				index++;
			}
		}
	}

	public void placeCells(float alpha, int mViewCountX, int mViewCountY, float degreeSpace, com.milarix.uiengine.nodes.Node viewIn) {
		// Start angle depends on the scroll direction
		float degreeAmend =  270f;
		if (alpha > 0) {
			degreeAmend = -90f;
		}

		int index = 0;
		// f runs from 0 to 1 across the middle third; cells stay on the wheel while its angle
		// grows by up to wheelAngle, that is 45 degrees in the scroll direction.
		float f = (Math.abs(alpha) - 0.33333334f) * 3;

		for (int row = mViewCountY - 1; row >= 0; row--) {
			for (int col = 0; col < mViewCountX; col++) {
				com.milarix.uiengine.nodes.Node node = ((com.milarix.uiengine.widgets.celllayout.CellLayout2)viewIn).findCellAt(col, row);
				if (node != null) {

					//apply rotation and calculate cell position
					float degree = -index * degreeSpace + degreeAmend + wheelAngle * f;
					node.setRotation(degree);

					float destX = center.x + radius * com.badlogic.gdx.math.MathUtils.cosDeg(90f + degree);
					float destY = center.y - radius * com.badlogic.gdx.math.MathUtils.sinDeg(90f + degree);
					node.setPosition(destX, destY);
				}
				index++;
			}
		}

		return;
	}
}
