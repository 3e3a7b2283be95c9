package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.ShaderManager;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Base class for grid implementations 
 */
public abstract class BaseGrid extends UIObject implements Disposable, Retainable {

	protected boolean active;

	/**
	 * Whether the frame buffer comes from outside the grid and must not be disposed by it.
	 */
	protected boolean usesSharedBuffer;

	/**
	 * The number of updates still pending for the grid's mesh
	 */
	protected int dirtyCount;

	/**
	 * Size of the grid's target
	 */
	protected float targetWidth;
	protected float targetHeight;

	protected boolean flipped;

	protected int gridCountX;
	protected int gridCountY;

	protected float cellWidth;
	protected float cellHeight;

	/**
	 * Holds the four clear color components saved during a capture.
	 */
	protected FloatBuffer pixelBuffer = BufferUtils.newFloatBuffer(4);

	protected final Matrix4 savedProjection = new Matrix4();
	protected final Matrix4 orthoMatrix = new Matrix4();
	protected boolean savedIgnoreAnchor;
	protected float savedAnchorX;
	protected float savedAnchorY;
	protected float savedX;
	protected float savedY;
	protected float savedScaleX;
	protected float savedScaleY;

	/**
	 * A frame buffer used to render the target and use the result as a texture
	 */
	protected FrameBuffer frameBuffer;
	protected ShaderProgram shader;

	protected BaseGrid() {
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public int getDirtyCount() {
		return dirtyCount;
	}

	public int getGridCountX() {
		return gridCountX;
	}

	public int getGridCountY() {
		return gridCountY;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	/**
	 * A frame buffer supplied from outside is released here but left undisposed.
	 */
	@Override
	public void dispose() {
		if (frameBuffer != null) {
			if (!usesSharedBuffer) {
				frameBuffer.dispose();
			}
			frameBuffer = null;
		}
		pixelBuffer = null;

		shader = null;

		super.dispose();
	}
	
	/**
	 * Call before rendering the target. 
	 * Saves the target's state and binds the frame buffer.
	 */
	public void beginCapture(Node target) {
		if (frameBuffer != null) {
			MatrixStack.push();
			MatrixStack.loadIdentity();

			prepareTarget(target);

			// The target is moved to the middle of the buffer's ortho space before binding, so the
			// capture begins at the buffer origin.
			frameBuffer.begin();

			// Save the current clear color (3106 = GL_COLOR_CLEAR_VALUE)
			((Buffer) pixelBuffer).position(0);
			((Buffer) pixelBuffer).limit(4);
			// The old clear color is saved so endCapture can put it back after the buffer is
			// cleared to transparent.
			Gdx.gl20.glGetFloatv(3106, pixelBuffer);

			// Specify the color we want to clear with
			Gdx.gl20.glClearColor(0, 0, 0, 0);
			// 16640 = GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
			Gdx.gl20.glClear(16640);
		}
	}

	/**
	 * Call after rendering the target. 
	 * Restores the target's state and renders the grid.
	 */
	public void endCapture(Node target) {
		// Unbinding happens first, so the clear color and matrices are restored for the main
		// framebuffer.
		if (frameBuffer != null) {
			frameBuffer.end();

			// Restore clear color
			Gdx.gl20.glClearColor(pixelBuffer.get(0), pixelBuffer.get(1), pixelBuffer.get(2),
					pixelBuffer.get(3));

			// Pops the identity pushed in beginCapture; beginCapture and endCapture must be called
			// as a pair.
			MatrixStack.pop();

			restoreTarget(target);

			// Bind texture
			frameBuffer.getColorBufferTexture().bind();
		} else if (target instanceof Sprite) {
			((Sprite) target).getTexture().bind();
		}

		render();
	}

	protected boolean initGrid(Node target, int gridx, int gridy, boolean flipped) {
		active = false;
		dirtyCount = 0;

		gridCountX = gridx;
		gridCountY = gridy;

		targetWidth = target.getWidth();
		targetHeight = target.getHeight();
		this.flipped = flipped;

		// A grid count of zero gives an infinite cell size.
		cellWidth = targetWidth / gridx;
		cellHeight = targetHeight / gridy;

		// For a Sprite the flipped argument is ignored and set to true.
		if (target instanceof Sprite) {
			frameBuffer = null;

			// A Sprite's own texture is used, with vertically flipped texture coordinates
			usesSharedBuffer = true;
			this.flipped = true;
		} else {
			if (frameBuffer == null) {
				usesSharedBuffer = false;

				// The buffer size is rounded up so a fractional target size still fits whole.
				frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
						(int) Math.ceil(targetWidth), (int) Math.ceil(targetHeight), false);
			} else {
				// A frame buffer set before initGrid is run is taken as shared and is not disposed
				// here.
				usesSharedBuffer = true;
			}
		}

		shader = ShaderManager.getInstance().getShader(ShaderManager.POSITION_TEXTURE);

		rebuildMesh();

		autorelease();

		return true;
	}

	protected abstract void rebuildMesh();

	public void prepareTarget(Node target) {
		SpriteBatch spriteBatch = UIStage.getInstance().getSceneRenderer();

		savedProjection.set(spriteBatch.getProjectionMatrix());

		// The ortho projection covers the target's size, so the centered target fills the buffer
		// exactly.
		orthoMatrix.setToOrtho2D(0, 0, targetWidth, targetHeight);
		spriteBatch.setProjectionMatrix(orthoMatrix);

		savedIgnoreAnchor = target.isIgnoreAnchorPointForPosition();
		savedAnchorX = target.getAnchorPointX();
		savedAnchorY = target.getAnchorPointY();
		savedX = target.getX();
		savedY = target.getY();
		savedScaleX = target.getScaleX();
		savedScaleY = target.getScaleY();

		// Anchor, position and scale are reset so the target draws unscaled and centered;
		// restoreTarget puts back the saved values.
		target.ignoreAnchorPointForPosition(false);
		target.setAnchorPoint(0.5f, 0.5f);
		target.setPosition(targetWidth / 2, targetHeight / 2);
		target.setScale(1);
	}

	public void restoreTarget(Node target) {
		target.ignoreAnchorPointForPosition(savedIgnoreAnchor);
		target.setAnchorPoint(savedAnchorX, savedAnchorY);
		target.setPosition(savedX, savedY);
		target.setScale(savedScaleX, savedScaleY);
		target.transform();

		SpriteBatch spriteBatch = UIStage.getInstance().getSceneRenderer();
		spriteBatch.setProjectionMatrix(savedProjection);

		if (target.isTransformVisual3DDirty()) {
			float originX = target.getOriginX();
			float originY = target.getOriginY();
			float originZ = target.getOriginZ();
			boolean needOrigin = (originX != 0.0f || originY != 0.0f || originZ != 0.0f);
			Matrix4 matrix = target.getTransformVisual3D();

			// The 3D visual transform is applied about the target's origin: shift to the origin,
			// apply the transform, shift back.
			if (needOrigin) {
				MatrixStack.translate(originX, originY, originZ);
			}
			MatrixStack.loadMatrix(matrix);
			if (needOrigin){
				MatrixStack.translate(-originX, -originY, -originZ);
			}
		}
	}

	public abstract void render();

	public abstract void update();
}
