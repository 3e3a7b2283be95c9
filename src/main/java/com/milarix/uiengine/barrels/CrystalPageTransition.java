/*
 * Runs a page-turn transition that spins the outgoing and incoming pages around a thin textured
 * box while moving that box back and forth in depth. start clones both pages and puts dark-tinted
 * copies into helper nodes. FrameBufferGrid captures of those nodes become the box's +z and -z
 * page textures; start also loads the decorative face textures and starts the push-back tween.
 * Each update(time) turns the box and the two page clones by time times 180 degrees, cross-fades
 * the clones around the midpoint, and picks from touch state and the direction of |time| whether
 * the box goes back, snaps back or comes forward. finish fades the box out, shows the real pages
 * and disposes the helper nodes, while dispose frees what is kept between runs.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.base.TweenListener;
import com.milarix.uiengine.actions.ease.EaseSineIn;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.actions.interval.FadeOut;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.grid.FrameBufferGrid;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.ShaderSource;
import com.milarix.uiengine.utils.UIException;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

import java.nio.Buffer;

/**
 * Frame buffers, grids, loaded textures and the crystal model outlive one start/finish run and are
 * reused by the next start; dispose is the one place that frees all of them.
 */
public class CrystalPageTransition extends BarrelAction implements Disposable
{
	/**
	 * Draws a box centred on its origin as eight quads with its own shader: faces 0 and 2 on the
	 * +z side, 1 and 3 on the -z side, 4 and 5 top and bottom, 6 and 7 the x sides. Each face has
	 * its own 24-float array (x, y, z, packed colour, u, v per vertex), uploaded to its own mesh
	 * just before that face is drawn.
	 */
	public static class CrystalModel extends Node
	{

		/**
		 * Packed opaque white for faces 0 and 1, so the captured page textures are never tinted or
		 * faded by this node's colour or opacity.
		 */
		private static final float whiteBits = Color.WHITE.toFloatBits();

		/**
		 * Corner indices per face, in the order that receives texcoords (1,0), (1,1), (0,1),
		 * (0,0); rows 0 and 2, and rows 1 and 3, repeat the same corners so an overlay can be
		 * drawn exactly over a page face.
		 */
		private static final int[][] faceIndices =
		{
			{ 0, 1, 2, 3 },
			{ 4, 5, 6, 7 },
			{ 0, 1, 2, 3 },
			{ 4, 5, 6, 7 },
			{ 1, 6, 5, 2 },
			{ 7, 0, 3, 4 },
			{ 3, 2, 5, 4 },
			{ 7, 6, 1, 0 }
		};

		private static final short[] indices =
		{
			0, 1, 2,
			2, 3, 0
		};

		private static final Matrix4 tempMatrix = new Matrix4();

		private Texture leftTexture;
		private Texture rightTexture;
		private Texture frontTexture;
		private Texture topBottomTexture;
		private Texture sideTexture;

		/**
		 * ONE, ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, matching the premultiplied
		 * vertex colours and the premultiplied face textures the transition loads.
		 */
		private int blendSrc = GL20.GL_ONE;
		private int blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

		private final Matrix4 mvpMatrix = new Matrix4();
		private final Vector3[] corners = new Vector3[8];
		private final float[][] faceVertices = new float[8][];
		private final Mesh[] faceMeshes = new Mesh[8];

		private float aspectAngle = (float)Math.atan(Gdx.graphics.getHeight() / Gdx.graphics.getWidth());

		/**
		 * depth is the box's thickness along z; mShaderProgram stays null until the last step, and
		 * createShader throws UIException if compilation fails.
		 */
		public CrystalModel(float width, float height, float depth)
		{
			mShaderProgram = null;
			int index;
			for (index = 0; index < this.faceMeshes.length; ++index)
			{
				// Four vertices and six indices per face; the attributes give 3 + 1 + 2 = 6 floats
				// per vertex, hence 24 floats per face with colour at offsets 3, 9, 15 and 21.
				Mesh mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 4, indices.length, new VertexAttribute(1, 3,
						"a_position"), new VertexAttribute(4, 4, "a_color"), new VertexAttribute(16, 2, "a_texCoord0"));
				mesh.setIndices(indices);
				((Buffer)mesh.getIndicesBuffer()).position(0);
				((Buffer)mesh.getIndicesBuffer()).limit(indices.length);
				this.faceMeshes[index] = mesh;
			}
			for (index = 0; index < this.corners.length; ++index)
			{
				this.corners[index] = new Vector3();
			}
			for (index = 0; index < this.faceVertices.length; ++index)
			{
				this.faceVertices[index] = new float[24];
			}
			// The face arrays are allocated above before setColor and setSize, so the colour and
			// size hooks overridden below have arrays to write into if these setters reach them.
			this.setColor(Color.WHITE);
			this.setSize(width, height, depth);
			this.setAnchorPoint(0.5f, 0.5f, 0.5f);
			this.mShaderProgram = CrystalShader.createShader();
		}

		public void setLeftTexture(Texture texture)
		{
			this.leftTexture = texture;
		}

		public void setRightTexture(Texture texture)
		{
			this.rightTexture = texture;
		}

		public void setFrontTexture(Texture texture)
		{
			this.frontTexture = texture;
		}

		public void setTopBottomTexture(Texture texture)
		{
			this.topBottomTexture = texture;
		}

		public void setSideTexture(Texture texture)
		{
			this.sideTexture = texture;
		}

		private void rebuildVertices()
		{
			buildGeometry(getWidth(), getHeight(), getDepth());
		}

