/*
 * Plays a transition that folds the outgoing and incoming nodes like cloth. It draws both nodes
 * through point grids and turns their vertices about the vertical centre line row by row, with the
 * start of each row's turn staggered by its height. start attaches one ClothGrid per node, and the
 * grids are built on the first start and reused later. update pushes both nodes back in Z, works
 * out a signed turn fraction from time and passes it to warpGrid. finish detaches the grids and
 * resets the visual state. The progress field links update to the grid's render, which uses it to
 * set how bright the cloth texture is drawn beneath each captured node.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.grid.PointGrid;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.ShaderManager;
import com.milarix.uiengine.shaders.TextureShaderFactory;

/**
 * Class of "Cloth" barrel transition.
 * 
 */

public class ClothSceneTransition extends BarrelAction {

	/**
	 * Built lazily in start and kept across later runs, so repeated starts only retarget the same
	 * grid instead of allocating a new one.
	 */
	private ClothGrid sceneGridOut;
	/**
	 * Stays null while no start has had a distinct incoming node.
	 */
	private ClothGrid sceneGridIn;
	/** Number of grid columns. */
	private final int gridColumns = 20;
	/** Number of grid rows. */
	private final int gridRows = 100;

	/** Progress of barrel from 0 to 1. */
	private float progress = 0.0f;
	
	/**
	 * Loaded once in the constructor, drawn under both grids, and released in dispose.
	 */
	private Texture clothTexture;
		
	/** Constructor. */
	public ClothSceneTransition() {
		super();
		// Creating a libGDX Texture needs a current GL context, so this transition must be
		// constructed on the rendering thread.
		clothTexture = new Texture(Gdx.files.classpath("com/milarix/uiengine/resource/cloth_bg_scene.png"));
	}
	
	@Override
	public void start(Node outTarget, Node inTarget) {
		// Switched on for the whole run and switched off again in finish.
		UIStage.debugMode = true;
		// set default inTarget to null
		if (outTarget == inTarget) {
			// Passing the same node twice is treated as having no incoming node, so only the
			// outgoing grid is built and warped.
			inTarget = null;
		}
		super.start(outTarget, inTarget);

		// create new grids if none are present
		if (sceneGridOut == null) {
			sceneGridOut = new ClothGrid(outTarget, gridColumns, gridRows);
			// addRef is called only when the grid is first created, never on later starts that
			// reuse it.
			sceneGridOut.addRef();
		}
		if (sceneGridIn == null && inTarget != null) {
			// Built around the first distinct incoming node; later nodes are attached through
			// setTarget instead.
			sceneGridIn = new ClothGrid(inTarget, gridColumns, gridRows);
			sceneGridIn.addRef();
		}

		// set new grids to the targets

		// outgoing target
		if (outTarget.getGrid() != sceneGridOut) {
			// Attached only when the node holds some other grid or none; setTarget also clears
			// onlyGridRender so the node draws normally until the grid's next capture.
			outTarget.setGrid(sceneGridOut);
			sceneGridOut.setTarget(outTarget);
		}
		// Activated on every start, even when the grid was already attached from an earlier run.
		outTarget.getGrid().setActive(true);
		// won't manipulate nodes if the incoming target is null

		// incoming target
		if (inTarget != null) {
			if (inTarget.getGrid() != sceneGridIn) {
				inTarget.setGrid(sceneGridIn);
				sceneGridIn.setTarget(inTarget);
			}
			inTarget.getGrid().setActive(true);
		}
	}

	@Override
	public void finish() {
		UIStage.debugMode = false;

		// Local aliases used for the detach step; the later resets use the fields directly.
		Node outgoingTarget = outNode;
		Node incommingTarget = inNode;

		// detach the grids from both nodes
		outgoingTarget.setGrid(null);
		// Undoes the hiding that endCapture applies, so the node draws itself again once its grid
		// is gone.
		outgoingTarget.setOnlyGridRender(false);
		if (incommingTarget != null) {
			incommingTarget.setGrid(null);
			incommingTarget.setOnlyGridRender(false);
		}

		// reset visual properties
		outNode.rotateYVisual3D(0.0f);
		inNode.rotateYVisual3D(0.0f);
		outNode.setToTranslationVisual3D(0.0f, 0.0f, 0.0f);
		inNode.setToTranslationVisual3D(0.0f, 0.0f, 0.0f);

		// 重置Z序，Opacity
		outNode.setZOrder(0);
		inNode.setZOrder(0);
		// Restores full white and full opacity.
		outNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		inNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		super.finish();
	}

