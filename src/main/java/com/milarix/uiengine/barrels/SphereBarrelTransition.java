/*
 * Animates a swap between two nodes by warping each node's captured image onto a shared sphere
 * that turns half a revolution. start attaches a SphereGrid mesh to each node. update turns the
 * signed progress into a flat-to-sphere blend, a rotation amount, per-node alpha and background
 * alpha, then warpSphere rewrites the grid points. Each grid's render draws the sphere in three
 * blended passes using those shared alpha fields. finish detaches the grids and resets rotation,
 * translation, z order and colour to defaults.
 */
package com.milarix.uiengine.barrels;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.grid.PointGrid;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.ShaderManager;
import com.milarix.uiengine.shaders.TextureShaderFactory;

public class SphereBarrelTransition extends BarrelAction {
	
	// grid resolution of the sphere mesh
	
	private final int gridColumns = 30;
	private final int gridRows = 30;
	
	/**
	 * Built lazily in start and kept across runs; later starts rebind them to whichever nodes are
	 * passed.
	 */
	private SphereGrid outGrid, inGrid;
	
	// the current alpha values
	private float backgroundAlpha = 0.f;
	/**
	 * Written by update and read by each SphereGrid's render, so update must run before the frame
	 * draws.
	 */
	private float outAlpha = 0.f;
	private float inAlpha =  0.f;
	
	// enum for actor types
	private final int outNodeType = 0;
	private final int inNodeType = 1;
	
	// the translation of the sphere center during the animation.
	private Vector3 translation = new Vector3();
	
	private Texture background;

	public SphereBarrelTransition() {
		super();
		background = new Texture(Gdx.files.classpath("com/milarix/uiengine/resource/sphere_viewbg.png"));
		
	}
	
	@Override
	public void start(Node outTarget, Node inTarget) {
		
		// Turned on for the duration of the transition and turned off again in finish.
		UIStage.debugMode = true;
		
		if (outTarget == inTarget) {
			inTarget = null;
		}
		super.start(outTarget, inTarget);
		
		// Only the z part is read later, as the sphere's depth offset; for a 480-wide node it is
		// -24.
		translation.set(outTarget.getWidth() / 2.f, outTarget.getHeight() / 2.f, -outTarget.getWidth() / 20.f);
				
		if (outGrid == null) {
			outGrid = new SphereGrid(outTarget, gridColumns, gridRows, outNodeType);
		}
		if (inGrid == null && inTarget != null) {
			inGrid = new SphereGrid(inTarget, gridColumns, gridRows, inNodeType);
		}
		 
		// The grid is reassigned only when the node holds some other grid, so repeated starts with
		// the same node skip the rebinding.
		if (outTarget.getGrid() != outGrid) {
			outTarget.setGrid(outGrid);
			outGrid.setTarget(outTarget);
		}
		outTarget.getGrid().setActive(true);
		
		if (inTarget != null) {
			if (inTarget.getGrid() != inGrid) {
				inTarget.setGrid(inGrid);
				inGrid.setTarget(inTarget);
			}
			inTarget.getGrid().setActive(true);
		}
	}
	
	@Override
	public void finish() {
		UIStage.debugMode =  false;
		
		Node outgoingTarget = outNode;
		Node incommingTarget = inNode;
		
		outgoingTarget.setGrid(null);
		outgoingTarget.setOnlyGridRender(false);
		if (incommingTarget!= null) {
			incommingTarget.setGrid(null);
			incommingTarget.setOnlyGridRender(false);
		}
		// recover the z and the rotation
		outNode.rotateYVisual3D(0.f);
		inNode.rotateYVisual3D(0.f);
		outNode.setToTranslationVisual3D(0.f, 0.f, 0.f);
		inNode.setToTranslationVisual3D(0.f, 0.f, 0.f);
		outNode.setZOrder(0);
		inNode.setZOrder(0);
		outNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		inNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		
		super.finish();
	}
	
