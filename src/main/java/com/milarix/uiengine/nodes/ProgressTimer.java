/*
 * Draws a sprite partly filled, either as a radial sweep or as a bar, using its own mesh and
 * shader instead of the sprite batch. setPercentage clamps the value and calls updateProgress,
 * which picks updateRadial or updateBar by progressType. Both of those write vertices of six
 * floats each (x, y, z, packed color, u, v) into the vertices array and upload them to
 * vertexBuffer. toVertexCoord and toTexCoord map unit-square points to node-local positions and
 * sprite texture coordinates, and updateColor fills the color slot. onRender pauses the sprite
 * batch, draws the mesh as a fan or as strips, and then resumes the batch.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.shaders.ShaderManager;

/**
 * 进度条控件，目前支持径向进度条和条状进度条。
 */
public class ProgressTimer extends Node {
	/**
	 * Shared scratch matrix that onRender reuses in every instance to hold the camera combined
	 * matrix times the modelview matrix; because it is static, its value only holds during a
	 * single render call.
	 */
	protected static final Matrix4 transformMatrix = new Matrix4();

	/** 精灵 */
	protected Sprite sprite;

	/** 进度百分比，可取值为: 0.0 to 100.0 */
	protected float percentage;

	/** 进度类型:0-径向进度,1-条状进度 */
	protected int progressType;

	/** 进度条精灵顶点个数 */
	protected int vertexCount;

	/** 进度条精灵顶点数据 */
	protected float[] vertices;

	/** 进度条精灵顶点渲染Buffer */
	protected Mesh vertexBuffer;

	/** 径向进度条起点:默认为(0.5,0.5) */
	protected final Vector2 anchorPoint = new Vector2();

	/** 条状进度条百分比:第一个元素为水平方向,第二个元素为垂直方向,取值范围:(0.0-1.0) */
	protected final Vector2 barChangeRate = new Vector2();

	/** 是否逆向:默认为否 */
	protected boolean reverseDirection;

	/**
	 * 构造函数,参数为进度条指定的精灵
	 * @param sprite 进度条精灵
	 */
	public ProgressTimer(Sprite sprite) {
		setAnchorPoint(0.5f, 0.5f);
		setMidpoint(0.5f, 0.5f);
		setBarChangeRate(1.0f, 1.0f);
		// setSprite sizes the node from the sprite and leaves vertices null, so nothing is drawn
		// until the first progress update.
		setSprite(sprite);

		// 顶点属性用途: 1-位置, 4-打包颜色, 16-纹理坐标
		vertexBuffer = new Mesh(Mesh.VertexDataType.VertexArray, false, 8, 0,
				new VertexAttribute(1, 3, "a_position"),
				new VertexAttribute(4, 4, "a_color"),
				new VertexAttribute(16, 2, "a_texCoord0")
			);

		// Shader whose position, texture and color inputs match the three vertex attributes above.
		mShaderProgram = ShaderManager.getInstance().getShader(ShaderManager.SHADER_POSITION_TEXTURE_COLOR);
	}

	/**
	 * 设置进度条的百分比
	 * 
	 * @param newPercentage 进度百分比，取值范围:0.0~100.0
	 */
	public void setPercentage(float newPercentage) {
		// The unclamped argument is compared with the stored value, so setting 150 twice clamps to
		// 100 and rebuilds both times. Because percentage starts at 0, calling setPercentage(0) on
		// a new timer leaves vertices null.
		if (newPercentage != percentage) {
			percentage = Math.max(Math.min(newPercentage, 100.0f), 0.0f);
			updateProgress();
		}
	}

	/**
	 * 获取进度条当前百分比
	 * 
	 * @return Returns the percentage of the ProgressTimer.取值范围:0.0~100.0
	 */
	public float getPercentage() {
		return percentage;
	}

	/**
	 * 设置该进度条图片精灵
	 * 
	 * @param sprite 需要设置的精灵对象
	 */
	public void setSprite(Sprite sprite) {
		if (sprite != this.sprite) {
			this.sprite = sprite;

			/** Set content size */
			setSize(this.sprite.getWidth(), this.sprite.getHeight());

			/** rebuild buffer */
			vertexCount = 0;
			// Dropping the array makes the next updateRadial or updateBar allocate it again for
			// the new sprite; until then onRender returns early on the null check.
			vertices = null;
		}
	}

