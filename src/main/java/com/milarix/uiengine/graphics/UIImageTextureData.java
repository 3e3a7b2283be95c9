package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.utils.UIException;

public final class UIImageTextureData implements TextureData {

	private final int format;
	private final UIImage image;
	private final boolean managed;
	private final boolean useMipMaps;

	public UIImageTextureData(UIImage image, int format, boolean managed, boolean useMipMaps) {
		// Only managed data holds its own reference, since it may upload the image again after a
		// context loss; unmanaged data borrows the caller's.
		this.image = managed ? (UIImage)image.addRef() : image;
		this.format = format;
		this.managed = managed;
		this.useMipMaps = useMipMaps;
	}

	public UIImage getImage() {
		return image;
	}

	@Override
	public boolean b() {
		return true;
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
	public TextureData.TextureDataType a() {
		return TextureData.TextureDataType.Compressed;
	}

	@Override
	public boolean i() {
		return useMipMaps;
	}

	@Override
	public int f() {
		return image.getWidth();
	}

	@Override
	public int g() {
		return image.getHeight();
	}

	@Override
	public void c() {
	}

	@Override
	public boolean j() {
		return managed;
	}

	@Override
	public void a(int target_) {
		// Called again on each reload of managed data, reusing the same decoded image.
		image.createTexture(target_, format, useMipMaps);
	}
}
