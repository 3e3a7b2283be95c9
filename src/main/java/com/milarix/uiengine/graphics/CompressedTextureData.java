package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.utils.ResourceEntry;
import com.milarix.uiengine.utils.UIException;

public class CompressedTextureData implements TextureData 
{
	private final ResourceEntry handle;
	private int width;
	private int height;
	private boolean useMipMaps;
	private int format;

	private boolean prepared;
	private UIImage image;

	public CompressedTextureData (ResourceEntry handle, UIImage preloadedImage, int format, boolean useMipMaps) 
	{

		this.handle = handle;
		// The preloaded image gets its own reference here, which consumeCustomData later releases. Without a
		// preloaded image, width and height stay 0 until prepare() runs.
		this.image =  preloadedImage != null ? (UIImage)preloadedImage.addRef() :  null;
		this.format = format;
		this.useMipMaps = useMipMaps;
		if (this.image != null) {
			width = this.image.getWidth();
			height = this.image.getHeight();
		}
	}
	
	@Override
	public TextureDataType getType () {
		return TextureDataType.Custom;
	}

	@Override
	public Pixmap.Format getFormat () {
		return null;
	}

	@Override
	public int getWidth () {
		return width;
	}

	@Override
	public int getHeight () {
		return height;
	}

	@Override
	public boolean useMipMaps () {
		return useMipMaps;
	}

	@Override
	public boolean isManaged () {
		return true;
	}

	@Override
	public boolean isPrepared () {
		return prepared;
	}

	@Override
	public void prepare () {
		// prepare() may not run twice without a consumeCustomData in between. It reads bytes from the handle only
		// when no image is held.
		if (prepared) throw new UIException("Already prepared");
		if (image == null) {
			byte[] bytes = handle.loadBytes();
			image = (UIImage) new UIImage(bytes).addRef();
			width = image.getWidth();
			height = image.getHeight();
		}
		prepared = true;
	}

	@Override
	public Pixmap consumePixmap () {
		throw new UIException("This TextureData implementation does not return a Pixmap");
	}

	@Override
	public boolean disposePixmap () {
		return false;
	}

	@Override
	public void consumeCustomData (int target) {
		if (!prepared) throw new UIException("Call prepare() before calling consumeCompressedData()");
		
		// After upload the image is released and dropped, so another upload needs prepare() again, which
		// reloads from the handle.
		prepared = false;
		image.createTexture(target, format, useMipMaps);
		
		image.release();
		image = null;
	}
}
