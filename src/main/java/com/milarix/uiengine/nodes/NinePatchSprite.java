/*
 * Draws a texture region as a nine-patch. Four margins cut the region into up to nine sub-regions;
 * the corners keep their pixel size while the edges and center stretch to the node's size. The
 * constructor slices the region, and layoutPatches passes each non-empty patch to appendRegion,
 * which fills the color and texture coordinates of a four-vertex quad and records where it starts.
 * Positions are written later in onRender through writeQuad, and only while the dirty flag is set
 * by a color, opacity or size change. Each render copies the local vertices into a shared scratch
 * array, transforms them by the model-view matrix and hands them to the batch, setting and then
 * restoring blending around the draw.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.graphics.ManagedTexture;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.utils.UIException;

public class NinePatchSprite extends Node {
    /**
     * Scratch buffer shared by every instance. onRender copies the local vertices here before
     * transforming them, so the stored vertices stay in node space. It holds nine quads of four
     * vertices with six floats each: x, y, z, color, u, v.
     */
    protected static final float[] tempVertices = new float[36 * 6];

    /**
     * Set by the first appendRegion call, and every patch must come from it. It is retained when
     * it is a ManagedTexture and released in dispose.
     */
    protected Texture texture;

    // GL_ONE
    protected int blendSrcFactor = 1;
    // GL_ONE_MINUS_SRC_ALPHA
    protected int blendDstFactor = 771;
    /**
     * When true, onRender multiplies r, g and b by alpha before packing the vertex color, which
     * matches the default blend factors above.
     */
    protected boolean premultipliedAlpha = true;

    /**
     * Float index in vertices of each patch's first vertex, or -1 when the patch is absent and
     * onRender skips it. Bottom, middle and top follow local y, which grows upward.
     */
    protected int bottomLeftOffset = -1;
    protected int bottomCenterOffset = -1;
    protected int bottomRightOffset = -1;
    protected int middleLeftOffset = -1;
    protected int middleCenterOffset = -1;
    protected int middleRightOffset = -1;
    protected int topLeftOffset = -1;
    protected int topCenterOffset = -1;
    protected int topRightOffset = -1;

    /**
     * Largest pixel size of each column and row among the patches placed in it. onRender uses
     * leftWidth, rightWidth, topHeight and bottomHeight as the fixed border sizes.
     */
    protected float leftWidth;
    protected float rightWidth;
    protected float middleWidth;
    protected float middleHeight;
    protected float topHeight;
    protected float bottomHeight;

    /**
     * Number of floats filled by appendRegion, at six per vertex. It is also the length of
     * vertices after layoutPatches trims the array.
     */
    protected int vertexCount;

    /**
     * Starts true so the first render writes positions and color, and is cleared once they are
     * written.
     */
    protected boolean dirty = true;

    /**
     * Local-space quads at 24 floats per patch. layoutPatches shrinks the array to vertexCount
     * when fewer than nine patches exist.
     */
    protected float[] vertices = new float[36 * 6];

    /**
     * Leaves the texture and offsets unset; copyWithZone fills these fields from the source.
     */
    protected NinePatchSprite() {

    }

    /**
     * A width or height of zero or less means the region's own size. left, right, top and bottom
     * are border sizes in pixels of the region, with top measured from the region's top edge.
     */
    public NinePatchSprite(TextureRegion region, int width, int height, int left, int right, int top, int bottom) {
        if (region == null) {
            throw new UIException("Region cannot be null.");
        }
        int regionWidth = region.getRegionWidth();
        int regionHeight = region.getRegionHeight();

        // Zero is allowed and just drops the center column. For example, a 20-pixel-wide region
        // with left 12 and right 10 gives -2 and throws.
        int middleWidth = regionWidth - left - right;
        if (middleWidth < 0) {
            throw new UIException("Horizontal padding is too large.");
        }
        int middleHeight = regionHeight - top - bottom;
        if (middleHeight < 0) {
            throw new UIException("Vertical padding is too large.");
        }

        // Indices 0 to 2 are the image's top row, 3 to 5 the middle and 6 to 8 the bottom, each
        // left to right. A slot stays null when its width or height is zero.
        TextureRegion[] patches = new TextureRegion[9];

        if (top > 0) {
            if (left > 0) {
                // Sub-region coordinates are relative to region, and y grows downward from its top
                // edge, so the top row starts at y 0.
                patches[0] = new TextureRegion(region, 0, 0, left, top);
            }
            if (middleWidth > 0) {
                patches[1] = new TextureRegion(region, left, 0, middleWidth, top);
            }
            if (right > 0) {
                patches[2] = new TextureRegion(region, left + middleWidth, 0, right, top);
            }
        }
        if (middleHeight > 0) {
            if (left > 0) {
                patches[3] = new TextureRegion(region, 0, top, left, middleHeight);
            }
            if (middleWidth > 0) {
                patches[4] = new TextureRegion(region, left, top, middleWidth, middleHeight);
            }
            if (right > 0) {
                patches[5] = new TextureRegion(region, left + middleWidth, top, right, middleHeight);
            }
        }
        if (bottom > 0) {
            if (left > 0) {
                patches[6] = new TextureRegion(region, 0, top + middleHeight, left, bottom);
            }
            if (middleWidth > 0) {
                patches[7] = new TextureRegion(region, left, top + middleHeight, middleWidth, bottom);
            }
            if (right > 0) {
                patches[8] = new TextureRegion(region, left + middleWidth, top + middleHeight, right, bottom);
            }
        }
        // With only a right column, move it into the center column; likewise move a lone bottom row into the middle row.
        if (left == 0 && middleWidth == 0) {
            // With left 0 and middleWidth 0 the right border spans the whole region, so after the
            // move it stretches with the node instead of keeping a fixed width.
            patches[1] = patches[2];
            patches[4] = patches[5];
            patches[7] = patches[8];
            patches[2] = null;
            patches[5] = null;
            patches[8] = null;
        }
        // With top 0 and middleHeight 0 the bottom row spans the whole region, so after the move
        // it becomes the stretched middle row.
        if (top == 0 && middleHeight == 0) {
            patches[3] = patches[6];
            patches[4] = patches[7];
            patches[5] = patches[8];
            patches[6] = null;
            patches[7] = null;
            patches[8] = null;
        }

        // Sets texture, the offsets and the border sizes; the retain below depends on texture
        // being set here.
        layoutPatches(patches);

        // Non-positive sizes fall back to the region size, so width 0 on a 32-pixel-wide region
        // gives a 32-wide node.
        setSize(width > 0 ? width : regionWidth, height > 0 ? height : regionHeight);
        setAnchorPoint(0.5f, 0.5f);
        if (this.texture instanceof ManagedTexture) {
            ((ManagedTexture) this.texture).retain();
        }
    }

    public NinePatchSprite(Texture texture, int left, int right, int top, int bottom) {
        // Uses the whole texture as the region, drawn at its natural size.
        this(new TextureRegion(texture), 0, 0, left, right, top, bottom);
    }

    public NinePatchSprite(TextureRegion region, int left, int right, int top, int bottom) {
        this(region, 0, 0, left, right, top, bottom);
    }

    public Texture getTexture() {
        return texture;
    }

    // Writes position, depth and color of a quad; the texture coordinates of each vertex are left untouched.
    private void writeQuad(int idx, float x, float y, float width, float height, float color) {
        // Vertices go counter-clockwise from (x, y): bottom-left, bottom-right, top-right,
        // top-left. This matches the texture coordinate order written by appendRegion.
        float fx2 = x + width;
        float fy2 = y + height;
        float[] vertices = this.vertices;

        vertices[idx++] = x;
        vertices[idx++] = y;
        vertices[idx++] = mVertexZ;
        // idx stops on the color slot, then skips color, u and v to reach the next vertex's x.
        vertices[idx] = color;
        idx += 3;
        vertices[idx++] = fx2;
        vertices[idx++] = y;
        vertices[idx++] = mVertexZ;
        vertices[idx] = color;
        idx += 3;
        vertices[idx++] = fx2;
        vertices[idx++] = fy2;
        vertices[idx++] = mVertexZ;
        vertices[idx] = color;
        idx += 3;
        vertices[idx++] = x;
        vertices[idx++] = fy2;
        vertices[idx++] = mVertexZ;
        vertices[idx] = color;
    }

    @Override
    public void onRender(SpriteBatch spriteBatch) {
        if (mShaderProgram != null) {
            spriteBatch.setShader(mShaderProgram);
        }

        // Reads the batch's current blend factors so they can be put back after this draw.
        boolean isBlendDirty = false;
        int blendSrcFunc = spriteBatch.getBlendSrcFunc();
        int blendDstFunc = spriteBatch.getBlendDstFunc();

        if ((blendSrcFactor != blendSrcFunc) || (blendDstFactor != blendDstFunc)) {
            spriteBatch.setBlendFunction(blendSrcFactor, blendDstFactor);
            isBlendDirty = true;
        }

        if (dirty) {
            float width = getWidth();
            float height = getHeight();
            // Column edges sit at leftWidth and at width minus rightWidth, and row edges at
            // bottomHeight and at height minus topHeight. For example, width 100 with 10-pixel
            // side borders puts the center column at x 10 with width 80.
            float centerColumnX = leftWidth;
            float rightColumnX = width - rightWidth;
            float middleRowY = bottomHeight;
            float topRowY = height - topHeight;
            float c;
            if (premultipliedAlpha) {
                float alpha = mDisplayedColor.a;
                float r1 = mDisplayedColor.r * alpha;
                float g1 = mDisplayedColor.g * alpha;
                float b1 = mDisplayedColor.b * alpha;
                // Packs alpha, blue, green and red from the high byte to the low. For example,
                // color (1, 0.5, 0, 0.5) gives alpha 127, blue 0, green 63 and red 127.
                int intBits = (int) (255 * alpha) << 24 | (int) (255 * b1) << 16 | (int) (255 * g1) << 8
                        | (int) (255 * r1);
                c = NumberUtils.intToFloatColor(intBits);
            } else {
                c = mDisplayedColor.toFloatBits();
            }
            if (bottomLeftOffset != -1) {
                // Each present patch gets the same color and its cell of the grid, while its
                // texture coordinates stay as appendRegion wrote them.
                writeQuad(bottomLeftOffset, 0, 0, centerColumnX, middleRowY, c);
            }
            if (bottomCenterOffset != -1) {
                writeQuad(bottomCenterOffset, centerColumnX, 0, rightColumnX - centerColumnX, middleRowY, c);
            }
            if (bottomRightOffset != -1) {
                writeQuad(bottomRightOffset, rightColumnX, 0, width - rightColumnX, middleRowY, c);
            }
            if (middleLeftOffset != -1) {
                writeQuad(middleLeftOffset, 0, middleRowY, centerColumnX, topRowY - middleRowY, c);
            }
            if (middleCenterOffset != -1) {
                writeQuad(middleCenterOffset, centerColumnX, middleRowY, rightColumnX - centerColumnX, topRowY - middleRowY,
                        c);
            }
            if (middleRightOffset != -1) {
                writeQuad(middleRightOffset, rightColumnX, middleRowY, width - rightColumnX, topRowY - middleRowY, c);
            }
            if (topLeftOffset != -1) {
                writeQuad(topLeftOffset, 0, topRowY, centerColumnX, height - topRowY, c);
            }
            if (topCenterOffset != -1) {
                writeQuad(topCenterOffset, centerColumnX, topRowY, rightColumnX - centerColumnX, height - topRowY, c);
            }
            if (topRightOffset != -1) {
                writeQuad(topRightOffset, rightColumnX, topRowY, width - rightColumnX, height - topRowY, c);
            }
            dirty = false;
        }

        // Copies the whole array, which holds at most 216 floats, the size of the scratch buffer.
        System.arraycopy(vertices, 0, tempVertices, 0, vertices.length);

        // 5888 is GL_MODELVIEW
        float[] glMatrixVal = MatrixStack.getMatrix(5888).getValues();
        // Transforms x, y and z of vertexCount / 6 vertices in place, stepping six floats at a
        // time and leaving color and texture coordinates unchanged.
        Matrix4.mulVec(glMatrixVal, tempVertices, 0, vertexCount / 6, 6);

        // Passes vertexCount floats, so only the filled quads are drawn even when the vertex array
        // is longer.
        spriteBatch.draw(texture, tempVertices, 0, vertexCount);

        if (isBlendDirty) {
            spriteBatch.setBlendFunction(blendSrcFunc, blendDstFunc);
        }

        if (mShaderProgram != null) {
            // Resets the batch to no custom shader rather than putting back an earlier one.
            spriteBatch.setShader((ShaderProgram) null);
        }
    }

    @Override
    public Object copyWithZone(ObjectWrapper zone) {
        // When zone already holds a sprite, that sprite is filled in place. Otherwise a new one is
        // created and wrapped, so Node's copy receives the same object.
        NinePatchSprite sprite = null;
        if (zone != null && zone.value != null) {
            sprite = (NinePatchSprite) zone.value;
        } else {
            sprite = new NinePatchSprite();
            zone = new ObjectWrapper(sprite);
        }
        super.copyWithZone(zone);

        // The copy shares the texture, so it is retained below to balance the copy's own dispose.
        sprite.texture = this.texture;

        sprite.blendSrcFactor = blendSrcFactor;
        sprite.blendDstFactor = blendDstFactor;
        sprite.premultipliedAlpha = premultipliedAlpha;

        sprite.bottomLeftOffset = bottomLeftOffset;
        sprite.bottomCenterOffset = bottomCenterOffset;
        sprite.bottomRightOffset = bottomRightOffset;
        sprite.middleLeftOffset = middleLeftOffset;
        sprite.middleCenterOffset = middleCenterOffset;
        sprite.middleRightOffset = middleRightOffset;
        sprite.topLeftOffset = topLeftOffset;
        sprite.topCenterOffset = topCenterOffset;
        sprite.topRightOffset = topRightOffset;

        sprite.leftWidth = leftWidth;
        sprite.rightWidth = rightWidth;
        sprite.middleWidth = middleWidth;
        sprite.middleHeight = middleHeight;
        sprite.topHeight = topHeight;
        sprite.bottomHeight = bottomHeight;

        sprite.vertexCount = vertexCount;
        // Copies only the source's length into the copy's array. The dirty flag is not copied, so
        // a newly created copy starts dirty.
        System.arraycopy(vertices, 0, sprite.vertices, 0, vertices.length);
        if (this.texture instanceof ManagedTexture) {
            ((ManagedTexture) this.texture).retain();
        }

        return sprite;
    }

    @Override
    public void dispose() {
        // Releases the reference taken in the constructor or in copyWithZone.
        if (texture != null) {
            if (texture instanceof ManagedTexture) {
                ((ManagedTexture) texture).release();
            }
            texture = null;
        }
        vertices = null;

        super.dispose();
    }

    @Override
    public void setColor(float r, float g, float b, float alpha) {
        super.setColor(r, g, b, alpha);

        // Any color change alters the packed vertex color, so the quads are rewritten on the next
        // render.
        dirty = true;
    }

    @Override
    protected void updateDisplayedColor(Color parentColor) {
        super.updateDisplayedColor(parentColor);

        // The parent color feeds mDisplayedColor, which onRender packs into every quad.
        dirty = true;
    }

    @Override
    protected void updateDisplayedOpacity(float parentOpacity) {
        super.updateDisplayedOpacity(parentOpacity);

        // Opacity feeds the displayed alpha and, when premultipliedAlpha is set, the scaled r, g
        // and b too.
        dirty = true;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // A new width or height moves the column and row edges computed in onRender.
        dirty = true;
    }

    /**
     * Only stores the factors; onRender applies them around its draw and restores the batch's own
     * afterwards.
     */
    public void setBlendFunction(int srcFunc, int dstFunc) {
        if ((srcFunc != blendSrcFactor) || (dstFunc != blendDstFactor)) {
            blendSrcFactor = srcFunc;
            blendDstFactor = dstFunc;
        }
    }

    // Appends the color and texture coordinates of a region's quad and returns the offset of its first vertex.
    private int appendRegion(TextureRegion region, float color) {
        // The first region fixes the texture, and a later region from another texture throws.
        if (texture == null) {
            texture = region.getTexture();
        } else if (texture != region.getTexture()) {
            throw new UIException("All regions must be from the same texture.");
        }

        float minU = region.getU();
        float minV = region.getV();
        float maxU = region.getU2();
        float maxV = region.getV2();

        float[] vertices = this.vertices;

        // Skips x, y and z, which writeQuad fills later. The vertices get (u, v2), (u2, v2), (u2,
        // v), (u, v), so the region's bottom edge maps to the quad's lower y.
        vertexCount += 3;
        vertices[vertexCount++] = color;
        vertices[vertexCount++] = minU;
        vertices[vertexCount] = maxV;
        vertexCount += 4;
        vertices[vertexCount++] = color;
        vertices[vertexCount++] = maxU;
        vertices[vertexCount] = maxV;
        vertexCount += 4;
        vertices[vertexCount++] = color;
        vertices[vertexCount++] = maxU;
        vertices[vertexCount] = minV;
        vertexCount += 4;
        vertices[vertexCount++] = color;
        vertices[vertexCount++] = minU;
        vertices[vertexCount++] = minV;

        // vertexCount is now 24 past the quad's start, so this is the start offset.
        return vertexCount - 24;
    }

    private void layoutPatches(TextureRegion[] patches) {
        // White for now, because onRender overwrites the color of every quad while dirty.
        float color = Color.WHITE.toFloatBits();

        // The image's bottom row, patches 6 to 8, is appended first and drawn at local y 0. Widths
        // and heights are maxima over each column or row.
        if (patches[6] != null) {
            bottomLeftOffset = appendRegion(patches[6], color);
            leftWidth = patches[6].getRegionWidth();
            bottomHeight = patches[6].getRegionHeight();
        }

        if (patches[7] != null) {
            bottomCenterOffset = appendRegion(patches[7], color);
            middleWidth = Math.max(middleWidth, patches[7].getRegionWidth());
            bottomHeight = Math.max(bottomHeight, patches[7].getRegionHeight());
        }

        if (patches[8] != null) {
            bottomRightOffset = appendRegion(patches[8], color);
            rightWidth = Math.max(rightWidth, patches[8].getRegionWidth());
            bottomHeight = Math.max(bottomHeight, patches[8].getRegionHeight());
        }

        if (patches[3] != null) {
            middleLeftOffset = appendRegion(patches[3], color);
            leftWidth = Math.max(leftWidth, patches[3].getRegionWidth());
            middleHeight = Math.max(middleHeight, patches[3].getRegionHeight());
        }

        if (patches[4] != null) {
            middleCenterOffset = appendRegion(patches[4], color);
            middleWidth = Math.max(middleWidth, patches[4].getRegionWidth());
            middleHeight = Math.max(middleHeight, patches[4].getRegionHeight());
        }

        if (patches[5] != null) {
            middleRightOffset = appendRegion(patches[5], color);
            rightWidth = Math.max(rightWidth, patches[5].getRegionWidth());
            middleHeight = Math.max(middleHeight, patches[5].getRegionHeight());
        }

        if (patches[0] != null) {
            topLeftOffset = appendRegion(patches[0], color);
            leftWidth = Math.max(leftWidth, patches[0].getRegionWidth());
            topHeight = Math.max(topHeight, patches[0].getRegionHeight());
        }

        if (patches[1] != null) {
            topCenterOffset = appendRegion(patches[1], color);
            middleWidth = Math.max(middleWidth, patches[1].getRegionWidth());
            topHeight = Math.max(topHeight, patches[1].getRegionHeight());
        }

        if (patches[2] != null) {
            topRightOffset = appendRegion(patches[2], color);
            rightWidth = Math.max(rightWidth, patches[2].getRegionWidth());
            topHeight = Math.max(topHeight, patches[2].getRegionHeight());
        }

        // For example, a single middle row of three patches leaves vertexCount at 72. The array is
        // then cut to 72 floats, and onRender copies only those.
        if (vertexCount < vertices.length) {
            float[] newVertices = new float[vertexCount];
            System.arraycopy(vertices, 0, newVertices, 0, vertexCount);
            vertices = newVertices;
        }
    }
}
