/*
 * Compiles a textured shader without vertex colour: the vertex stage transforms a_position by
 * u_projTrans, and the fragment stage writes the texel as it is.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIException;

/**
 * Shader for vertices with a position and texture coordinates (the grids' meshes). ShaderManager
 * builds it under shaderKeyTwo, also named POSITION_TEXTURE.
 */
public final class ShaderFactoryTwo {

	static ShaderProgram createShader() {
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
		// The GL_ES guard adds the precision statement that OpenGL ES fragment shaders need and
		// leaves desktop GLSL unchanged.
		String fragmentSource =
				"#ifdef GL_ES\n" +
				"precision mediump float;\n" +
				"#endif\n" +
				"varying vec2 v_texCoords;\n" +
				"uniform sampler2D u_texture;\n" +
				"void main()\n" +
				"{\n" +
				"  gl_FragColor = texture2D(u_texture, v_texCoords);\n" +
				"}";
		ShaderProgram shader = new ShaderProgram(vertexSource, fragmentSource);
		if (!shader.isCompiled()) {
			// A failed compile throws UIException with the shader log.
			throw new UIException("Couldn't compile shader: " + shader.getLog());
		}
		return shader;
	}
}
