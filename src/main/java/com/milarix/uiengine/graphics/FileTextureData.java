/*
 * Texture data that decodes an image file into a UIImage, either up front through a preloaded
 * image or lazily in prepare, and uploads it in consumeCustomData. Each prepare must be followed
 * by one consumeCustomData: the upload releases the image and clears the prepared flag, so a later
 * reload decodes the file again. Always reports itself managed.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.utils.UIException;

public class FileTextureData implements TextureData {
	private final FileHandle file;
	private UIImage image;
	private int width;
	private int height;
	private boolean useMipMaps;
	private boolean prepared;
	private int format;

	public FileTextureData (final FileHandle file, UIImage preloadedImage, int format, boolean useMipMaps) {
		this.file = file;
		// addRef takes this object's own reference, which consumeCustomData's release gives back,
		// so the caller keeps its reference.
		this.image = preloadedImage != null ? ((UIImage)preloadedImage.addRef()) : null;
		this.format = format;

		this.useMipMaps = useMipMaps;

		if (image != null) {
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
	}

	@Override
	public boolean disposePixmap() {
		return false;
	}

	@Override
	public Pixmap consumePixmap() {
		throw new UIException("This TextureData implementation does not return a Pixmap");
	}

	@Override
	public Pixmap.Format getFormat() {
		return null;
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public TextureData.TextureDataType getType() {
		return TextureData.TextureDataType.Custom;
	}

	@Override
	public boolean useMipMaps() {
		return useMipMaps;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void prepare() {
		if (prepared) throw new UIException("Already prepared");
		if (image == null) {
			// Width and height come from the decoded image; before prepare they stay 0 unless an
			// image was preloaded.
			image = (UIImage)(new UIImage(file).addRef());
			width = image.getWidth();
			height = image.getHeight();
		}
		prepared = true;
	}

	@Override
	public void consumeCustomData(int target_) {
		if (!prepared) throw new UIException("Call prepare() before calling consumeCompressedData()");
		prepared = false;

		image.createTexture(target_, format, useMipMaps);
		image.release();
		image = null;
	}

	@Override
	public boolean isManaged() {
		return true;
	}
}
