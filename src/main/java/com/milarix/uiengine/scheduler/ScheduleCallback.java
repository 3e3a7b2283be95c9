package com.milarix.uiengine.scheduler;

/**
 * 定时器回调函数接口
 */
public interface ScheduleCallback {
	/**
	 * 定时器更新的回调函数
	 * @param target 回调的目标
	 * @param dt 间隔
	 */
	void onTick(Object target, float dt);
}
