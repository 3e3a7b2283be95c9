/*
 * Collects quad vertex data into one float array and draws it with a single indexed triangle call
 * per flush. Calls must run begin, draw and end in that order, guarded by the drawing flag; begin
 * binds the shader and uploads the combined matrix, and end flushes and unbinds it. A flush
 * happens whenever the texture, blend function, matrix or shader changes, when the array fills,
 * and at end. After each flush the next mesh of the buffers ring is used.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.shaders.ShaderManager;
import com.milarix.uiengine.utils.UIException;

import java.nio.Buffer;

public class SpriteBatch implements Disposable {
	private int bufferIndex = 0;
	private Texture lastTexture = null;
	private float invTexWidth = 0, invTexHeight = 0;
	private int verticesInBatch = 0;
	private boolean drawing = false;

	private final Matrix4 transformMatrix = new Matrix4();
	private final Matrix4 projectionMatrix = new Matrix4();
	private final Matrix4 combinedMatrix = new Matrix4();

	private boolean blendingDisabled = false;
	private int blendSrcFunc = 1; // GL_ONE
	private int blendDstFunc = 771; // GL_ONE_MINUS_SRC_ALPHA

	private ShaderProgram customShader = null;
	private boolean disposed;
	private float packedColor = Color.WHITE.toFloatBits();
	private Color color = new Color(1, 1, 1, 1);

	private Mesh[] buffers;
	private final float[] vertices;
	private Mesh mesh;

	private ShaderProgram defaultShader;

	public int renderCalls = 0;
	public int totalRenderCalls = 0;
	public int maxSpritesInBatch = 0;

	public SpriteBatch(int size, int buffers, ShaderProgram defaultShader) {
		// At the limit the index array holds 5460 × 6 = 32760 entries, and every value in it fits
		// in a short.
		if (size > 5460) {
			throw new UIException("Can't have more than 5460 sprites per batch: " + size);
		}

		this.buffers = new Mesh[buffers];
		for (int i = 0; i < buffers; i++) {
			// attribute usages: position, packed color, texture coordinates
			this.buffers[i] = new Mesh(Mesh.VertexDataType.VertexArray, false, size * 4, size * 6,
					new VertexAttribute(1, 3, "a_position"),
					new VertexAttribute(4, 4, "a_color"),
					new VertexAttribute(16, 2, "a_texCoord0"));

		}

		projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// 4 vertices per sprite, each with position (3), packed color (1) and texture coordinates (2)
		vertices = new float[size * 4 * (3 + 1 + 2)];

		final int len = size * 6;

		final short[] indices = new short[len];

		short j = 0;

		// Each quad's four vertices j..j+3 form two triangles, (j, j+1, j+2) and (j+2, j+3, j);
		// for the second sprite, i = 6 and j = 4 give 4, 5, 6, 6, 7, 4.
		for (int i = 0; i < len; i += 6, j += 4) {

			indices[i + 0] = (short) (j + 0);

			indices[i + 1] = (short) (j + 1);

			indices[i + 2] = (short) (j + 2);

			indices[i + 3] = (short) (j + 2);

			indices[i + 4] = (short) (j + 3);

			indices[i + 5] = (short) (j + 0);

		}

		for (int i = 0; i < buffers; i++) {
			this.buffers[i].setIndices(indices);
		}

		mesh = this.buffers[0];

		if (defaultShader == null) {
			this.defaultShader = ShaderManager.getInstance().getShader(ShaderManager.SPRITE_BATCH_SHADER);
		} else {
			this.defaultShader = defaultShader;
		}
	}

	public boolean isBlendingEnabled() {
		return !blendingDisabled;
	}

	public void setBlendFunction(int srcFunc, int dstFunc) {
		// Flushing first draws the sprites already queued with the old blend function; setting the
		// same pair changes nothing.
		if (blendSrcFunc != srcFunc || blendDstFunc != dstFunc) {
			flush();
			blendSrcFunc = srcFunc;
			blendDstFunc = dstFunc;
		}
	}

	public int getBlendSrcFunc() {
		return blendSrcFunc;
	}

	public int getBlendDstFunc() {
		return blendDstFunc;
	}

	public void setProjectionMatrix(Matrix4 projection) {
		// Queued vertices are drawn with the old matrix before it is replaced. The combined matrix
		// is re-uploaded only while drawing, since begin uploads it otherwise.
		if (drawing)
			flush();
		projectionMatrix.set(projection);
		if (drawing)
			setupMatrices();
	}

	public Matrix4 getProjectionMatrix() {
		return projectionMatrix;
	}

	public void setTransformMatrix(Matrix4 transform) {
		if (drawing)
			flush();
		transformMatrix.set(transform);
		if (drawing)
			setupMatrices();
	}

	public Matrix4 getCombinedMatrix() {
		return combinedMatrix;
	}

	public void setShader(ShaderProgram shader) {
		// While drawing, the queued vertices are drawn with the current shader, which is then
		// ended; the new shader, or the default one when null, is then begun and given the
		// matrices.
		if (drawing) {
			flush();
			if (customShader != null) {
				customShader.end();
			} else {
				defaultShader.end();
			}
		}
		customShader = shader;
		if (drawing) {
			if (customShader != null) {
				customShader.begin();
			} else {
				defaultShader.begin();
			}
			setupMatrices();
		}
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}

		for (int i = 0; i < buffers.length; i++) {
			buffers[i].dispose();
		}
		customShader = null;
		defaultShader = null;
		disposed = true;
	}

	public void begin() {
		if (drawing) {
			throw new UIException("SpriteBatch.end must be called before begin.");
		}
		renderCalls = 0;

		// Depth writes are off between begin and end; end turns them back on.
		Gdx.gl.glDepthMask(false);

		if (customShader != null)
			customShader.begin();
		else
			defaultShader.begin();

		setupMatrices();

		drawing = true;
	}

	public void end() {
		if (!drawing) {
			throw new UIException("SpriteBatch.begin must be called before end.");
		}
		if (verticesInBatch > 0)
			flush();
		lastTexture = null;
		drawing = false;

		GL20 gl = Gdx.gl;
		gl.glDepthMask(true);
		// GL_BLEND is turned off at end whenever blending is enabled, since flush turns it on
		// before each draw.
		if (isBlendingEnabled()) {
			gl.glDisable(3042); // GL_BLEND
		}
		if (customShader != null) {
			customShader.end();
		} else {
			defaultShader.end();
		}
	}

	public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
		if (!drawing) {
			throw new UIException("SpriteBatch.begin must be called before draw.");
		}

		int verticesLength = vertices.length;

		// When the texture changes, switchTexture flushes, so the whole array is free. Otherwise
		// only the space after the queued vertices is free, and a full array is flushed first.
		int remainingVertices = verticesLength;
		if (texture != lastTexture) {
			switchTexture(texture);
		} else {
			remainingVertices -= verticesInBatch;
			if (remainingVertices == 0) {
				flush();
				remainingVertices = verticesLength;
			}
		}
		int copyCount = Math.min(remainingVertices, count);

		System.arraycopy(spriteVertices, offset, vertices, verticesInBatch, copyCount);

		verticesInBatch += copyCount;
		count -= copyCount;
		// Vertices beyond the free space are drawn in array-sized chunks: with a 48-float array
		// holding 24 floats of the same texture, drawing 72 floats copies 24, flushes, then copies
		// the other 48.
		while (count > 0) {
			offset += copyCount;
			flush();
			copyCount = Math.min(verticesLength, count);
			System.arraycopy(spriteVertices, offset, vertices, 0, copyCount);
			verticesInBatch += copyCount;
			count -= copyCount;
		}
	}

	public void flush() {
		if (verticesInBatch == 0)
			return;

		renderCalls++;
		totalRenderCalls++;
		// Each sprite takes 4 vertices of 6 floats, so each sprite uses 24 floats and 6 indices.
		int spritesInBatch = verticesInBatch / 24;

		if (spritesInBatch > maxSpritesInBatch) {
			maxSpritesInBatch = spritesInBatch;
		}

		int count = spritesInBatch * 6;

		lastTexture.bind();
		Mesh mesh = this.mesh;
		mesh.setVertices(vertices, 0, verticesInBatch);
		((Buffer) mesh.getIndicesBuffer()).position(0);
		((Buffer) mesh.getIndicesBuffer()).limit(count);
		if (blendingDisabled) {
			Gdx.gl.glDisable(3042); // GL_BLEND
		} else {
			Gdx.gl.glEnable(3042); // GL_BLEND
			// A source factor of -1 leaves the current GL blend function in place.
			if (blendSrcFunc != -1)
				Gdx.gl.glBlendFunc(blendSrcFunc, blendDstFunc);
		}

		// 4 = GL_TRIANGLES
		mesh.render(customShader != null ? customShader : defaultShader, 4, 0, count);

		verticesInBatch = 0;

		// The ring wraps around: with three buffers the meshes go 0, 1, 2, 0.
		bufferIndex++;
		if (bufferIndex == buffers.length) {
			bufferIndex = 0;
		}
		this.mesh = buffers[bufferIndex];
	}

	private void setupMatrices() {
		combinedMatrix.set(projectionMatrix).mul(transformMatrix);
		if (customShader != null) {
			customShader.setUniformMatrix("u_projTrans", combinedMatrix);
			customShader.setUniformi("u_texture", 0);
		} else {
			defaultShader.setUniformMatrix("u_projTrans", combinedMatrix);
			defaultShader.setUniformi("u_texture", 0);
		}
	}

	private void switchTexture(Texture texture) {
		flush();
		lastTexture = texture;
		invTexWidth = 1.0f / texture.getWidth();
		invTexHeight = 1.0f / texture.getHeight();
	}
}
