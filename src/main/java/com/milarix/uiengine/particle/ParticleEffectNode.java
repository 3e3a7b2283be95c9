/*
 * Wraps a libGDX ParticleEffect as a scene Node. The constructor loads the effect from an emitter
 * file and an image folder, then creates a separate libGDX SpriteBatch for it. During rendering
 * the node suspends the engine's batch and draws the effect with its own batch, using the stage
 * camera and the current model-view matrix. It then resumes the engine batch and keeps asking the
 * stage for frames until the effect completes.
 */
package com.milarix.uiengine.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.shaders.ShaderManager;

/**
 * 系统粒子效果的封装类
 */
public class ParticleEffectNode extends Node{

	/** 粒子效果的渲染器 */
	protected com.badlogic.gdx.graphics.g2d.SpriteBatch renderer;
	/** 粒子效果实体 */
	protected ParticleEffect effect;

	/**
	 * 构造函数
	 * @param emitterFile 发射器的描述文件
	 * @param imagesDir 图片所在的文件夹
	 */
	public ParticleEffectNode(FileHandle emitterFile, FileHandle imagesDir){
		super();

		this.effect = new ParticleEffect();
		this.effect.load(emitterFile, imagesDir);
		// The private batch holds up to 256 sprites and uses the shader that ShaderManager returns
		// for shaderKeyThree.
		this.renderer = new com.badlogic.gdx.graphics.g2d.SpriteBatch(256,ShaderManager.getInstance().getShader(ShaderManager.shaderKeyThree));
	}

	/**
	 * 获取一个粒子效果
	 * @return 粒子效果
	 */
    public ParticleEffect getEffect(){
        return this.effect;
    }

    /*
     * (non-Javadoc)
     * @see com.milarix.uiengine.nodes.Node#dispose()
     */
    @Override
    public void dispose() {
    	// Each resource is nulled after disposal, so a repeated dispose call skips it.
    	if(null != this.renderer){
    		this.renderer.dispose();
    		this.renderer = null;
    	}

    	if(null != this.effect){
    		this.effect.dispose();
    		this.effect = null;
    	}

    	super.dispose();
    }

    /*
     * (non-Javadoc)
     * @see com.milarix.uiengine.nodes.Node#onRender(com.milarix.uiengine.graphics.SpriteBatch)
     */
	@Override
	public void onRender(SpriteBatch spriteBatch) {
		spriteBatch.end(); //切换渲染器

		Matrix4 projMatrix = UIStage.getInstance().getCamera().combined;
		Matrix4 modelViewMatrix = MatrixStack.getMatrix(5888); // GL_MODELVIEW

		this.renderer.setProjectionMatrix(projMatrix); //设置投影矩阵
		this.renderer.setTransformMatrix(modelViewMatrix);//设置模型矩阵
		this.renderer.begin();//开始绘制
		// Drawing also advances the simulation by the frame's delta time, so the effect only moves
		// on frames where this node is rendered.
		this.effect.draw(this.renderer, Gdx.graphics.getDeltaTime());//绘制粒子效果
		this.renderer.end();//结束绘制

		// A new frame is requested each time particles remain, so the animation keeps advancing;
		// once isComplete reports true, no further frame is requested from here.
		if(!this.effect.isComplete()){
			UIStage.getInstance().requestRender();
		}
		spriteBatch.begin(); //恢复渲染器
	}

	/*
     * (non-Javadoc)
     * @see com.milarix.uiengine.nodes.Node#getBoundingBox(com.badlogic.gdx.math.Rectangle)
     */
	@Override
	public void getBoundingBox(Rectangle out) {
		BoundingBox bb = this.effect.getBoundingBox();
		out.set(bb.min.x, bb.min.y, bb.getWidth(), bb.getHeight());
	}

}
