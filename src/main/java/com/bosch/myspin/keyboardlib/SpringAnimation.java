package com.bosch.myspin.keyboardlib;

/**
 * Animation driven by a spring.
 * Note: currently only one final position (and thus {@link #getSpring()}) per animation is supported.
 */
public final class SpringAnimation extends AnimationBase<SpringAnimation> {
    /**
     * Replacing this through setSpring(null) makes start() throw.
     */
    private DebugFlags spring = null;

    /** Final position to apply to the spring, {@link Float#MAX_VALUE} if none is pending */
    private float pendingFinalPosition = Float.MAX_VALUE;

    // If the startPending is true, snap the position to spring's final position immediately.
    private boolean startPending = false;


    /**
     * Constructs a SpringAnimation through specified {@link FloatProperty} object, which defines which property in an
     * object should be animated.
     *
     * @param object      The object on which the property changes
     * @param property    Property being animated
     * @param startVelocity value the spring is created with
     */
    public <K> SpringAnimation(K object, FloatProperty<K> property, float startVelocity) {
        // The spring is created with only the start velocity. Its final position must be set
        // before start(), or validation may fail.
        super(object, property);
        spring = new DebugFlags(startVelocity);
    }

    public DebugFlags getSpring() {
        return spring;
    }

    /**
     * Sets the spring that the animation will use as the driving force.
     * Note: currently only one final position (and thus {@link #getSpring()}) per animation is supported.
     * @param spring The spring to be used for the animation
     * @return This animation.
     */
    public SpringAnimation setSpring(DebugFlags spring) {
        this.spring = spring;
        return this;
    }

    /**
     * Starts the spring animation after validating the spring and passing the value threshold to it.
     */
    @Override
    public void start() {
        // Validation and the threshold must come before super.start(), so the first frame already
        // uses them.
        validateSpring();
        spring.setValueThreshold((double) getValueThreshold());
        super.start();
    }

    /**
     * The final position must lie within [minValue, maxValue]; otherwise start() throws
     * UnsupportedOperationException.
     */
    private void validateSpring() {
        if (spring == null) {
            throw new UnsupportedOperationException("Incomplete SpringAnimation: Either final position or a spring " +
                    "force needs to be set.");
        }
        double endPosition = spring.getFinalPosition();
        if (endPosition > maxValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be greater than the max " +
                    "value.");
        } else if (endPosition < minValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be less than the min value.");
        }
    }


    /**
     * Advance the animation to the next frame.
     *
     * @param deltaT the time elapsed in millisecond since last frame
     * @return {@code true} if the animation is done, {@code false} if it should continue
     */
    @Override
    boolean doAnimationFrame(long deltaT) {
        // Float.MAX_VALUE in pendingFinalPosition means "none pending", so that value can never be
        // queued as a real target.
        boolean isFinished = false;

        // A pending start finishes in a single frame, at the spring's final position with zero
        // velocity.
        if (startPending) {
            if (pendingFinalPosition != Float.MAX_VALUE) {
                spring.setFinalPosition((float) (pendingFinalPosition));
                // Final position has been taken care of by spring set up. Resetting the value.
                pendingFinalPosition = Float.MAX_VALUE;
            }
            // Snap to the final position of the spring.
            value = spring.getFinalPosition();
            velocity = 0;
            startPending = false;
            return true;
        }
        // The frame is split into two half steps, before and after the new final position. deltaT
        // is a long, so 17 ms gives two steps of 8.
        if (pendingFinalPosition != Float.MAX_VALUE) {
            double lastPosition = spring.getFinalPosition();
            // Approach the final before changing the final position.
            AnimationFrameResult firstVals = spring.updateValues(value, velocity, deltaT / 2);
            // Set the final position
            spring.setFinalPosition((float) (pendingFinalPosition));
            // Final position has been taken care of by spring set up. Resetting the value.
            pendingFinalPosition = Float.MAX_VALUE;
            // Start the next spring phase
            AnimationFrameResult nextVals = spring.updateValues(firstVals.value, firstVals.velocity, deltaT / 2);

            value = nextVals.value;
            velocity = nextVals.velocity;
        } else {
            AnimationFrameResult values = spring.updateValues(value, velocity, deltaT);
            value = values.value;
            velocity = values.velocity;
        }

        // Clamp to the min/max range
        value = Math.max(value, minValue);
        // Clamping happens after the spring update and before the equilibrium test.
        value = Math.min(value, maxValue);

        // At equilibrium the value snaps exactly to the final position, which validation kept
        // within range.
        if (isAtEquilibrium(value, velocity) ) {
            value = spring.getFinalPosition();
            velocity = 0f;
            isFinished = true;
        }

        // Check end condition
        return isFinished;
    }

    /**
     * Determines whether the animation is at equilibrium.
     *
     * @param value current value of the animation
     * @param velocity current velocity of the animation
     * @return {@code true} if the spring force is at equilibrium
     */
    @Override
    boolean isAtEquilibrium(float value, float velocity) {
        return spring.isAtEquilibrium(value, velocity);
    }
}
