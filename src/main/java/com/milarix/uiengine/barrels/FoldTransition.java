/*
 * Builds a page-fold transition: the outgoing and incoming nodes are rendered into off-screen
 * frame buffers and shown as eight textured half-page panels that rotate about the vertical seam.
 * start sizes the buffers to the outgoing node and attaches FrameBufferGrid captures whose
 * endCapture hooks hand the captured textures to panels 0 to 3. It then adds all panels above the
 * outgoing node's siblings and puts the bundled background image on panels 4 to 7. update maps a
 * signed time to rotation, tint, alpha and draw order for each panel, using its magnitude for
 * progress and its sign for the fold direction. finish and stop detach grids and panels but keep
 * them for the next start, and dispose frees them.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.grid.FrameBufferGrid;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIException;

import java.nio.Buffer;

/**
 * 书翻页效果
 */
public class FoldTransition extends BarrelAction implements Disposable {
	
	/**
	 * 书翻页Panel
	 */
	private FoldPanel[] panels;

	/**
	 * 书翻效果需要用到的帧缓冲和帧缓冲网格
	 */
	private FrameBuffer outFrameBuffer;
	/**
	 * Holds the incoming node's capture; both buffers are sized from outNode, so the incoming node
	 * is captured at the outgoing node's size.
	 */
	private FrameBuffer inFrameBuffer;

	/**
	 * 翻页时背面使用的背景图片
	 */
	private Texture background;

	/**
	 * Each grid gets addRef when created and release before it is dropped; a new one is built
	 * whenever the field is null.
	 */
	private FrameBufferGrid outGrid;
	private FrameBufferGrid inGrid;

	/**
	 * Called on each update of an action it listens to; once this transition reports finished, a
	 * touch or the key check clears the grids and detaches any panel that still has running
	 * actions.
	 */
	protected final Action.NoOpActionListener touchSkipAction = new Action.NoOpActionListener(){
		@Override
		public void onActionUpdate(Action curAction, float time) {
			// 跳过
			if (FoldTransition.this.isFinished() && (Gdx.input.justTouched() || Gdx.input.isKeyPressed(-1))) {
				FoldTransition.this.removeRunningPanels();
			}
		}
	};
	
	/**
	 * Loads the back-face image from the classpath when constructed, so a GL context must already
	 * exist; dispose frees it.
	 */
	public FoldTransition() {
		super();
		background = new Texture(Gdx.files.classpath("com/milarix/uiengine/resource/foldeffect_bg.png"));
	}

	// 释放
	private void disposePanels(FoldPanel[] mpanels) {
		// Detaches each panel before disposing it and nulls its slot, so the array is left holding
		// nulls and callers that keep it must drop or refill it, as start does.
		for (int i = 0; i < mpanels.length; i++) {
			mpanels[i].removeFromParent();
			mpanels[i].dispose();
			mpanels[i] = null;
		}
	}

	// 释放
	@Override
	public void dispose() {
		// Releases in reverse of how start creates things: panels, then grids, then frame buffers,
		// and finally the background image.
		if (panels != null) {
			disposePanels(panels);
		}

		if (outGrid != null) {
			outGrid.release();
			outGrid = null;
		}

		if (inGrid != null) {
			inGrid.release();
			inGrid = null;
		}

		if (outFrameBuffer != null) {
			outFrameBuffer.dispose();
			outFrameBuffer = null;
		}

		if (inFrameBuffer != null) {
			inFrameBuffer.dispose();
			inFrameBuffer = null;
		}

		if (background != null) {
			background.dispose();
			background = null;
		}

		super.dispose();
	}

