/*
 * Builds a libGDX shader program for untextured geometry in per-vertex colors: the vertex stage
 * multiplies each position by the u_projTrans matrix and passes a_color on, and the fragment stage
 * writes the interpolated color unchanged. ShaderManager calls createShader while building its
 * shared instance and stores the program under this class's simple name.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIException;

public final class ColorShaderFactory { 
	
    static ShaderProgram createShader() {
    	String vertexSource =
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
                "uniform mat4 u_projTrans;\n" +
                "varying vec4 v_color;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "   v_color = a_color;\n" +
                "   gl_Position =  u_projTrans * a_position;\n" +
                "}\n";
		// Under GL ES a float precision must be declared and LOWP expands to lowp; on desktop GL
		// the macro expands to nothing.
		String fragmentSource ="#ifdef GL_ES\n" +
				               "#define LOWP lowp\n" +
				               "precision mediump float;\n" +
				                 "#else\n" +
				                  "#define LOWP \n" +
				                  "#endif\n" +
				                  "varying LOWP vec4 v_color;\n" +
				                  "void main()\n" +
				                  "{\n" +
				                  "  gl_FragColor = v_color;\n" +
				                  "}";
        ShaderProgram shader = new ShaderProgram(vertexSource, fragmentSource);
        // A failed compile throws with the driver log instead of returning an unusable program.
        if (!shader.isCompiled()) {
            throw new UIException("Couldn't compile shader: " + shader.getLog());
        }
        return shader;
    }  

};