		/**
		 * Fills positions and texcoords of all eight faces from half extents; for width 400,
		 * height 300, depth 10 the corners lie at x = ±200, y = ±150, z = ±5. Colour slots are
		 * left to updateVertexColors.
		 */
		private void buildGeometry(float width, float height, float depth)
		{
			int index = 0;

			float w = width * 0.5f;
			float h1 = height * 0.5f;
			float d = depth * 0.5f;

			// Corners of the face at +depth/2.
			Vector3[] original = corners;
			int index1 = index++;
			original[index1].set(w, -h1, d);
			int index2 = index++;
			original[index2].set(w, h1, d);
			int index3 = index++;
			original[index3].set(-w, h1, d);
			int index4 = index++;
			original[index4].set(-w, -h1, d);

			// Corners of the face at -depth/2.
			int index5 = index++;
			original[index5].set(-w, -h1, -d);
			int index6 = index++;
			original[index6].set(-w, h1, -d);
			int index7 = index++;
			original[index7].set(w, h1, -d);
			int index8 = index++;
			original[index8].set(w, -h1, -d);

			// Every face gets the same texcoord layout, so this also undoes any window from
			// setScrollOffset until that is called again.
			for (int faceIndex = 0; faceIndex < faceVertices.length; ++faceIndex)
			{
				int[] face = faceIndices[faceIndex];
				float[] dest = faceVertices[faceIndex];
				Vector3 src = original[face[0]];
				dest[0] = src.x;
				dest[1] = src.y;
				dest[2] = src.z;
				dest[4] = 1;
				dest[5] = 0;
				src = original[face[1]];
				dest[6] = src.x;
				dest[7] = src.y;
				dest[8] = src.z;
				dest[10] = 1;
				dest[11] = 1;
				src = original[face[2]];
				dest[12] = src.x;
				dest[13] = src.y;
				dest[14] = src.z;
				dest[16] = 0;
				dest[17] = 1;
				src = original[face[3]];
				dest[18] = src.x;
				dest[19] = src.y;
				dest[20] = src.z;
				dest[22] = 0;
				dest[23] = 0;
			}
		}

		@Override
		public void dispose()
		{
			// Meshes are disposed here; the textures are only dropped, and the decorative ones are
			// disposed by the enclosing transition's dispose.
			super.dispose();
			int index;
			for (index = 0; index < this.faceMeshes.length; ++index)
			{
				if (faceMeshes[index] != null)
				{
					faceMeshes[index].dispose();
					faceMeshes[index] = null;
				}
			}
			for (index = 0; index < this.corners.length; ++index)
			{
				this.corners[index] = null;
			}
			for (index = 0; index < this.faceVertices.length; ++index)
			{
				this.faceVertices[index] = null;
			}
			leftTexture = null;
			frontTexture = null;
			rightTexture = null;
			topBottomTexture = null;
			sideTexture = null;
		}

