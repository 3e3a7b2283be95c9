/*
 * A mutable rectangle with public fields, set through constructors or setters and read through
 * getters. The copy constructor takes the other rectangle's four values, so the two can then
 * change independently.
 */
package com.milarix.launcherframework.utils;

/**
 * Bounds of an icon or its label inside an item cell, in pixels, with y measured from the top.
 */
public class IconRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public IconRect() {
	}

	public IconRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public IconRect(IconRect other) {
		this(other.x, other.y, other.width, other.height);
	}

	public int getLeft() {
		return x;
	}

	public int getTop() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Writes the same field as setX, just as setTop writes the same field as setY.
	 */
	public void setLeft(int left) {
		this.x = left;
	}

	public void setTop(int top) {
		this.y = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
