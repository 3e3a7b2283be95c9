/*
 * Draws a textured quad for a 2D node, keeping four vertices of position, packed color and texture
 * coordinates in one array that is updated as properties change. Size and z changes rewrite
 * positions, color and opacity changes rewrite the packed color, and the texture and region
 * setters rewrite the coordinates, which flipping then swaps. onRender copies the array,
 * transforms the positions by the current model-view matrix and hands it to the sprite batch,
 * switching shader and blend function only for that draw. Textures implementing Retainable are
 * retained while referenced and released when replaced.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.graphics.TextureCache;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.utils.UIException;

public class Sprite extends Node {
	protected Texture mTexture;
	protected int  mBlendSrcFunc  = 1; // GL_ONE
	protected int  mBlendDstFunc = 771; // GL_ONE_MINUS_SRC_ALPHA
	
	/**
	 * Copied from an atlas region's rotate flag; it decides which corner gets which UV and which
	 * texture axis each flip swaps.
	 */
	protected boolean mRectRotated;
	/**
	 * u greater than u2, or v greater than v2, is what isFlipX and isFlipY report as flipped.
	 */
	protected float mU, mV;
	protected float mU2, mV2;
	/**
	 * Size in texels of the selected texture area, always non-negative.
	 */
	protected int mTextureRegionWidth;
	protected int mTextureRegionHeight;
	protected boolean mOpacityModifyRGB = false;
	/**
	 * Optional hook run right after a custom shader is set on the batch.
	 */
	protected Runnable mSetupMatrices;
	/**
	 * Four vertices of six floats each (x, y, z, packed color, u, v), in the order (0,0),
	 * (width,0), (width,height), (0,height).
	 */
	protected final float[] mVertices = new float[24];
	/**
	 * Scratch copy shared by all sprites, so the per-frame transform never overwrites the local
	 * positions in mVertices.
	 */
	protected static final float[] sVerticesTrans = new float[24];
	
	/**
	 * No texture is set, so onRender draws nothing until one is assigned.
	 */
	public Sprite() {
		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);
	}
	
	public Sprite(TextureRegion region) {
		if (region == null) {
			throw new UIException("TextureRegion cannot be null.");
		}
		// A rotated atlas region is sized by its rotated packed size, so the node matches the
		// image as displayed.
		if (region instanceof AtlasRegion && ((AtlasRegion) region).rotate) {
			setSize(((AtlasRegion) region).getRotatedPackedWidth(), ((AtlasRegion) region).getRotatedPackedHeight());
		} else {
			setSize(region.getRegionWidth(), region.getRegionHeight());
		}
		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);
		setTextureRegion(region);
	}
	
	public Sprite(TextureRegion region, int srcX, int srcY, int srcWidth, int srcHeight) {
		if (region == null) {
			throw new UIException("TextureRegion cannot be null.");
		}
		// Width and height swap for rotated atlas regions, and abs keeps the node size positive
		// when a negative source size is used to request a flip.
		if (region instanceof AtlasRegion && ((AtlasRegion) region).rotate) {
			setSize(Math.abs(srcHeight), Math.abs(srcWidth));
		} else {
			setSize(Math.abs(srcWidth), Math.abs(srcHeight));
		}
		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);
		setTextureRegion(region, srcX, srcY, srcWidth, srcHeight);
	}
	
	public Sprite(Texture texture, int srcX, int srcY, int srcWidth, int srcHeight) {
		if (texture == null) {
			throw new UIException("Texture cannot be null.");
		}
		setSize(Math.abs(srcWidth), Math.abs(srcHeight));
		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);
		// setTexture first selects the whole texture, then setTextureCoords narrows it to the
		// source rectangle.
		setTexture(texture);
		setTextureCoords(srcX, srcY, srcWidth, srcHeight);
	}
	
	public Sprite(String fileName) {
		this(TextureCache.getInstance().getTexture(fileName));
	}
	
	public Sprite(com.badlogic.gdx.files.FileHandle file) {
		this(new ManagedTexture(file));
	}
	
	public Sprite(Texture texture) {
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}
	
	public Sprite(Texture texture, int srcWidth, int srcHeight) {
		this(texture, 0, 0, srcWidth, srcHeight);
	}

	@Override
	public void onRender(SpriteBatch spriteBatch) {
		if (mTexture != null) {
			if (mShaderProgram != null) {
				spriteBatch.setShader(mShaderProgram);

				if (mSetupMatrices != null) {
					mSetupMatrices.run();
				}
			}
			
			// The batch's blend factors are saved and changed only when they differ, then restored
			// after the draw so other nodes keep the batch's setting.
			boolean blendFunc = false;
			int sourceFunction = spriteBatch.getBlendSrcFunc();
			int destFunction = spriteBatch.getBlendDstFunc();
			if (mBlendSrcFunc != sourceFunction || mBlendDstFunc != destFunction) {
				spriteBatch.setBlendFunction(mBlendSrcFunc, mBlendDstFunc);
				blendFunc = true;
			}
			
	        // mulVec transforms only x, y and z of 4 vertices at a stride of 6, leaving color and
	        // UVs untouched.
	        System.arraycopy(mVertices, 0, sVerticesTrans, 0, sVerticesTrans.length);
	        
	        // 5888 = GL_MODELVIEW
	        Matrix4.mulVec(MatrixStack.getMatrix(5888).getValues(), sVerticesTrans, 0, 4, 6);
	        spriteBatch.draw(mTexture, sVerticesTrans, 0, sVerticesTrans.length);

			if (blendFunc) {
				spriteBatch.setBlendFunction(sourceFunction, destFunction);
			}

			if (mShaderProgram != null) {
				spriteBatch.setShader((com.badlogic.gdx.graphics.glutils.ShaderProgram) null);
			}
		}
	}
	
	@Override
	public Object copyWithZone(ObjectWrapper zone) {
		Sprite copyZone = null;
		// With no target given, a fresh Sprite is created and wrapped so super.copyWithZone fills
		// that same object.
		if (zone == null || zone.value == null) {
			copyZone = new Sprite();
			zone = new ObjectWrapper(copyZone); 
		} else {
			copyZone = (Sprite) zone.value;
		}
		
		super.copyWithZone(zone);
		
		copyZone.mBlendSrcFunc = mBlendSrcFunc;
		copyZone.mBlendDstFunc = mBlendDstFunc;

		// The texture is shared, so a ManagedTexture gets one extra retain to balance the release
		// the copy will make in its own dispose.
		copyZone.mTexture = mTexture;
		if (mTexture != null && mTexture instanceof ManagedTexture) {
			((ManagedTexture) mTexture).retain();
		}

		copyZone.mRectRotated = mRectRotated;

		copyZone.mU = mU;
		copyZone.mV = mV;
		copyZone.mU2 = mU2;
		copyZone.mV2 = mV2;
		copyZone.mTextureRegionWidth = mTextureRegionWidth;
		copyZone.mTextureRegionHeight = mTextureRegionHeight;

		copyZone.mOpacityModifyRGB = mOpacityModifyRGB;

		// The setup hook is shared by reference, not duplicated.
		copyZone.mSetupMatrices = mSetupMatrices;
		
		System.arraycopy(mVertices, 0, copyZone.mVertices, 0, copyZone.mVertices.length);
		
		return copyZone;
	}
	
	@Override
	public void dispose() {
		// Only a ManagedTexture is released here, before super.dispose runs.
		if (mTexture != null) {
			if (mTexture instanceof ManagedTexture) {
				((ManagedTexture) mTexture).release();
			}

			mTexture = null;
		}

		mSetupMatrices = null;

		super.dispose();
	}
	
	@Override
	public void setZ(float z) {
		// Positions embed z, so they are rebuilt only when z actually changes.
		if (z != mVertexZ) {
			super.setZ(z);
	
			setVerticesCoords();
		}
	}

	@Override
	protected void updateDisplayedColor(Color parentColor) {
		super.updateDisplayedColor(parentColor);

		updateDisplayedRGBA();
	}

	@Override
	protected void updateDisplayedOpacity(float parentOpacity) {
		super.updateDisplayedOpacity(parentOpacity);

		updateDisplayedRGBA();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		setVerticesCoords();
	}

	/**
	 * Only stored here; onRender applies the factors to the batch on each draw.
	 */
	public void setBlendFunction(int blendSrcFunc, int blendDstFunc) {
		if (blendSrcFunc != mBlendSrcFunc || blendDstFunc != mBlendDstFunc) {
			mBlendSrcFunc = blendSrcFunc;
			mBlendDstFunc = blendDstFunc;
		}
	}

	public int getBlendSrcFunction() {
		return mBlendSrcFunc;
	}

	public int getBlendDstFunction() {
		return mBlendDstFunc;
	}

	/**
	 * Selects the whole texture; a null texture skips the coordinate update, which needs texture
	 * dimensions.
	 */
	public void setTexture(Texture texture) {
		setTextureInternal(texture);
		
		if (texture != null) {
			setTextureCoords(0, 0, texture.getWidth(), texture.getHeight());
		}
	}

	public Texture getTexture() {
		return mTexture;
	}

	public void setTexture(Texture texture, int x, int y, int width, int height) {
		setTextureInternal(texture);
		setTextureCoords(x, y, width, height);
	}

	/**
	 * The rotate flag is set before the coordinates so setTextureCoords places UVs for the right
	 * orientation.
	 */
	public void setTextureRegion(TextureRegion region) {
		if (region instanceof AtlasRegion) {
			mRectRotated = ((AtlasRegion) region).rotate;
		} else {
			mRectRotated = false;
		}

		setTextureInternal(region.getTexture());
		setTextureCoords(region.getU(), region.getV(), region.getU2(), region.getV2());
	}

	public void setTextureRegion(TextureRegion region, int x, int y, int width, int height) {
		if (region instanceof AtlasRegion) {
			mRectRotated = ((AtlasRegion) region).rotate;
		} else {
			mRectRotated = false;
		}
		
		setTextureInternal(region.getTexture());
		// x and y are offsets inside the region, added to its texel origin.
		setTextureCoords(region.getRegionX() + x, region.getRegionY() + y, width, height);
	}

	/**
	 * mTexture must already be set, since the texel size comes from it: on a 512-wide texture, u
	 * 0.25 to u2 0.5 gives round(0.25 × 512) = 128.
	 */
	public void setTextureCoords(float u, float v, float u2, float v2) {
		mU = u;
		mV = v;
		mU2 = u2;
		mV2 = v2;
		mTextureRegionWidth = Math.round(Math.abs(u2 - u) * mTexture.getWidth());
		mTextureRegionHeight = Math.round(Math.abs(v2 - v) * mTexture.getHeight());

		float[] vertices = mVertices;
		
		// Vertex 0 is the local (0,0) corner and takes v2, the region's far edge in v; for a
		// rotated region each corner takes its neighbour's UV, turning the image a quarter turn.
		if (mRectRotated) {
			vertices[4] = u2;
			vertices[5] = v2;
			
			vertices[10] = u2;
			vertices[11] = v;
			
			vertices[16] = u;
			vertices[17] = v;
			
			vertices[22] = u;
			vertices[23] = v2;
		} else {
			vertices[4] = u;
			vertices[5] = v2;
			
			vertices[10] = u2;
			vertices[11] = v2;
			
			vertices[16] = u2;
			vertices[17] = v;
			
			vertices[22] = u;
			vertices[23] = v;
		}
	}

	/**
	 * Converts a texel rectangle to UVs: x 64 with width 128 on a 256-wide texture gives u 0.25
	 * and u2 0.75; a negative width gives u2 below u, which isFlipX reports as flipped.
	 */
	public void setTextureCoords(int x, int y, int width, int height) {
		float invTexWidth = 1.0f / mTexture.getWidth();
		float	invTexHeight = 1.0f / mTexture.getHeight();

		mU = x * invTexWidth;
		mV = y * invTexHeight;
		mU2 = (x + width) * invTexWidth;
		mV2 = (y + height) * invTexHeight;
		mTextureRegionWidth = Math.abs(width);
		mTextureRegionHeight = Math.abs(height);
	
		float[] vertices = mVertices;
		
		if (mRectRotated) {
			vertices[4] = mU2;
			vertices[5] = mV2;
			
			vertices[10] = mU2;
			vertices[11] = mV;
			
			vertices[16] = mU;
			vertices[17] = mV;
			
			vertices[22] = mU;
			vertices[23] = mV2;
		} else {
			vertices[4] = mU;
			vertices[5] = mV2;
			
			vertices[10] = mU2;
			vertices[11] = mV2;
			
			vertices[16] = mU2;
			vertices[17] = mV;
			
			vertices[22] = mU;
			vertices[23] = mV;
		}
	}

	public boolean isTextureRectRotated() {
		return mRectRotated;
	}

	public int getTextureContentWidth() {
		return mTextureRegionWidth;
	}

	public int getTextureContentHeight() {
		return mTextureRegionHeight;
	}

	public float getTextureU() {
		return mU;
	}

	public float getTextureV() {
		return mV;
	}

	public float getTextureU2() {
		return mU2;
	}

	public float getTextureV2() {
		return mV2;
	}

	/**
	 * Mirrors by swapping u with u2 in the fields and swapping vertex u values 0 with 2 and 1 with
	 * 3; for a rotated region v is swapped instead. Nothing changes when isFlipX already equals
	 * flip.
	 */
	public void setFlipX(boolean flip) {
		if (flip != isFlipX()) {
			if (mRectRotated) {
				float temp = mV;
				mV = mV2;
				mV2 = temp;
				
				float[] vertices = mVertices;
				temp = vertices[5];
				vertices[5] = vertices[11];
				vertices[11] = temp;
				
				temp = vertices[17];
				vertices[17] = vertices[23];
				vertices[23] = temp;
			} else {
				float temp = mU;
				mU = mU2;
				mU2 = temp;
				
				float[] vertices = mVertices;
				temp = vertices[4];
				vertices[4] = vertices[16];
				vertices[16] = temp;
				
				temp = vertices[10];
				vertices[10] = vertices[22];
				vertices[22] = temp;
			}
		}
	}

	public boolean isFlipX() {
		return mU > mU2;
	}
	
	/**
	 * Same swapping on the other axis: v for a plain region, u for a rotated one.
	 */
	public void setFlipY(boolean flip) {
		if (flip != isFlipY()) {
			if (mRectRotated) {
				float temp = mU;
				mU = mU2;
				mU2 = temp;
				
				float[] vertices = mVertices;
				temp = vertices[4];
				vertices[4] = vertices[16];
				vertices[16] = temp;
				
				temp = vertices[10];
				vertices[10] = vertices[22];
				vertices[22] = temp;
			} else {
				float temp = mV;
				mV = mV2;
				mV2 = temp;
				
				float[] vertices = mVertices;
				temp = vertices[5];
				vertices[5] = vertices[17];
				vertices[17] = temp;
				
				temp = vertices[11];
				vertices[11] = vertices[23];
				vertices[23] = temp;
			}
		}
	}

	public boolean isFlipY() {
		return mV > mV2;
	}

	public void setFlip(boolean flipX, boolean flipY) {
		setFlipX(flipX);
		setFlipY(flipY);
	}

	public void setOpacityModifyRGB(boolean modify) {
		if (mOpacityModifyRGB != modify) {
			mOpacityModifyRGB = modify;
			updateDisplayedRGBA();
		}
	}
	
	public boolean isOpacityModifyRGB() {
		return mOpacityModifyRGB;
	}

	/**
	 * Retains before releasing so reassigning the same texture keeps its count above zero.
	 */
	private void setTextureInternal(Texture texture) {
		if (texture != null && texture instanceof Retainable) {
			((Retainable) texture).retain();
		}
	
		if (mTexture != null && mTexture instanceof Retainable) {
			((Retainable) mTexture).release();
		}

		mTexture = texture;
	}

	/**
	 * Sets the quad's vertex positions in local space, all at the node's z value.
	 */
	private void setVerticesCoords() {
		float width = getWidth();
		float height = getHeight();
		
		float[] vertices = mVertices;
		// Only the position slots are written, so color and UVs survive resizes; corners span 0 to
		// width and 0 to height in local space.
		vertices[0] = 0.0f;
		vertices[1] = 0.0f;
		vertices[2] = mVertexZ;
		
		vertices[6] = width;
		vertices[7] = 0.0f;
		vertices[8] = mVertexZ;
		
		vertices[12] = width;
		vertices[13] = height;
		vertices[14] = mVertexZ;
		
		vertices[18] = 0.0f;
		vertices[19] = height;
		vertices[20] = mVertexZ;
	}
	
	private void updateDisplayedRGBA() {
		float r = mDisplayedColor.r;
		float g = mDisplayedColor.g;
		float b = mDisplayedColor.b;
		float a = mDisplayedColor.a;
		
		if (mOpacityModifyRGB) {
			r *= a;
			g *= a;
			b *= a;
		}
		
		// Packs as ABGR at 8 bits each for the batch's float color: white at alpha 0.5 with
		// premultiplication gives 127 in every channel, 0x7F7F7F7F.
		int intBits = (int)(255 * a) << 24 | (int)(255 * b) << 16 | (int)(255 * g) << 8 | (int)(255 * r);
		float color = com.badlogic.gdx.utils.NumberUtils.intToFloatColor(intBits);
		float[] vertices = mVertices;
		// The same color goes to all four corners.
		vertices[3] = color;
		vertices[9] = color;
		vertices[15] = color;
		vertices[21] = color;
	}
	
	/**
	 * Runs only when a shader program is set, right after it is applied in onRender.
	 */
	public void setSetupMatrices(Runnable runnable) {
		mSetupMatrices = runnable;
	}
	
	public Runnable getSetupMatrices() {
		return mSetupMatrices;
	}
}