		@Override
		public void onRender(SpriteBatch spriteBatch)
		{
			// The batch is ended so the meshes draw with this node's own shader and blend state,
			// and begun again once the faces are drawn.
			spriteBatch.end();

			if (mShaderProgram != null)
			{
				Matrix4 combinedMatrix = spriteBatch.getCombinedMatrix();

				// 5888: GL_MODELVIEW
				Matrix4 transformMatrix = MatrixStack.getMatrix(5888, tempMatrix);
				// Translating by the origin moves the origin-centred geometry to the node's anchor
				// point.
				transformMatrix.translate(getOriginX(), getOriginY(), mOriginZ);

				mvpMatrix.set(combinedMatrix).mul(transformMatrix);

				mShaderProgram.begin();
				mShaderProgram.setUniformMatrix("u_projTrans", mvpMatrix);
				mShaderProgram.setUniformi("u_texture", 0);

				GL20 gl = Gdx.graphics.getGL20();
				gl.glEnable(GL20.GL_BLEND);
				gl.glBlendFunc(blendSrc, blendDst);

				Mesh mesh;

				// Render the left or right side of the crystal, depending on which is facing the camera.
				if (isFaceVisible(faceVertices[0], transformMatrix))
				{
					// When the +z normal faces the camera the outgoing page and its overlay are
					// drawn on faces 0 and 2, otherwise faces 1 and 3 get the incoming page. Page
					// faces draw with u_sampleRadians at the 0 set at the end of each render.
					if (leftTexture != null)
					{
						leftTexture.bind();
						mesh = faceMeshes[0];
						mesh.setVertices(faceVertices[0]);
						mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
					}
					if (frontTexture != null)
					{
						// -0.7854 rad is -45 degrees; the vertex shader rotates this overlay's
						// texcoords about (0.5, 0.5) by that angle.
						mShaderProgram.setUniformf("u_sampleRadians", -0.7854f);
						frontTexture.bind();
						mesh = faceMeshes[2];
						mesh.setVertices(faceVertices[2]);
						mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
					}
				} else
				{
					if (rightTexture != null)
					{
						rightTexture.bind();
						mesh = faceMeshes[1];
						mesh.setVertices(faceVertices[1]);
						mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
					}
					if (frontTexture != null)
					{
						mShaderProgram.setUniformf("u_sampleRadians", -0.7854f);
						frontTexture.bind();
						mesh = faceMeshes[3];
						mesh.setVertices(faceVertices[3]);
						mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
					}
				}
				// Reset to 0 so the top, bottom and side faces, and next frame's page face, sample
				// unrotated.
				mShaderProgram.setUniformf("u_sampleRadians", 0f);
				if (topBottomTexture != null)
				{
					topBottomTexture.bind();
					mesh = faceMeshes[4];
					mesh.setVertices(faceVertices[4]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
					mesh = faceMeshes[5];
					mesh.setVertices(faceVertices[5]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
				}
				if (sideTexture != null)
				{
					sideTexture.bind();
					mesh = faceMeshes[6];
					mesh.setVertices(faceVertices[6]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
					mesh = faceMeshes[7];
					mesh.setVertices(faceVertices[7]);
					mesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);
				}

				gl.glDisable(GL20.GL_BLEND);

				mShaderProgram.end();
				spriteBatch.begin();
			}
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
			rebuildVertices();
		}

		/**
		 * Slides a 0.3-wide window across the decorative textures: offset 0 samples [0, 0.3],
		 * offset 1 samples [0.7, 1.0], offset 0.5 gives 0.35 to 0.65. Faces 0 and 1 keep their
		 * full 0..1 mapping.
		 */
		public void setScrollOffset(float offset)
		{
			float u0 = 0.7f * offset;
			float u1 = u0 + 0.3f;
			float v0 = u0;
			float v1 = u1;
			// front overlays, top and bottom.
			float[] vertices = faceVertices[2];
			// Faces 2 to 5 take the window in their u slots (4, 10, 16, 22), so these textures
			// scroll horizontally.
			vertices[22] = v0;
			vertices[16] = v0;
			vertices[10] = v1;
			vertices[4] = v1;
			vertices = faceVertices[3];
			vertices[22] = v0;
			vertices[16] = v0;
			vertices[10] = v1;
			vertices[4] = v1;
			vertices = faceVertices[4];
			vertices[22] = v0;
			vertices[16] = v0;
			vertices[10] = v1;
			vertices[4] = v1;
			vertices = faceVertices[5];
			vertices[22] = v0;
			vertices[16] = v0;
			vertices[10] = v1;
			vertices[4] = v1;
			// sides.
			vertices = faceVertices[6];
			// The x sides take the same window in their v slots (5, 11, 17, 23), so their texture
			// scrolls vertically.
			vertices[23] = u0;
			vertices[5] = u0;
			vertices[17] = u1;
			vertices[11] = u1;
			vertices = faceVertices[7];
			vertices[23] = u0;
			vertices[5] = u0;
			vertices[17] = u1;
			vertices[11] = u1;
		}

		private void updateVertexColors()
		{
			int index;
			// The first two faces are always drawn in white.
			for (index = 0; index < 2; ++index)
			{
				float[] vertices = faceVertices[index];
				vertices[3] = whiteBits;
				vertices[9] = whiteBits;
				vertices[15] = whiteBits;
				vertices[21] = whiteBits;
			}
			// Set the rest of the sides to the color of this sprite.
			float red = mDisplayedColor.r;
			float green = mDisplayedColor.g;
			float blue = mDisplayedColor.b;
			// Premultiply the color by its alpha.
			float alpha = mDisplayedColor.a;
			red *= alpha;
			green *= alpha;
			blue *= alpha;
			// Bytes are packed alpha, blue, green, red from high to low, the order intToFloatColor
			// expects; white at opacity 0.5 becomes (int)127.5 = 127 in every byte, 0x7F7F7F7F.
			int intBits = ((int)(255 * alpha) << 24) | ((int)(255 * blue) << 16) | ((int)(255 * green) << 8)
					| (int)(255 * red);
			float color = NumberUtils.intToFloatColor(intBits);
			for (; index < faceVertices.length; ++index)
			{
				float[] vertices = faceVertices[index];
				vertices[3] = color;
				vertices[9] = color;
				vertices[15] = color;
				vertices[21] = color;
			}
		}

		/**
		 * The first three vertices are moved by the model-view matrix, the normal is normalized
		 * (v1 - v0) crossed with normalized (v2 - v0), and the face is visible when that normal
		 * has a positive dot product with the vector from v0 to the stage camera. For face 0 this
		 * is (0, 1, 0) cross (-w, h, 0)/length, which points along +z.
		 */
		private boolean isFaceVisible(float[] vertices, Matrix4 transformMatrix)
		{
			boolean visible = false;

			// All six vectors come from the libGDX pool and are freed before returning.
			Vector3 v0 = Pools.obtain(Vector3.class).set(vertices[0], vertices[1], vertices[2]).mul(transformMatrix);
			Vector3 v1 = Pools.obtain(Vector3.class).set(vertices[6], vertices[7], vertices[8]).mul(transformMatrix);
			Vector3 v2 = Pools.obtain(Vector3.class).set(vertices[12], vertices[13], vertices[14]).mul(transformMatrix);
			Vector3 eye = Pools.obtain(Vector3.class).set(UIStage.getInstance().getCamera().position).sub(v0);
			Vector3 v = Pools.obtain(Vector3.class).set(v2).sub(v0).nor();
			Vector3 u = Pools.obtain(Vector3.class).set(v1).sub(v0).nor().crs(v);

			// The face is hidden when its normal points away from the eye.
			if (!(u.dot(eye) <= 0))
			{
				visible = true;
			}

			Pools.free(v0);
			Pools.free(v1);
			Pools.free(v2);
			Pools.free(eye);
			Pools.free(v);
			Pools.free(u);

			return visible;
		}

		/**
		 * The vertex shader passes colour and texcoords through and, when u_sampleRadians is not
		 * 0, rotates the texcoords about (0.5, 0.5) by that angle; the fragment shader is the
		 * engine default.
		 */
		static final class CrystalShader
		{

			static String source = "attribute vec4 a_position;\n" + "attribute vec4 a_color;\n"
					+ "attribute vec2 a_texCoord0;\n" + "uniform mat4 u_projTrans;\n" + "uniform float u_sampleRadians;\n"
					+ "varying vec4 v_color;\n" + "varying vec2 v_texCoords;\n" + "\n" + "void main()\n" + "{\n"
					+ "   v_color = a_color;\n" + "   v_texCoords = a_texCoord0;\n" + "\tif (u_sampleRadians != 0.00)\n"
					+ "\t{\n" + "\t\tfloat sinval = sin(u_sampleRadians); \n"
					+ "\t\tfloat cosval = cos(u_sampleRadians); \n" + "\t\tfloat x = v_texCoords.s - 0.50;\n"
					+ "\t\tfloat y = v_texCoords.t - 0.50;\n"
					+ "\t\tv_texCoords.s = x * cosval - y * sinval + 0.50;\n"
					+ "\t\tv_texCoords.t = x * sinval + y * cosval + 0.50;\n" + "\t}\n"
					+ "   gl_Position =  u_projTrans * a_position;\n" + "}\n";

			static ShaderProgram createShader()
			{
				ShaderProgram shader = new ShaderProgram(source, ShaderSource.defaultFragmentShader);
				if (!shader.isCompiled())
				{
					throw new UIException("Couldn't compile shader: " + shader.getLog());
				}
				return shader;
			}
		}
	}

	/**
	 * Screen width divided by 6 in integers before widening, 180 for width 1080; read once when
	 * the class loads.
	 */
	private static final float flipDistance = Gdx.graphics.getWidth() / 6;

	private CrystalModel crystalModel;

	private Texture frontTexture;
	private Texture topBottomTexture;
	private Texture sideTexture;

	/**
	 * Page render targets sized to the page, reused across runs and recreated only when the
	 * crystal's size changes.
	 */
	private FrameBuffer frontBuffer;
	private FrameBuffer backBuffer;
	private FrameBufferGrid frontGrid;
	private FrameBufferGrid backGrid;

	private float crystalWidth;
	private float crystalHeight;

	private PageControl pageControl;

	/**
	 * The incoming clone fades in as (|time| - 0.325) * 10, reaching 1 at 0.425; the outgoing
	 * clone fades as 1 - (|time| - 0.725 + 0.1) * 10, so 0.7 gives 0.25 and 0.725 gives 0.
	 */
	private final float backFadeStart = 0.325f;
	private final float frontFadeStart = 0.725f;
	private final float fadeRange = 0.1f;
	private final float fadeScale = 10;

	private Node frontNode = null;
	private Node backNode = null;

	private Node outShadow = null;
	private Node outClone = null;
	private Node inShadow = null;
	private Node inClone = null;

	/**
	 * progress is |time| from the previous update; reversing is true when |time| grew since then;
	 * zVelocity is derived in start from the two rest depths.
	 */
	private float currentZ = 0f;
	private float progress = 0f;
	private boolean reversing = false;
	private float zVelocity = 0f;

	/**
	 * Attached to the finish fade-out; once the transition has finished, a touch or any key during
	 * that fade calls skipTransition.
	 */
	protected final Action.NoOpActionListener touchListener = new Action.NoOpActionListener()
	{
		@Override
		public void onActionUpdate(Action action, float time)
		{
			if (isFinished() && (Gdx.input.justTouched() || Gdx.input.isKeyPressed(Input.Keys.ANY_KEY)))
			{
				skipTransition();
			}
		}
	};

	/**
	 * Back depth, a quarter of the screen height; height 600 gives z = -150.
	 */
	private final float zOffset = (float)(Gdx.graphics.getHeight() / 4.0);

	public CrystalPageTransition()
	{

	}

	public CrystalModel getCrystalModel()
	{
		return crystalModel;
	}

	public Node getOutClone()
	{
		return outClone;
	}

	public Node getInClone()
	{
		return inClone;
	}

	/**
	 * Grids are released rather than disposed because start retained them.
	 */
	@Override
	public void dispose()
	{
		if (crystalModel != null)
		{
			crystalModel.removeFromParent();
			crystalModel.dispose();
			crystalModel = null;
		}
		if (frontTexture != null)
		{
			frontTexture.dispose();
			frontTexture = null;
		}

		if (topBottomTexture != null)
		{
			topBottomTexture.dispose();
			topBottomTexture = null;
		}

		if (sideTexture != null)
		{
			sideTexture.dispose();
			sideTexture = null;
		}

		if (frontGrid != null)
		{
			frontGrid.release();
			frontGrid = null;
		}
		if (backGrid != null)
		{
			backGrid.release();
			backGrid = null;
		}
		if (frontBuffer != null)
		{
			frontBuffer.dispose();
			frontBuffer = null;
		}
		if (backBuffer != null)
		{
			backBuffer.dispose();
			backBuffer = null;
		}

		super.dispose();
	}

	@Override
	public void start(Node outTarget, Node inTarget)
	{
		super.start(outTarget, inTarget);

		// The crystal matches the outgoing page's size; a change from the previous run forces the
		// model, buffers and grids below to be rebuilt.
		crystalWidth = this.outNode.getWidth() * 1.0f;
		crystalHeight = this.outNode.getHeight() * 1.0f;

		if (crystalModel != null)
		{
			crystalModel.stopAllActions();

			boolean sizeChanged = crystalModel.getHeight() != crystalHeight
					|| crystalModel.getWidth() != crystalWidth;

			if (sizeChanged)
			{
				if (frontGrid != null)
				{
					frontGrid.release();
					frontGrid = null;
				}
				if (backGrid != null)
				{
					backGrid.release();
					backGrid = null;
				}
				if (frontBuffer != null)
				{
					frontBuffer.dispose();
					frontBuffer = null;
				}
				if (backBuffer != null)
				{
					backBuffer.dispose();
					backBuffer = null;
				}

				if (crystalModel != null)
				{
					crystalModel.dispose();
					crystalModel = null;
				}
			}
		}

		// Helper nodes left from a previous run are detached and disposed before new ones are
		// built.
		if (outShadow != null)
		{
			if (outShadow.getParentNode() != null)
			{
				outShadow.removeFromParent();
			}
			outShadow.dispose();
			outShadow = null;
		}
		if (outClone != null)
		{
			if (outClone.getParentNode() != null)
			{
				outClone.removeFromParent();
			}
			outClone.dispose();
			outClone = null;
		}
		if (frontNode != null)
		{
			if (frontNode.getParentNode() != null)
			{
				frontNode.removeFromParent();
			}
			frontNode.dispose();
			frontNode = null;
		}

		if (this.outNode != null)
		{
			if (frontNode == null)
			{
				frontNode = new Node();
				frontNode.setName("mCrystalFrontNode");
				frontNode.setSize(crystalWidth, crystalHeight);
			}

			// A clone tinted black at alpha 0.3 and centred in frontNode; frontNode is what
			// frontGrid captures into the crystal's +z page texture.
			outShadow = this.outNode.clone();

			outShadow.setVisible(true);
			outShadow.setAnchorPoint(0.5f, 0.5f);
			outShadow.ignoreAnchorPointForPosition(false);
			outShadow.setPosition(frontNode.getWidth() / 2, frontNode.getHeight() / 2);
			outShadow.setName("OutTargetCloneShadow");

			Color color = new Color(0.0f, 0.0f, 0.0f, 0.3f);
			outShadow.setColor(color);

			frontNode.setPosition(this.outNode.getX(), this.outNode.getY());
			frontNode.addChild(outShadow);
			frontNode.setVisible(true);
			frontNode.setTag(189216842);

			this.outNode.getParentNode().addChild(frontNode);

			// outClone is the visible copy that update rotates and fades; it starts exactly over
			// the real page.
			outClone = this.outNode.clone();
			outClone.setVisible(true);
			outClone.setTag(189216842);
			outClone.setPosition(this.outNode.getX(), this.outNode.getY());
			outClone.setName("OutTargetClone");
			this.outNode.getParentNode().addChild(outClone);

			// The cast requires the outgoing page's grandparent to be a PageControl; update polls
			// its isAnimating.
			pageControl = (PageControl)this.outNode.getParentNode().getParentNode();
		}

		if (inShadow != null)
		{
			if (inShadow.getParentNode() != null)
			{
				inShadow.removeFromParent();
			}
			inShadow.dispose();
			inShadow = null;
		}
		if (inClone != null)
		{
			if (inClone.getParentNode() != null)
			{
				inClone.removeFromParent();
			}
			inClone.dispose();
			inClone = null;
		}
		if (backNode != null)
		{
			if (backNode.getParentNode() != null)
			{
				backNode.removeFromParent();
			}
			backNode.dispose();
			backNode = null;
		}

		if (this.inNode != null)
		{
			if (backNode == null)
			{
				backNode = new Node();
				backNode.setName("mCrystalBackNode");
				backNode.setSize(crystalWidth, crystalHeight);
			}

			// Mirrors the outgoing side but starts transparent, and backNode and inClone sit at
			// the outgoing page's position so both clones share one spot.
			inShadow = this.inNode.clone();

			inShadow.setVisible(true);
			inShadow.setAnchorPoint(0.5f, 0.5f);
			inShadow.ignoreAnchorPointForPosition(false);
			inShadow.setPosition(backNode.getWidth() / 2, backNode.getHeight() / 2);
			Color color = new Color(0.0f, 0.0f, 0.0f, 0.3f);
			inShadow.setColor(color);
			inShadow.setName("InTargetCloneShadow");
			inShadow.setOpacity(0.0f);
			backNode.addChild(inShadow);

			backNode.setPosition(this.outNode.getX(), this.outNode.getY());
			backNode.setTag(189216842);
			this.inNode.getParentNode().addChild(backNode);

			inClone = this.inNode.clone();
			inClone.setVisible(true);
			inClone.setTag(189216842);
			inClone.setPosition(this.outNode.getX(), this.outNode.getY());
			inClone.setName("InTargetClone");
			inClone.setOpacity(0.0f);
			this.inNode.getParentNode().addChild(inClone);
		}

		float targetWidth = frontNode.getWidth();
		float targetHeight = frontNode.getHeight();

		// Buffers round up to whole pixels: a 400.5 by 300.2 page gets 401 by 301.
		if (frontBuffer == null)
		{
			frontBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)Math.ceil(targetWidth),
					(int)Math.ceil(targetHeight), false);
		}

