package com.milarix.uiengine.widgets.scrollable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.interpolator.Interpolator;

/**
 * Scrolls along two axes with the ability to overscroll and spring back
 * at the edges of the scroll range.
 */
public class OverScroller {

    private final ScrollAxis scrollerX;
    private final ScrollAxis scrollerY;

    private int mode;

    /**
     * When true, a fling that arrives while still moving in the same direction on both axes adds
     * the current velocity to the new one.
     */
    private final boolean flywheel;

    private Interpolator interpolator;

    public OverScroller() {
        this(null);
    }

    public OverScroller(Interpolator interpolator) {
        this(interpolator, true);
    }

    public OverScroller(Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        this.flywheel = flywheel;

        scrollerX = new ScrollAxis();
        scrollerY = new ScrollAxis();
    }

    /**
     * Sets the friction that slows flings on both axes (0.015 by default).
     */
    public final void setFriction(float friction) {
        scrollerX.friction = friction;
        scrollerY.friction = friction;
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        // An axis that was never started counts as finished, because ScrollAxis.finished starts
        // out true.
        return scrollerX.finished && scrollerY.finished;
    }

    public final int getCurrX() {
        return scrollerX.curr;
    }

    public final int getCurrY() {
        return scrollerY.curr;
    }

    /**
     * Call this when you want to 'spring back' into a valid coordinate range.
     *
     * @param startX Starting X coordinate
     * @param startY Starting Y coordinate
     * @param minX Minimum valid X value
     * @param maxX Maximum valid X value
     * @param minY Minimum valid Y value
     * @param maxY Maximum valid Y value
     * @return true if a springback was initiated, false if startX and startY were
     *          already within the valid range.
     */
    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        mode = 1;

        // Each axis is evaluated on its own line so that Y is always set up. A single combined ||
        // would skip Y whenever X needs a spring back.
        boolean spingbackX = scrollerX.springBack(startX, minX, maxX);
        boolean spingbackY = scrollerY.springBack(startY, minY, maxY);

