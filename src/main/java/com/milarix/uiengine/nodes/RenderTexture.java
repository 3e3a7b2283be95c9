/*
 * Holds an offscreen frame buffer whose color texture is shown through a child Sprite. The
 * constructor draws a target node into it once, and with autoDraw on, onRender clears it and draws
 * the other children into it on each visit. Drawing into the buffer must sit between begin and
 * end: begin saves both matrix stacks and binds the buffer, and end may read pixels back through a
 * ColorFilter before it unbinds and restores the stacks. When the configuration reports a legacy
 * Adreno device, the pixels are saved as the app goes to the background and used to refill the
 * rebuilt texture.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.milarix.uiengine.graphics.ColorFilter;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.graphics.UIGraphics2D;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIException;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 渲染纹理节点，这个节点首先调用begin方法,使FBO绑定为当前frame buffer 然后，使用所有的渲染选项像平常一样渲染。
 * 完成后，调用end方法，解除FBO的绑定并返回到原始的frame buffer。
 */
public final class RenderTexture extends Node {
	/** 用于渲染的Frame buffer */
	private FrameBuffer frameBuffer;

	/** 用于渲染的精灵 */
	private Sprite sprite;

	/** 从Frame buffer中获取的pixmap */
	private Pixmap pixmap;

	/**
	 * Pixels captured when the app goes to the background; the next color texture creation uses
	 * them once and disposes them.
	 */
	private Pixmap backupPixmap;

	/**
	 * Pixel format of the buffer; capturePixmap accepts only RGBA8888.
	 */
	private Pixmap.Format format;

	/**
	 * Together with pixelsDirty, makes end read the buffer back when a filter is set.
	 */
	private boolean pendingSave;

	/** 像素是否过期 */
	private boolean pixelsDirty;

	/** 是否自动将当前自节点渲染至frame buffer */
	private boolean autoDraw;

	/** 缓存清除之前的颜色 */
	private FloatBuffer savedColorBuffer;

	/** 缓存清除之前的深度 */
	private FloatBuffer savedDepthBuffer;

	/** 缓存清除之前的模板缓存 */
	private IntBuffer savedStencilBuffer;

	/** 当前的清楚标志 */
	private int clearFlags;

	/** 当前的清楚颜色 */
	private Color clearColor;

	/** 当前的清除深度 */
	private float clearDepth;

	/** 当前的清除模板 */
	private int clearStencil;

	/**
	 * Retained in initFrameBuffer, released in dispose, and applied to read-back pixmaps.
	 */
	private ColorFilter filter;

	/**
	 * 构造函数: 渲染纹理node初始化
	 * 
	 * @param target
	 *            初始化的渲染目标node
	 */
	public RenderTexture(Node target) {
		// Transparent by default; onRender clears with this color and the stored depth and stencil
		// values.
		clearColor = new Color().set(Color.CLEAR);
		// Sized for the four RGBA clear components, one depth value and one stencil value that are
		// saved around a clear.
		savedColorBuffer = BufferUtils.newFloatBuffer(4);
		savedDepthBuffer = BufferUtils.newFloatBuffer(1);
		savedStencilBuffer = BufferUtils.newIntBuffer(1);

		// Draws the target once into a new RGBA8888 buffer with no depth buffer and no filter.
		renderTarget(target, Pixmap.Format.RGBA8888, 0, null);
	}

	/**
	 * 返回渲染用的精灵
	 * 
	 * @return 渲染用的精灵
	 */
	public Sprite getSprite() {
		return sprite;
	}

	@Override
	public void dispose() {
		if (frameBuffer != null) {
			frameBuffer.dispose();
			frameBuffer = null;
		}

		sprite = null;

		if (pixmap != null) {
			pixmap.dispose();
			pixmap = null;
		}

		format = null;

		clearColor = null;
		if (filter != null) {
			filter.release();
			filter = null;
		}

		savedColorBuffer = null;
		savedDepthBuffer = null;
		savedStencilBuffer = null;

		super.dispose();
	}