	/**
	 * 径向进度条起点
	 * 
	 * @param x 径向起点的合法坐标范围(0.0-1.0)
	 * @param y 径向起点的合法坐标范围(0.0-1.0)
	 */
	public void setMidpoint(float x, float y) {
		// Each coordinate is clamped to the unit square, so (1.5, -0.2) becomes (1, 0). The point
		// is the pivot of the radial sweep and the centre of the bar box, and it takes effect at
		// the next updateProgress.
		x = Math.max(Math.min(x, 1.0f), 0.0f);
		y = Math.max(Math.min(y, 1.0f), 0.0f);
		anchorPoint.set(x, y);
	}

	/**
	 * 设置条状进度条的变化率,第一个参数为宽度上的变化率，第二个参数为高度上的变化率
	 * 
	 * @param x 进度条宽度上的变化率，合法范围(0.0-1.0)
	 * @param y 进度条高度上的变化率，合法范围(0.0-1.0)
	 */
	public void setBarChangeRate(float x, float y) {
		// Stored as given and read only by updateBar.
		barChangeRate.set(x, y);
	}

	@Override
	public void dispose() {
		super.dispose();
		
		// With vertices null, onRender returns before it touches the released mesh.
		vertexCount = 0;
		vertices = null;
		if (vertexBuffer != null) {
			vertexBuffer.dispose();
			vertexBuffer = null;
		}
	}

