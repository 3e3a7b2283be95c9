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
		// The preloaded image gets its own reference here, which a(int) later releases. Without a
		// preloaded image, width and height stay 0 until c() runs.
		this.image =  preloadedImage != null ? (UIImage)preloadedImage.addRef() :  null;
		this.format = format;
		this.useMipMaps = useMipMaps;
		if (this.image != null) {
			width = this.image.getWidth();
			height = this.image.getHeight();
		}
	}
	
	@Override
	public TextureDataType a () {
		return TextureDataType.Compressed;
	}

	@Override
	public Pixmap.Format h () {
		return null;
	}

	@Override
	public int f () {
		return width;
	}

	@Override
	public int g () {
		return height;
	}

	@Override
	public boolean i () {
		return useMipMaps;
	}

	@Override
	public boolean j () {
		return true;
	}

	@Override
	public boolean b () {
		return prepared;
	}

	@Override
	public void c () {
		// c() may not run twice without an a(int) in between. It reads bytes from the handle only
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
	public Pixmap d () {
		throw new UIException("This TextureData implementation does not return a Pixmap");
	}

	@Override
	public boolean e () {
		return false;
	}

	@Override
	public void a (int target) {
		if (!prepared) throw new UIException("Call prepare() before calling consumeCompressedData()");
		
		// After upload the image is released and dropped, so another upload needs c() again, which
		// reloads from the handle.
		prepared = false;
		image.createTexture(target, format, useMipMaps);
		
		image.release();
		image = null;
	}
}
