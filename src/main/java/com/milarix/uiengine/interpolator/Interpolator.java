package com.milarix.uiengine.interpolator;

/**
 * Maps a time fraction, normally 0 to 1, to a progress fraction; curves in this package give 0 at
 * 0 and 1 at 1 but may leave that range in between.
 */
public interface Interpolator {
	/**
	 * 计算百分比
	 * @param input 当前时间进度百分比
	 * @return float 返回当前属性占总属性的百分比
	 */
	public float interpolate(float input);
}
