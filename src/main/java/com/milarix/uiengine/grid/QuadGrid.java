/*
 * Splits a node's image into separate quads that can move apart: rebuildMesh gives each cell its
 * own four vertices of five floats x, y, z, u, v, plus six indices. getQuad reads a quad's 20
 * floats from currentVertices and setQuad writes them to editedVertices. update copies edited over
 * current while dirtyCount is positive, and render draws editedVertices once BaseGrid.endCapture
 * has bound the texture.
 */
package com.milarix.uiengine.grid;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;

/**
 * A grid made of separate quads. Each vertex has x, y and z coordinates.
 */
public class QuadGrid extends BaseGrid {

	protected static final Matrix4 combinedMatrix = new Matrix4();

	protected Mesh mesh;
	protected short[] indices;
	protected float[] currentVertices;
	protected float[] editedVertices;

	public QuadGrid(Node target, int gridx, int gridy) {
		this(target, gridx, gridy, false);
	}

	public QuadGrid(Node target, int gridx, int gridy, boolean flipped) {
		initGrid(target, gridx, gridy, flipped);
	}

	public void getQuad(int x, int y, float[] quad) {
		// Quads sit column by column, gridCountY per column, 20 floats each; with gridCountY = 3,
		// quad (1, 2) starts at (3 * 1 + 2) * 20 = 100, and quad must hold at least 20 floats.
		int index = (gridCountY * x + y) * 4 * 5;
		System.arraycopy(currentVertices, index, quad, 0, 5 * 4);
	}

	public void setQuad(int x, int y, float[] quad) {
		int index = (gridCountY * x + y) * 4 * 5;
		System.arraycopy(quad, 0, editedVertices, index, 5 * 4);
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
			int numOfQuads = gridCountX * gridCountY;
			System.arraycopy(editedVertices, 0, currentVertices, 0, numOfQuads * 4 * 5);

			dirtyCount--;
		}
	}

	@Override
	public void render() {
		Matrix4 projectionMatrix = UIStage.getInstance().getCamera().combined;
		// 5888 = GL_MODELVIEW
		Matrix4 transformMatrix = MatrixStack.getMatrix(5888);
		// The camera's projection is multiplied by the modelview top of MatrixStack, which
		// restoreTarget may have loaded with the target's 3D transform.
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
		int numOfQuads = gridCountX * gridCountY;

		if (mesh != null) {
			mesh.dispose();
		}
		// There are four vertices and six indices per quad because no vertex is shared; usage
		// flags 1 and 16 are libGDX's position and texture-coordinate attributes.
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, numOfQuads * 4,
				numOfQuads * 6,
				new VertexAttribute(1, 3, "a_position"),
				new VertexAttribute(16, 2, "a_texCoord0"));

		indices = new short[numOfQuads * 6];
		currentVertices = new float[numOfQuads * 4 * 5];
		editedVertices = new float[numOfQuads * 4 * 5];

		float invTexWidth = (float) (1.0 / targetWidth);
		float invTexHeight = (float) (1.0 / targetHeight);

		int idx = 0;
		float[] vertices = editedVertices;

		// With x outer and y inner, the vertex order matches the offset that getQuad and setQuad
		// compute.
		for (int x = 0; x < gridCountX; ++x) {
			for (int y = 0; y < gridCountY; ++y) {
				float x1 = x * cellWidth;
				float x2 = x1 + cellWidth;
				float y1 = y * cellHeight;
				float y2 = y1 + cellHeight;

				float u1 = x1 * invTexWidth;
				float u2 = x2 * invTexWidth;
				float v1, v2;

				// For flipped targets v is measured from the top: with targetHeight 100 and
				// cellHeight 25, row 0 gets v1 = 1 and v2 = 0.75.
				if (!flipped) {
					v1 = y1 * invTexHeight;
					v2 = y2 * invTexHeight;
				} else {
					v1 = (targetHeight - y1) * invTexHeight;
					v2 = (targetHeight - y2) * invTexHeight;
				}

				// a
				vertices[idx++] = x1;
				vertices[idx++] = y1;
				vertices[idx++] = 0;
				vertices[idx++] = u1;
				vertices[idx++] = v1;

				// b
				vertices[idx++] = x2;
				vertices[idx++] = y1;
				vertices[idx++] = 0;
				vertices[idx++] = u2;
				vertices[idx++] = v1;

				// c
				vertices[idx++] = x1;
				vertices[idx++] = y2;
				vertices[idx++] = 0;
				vertices[idx++] = u1;
				vertices[idx++] = v2;

				// d
				vertices[idx++] = x2;
				vertices[idx++] = y2;
				vertices[idx++] = 0;
				vertices[idx++] = u2;
				vertices[idx++] = v2;
			}
		}

		System.arraycopy(editedVertices, 0, currentVertices, 0, 5 * numOfQuads * 4);

		// generate indices
		short[] indices = this.indices;
		// Quad i owns vertices 4i to 4i+3 in the order a, b, c, d written above, and triangles
		// a-b-c and b-c-d cover it, so quad 2 uses indices 8, 9, 10, 9, 10, 11.
		for (int i = 0; i < numOfQuads; i++) {
			int index = i * 6;
			short a = (short) (i * 4 + 0);
			short b = (short) (i * 4 + 1);
			short c = (short) (i * 4 + 2);
			short d = (short) (i * 4 + 3);

			indices[index++] = a;
			indices[index++] = b;
			indices[index++] = c;
			indices[index++] = b;
			indices[index++] = c;
			indices[index] = d;
		}
		mesh.setIndices(this.indices);
	}
}