	@Override
	public void onRender(SpriteBatch spriteBatch) {
		// Nothing is drawn before the first progress update, without a sprite, or while the stage
		// is in debug mode.
		if (vertices == null || sprite == null || UIStage.debugMode) {
			return;
		}

		// The batch is ended so its pending sprites are flushed before this node issues its own
		// draw call with another shader; it is started again at the end.
		spriteBatch.end();
		// 5888: GL_MODELVIEW
		transformMatrix.set(UIStage.getInstance().getCamera().combined)
			.mul(MatrixStack.getMatrix(5888));
		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", transformMatrix);
		mShaderProgram.setUniformi("u_texture", 0);

		/** If this object enabled blend mode ,then enable gl blend mode and set gl blend factors */
		GL20 gl = Gdx.graphics.getGL20();
		// Blending follows the batch's switch but uses the sprite's own source and destination
		// factors.
		if (spriteBatch.isBlendingEnabled()) {
			gl.glEnable(GL20.GL_BLEND);
			gl.glBlendFunc(sprite.mBlendSrcFunc, sprite.mBlendDstFunc);
		}

		// Binds the sprite texture to the default unit, which matches the u_texture sampler set to
		// 0 above.
		sprite.mTexture.bind();

		// The radial layout is a fan around the midpoint vertex. The bar is one four-vertex strip,
		// or two strips when reversed.
		if (progressType == 0) {
			vertexBuffer.render(mShaderProgram, GL20.GL_TRIANGLE_FAN);
		} else if (progressType == 1) {
			if (!reverseDirection) {
				vertexBuffer.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP);
			} else {
				// Reverse bar data holds eight vertices. The first four span from the left edge to
				// the min side of the box and the last four from the max side to the right edge,
				// so the box itself is left undrawn.
				vertexBuffer.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP, 0, vertexBuffer.getNumVertices() / 2, true);
				vertexBuffer.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP, vertexBuffer.getNumVertices() / 2, vertexBuffer.getNumVertices() / 2, true);
			}
		}

		/** If this object enabled blend mode ,then disable gl blend mode */
		if (spriteBatch.isBlendingEnabled()) {
			gl.glDisable(GL20.GL_BLEND);
		}
		mShaderProgram.end();
		spriteBatch.begin();
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		// Color is stored on the sprite. updateColor only rewrites the local array, and the new
		// value reaches the mesh at the next setVertices call.
		sprite.setColor(r, g, b, a);
		updateColor();
	}

	@Override
	public Color getColor() {
		return sprite.getColor();
	}

	@Override
	public Color getDisplayedColor() {
		return sprite.getDisplayedColor();
	}

	@Override
	public void setOpacity(float opacity) {
		sprite.setOpacity(opacity);
		updateColor();
	}

	@Override
	public float getOpacity() {
		return sprite.getOpacity();
	}

	@Override
	public float getDisplayedOpacity() {
		return sprite.getDisplayedOpacity();
	}

	@Override
	protected void updateDisplayedColor(Color parentColor) {
		super.updateDisplayedColor(parentColor);
		// Recomputes the packed color from the new displayed color, then uploads the array again
		// so the mesh shows it.
		updateColor();
		if (vertices != null) {
			vertexBuffer.setVertices(vertices);
		}
	}

	/**
	 * 按索引取精灵边框上的角点,坐标分量为0或1
	 * 
	 * @param point 用于保存角点的坐标
	 * @param index 角点索引,大于等于4时为(0,0)
	 */
	protected void setCornerPoint(Vector2 point, int index) {
		// Each corner's two 0/1 components are read as a pair of bits from a constant bit pattern,
		// so every index below 4 gives a corner of the unit square. reverseDirection reads the
		// pairs from the opposite end of the pattern, which walks the corners in the opposite
		// order.
		if (index < 4) {
			if (reverseDirection) {
				point.x = (((75) >>> (7 - (index << 1))) & 1);
				point.y = (((75) >>> (7 - ((index << 1) + 1))) & 1);
			} else {
				point.x = (((75) >>> ((index << 1) + 1)) & 1);
				point.y = (((75) >>> (index << 1)) & 1);
			}
		} else {
			point.set(0, 0);
		}
	}

	/**
	 * 将{@code alpha}指定的比例坐标转换为位移坐标
	 */
	protected void toVertexCoord(Vector2 coord, Vector2 alpha) {
		float maxX = sprite.getWidth();
		float maxY = sprite.getHeight();
		// Linear interpolation from 0 to the sprite size; for example, a width of 200 and alpha.x
		// of 0.25 give x = 50.
		coord.x = 0.0f * (1 - alpha.x) + maxX * alpha.x;
		coord.y = 0.0f * (1 - alpha.y) + maxY * alpha.y;
	}

	/**
	 * 将{@code alpha}指定的比例坐标转换为纹理坐标
	 */
	protected void toTexCoord(Vector2 coord, Vector2 alpha) {
		float minU = sprite.mU;
		// v runs from mV2 at alpha.y 0 to mV at alpha.y 1.
		float minV = sprite.mV2;
		float maxU = sprite.mU2;
		float maxV = sprite.mV;

		// 纹理区域被旋转时调整比例坐标
		if (sprite.isTextureRectRotated()) {
			// The caller's vector is swapped in place, so every caller computes the vertex
			// position before the texture coordinate.
			alpha.set(alpha.y, alpha.x);
		}

		coord.x = minU * (1 - alpha.x) + maxU * alpha.x;
		coord.y = minV * (1 - alpha.y) + maxV * alpha.y;
	}

	/**
	 * 更新颜色
	 */
	protected void updateColor() {
		if (vertices != null) {
			float r = sprite.getDisplayedColor().r;
			float g = sprite.getDisplayedColor().g;
			float b = sprite.getDisplayedColor().b;
			// RGB comes from the sprite's displayed color, while alpha comes from this node's
			// displayed color.
			float a = mDisplayedColor.a;

			// Premultiplied alpha: r 1.0 with a 0.5 stores both red and alpha as 127.
			r *= a;
			g *= a;
			b *= a;

			// uchar color
			int color = ((int) (a * 255) << 24) | ((int) (b * 255) << 16) | ((int) (g * 255) << 8) | ((int) (r * 255));
			// Red goes in the low byte and alpha in the high byte, and the int is reinterpreted as
			// a float to fill the single packed-color slot.
			float colorValue = NumberUtils.intToFloatColor(color);
			final float[] vertices = this.vertices;
			final int vertexCount = this.vertexCount;

			for (int i = 0; i < vertexCount; i++) {
				// Slot 3 of each six-float vertex; only the array changes here, and callers do the
				// upload.
				vertices[i * 6 + 3] = colorValue;
			}
		}
	}

	/**
	 * 更新进度条
	 */
	protected void updateProgress() {
		// Any other progressType leaves the vertices untouched.
		if (progressType == 0) {
			updateRadial();
		} else if (progressType == 1) {
			updateBar();
		}
	}

	/**
	 * 更新径向进度条
	 */
	protected void updateRadial() {
		final int vertexCount = this.vertexCount;
		final boolean sameIndex;
		int index = 0;
		final Vector2 hit = new Vector2();
		final Vector2 alpha = anchorPoint;
		final float alphaPercentage = percentage / 100.0f;

		// We need to know how many triangles we're going to be rendering
		final float angle = 360.0f * (reverseDirection ? alphaPercentage : 1.0f - alphaPercentage);

		// The sweep starts on the top edge straight above the midpoint.
		final Vector2 topMid = new Vector2().set(alpha.x, 1);
		// Rotation is counterclockwise in degrees. At 25% with reverseDirection off the angle is
		// 270, so the point ends on the right and the sweep runs clockwise; in reverse the angle
		// is 90 and the sweep runs counterclockwise.
		final Vector2 percentagePt = new Vector2().set(topMid).rotateAround(alpha, angle);

		// At 0% and 100% no intersection is needed: the hit is the start point, and index 0 or 4
		// sets how many corners join the fan.
		if (alphaPercentage == 0.0f) {
			hit.set(topMid);
			index = 0;
		} else if (alphaPercentage == 1.0f) {
			hit.set(topMid);
			index = 4;
		} else {
			// A large starting minimum, so the first valid intersection replaces it.
			float min_t = 2.1474836E9f;
			final Vector2 result = new Vector2(); 
			final Vector2 edgePtA = new Vector2();
			final Vector2 edgePtB = new Vector2();
			// Edge i runs from corner i to corner i-1. Edges 0 and 4 are the same pair of corners,
			// cut at the start point so that each one covers one side of it.
			for (int i = 0; i <= 4; ++i) {
				final int pindex = (i + 4 - 1) % 4; 
				setCornerPoint(edgePtA, i % 4);
				setCornerPoint(edgePtB, pindex);

				if (i == 0) {
					// result briefly holds the far corner so that edgePtB can become the point a
					// fraction 1 - alpha.x along that edge.
					result.set(edgePtB);
					edgePtB.set(edgePtA).lerp(result, 1 - alpha.x);
				} else if (i == 4) {
					edgePtA.lerp(edgePtB, 1 - alpha.x);
				}

				// result.x is the position along the edge and result.y the distance along the ray
				// from the midpoint toward percentagePt, in units of that segment.
				if (!lineIntersect(edgePtA, edgePtB, alpha, percentagePt, result)) {
					continue;
				}

				// The half edges are bounded segments, so an intersection past either end is
				// rejected.
				if (i == 0 || i == 4) {
					if (!(0 <= result.x && result.x <= 1)) {
						continue;
					}
				}

				// The nearest non-negative hit along the ray wins. index records the edge it lay
				// on, which is also the number of corners before it in the sweep.
				if (result.y < min_t && result.y >= 0) {
					min_t = result.y;
					index = i;
				}
			}
			// Converts the ray parameter back to a point in the unit square.
			hit.x = alpha.x + min_t * (percentagePt.x - alpha.x); 
			hit.y = alpha.y + min_t * (percentagePt.y - alpha.y);
		}

		// A fan with index corners needs index + 3 vertices (midpoint, hit, the corners and the
		// closing start point), so index 2 gives 5.
		if (vertexCount == index + 3) {
			/** Same number of vertices as last update */
			sameIndex = true;
		} else {
			sameIndex = false;
			this.vertexCount = 0;
			this.vertices = null;
		}

		if (this.vertices == null) {
			this.vertexCount = index + 3;
			this.vertices = new float[this.vertexCount * 6];
		}

		// Colors are filled before positions so that a freshly allocated array also gets them.
		updateColor();
		
		{
			final Vector2 vertex = new Vector2();
			final Vector2 texuv = new Vector2();
			final Vector2 alphaPoint = new Vector2(); 
			final float vertexZ = mVertexZ;
			final float[] vertices = this.vertices;

			// First we populate the array with the SpriteBatchPoint data
			if (!sameIndex) {
				toVertexCoord(vertex, alpha);
				toTexCoord(texuv, alpha);
				vertices[0] = vertex.x;
				vertices[1] = vertex.y;
				vertices[2] = vertexZ;
				vertices[4] = texuv.x;
				vertices[5] = texuv.y;

				for (int i = 0; i < index; ++i) {
					setCornerPoint(alphaPoint, i);
					toVertexCoord(vertex, alphaPoint);
					toTexCoord(texuv, alphaPoint);

					// Corners are stored in reverse order, with corner i at vertex index - i + 1.
					// With index 2, corner 0 goes to vertex 3 and corner 1 to vertex 2, between
					// the hit at vertex 1 and the closing vertex 4.
					final int offset = (index - i - 1 + 2) * 6;
					vertices[offset + 0] = vertex.x;
					vertices[offset + 1] = vertex.y;
					vertices[offset + 2] = vertexZ;
					vertices[offset + 4] = texuv.x;
					vertices[offset + 5] = texuv.y;
				}
			}

			// hit
			toVertexCoord(vertex, hit);
			toTexCoord(texuv, hit);
			// Vertex 1 is the hit point, where the filled region ends.
			vertices[0 * 6 + 6] = vertex.x;
			vertices[0 * 6 + 7] = vertex.y;
			vertices[0 * 6 + 8] = vertexZ;
			vertices[0 * 6 + 10] = texuv.x;
			vertices[0 * 6 + 11] = texuv.y;

			// we push it again for the last point to for the triangle fan to
			// rasterize properly      
			toVertexCoord(vertex, topMid);
			toTexCoord(texuv, topMid);
			final int offset = (this.vertexCount - 1) * 6;
			vertices[offset + 0] = vertex.x;
			vertices[offset + 1] = vertex.y;
			vertices[offset + 2] = vertexZ;
			vertices[offset + 4] = texuv.x;
			vertices[offset + 5] = texuv.y;
			
			// Uploading also sets the mesh vertex count that onRender draws.
			vertexBuffer.setVertices(vertices);
		}
	}

	/**
	 * 更新条状进度条
	 */
	protected void updateBar() {
		// The half-extent per axis runs from 1 at rate 0 to the progress at rate 1, then is
		// halved; rate (1, 0) at 40% gives (0.2, 0.5).
		float alphaPercentage = percentage / 100.0f;
		Vector2 alphaOffset = new Vector2().set(
			1.0f * (1 - barChangeRate.x) + alphaPercentage * barChangeRate.x, 
			1.0f * (1 - barChangeRate.y) + alphaPercentage * barChangeRate.y
			).scl(0.5f);
		// The box is centred on the midpoint.
		Vector2 min = new Vector2().set(anchorPoint).sub(alphaOffset);
		Vector2 max = new Vector2().set(anchorPoint).add(alphaOffset);

		// Overhangs shift the box back inside. With midpoint (0, 0.5), the example's x range of
		// -0.2..0.2 becomes 0..0.4, so the bar grows from the left edge.
		if (min.x < 0) {
			max.x += -min.x;
			min.x = 0;
		}

		if (max.x > 1) {
			min.x -= max.x - 1;
			max.x = 1;
		}

		if (min.y < 0) {
			max.y += -min.y;
			min.y = 0;
		}

		if (max.y > 1) {
			min.y -= max.y - 1;
			max.y = 1;
		}

		final float vertexZ = mVertexZ;
		float[] vertices = this.vertices;
		final Vector2 tmp = new Vector2();
		final Vector2 vertex = new Vector2();
		final Vector2 texuv = new Vector2();

		// The normal bar uses four vertices in strip order: the box's top-left, bottom-left,
		// top-right and bottom-right.
		if (!reverseDirection) {
			// The array is allocated only when absent; an existing one is reused as it is.
			if (this.vertices == null) {
				this.vertexCount = 4;
				this.vertices = new float[this.vertexCount * 6];
				vertices = this.vertices;
			}

			toVertexCoord(vertex, tmp.set(min.x, max.y));
			toTexCoord(texuv, tmp);
			vertices[0] = vertex.x;
			vertices[1] = vertex.y;
			vertices[2] = vertexZ;
			vertices[4] = texuv.x;
			vertices[5] = texuv.y;

			toVertexCoord(vertex, tmp.set(min));
			toTexCoord(texuv, tmp);
			vertices[6] = vertex.x;
			vertices[7] = vertex.y;
			vertices[8] = vertexZ;
			vertices[10] = texuv.x;
			vertices[11] = texuv.y;

			toVertexCoord(vertex, tmp.set(max));
			toTexCoord(texuv, tmp);
			vertices[12] = vertex.x;
			vertices[13] = vertex.y;
			vertices[14] = vertexZ;
			vertices[16] = texuv.x;
			vertices[17] = texuv.y;

			toVertexCoord(vertex, tmp.set(max.x, min.y));
			toTexCoord(texuv, tmp);
			vertices[18] = vertex.x;
			vertices[19] = vertex.y;
			vertices[20] = vertexZ;
			vertices[22] = texuv.x;
			vertices[23] = texuv.y;
		} else {
			// The outer corners at vertices 0, 1, 6 and 7 never change, so they are written only
			// when the array is created.
			if (this.vertices == null) {
				this.vertexCount = 8;
				this.vertices = new float[this.vertexCount * 6];
				vertices = this.vertices;

				// TOPLEFT
				toVertexCoord(vertex, tmp.set(0, 1));
				toTexCoord(texuv, tmp);

				vertices[0] = vertex.x;
				vertices[1] = vertex.y;
				vertices[2] = vertexZ;
				vertices[4] = texuv.x;
				vertices[5] = texuv.y;

				// BOTLEFT
				toVertexCoord(vertex, tmp.set(0, 0));
				toTexCoord(texuv, tmp);
				vertices[6] = vertex.x;
				vertices[7] = vertex.y;
				vertices[8] = vertexZ;
				vertices[10] = texuv.x;
				vertices[11] = texuv.y;

				// TOPRIGHT
				toVertexCoord(vertex, tmp.set(1, 1));
				toTexCoord(texuv, tmp);
				vertices[36] = vertex.x;
				vertices[37] = vertex.y;
				vertices[38] = vertexZ;
				vertices[40] = texuv.x;
				vertices[41] = texuv.y;

				// BOTRIGHT
				toVertexCoord(vertex, tmp.set(1, 0));
				toTexCoord(texuv, tmp);
				vertices[42] = vertex.x;
				vertices[43] = vertex.y;
				vertices[44] = vertexZ;
				vertices[46] = texuv.x;
				vertices[47] = texuv.y;
			}

			// The box corners fill vertices 2 to 5, between the left and right outer pairs.
			toVertexCoord(vertex, tmp.set(min.x, max.y));
			toTexCoord(texuv, tmp);
			vertices[12] = vertex.x;
			vertices[13] = vertex.y;
			vertices[14] = vertexZ;
			vertices[16] = texuv.x;
			vertices[17] = texuv.y;

			toVertexCoord(vertex, tmp.set(min));
			toTexCoord(texuv, tmp);
			vertices[18] = vertex.x;
			vertices[19] = vertex.y;
			vertices[20] = vertexZ;
			vertices[22] = texuv.x;
			vertices[23] = texuv.y;

			toVertexCoord(vertex, tmp.set(max));
			toTexCoord(texuv, tmp);
			vertices[24] = vertex.x;
			vertices[25] = vertex.y;
			vertices[26] = vertexZ;
			vertices[28] = texuv.x;
			vertices[29] = texuv.y;

			toVertexCoord(vertex, tmp.set(max.x, min.y));
			toTexCoord(texuv, tmp);
			vertices[30] = vertex.x;
			vertices[31] = vertex.y;
			vertices[32] = vertexZ;
			vertices[34] = texuv.x;
			vertices[35] = texuv.y;
		}
		// Colors are set after the positions so every vertex has one before the upload.
		updateColor();
		vertexBuffer.setVertices(vertices);
	}

	/**
	 * Intersects line AB with line CD. result.x is the parameter on AB and result.y the one on CD,
	 * so the point is A + result.x * (B - A). False for a degenerate or parallel pair.
	 */
	private static boolean lineIntersect(Vector2 a, Vector2 b, Vector2 c, Vector2 d, Vector2 result) {
		// A zero-length segment has no direction.
		if ((a.x == b.x && a.y == b.y) || (c.x == d.x && c.y == d.y)) {
			return false;
		}
		final float bax = b.x - a.x, bay = b.y - a.y;
		final float dcx = d.x - c.x, dcy = d.y - c.y;
		final float acx = a.x - c.x, acy = a.y - c.y;
		// denom is the 2D cross product of the two directions, so zero means they are parallel.
		final float denom = dcy * bax - dcx * bay;
		result.x = dcx * acy - dcy * acx;
		result.y = bax * acy - bay * acx;
		if (denom == 0) {
			// Parallel lines meet only when they overlap.
			return result.x == 0 || result.y == 0;
		}
		// For example, A (0,1), B (1,1), C (0.5,0.5) and D (0.5,1.5) give result (0.5, 0.5), and
		// both lines meet at (0.5, 1).
		result.x /= denom;
		result.y /= denom;
		return true;
	}
}
