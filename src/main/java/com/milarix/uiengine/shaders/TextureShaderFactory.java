/*
 * Builds a libGDX shader program that samples u_texture at the interpolated a_texCoord0
 * coordinates and multiplies the texel by the u_passColor uniform, after moving each position by
 * u_projTrans. Since u_passColor is a uniform, one tint covers the whole draw: with (1,1,1,0.5)
 * every texel keeps its color at half its alpha.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIException;

public final class TextureShaderFactory {
	
	public static ShaderProgram createShader() {
		String vertexSource = 
				"attribute vec4 a_position;\n" +
				"attribute vec2 a_texCoord0;\n" +
				"uniform mat4 u_projTrans;\n" +
				"varying vec2 v_texCoords;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"   v_texCoords = a_texCoord0;\n" +
				"   gl_Position =  u_projTrans * a_position;\n" +
				"}\n";
		String fragmentSource = 
				"#ifdef GL_ES\n" +
				"#define LOWP lowp\n" +
				"precision mediump float;\n" +
				"#else\n" +
				"#define LOWP \n" +
				"#endif\n" +
				"varying vec2 v_texCoords;\n" +
				"uniform sampler2D u_texture;\n" +
				"uniform vec4 u_passColor;\n" +
				"void main()\n" +
				"{\n" +
				"  gl_FragColor = u_passColor * texture2D(u_texture, v_texCoords);\n" +
				"}";
		
		
		ShaderProgram shader = new ShaderProgram(vertexSource, fragmentSource);
		// Compile failures throw UIException carrying the shader log.
		if (!shader.isCompiled()) {
			throw new UIException("Couldn't compile shader: " + shader.getLog());
		}
		return shader;
	}

}
