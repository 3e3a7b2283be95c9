/*
 * A libGDX Texture with a strong retain count that starts at 1 and a separate weak use count,
 * handed to AutoReleaseManager as soon as it is built. Releasing the last strong reference
 * disposes it. Disposal drops it from TextureCache, by its key name when one was set and otherwise
 * by identity, and from the auto-release pool when weak uses remain.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.utils.AutoReleaseManager;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.utils.UIException;

public class ManagedTexture extends Texture implements Retainable {

	protected int refCount = 1;// Retain count.
	protected int useCount = 0;//Use count.
	
	protected String textureKeyName;//if not null, use TextureCache management
	
	public ManagedTexture(String fileName) 
	{
		this(FileResolver.getInstance().resolveFile(fileName));
	}

	public ManagedTexture(FileHandle file) {
		this(file, null, false);
	}

	public ManagedTexture(FileHandle file, Pixmap.Format format, boolean useMipMaps) {
		super(file, format, useMipMaps);
		register();
	}

	public ManagedTexture(TextureData data) {
		super(data);
		register();
	}
	
	public void setTextureKeyName(String keyName) {
		textureKeyName = keyName;
	}
	
	@Override
	public void dispose() {
		// Disposal is only allowed once every strong reference is gone, so a direct dispose() call
		// with retains outstanding throws.
		if (refCount != 0) {
			throw new UIException("Reference count should equal 0");
		}
		
		if (null != textureKeyName) {
			TextureCache.getInstance().removeTextureByKey(textureKeyName);
			textureKeyName = null;
		}
		else {
			TextureCache.getInstance().removeTexture(this);
		}

		if (useCount > 0) {
			AutoReleaseManager.getInstance().removeFromPool(this);
		}
		
		super.dispose();
	}
	
	@Override
	public Retainable retain() {
		refCount ++;
		return this;
	}
	
	@Override
	public void release() {
		refCount --;
		// With the initial count of 1, one retain followed by two releases disposes on the second
		// release.
		if (refCount == 0) {
			dispose();
		}
	}
	
	@Override
	public Retainable retainWeak() {
		useCount ++;
		return this;
	}

	@Override
	public void releaseWeak() {
		useCount --;
	}
	
	@Override
	public int getWeakRefCount() {
		return useCount;
	}
	
	public ManagedTexture register() {
        AutoReleaseManager.getInstance().autorelease(this);
        return this;
	}
	
}
