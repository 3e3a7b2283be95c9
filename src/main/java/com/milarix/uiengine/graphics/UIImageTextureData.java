/*
 * Feeds an already decoded UIImage to libGDX as always-prepared custom texture data. Each
 * consumeCustomData call uploads through the image's createTexture, so a managed texture can be
 * reloaded from the same image. Only managed instances take their own reference with addRef.
 */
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
		this.image = managed ? (UIImage)image.addRef() : image;
		this.format = format;
		this.managed = managed;
		this.useMipMaps = useMipMaps;
	}

	public UIImage getImage() {
		return image;
	}

	@Override
	public boolean isPrepared() {
		return true;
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
	public TextureData.TextureDataType getType() {
		return TextureData.TextureDataType.Custom;
	}

	@Override
	public boolean useMipMaps() {
		return useMipMaps;
	}

	@Override
	public int getWidth() {
		// Size is read from the image on each call rather than cached.
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public void prepare() {
	}

	@Override
	public boolean isManaged() {
		return managed;
	}

	@Override
	public void consumeCustomData(int target_) {
		image.createTexture(target_, format, useMipMaps);
	}
}
