package com.milarix.uiengine.events;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Adds coordinates in the listener's space, filled in by InputEventRouter before dispatch, with -1
 * meaning not yet set.
 */
public class TouchEvent extends InputEvent {
    private float stageX = -1;
    private float stageY = -1;

    /** Where each pointer last went down, in stage coordinates, recorded as the touch down is routed. */
    private static final float[] downStageX = new float[20];
    private static final float[] downStageY = new float[20];
    private static final Vector2 sDownPoint = new Vector2();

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

    /** The point in stage coordinates, which getStageX and getStageY give in the listener's. */
    float getEventStageX() {
        return super.getStageX();
    }

    float getEventStageY() {
        return super.getStageY();
    }

    void recordDown() {
        downStageX[getPointer()] = super.getStageX();
        downStageY[getPointer()] = super.getStageY();
    }

    /** Where this event's pointer went down, in the listener's coordinates. */
    public float getDownX() {
        return downPoint().x;
    }

    public float getDownY() {
        return downPoint().y;
    }

    private Vector2 downPoint() {
        return getListenerActor().stageToLocalCoordinates(
                sDownPoint.set(downStageX[getPointer()], downStageY[getPointer()]));
    }

    void setStagePosition(float stageX, float stageY) {
        this.stageX = stageX;
        this.stageY = stageY;
    }

    @Override
    public void reset() {
        super.reset();
        stageX = stageY = -1;
    }
}
