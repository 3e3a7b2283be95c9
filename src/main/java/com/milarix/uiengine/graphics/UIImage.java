package com.milarix.uiengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.MipMapGenerator;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.utils.UIException;

import java.nio.ByteBuffer;

/**
 * UIImage represents an immutable image decoded by native code.
 * The decoded image data is held in a byte buffer returned by the native decoder,
 * and a texture can be created from it.
 */
public final class UIImage extends UIObject {

	protected long textureHandle;
	protected final long nativeImage;
	protected final long[] nativeInfo;
	protected final ByteBuffer imageBuffer;

	protected final int bitDepth;
	protected final int width;
	protected final int height;
	protected final int blockSize;
	protected final int channelCount;
	protected final int pitch;
	protected final int mipLevels;
	protected final boolean premultiplied;

	/**
	 * Creates a UIImage from a file
	 * @param file The file to load
	 */
	public UIImage(FileHandle file) {
		super();

		// Nine slots filled by the native decoder: handle, bit depth, width, height, block size,
		// channel count, pitch, mip levels and premultiplied flag, in that order.
		nativeInfo = new long[9];
		final byte[] data = file.readBytes();
		imageBuffer = nativeInitWithImageData(nativeInfo, data, 0, data.length);

		// A null buffer means decoding failed; the constructor throws and no fields are read from
		// nativeInfo.
		if (imageBuffer == null) {
			throw new UIException("Couldn't load file: " + file.path());
		}

		nativeImage = nativeInfo[0];
		bitDepth = (int)nativeInfo[1];
		width = (int)nativeInfo[2];
		height = (int)nativeInfo[3];
		blockSize = (int)nativeInfo[4];
		channelCount = (int)nativeInfo[5];
		pitch = (int)nativeInfo[6];
		mipLevels = (int)nativeInfo[7];
		premultiplied = nativeInfo[8] == 1 ? true : false;

		// Called last so only a fully decoded image is handed to the autorelease mechanism.
		autorelease();
	}

	/**
	 * Create a UIImage from image data
	 * @param imageData
	 * @param offset
	 * @param length
	 */
	public UIImage(byte[] imageData, int offset, int length) {
		super();

		nativeInfo = new long[9];
		imageBuffer = nativeInitWithImageData(nativeInfo, imageData, offset, length);

		if (imageBuffer == null) {
			throw new UIException("Couldn't load image");
		}

		nativeImage = nativeInfo[0];
		bitDepth = (int)nativeInfo[1];
		width = (int)nativeInfo[2];
		height = (int)nativeInfo[3];
		blockSize = (int)nativeInfo[4];
		channelCount = (int)nativeInfo[5];
		pitch = (int)nativeInfo[6];
		mipLevels = (int)nativeInfo[7];
		premultiplied = nativeInfo[8] == 1 ? true : false;

		autorelease();
	}

	/**
	 * Creates a UIImage from a byte array that contains the encoded image data.
	 * @param imageData The image data to be decoded
	 */
	public UIImage(byte[] imageData) {
		this(imageData, 0, imageData.length);
	}

	/**
	 * Return image width.
	 * @return image width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Return image height.
	 * @return image height.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Return image channel count.
	 * @return image channel count.
	 */
	public int getChannelCount() {
		return channelCount;
	}

	public boolean isPremultiplied() {
		return premultiplied;
	}

	@Override
	public void dispose() {

		// The texture handle is released once and zeroed, so a second dispose does not release it
		// again.
		if(textureHandle != 0) {
			nativeSafeRelease(textureHandle);
			textureHandle = 0;
		}

		super.dispose();
	}

	/**
	 * Each Java reference taken also retains the native image, keeping both reference counts in
	 * step with release().
	 */
	@Override
	public UIObject addRef() {
		super.addRef();

		nativeSafeRetain(nativeImage);

		return this;
	}

	@Override
	public void release() {
		nativeSafeRelease(nativeImage);

		super.release();
	}

	@Override
	public Retainable retain() {
		return addRef();
	}

	/**
	 * Creates a texture with the image.
	 * @param target The texture target
	 * @param format The texture format
	 * @param useMipMaps if <code>true</code> generates mip maps for the created texture.
	 */
	public void createTexture(int target, int format, boolean useMipMaps) {
		textureHandle = nativeCreateTextureWithImage(nativeImage, target, format, useMipMaps);
	}

	// The engine's native image code, which this build lacks, done with libGDX's Pixmap: the
	// decoded pixmap is the native image, as decoded (format -1 or the image's own channel count).
	private static ByteBuffer nativeInitWithImageData(long[] arrayAddress, byte[] imageData, int offset, int len) {
		final Pixmap pixmap;
		try {
			pixmap = new Pixmap(imageData, offset, len);
		} catch (GdxRuntimeException e) {
			return null;
		}
		final int channels = pixmap.getPixels().capacity() / (pixmap.getWidth() * pixmap.getHeight());
		arrayAddress[0] = nativeRegister(pixmap);
		arrayAddress[1] = 8;
		arrayAddress[2] = pixmap.getWidth();
		arrayAddress[3] = pixmap.getHeight();
		arrayAddress[4] = 1;
		arrayAddress[5] = channels;
		arrayAddress[6] = pixmap.getWidth() * channels;
		arrayAddress[7] = 1;
		arrayAddress[8] = 0;
		return pixmap.getPixels();
	}

	/** Uploads the image to the texture bound at target; the texture has no object of its own here (0). */
	private static long nativeCreateTextureWithImage(long nativeHandle, int target, int format, boolean useMipMaps) {
		final Pixmap pixmap = (Pixmap) nativeObject(nativeHandle);
		if (useMipMaps) {
			MipMapGenerator.generateMipMap(target, pixmap, pixmap.getWidth(), pixmap.getHeight());
		} else {
			Gdx.gl.glPixelStorei(com.badlogic.gdx.graphics.GL20.GL_UNPACK_ALIGNMENT, 1);
			Gdx.gl.glTexImage2D(target, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(), pixmap.getHeight(), 0,
					pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
		}
		return 0;
	}
}
