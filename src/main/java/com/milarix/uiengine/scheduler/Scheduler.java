/*
 * Runs per-target timers. schedule groups ScheduleTimer objects under a TargetEntry keyed by
 * target, and update, called per frame, ticks every timer of each unpaused entry with dt scaled by
 * timeScale. A timer whose target is a Node ticks only while that node is visible from the root,
 * and any such visible target triggers a render request. Callbacks may remove timers mid-loop, so
 * the current entry and timer are tracked, and an emptied current entry is removed only after its
 * loop ends.
 */
package com.milarix.uiengine.scheduler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调管理器
 */
public class Scheduler implements Disposable{
	/** 日志 TAG */
	private static final String TAG = Scheduler.class.getSimpleName();
	
	/** Scheduler是否被销毁 */
	private boolean disposed;
	/** 是否一个target的所有定时器被删除了 */ 
	private boolean entryRemoved;
	/** 定时器数组 */ 
    private final ConcurrentHashMap<Object, TargetEntry> targets;
    /** 当前的实体对象 */ 
    private TargetEntry currentEntry;
	/** 时间缩放因子 */
	private float timeScale;
	
	/**
	 * 构造函数
	 */
	public Scheduler() {
		super();
		
		timeScale = 1f;
		
		// A concurrent map lets unschedule calls made from callbacks remove entries while update
		// walks its iterator, without a ConcurrentModificationException.
		targets = new ConcurrentHashMap<Object, Scheduler.TargetEntry>();
	}
	
