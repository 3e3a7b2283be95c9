/*
 * Base for back easing. initWithTension wraps the given action through initWithAction and stores
 * the tension only when that wrap succeeds, returning whether it did.
 */
package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.ProxyAction;

/**
 * 回弹（back）缓动的基类，保存动画的张力参数
 */
public class EaseBackBase extends ProxyAction {
	protected static float DEFAULT_TENSION = 1.70158f;

	protected float tension;

	protected boolean initWithTension(IntervalAction action, float tension) {
		boolean bRet = false;
		if (initWithAction(action)) {
			this.tension = tension;
			bRet = true;
		}
		return bRet;
	}
}
