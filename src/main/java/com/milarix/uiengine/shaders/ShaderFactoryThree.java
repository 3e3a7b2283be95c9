/*
 * Compiles a vertex shader that passes the vertex colour and the first texture coordinate on
 * unchanged and transforms the position by u_projTrans. It pairs that shader with the shared
 * default fragment shader.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIException;

/**
 * Shader for vertices with a position, a colour and texture coordinates (the sprite batch, the
 * progress timer and particles): the texel tinted by the vertex colour. ShaderManager builds it
 * under shaderKeyThree, also named SPRITE_BATCH_SHADER and SHADER_POSITION_TEXTURE_COLOR.
 */
public final class ShaderFactoryThree {

	static ShaderProgram createShader() {
		String vertexSource =
				"attribute vec4 a_position;\n" +
				"attribute vec4 a_color;\n" +
				"attribute vec2 a_texCoord0;\n" +
				"uniform mat4 u_projTrans;\n" +
				"varying vec4 v_color;\n" +
				"varying vec2 v_texCoords;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"   v_color = a_color;\n" +
				"   v_texCoords = a_texCoord0;\n" +
				"   gl_Position =  u_projTrans * a_position;\n" +
				"}\n";
		// The v_color and v_texCoords varyings must match the names in
		// ShaderSource.defaultFragmentShader, or the program won't link.
		ShaderProgram shader = new ShaderProgram(vertexSource, ShaderSource.defaultFragmentShader);
		// A failed compile throws UIException carrying the shader log, so no broken program is
		// returned.
		if (!shader.isCompiled()) {
			throw new UIException("Couldn't compile shader: " + shader.getLog());
		}
		return shader;
	}
}
