/*
 * Renders an emitter's particles as textured quads packed into one float array and submitted in a
 * single batch draw. initWithCount sizes the array at 24 floats per particle and creates the
 * batch. setTexture and setRegion write the UV slots of every quad. onParticleUpdated rewrites
 * only position, depth and color for the slot at particleIndex, so the UVs persist across updates.
 * onRender swaps the engine batch for this emitter's own mesh and applies the emitter's blend
 * function.
 */
package com.milarix.uiengine.particle;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.nodes.UIStage;

/**
 * 基于Sprite的粒子发射器
 */
public class SpriteParticleEmitter extends ParticleEmitter {
	/** 显示的mesh */
	protected SpriteBatch mesh;
	/** 顶点列表,每个粒子4个顶点，每个顶点有x、y、z坐标，一个颜色信息，u、v纹理坐标，它们合并到一个浮点数组中 */
	protected float[] vertices;
	
	/**
	 * 构造函数
	 */
	public SpriteParticleEmitter() {
		super();
	}
	
	/**
	 * 构造函数
	 * @param count 粒子数
	 */
	public SpriteParticleEmitter(int count) {
		super(count);
	}
	
	/**
	 * 构造函数
	 * @param emitterFile 发射器的描述文件
	 */
	public SpriteParticleEmitter(FileHandle emitterFile) {
		super(emitterFile);
	}

	/**
	 * 手动设置粒子的UV坐标，它越过了Region对象使UV坐标更灵活
	 * @param u1 x坐标
	 * @param v1 y坐标
	 * @param u2 x最大值
	 * @param v2 y最大值
	 */
	public void setUVs (float u1, float v1, float u2, float v2) {
		// 每个粒子占24个浮点数（4个顶点 x 6个浮点数）
		for (int i = 0; i < maxParticles; ++i){
			// Each vertex holds x, y, z, packed color, u and v, so offsets 4/5, 10/11, 16/17 and
			// 22/23 are the four corners' UVs. The first two corners, placed at the lower y by
			// onParticleUpdated, get v2 and the last two get v1.
			vertices[i * 24 + 4] = u1;
			vertices[i * 24 + 5] = v2;

			vertices[i * 24 + 10] = u2;
			vertices[i * 24 + 11] = v2;

			vertices[i * 24 + 16] = u2;
			vertices[i * 24 + 17] = v1;

			vertices[i * 24 + 22] = u1;
			vertices[i * 24 + 23] = v1;
		}
	}
	
	/**
	 * 按纹理中的像素区域设置粒子的UV坐标
	 * @param x 区域x坐标
	 * @param y 区域y坐标
	 * @param width 区域宽度
	 * @param height 区域高度
	 */
	public void setRegion (int x, int y, int width, int height) {
		// Converts a pixel rectangle to normalized coordinates: in a 256-pixel-wide texture, x =
		// 64 and width = 64 give u1 = 0.25 and u2 = 0.5. A texture must already be set.
		float invTexWidth = 1.0f / this.texture.getWidth();
		float invTexHeight = 1.0f / this.texture.getHeight();
		float u1 = x * invTexWidth;
		float v1 = y * invTexHeight;
		float u2 = (x + width) * invTexWidth;
		float v2 = (y + height) * invTexHeight;
		setUVs(u1, v1, u2, v2);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.milarix.uiengine.particle.ParticleEmitter#onEnter()
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		// Emission begins as soon as the node enters the stage.
		start();
	}
	
