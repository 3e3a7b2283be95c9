/*
 * Holds one scheduled callback and decides on each update whether to fire it. The first update
 * only starts the clock, and an optional delay gates the first call. After that, the callback
 * fires whenever accumulated time reaches the interval. Timers that do not run forever unschedule
 * themselves through the stage's scheduler once they have fired more than repeat times.
 */
package com.milarix.uiengine.scheduler;

import com.milarix.uiengine.nodes.UIStage;

/**
 * 定时器实体
 */
class ScheduleTimer {

    Object target;//目标
    ScheduleCallback callback;//回调处理对象
    /**
     * Stays at -1 until the first update, which marks the timer as not yet started.
     */
    float elapsed;//流逝的时间
    boolean runForever;
    boolean hasDelay;
    float interval;//间隔
    float delay;//延迟
    int timesExecuted;
    int repeat; //0 = once, 1 is 2 x executed
    
    ScheduleTimer() {
    	this.elapsed = -1f;
    }
	
	boolean initWithTarget(Object target, ScheduleCallback c, float seconds, int repeat, float delay) {
        this.target = target;
        this.callback = c;
        this.elapsed = -1f;
        this.interval = seconds;
        this.delay = delay;
        this.hasDelay = delay > 0f;
        this.repeat = repeat;
        // True only when repeat equals 2147483646; every other count, larger ones included, ends
        // the timer.
        this.runForever = this.repeat == 2147483646;

        return true;
    }
	
	//定时器的更新
    void update(float dt) {
        if(elapsed == -1f) {//第一次执行（初始化）
            this.elapsed = 0f;
            this.timesExecuted = 0;
        } else if(this.runForever && !hasDelay) {//定时器一直会进行
            elapsed += dt;//流逝的时间累加
            if(elapsed >= this.interval) {//流逝的时间不小于间隔时，就需要进行回调了
                if(this.target != null && callback != null) {//回调
                    // The callback receives the accumulated elapsed time rather than dt, and the
                    // clock resets to zero, dropping any excess.
                    this.callback.onTick(target, elapsed);
                }

                elapsed = 0f;
            }
        } else {//该定时器不是永远执行的
            elapsed += dt;//累加流逝的时间
            if(hasDelay) {//该定时器设置了执行的延迟，因此需要等延迟delay时间后才进行回调
                if(elapsed >= delay) {
                	if(this.target != null && callback != null) {//回调
                        this.callback.onTick(target, elapsed);
                    }

                    // Only the delay is subtracted, so overshoot carries into the first interval:
                    // with delay 0.5 and steps of 0.3, the call comes at 0.6 and elapsed becomes
                    // 0.1.
                    elapsed -= delay;
                    ++this.timesExecuted;
                    hasDelay = false;//延迟delay时间后不需要再进行延迟了，后面会按正常时间间隔每隔一段时间进行一次回调
                }
            } else if(elapsed >= this.interval) {//没有设置延迟，或延迟已经执行完成了了
                if(this.target != null && callback != null) {//回调
                    this.callback.onTick(target, elapsed);
                }

                this.elapsed = 0f;
                ++this.timesExecuted;
            }

            // With repeat 0, the first call raises timesExecuted to 1 and removes the timer;
            // repeat 2 allows three calls.
            if(!this.runForever && this.timesExecuted > this.repeat) {//等于执行的次数超过了设置的该定时器允许执行的最大次数，则该定时器将会被移除掉，后面不会再被调用了
                UIStage.getInstance().getScheduler().unschedule(this.callback, this.target);
            }
        }
    }
}
