/*
 * Adds no behaviour of its own: the constructor passes every dimension, in the same order,
 * straight to DrawerCellLayout. Only the type tells half-grid pages apart from full pages.
 */
package com.milarix.launcher.drawer;

/**
 * A page of the drawer in half-screen mode (the half grid); LiveAppListView keeps these pages in
 * their own pools, apart from the full-size pages.
 */
public class HalfDrawerCellLayout extends DrawerCellLayout {

	public HalfDrawerCellLayout(int width, int height, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom, int cellCountX, int cellCountY, int cellWidth, int cellHeight, int widthGap,
			int heightGap, int maxGap, int maxGapHeight) {
		super(width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, cellCountX, cellCountY,
				cellWidth, cellHeight, widthGap, heightGap, maxGap, maxGapHeight);
	}
}
