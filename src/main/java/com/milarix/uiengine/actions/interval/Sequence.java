/*
 * Runs a list of actions one after another on a single target. Each TweenAction gets an equal
 * share of normalized time, and its duration counts toward the sequence's duration. A CallFunc
 * that follows a tween is started, updated and stopped at once when that tween finishes. The
 * sequence holds a reference on every child, which dispose releases.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.base.TweenAction;
import com.milarix.uiengine.actions.instant.CallFunc;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIException;

/**
 * 顺序执行一组动作
 */
public class Sequence extends IntervalAction {

	private Array<Action> actions = null; // 存储多个动作基类实例
	private float unitDuration; // 单个动作的规范化时间，用于计算在哪个动作中
	private float elapsed3 = 0; // 动作执行的总时间
	private int currentIndex = 0; // 当前正在执行的动作索引
	private boolean restart; // 多个动作组成的序列第一次运行时，初始化一些基本量
	private int lastIntervalIndex = 0; // 最后一个TweenAction的索引
	private int intervalCount = 0; // TweenAction的个数

	/**
	 * 顺序执行一组动作
	 *
	 * @param arrayOfActions 一组动作的数组
	 * @return Sequence object
	 */
	public static Sequence create(Array<? extends Action> arrayOfActions) {
		if (arrayOfActions == null) {
			throw new UIException("arrayOfActions must be non-nil.");
		}
		Sequence action = obtain(Sequence.class);
		int count = arrayOfActions.size; // 动作的个数
		// An empty array leaves actions unset.
		if (count > 0) {
			action.initWithActions(arrayOfActions);
		}
		return action;
	}

	@Override
	public void dispose() {
		if (actions != null) {
			for (Action action : actions) {
				action.release();
			}
			actions.clear();
			actions = null;

		}
		currentIndex = 0;
		lastIntervalIndex = 0;
		intervalCount = 0;
		super.dispose();
	}

	@Override
	protected void returnToPool() {
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
	}

	@Override
	public void stop() {
		// 当调用stop时，可能某个动作没有运行完成，需要调用这个动作的stop方法，自动停止这个动作
		if (currentIndex != -1) {
			actions.get(currentIndex).stop();
		}
		super.stop();
	}

	@Override
	public void update(float time) {
		// 这里记录的时间是从最开始执行动作序列所花费的实际执行总时间
		if (!restart) {
			elapsed3 += UIStage.getInstance().getDeltaTime();
		} else {
			// 序列第一次执行时初始化
			restart = false;
			elapsed3 = 0;
			currentIndex = 0;
		}
		// 根据规范化时间计算当前时间所在的动作
		int tempIndex = (int) Math.floor(time / unitDuration);
		Action curAction = actions.get(currentIndex);
		// Zero elapsed time normally marks the first update after initWithActions, when the
		// current child has not yet been started.
		if (elapsed3 == 0.0f) {
			// 第一帧，启动当前动作
			actions.get(currentIndex).startWithTarget(currentTarget);
		} else if (currentIndex == tempIndex * 2 || currentIndex == lastIntervalIndex) {
			// 最后一个TweenAction超时后结束序列
			if (currentIndex == lastIntervalIndex && elapsed3 > duration) {
				// Once the real elapsed time passes the duration in the last tween, that tween is
				// finished and the index becomes -1, which stop reads as nothing left to stop.
				runNextAction();
				currentIndex = -1;
			} else {
				// Maps the sequence time to the child's local time. With 3 tweens and currentIndex
				// 2 (slot 1), time 0.5 gives (0.5 - 0.333) / 0.333 = 0.5.
				float new_t = (time - (currentIndex / 2 - 0) * unitDuration) / unitDuration;
				if (new_t == 1.00000) {
					// A child is never updated to exactly 1 here; its final update comes from
					// runNextAction.
					new_t = 0.99999f;
				}
				curAction.update(new_t);
			}
		} else {
			// 跳到当前时间对应的动作
			while (currentIndex < tempIndex * 2) {
				runNextAction();
			}
		}
	}

	/**
	 * Finishes the current tween with a final update and stop, runs a directly following CallFunc
	 * in one go, and starts the next action. A non-tween current action is returned untouched and
	 * the index does not move.
	 */
	private Action runNextAction() {
		Action curAction = null;
		if (currentIndex >= actions.size) {
			return null;
		}
		curAction = actions.get(currentIndex);
		if (curAction instanceof TweenAction) {
			curAction.update(1.0f);
			curAction.stop();
			currentIndex++;
			curAction = actions.get(currentIndex);
			if (curAction instanceof CallFunc) {
				curAction.startWithTarget(currentTarget);
				curAction.update(0.0f);
				curAction.stop();
				currentIndex++;
				if (currentIndex >= actions.size) {
					return curAction;
				}
				curAction = actions.get(currentIndex);
			}
			curAction.startWithTarget(currentTarget);
		}
		return curAction;
	}

	/**
	 * 从一组动作中获得动作的数量
	 *
	 * @param arrayOfActions 一组动作的数组
	 */
	private void initWithActions(Array<? extends Action> arrayOfActions) {
		actions = new Array<Action>(arrayOfActions.size);
		Action action = null;
		float totalDuration = 0;
		int num = 0;
		for (Action element : arrayOfActions) {
			action = element;
			action.addRef();
			actions.add(action);
			if (action instanceof TweenAction) {
				totalDuration += action.getDuration();
				lastIntervalIndex = num;
				intervalCount++;
			}
			num++;
		}
		restart = true;
		duration = totalDuration;
		// Example: two tweens give each a slot of 0.5.
		unitDuration = 1.0f / intervalCount;
	}
}
