/*
 * Draws a rectangle of one color at the node's size with its own mesh and color shader, not
 * through the sprite batch. A size change rewrites the corner positions in a float array, and a
 * change of displayed color or opacity rewrites the packed colors in the same array. onRender
 * uploads that array, then draws two triangles under the camera's combined matrix times the top of
 * the model-view MatrixStack, with the configured blend function.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.shaders.ShaderManager;

import java.nio.Buffer;

/**
 * 纯颜色(单色)的绘制矩形视图
 *
 */
public class ColorQuad extends InputView
{
	/**
	 * With premultiplyAlpha the RGB is already scaled by alpha, so the source factor is one and
	 * only the destination is weighted by one minus source alpha.
	 */
	protected int srcBlend = 1; // GL_ONE
	protected int dstBlend = 771; // GL_ONE_MINUS_SRC_ALPHA
	protected boolean premultiplyAlpha = true;

	/**
	 * Corners are 0 at (0,0), 1 at (w,0), 2 at (w,h) and 3 at (0,h), so these indices form two
	 * triangles that share the diagonal from 0 to 2.
	 */
	protected static final short[] INDICES = new short[6];
	static
	{
		INDICES[0] = 0;
		INDICES[1] = 1;
		INDICES[2] = 2;
		INDICES[3] = 2;
		INDICES[4] = 3;
		INDICES[5] = 0;
	}

	/**
	 * 4 vertices of x, y, z and one float holding four color bytes, so 16 floats with colors at
	 * indexes 3, 7, 11 and 15.
	 */
	protected final float[] vertices = new float[4 * (2 + 1 + 1)];
	protected Mesh mesh;

	public ColorQuad()
	{
		this(Color.WHITE, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public ColorQuad(Color color)
	{
		this(color, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public ColorQuad(Color color, float width, float height)
	{
		super();

		mShaderProgram = ShaderManager.getInstance().getShader(ShaderManager.colorShaderKey);

		// position (usage 1) and packed color (usage 4)
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 4, 6, new VertexAttribute(1, 3, "a_position"), new VertexAttribute(4, 4, "a_color"));

		mesh.setIndices(INDICES);

		((Buffer) mesh.getIndicesBuffer()).position(0);
		((Buffer) mesh.getIndicesBuffer()).limit(INDICES.length);

		setColor(color);
		setSize(width, height);

		this.updateVertices();
	}

	private void updateVertices()
	{
		int idx = 0;
		float w = this.getWidth(), h = this.getHeight();
		float z = this.mVertexZ;

		// may run from the super constructor before the array is assigned
		if (vertices != null)
		{
			vertices[idx++] = 0;
			vertices[idx++] = 0;
			vertices[idx++] = z;
			idx++; // packed color slot

			vertices[idx++] = w;
			vertices[idx++] = 0;
			vertices[idx++] = z;
			idx++; // packed color slot

			vertices[idx++] = w;
			vertices[idx++] = h;
			vertices[idx++] = z;
			idx++; // packed color slot

			vertices[idx++] = 0;
			vertices[idx++] = h;
			vertices[idx++] = z;
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (mesh != null)
		{
			mesh.dispose();
			mesh = null;
		}
	}

	@Override
	public void onRender(SpriteBatch batch)
	{
		// The batch is drawing: it ends for the quad's own shader and begins again after.
		batch.end();
		// Reads the live top of the model-view stack, so transforms pushed by parents apply to
		// this quad.
		Matrix4 projMatrix = UIStage.getInstance().getCamera().combined;
		Matrix4 transMatrix = MatrixStack.getMatrix(5888); // GL_MODELVIEW

		// TMP_MATRIX is static and shared by all instances, so its value only holds during this
		// call.
		TMP_MATRIX.set(projMatrix).mul(transMatrix);

		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", TMP_MATRIX);

		Gdx.gl20.glEnable(3042); // GL_BLEND
		Gdx.gl20.glBlendFunc(srcBlend, dstBlend);

		// Uploads the whole array every frame, so any change to positions or colors since the last
		// frame shows without other bookkeeping.
		mesh.setVertices(vertices);
		mesh.render(mShaderProgram, 4, 0, 6); // GL_TRIANGLES
		
		Gdx.gl20.glDisable(3042); // GL_BLEND

		mShaderProgram.end();

		batch.begin();
	}

	@Override
	public Object copyWithZone(ObjectWrapper zone)
	{
		ColorQuad ret = null;

		// With no target, a full-screen white quad is built and wrapped, so the superclass copy
		// fills that same object.
		if (zone == null || zone.value == null)
		{
			ret = new ColorQuad();
			zone = new ObjectWrapper(ret);
		}
		else
		{
			ret = (ColorQuad)zone.value;
		}

		super.copyWithZone(zone);

		ret.srcBlend = this.srcBlend;
		ret.dstBlend = this.dstBlend;
		ret.premultiplyAlpha = this.premultiplyAlpha;
		// Copies positions and colors as they stand; nothing here rebuilds them from the copy's
		// own size or color.
		System.arraycopy(this.vertices, 0, ret.vertices, 0, 4 * (2 + 1 + 1));

		return ret;
	}

	@Override
	protected void updateDisplayedColor(Color parentColor)
	{
		super.updateDisplayedColor(parentColor);
		updateVertexColors();
	}

	@Override
	protected void updateDisplayedOpacity(float parentOpacity)
	{
		super.updateDisplayedOpacity(parentOpacity);
		updateVertexColors();
	}

	@Override
	protected void sizeChanged()
	{
		super.sizeChanged();
		this.updateVertices();
	}

	protected void updateVertexColors()
	{
		float r = mDisplayedColor.r;
		float g = mDisplayedColor.g;
		float b = mDisplayedColor.b;
		float a = mDisplayedColor.a;

		if (premultiplyAlpha)
		{
			r *= a;
			g *= a;
			b *= a;
		}

		int iA = (int)(255 * a);
		int iB = (int)(255 * b);
		int iG = (int)(255 * g);
		int iR = (int)(255 * r);

		// Packs alpha into the high byte and red into the low byte. For displayed color
		// (1,0,0,0.5) with premultiply, r becomes 0.5, so iR is 127 and iA is 127, giving
		// 0x7F00007F.
		int rgba = (iA << 24) | (iB << 16) | (iG << 8) | iR;
		float c = NumberUtils.intToFloatColor(rgba);

		vertices[3] = c;
		vertices[7] = c;
		vertices[11] = c;
		vertices[15] = c;
	}

	protected static final Matrix4 TMP_MATRIX = new Matrix4();
}