	/** Applies the warping effect to a grid being flipped. */
	public void warpGrid(Node NodeOut, Node NodeIn, float std, float end, float _time) {
		
		// Each row turns over 0.6 of the time span, and its start is staggered over the remaining
		// 0.4 by its height, so every row has fully turned once |_time| reaches 1.
		float c_period = 0.6f;

		float abstime = Math.abs(_time);

		Vector3 sVertexPosition = new Vector3();
		Node tempNode;
		float _xMove = 0.0f;
		float _w;
		PointGrid grid;
		// Pass 0 warps the outgoing node's grid and pass 1 warps the incoming node's grid.
		for(int h = 0; h < 2; h++) {
			if(h == 0) {
				tempNode = NodeOut;
				_w = tempNode.getWidth();
			}
			else {
				tempNode = NodeIn;
				// The incoming vertices are later shifted by this X difference, so the incoming
				// grid lands over the outgoing node's position.
				_xMove = NodeOut.getPosition().x - NodeIn.getPosition().x;
				_w = tempNode.getWidth();
			}
			grid = (PointGrid) tempNode.getGrid();
			
			// The bounds use <= because a grid with N cells has N+1 vertices along that axis.
			for (int i = 0; i <= tempNode.getGrid().getGridCountX(); i++) {
				for (int j = 0; j <= tempNode.getGrid().getGridCountY(); j++) {
					// retrieve the vertex at (i,j)
					grid.getPoint(i, j, sVertexPosition);
					// Moves the origin to the node's vertical centre line, so the turn happens
					// about that line.
					sVertexPosition.x-= _w / 2.0f;
					
					if(1 == h) {
						// The incoming X is mirrored, so at a turn of π it returns to its true
						// layout: -r·cos(-π) = r. At a turn of 0 it shows as the back face.
						sVertexPosition.x*=-1.0f;
					}
					// get the x-distance to center
					float rotRadius = sVertexPosition.x;
					

					// Calculate the rotation along the Y-axis according to the current
					// y position
					// of the vertex in relation to the start and end of the vertical
					// grid interval.
					float ts = (float) ((1.0 - c_period) * (sVertexPosition.y - std) / (end - std));
					float rotang;

					// Clamps the row's turn fraction to the range 0..1: rows not yet started stay
					// flat, and finished rows stay fully turned.
					if (abstime < ts) {
						rotang = 0.0f;
					} else if (abstime > ts + c_period) {
						rotang = 1.0f;
					} else {
						rotang = (abstime - ts) / c_period;
					}
					
					// The sign of _time sets the turn direction, and a _time of 0 gives no turn. A
					// fraction of 1 means a turn of π, half a revolution.
					rotang = (float) (Math.PI * rotang * Math .signum(_time));
					
					// Rotates the vertex about the Y axis in the X–Z plane; at a turn of π/2, x
					// becomes 0 and z becomes −r.
					sVertexPosition.x = (float) (rotRadius * Math.cos(-rotang));
					sVertexPosition.z = (float) (rotRadius * Math.sin(-rotang));

					// move the vertex back from the centre-based x-coordinate
					sVertexPosition.x += _w / 2.0f;
					
					if(1 == h) {
						sVertexPosition.x+= _xMove;
					}
					
					// Writes into the grid's vertex data, which render uploads on the next draw.
					grid.setPoint(i, j, sVertexPosition);
				}
			}
		}
	}
	