	public void warpSphere(Node NodeOut, Node NodeIn, float std, float end, float _time, float transf, float zOff) {
		
		// The sphere radius follows the outgoing node's width: a 240-wide node gives a radius of
		// 100, used for both nodes.
		float rotRadius = NodeOut.getWidth() / 2.4f;
		Vector3 sVertexPosition = new Vector3();
		Vector3 sOriVertexPosition = new Vector3();
		
		float abstime = Math.abs( _time );

		Node tempNode = NodeOut;
		float _whalf = tempNode.getWidth() / 2.0f;
		float _hhalf = tempNode.getHeight() / 2.0f;
		PointGrid grid = (PointGrid)tempNode.getGrid();
		int i;
		
		for (i = 0; i <= tempNode.getGrid().getGridCountX(); i++) {
			for (int j = 0; j <= tempNode.getGrid().getGridCountY(); j++) {
				
				// this rotation is for time-param, try to warp to a sphere
				grid.getPoint(i, j, sVertexPosition);
				// Points are taken relative to the node centre, so the normalised x and y below
				// run from -1 to 1.
				sVertexPosition.x -= _whalf;
				sVertexPosition.y -= _hhalf;
				
				sOriVertexPosition.set(sVertexPosition);
				// Once the rotation reaches a full half-turn, the flat position this point is
				// blended with is mirrored in x, matching the texture now facing the other way.
				if (abstime == 1.0f) {
					sOriVertexPosition.x *= -1.0f;
				}
				// x maps to a longitude: the left edge gives pi, the right edge 0, and the time
				// term turns it by up to pi. y maps the same way to a polar angle, so before any
				// turn the node centre lands at (0, 0, radius) ahead of the z offset.
				float rotx = (float) ((sVertexPosition.x / _whalf - 1) * -1 * (Math.PI) / 2.f);
				rotx = (float) (rotx - _time * Math.PI);
				float roty = (float) ((sVertexPosition.y / _hhalf - 1) * -1 * (Math.PI) / 2.f);
				sVertexPosition.x = (float) (rotRadius * cos(rotx) * sin(roty));
				sVertexPosition.y = (float) (rotRadius * cos(roty));
				sVertexPosition.z = (float) (rotRadius * sin(rotx) * sin(roty));
				sVertexPosition.z += zOff; // offset the center of the sphere along z
				
				// this movement is for transformation, move from the original position towards the sphere position.
				if (1 != transf) {
					// A transf of 0 leaves the flat layout, 1 gives the full sphere, and values in
					// between interpolate linearly.
					sVertexPosition.x = sOriVertexPosition.x + (sVertexPosition.x - sOriVertexPosition.x) * transf;
					sVertexPosition.y = sOriVertexPosition.y + (sVertexPosition.y - sOriVertexPosition.y) * transf;
					sVertexPosition.z = sOriVertexPosition.z + (sVertexPosition.z - sOriVertexPosition.z) * transf;
				}
				sVertexPosition.x += _whalf;
				sVertexPosition.y += _hhalf;
				grid.setPoint(i, j, sVertexPosition);
			}
		}
		
						
		tempNode = NodeIn;
		float _xMove = NodeOut.getPosition().x - NodeIn.getPosition().x;
		_whalf = tempNode.getWidth() / 2.0f;
		_hhalf = tempNode.getHeight() / 2.0f;
		grid = (PointGrid)tempNode.getGrid();
		for (i = 0; i <= tempNode.getGrid().getGridCountX(); i++) {
			for (int j = 0; j <= tempNode.getGrid().getGridCountY(); j++) {
				// this rotation is for time-param, try to warp to a sphere
				grid.getPoint(i, j, sVertexPosition);
				sVertexPosition.x -= _whalf;
				sVertexPosition.y -= _hhalf;
				
				sOriVertexPosition.set(sVertexPosition);
				// The incoming node is mirrored at zero rotation instead, since it starts on the
				// far side.
				if (abstime == 0.0f) {
					sOriVertexPosition.x *= -1.0f;
				}
				float rotx = (float) ((sVertexPosition.x / _whalf - 1) * -1 * (Math.PI) / 2.f);
				// The extra pi places the incoming node on the opposite half of the same sphere.
				rotx = (float) (rotx - (_time * Math.PI + Math.PI));
				float roty = (float) ((sVertexPosition.y / _hhalf - 1) * -1 * (Math.PI) / 2.f);
				sVertexPosition.x = (float) (rotRadius * cos(rotx) * sin(roty));
				sVertexPosition.y = (float) (rotRadius * cos(roty));
				sVertexPosition.z = (float) (rotRadius * sin(rotx) * sin(roty));
				sVertexPosition.z += zOff; // offset the center of the sphere along z
				
				// this movement is for transformation, move from the original position towards the sphere position.
				if (1 != transf) {
					sVertexPosition.x = sOriVertexPosition.x + (sVertexPosition.x - sOriVertexPosition.x) * transf;
					sVertexPosition.y = sOriVertexPosition.y + (sVertexPosition.y - sOriVertexPosition.y) * transf;
					sVertexPosition.z = sOriVertexPosition.z + (sVertexPosition.z - sOriVertexPosition.z) * transf;
				}
				sVertexPosition.x += _whalf;
				sVertexPosition.y += _hhalf;
				// Shifting by the position difference draws the incoming sphere at the outgoing
				// node's location, so both halves coincide.
				sVertexPosition.x += _xMove;
				grid.setPoint(i, j, sVertexPosition);
			}
		}
	}
	
