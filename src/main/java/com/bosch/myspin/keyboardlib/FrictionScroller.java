package com.bosch.myspin.keyboardlib;

/**
 * An implementation of an {@link AnimationBase} that drives a velocity to zero.
 */
public final class FrictionScroller extends AnimationBase<FrictionScroller> {

    private final FrictionModel model = new FrictionModel();

    @Override
    public AnimationBase setMaxValue(float val) {
        // Routed through setUpperBound so that chained calls keep the FrictionScroller type.
        return setUpperBound(val);
    }

    @Override
    public AnimationBase setMinValue(float val) {
        // Same routing for the lower bound.
        return setLowerBound(val);
    }

    /**
     * Creates a scroller animation.
     *
     * @param target
     *            the object to be animated.
     * @param property
     *            the property to be animated.
     */
    public FrictionScroller(Object target, FloatProperty property) {
        super(target, property);
        // The rest threshold is copied once from the value threshold at construction time.
        model.setRestThreshold(getValueThreshold());
    }

    /**
     * Set the friction to be used when flinging.
     *
     * @param friction
     *            the coefficient of friction during scrolling as a multiple of the default
     *            deceleration. 0 < friction.
     *
     * @return the FrictionScroller to facilitate method chaining.
     */
    public FrictionScroller setFriction(float friction) {
        // Zero or negative friction is rejected. Zero would divide by zero in computeState, and a
        // negative value would make the velocity grow.
        if (friction <= 0) {
            throw new IllegalArgumentException("Friction must be positive");
        }
        model.setFrictionCoefficient(friction);
        return this;
    }

    public FrictionScroller setLowerBound(float lowerBound) {
        super.setMinValue(lowerBound);
        return this;
    }

    public FrictionScroller setUpperBound(float upperBound) {
        super.setMaxValue(upperBound);
        return this;
    }

    @Override
    boolean doAnimationFrame(long dt) {
        boolean isDone = true;
        AnimationFrameResult result = model.computeState(value, velocity, dt);
        value = result.value;
        velocity = result.velocity;

        // Reaching a bound clamps the value and ends the animation right away.
        if (value < minValue) {
            value = minValue;
        } else if (value > maxValue) {
            value = maxValue;
        } else {
            if (!isAtEquilibrium(value, velocity)) {
                isDone = false;
            }
        }
        return isDone;
    }

    @Override
    boolean isAtEquilibrium(float val, float vel) {
        // Being at either bound counts as settled even if speed is left.
        return val >= maxValue || val <= minValue || model.isAtRest(val, vel);
    }

    private static final class FrictionModel {

        // The rest speed below which the animation is considered to be in equilibrium state.
        private float threshold;

        // Default scroll friction
        private float frictionCoefficient = -4.2f;

        private final AnimationFrameResult result = new AnimationFrameResult();

        /**
         * Sets the friction coefficient.  friction = -4.2 * coefficient;
         *
         * @param coefficient
         *              The friction coefficient.
         */
        void setFrictionCoefficient(float coefficient) {
            // Friction 1 gives the default -4.2; friction 2 gives -8.4, so the velocity decays
            // twice as fast.
            frictionCoefficient = -4.2f * coefficient;
        }

        /**
         * Get position and velocity of animation at the provided duration.
         *
         * @param initialPos
         *              The initial position.
         * @param initialVal
         *              The initial velocity.
         * @param duration
         *              The elapsed time in milliseconds.
         * @return the position and velocity
         */
        AnimationFrameResult computeState(float initialPos, float initialVal, long duration) {
            // Closed form of exponential decay with k = frictionCoefficient and t = duration in
            // seconds: v = v0·e^(k·t) and x = x0 + (v0/k)(e^(k·t) − 1). Example: k = -4.2, v0 =
            // 1000, t = 1 s gives v ≈ 15 and x ≈ x0 + 234. The same result object is overwritten
            // on every call.
            result.velocity = (float) (initialVal * Math.exp(duration / 1000f * frictionCoefficient));
            result.value = (float) (initialPos - initialVal / frictionCoefficient
                    + initialVal / frictionCoefficient * Math.exp(frictionCoefficient * duration / 1000f));
            if (isAtRest(result.value, result.velocity)) {
                // Below the threshold the velocity snaps to zero, so the scroller stops instead of
                // decaying forever.
                result.velocity = 0;
            }
            return result;
        }

        /**
         * Check if velocity is below the threshold.
         *
         * @param pos
         *              The position.
         * @param vel
         *              The velocity.
         * @return
         *          {@code true} if velocity is below threshold
         */
        public boolean isAtRest(float pos, float vel) {
            return Math.abs(vel) < threshold;
        }

        /**
         * Set the resting state threshold.
         *
         * @param valueThreshold
         *              The value threshold of the animation.
         */
        void setRestThreshold(float valueThreshold) {
            // The rest speed is 62.5 times the value threshold; velocity is in units per second,
            // so a threshold of 0.1 gives 6.25 units per second.
            threshold = 62.5f * valueThreshold;
        }
    }
}
