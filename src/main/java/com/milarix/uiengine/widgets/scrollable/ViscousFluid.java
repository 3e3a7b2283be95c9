/*
 * Holds an easing curve, viscousFluid, that OverScroller applies to timed scrolls when it has no
 * interpolator. The static block builds two 101-entry spline tables by bisection and fixes the
 * normalising factor.
 */
package com.milarix.uiengine.widgets.scrollable;

public class ViscousFluid {

	private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

    private static final float[] SPLINE_POSITION = new float[101];
    private static final float[] SPLINE_TIME = new float[101];

    private static float VISCOUS_FLUID_SCALE = 8.0f;
    private static float VISCOUS_FLUID_NORMALIZE = 1.0f;

    static {
        // The lower bounds carry over between samples, which works because the cubic being
        // inverted rises with its parameter and alpha only grows.
        float x_min = 0.0f;
        float y_min = 0.0f;

        for (int i = 0; i < 100; i++) {
            float alpha = (float) i / 100;

            float x_max = 1.0f;
            float x, tx, coef;

            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * 0.175f + 0.35000002f * x) + x * x * x;
                if (Math.abs(tx - alpha) < 0.00001) {
                        break;
                }

                if (tx > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }

            SPLINE_POSITION[i] = coef * ((1.0f - x) * 0.5f + x) + x * x * x;

            float y_max = 1.0f;
            float y, dy;
            while (true) {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                dy = coef * ((1.0f - y) * 0.5f + y) + y * y * y;
                if (Math.abs(dy - alpha) < 0.00001) {
                        break;
                }

                if (dy > alpha) {
                    y_max = y;
                } else {
                    y_min = y;
                }
            }

            SPLINE_TIME[i] = coef * ((1.0f - y) * 0.175f + 0.35000002f * y) + y * y * y;
        }

        SPLINE_TIME[100] = SPLINE_POSITION[100] = 1.0f;

        // Static fields initialise in textual order, so the normalising factor is still 1 here and
        // this call returns the raw value at 1, about 0.9994.
        VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    }

    /**
     * Maps 0..1 to 0..1 after scaling the input by 8: a slow start x - (1 - e^-x) below 1, then an
     * exponential approach from 1/e toward 1. Example: 0.1 scales to 0.8 and gives about 0.2493,
     * about 0.2495 after normalising.
     */
    static float viscousFluid(float x)
    {
        x *= VISCOUS_FLUID_SCALE;

        float start = 0.36787945f;  // 1/e
        if (x < 1.0f) {
            x -= (1.f - (float) Math.exp(-x));
        } else {
            x = start + (1.f - (float) Math.exp(1.f - x)) * (1.f - start);
        }

        return x * VISCOUS_FLUID_NORMALIZE;
    }
}