		if (backBuffer == null)
		{
			backBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)Math.ceil(targetWidth),
					(int)Math.ceil(targetHeight), false);
		}

		if (frontGrid == null)
		{
			frontGrid = new FrameBufferGrid(frontNode, 1, 1, false, frontBuffer)
			{

				@Override
				public void beginCapture(Node target)
				{
					super.beginCapture(target);
				}

				@Override
				public void endCapture(Node target)
				{
					// Each finished capture of frontNode becomes the crystal's +z page texture;
					// backGrid below does the same for -z.
					super.endCapture(target);

					if (crystalModel != null)
					{
						crystalModel.setLeftTexture(getTexture2());
					}
				}
			};
			frontGrid.retain();
		}

		if (backGrid == null && backNode != null)
		{
			backGrid = new FrameBufferGrid(backNode, 1, 1, false, backBuffer)
			{

				@Override
				public void endCapture(Node target)
				{
					super.endCapture(target);

					if (crystalModel != null)
					{
						crystalModel.setRightTexture(getTexture2());
					}
				}
			};
			backGrid.retain();
		}
		if (frontNode.getGrid() != frontGrid)
		{
			frontNode.setGrid(frontGrid);
		}
		frontNode.getGrid().setActive(true);

		if (inTarget != null)
		{
			if (backNode.getGrid() != backGrid)
			{
				backNode.setGrid(backGrid);
			}
			backNode.getGrid().setActive(true);
		}

		if (crystalModel == null)
		{
			// Thickness proportional to page height; a 600-unit page gives about 10.1.
			float depth = this.outNode.getHeight() * 0.01686f;
			crystalModel = new CrystalModel(crystalWidth, crystalHeight, depth);
		} else
		{
			crystalModel.removeFromParent();
		}
		crystalModel.setName("mCrystalModel");
		crystalModel.setVisible(true);
		crystalModel.setColor(Color.WHITE);
		crystalModel.ignoreAnchorPointForPosition(this.outNode.isIgnoreAnchorPointForPosition());
		crystalModel.setAnchorPoint(this.outNode.getAnchorPointX(), this.outNode.getAnchorPointY());
		// Centres the crystal on the page's start position; the offset is 0 when sizes match and
		// shifts a crystal 20 wider than the page 10 to the left.
		crystalModel.setPosition(outPosition.x - (crystalModel.getWidth() - this.outNode.getWidth()) / 2,
				outPosition.y - (crystalModel.getHeight() - this.outNode.getHeight()) / 2);
		// Keeps the crystal no further forward than its front rest depth -originZ, the only depth
		// animateToBack starts from.
		if (crystalModel.getZ() > -crystalModel.getOriginZ())
		{
			crystalModel.setZ(-crystalModel.getOriginZ());
		}
		this.outNode.getParentNode().addChild(crystalModel, Integer.MAX_VALUE - 1);
		if (topBottomTexture == null)
		{
			topBottomTexture = new Texture(Gdx.files.classpath("com/milarix/uiengine/resource/crystal_tb_premulti.png"));
		}
		crystalModel.setTopBottomTexture(topBottomTexture);
		if (sideTexture == null)
		{
			sideTexture = new Texture(Gdx.files.classpath("com/milarix/uiengine/resource/crystal_side_premulti.png"));
		}
		crystalModel.setSideTexture(sideTexture);
		if (frontTexture == null)
		{
			frontTexture = new Texture(Gdx.files.classpath("com/milarix/uiengine/resource/crystal_front_premulti.png"));
		}
		crystalModel.setFrontTexture(frontTexture);
		// Clears a page texture left from a previous run; backGrid's endCapture sets it again.
		crystalModel.setRightTexture(null);

		// Signed speed making a full move between -originZ and -zOffset take 0.3 * 0.3 = 0.09:
		// with zOffset 150 and originZ 5, zVelocity = -145 / 0.3 ≈ -483.
		zVelocity = (-zOffset + crystalModel.getOriginZ()) / 0.3f;

		animateToBack();

		this.outNode.setVisible(false);

		if (this.inNode != null)
		{
			this.inNode.setVisible(false);
		}
	}

	@Override
	public void finish()
	{
		// Held in locals because the fields are nulled further down, before the fade's stop
		// callback runs.
		final Node outgoingTarget = outShadow;
		final Node incommingTarget = inShadow;
		FadeOut fadeOutAction = FadeOut.create(0.3f);
		EaseSineIn lightingFadeOutAction = EaseSineIn.create(fadeOutAction);
		lightingFadeOutAction.addListener(new Action.NoOpActionListener()
		{

			// Removal is posted to the app loop instead of done inside the action callback, and is
			// skipped if a newer start has made the crystal visible again.
			@Override
			public void onActionStop(Action action)
			{
				outgoingTarget.setGrid(null);
				if (incommingTarget != null)
				{
					incommingTarget.setGrid(null);
				}

				crystalModel.setVisible(false);
				crystalModel.setName("mCrystalModel2");

				Gdx.app.postRunnable(new Runnable()
				{

					@Override
					public void run()
					{
						if (crystalModel != null)
						{
							if (!crystalModel.isVisible())
							{
								crystalModel.removeFromParent();
							}
						}
					}
				});
			}
		});
		crystalModel.runAction(lightingFadeOutAction);
		lightingFadeOutAction.addListener(touchListener);
		// With nonzero time the crystal fades out over the incoming page's position.
		if (this.inNode != null && time != 0)
		{

			crystalModel.setPosition(inPosition.x - (crystalModel.getWidth() - this.inNode.getWidth()) / 2,
					inPosition.y - (crystalModel.getHeight() - this.inNode.getHeight()) / 2);
		}
		crystalModel.setZOrder(-1);

		// tag of the move-to-front sequence
		if (crystalModel.getActionByTag(578562878) != null)
		{
			crystalModel.stopActionByTag(578562878);
		}
		// tag of the move-to-back tween
		if (crystalModel.getActionByTag(886789522) != null)
		{
			crystalModel.stopActionByTag(886789522);
		}

		if (this.inNode != null)
		{
			this.inNode.setVisible(true);
		}

		if (this.outNode != null)
		{
			this.outNode.setVisible(true);
		}

		setDirection(0);

		if (inShadow != null)
		{
			inShadow.removeFromParent();
			inShadow.dispose();
			inShadow = null;
		}
		if (inClone != null)
		{
			inClone.removeFromParent();
			inClone.dispose();
			inClone = null;
		}
		if (backNode != null)
		{
			backNode.removeFromParent();
			backNode.dispose();
			backNode = null;
		}
		if (outShadow != null)
		{
			outShadow.removeFromParent();
			outShadow.dispose();
			outShadow = null;
		}
		if (outClone != null)
		{
			outClone.removeFromParent();
			outClone.dispose();
			outClone = null;
		}
		if (frontNode != null)
		{
			frontNode.removeFromParent();
			frontNode.dispose();
			frontNode = null;
		}

		progress = 0;
		reversing = false;

		super.finish();
	}

	private void animateToBack()
	{
		if (crystalModel.getActionByTag(886789522) == null)
		{
			// Duration scales with remaining distance: 0.09 from -originZ, 0.045 from halfway
			// between the two depths.
			float duration = ((-zOffset - crystalModel.getZ()) / zVelocity) * 0.3f;
			TweenAction crystalMoveZ = TweenAction.make(duration, "MOVE_Z", crystalModel, crystalModel.getZ(),
					-zOffset, new TweenListener()
					{
						@Override
						public void updateTweenAction(float value, String key, Object userObject)
						{
							float t = (float)Math.sin(progress * Math.PI);
							t -= 1.0f;
							t = t * t * t * t * t * t * t * t * t;
							t += 1.0f;
							float distance = flipDistance * t;

							if (progress > 0.5f)
							{
								distance = -distance;
							}

							((Node)userObject).setZ(value);

							if (outClone != null)
							{
								// At progress 0 the outgoing clone sits at crystalZ + originZ and
								// the incoming one at crystalZ - originZ; they trade places as
								// progress reaches 1.
								outClone.setZ(crystalModel.getZ()
										+ crystalModel.getOriginZ()
										* (1 - progress * 2));
							}

							if (inClone != null)
							{
								inClone.setZ(crystalModel.getZ()
										- crystalModel.getOriginZ()
										* (1 - progress * 2));
							}

							currentZ = value;
						}
					});
			crystalMoveZ.setTag(886789522);
			// Runs only when the crystal rests exactly at -originZ; from any other depth this call
			// does nothing.
			if (crystalModel.getZ() == -crystalModel.getOriginZ())
			{
				crystalModel.runAction(crystalMoveZ);
			}
		}
	}

	private void animateToFront()
	{
		if (crystalModel.getActionByTag(578562878) == null)
		{
			// Same proportional timing as animateToBack, with the sign flipped for motion toward
			// positive z.
			float duration = ((-crystalModel.getOriginZ() - crystalModel.getZ()) / -zVelocity) * 0.3f;
			TweenAction crystalMoveZ = TweenAction.make(duration, "MOVE_Z", crystalModel, crystalModel.getZ(),
					-crystalModel.getOriginZ(), new TweenListener()
					{
						@Override
						public void updateTweenAction(float value, String key, Object userObject)
						{
							((Node)userObject).setZ(value);
							currentZ = value;
							if (outClone != null)
							{
								outClone.setZ(crystalModel.getZ()
										+ crystalModel.getOriginZ()
										* (1 - progress * 2));
							}
							if (inClone != null)
							{
								inClone.setZ(crystalModel.getZ()
										- crystalModel.getOriginZ()
										* (1 - progress * 2));
							}
						}
					});
			CallFunc crystalHideAction = CallFunc.create(new Runnable()
			{

				@Override
				public void run()
				{

				}
			});
			// The move and a trailing no-op run as one sequence under the move-to-front tag, which
			// update and finish use to stop it.
			Sequence2 crystalSequenceAction = Sequence2.sequence(crystalMoveZ, crystalHideAction);
			crystalSequenceAction.setTag(578562878);

			crystalModel.runAction(crystalSequenceAction);
		}
	}

	@Override
	public void stop()
	{
		this.outNode.setGrid(null);
		if (this.inNode != null)
		{
			this.inNode.setGrid(null);
		}
		crystalModel.removeFromParent();

		super.stop();
	}

	@Override
	public void update(float time)
	{
		float abstime = Math.abs(time);

		// True when |time| increased since the previous update, false when it fell or stayed the
		// same.
		if (progress < abstime)
		{
			reversing = true;
		} else
		{
			reversing = false;
		}

		progress = abstime;

		// While the screen is touched and the page control is not animating, the crystal is pushed
		// back and any move to the front is cancelled.
		if (Gdx.input.isTouched() && !pageControl.isAnimating())
		{
			if (crystalModel.getZ() != -zOffset)
			{
				if (crystalModel.getActionByTag(578562878) != null)
				{
					crystalModel.stopActionByTag(578562878);
				}
				if (crystalModel.getActionByTag(886789522) == null)
				{
					animateToBack();
				}
			}
		} else if (abstime >= 0.30f && abstime <= 0.70f)
		{
			// Between 0.3 and 0.7 without touch, tweens are dropped and the crystal snaps to
			// -(screen height / 4), clones one originZ either side.
			if (crystalModel.getZ() != -zOffset)
			{
				crystalModel.stopAllActions();

				if (outClone != null)
				{
					outClone.stopAllActions();
				}
				if (inClone != null)
				{
					inClone.stopAllActions();
				}

				currentZ = -(Gdx.graphics.getHeight() / 4);

				crystalModel.setZ(currentZ);
				if (outClone != null)
				{
					outClone.setZ(currentZ - crystalModel.getOriginZ());
				}
				if (inClone != null)
				{
					inClone.setZ(currentZ + crystalModel.getOriginZ());
				}
			}
		} else
		{
			// Near the ends the crystal comes forward only when |time| heads toward that end: not
			// growing below 0.3, or growing above 0.7.
			if (abstime < 0.30f && !reversing)
			{
				if (crystalModel.getActionByTag(886789522) != null)
				{
					crystalModel.stopActionByTag(886789522);
				}
				animateToFront();
			} else if (abstime > 0.70f && reversing)
			{
				if (crystalModel.getActionByTag(886789522) != null)
				{
					crystalModel.stopActionByTag(886789522);
				}
				animateToFront();
			}
		}

		// distance = flipDistance * (1 + (sin(pi * |time|) - 1)^9): 0 at |time| 0 or 1,
		// flipDistance at 0.5, about 0.99998 of it at 0.25.
		float t = (float)Math.sin(abstime * Math.PI);
		t -= 1.0f;
		t = t * t * t * t * t * t * t * t * t;
		t += 1.0f;
		float distance = flipDistance * t;

		// Degrees follow the signed time: -0.5 turns the crystal -90 degrees.
		float t_rot = time * 180.0f;

		crystalModel.disableTransformVisual3D();
		crystalModel.rotateYVisual3D(t_rot);
		crystalModel.setScrollOffset(Math.max(Math.min(abstime, 1.0f), 0.0f));

		if (abstime <= 0.5f)
		{
			if (outClone != null)
			{
				outClone.disableTransformVisual3D();
				{
					// Opposite z translations of distance around the rotation make the clone turn
					// about a pivot shifted along z, not its own origin.
					outClone.translateVisual3D(0.0f, 0.0f, -distance);
					outClone.rotateYVisual3D(t_rot);
					outClone.translateVisual3D(0.0f, 0.0f, distance);
					outClone.setZ(crystalModel.getZ()
							+ crystalModel.getOriginZ()
							* (1 - abstime * 2));
					outClone.setOpacity(1.0f);
					outClone.setZOrder(crystalModel.getZOrder() + 1);
				}
			}

			if (inClone != null)
			{
				if (abstime < backFadeStart)
				{
					inClone.setOpacity(0.0f);
				} else
				{
					inClone.setOpacity((abstime - backFadeStart) * fadeScale);
				}
				inClone.disableTransformVisual3D();
				{
					inClone.translateVisual3D(0.0f, 0.0f, -distance);
					// Turned 180 degrees past the outgoing clone, so at time 0.5 the two stand at
					// 90 and 270 degrees.
					inClone.rotateYVisual3D((time + 1.0f) * 180.0f);
					inClone.translateVisual3D(0.0f, 0.0f, distance);
					inClone.setZ(crystalModel.getZ()
							- crystalModel.getOriginZ()
							* (1 - abstime * 2));
					inClone.setZOrder(crystalModel.getZOrder() - 1);
				}
			}
		} else
		{
			if (outClone != null)
			{
				outClone.disableTransformVisual3D();
				{
					outClone.translateVisual3D(0.0f, 0.0f, -distance);
					outClone.rotateYVisual3D(t_rot);
					outClone.translateVisual3D(0.0f, 0.0f, distance);
					outClone.setZ(crystalModel.getZ()
							+ crystalModel.getOriginZ()
							* (1 - abstime * 2));
					// In the second half the outgoing clone fades out and drops below the crystal
					// while the incoming one is opaque and on top.
					if (abstime > frontFadeStart)
					{
						outClone.setOpacity(0.0f);
					} else
					{
						outClone.setOpacity(1.0f - (abstime - frontFadeStart + fadeRange) * fadeScale);
					}
					outClone.setZOrder(crystalModel.getZOrder() - 1);
				}
			}

			if (inClone != null)
			{
				inClone.disableTransformVisual3D();
				{
					inClone.translateVisual3D(0.0f, 0.0f, -distance);
					inClone.rotateYVisual3D((time + 1.0f) * 180.0f);
					inClone.translateVisual3D(0.0f, 0.0f, distance);
					inClone.setZ(crystalModel.getZ()
							- crystalModel.getOriginZ()
							* (1 - abstime * 2));
					inClone.setOpacity(1.0f);
					inClone.setZOrder(crystalModel.getZOrder() + 1);
				}
			}
		}

		super.update(time);
	}

	@Override
	public boolean getMaterial()
	{
		return false;
	}

	/**
	 * Acts only while the crystal has running actions: grids on the start nodes are cleared and
	 * the crystal is removed at once.
	 */
	public void skipTransition()
	{
		if (crystalModel != null && crystalModel.getNumberOfRunningActions() > 0)
		{
			startOutNode.setGrid(null);
			if (startInNode != null)
			{
				startInNode.setGrid(null);
			}
			crystalModel.removeFromParent();
		}
	}
}
