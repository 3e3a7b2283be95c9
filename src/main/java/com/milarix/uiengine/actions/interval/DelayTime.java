/*
 * Interval action that changes nothing on the node and only occupies time; its copy and its
 * reverse are both a new delay of the same duration.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;

/**
 * 暂停指定时间
 */
public class DelayTime extends IntervalAction {

	/**
	 * 暂停指定时间
	 *
	 * @param duration 指定的时间
	 * @return DelayTime object
	 */
	public static DelayTime create(float duration) {
		DelayTime action = obtain(DelayTime.class);
		action.initWithDuration(duration);
		return action;
	}

	@Override
	public Action copy() {
		return DelayTime.create(duration);
	}

	@Override
	public Action reverse2() {
		return DelayTime.create(duration);
	}

}
