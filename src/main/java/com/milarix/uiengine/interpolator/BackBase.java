/*
 * Shared base for the back curves: holds a per-instance tension, copied from the static default
 * when an instance is made.
 */
package com.milarix.uiengine.interpolator;

/**
 * back(回推)方式，in||out，张力tension(默认为1.70158)决定越过目标量的幅度
 */
public abstract class BackBase implements Interpolator {

	/**
	 * Changing this only affects instances created afterwards, because each instance copies it
	 * into tension when it is made.
	 */
	public static float defaultTension = 1.70158f;
	protected float tension = defaultTension;
	
	public void setTension(float v) {
		tension = v;
	}
	
}
