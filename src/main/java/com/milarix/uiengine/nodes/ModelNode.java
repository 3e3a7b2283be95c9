/*
 * Draws a loaded 3D model as a node in the 2D scene graph, scaled so the model's bounding box
 * fills the node's width, height and depth. loadModel builds a model instance, then sizeChanged
 * measures its bounds into per-axis scales, and setTexture writes texture, color and blend state
 * into the instance's first material. Color and opacity changes from the node tree reach that same
 * material through updateColor. At render time the sprite batch is paused, the current model-view
 * matrix plus origin offset and scale become the instance transform, and the stage's shared model
 * batch draws it before the sprite batch resumes.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.milarix.uiengine.base.Retainable;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.utils.UIException;

public class ModelNode extends Node {
	private static final String TAG = ModelNode.class.getSimpleName();
	/**
	 * When set, sizeChanged logs the measured model bounds, tagged with the node name if it has
	 * one.
	 */
	protected static boolean sDebugBounds;
	
	protected Texture texture;
	protected Model model;
	/**
	 * dispose and loadModel dispose the model only while this is false, and loadModel always
	 * resets it to false.
	 */
	protected boolean ownsModel;
	protected ModelInstance modelInstance;
	
	/**
	 * The stage's shared model batch, taken at construction; dispose only drops the reference.
	 */
	protected ModelBatch shader;
	
	protected int blendSrcFunc = 1; // GL_ONE
	protected int blendDstFunc = 771; // GL_ONE_MINUS_SRC_ALPHA
	
	/**
	 * When true, updateColor multiplies RGB by alpha before writing the material color, which
	 * suits the GL_ONE source factor used by default.
	 */
	protected boolean opacityModifyRGB = true;
	
	/**
	 * Factors from model units to node size, set by sizeChanged and applied in onRender; they stay
	 * 0 until a model is loaded, when onRender returns early anyway.
	 */
	protected float scaleX;
	protected float scaleY;
	protected float scaleZ;
	
	/**
	 * Reused box that sizeChanged refills from the model instance on each resize.
	 */
	protected com.badlogic.gdx.math.collision.BoundingBox bounds;

	/**
	 * Centers the anchor on all three axes; no model exists yet, so nothing renders until
	 * loadModel is called.
	 */
	public ModelNode(float width, float height, float depth) {
		setSize(width, height, depth);
		setAnchorPoint(0.5f, 0.5f, 0.5f);
		shader = UIStage.getInstance().getModelBatch();
		bounds = new com.badlogic.gdx.math.collision.BoundingBox();
	}
	
	public ModelNode(float width, float height, float depth, com.badlogic.gdx.files.FileHandle file, Texture texture, boolean yDown) {
		this(width, height, depth);

		// Size is set first so the sizeChanged call inside loadModel fits the new model to these
		// dimensions.
		loadModel(file, texture, yDown);
	}
	
	public void setOpacityModifyRGB(boolean modify) {
		if (opacityModifyRGB != modify) {
			opacityModifyRGB = modify;
			updateColor();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// Clearing modelInstance here makes any later onRender return at once.
		if (model != null) {
			if (!ownsModel) {
				model.dispose();
			}
			model = null;
		}
		
		modelInstance = null;
		
		shader = null;
		
		if (texture != null) {
			if (texture instanceof ManagedTexture) {
				((ManagedTexture) texture).release();
			}
			texture = null;
		}
		
		bounds = null;
	}
	
	@Override
	public void onRender(SpriteBatch spriteBatch) {
		if (modelInstance == null) {
			return;
		}
		
		// The model batch issues its own draw calls, so pending sprites are flushed by ending the
		// sprite batch, which is restarted afterwards so later nodes can keep drawing.
		spriteBatch.end();
		// 5888 = GL_MODELVIEW
		MatrixStack.getMatrix(5888, modelInstance.transform);
		modelInstance.transform.translate(getOriginX(), getOriginY(), mOriginZ).scale(scaleX, scaleY, scaleZ);
		
		shader.begin(UIStage.getInstance().getCamera());
		shader.render(modelInstance);
		shader.end();
		spriteBatch.begin();
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		
		// Without a model there are no bounds to measure, and the scales keep their previous
		// values.
		if (modelInstance != null) {
			modelInstance.calculateBoundingBox(bounds);
			
			if (sDebugBounds) {
				if (getName() != null) {
					Gdx.app.log(TAG, getName() + " bounds: " + bounds);
				} else {
					Gdx.app.log(TAG, "Model bounds: " + bounds);
				}
			}
			
			// Scale maps model bounds to node size; for example a width of 100 over a 2 unit wide
			// model gives 50. A flat axis keeps a scale of 1.
			scaleX = axisScale(getWidth(), bounds.max.x - bounds.min.x);
			scaleY = axisScale(getHeight(), bounds.max.y - bounds.min.y);
			scaleZ = axisScale(mDepth, bounds.max.z - bounds.min.z);
		}
	}
	
	private static float axisScale(float size, float extent) {
		return extent == 0f ? 1f : size / extent;
	}

	@Override
	protected void updateDisplayedColor(Color parentColor) {
		super.updateDisplayedColor(parentColor);

		updateColor();
	}
	
	@Override
	protected void updateDisplayedOpacity(float parentOpacity) {
		super.updateDisplayedOpacity(parentOpacity);
		
		updateColor();
	}
	
	/**
	 * Takes effect by rewriting the first material, so a model must already be loaded; the color
	 * is written as mDisplayedColor, without the premultiplication updateColor applies.
	 */
	public void setBlendFunction(int blendSrcFunc, int blendDstFunc) {
		if (blendSrcFunc != this.blendSrcFunc || blendDstFunc != this.blendDstFunc) {
			this.blendSrcFunc = blendSrcFunc;
			this.blendDstFunc = blendDstFunc;
			
			applyColor(mDisplayedColor);
		}
	}
	
	/**
	 * Retains the new texture before releasing the old one, so passing the current texture again
	 * cannot drop its count to zero in between.
	 */
	public void setTexture(Texture texture) {
		if (texture != null && texture instanceof Retainable) {
			((Retainable) texture).retain();
		}
		
		if (this.texture != null && this.texture instanceof Retainable) {
			((Retainable) this.texture).release();
		}
		
		this.texture = texture;
		
		applyColor(mDisplayedColor);
	}
	
	/**
	 * Chooses a loader by file extension, compared case-insensitively; any other extension throws
	 * UIException.
	 */
	public void loadModel(com.badlogic.gdx.files.FileHandle file, Texture texture, boolean flipV) {
		if (model != null && !ownsModel) {
			model.dispose();
		}
		
		String fileExtend = file.extension();
		
		if (fileExtend.equalsIgnoreCase("obj")) {
			model = UIStage.getInstance().getAssetLoader().loadModel(file, flipV);
		} else if (fileExtend.equalsIgnoreCase("lqm")) {
			model = UIStage.getInstance().getAssetLoader().loadModel(file, flipV);
		} else if (fileExtend.equalsIgnoreCase("g3db")) {
			model = UIStage.getInstance().getObjModelLoader().loadModel(file);
		} else if (fileExtend.equalsIgnoreCase("g3dj")) {
			model = UIStage.getInstance().getG3dModelLoader().loadModel(file);
		} else {
			throw new UIException("Unsupported 3d model format");
		}
		
		// sizeChanged fits the scales to the new bounds, and setTexture comes last because its
		// applyColor writes into modelInstance's first material.
		ownsModel = false;
		modelInstance = new ModelInstance(model);
		sizeChanged();
		setTexture(texture);
	}
	
	/**
	 * One set call replaces texture, diffuse color and blending on the first material together.
	 */
	protected void applyColor(Color nodeColor) {
		modelInstance.materials.get(0).set(
				com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.createDiffuse(texture), 
				com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.createDiffuse(nodeColor), 
				new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute(blendSrcFunc, blendDstFunc));
	}
	
	protected void applyRgba(float r, float g, float b, float a) {
		modelInstance.materials.get(0).set(
				com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute.createDiffuse(texture), 
				com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.createDiffuse(r, g, b, a), 
				new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute(blendSrcFunc, blendDstFunc));
	}
	
	/**
	 * Example: a displayed color of (1, 0.5, 0.2, 0.5) with premultiplication on becomes a
	 * material color of (0.5, 0.25, 0.1, 0.5); with it off the color passes through unchanged.
	 */
	protected void updateColor() {
		if (opacityModifyRGB) {
			float opacity = mDisplayedColor.a;
			float r = mDisplayedColor.r * opacity;
			float g = mDisplayedColor.g * opacity;
			float b = mDisplayedColor.b * opacity;
			
			applyRgba(r, g, b, opacity);
		} else {
			applyColor(mDisplayedColor);
		}
	}
}