	@Override
	public void update(float time) {
		// Also used as the row span passed to warpGrid, with the two ends swapped according to the
		// sign of time.
		float _height = outNode.getHeight();
		float ZMovetime = 0.1f;
		// Example: a width of 500 gives a deepest push of −100 along Z.
		float ZMoveMax = -outNode.getWidth()/5.f;	// 最大横向拉伸
		float ZMoveCtrl; // 对最大横向拉伸的比例控制系数
		float ZMove;	// 最终的横向拉伸距离
		float ZRotAngle; // 最终旋转角
		float abstime = Math.abs(time);

		// For the first 0.1 of |time|, the nodes are eased back with a sine and no row turns yet.
		// Example: |time|=0.05 gives sin(π/4)≈0.707, a Z move of about −70.7 for a width of 500,
		// and a progress of 0.5.
		if (abstime < ZMovetime) {
			ZMoveCtrl = (float)Math.sin(abstime * Math.PI / 2.0 / ZMovetime);
			ZMove = ZMoveCtrl * ZMoveMax;
			ZRotAngle = 0.0f;
			progress = abstime / ZMovetime;
		}
		else if(abstime > (1.0f -ZMovetime)) {
			// For the last 0.1 of |time|, the ease runs from 1 down to 0: at |time| 0.9 it is
			// (sin(π/2)+1)/2=1, at 0.95 it is 0.5, and at 1.0 it is 0. The turn stays complete
			// through this span.
			ZMoveCtrl = (abstime - (1.0f -ZMovetime)) / ZMovetime;
			ZMoveCtrl = ((float)Math.sin(Math.PI / 2.0 + 2.0f * ZMoveCtrl * Math.PI / 2.0) + 1.0f) / 2.0f;
			ZMove = ZMoveCtrl * ZMoveMax;
			ZRotAngle = Math.signum(time);
			progress = ZMoveCtrl;
		}
		else {
			ZMove = ZMoveMax;
			ZRotAngle = Math.signum(time);
			// Maps |time| from 0.1..0.9 onto a turn fraction of 0..1; |time|=0.5 gives
			// 0.4/0.8=0.5.
			ZRotAngle *= (abstime - ZMovetime) / (1.0f - 2.0f*ZMovetime);
			progress = 1.0f;
		}
		
		progress *= 1.0f;
		outNode.setToTranslationVisual3D(0.0f, 0.0f, ZMove);
		inNode.setToTranslationVisual3D(0.0f, 0.0f, ZMove);

		// The flip comes only from the grid vertices, so any node rotation is cleared each frame.
		outNode.rotateYVisual3D(0.0f);
		inNode.rotateYVisual3D(0.0f);
		if (time > 0.0f) {
			if (abstime < 0.5f) {
				// The outgoing node is drawn in front for the first half, and the incoming node
				// from |time| 0.5 on.
				outNode.setZOrder(1);
				inNode.setZOrder(0);
			} else {
				outNode.setZOrder(0);
				inNode.setZOrder(1);
			}
			// With positive time the stagger starts at y=0, so the rows nearest that edge turn
			// first.
			warpGrid(outNode, inNode, 0.0f, _height, ZRotAngle);
		}
		if (time < 0.0f) {
			if (abstime < 0.5f) {
				outNode.setZOrder(1);
				inNode.setZOrder(0);
			} else {
				outNode.setZOrder(0);
				inNode.setZOrder(1);
			}
			// With negative time the span is reversed, so rows turn first from the y=height edge,
			// in the opposite direction.
			warpGrid(outNode, inNode, _height, 0.0f, ZRotAngle);
		}

		// At exactly 0, neither branch above calls warpGrid, so only the position and color are
		// reset here.
		if (0.0f == time) {
			// make sure everyone is visible and back in place
			outNode.setToTranslationVisual3D(0.0f, 0.0f, 0.0f);
			inNode.setToTranslationVisual3D(0.0f, 0.0f, 0.0f);
			outNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			inNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		 super.update(time);
	}

	@Override
	public void dispose() {
		if (clothTexture != null) {
			// Nulling the field also stops render from drawing the cloth pass after disposal.
			clothTexture.dispose();
			clothTexture = null;
		}	
		super.dispose();
	}

	/** Grid that draws the cloth texture and the captured node. */
	private class ClothGrid extends PointGrid {

		/**
		 * Read back in beginCapture, after the opacity is set to 1. endCapture reapplies it only
		 * when it differs from 1.
		 */
		private float savedOpacity = 1.0f;
		private Node targetNode;

		public ClothGrid(Node target, int w, int h) {
			super(target, w, h);
			
			// One shader is registered in the shared cache under the factory's simple class name
			// and reused by every grid.
			ShaderManager shaderCache = ShaderManager.getInstance();
			String shaderName = TextureShaderFactory.class.getSimpleName();
			if(shaderCache.getShader(shaderName) == null) {
				shaderCache.registerShader(TextureShaderFactory.createShader(), shaderName);
			}
			
			shader = shaderCache.getShader(shaderName);
			targetNode = target;
		}
		
		public void setTarget(Node mTarget) {
			// Clearing onlyGridRender lets the new node draw itself normally until the next
			// endCapture hides it.
			targetNode = mTarget;
			if(targetNode != null) {
				targetNode.setOnlyGridRender(false);
			}
		}

		@Override
		public void beginCapture(Node target) {
			if (targetNode != null) {
				targetNode.setOpacity(1.0f);
			    savedOpacity = targetNode.getOpacity();
			} else {
				savedOpacity = 1.0f;
			}
			super.beginCapture(target);
		}

		@Override
		public void endCapture(Node target) {
			// The node is hidden only after the capture has finished, so the capture still sees it
			// while later frames show the warped grid instead.
			super.endCapture(target);
			if (null != targetNode) {
				// 非捕捉阶段，隐藏掉Node
				targetNode.setOnlyGridRender(true);
				if (1.0f != savedOpacity) {
					targetNode.setOpacity(savedOpacity);
				}
			}	
		}
		
		private void drawCloth(Texture _tex, float _alpha) {
			_tex.bind();
	
			Matrix4 projectionMatrix = UIStage.getInstance().getCamera().combined;
			// 5888 = GL_MODELVIEW
			Matrix4 transformMatrix = MatrixStack.getMatrix(5888);
			// combinedMatrix is an inherited field, overwritten on every draw.
			combinedMatrix.set(projectionMatrix).mul(transformMatrix);

			// Culling and blending are switched on only for this draw and switched back off if
			// they were off before. The blend function is not restored.
			boolean isCullEnabled = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
			if (!isCullEnabled) {
				Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
			}
	
			boolean isBlendEnabled = Gdx.gl20.glIsEnabled(GL20.GL_BLEND);
			if (!isBlendEnabled) {
				Gdx.gl20.glEnable(GL20.GL_BLEND);
			}
			// ONE / ONE_MINUS_SRC_ALPHA treats the source as premultiplied, which is why
			// u_passColor scales the RGB channels along with alpha.
			Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);		
	
			shader.begin();
			shader.setUniformMatrix("u_projTrans", combinedMatrix);
			shader.setUniformf("u_passColor", new Color(_alpha, _alpha, _alpha, _alpha));
			// Uploads the vertices warped by warpGrid before each draw.
			mesh.setVertices(editedVertices);
			mesh.render(shader, GL20.GL_TRIANGLES);
			shader.end();
			
			if(!isCullEnabled) {
				Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
			}
			if(!isBlendEnabled) {
				Gdx.gl20.glDisable(GL20.GL_BLEND);
			}
		}

		@Override
	    public void render() {
			
			if(null != clothTexture) {
				// The cloth is drawn first, at no more than 0.25 of full brightness because
				// progress tops out at 1, so the captured node lies over it.
				drawCloth(clothTexture, progress * 0.25f);
			}
			
			if(frameBuffer.getColorBufferTexture() != null) {
				// The captured node's frame is drawn at full strength on the same warped mesh.
				drawCloth(frameBuffer.getColorBufferTexture(), 1.0f);
			}
		}
	}
}
