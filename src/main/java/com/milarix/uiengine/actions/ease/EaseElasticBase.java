/*
 * Holds the oscillation period shared by the elastic ease actions. initWithPeriod stores it only
 * after the inner action is wrapped successfully, and setPeriod can change it later, which affects
 * the following updates.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.ProxyAction;

/**
 * 弹性（elastic）缓动的基类，在执行过程中实现震荡效果
 */
public class EaseElasticBase extends ProxyAction {
	protected float period;

	public final void setPeriod(float period) {
		this.period = period;
	}

	protected boolean initWithPeriod(IntervalAction action, float period) {
		boolean bret = false;

		if (super.initWithAction(action)) {
			this.period = period;
			bret = true;
		}
		return bret;
	}
}
