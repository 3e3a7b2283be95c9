/*
 * Value holder filled only by the constructor. BarrelAction.applyConfig reads its alpha flag and
 * bounds, material, rock and zoom; name is stored without an accessor.
 */
package com.milarix.uiengine.barrels;

public class BarrelConfig {
	private String name;
	private int id;
	private boolean alpha;
	
	private float alphaMax = 1.0f;
	private float alphaMin = 0.0f;
	private boolean material = true;
	private boolean rock = true;
	private boolean zoom;
	/**
	 * dynamic barrel的interpolator
	 */
	private int interpolatorId;

	/**
	 * alphamax comes before alphamin; both overwrite the field defaults.
	 */
	public BarrelConfig(String name, int id, boolean alpha,
			float alphamax, float alphamin,
			boolean material, boolean rock, boolean zoom, int interpolatorid) {
		this.name = name;
		this.id = id;
		this.alpha = alpha;
		this.material = material;
		this.rock = rock;
		this.zoom = zoom;
		
		this.alphaMax = alphamax;
		this.alphaMin = alphamin;
		this.interpolatorId = interpolatorid;
	}

	public boolean getAlpha() {
		return alpha;
	}

	public boolean getMaterial() {
		return material;
	}

	public boolean getRock() {
		return rock;
	}
	
	public boolean getZoom() {
		return zoom;
	}

	public int getId() {
		return id;

	}
	
	public int getInterpolatorId() {
		return interpolatorId;
	}
	public float getAlphaMax() {
		return alphaMax;
	}
	public float getAlphaMin() {
		return alphaMin;
	}
}
