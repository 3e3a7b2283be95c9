/*
 * Base for rate-driven easing. initWithRate stores the exponent only after initWithAction
 * succeeds, and subclasses raise time to that rate in their update methods.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.ProxyAction;

/**
 * 按速率执行传入Action的缓动基类
 */
public class EaseRateBase extends ProxyAction {

	protected float rate;

	protected boolean initWithRate(IntervalAction action, float rate) {
		boolean bRet = false;

		if (super.initWithAction(action)) {
			this.rate = rate;
			bRet = true;
		}

		return bRet;
	}
}
