package com.milarix.uiengine.math;

import com.badlogic.gdx.math.Vector2;

/**
 * 贝塞尔曲线及插值算法
 * 
 */
public final class Bezier 
{
	/**
	 * 贝塞尔曲线关键点数据结构
	 * 
	 */
	public static class BezierPoints
	{
		/**
		 * 起点
		 */
		public final Vector2 point1 = new Vector2();
		/**
		 * 中间控制点
		 */
		public final Vector2 point2 = new Vector2();
		/**
		 * 终点
		 */
		public final Vector2 point3 = new Vector2();
	}

	/**
	 * Cubic Bezier，三次贝塞尔曲线插值算法
	 * 
	 * <br>值域为0到1，为0时取起点，为1时取终点
	 * @param p0 起点
	 * @param p1 第一个控制点
	 * @param p2 第二个控制点
	 * @param p3 终点
	 * @param value
	 * @return
	 */
	public static float cubicBezier(float p0, float p1, float p2, float p3, float value)
	{
		// This is the Bernstein form (1-t)^3 p0 + 3t(1-t)^2 p1 + 3t^2(1-t) p2 + t^3 p3, and value
		// is not clamped. With p = 0, 0, 1, 1 and value 0.5 the result is 0.375 + 0.125 = 0.5.
		return (float)(Math.pow(1 - value, 3) * p0 + 3 * value * Math.pow(1 - value, 2) * p1 + Math.pow(value, 2) * 3 * (1 - value) * p2 + Math.pow(value, 3) *p3);
	}
}
