package com.milarix.uiengine.shaders;

/**
 * Shader sources shared by the engine's effects.
 */
public final class ShaderSource {

	/** Fragment shader for vertices that carry v_color and v_texCoords (sprite batch style). */
	public static final String defaultFragmentShader =
			"#ifdef GL_ES\n" +
			"#define LOWP lowp\n" +
			"precision mediump float;\n" +
			"#else\n" +
			"#define LOWP \n" +
			"#endif\n" +
			"varying LOWP vec4 v_color;\n" +
			"varying vec2 v_texCoords;\n" +
			"uniform sampler2D u_texture;\n" +
			"void main()\n" +
			"{\n" +
			"  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n" +
			"}";
}