        return spingbackX || spingbackY;
    }

    /**
     * Start scrolling based on a fling gesture. If the scroller is still running and
     * the new velocity has the same direction, the old velocity is added.
     *
     * @param startX Starting horizontal position
     * @param startY Starting vertical position
     * @param velocityX Initial horizontal velocity
     * @param velocityY Initial vertical velocity
     * @param minX Minimum X value
     * @param maxX Maximum X value
     * @param minY Minimum Y value
     * @param maxY Maximum Y value
     * @param overX Overfling range on the horizontal axis
     * @param overY Overfling range on the vertical axis
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        if (flywheel && !isFinished()) {
            float oldVelocityX = scrollerX.currVelocity;
            float oldVelocityY = scrollerY.currVelocity;

            // Signs must match on both axes, and signum(0) is 0, so a zero velocity only matches a
            // zero old velocity. Example: new X 1200 with old X 800, and Y 0 with old Y 0, gives X
            // 2000.
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                Math.signum(velocityY) == Math.signum(oldVelocityY)) {

                    velocityX += oldVelocityX;
                    velocityY += oldVelocityY;
            }
        }

        mode = 1;
        scrollerX.fling(startX, velocityX, minX, maxX, overX);
        scrollerY.fling(startY, velocityY, minY, maxY, overY);
    }

    /**
     * Stops the animation and moves the scroller to the final x and y
     * position.
     */
    public void abortAnimation() {
        // Jumps each axis straight to finalPos and marks it finished. mode is left unchanged.
        scrollerX.finish();
        scrollerY.finish();
    }

    /**
     * Call this when you want to know the new location. If it returns true, the
     * animation is not yet finished.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }

        switch (mode) {
            case 0:
                // Only scrollerX's startTime and duration are read, so the Y axis follows X's
                // timing. Example: elapsed 150 of duration 300 gives q 0.5 before easing.
                long time = TimeUtils.millis();
                long elapsedTime = time - scrollerX.startTime;

                final int duration = scrollerX.duration;
                if (elapsedTime < duration) {
                    float q = (float) elapsedTime / duration;

                    // With no interpolator, the viscous fluid curve is used.
                    if (interpolator == null) {
                        q = ViscousFluid.viscousFluid(q);
                    } else {
                        q = interpolator.interpolate(q);
                    }

                    scrollerX.updatePosition(q);
                    scrollerY.updatePosition(q);
                } else {
                    // Once the duration has passed, both axes snap to finalPos.
                    abortAnimation();
                }
                break;
            case 1:
                // When an axis's current phase ends, continueFling may chain into the next phase.
                // If there is none, the axis is pinned at finalPos.
                if (!scrollerX.finished) {
                    if (!scrollerX.computeScrollOffset()) {
                        if (!scrollerX.continueFling()) {
                            scrollerX.finish();
                        }
                    }
                }

                if (!scrollerY.finished) {
                    if (!scrollerY.computeScrollOffset()) {
                        if (!scrollerY.continueFling()) {
                            scrollerY.finish();
                        }
                    }
                }
                break;
        }

        // This is still true on the call that finished the last phase. Only the following call
        // returns false.
        return true;
    }

    /**
     * Scrolling state along a single axis.
     */
    static class ScrollAxis {
        // Deceleration used for spring-back and ballistic motion
        private static final float GRAVITY = 2000.0f;

        // Fling friction
        private float friction = 0.015f;

        // Current state of the animation.
        private int state = 0;

        // Fling/spring starting x value
        private int start;
        // Fling/spring current position
        private int curr;

        // Fling/spring velocity
        private int velocity;

        // Fling velocity value from last frame
        private float currVelocity;

        // Fling/spring start time in milliseconds
        private long startTime;

        // Fling/spring duration
        private int duration;

        // Fling/spring final position
        private int finalPos;

        // Finish checker
        private boolean finished = true;

        // Duration in milliseconds of the simulated physics
        private int splineDuration;

        // Distance in pixels covered by the simulated physics
        private int splineDistance;

        // Maximum distance in pixels that the scrollable is allowed to overscroll
        private int overDistance;

        // Deceleration factor
        private float acceleration;

        // Fling coeffs
        private float physicalCoeff;

        /**
         * Used only as an exponent. Fling duration scales as exp(l / (rate - 1)) and distance as
         * exp(rate / (rate - 1) * l), where l is the log of the scaled speed.
         */
        private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

        // Precomputed spline tables for distance and time
        private static final float[] SPLINE_POSITION = new float[101];
        private static final float[] SPLINE_TIME = new float[101];

        static {
            // SPLINE_POSITION[i] is the distance fraction reached at time fraction i/100.
            // SPLINE_TIME[i] is the time fraction at which distance fraction i/100 is reached.
            // Each is found by bisecting the curve parameter. The lower bounds are not reset per
            // sample: alpha only grows and both curves rise, so the previous lower bound stays
            // valid.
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

                    // Bisection stops once the curve is within 1e-5 of the target.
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

            // The loop fills only indices 0..99. Pinning index 100 to 1 makes lookups at the very
            // end return the full value.
            SPLINE_TIME[100] = SPLINE_POSITION[100] = 1.0f;
        }

        ScrollAxis() {
            // Scales fling distance with screen density, so the same velocity travels more pixels
            // on denser screens.
            final float ppi = Gdx.graphics.getDensity() * 160.0f;
            physicalCoeff = 386.0878f * ppi * 0.84f;
        }

        void updatePosition(float q) {
            // Example: start 0, finalPos 400, q 0.25 gives curr 100.
            curr = start + Math.round(q * (finalPos - start));
        }

        /**
        * Returns the deceleration based on the current velocity
        */
        private static float getDeceleration(int velocity) {
            // The result always opposes the given sign. Zero gets +GRAVITY.
            return velocity > 0 ? -GRAVITY : GRAVITY;
        }

        /**
         * Modifies the duration and decelerate such that the new duration will reduce the distance left to the
         * final one.
         *
         * @param start The position which the animation started
         * @param oldFinal The final position before being clamped to the boundary
         * @param newFinal The new final position after clamping to the boundary
         */
        private void adjustDuration(int start, int oldFinal, int newFinal) {
            // x is the fraction of the spline distance kept after clamping. The duration is cut to
            // the spline time of that fraction. Example: old distance 1000, new 500 gives x 0.5
            // and multiplies duration by SPLINE_TIME[50]. The shortened duration, now below
            // splineDuration, is what continueFling uses to detect a clamped fling.
            int oldDistance = oldFinal - start;
            int newDistance = newFinal - start;
            float x = Math.abs((float) newDistance / oldDistance);
            int index = (int) (100.0f * x);

            if (index < 100) {
                float x_inf = (float) index / 100.0f;
                float x_sup = (float) (index + 1) / 100.0f;
                float t_inf = SPLINE_TIME[index];
                float t_sup = SPLINE_TIME[index + 1];
                float timeCoef = t_inf + (x - x_inf) / (x_sup - x_inf) * (t_sup - t_inf);

                // The compound assignment truncates the float product back to int.
                duration *= timeCoef;
            }
        }

        void finish() {
            curr = finalPos;
            finished = true;
        }

        boolean springBack(int start, int min, int max){
            // Marked finished first. Only startSpringback clears it, so the return value reports
            // whether start lay outside [min, max]. Inside the range, no motion is set up and curr
            // is not touched.
            finished = true;

            finalPos = start;
            this.start = start;
            velocity = 0;

            startTime = TimeUtils.millis();
            duration = 0;

            if (start < min) {
                startSpringback(start, min, 0);
            } else if (start > max) {
                startSpringback(start, max, 0);
            }

            return !finished;
        }

        private void startSpringback(int start, int end, int velocity) {
            // set property
            finished = false;
            state = 1;
            this.start = start;
            finalPos = end;
            // velocity only carries the direction, used as a sign by the spring curve.
            // overDistance is the amplitude. Example: delta 50 gives acceleration -2000 and
            // duration 1000 * sqrt(0.05), which is about 223 ms.
            int delta = start - end;
            acceleration = getDeceleration(delta);
            this.velocity = -delta;
            overDistance = Math.abs(delta);

            duration = (int) (1000.0 * Math.sqrt(-2.0 * delta / acceleration));
        }

        void fling(int start, int velocity, int min, int max, int over) {
            overDistance = over;
            finished = false;
            this.velocity = velocity;
            currVelocity = velocity;
            splineDuration = 0;
            duration = 0;
            startTime = TimeUtils.millis();
            this.start = start;
            curr = start;

            // A start outside the range skips the spline entirely.
            if (start > max || start < min) {
                adjustOverscroll(start, min, max, velocity);
                return;
            }

            state = 0;

            double totalDistance = 0.0;
            // Zero velocity leaves duration 0 and finalPos equal to start. It also avoids taking
            // the log of 0.
            if (velocity != 0) {
                duration = splineDuration = getSplineFlingDuration(velocity);
                totalDistance = getSplineFlingDistance(velocity);
            }

            splineDistance = (int) (totalDistance * Math.signum(velocity));
            finalPos = splineDistance + start;

            // Clamping shortens duration but keeps splineDuration. The gap between the two later
            // sends the axis into overscroll at that edge.
            if (finalPos < min) {
                adjustDuration(this.start, finalPos, min);
                finalPos = min;
            }

            if (finalPos > max) {
                adjustDuration(this.start, finalPos, max);
                finalPos = max;
            }
        }

        private double getSplineDecelLog(int velocity) {
            // Undefined for velocity 0. Every caller reaches this only with a nonzero velocity.
            return Math.log(0.35f * Math.abs(velocity) / (friction * physicalCoeff));
        }

        /**
         * Get the distance covered by the fling.
         *
         * @param velocity The velocity of the motion at a point in time
         *
         * @return A float
         */
        private double getSplineFlingDistance(int velocity) {
            double l = getSplineDecelLog(velocity);
            double decel_minus_one = DECELERATION_RATE - 1.0;

            return friction * physicalCoeff * Math.exp(DECELERATION_RATE / decel_minus_one * l);
        }

        /**
         * Get the duration of the fling.
         *
         * @param velocity The velocity of the motion at a point in time
         *
         * @return An int
         */
        private int getSplineFlingDuration(int velocity) {
            double l = getSplineDecelLog(velocity);
            // Result is in milliseconds.
            return (int) (1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));
        }

        /**
         * States: 0 spline, 1 spring back, 2 ballistic overscroll. A spline clamped at an edge
         * continues as a ballistic move from that edge, using the last spline velocity. A
         * ballistic move ends by springing back to the edge, which is held in start. Advancing
         * startTime by the finished duration makes each phase begin where the last ended, so there
         * is no jump. Returns false when there is no next phase.
         */
        boolean continueFling() {
            switch (state) {
                case 0:
                    // Duration from start to null velocity
                    if (duration < splineDuration) {
                        // What the velocity would be as a consequence of the spline movement
                        start = finalPos;
                        velocity = (int) currVelocity;
                        acceleration = getDeceleration(velocity);

                        // Make sure to continue without interruption
                        startTime += duration;

                        startDeceleration();
                        break;
                    }

                    return false;
                case 1:
                    return false;
                case 2:
                    startTime += duration;
                    startSpringback(finalPos, start, 0);
                    break;
            }

            // Refreshes curr at once, so the new phase is already applied in this frame.
            computeScrollOffset();

            return true;
        }

        /**
         * Adjusts the position to stop at the boundary if it went too far
         *
         * @param start Position where the scroll starts
         * @param end Minimum or maximum allowed position
         * @param velocity initial or final velocity
         */
        private void adjustForEdge(int start, int end, int velocity) {
            // Rebuilds the motion as if thrown outward from the edge. It keeps the apex the
            // current velocity would reach, back-dates startTime by the time already spent beyond
            // the edge, and sets start to the edge with the matching launch speed. Durations are
            // in seconds before scaling by 1000.
            float durationToApex = -velocity / acceleration;
            float distanceToApex = velocity * velocity / 2.0f / Math.abs(acceleration);
            float distanceToEdge = Math.abs(end - start);
            float totalDuration = (float) Math.sqrt(
                                2.0 * (distanceToApex + distanceToEdge) / Math.abs(acceleration));

            startTime -= (int) (1000.0f * (totalDuration - durationToApex));
            this.start = end;
            this.velocity = (int) (-acceleration * totalDuration);
        }

        private void startAfterEdge(int start, int end, int velocity) {
            // With zero velocity, the side of the overscroll decides the direction of
            // deceleration.
            acceleration = getDeceleration(velocity == 0 ? start - end : velocity);

            // End the animation on previous edge
            adjustForEdge(start, end, velocity);
            startDeceleration();
        }

        private void adjustOverscroll(int start, int min, int max, int velocity) {
            if (start > min && start < max) {
                finished = true;
                return;
            }

            boolean positive = start > max;
            int edge = positive ? max : min;
            int overscroll = start - edge;
            // Moving further out, or standing still, means going on past the edge and then
            // springing back. Moving inward means either a normal fling, if it would travel past
            // the overscroll, or a plain spring back.
            boolean keepIncreasing = overscroll * velocity >= 0;

            if (keepIncreasing) {
                startAfterEdge(start, edge, velocity);
            } else {
                double totalDistance = getSplineFlingDistance(velocity);

                if (totalDistance > Math.abs(overscroll)) {
                    // The near bound is replaced by start, so start lies inside the new range and
                    // the fling does not re-enter this method.
                    fling(start, velocity, positive ? min : start, positive ? start : max, overDistance);
                } else {
                    startSpringback(start, edge, velocity);
                }
            }
        }

        /**
         * Starts a ballistic deceleration from the current velocity. The travelled
         * distance is limited to the overscroll distance.
         */
        private void startDeceleration() {
            // Stopping distance is v² / (2|a|). If that exceeds overDistance, deceleration is
            // raised so the motion stops exactly there. Example: v 1000, |a| 2000 gives 250 px.
            // With overDistance 100, acceleration becomes -5000 and duration 200 ms.
            float distance = velocity * velocity / (Math.abs(acceleration) * 2.0f);
            final float sign = Math.signum(velocity);

            // Update when should stop
            if (distance > overDistance) {
                acceleration = -sign * velocity * velocity / (2.0f * overDistance);
                distance = overDistance;
            }

            overDistance = (int) (distance);
            state = 2;
            finalPos = start + (int) (velocity > 0 ? distance : -distance);
            duration = -(int) (1000.0f * velocity / acceleration);
        }

        /**
         * Compute the animation of the ScrollAxis. This method may only be called when the scrolling is currently
         * happening.
         *
         * @return False if the animation is over, true otherwise.
         */
        boolean computeScrollOffset() {
            // Past the duration it returns false without updating curr. The caller then chains the
            // next phase or finishes.
            long time = TimeUtils.millis();
            long currentTime = time - startTime;

            if (currentTime > duration) {
                return false;
            }

            double distance = 0.0;

            switch (state) {
                case 0 : { // SPLINE
                    // t is measured against the full splineDuration, not the possibly shortened
                    // duration. A clamped fling therefore follows the unclamped curve and is cut
                    // off at the edge. currVelocity is in pixels per second.
                    float t = (float) currentTime / splineDuration;
                    int index = (int) (100 * t);
                    float distance_coef = 1.f;
                    float velocity_coef = 0.f;
                    if (index < 100) {
                        float t_inf = (float) index / 100;
                        float t_sup = (float) (index + 1) / 100;
                        float d_inf = SPLINE_POSITION[index];
                        float d_sup = SPLINE_POSITION[index + 1];
                        velocity_coef = (d_sup - d_inf) / (t_sup - t_inf);
                        distance_coef = d_inf + (t - t_inf) * velocity_coef;
                    }

                    distance = distance_coef * splineDistance;
                    currVelocity = velocity_coef * splineDistance / splineDuration * 1000.0f;

                    break;
                }

                case 1 : { // SPRING_BACK
                    float t = (float) currentTime / duration;
                    float t2 = t * t;
                    float sign = Math.signum(velocity);
                    // Smoothstep 3t² - 2t³, signed by velocity, moves curr from start to finalPos.
                    // Example: t 0.5 gives half of overDistance.
                    distance = sign * overDistance * (3.0f * t2 - 2.0f * t * t2);
                    currVelocity = sign * overDistance * 6.0f * (-t + t2);
                    break;
                }

                case 2 : { // BALLISTIC
                    float t = currentTime / 1000.0f;
                    currVelocity = velocity + acceleration * t;
                    // Constant acceleration with t in seconds.
                    distance = velocity * t + acceleration * t * t / 2.0f;
                    break;
                }
            }

            // distance is relative to the start of the current phase.
            curr = start + (int) Math.round(distance);
            
            return true;
        }
    }
}