	/*
     * (non-Javadoc)
     * @see com.milarix.uiengine.nodes.Node#dispose()
     */
	@Override
	public void dispose() {
		this.vertices = null;

		if(null != this.mesh){
			this.mesh.dispose();
			this.mesh = null;
		}
		
		super.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.milarix.uiengine.particle.ParticleEmitter#copyWithZone(com.milarix.uiengine.base.ObjectWrapper)
	 */
	@Override
	public Object copyWithZone(ObjectWrapper zone) {
		SpriteParticleEmitter copy;
		
		if (zone != null && zone.value != null) {
			copy = (SpriteParticleEmitter) zone.value;
		} else {
			// Without a target in the zone, a new emitter with the same capacity is created and
			// wrapped, so the superclass copies base state into it.
			copy = new SpriteParticleEmitter(maxParticles);
			zone = new ObjectWrapper(copy);
		}
		
		super.copyWithZone(zone);
		
		// The vertex array, including any UVs set through setRegion or setUVs, is copied after the
		// base state.
		System.arraycopy(vertices, 0, copy.vertices, 0, vertices.length);
		
		return copy;
	}
	
	/*
     * (non-Javadoc)
     * @see com.milarix.uiengine.nodes.Node#onRender(com.milarix.uiengine.graphics.SpriteBatch)
     */
	@Override
	public void onRender(SpriteBatch spriteBatch) {
		if (texture != null) {
			spriteBatch.end(); //切换渲染器
			
			Matrix4 projMatrix = UIStage.getInstance().getCamera().combined;
			Matrix4 modelViewMatrix = MatrixStack.getMatrix(5888); // GL_MODELVIEW

			this.mesh.setProjectionMatrix(projMatrix); //设置投影矩阵
			this.mesh.setTransformMatrix(modelViewMatrix);//设置模型矩阵
			this.mesh.begin();//开始绘制
			this.mesh.setBlendFunction(blendFuncSource, blendFuncDestination);
			// Only the first particleCount slots of 24 floats are submitted, so data left in
			// higher slots is not drawn.
			this.mesh.draw(texture, vertices, 0, particleCount * 24);
			this.mesh.end();// 结束绘制
			
			spriteBatch.begin(); //恢复渲染器
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.milarix.uiengine.particle.ParticleEmitter#initWithCount(int)
	 */
	@Override
	protected boolean initWithCount(int particleCount) {
		boolean result;
		
		if (super.initWithCount(particleCount)) {
			// The array and the batch are created only when base initialization succeeds;
			// otherwise false is returned and neither is touched.
			this.vertices = new float[particleCount * 24];
			this.mesh = new SpriteBatch(particleCount, 1, null);
			
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.milarix.uiengine.particle.ParticleEmitter#setTexture(com.badlogic.gdx.graphics.Texture)
	 */
	@Override
	public void setTexture(Texture texture) {
		super.setTexture(texture);
		
		// Replacing the texture resets every quad's UVs to cover the whole image.
		setRegion(0, 0, texture.getWidth(), texture.getHeight());
	}
	
	/**
	 * 更新粒子的顶点位置和颜色，useAlphaBlend为真时颜色会预乘透明度
	 * @param particle 粒子
	 * @param posx 粒子x坐标
	 * @param posy 粒子y坐标
	 */
	@Override
	protected void onParticleUpdated(Particle particle, float posx, float posy){
		float[] v = this.vertices;
		float halfSize = particle.size / 2;
		
		int pi = particleIndex * 24;
		
		float r = particle.color.r;
		float g = particle.color.g;
		float b = particle.color.b;
		float al = particle.color.a;

        // With alpha blending on, RGB is premultiplied by alpha: color (1, 0.5, 0, 0.5) becomes
        // 0.5, 0.25, 0, then bytes 127, 63, 0 with alpha 127.
        if (useAlphaBlend){//允许透明
            r *= al;
            g *= al;
            b *= al;
        }

        int ir = (int) (r * 255);
        int ig = (int) (g * 255);
        int ib = (int) (b * 255);
        int ia = (int) (al * 255);

        // Packs red in the lowest byte and alpha in the highest, the layout
        // NumberUtils.intToFloatColor turns into a libGDX float color.
        int tempc =  (ia << 24) | (ib << 16) | (ig << 8) | ir;
        float fc = NumberUtils.intToFloatColor(tempc);

		if (particle.rotation != 0){
			float x1 = -halfSize;
			float y1 = -halfSize;

			float x2 = halfSize;
			float y2 = halfSize;

			float x = posx;
			float y = posy;

			// Converts degrees to radians with the sign flipped. For rotation 90, cr = 0 and sr =
			// -1, so the corner (-h, -h) lands at (x - h, y + h), which turns the quad clockwise.
			float radian = -particle.rotation * 0.017453292519943295769236907684886f;
			float cr = (float) Math.cos(radian);
			float sr = (float) Math.sin(radian);

			float ax = x1 * cr - y1 * sr + x;
			float ay = x1 * sr + y1 * cr + y;

			float bx = x2 * cr - y1 * sr + x;
			float by = x2 * sr + y1 * cr + y;

			float cx = x2 * cr - y2 * sr + x;
			float cy = x2 * sr + y2 * cr + y;

			float dx = x1 * cr - y2 * sr + x;
			float dy = x1 * sr + y2 * cr + y;

			v[pi+ 0] = ax;
			v[pi+ 1] = ay;
			v[pi+ 2] = mVertexZ;
			v[pi+ 3] = fc;

			v[pi+ 6] = bx;
			v[pi+ 7] = by;
			v[pi+ 8] = mVertexZ;
			v[pi+ 9] = fc;

			v[pi+ 12] = cx;
			v[pi+ 13] = cy;
			v[pi+ 14] = mVertexZ;
			v[pi+ 15] = fc;

			v[pi+ 18] = dx;
			v[pi+ 19] = dy;
			v[pi+ 20] = mVertexZ;
			v[pi+ 21] = fc;
		} else {
			// Unrotated quads skip the trigonometry; the corners go lower-left, lower-right,
			// upper-right, upper-left around the particle center.
			v[pi+ 0] = posx - halfSize;
			v[pi+ 1] = posy - halfSize;
			v[pi+ 2] = mVertexZ;
			v[pi+ 3] = fc;

			v[pi+ 6] = posx + halfSize;
			v[pi+ 7] = posy - halfSize;
			v[pi+ 8] = mVertexZ;
			v[pi+ 9] = fc;

			v[pi+ 12] = posx + halfSize;
			v[pi+ 13] = posy + halfSize;
			v[pi+ 14] = mVertexZ;
			v[pi+ 15] = fc;

			v[pi+ 18] = posx - halfSize;
			v[pi+ 19] = posy + halfSize;
			v[pi+ 20] = mVertexZ;
			v[pi+ 21] = fc;
		}
	}
}