	@Override
	public void visit(SpriteBatch spriteBatch) {
		if (!isVisible()) {
			return;
		}

		// Push and pop keep this node's transform from leaking to the nodes drawn after it.
		MatrixStack.push();

		if (mGrid != null && mGrid.isActive()) {
			spriteBatch.flush();
			mGrid.beginCapture(this);
			transformAncestors();
		}
		transform();
		if (mClippingToBounds) {
			spriteBatch.flush();
			if (mClippingRect.width < 0 || mClippingRect.height < 0) {
				clipBegin();
			} else {
				clipBegin(mClippingRect.x, mClippingRect.y, mClippingRect.width, mClippingRect.height);
			}
		}

		beforeRender();

		// Self draw
		sprite.visit(spriteBatch);
		// Flushing before onRender matters because onRender binds the frame buffer, and anything
		// still batched would be drawn into it. Because the sprite is drawn first, it shows the
		// buffer as the previous pass left it.
		spriteBatch.flush();
		onRender(spriteBatch);
		mOrderOfArrival = 0;

		afterRender();

		if (mClippingToBounds) {
			spriteBatch.flush();
			clipEnd();
		}

		if (mGrid != null && mGrid.isActive()) {
			// The grid capture ends outside a batch pass, so the batch is ended and restarted
			// around it.
			spriteBatch.end();
			mGrid.endCapture(this);
			spriteBatch.begin();
		}

		MatrixStack.pop();
	}

	@Override
	public void onRender(SpriteBatch spriteBatch) {
		if (!autoDraw || mChildren == null || mChildren.size() <= 0) {
			return;
		}

		// clear calls begin, so the buffer stays bound while the children draw, and end below
		// unbinds it.
		clear(clearColor.r, clearColor.g, clearColor.b, clearColor.a, 
				clearDepth, clearStencil, clearFlags);
		sortAllChildren();
		for (Node child : mChildren) {
			// The sprite samples this buffer's texture, so it is skipped to avoid drawing the
			// buffer into itself.
			if (child != sprite) {
				child.visit(spriteBatch);
			}
		}
		end();
	}

	/**
	 * 将渲染目标定向到Frame Buffer中，绑定frame buffer
	 */
	public void begin() {
		// Both matrix stacks are saved so drawing into the buffer cannot change the caller's
		// matrices; end pops them in the same modes.
		MatrixStack.setMatrixMode(5889); // GL_PROJECTION
		MatrixStack.push();
		MatrixStack.setMatrixMode(5888); // GL_MODELVIEW
		MatrixStack.push();
		frameBuffer.begin();
	}

	/**
	 * 清除Frame Buffer中的上下文
	 * 
	 * @param red 颜色缓存中指定的颜色
	 * @param green 颜色缓存中指定的颜色
	 * @param blue 颜色缓存中指定的颜色
	 * @param alpha 颜色缓存中指定的颜色的透明类型
	 * @param depthValue the value used to clear the depth buffer
	 * @param stencilValue the value used to clear the stencil buffer
	 * @param flags the flags indicating what to clear
	 */
	public void clear(float red, float green, float blue, float alpha, float depthValue, int stencilValue, int flags) {
		// Leaves the buffer bound; the caller must call end.
		begin();
		GL20 gl = Gdx.gl20;

		int mask = flags & ~GL20.GL_STENCIL_BUFFER_BIT;

		// 保存原始值
		if ((mask & GL20.GL_COLOR_BUFFER_BIT) != 0) {
			((Buffer) savedColorBuffer).position(0);
			((Buffer) savedColorBuffer).limit(4);
			// The current clear color is read first so it can be restored after the clear.
			// Resetting position and limit makes the read fill the buffer from index 0.
			gl.glGetFloatv(GL20.GL_COLOR_CLEAR_VALUE, savedColorBuffer);
			gl.glClearColor(red, green, blue, alpha);
		}

		if ((mask & GL20.GL_DEPTH_BUFFER_BIT) != 0) {
			((Buffer) savedDepthBuffer).position(0);
			((Buffer) savedDepthBuffer).limit(1);
			gl.glGetFloatv(GL20.GL_DEPTH_CLEAR_VALUE, savedDepthBuffer);
			gl.glClearDepthf(depthValue);
		}

		if ((mask & GL20.GL_STENCIL_BUFFER_BIT) != 0) {
			((Buffer) savedStencilBuffer).position(0);
			((Buffer) savedStencilBuffer).limit(1);
			gl.glGetIntegerv(GL20.GL_STENCIL_CLEAR_VALUE, savedStencilBuffer);
			gl.glClearStencil(stencilValue);
		}

		// A zero mask skips the glClear call.
		if (mask != 0) {
			gl.glClear(mask);
		}

		// 恢复原始值
		if ((mask & GL20.GL_COLOR_BUFFER_BIT) != 0) {
			// Restores the saved clear values so code that clears later keeps its own settings.
			gl.glClearColor(savedColorBuffer.get(0), savedColorBuffer.get(1), savedColorBuffer.get(2),
					savedColorBuffer.get(3));
		}

		if ((mask & GL20.GL_DEPTH_BUFFER_BIT) != 0) {
			gl.glClearDepthf(savedDepthBuffer.get(0));
		}

		if ((mask & GL20.GL_STENCIL_BUFFER_BIT) != 0) {
			gl.glClearStencil(savedStencilBuffer.get(0));
		}
	}

