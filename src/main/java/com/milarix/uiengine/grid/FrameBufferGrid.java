/*
 * Renders a node into a frame buffer supplied by the caller and keeps the result there instead of
 * drawing a mesh. BaseGrid.beginCapture binds the buffer, and this endCapture unbinds it and
 * restores the clear color, matrix stack and target, after which getTexture2 returns the captured
 * image.
 */
package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;

public class FrameBufferGrid extends BaseGrid {

	/**
	 * The buffer is set before initGrid so that, for a non-Sprite target, initGrid marks it shared
	 * and dispose leaves it undisposed.
	 */
	public FrameBufferGrid(Node target, int gridx, int gridy, boolean flipped, FrameBuffer frameBuffer) {
		this.frameBuffer = frameBuffer;
		initGrid(target, gridx, gridy, flipped);
	}

	public Texture getTexture2() {
		return frameBuffer.getColorBufferTexture();
	}

	@Override
	public void update() {
		if (dirtyCount > 0) {
			dirtyCount--;
		}
	}

	@Override
	public void render() {
	}

	@Override
	protected void rebuildMesh() {
	}

	@Override
	public void endCapture(Node target) {
		frameBuffer.end();

		// Restore clear color
		Gdx.gl20.glClearColor(pixelBuffer.get(0), pixelBuffer.get(1), pixelBuffer.get(2),
				pixelBuffer.get(3));

		MatrixStack.pop();

		restoreTarget(target);
	}
}