	@Override
	public void update(float time) {
		float _height = outNode.getHeight();
		float zMove = translation.z;

		// These are fractions of the absolute progress: the first and last 0.1 morph between flat
		// and sphere, the middle 0.8 rotates, and the background fades in over the first 0.05.
		float inOutTime = 0.1f;
		float inOutAlphaTime = 0.2f;
		float abstime = Math.abs(time);
		float bgAlphaSTtime = 0.05f;
		float BallRotTime, BallTransformTime;
		
		// Divide the time line to the ball rotation time and ball move in-out time
		// simplize the sin curve as a two-line piecewise function
		if (abstime < inOutTime) {
			// For example, |time| 0.05 gives transform 0.5 with no rotation. A value of 0.5 gives
			// rotation 0.5 at full sphere, and 0.95 gives full rotation with transform 0.5 on the
			// way back to flat.
			BallRotTime = 0.f;
			BallTransformTime = abstime/ inOutTime;
		} else if (abstime > (1.0f - inOutTime)) {
			BallRotTime = 1.f;
			BallTransformTime = 1 - (abstime - (1.0f - inOutTime)) / inOutTime;
		} else {
			BallRotTime = (abstime - inOutTime) / (1.0f - 2.f * inOutTime);
			BallTransformTime = 1.f;
		}
		
		// simplize the alpha appearence curve for sphere in/out action
		if (BallRotTime < inOutAlphaTime) {
			// The incoming node fades in over the first 20% of the rotation and the outgoing one
			// fades out over the last 20%; both are opaque in between.
			outAlpha = 1.f;
			inAlpha = (BallRotTime)/ inOutAlphaTime;
		} else if (BallRotTime > (1 - inOutAlphaTime)) {
			outAlpha = 1 - (BallRotTime - (1 - inOutAlphaTime)) / inOutAlphaTime;
			inAlpha = 1.f;
		} else {
			outAlpha = 1.f;
			inAlpha = 1.f;
		}
		
		// The sign of time picks the direction of the turn.
		float rotAngle = Math.signum(time) * BallRotTime;
		
		// this is the alpha for the background pass
		if (abstime < bgAlphaSTtime) {
			// Background alpha rises along a quarter sine, holds at 1, then falls along 1 minus a
			// quarter sine during the final morph. For example, |time| 0.025 gives sin(pi/4),
			// about 0.71, which is halved below to about 0.35.
			backgroundAlpha = (float) ( sin(abstime * Math.PI / 2 / bgAlphaSTtime));
		} else if (abstime > (1.f - inOutTime)) {
			float zMoveCtrl = (abstime - (1.0f - inOutTime)) / inOutTime;
			zMoveCtrl = 1 - (float)(sin(zMoveCtrl * Math.PI / 2));
			backgroundAlpha = zMoveCtrl;
		} else {
			backgroundAlpha = 1.f;
		}
		backgroundAlpha *= 0.5; // fix the control value to be always between 0 and 0.5
				
		outNode.rotateYVisual3D(0);
		inNode.rotateYVisual3D(0);
		// The nodes swap draw order at the halfway point.
		if (abstime < 0.5f) {
			outNode.setZOrder(1);
			inNode.setZOrder(0);
		} else {
			outNode.setZOrder(0);
			inNode.setZOrder(1);
		}
		if (time > 0) {
			warpSphere(outNode, inNode, 0.f, _height, rotAngle, BallTransformTime, zMove);
		}
		
		if (time < 0) {
			warpSphere(outNode, inNode, _height, 0.f, rotAngle, BallTransformTime, zMove);
		}

		// special cases where time == 0
		if (0 == time) {
			// At zero progress no warp runs, and both nodes are returned to an untransformed,
			// opaque state.
			outNode.setToTranslationVisual3D(0.f, 0.f, 0.f);
			inNode.setToTranslationVisual3D(0.f, 0.f, 0.f);
			outNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			inNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
				
		super.update(time);
	}
	
	@Override public void dispose(){
		// Nulling the field makes a second dispose a no-op.
		if (background != null) {
			background.dispose();
			background = null;
		}
		
		super.dispose();
	}

	/**
	 * Mesh grid that draws its node's frame buffer texture as a sphere; nodeType picks whether it
	 * uses the outgoing or the incoming alpha.
	 */
	private class SphereGrid extends PointGrid {
		
		private float savedOpacity = 1;
		private Node target;
		
		private int nodeType; // 0 for out, 1 for in.
		private ShaderProgram shader2;
		
		public SphereGrid(Node target, int gridx, int gridy, int nodeType) {
			super(target, gridx, gridy);
			
			this.target = target;
			this.nodeType = nodeType;
			
			// The texture shader is registered in the shared cache under the factory's class name
			// only if absent, so every grid reuses one program.
			ShaderManager shaderCache = ShaderManager.getInstance();
			String shaderName = TextureShaderFactory.class.getSimpleName();
			if ( shaderCache.getShader(shaderName) == null ) shaderCache.registerShader( TextureShaderFactory.createShader(), shaderName );
			
			shader2 = shaderCache.getShader(shaderName);
		}
		
		public void setTarget(Node mTarget) {
			this.target = mTarget;
			if (mTarget != null) {
				mTarget.setOnlyGridRender(false);
			}
		}
		
		/**
		 * Colour components are premultiplied by alpha to match the ONE, ONE_MINUS_SRC_ALPHA blend
		 * used in drawSphere.
		 */
		private void setPassColor(float val1, float val2, float val3, float val4){
			shader2.setUniformf("u_passColor", val1 * val4, val2 * val4, val3 * val4, val4);
		}

		@Override
		public void beginCapture(Node target) {
			if (this.target != null) {
				this.target.setOpacity(1.0f);
				savedOpacity = this.target.getOpacity();
			} else {
				savedOpacity = 1.0f;
			}
			super.beginCapture(target);
		}

		@Override
		public void endCapture(Node target) {			
			super.endCapture(target);
			
			// After capture the node is flagged to draw only through this grid, and any saved
			// opacity other than 1 is put back.
			if (this.target != null) {
				this.target.setOnlyGridRender(true);
				if (1 != savedOpacity) {
					this.target.setOpacity(savedOpacity);
				}
			}
		}
		
		// this function draws the texture on the grid mesh with front face rotCW and/or rotCCW
		private void drawSphere(Texture _tex, boolean rotCW, boolean rotCCW, float _alpha) {
			_tex.bind();
			
			Matrix4 projectionMatrix = UIStage.getInstance().getCamera().combined;
			Matrix4 transformMatrix = MatrixStack.getMatrix(5888) /* GL_MODELVIEW */;
			combinedMatrix.set(projectionMatrix).mul(transformMatrix);
			
			float backalphaf = _alpha * 0.4f;
			
			// Cull, blend and depth test are enabled only if they are off, and disabled again at
			// the end, leaving the GL state as found.
			boolean isCullEnabled = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
			if (!isCullEnabled) Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
			
			boolean isBlendEnabled = Gdx.gl20.glIsEnabled(GL20.GL_BLEND);
			if (!isBlendEnabled) Gdx.gl20.glEnable(GL20.GL_BLEND);
				
			Gdx.gl20.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
					
			boolean isDepthTested = Gdx.gl20.glIsEnabled(GL20.GL_DEPTH_TEST);
			if (!isDepthTested) Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);
			
			
			shader2.begin();
			shader2.setUniformMatrix("u_projTrans", combinedMatrix);
			mesh.setVertices(editedVertices);
			// Setting the front face to clockwise selects the opposite winding from the
			// counter-clockwise pass below. This pass therefore shows the sphere's far side at 40%
			// of the given alpha.
			if (rotCW) {
				Gdx.gl20.glFrontFace(GL20.GL_CW);
				setPassColor(1.f, 1.f, 1.f, backalphaf);
				mesh.render(shader2, GL20.GL_TRIANGLES);
			}
			if (rotCCW) {
				Gdx.gl20.glFrontFace(GL20.GL_CCW);
				boolean isPOLYGONOffsetEnabled = Gdx.gl20.glIsEnabled(GL20.GL_POLYGON_OFFSET_FILL);
				if (!isPOLYGONOffsetEnabled) Gdx.gl20.glEnable(GL20.GL_POLYGON_OFFSET_FILL);
				// Pulling these faces slightly toward the camera lets them pass the LEQUAL depth
				// test over earlier passes drawn on the same mesh, such as the background.
				Gdx.gl20.glPolygonOffset(-1, -2);
				setPassColor(1.f, 1.f, 1.f, _alpha);
			
				shader2.setUniformMatrix("u_projTrans", combinedMatrix);
				mesh.render(shader2, GL20.GL_TRIANGLES);
				
				if (!isPOLYGONOffsetEnabled) Gdx.gl20.glDisable(GL20.GL_POLYGON_OFFSET_FILL);
			}
						
			if (!isCullEnabled) Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
			if (!isBlendEnabled) Gdx.gl20.glDisable(GL20.GL_BLEND);
			if (!isDepthTested) Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
		
			shader2.end();
		}

		@Override
		public void render() {
			
			float alpha;
			if (1 == nodeType) {
				alpha = inAlpha;	// inNode
			} else if (nodeType == 0){
				alpha = outAlpha;  // outNode
			} else {
				alpha = 1.f;
			}
			
			// Order matters: the faint far side goes first, then the background on the near faces,
			// then the node's near faces on top with polygon offset.
			drawSphere(frameBuffer.getColorBufferTexture(), true, false, alpha);
			drawSphere(background, false, true, backgroundAlpha);
			drawSphere(frameBuffer.getColorBufferTexture(), false, true, alpha);
		}
	}

}