	/**
	 * 接触掉frame buffer
	 */
	public void end() {
		// Reads back only when a filter is set and the pixels are dirty or a save is pending. This
		// happens while the buffer is still bound.
		if (filter != null && (pixelsDirty || pendingSave)) {
			if (pixmap == null) {
				// Allocated once at the buffer size and reused afterwards.
				pixmap = new Pixmap(frameBuffer.getWidth(), frameBuffer.getHeight(), format);
			}
			// A pack alignment of 1 gives tightly packed rows that match the pixmap's layout for
			// any width.
			Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
			Gdx.gl.glReadPixels(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE,
					pixmap.getPixels());
			filter.apply(pixmap);
			// The flag is cleared after one read-back, so later end calls skip it until it is set
			// again.
			pixelsDirty = false;
		}
		frameBuffer.end();
		MatrixStack.setMatrixMode(5889); // GL_PROJECTION
		MatrixStack.pop();
		MatrixStack.setMatrixMode(5888); // GL_MODELVIEW
		MatrixStack.pop();
	}

	/**
	 * 保存当前的Frame Buffer内容为一个Pixmap
	 * 
	 * @param flipY 是否需要在Y轴上翻转操作
	 * @return 返回Frame Buffer的Pixmap
	 */
	public Pixmap capturePixmap(boolean flipY) {
		// The read uses four unsigned RGBA bytes per pixel, which matches only an RGBA8888 pixmap.
		if (format != Pixmap.Format.RGBA8888) {
			throw new UIException("Only RGBA8888 can be saved as pixmap");
		}

		// A new pixmap on each call, owned by the caller, who must dispose it.
		Pixmap pixmap = new Pixmap(frameBuffer.getWidth(), frameBuffer.getHeight(), format);

		// begin binds the buffer for the read; end may also refresh the internal pixmap if it is
		// dirty.
		begin();
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		Gdx.gl.glReadPixels(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE,
				pixmap.getPixels());
		end();
		if (filter != null) {
			filter.apply(pixmap);
		}

		if (flipY) {
			// GL returns the bottom row first, and flipping puts the top row first.
			UIGraphics2D.flipPixmap(pixmap);
		}
		return pixmap;
	}

