package com.milarix.uiengine.math;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * 仿射变换类
 * 
 */
public final class AffineTransform
{
	/**
	 * DEFAULT is a separate instance from IDENTITY, even though both start with the same values.
	 */
	public static final AffineTransform IDENTITY = AffineTransform.identity();
	public static final AffineTransform DEFAULT = AffineTransform.identity();

	public AffineTransform()
	{
		set(1, 0, 0, 1, 0, 0);
	}

	/**
	 * Set the values of the AffineTransform to the parameters.
	 * 
	 * @param pScaleX the x scale factor
	 * @param pSkewY the x skew factor
	 * @param pSkewX the y skew factor
	 * @param pScaleY the y scale factor
	 * @param pTranslateX the x translation factor
	 * @param pTranslateY the y translation factor
	 */

	public void set(float pScaleX, float pSkewY, float pSkewX, float pScaleY, float pTranslateX, float pTranslateY)
	{

		this.scaleX = pScaleX;
		this.skewY = pSkewY;
		this.skewX = pSkewX;
		this.scaleY = pScaleY;
		this.translateX = pTranslateX;
		this.translateY = pTranslateY;
	}

	/**
	 * Set the AffineTransform to the values from another affine transform
	 * 
	 * <p>
	 * A NullPointerException will be thrown if the transfrom param is null.
	 * </p>
	 * 
	 * @param transfrom the AffineTransform from which to draw values
	 */
	public void set(AffineTransform transfrom)
	{
		this.scaleX = transfrom.scaleX;
		this.skewY = transfrom.skewY;
		this.skewX = transfrom.skewX;
		this.scaleY = transfrom.scaleY;
		this.translateX = transfrom.translateX;
		this.translateY = transfrom.translateY;

	}

	/**
	 * Create an affine transformation with the given values.
	 * 
	 * @param scaleX the x scale factor
	 * @param skewY the x skew factor
	 * @param skewX the y skew factor
	 * @param scaleY the y scale factor
	 * @param translateX the x translation factor
	 * @param translateY the y translation factor
	 * @return the transform
	 */
	public static AffineTransform of(float scaleX, float skewY, float skewX, float scaleY,
	        float translateX, float translateY)
	{
		AffineTransform ret = new AffineTransform();
		ret.scaleX = scaleX;
		ret.skewY = skewY;
		ret.skewX = skewX;
		ret.scaleY = scaleY;
		ret.translateX = translateX;
		ret.translateY = translateY;
		return ret;
	}

	/**
	 * Create a transformation that does not affect anything
	 * <p>
	 * Create an affine transform with the following values: 1, 0, 0, 1, 0, 0
	 * </p>
	 * 
	 * @return the identity affine transform
	 */
	public static AffineTransform identity()
	{
		AffineTransform at = AffineTransform.of(1, 0, 0, 1, 0, 0);
		return at;
	}

	/**
	 * Append a translation to the affine transform.
	 * 
	 * @param tx the amount of translation along the x-axis 沿X轴偏移
	 * @param ty the amount of translation along the y-axis 沿Y轴偏移
	 */
	public void translate(float tx, float ty)
	{
		// The offset is given in local space, so it passes through the scale and skew before being
		// added. With scaleX 2 and no skew, translate(3, 0) raises translateX by 6.
		float x = translateX + scaleX * tx + skewX * ty;
		float y = translateY + skewY * tx + scaleY * ty;
		translateX = x;
		translateY = y;
	}

	/**
	 * Concatenate the given affine transform onto this one.
	 * 
	 * @param transform
	 */
	public void concatenate(AffineTransform transform)
	{
		// The result maps a point through this transform first and then through the given one.
		// With this a move by (5, 0) and the argument a scale by 2, translateX becomes 10.
		float nscaleX = this.scaleX * transform.scaleX + this.skewY * transform.skewX;
		float nskewY = this.scaleX * transform.skewY + this.skewY * transform.scaleY;

		float nskewX = this.skewX * transform.scaleX + this.scaleY * transform.skewX;
		float nscaleY = this.skewX * transform.skewY + this.scaleY * transform.scaleY;

		float ntranslateX = this.translateX * transform.scaleX + this.translateY * transform.skewX + transform.translateX;
		float ntranslateY = this.translateX * transform.skewY + this.translateY * transform.scaleY + transform.translateY;

		// All new values are computed into locals before any field is written, because each
		// formula reads the original fields. This also keeps concatenate(this) correct.
		this.scaleX = nscaleX;
		this.skewY = nskewY;
		this.skewX = nskewX;
		this.scaleY = nscaleY;
		this.translateX = ntranslateX;
		this.translateY = ntranslateY;
	}

