package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Adds coordinates in the listener's space, filled in by InputEventRouter before dispatch, with -1
 * meaning not yet set.
 */
public class TouchEvent extends InputEvent {
    private float stageX = -1;
    private float stageY = -1;

    /**
     * 获取当前触摸点在面板上的X轴。
     *
     * @return X轴
     */
    public final float getStageX() {
        return stageX;
    }

    /**
     * 获取当前触摸点在面板上的Y轴。
     *
     * @return Y轴
     */
    public final float getStageY() {
        return stageY;
    }

    void setStagePosition(float stageX, float stageY) {
        this.stageX = stageX;
        this.stageY = stageY;
    }

    @Override
    public void b() {
        super.b();
        stageX = stageY = -1;
    }
}
