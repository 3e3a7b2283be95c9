package com.milarix.uiengine.graphics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches managed textures by key name. A texture loaded through "getTexture"
 * is stored under its key name until it is removed from the cache.
 */
public final class TextureCache 
{
	private static TextureCache instance=null;
	
	/** Retrieve texture cache**/
	public static TextureCache getInstance(){
		// Created on first use; after reset() the next call builds a new empty cache.
		if(instance==null){
			instance=new TextureCache();
		}
		return instance;
	}
	
	/** Clears the cache and drops the shared instance. **/
	public static void reset() {
		if(null != instance) {
			// Clearing only drops map entries. Cached textures are neither released nor disposed
			// here.
			instance.clear();
			instance = null;
		}
	}
	
	private final HashMap<String, ManagedTexture> textures = new HashMap<String,ManagedTexture>();
	
	/**
	 * Get the texture by key name, if there's no texture with given key name in
	 * the cache, load it from file and add to the cache automatically.
	 * 
	 * @param textureKeyName
	 *            -- key which holds the texture.
	 * @return Texture found by keyname.
	 */
	public ManagedTexture getTexture(String textureKeyName) 
	{
		
		ManagedTexture texture = textures.get(textureKeyName);
		
		if (texture == null) {
			//not exist, load managedTexture from resources
			texture = new ManagedTexture(textureKeyName);
			texture.setTextureKeyName(textureKeyName);
			putTexture(textureKeyName, texture);
		}

		return texture;
	}
	
	/** Add managedTexture to cache manager, replacing any texture stored under the same key name. **/
	public void putTexture(String textureKeyName, ManagedTexture texture) {
		// A null key or texture is ignored without error.
		if (null != textureKeyName && null != texture) {
			textures.put(textureKeyName, texture);
		}
	}

	/** Removes managedTexture from the cache map */
	public void removeTexture(ManagedTexture texture) {
		if (null != texture) {
			String key = null;
			//find key
			Iterator<Map.Entry<String, ManagedTexture>> iter = textures.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ManagedTexture> entry = iter.next();
				if (entry.getValue() == texture) {
					key = entry.getKey();
					break;
				}
			}
			
			//remove
			if (null != key) {
				removeTextureByKey(key);
			}
		}
	}

	/**
	 * Remove the texture by key name from the cache map.
	 * 
	 * @param textureKeyName
	 *            -- key which holds the texture.
	 */
	public void removeTextureByKey(String textureKeyName) {
		if (null != textureKeyName) {
			// Removal does not release or dispose the texture.
			textures.remove(textureKeyName);
		}
	}

	/** Removes all loaded textures from the cache map */
	public void clear() {
		textures.clear();
	}
}