	/**
	 * 初始化并创建Frame Buffer
	 * 
	 * @param width Frame Buffer的宽度
	 * @param height Frame Buffer的高度
	 * @param format Frame Buffer的像素格式
	 * @param depthStencil 非0时Frame Buffer启用深度缓存区
	 * @param filter Frame Buffer的图像处理器
	 */
	protected void initFrameBuffer(float width, float height, Pixmap.Format format, int depthStencil, ColorFilter filter) {
		setSize(width, height);

		// The buffer size rounds up, so 100.2 x 50 becomes 101 x 50, while the node keeps the
		// exact size.
		int w = (int) Math.ceil(width);
		int h = (int) Math.ceil(height);

		if (UIConfiguration.getInstance().isLegacyAdreno()) {
			// Here the color texture is built through createTexture, which restores the backed-up
			// pixels when there are any.
			frameBuffer = new FrameBuffer(format, w, h, depthStencil != 0) {
				// 重建颜色纹理,有备份的像素时用其恢复内容
				@Override
				protected Texture createTexture(FrameBufferTextureAttachmentSpec attachmentSpec) {
					Texture colorTexture;
					if (RenderTexture.this.backupPixmap != null) {
						colorTexture = new Texture(RenderTexture.this.backupPixmap);
						RenderTexture.this.backupPixmap.dispose();
						RenderTexture.this.backupPixmap = null;
					} else {
						colorTexture = new Texture(getWidth(), getHeight(), format);
					}

					colorTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					colorTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
					return colorTexture;
				}
			};
		} else {
			frameBuffer = new FrameBuffer(format, w, h, depthStencil != 0);
		}

		// The sprite shows the buffer's texture, flipped on Y, and is placed at half the width and
		// height.
		sprite = new Sprite(frameBuffer.getColorBufferTexture());
		sprite.setFlipY(true);
		sprite.setPosition(width / 2, height / 2);
		addChild(sprite);

		this.format = format;
		// Marked dirty from the start so that the first end with a filter reads the pixels.
		pixelsDirty = true;
		this.filter = filter;
		if (this.filter != null) {
			this.filter.retain();
		}

		if (UIConfiguration.getInstance().isLegacyAdreno()) {

			NotificationCenter.getInstance().addObserver(this, new NotificationReceiver() {

				@Override
				public void onReceive(Object userObject) {
					// The buffer content is saved into backupPixmap so the rebuilt texture can be
					// refilled from it.
					RenderTexture.this.backupPixmap = capturePixmap(false);
				}

			}, "msg_come_to_background", null);
		}
	}

	/**
	 * 构建正确大小的渲染目标frame buffer并将目标渲染至frame buffer中
	 * 
	 * @param target 要被渲染的节点
	 * @param format 像素格式
	 * @param stencilAndDepth 非0时启用深度缓存区
	 * @param filter Frame Buffer的图像处理器
	 */
	protected void renderTarget(Node target, Pixmap.Format format, int stencilAndDepth,
			ColorFilter filter) {

		/** 保存原始数据 */
		// Set anchor point(0.5,0.5) and position in centere
		boolean mIgnoreAnchor = target.isIgnoreAnchorPointForPosition();
		// Saved so the target's layout can be restored after the one-off draw.
		float oldAnchorPointX = target.getAnchorPointX();
		float oldAnchorPointY = target.getAnchorPointY();
		float oldCenterX = target.getX();
		float oldCenterY = target.getY();

		/** 创建正确大小的frame buffer */
		float w = target.getWidth() * target.getScaleX();
		// The buffer covers the scaled size, so a 50 x 30 target at scale 2 gives a 100 x 60
		// buffer.
		float h = target.getHeight() * target.getScaleY();

		initFrameBuffer(w, h, format, stencilAndDepth, filter);

		/** 渲染目标至frame buffer中一次 */
		// Create one sprite batch and set project matrix
		target.ignoreAnchorPointForPosition(false);
		// A centred anchor and a centred position place the target in the middle of the buffer.
		target.setAnchorPoint(0.5f, 0.5f);
		target.setPosition(frameBuffer.getWidth() / 2.0f, frameBuffer.getHeight() / 2.0f);

		SpriteBatch batch = new SpriteBatch(20, 1, null);
		// This projection maps buffer pixels one to one.
		Matrix4 oldProjMat = new Matrix4().setToOrtho2D(0.0f, 0.0f, frameBuffer.getWidth(),
				frameBuffer.getHeight());
		batch.setProjectionMatrix(oldProjMat);

		// The buffer is bound before the batch starts, and the batch ends, flushing its draws,
		// before end unbinds and reads back.
		begin();
		batch.begin();
		target.visit(batch);
		batch.end();
		end();
		batch.dispose();

		/** 恢复数据 */
		target.ignoreAnchorPointForPosition(mIgnoreAnchor);
		target.setAnchorPoint(oldAnchorPointX, oldAnchorPointY);
		target.setPosition(oldCenterX, oldCenterY);
	}
}