	/**
	 * 判断是否已有任务
	 * @param target 目标
	 * @param task 任务
	 * @return 该任务是否已被添加到目标上
	 */
	public boolean isScheduled(Object target, ScheduleCallback task) {
        boolean result = false;
        if(target != null && task != null) {
            TargetEntry tintryIntry = (TargetEntry)this.targets.get(target);
            if (tintryIntry != null && tintryIntry.timers != null) {
                for (ScheduleTimer timer : tintryIntry.timers) {
                    // Callbacks match by identity, not equals.
                    if (timer.callback == task) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
	
	/*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		StringBuilder debugDesc = new StringBuilder(TAG);
		
		debugDesc.append("\nTime scale : " + timeScale);
		
		Iterator<Map.Entry<Object, TargetEntry>> iter = targets.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, TargetEntry> element = iter.next();
			TargetEntry entry = element.getValue();
			debugDesc.append("\nTarget is " + element.getKey() + (entry.paused ? " is paused" : " is running"));
			for (ScheduleTimer item : entry.timers) {
				debugDesc.append("\nTimer elapsed: " + item.elapsed + " runForever: " + item.runForever 
						+ " timesExecuted: " + item.timesExecuted + " repeat: " + item.repeat + " interval: " + item.interval);
			}
		}
		
		return debugDesc.toString();
	}
	
    /*
     * (non-Javadoc)
     * @see com.badlogic.gdx.utils.Disposable#dispose()
     */
	@Override
	public void dispose() {
		// The disposed flag makes later dispose calls do nothing.
		if (!disposed) {
			this.unscheduleAll();
			
			this.disposed = true;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// 定时器

	/**
	 * 添加定时器任务
	 * @param task 定时器任务
	 * @param target 目标
	 * @param interval 间隔
	 * @param repeat 重复次数
	 * @param delay 延迟
	 * @param paused 是否暂停
	 */
	public void schedule(ScheduleCallback task, Object target, float interval, int repeat, float delay, boolean paused) {
        //断言检查，保证参数的正确性
        if(task == null) {
            throw new UIException("Argument task must be non-NULL");
        } else if(target == null) {
            throw new UIException("Argument target must be non-NULL");
        } else if(interval < 0f) {
        	throw new UIException("Argument interval must be positive");
        }
        
        // An entry's paused state is fixed when it is created; scheduling again on the same target
        // with a different paused value throws.
        TargetEntry entry = this.targets.get(target);
        if(entry == null) {
            entry = new TargetEntry();
            entry.target = target;
            entry.paused = paused;
            this.targets.put(target, entry);
        }else if(entry.paused != paused) {
            throw new UIException("");
        }

        if(entry.timers == null) {//第一次为entry新增定时器
            entry.timers = new ArrayList(4);
        } else {//如果该定时器已经被添加过，这里将更新它的参数
            int i = 0;
            for(int size = entry.timers.size(); i < size; ++i) {
                ScheduleTimer timer = (ScheduleTimer)entry.timers.get(i);
                // A callback already scheduled on this target only has its interval updated;
                // repeat, delay and elapsed time are left unchanged.
                if(task == timer.callback) {
                	Gdx.app.debug(TAG, "Task already scheduled, updating interval from: " + timer.interval + " to " + interval);
                	
                    timer.interval = interval;
                    return;
                }
            }
        }

        ScheduleTimer timer1 = new ScheduleTimer();
        timer1.initWithTarget(target, task, interval, repeat, delay);//初始化一个定时器
        entry.timers.add(timer1);//添加该定时器
	}
	
	/**
	 * 移除定时器任务
	 * @param task 定时器任务
	 * @param target 目标
	 */
	public void unschedule(ScheduleCallback task, Object target) {
        if(task != null && target != null) {
            TargetEntry entry = this.targets.get(target);
            if(entry == null) {
                return;
            }
            
            for(int timerSize = entry.timers.size(), i = 0; i < timerSize; ++i) {
                ScheduleTimer timer = (ScheduleTimer)entry.timers.get(i);
                if(task == timer.callback) {
                    // Flags that the timer now running inside update was removed, which update
                    // logs after the tick.
                    if(timer == entry.currentTimer && !entry.currentSalvaged) {
                        entry.currentSalvaged = true;
                    }

                    entry.timers.remove(i);//移除该定时器
                    // Stepping timerIndex back keeps update from skipping a timer. If the running
                    // timer at index 2 is removed, the index drops to 1, and update's increment
                    // brings it back to 2, which now holds the following timer.
                    if(entry.timerIndex >= i) {//当前遍历索引不小于被移除的定时器的索引
                        --entry.timerIndex;//索引前移一位
                    }

                    if(entry.timers.size() == 0) {//该实体下没有定时器了，正在遍历时延后到update中移除
                        // The entry currently being iterated is only flagged here; update removes
                        // it after its timer loop.
                        if(this.currentEntry == entry) {
                            this.entryRemoved = true;
                        } else {
                            this.removeEntry(entry);
                        }
                    }

                    return;
                }
            }
        }

    }

	/**
	 * 移除实体下的所有定时器
	 * @param target 目标
	 */
	public void unscheduleAllForTarget(Object target) {
		if (target != null) {
			TargetEntry entry = targets.get(target);
			if (entry != null) {
				if (entry.currentTimer != null && !entry.currentSalvaged) {
					entry.currentSalvaged = true;
				}
				
				// If update is iterating this entry, clearing the list ends its timer loop,
				// because the size check then fails.
				entry.timers.clear();
	        
				if (currentEntry == entry) {
					entryRemoved = true;
				} else {
					removeEntry(entry);
				}
			}
		}
    }
	
	/**
	 * 移除所有的定时器
	 */
	public void unscheduleAll() {
		Iterator<Map.Entry<Object, TargetEntry>> iter = targets.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, TargetEntry> element = iter.next();
			// Goes through unscheduleAllForTarget, so an entry that update is iterating is
			// deferred rather than removed at once.
			unscheduleAllForTarget(element.getKey());
		}
    }

	public void pauseTarget(Object target) {
        if(target != null) {
        	TargetEntry entry = this.targets.get(target);
            if(entry != null) {
                // update skips a paused entry entirely, so its timers' elapsed time does not grow
                // meanwhile.
                entry.paused = true;
            }
        }
	}

	public void resumeTarget(Object target) {
		if (target != null) {
			TargetEntry entry = targets.get(target);
            if(entry != null) {
                entry.paused = false;
            }
		}
	}

	/**
	 * 定时器任务实体
	 */
	class TargetEntry {
		/** 定时器列表 */
		ArrayList<ScheduleTimer> timers;
		/** 定时器目标对象 */ 
		Object target;
		/** 定时器索引 */ 
		int timerIndex;
		/** 当前的定时器 */
		ScheduleTimer currentTimer;
		/** 当前定时器是否被挽救 */
		boolean currentSalvaged;
		/** 是否暂停 true 暂停 false 不暂停 */
		boolean paused;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Update
	
	/**
	 * 更新所有未暂停目标的定时器
	 * @param dt 距上一帧的时间
	 */
	public void update(float dt) {
		boolean visible = false;
		
		// dt is scaled before any timer sees it; with timeScale 0.5, a 0.032-second frame advances
		// each timer by 0.016.
		if (timeScale != 1.0f) {
			dt *= timeScale;
		}
		
		Iterator<Map.Entry<Object, TargetEntry>> iter = targets.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, TargetEntry> element = iter.next();
			
			currentEntry = element.getValue();
            entryRemoved = false;

            if (!currentEntry.paused && currentEntry.timers != null) {//如果实体保持暂时，所有该实体下的定时器都将暂停
                // The loop rereads timerIndex and size on each pass, so removals made by a
                // callback are taken into account.
                currentEntry.timerIndex = 0;
                while (currentEntry.timerIndex < currentEntry.timers.size()) {
                	currentEntry.currentTimer = currentEntry.timers.get(currentEntry.timerIndex);
                	
                	currentEntry.currentSalvaged = false;
                	
                	// Timers on a Node target freeze while the node is not visible from the root;
                	// other targets always tick.
                	if (currentEntry.target instanceof Node) {
                		Node tn = (Node) currentEntry.target;
                		if (tn.isVisibleFromRoot()) {
                        	currentEntry.currentTimer.update(dt);
    					}
                	} else {
                		currentEntry.currentTimer.update(dt);
                	}

                	if (currentEntry.currentSalvaged) {
                		Gdx.app.debug(TAG, "Current timer salvaged");
                    }
                	
                	currentEntry.currentTimer = null;
                	currentEntry.timerIndex++;
                }
                
                if (currentEntry.target instanceof Node) {//该节点可见，因此需要进行渲染
                	Node node = (Node) currentEntry.target;
                	if (node.isVisibleFromRoot()) {
            			visible = true;
            		}
            	}
            }
            
            if (entryRemoved) {
                // The entry is removed only if it is still empty, since a callback may have
                // scheduled a new timer on it after emptying it.
                if (currentEntry.timers == null || currentEntry.timers.size() == 0) {//实体下面一个定时器都没有，
                	removeEntry(currentEntry);
                }
            }
		}

		currentEntry = null;
		
		if (visible) {
			// One render request covers all visible Node targets found this frame.
			UIStage.getInstance().requestRender();
		}
    }

	private void removeEntry(TargetEntry entry) {
		if (entry.timers != null) {
			entry.timers.clear();
			entry.timers = null;
		}

		targets.remove(entry.target);
	}
}