	/**
	 * Inverts this transform in place.
	 */
	public void invert()
	{
		// This is one over the determinant. When the determinant is zero (for example scaleX is 0
		// with no skew), float division gives infinity and the fields become infinite or NaN; no
		// exception is thrown. For a scale of (2, 4) it is 1/8, so the new scaleX is 0.5.
		float is = 1 / (scaleX * scaleY - skewY * skewX);

		float nscaleX = is * scaleY;
		float nskewY = -is * skewY;
		float nskewX = -is * skewX;
		float nscaleY = is * scaleX;
		float ntranslateX = is * (skewX * translateY - scaleY * translateX);
		float ntranslateY = is * (skewY * translateX - scaleX * translateY);

		// Fields are assigned only after every new value is computed, for the same reason as in
		// concatenate.
		this.scaleX = nscaleX;
		this.skewY = nskewY;
		this.skewX = nskewX;
		this.scaleY = nscaleY;
		this.translateX = ntranslateX;
		this.translateY = ntranslateY;
	}

	/**
	 * Transforms a position.
	 * 
	 * <h2>Implementation Notes</h2>
	 * 
	 * <p>
	 * We compute transform as:
	 * 
	 * <pre>
	 * [ scaleX * x + skewX * y + translateX,
	 *   skewY * x + scaleY * y + translateY ]
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param x the x coordinate of the given point
	 * @param y the y coordinate of the given point
	 * @return The transformed point
	 */
	public float[] transformPoint(float x, float y)
	{
		// The products are summed in double and cast back to float once, which keeps rounding in
		// float to a single step.
		float[] buffer = new float[] { (float) ((double) scaleX * x + (double) skewX * y + translateX), (float) ((double) skewY * x + (double) scaleY * y + translateY) };
		return buffer;
	}

	/**
	 * Transforms a position in-place.
	 * 
	 * @param xy
	 */
	public void transformInPlace(float[] xy)
	{
		// Both outputs are computed before either slot is written, since each one reads xy[0] and
		// xy[1].
		float x = (float) ((double) scaleX * xy[0] + (double) skewX * xy[1] + translateX);
		float y = (float) ((double) skewY * xy[0] + (double) scaleY * xy[1] + translateY);

		xy[0] = x;
		xy[1] = y;
	}

	/**
	 * Transforms a vector in-place, including the translation components.
	 */
	public void transformVector(Vector2 vec)
	{
		float x = (float) ((double) scaleX * vec.x + (double) skewX * vec.y + translateX);
		float y = (float) ((double) skewY * vec.x + (double) scaleY * vec.y + translateY);

		vec.x = x;
		vec.y = y;
	}

	/**
	 * 对矩形数据进行仿射变换
	 * 
	 * @param rect
	 */
	public void transformRect(Rectangle rect)
	{
		// All four corners are transformed and their axis-aligned bounds are taken. Under rotation
		// or skew the box is therefore larger than the transformed shape.
		float top = rect.getY();
		float left = rect.getX();
		float right = left + rect.getWidth();
		float bottom = top + rect.getHeight();

		float[] topLeft = this.transformPoint(left, top);
		float[] topRight = this.transformPoint(right, top);
		float[] bottomLeft = this.transformPoint(left, bottom);
		float[] bottomRight = this.transformPoint(right, bottom);

		// 得到仿射变换后，y轴向下的数据
		float minX = Math.min(Math.min(topLeft[0], topRight[0]), Math.min(bottomLeft[0], bottomRight[0]));
		float maxX = Math.max(Math.max(topLeft[0], topRight[0]), Math.max(bottomLeft[0], bottomRight[0]));
		float minY = Math.min(Math.min(topLeft[1], topRight[1]), Math.min(bottomLeft[1], bottomRight[1]));
		float maxY = Math.max(Math.max(topLeft[1], topRight[1]), Math.max(bottomLeft[1], bottomRight[1]));

		rect.x = minX;
		rect.y = minY;
		rect.width = maxX - minX;
		rect.height = maxY - minY;

	}

	/**
	 * Writes this transform into a column-major 4x4 matrix array.
	 * 
	 * @param m the array that receives the matrix values.
	 */
	public void toMatrix4(float[] m)
	{
		// The array is column-major with at least 16 entries, and column j sits at m[4j..4j+3].
		// That puts skewX at m[4] and the translation at m[12] and m[13]. z passes through
		// unchanged because m[10] is 1 and the other z terms are 0.
		m[2] = m[3] = m[6] = m[7] = m[8] = m[9] = m[11] = m[14] = 0.0f;
		m[10] = m[15] = 1.0f;

		m[0] = this.scaleX;
		m[4] = this.skewX;
		m[12] = this.translateX;
		m[1] = this.skewY;
		m[5] = this.scaleY;
		m[13] = this.translateY;
	}

	/**
	 * The x scale factor
	 */
	private float scaleX;

	/**
	 * The x skew factor
	 */
	private float skewY;

	/**
	 * The y skew factor
	 */
	private float skewX;

	/**
	 * The y scale factor
	 */
	private float scaleY;

	/**
	 * The x translation factor
	 */
	private float translateX;

	/**
	 * The y translation factor
	 */
	private float translateY;
}
