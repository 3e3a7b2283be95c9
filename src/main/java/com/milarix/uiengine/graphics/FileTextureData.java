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
		// Takes its own reference to a preloaded image, so the caller keeps ownership of theirs.
		this.image = preloadedImage != null ? ((UIImage)preloadedImage.addRef()) : null;
		this.format = format;

		this.useMipMaps = useMipMaps;

		if (image != null) {
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
	}

	@Override
	public boolean e() {
		return false;
	}

	@Override
	public Pixmap d() {
		throw new UIException("This TextureData implementation does not return a Pixmap");
	}

	@Override
	public Pixmap.Format h() {
		return null;
	}

	@Override
	public boolean b() {
		return prepared;
	}

	@Override
	public TextureData.TextureDataType a() {
		return TextureData.TextureDataType.Compressed;
	}

	@Override
	public boolean i() {
		return useMipMaps;
	}

	@Override
	public int f() {
		return width;
	}

	@Override
	public int g() {
		return height;
	}

	@Override
	public void c() {
		// Each prepare must be followed by one consume; preparing twice throws.
		if (prepared) throw new UIException("Already prepared");
		if (image == null) {
			image = (UIImage)(new UIImage(file).addRef());
			width = image.getWidth();
			height = image.getHeight();
		}
		prepared = true;
	}

	@Override
	public void a(int target_) {
		if (!prepared) throw new UIException("Call prepare() before calling consumeCompressedData()");
		// The image is released after upload and nulled, so the next prepare decodes the file
		// again; this is what lets the texture be reloaded as managed data.
		prepared = false;

		image.createTexture(target_, format, useMipMaps);
		image.release();
		image = null;
	}

	@Override
	public boolean j() {
		return true;
	}
}
