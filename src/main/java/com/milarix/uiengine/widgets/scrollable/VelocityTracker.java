/*
 * start resets the last point and time, each update stores the change since the previous point,
 * and the velocity getters average whichever samples are filled. Call start before the first
 * update, or the first delta is measured from zero or from a stale point.
 */
package com.milarix.uiengine.widgets.scrollable;

/**
 * Velocity of a pointer from its last moves: mean distance over mean time of up to ten samples.
 * Time stamps are in nanoseconds (Gdx.input.getCurrentEventTime()); velocities in units per second.
 */
public class VelocityTracker {
    private static final int SAMPLES = 10;
    private final float[] deltaX = new float[SAMPLES];
    private final float[] deltaY = new float[SAMPLES];
    private final long[] deltaTime = new long[SAMPLES];
    private int count;
    private float lastX;
    private float lastY;
    private long lastTime;

    public void start(float x, float y, long timeStamp) {
        lastX = x;
        lastY = y;
        lastTime = timeStamp;
        count = 0;
    }

    public void update(float x, float y, long timeStamp) {
        // The slot wraps at ten, so the eleventh update overwrites the first sample while count
        // keeps growing.
        int i = count % SAMPLES;
        deltaX[i] = x - lastX;
        deltaY[i] = y - lastY;
        deltaTime[i] = timeStamp - lastTime;
        count++;
        lastX = x;
        lastY = y;
        lastTime = timeStamp;
    }

    public float getVelocityX() {
        return velocity(deltaX);
    }

    public float getVelocityY() {
        return velocity(deltaY);
    }

    private float velocity(float[] delta) {
        int n = Math.min(count, SAMPLES);
        float distance = 0;
        long time = 0;
        for (int i = 0; i < n; i++) {
            distance += delta[i];
            time += deltaTime[i];
        }
        // With no samples, or with every sample at the same time stamp, the result is 0 rather
        // than a division by zero.
        if (time == 0) {
            return 0;
        }
        // Converts nanoseconds to seconds: three moves of 4 units over 16,000,000 ns in total give
        // 12 / 0.016 = 750 units per second.
        return distance / (time / 1000000000.0f);
    }
}
