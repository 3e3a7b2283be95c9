package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ShaderManager is a singleton class that holds all shaders that are used by the running application.
 */
public final class ShaderManager implements Disposable {
	private static ShaderManager instance;
	
	public final static String colorShaderKey = ColorShaderFactory.class.getSimpleName();
	public final static String shaderKeyTwo = ShaderFactoryTwo.class.getSimpleName();
	public final static String shaderKeyThree = ShaderFactoryThree.class.getSimpleName();
	public final static String POSITION_TEXTURE = shaderKeyTwo;
	public final static String SPRITE_BATCH_SHADER = shaderKeyThree;
	public final static String SHADER_POSITION_TEXTURE_COLOR = shaderKeyThree;
	
	private final HashMap<String, ShaderProgram> shaders;
	

	private ShaderManager() {
		
		this.shaders = new HashMap<String, ShaderProgram>();
		
		
		// Each factory compiles its shader here, so the first getInstance call needs a live GL
		// context and throws UIException if any built-in shader fails to compile.
		shaders.put(colorShaderKey, ColorShaderFactory.createShader());
		shaders.put(shaderKeyTwo, ShaderFactoryTwo.createShader());
		shaders.put(shaderKeyThree, ShaderFactoryThree.createShader());
	}
	
	/**
	 * Gets the singleton instance of ShaderManager.
	 * @return The singleton instance.
	 */
	public static ShaderManager getInstance() {
		// Lazy and unsynchronized; call only from the render thread, or two managers could be
		// built.
		if (instance == null) {
			instance = new ShaderManager();
		}
		return instance;
	}

	/**
	 * Destroys the singleton ShaderManager instance. ShaderManager.getInstance() will create a
	 * new one if the instance is needed again.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	/**
	 * Get a shader by a name.
	 * 
	 * @param shaderName
	 *            The shader to get.
	 * @return The shader.
	 */
	public ShaderProgram getShader(String shaderName) {
		// Returns null for an unknown key.
		return shaders.get(shaderName);
	}

	@Override
	public void dispose() {
		Iterator<Map.Entry<String, ShaderProgram>> iter = shaders.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, ShaderProgram> entry = iter.next();
			ShaderProgram shader = entry.getValue();

			// Registered shaders are disposed too, so ownership passes to the manager once
			// registerShader returns true.
			shader.dispose();
		}

		shaders.clear();
	}

	/**
	 * Returns false and leaves the existing shader in place if the key is already taken; the
	 * caller then still owns the shader it passed in.
	 */
	public boolean registerShader(ShaderProgram shader, String key) {
		boolean ret = false;

		ShaderProgram oldShader = shaders.get(key);
		if (oldShader== null){
			shaders.put(key, shader);
			ret = true;
		}

		return ret;
	}
}
