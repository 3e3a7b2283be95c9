/*
 * Deforms a node's image through a grid of shared points: rebuildMesh lays out
 * (gridCountX+1)×(gridCountY+1) points of five floats x, y, z, u, v and the triangles joining
 * them. getPoint reads currentVertices and setPoint writes editedVertices, and update copies the
 * edited set over the current one while dirtyCount is above zero. render draws editedVertices with
 * the camera and modelview matrices combined, once BaseGrid.endCapture has bound the captured
 * texture.
 */
package com.milarix.uiengine.grid;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;

/**
 * A 3D grid implementation. Each vertex has 3 dimensions: x,y,z
 */
public class PointGrid extends BaseGrid {

	/**
	 * Scratch objects are shared by every PointGrid, and rebuildMesh overwrites them for each
	 * cell, so they carry nothing between calls.
	 */
	protected static final Matrix4 combinedMatrix = new Matrix4();
	protected static final int[] scratchPointIndices = new int[4];
	protected static final float[] scratchUVs = new float[4 * 2];
	protected static final Vector3[] scratchPoints = new Vector3[4];

	static {
		for (int i = 0; i < scratchPoints.length; i++) {
			scratchPoints[i] = new Vector3();
		}
	}

	protected Mesh mesh;
	protected short[] indices;
	protected float[] currentVertices;
	protected float[] editedVertices;

	public PointGrid(Node target, int gridx, int gridy) {
		this(target, gridx, gridy, false);
	}

	public PointGrid(Node target, int gridx, int gridy, boolean flipped) {
		initGrid(target, gridx, gridy, flipped);
	}

	public void getPoint(int x, int y, Vector3 vec) {
		// Points are stored column by column, gridCountY+1 per column, five floats each; with
		// gridCountY = 2, point (1, 0) starts at (3 * 1 + 0) * 5 = 15.
		int index = ((gridCountY + 1) * x + y) * 5;
		vec.set(currentVertices[index], currentVertices[index + 1], currentVertices[index + 2]);
	}

	public void setPoint(int x, int y, Vector3 vec) {
		int index = ((gridCountY + 1) * x + y) * 5;
		// Only the edited copy changes here, and render draws it directly; currentVertices catches
		// up on the next update while dirtyCount is positive.
		editedVertices[index] = vec.x;
		editedVertices[index + 1] = vec.y;
		editedVertices[index + 2] = vec.z;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}
		indices = null;
		currentVertices = null;
		editedVertices = null;
	}

	@Override
	public void update() {
		if (dirtyCount > 0) {
			int numOfPoints = (gridCountX + 1) * (gridCountY + 1);
			System.arraycopy(editedVertices, 0, currentVertices, 0, numOfPoints * 5);
			dirtyCount--;
		}
	}

	@Override
	public void render() {
		Matrix4 projectionMatrix = UIStage.getInstance().getCamera().combined;
		// 5888 = GL_MODELVIEW
		Matrix4 transformMatrix = MatrixStack.getMatrix(5888);
		combinedMatrix.set(projectionMatrix).mul(transformMatrix);

		shader.begin();
		shader.setUniformMatrix("u_projTrans", combinedMatrix);

		mesh.setVertices(editedVertices);
		// 4 = GL_TRIANGLES
		mesh.render(shader, 4);

		shader.end();
	}

	@Override
	protected void rebuildMesh() {
		// This counts cells, and each cell needs six indices for its two triangles.
		int numOfIndices = gridCountX * gridCountY;
		int numOfPoints = (gridCountX + 1) * (gridCountY + 1);

		if (mesh != null) {
			mesh.dispose();
		}
		// Usage flags 1 and 16 are libGDX's position and texture-coordinate attributes.
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, numOfPoints, numOfIndices * 6, new VertexAttribute(
				1, 3, "a_position"), new VertexAttribute(16, 2, "a_texCoord0"));

		indices = new short[numOfIndices * 6];
		currentVertices = new float[numOfPoints * 5];
		editedVertices = new float[numOfPoints * 5];

		int[] tempPointIdx = scratchPointIndices;
		float[] tempUV = scratchUVs;
		Vector3[] tempPoints = PointGrid.scratchPoints;

		float invTexWidth = 1.0f / targetWidth;
		float invTexHeight = 1.0f / targetHeight;

		for (int x = 0; x < gridCountX; x++) {
			for (int y = 0; y < gridCountY; y++) {
				float x1 = x * cellWidth;
				float x2 = x1 + cellWidth;
				float y1 = y * cellHeight;
				float y2 = y1 + cellHeight;

				// The corners of cell (x, y) are a at (x1, y1), b at (x2, y1), c at (x2, y2) and d
				// at (x1, y2); as shorts they stay exact only up to 32767 points.
				short a = (short) ((gridCountY + 1) * x + y);
				short b = (short) ((x + 1) * (gridCountY + 1) + y);
				short c = (short) ((x + 1) * (gridCountY + 1) + (y + 1));
				short d = (short) ((gridCountY + 1) * x + (y + 1));

				// Index slots run row by row even though points run column by column; with
				// gridCountX = 4, cell (1, 2) fills slots 54 to 59.
				int index = (gridCountX * y + x) * 6;
				short[] indexArray = this.indices;
				indexArray[index++] = a;
				indexArray[index++] = b;
				indexArray[index++] = d;
				indexArray[index++] = b;
				indexArray[index++] = c;
				indexArray[index] = d;

				tempPointIdx[0] = a * 5;
				tempPointIdx[1] = b * 5;
				tempPointIdx[2] = c * 5;
				tempPointIdx[3] = d * 5;
				tempPoints[0].set(x1, y1, 0);
				tempPoints[1].set(x2, y1, 0);
				tempPoints[2].set(x2, y2, 0);
				tempPoints[3].set(x1, y2, 0);

				float u1 = x1 * invTexWidth;
				float u2 = x2 * invTexWidth;
				float v1, v2;

				// Flipped targets read the texture upside down: with targetHeight 100 and y1 = 0,
				// v1 becomes 1 instead of 0.
				if (!flipped) {
					v1 = y1 * invTexHeight;
					v2 = y2 * invTexHeight;
				} else {
					v1 = (targetHeight - y1) * invTexHeight;
					v2 = (targetHeight - y2) * invTexHeight;
				}

				tempUV[0] = u1;
				tempUV[1] = v1;
				tempUV[2] = u2;
				tempUV[3] = v1;
				tempUV[4] = u2;
				tempUV[5] = v2;
				tempUV[6] = u1;
				tempUV[7] = v2;

				// Neighbouring cells write their shared corners with identical values, so the
				// order of the writes does not change the result.
				for (int i = 0; i < 4; i++) {
					int uvi = i * 2;
					Vector3 vec = tempPoints[i];
					editedVertices[tempPointIdx[i]++] = vec.x;
					editedVertices[tempPointIdx[i]++] = vec.y;
					editedVertices[tempPointIdx[i]++] = vec.z;
					editedVertices[tempPointIdx[i]++] = tempUV[uvi];
					editedVertices[tempPointIdx[i]] = tempUV[uvi + 1];
				}
			}
		}

		System.arraycopy(editedVertices, 0, currentVertices, 0, numOfPoints * 5);

		mesh.setIndices(this.indices);
	}
}