	/**
	 * Reuses panels, grids and buffers from a previous run unless the outgoing node's size has
	 * changed; outNode and outPosition are read only after super.start has run.
	 */
	@Override
	public void start(Node outgoingTarget, Node incommingTarget) {
		// 调试模式
		UIStage.debugMode = true;

		super.start(outgoingTarget, incommingTarget);

		// 检查panels和frameBuffer。
		if (panels != null) {
			for (int i = 0; i < panels.length; ++i) {
				panels[i].stopAllActions();
			}

			// Panels are created at outNode's size, so a mismatch means a resize: panels built at
			// 480x320 and a node now 640x320 force every buffer, grid and panel to be rebuilt at
			// 640x320.
			boolean resized = (panels[0].getHeight() != outNode.getHeight() || panels[0].getWidth() != outNode.getWidth());

			if (resized) {
				if (outGrid != null) {
					outGrid.release();
					outGrid = null;
				}

				if (inGrid != null) {
					inGrid.release();
					inGrid = null;
				}

				if (outFrameBuffer != null) {
					outFrameBuffer.dispose();
					outFrameBuffer = null;
				}

				if (inFrameBuffer != null) {
					inFrameBuffer.dispose();
					inFrameBuffer = null;
				}

				// Setting panels to null makes the creation branch below build eight fresh panels
				// at the new size.
				disposePanels(panels);
				panels = null;
			}
		}

		float width = outNode.getWidth();
		float height = outNode.getHeight();

		if (outFrameBuffer == null) {
			// Buffer dimensions round up so a fractional node still fits: a width of 100.4 gives a
			// 101-pixel buffer.
			outFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) Math.ceil(width), (int) Math.ceil(height), false);
		}

		if (inFrameBuffer == null) {
			inFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) Math.ceil(width), (int) Math.ceil(height), false);
		}

		if (outGrid == null) {
			// After each capture of the outgoing node, both down panels (0 and 1) get its texture;
			// each panel then samples only its own half through its UVs.
			outGrid = new FrameBufferGrid(outgoingTarget, 1, 1, false, outFrameBuffer) {
				@Override
				public void endCapture(Node target) {
					super.endCapture(target);

					if (panels != null) {
						if (panels[0] != null) {
							panels[0].setTexture(getTexture2());
						}
						if (panels[1] != null) {
							panels[1].setTexture(getTexture2());
						}
					}
				}
			};
			outGrid.addRef();
		}

		// The incoming grid is built only when there is an incoming node; otherwise panels 2 and 3
		// keep their old texture or none, and onRender skips a panel without a texture.
		if (inGrid == null && incommingTarget != null) {
			inGrid = new FrameBufferGrid(incommingTarget, 1, 1, false, inFrameBuffer) {
				@Override
				public void endCapture(Node target) {
					super.endCapture(target);

					// 检查panels
					if (panels != null) {
						if (panels[2] != null) {
							panels[2].setTexture(getTexture2());
						}
						if (panels[3] != null) {
							panels[3].setTexture(getTexture2());
						}
					}
				}
			};
			inGrid.addRef();
		}

		// The grid is reassigned only when it differs, and either way it is switched active.
		if (outgoingTarget.getGrid() != outGrid) {
			outgoingTarget.setGrid(outGrid);
		}
		outgoingTarget.getGrid().setActive(true);

		// When incoming and outgoing are the same node, only outGrid is attached, since a node
		// holds one grid.
		if (incommingTarget != null && incommingTarget != outgoingTarget) {
			if (incommingTarget.getGrid() != inGrid) {
				incommingTarget.setGrid(inGrid);
			}
			incommingTarget.getGrid().setActive(true);
		}

		// 检查panels
		if (panels == null) {
			// Even slots are built on side 0, the right half (vertices 0 to 3), and odd slots on
			// side 1, the left half (vertices 4 to 7), matching the SIDE_RIGHT_ and SIDE_LEFT_
			// names.
			panels = new FoldPanel[8];
			panels[0] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 0);
			panels[1] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 1);
			panels[2] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 0);
			panels[3] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 1);
			panels[4] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 0);
			panels[5] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 1);
			panels[6] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 0);
			panels[7] = new FoldPanel(outNode.getWidth(), outNode.getHeight(), 0, 1);

		} else {
			// 先把panels从parent上移除
			for (int i = 0; i < panels.length; i++) {
				panels[i].removeFromParent();
			}
		}

		// 初始化
		for (int i = 0; i < panels.length; i++) {
			panels[i].setVisible(true);
			panels[i].setColor(Color.WHITE);
			panels[i].ignoreAnchorPointForPosition(outNode.isIgnoreAnchorPointForPosition());
			panels[i].setAnchorPoint(outNode.getAnchorPointX(), outNode.getAnchorPointY());
			panels[i].setPosition(outPosition.x, outPosition.y, -panels[i].getOriginZ());
			outNode.getParentNode().addChild(panels[i], Integer.MAX_VALUE);
		}

		// 设置背面的背景texture
		panels[FoldPanel.SIDE_BACK_DOWN].setTexture(background);
		panels[FoldPanel.SIDE_BACK_DOWN2].setTexture(background);
		panels[FoldPanel.SIDE_BACK_UP].setTexture(background);
		panels[FoldPanel.SIDE_BACK_UP2].setTexture(background);
	}

	@Override
	public void finish() {
		// stop debug mode
		UIStage.debugMode = false;

		Node outgoingTarget = outNode;
		Node incommingTarget = inNode;

		// Grids are detached, then every panel is hidden; since the hide loop covers all eight,
		// the removal loop detaches them all. Panels and buffers stay allocated for the next
		// start.
		outgoingTarget.setGrid(null);
		if (incommingTarget != null) {
			incommingTarget.setGrid(null);
		}

		for (int i = 0; i < panels.length; i++) {
			panels[i].setVisible(false);
		}

		// 把panels从parent脱离
		for (int i = 0; i < panels.length; i++) {
			if (panels[i] != null && !panels[i].isVisible()) {
				panels[i].removeFromParent();
			}
		}

		super.finish();
	}

	@Override
	public void stop() {
		// Same teardown as finish, without hiding the panels or resetting UIStage.debugMode.
		outNode.setGrid(null);
		if (inNode != null) {
			inNode.setGrid(null);
		}

		// 把panels从parent脱离
		for (int i = 0; i < panels.length; i++) {
			panels[i].removeFromParent();
		}

		super.stop();
	}

	@Override
	public void update(float time) {
		// 重置panel的位置
		panels[FoldPanel.SIDE_RIGHT_DOWN].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_LEFT_DOWN].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_RIGHT_UP].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_LEFT_UP].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_BACK_DOWN].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_BACK_DOWN2].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_BACK_UP].setToTranslationVisual3D(0, 0, 0);
		panels[FoldPanel.SIDE_BACK_UP2].setToTranslationVisual3D(0, 0, 0);

		// 计算各Panel的透明度色彩等
		float abst = Math.abs(time);

		// Gives a triangle wave peaking at the midpoint, eased by a quarter sine. abst 0.25 gives
		// 0.5, then sin(π/4) ≈ 0.707, so bgAlpha ≈ 0.212. abst 0.5 gives the maximum bgAlpha of
		// 0.3, and abst 0 or 1 gives 0.
		float tempdarkf = 1 - Math.abs(2 * abst - 1);
		tempdarkf = (float) Math.sin(tempdarkf * Math.PI / 2);
		float bgAlpha = tempdarkf * 0.3f;

		float _side1Alphaf;
		float _side2Alphaf;

		// 前半程渐显第二面，后半程渐隐第一面
		if (abst < 0.5f) {
			_side1Alphaf = 1f;
			_side2Alphaf = abst * 2;
		} else {
			_side1Alphaf = 1 - (abst - 0.5f) * 2;
			_side2Alphaf = 1f;
		}

		// Turning panels darken toward the midpoint: darkf falls from 1 to 0.4 at abst 0.5, and
		// abst 0.25 gives about 0.576.
		float darkf = 1 - (0.6f * tempdarkf);

		// Positive time turns the left down panel (outgoing left half) and the right up panel
		// (incoming right half) together, at 90° and 270° when time is 0.5 and at 180° and 360°
		// when time is 1. Back panels 5 and 6 follow the same angles. Draw order puts the turning
		// panels at 2, above the back panels at 1, above the still halves at 0.
		if (time > 0) {
			panels[FoldPanel.SIDE_BACK_DOWN].setVisible(false);
			panels[FoldPanel.SIDE_BACK_DOWN2].setVisible(true);
			panels[FoldPanel.SIDE_BACK_UP].setVisible(true);
			panels[FoldPanel.SIDE_BACK_UP2].setVisible(false);

			// 按照time计算各张Panel贴图的转角
			panels[FoldPanel.SIDE_RIGHT_DOWN].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_LEFT_DOWN].rotateYVisual3D(180 * time);
			panels[FoldPanel.SIDE_RIGHT_UP].rotateYVisual3D(180 * time + 180);
			panels[FoldPanel.SIDE_LEFT_UP].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_BACK_DOWN2].rotateYVisual3D(180 * time);
			panels[FoldPanel.SIDE_BACK_UP].rotateYVisual3D(180 * time + 180);

			// 按计算各Panel贴图的色彩、透明度
			panels[FoldPanel.SIDE_RIGHT_DOWN].setColor(1, 1, 1, _side1Alphaf);
			panels[FoldPanel.SIDE_LEFT_DOWN].setColor(darkf, darkf, darkf, 1);
			panels[FoldPanel.SIDE_RIGHT_UP].setColor(darkf, darkf, darkf, 1);
			panels[FoldPanel.SIDE_LEFT_UP].setColor(1, 1, 1, _side2Alphaf);
			panels[FoldPanel.SIDE_BACK_DOWN2].setColor(darkf, darkf, darkf, bgAlpha);
			panels[FoldPanel.SIDE_BACK_UP].setColor(darkf, darkf, darkf, bgAlpha);

			// 按计算各Panel的前后顺
			panels[FoldPanel.SIDE_RIGHT_DOWN].setZOrder(0);
			panels[FoldPanel.SIDE_LEFT_DOWN].setZOrder(2);
			panels[FoldPanel.SIDE_RIGHT_UP].setZOrder(2);
			panels[FoldPanel.SIDE_LEFT_UP].setZOrder(0);
			panels[FoldPanel.SIDE_BACK_DOWN2].setZOrder(1);
			panels[FoldPanel.SIDE_BACK_UP].setZOrder(1);
		}

		// Mirrors the positive branch: the right down and left up panels turn instead, at 180·time
		// and 180·time − 180, e.g. −90° and −270° when time is −0.5, and back panels 4 and 7 take
		// part.
		if (time < 0) {
			panels[FoldPanel.SIDE_BACK_DOWN].setVisible(true);
			panels[FoldPanel.SIDE_BACK_DOWN2].setVisible(false);
			panels[FoldPanel.SIDE_BACK_UP].setVisible(false);
			panels[FoldPanel.SIDE_BACK_UP2].setVisible(true);

			// 按照time计算各张Panel贴图的转角
			panels[FoldPanel.SIDE_RIGHT_DOWN].rotateYVisual3D(180 * time);
			panels[FoldPanel.SIDE_LEFT_DOWN].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_RIGHT_UP].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_LEFT_UP].rotateYVisual3D(180 * time - 180);
			panels[FoldPanel.SIDE_BACK_DOWN].rotateYVisual3D(180 * time);
			panels[FoldPanel.SIDE_BACK_UP2].rotateYVisual3D(180 * time - 180);

			//按计算各Panel贴图的色彩、透明度
			panels[FoldPanel.SIDE_RIGHT_DOWN].setColor(darkf, darkf, darkf, 1);
			panels[FoldPanel.SIDE_LEFT_DOWN].setColor(1, 1, 1, _side1Alphaf);
			panels[FoldPanel.SIDE_RIGHT_UP].setColor(1, 1, 1, _side2Alphaf);
			panels[FoldPanel.SIDE_LEFT_UP].setColor(darkf, darkf, darkf, 1);
			panels[FoldPanel.SIDE_BACK_DOWN].setColor(darkf, darkf, darkf, bgAlpha);
			panels[FoldPanel.SIDE_BACK_UP2].setColor(darkf, darkf, darkf, bgAlpha);
			
			//按计算各Panel的前后顺
			panels[FoldPanel.SIDE_RIGHT_DOWN].setZOrder(2);
			panels[FoldPanel.SIDE_LEFT_DOWN].setZOrder(0);
			panels[FoldPanel.SIDE_RIGHT_UP].setZOrder(0);
			panels[FoldPanel.SIDE_LEFT_UP].setZOrder(2);
			panels[FoldPanel.SIDE_BACK_DOWN].setZOrder(1);
			panels[FoldPanel.SIDE_BACK_UP2].setZOrder(1);
		}

		// At exactly zero only the outgoing halves show: the incoming halves have alpha 0 and all
		// back panels are hidden.
		if (0 == time) {
			panels[FoldPanel.SIDE_BACK_DOWN].setVisible(false);
			panels[FoldPanel.SIDE_BACK_DOWN2].setVisible(false);
			panels[FoldPanel.SIDE_BACK_UP].setVisible(false);
			panels[FoldPanel.SIDE_BACK_UP2].setVisible(false);
			
			//各Panel贴图的转角复位
			panels[FoldPanel.SIDE_RIGHT_DOWN].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_LEFT_DOWN].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_RIGHT_UP].rotateYVisual3D(0);
			panels[FoldPanel.SIDE_LEFT_UP].rotateYVisual3D(0);
			
			panels[FoldPanel.SIDE_RIGHT_DOWN].setZOrder(1);
			panels[FoldPanel.SIDE_LEFT_DOWN].setZOrder(1);
			panels[FoldPanel.SIDE_RIGHT_UP].setZOrder(0);
			panels[FoldPanel.SIDE_LEFT_UP].setZOrder(0);
			
			panels[FoldPanel.SIDE_RIGHT_DOWN].setColor(1, 1, 1, 1);
			panels[FoldPanel.SIDE_LEFT_DOWN].setColor(1, 1, 1, 1);
			panels[FoldPanel.SIDE_RIGHT_UP].setColor(1, 1, 1, 0);
			panels[FoldPanel.SIDE_LEFT_UP].setColor(1, 1, 1, 0);
		}
		
		super.update(time);
	}

	@Override
	public boolean getMaterial() {
		return false;
	}

	/**
	 * 移除正在执行动画的panel
	 */
	public void removeRunningPanels(){
		// Grids are cleared on startOutNode and startInNode, not outNode and inNode, and only when
		// some panel still has running actions; panels without running actions stay attached.
		if(panels != null){
			for (int i = 0; i < panels.length; i++) {
				if(panels[i].getNumberOfRunningActions() > 0){
					startOutNode.setGrid(null);
					if(startInNode != null){
						startInNode.setGrid(null);
					}
					panels[i].removeFromParent();
				}
			}
		}
	}

	/**
	 * 书翻Panel
	 */
	public static class FoldPanel extends Node {
		// 书翻
		static final int SIDE_RIGHT_DOWN = 0;
		static final int SIDE_LEFT_DOWN = 1;
		static final int SIDE_RIGHT_UP = 2;
		static final int SIDE_LEFT_UP = 3;
		static final int SIDE_BACK_DOWN = 4;
		static final int SIDE_BACK_DOWN2 = 5;
		static final int SIDE_BACK_UP = 6;
		static final int SIDE_BACK_UP2 = 7;

		/**
		 * Vertex indices into buildGeometry's corners: row 0 is the right half and row 1 the left
		 * half, and side selects the row.
		 */
		private static final int[][] SIDE_INDICES = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 } };

		/**
		 * 绘制用到的渲染网格
		 */
		private final Mesh[] meshes = new Mesh[1];

		/**
		 * Two triangles, 0-1-2 and 2-3-0, covering the four-vertex quad of one half.
		 */
		private static final short[] INDICES = { 0, 1, 2, 2, 3, 0 };

		private Texture texture;

		/**
		 * The constructor overwrites this value; only 0 and 1 are valid, since it indexes
		 * SIDE_INDICES.
		 */
		private int side = 1;

		/**
		 * Premultiplied-alpha blending, matching updateVertexColors, which scales rgb by alpha
		 * before packing.
		 */
		private int blendSrc = GL20.GL_ONE;
		private int blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

		private final Matrix4 projTrans = new Matrix4();
		/**
		 * Corners for both halves are computed, but each panel uploads only the four for its side.
		 */
		private final Vector3[] vertexPositions = new Vector3[8];
		private final Vector2[] vertexUvs = new Vector2[8];
		/**
		 * A single 24-float vertex array: four vertices of six floats each, laid out as position
		 * xyz, packed color, then uv.
		 */
		private final float[][] vertexData = new float[1][];

		/**
		 * Each panel compiles its own shader and owns one four-vertex mesh. vertexData is
		 * allocated before setColor and setSize because the color and size overrides write into
		 * it.
		 */
		public FoldPanel(float width, float height, float depth, int side) {
			this.side = side;
			mShaderProgram = FoldShaders.createShader();

			for (int i = 0; i < meshes.length; ++i) {
				// The three attributes, matched by alias to the vertex shader, make a six-float
				// vertex: three position floats, one packed color float and two UVs, the layout
				// that buildGeometry and updateVertexColors write.
				Mesh mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 4, INDICES.length,
						new VertexAttribute(1, 3, "a_position"), new VertexAttribute(4, 4, "a_color"),
						new VertexAttribute(16, 2, "a_texCoord0"));
				// The index buffer is rewound and limited to the six indices after upload; the
				// casts to Buffer call the base-class position and limit.
				mesh.setIndices(INDICES);
				((Buffer) mesh.getIndicesBuffer()).position(0);
				((Buffer) mesh.getIndicesBuffer()).limit(INDICES.length);
				meshes[i] = mesh;
			}

			for (int i = 0; i < vertexPositions.length; i++) {
				vertexPositions[i] = new Vector3();
			}

			for (int i = 0; i < vertexUvs.length; i++) {
				vertexUvs[i] = new Vector2();
			}

			for (int i = 0; i < vertexData.length; i++) {
				vertexData[i] = new float[24];
			}

			setColor(Color.WHITE);
			setSize(width, height, depth);
			setAnchorPoint(0.5f, 0.5f, 0.5f);
		}

		public void setTexture(final Texture texture) {
			this.texture = texture;
		}

		private void rebuildGeometry() {
			buildGeometry(getWidth(), getHeight(), getDepth());
		}

		/**
		 * Extents are halved around the center: for a 200x100 panel the right half spans x 0 to
		 * 100 and y −50 to 50, with u from 0.5 to 1, so the seam at x = 0 samples the texture's
		 * middle. The seam corners are duplicated so each half has its own four vertices.
		 */
		private void buildGeometry(final float width, final float height, final float depth) {
			// 右半部分为0~3，左半部分为4~7
			float hw = width * 0.5f, hh = height * 0.5f, hd = depth * 0.5f;
			int i = 0;
			vertexPositions[i++].set(hw, -hh, hd); // right bottom
			vertexPositions[i++].set(hw, hh, hd); // right top
			vertexPositions[i++].set(0, hh, hd); // middle top
			vertexPositions[i++].set(0, -hh, hd); // middle bottom
			vertexPositions[i++].set(0, -hh, hd); // middle bottom
			vertexPositions[i++].set(0, hh, hd); // middle top
			vertexPositions[i++].set(-hw, hh, hd); // left top
			vertexPositions[i++].set(-hw, -hh, hd); // left bottom

			// 纹理坐标
			i = 0;
			vertexUvs[i++].set(1.0f, 0.0f);
			vertexUvs[i++].set(1.0f, 1.0f);
			vertexUvs[i++].set(0.5f, 1.0f);
			vertexUvs[i++].set(0.5f, 0.0f);
			vertexUvs[i++].set(0.5f, 0.0f);
			vertexUvs[i++].set(0.5f, 1.0f);
			vertexUvs[i++].set(0.0f, 1.0f);
			vertexUvs[i++].set(0.0f, 0.0f);

			// 填充顶点数据
			for (i = 0; i < vertexData.length; ++i) {
				int[] indices = SIDE_INDICES[side];
				float[] vex = vertexData[i];

				Vector3 pos = vertexPositions[indices[0]];
				Vector2 uv = vertexUvs[indices[0]];
				vex[0] = pos.x;
				vex[1] = pos.y;
				vex[2] = pos.z;
				vex[4] = uv.x;
				vex[5] = uv.y;
				pos = vertexPositions[indices[1]];
				uv = vertexUvs[indices[1]];
				vex[6] = pos.x;
				vex[7] = pos.y;
				vex[8] = pos.z;
				vex[10] = uv.x;
				vex[11] = uv.y;
				pos = vertexPositions[indices[2]];
				uv = vertexUvs[indices[2]];
				vex[12] = pos.x;
				vex[13] = pos.y;
				vex[14] = pos.z;
				vex[16] = uv.x;
				vex[17] = uv.y;
				pos = vertexPositions[indices[3]];
				uv = vertexUvs[indices[3]];
				vex[18] = pos.x;
				vex[19] = pos.y;
				vex[20] = pos.z;
				vex[22] = uv.x;
				vex[23] = uv.y;
			}
		}

		// 释放
		@Override
		public void dispose() {
			super.dispose();

			int i = 0;
			for (i = 0; i < meshes.length; ++i) {
				if (meshes[i] != null) {
					meshes[i].dispose();
					meshes[i] = null;
				}
			}

			for (i = 0; i < vertexPositions.length; i++) {
				vertexPositions[i] = null;
			}

			for (i = 0; i < vertexData.length; i++) {
				vertexData[i] = null;
			}

			texture = null;
		}

		private static final Matrix4 tempMatrix = new Matrix4();

		@Override
		public void onRender(SpriteBatch spriteBatch) {
			// The sprite batch is ended so this panel can draw with its own shader and blend
			// state, and restarted afterwards. tempMatrix is static, so all panels share it and it
			// holds only the matrix of the panel being drawn.
			spriteBatch.end();

			Matrix4 sblocalMatrix = spriteBatch.getCombinedMatrix();
			Matrix4 localMatrix = MatrixStack.getMatrix(5888, tempMatrix);
			// Geometry is built centered on (0,0,0); translating by the origin puts that center at
			// the node's origin point.
			localMatrix.translate(getOriginX(), getOriginY(), mOriginZ);
			projTrans.set(sblocalMatrix).mul(localMatrix);

			mShaderProgram.begin();
			mShaderProgram.setUniformMatrix("u_projTrans", projTrans);
			mShaderProgram.setUniformi("u_texture", 0);
			GL20 gl = Gdx.graphics.getGL20();
			gl.glEnable(GL20.GL_BLEND);
			gl.glBlendFunc(blendSrc, blendDst);
			for (int i = 0; i < vertexData.length; ++i) {
				// Faces turned away from the camera are skipped, and so are panels that have no
				// texture yet.
				if (!isFrontFacing(vertexData[i], localMatrix)) {
					continue;
				}

				// 准备纹理
				if (texture != null) {
					texture.bind();
				} else {
					continue;
				}

				// 准备几何体
				Mesh mesh = meshes[0];
				mesh.setVertices(vertexData[i]);

				// 网格渲染
				mesh.render(mShaderProgram, 4, 0, 6);
			}
			gl.glDisable(GL20.GL_BLEND);
			mShaderProgram.end();
			spriteBatch.begin();
		}

		@Override
		protected void updateDisplayedColor(Color parentColor) {
			super.updateDisplayedColor(parentColor);
			// Color and opacity changes repack the vertex color, so the next render uses them.
			updateVertexColors();
		}

		@Override
		protected void updateDisplayedOpacity(float parentOpacity) {
			super.updateDisplayedOpacity(parentOpacity);
			updateVertexColors();
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			// Any size change rebuilds the corners and refills vertexData for this panel's side.
			rebuildGeometry();
		}

		private void updateVertexColors() {
			// 色彩和不透明度
			float r = mDisplayedColor.r;
			float g = mDisplayedColor.g;
			float b = mDisplayedColor.b;
			float a = mDisplayedColor.a;

			r *= a;
			g *= a;
			b *= a;

			// Packs bytes as ABGR, the order intToFloatColor reads. White at alpha 0.5 becomes r =
			// g = b = 0.5 after premultiplying, so every byte is 127.
			int intBits = (int) (255 * a) << 24 | (int) (255 * b) << 16 | (int) (255 * g) << 8 | (int) (255 * r);
			float color = NumberUtils.intToFloatColor(intBits);
			for (int i = 0; i < vertexData.length; ++i) {
				float[] vex = vertexData[i];
				vex[3] = color;
				vex[9] = color;
				vex[15] = color;
				vex[21] = color;
			}
		}

		// 是否正面朝向视点
		private boolean isFrontFacing(float[] vertices, Matrix4 transformMatrix) {
			// Forms the face normal as (v1 − v0) × (v2 − v0), with both edges normalized, and
			// compares it with the direction from v0 to the camera. For the untransformed right
			// half, v0 = (hw, −hh), v1 = (hw, hh) and v2 = (0, hh), which gives a normal along +z,
			// so the face is front-facing when the camera lies on the +z side. All six pooled
			// vectors are freed before returning.
			Vector3 v0 = Pools.obtain(Vector3.class).set(vertices[0], vertices[1], vertices[2]).mul(transformMatrix);
			Vector3 v1 = Pools.obtain(Vector3.class).set(vertices[6], vertices[7], vertices[8]).mul(transformMatrix);
			Vector3 v2 = Pools.obtain(Vector3.class).set(vertices[12], vertices[13], vertices[14]).mul(transformMatrix);
			Vector3 eyeDirection = Pools.obtain(Vector3.class).set(UIStage.getInstance().getCamera().position).sub(v0);
			Vector3 u = Pools.obtain(Vector3.class).set(v2).sub(v0).nor();
			Vector3 v = Pools.obtain(Vector3.class).set(v1).sub(v0).nor().crs(u);
			// A dot product of exactly zero, with the camera in the face's plane, counts as
			// back-facing.
			boolean isFrontFacing = !(v.dot(eyeDirection) <= 0);

			Pools.free(v0);
			Pools.free(v1);
			Pools.free(v2);
			Pools.free(eyeDirection);
			Pools.free(u);
			Pools.free(v);

			return isFrontFacing;
		}

		static final class FoldShaders {

			static String VERTEX_SHADER = "attribute vec4 a_position;\n" + "attribute vec4 a_color;\n"
					+ "attribute vec2 a_texCoord0;\n" + "uniform mat4 u_projTrans;\n" + "varying vec4 v_color;\n"
					+ "varying vec2 v_texCoords;\n" + "\n" + "void main()\n" + "{\n" + "   v_color = a_color;\n"
					+ "   v_texCoords = a_texCoord0;\n" + "   gl_Position =  u_projTrans * a_position;\n" + "}\n";
			public static String FRAGMENT_SHADER = "#ifdef GL_ES\n" + "#define LOWP lowp\n" + "precision mediump float;\n"
					+ "#else\n" + "#define LOWP \n" + "#endif\n" + "varying LOWP vec4 v_color;\n" + "varying vec2 v_texCoords;\n"
					+ "uniform sampler2D u_texture;\n" + "void main()\n" + "{\n"
					+ "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n" + "}";

			/**
			 * Runs once per FoldPanel; a failed compile throws UIException carrying the shader log
			 * instead of returning an unusable program.
			 */
			static ShaderProgram createShader() {
				ShaderProgram shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
				if (shader.isCompiled() == false) {
					throw new UIException("Couldn't compile shader: " + shader.getLog());
				}

				return shader;
			}
		}
	}
	
}
