/*
 * The has-flags record whether a setter ran, so a subclass can tell an explicit zero from an unset
 * value.
 */
package com.milarix.uiengine.interpolator;

/**
 * elastic(弹性)方式，振幅amplitude与周期period未设置时使用各曲线的默认值
 */
public abstract class ElasticBase implements Interpolator {

	protected float amplitude;
	protected float period;
	protected boolean hasAmplitude;
	protected boolean hasPeriod;

	public void setAmplitude(float v) {
		amplitude = v;
		hasAmplitude = true;
	}

	public void setPeriod(float v) {
		period = v;
		hasPeriod = true;
	}
}
