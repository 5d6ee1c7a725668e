/*
 * Advances a spring from a previous value and velocity to the ones reached a given time later,
 * using the closed-form solution for overdamped, critically damped or underdamped motion. Changing
 * stiffness or damping clears initialized, and init recomputes the derived roots or damped
 * frequency lazily at the next updateValues. updateValues always returns the same
 * AnimationFrameResult, overwritten on each call. isAtEquilibrium compares against thresholds that
 * stay zero until setValueThreshold is called, so before that call it never reports equilibrium.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The spring force of a {@link SpringAnimation}: a damped harmonic oscillator pulling the value towards its final
 * position, with stiffness and damping ratio.
 */
public final class DebugFlags {
    // Velocity threshold (units/s) for a value threshold, at 16 ms per frame.
    private static final double VELOCITY_THRESHOLD_MULTIPLIER = 1000.0 / 16.0;
    private static final double UNSET = Double.MAX_VALUE;

    /**
     * The defaults are stiffness 1500, which gives a natural frequency of about 38.7, and damping
     * ratio 0.5, which is underdamped.
     */
    private double naturalFreq = Math.sqrt(1500f);
    private double dampingRatio = 0.5f;
    private boolean initialized = false;
    private double valueThreshold;
    private double velocityThreshold;
    private double gammaPlus;
    private double gammaMinus;
    private double dampedFreq;
    private double finalPosition = UNSET;
    private final AnimationFrameResult result = new AnimationFrameResult();

    public DebugFlags(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public DebugFlags setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        // Stiffness enters only as its square root, as for a unit mass; stiffness 400 gives
        // natural frequency 20.
        naturalFreq = Math.sqrt(stiffness);
        initialized = false;
        return this;
    }

    public DebugFlags setDampingRatio(float ratio) {
        if (ratio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        dampingRatio = ratio;
        initialized = false;
        return this;
    }

    public DebugFlags setFinalPosition(float position) {
        finalPosition = position;
        return this;
    }

    public float getFinalPosition() {
        return (float) finalPosition;
    }

    public boolean isAtEquilibrium(float value, float velocity) {
        return Math.abs(velocity) < velocityThreshold && Math.abs(value - getFinalPosition()) < valueThreshold;
    }

    void setValueThreshold(double threshold) {
        valueThreshold = Math.abs(threshold);
        // Example: a value threshold of 0.01 gives a velocity threshold of 0.01 × 62.5 = 0.625
        // units per second.
        velocityThreshold = valueThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    }

    private void init() {
        if (initialized) {
            return;
        }
        if (finalPosition == UNSET) {
            throw new IllegalStateException("Error: Final position of the spring must be set before the animation starts");
        }
        if (dampingRatio > 1) {
            // Example: ratio 1.25 and natural frequency 10 give sqrt(0.5625) = 0.75, so gammaPlus
            // = -5 and gammaMinus = -20.
            gammaPlus = -dampingRatio * naturalFreq + naturalFreq * Math.sqrt(dampingRatio * dampingRatio - 1);
            gammaMinus = -dampingRatio * naturalFreq - naturalFreq * Math.sqrt(dampingRatio * dampingRatio - 1);
        } else if (dampingRatio >= 0 && dampingRatio < 1) {
            // Example: ratio 0.5 and natural frequency 10 give a damped frequency of 10 ×
            // sqrt(0.75) ≈ 8.66; a ratio of exactly 1 needs neither value.
            dampedFreq = naturalFreq * Math.sqrt(1 - dampingRatio * dampingRatio);
        }
        initialized = true;
    }

    /** Value and velocity after timeElapsed milliseconds, from the closed-form solution of the spring. */
    AnimationFrameResult updateValues(double lastDisplacement, double lastVelocity, long timeElapsed) {
        init();
        double deltaT = timeElapsed / 1000d;
        // Motion is computed relative to the final position, which is added back to the result at
        // the end.
        lastDisplacement -= finalPosition;
        double displacement;
        double currentVelocity;
        if (dampingRatio > 1) {
            // Overdamped
            double coeffA = lastDisplacement - (gammaMinus * lastDisplacement - lastVelocity) / (gammaMinus - gammaPlus);
            // coeffA + coeffB equals the start displacement, and coeffA·gammaMinus +
            // coeffB·gammaPlus equals the start velocity, so both initial conditions hold at time
            // zero.
            double coeffB = (gammaMinus * lastDisplacement - lastVelocity) / (gammaMinus - gammaPlus);
            displacement = coeffA * Math.exp(gammaMinus * deltaT) + coeffB * Math.exp(gammaPlus * deltaT);
            currentVelocity = coeffA * gammaMinus * Math.exp(gammaMinus * deltaT)
                    + coeffB * gammaPlus * Math.exp(gammaPlus * deltaT);
        } else if (dampingRatio == 1) {
            // Critically damped
            double coeffA = lastDisplacement;
            // coeffB makes the derivative at time zero, coeffB − naturalFreq·coeffA, equal the
            // start velocity.
            double coeffB = lastVelocity + naturalFreq * lastDisplacement;
            double decay = Math.exp(-naturalFreq * deltaT);
            displacement = (coeffA + coeffB * deltaT) * decay;
            currentVelocity = (coeffA + coeffB * deltaT) * decay * -naturalFreq + coeffB * decay;
        } else {
            // Underdamped
            double cosCoeff = lastDisplacement;
            // sinCoeff is chosen so the derivative at time zero, dampedFreq·sinCoeff −
            // dampingRatio·naturalFreq·cosCoeff, equals the start velocity.
            double sinCoeff = (1 / dampedFreq) * (dampingRatio * naturalFreq * lastDisplacement + lastVelocity);
            double decay = Math.exp(-dampingRatio * naturalFreq * deltaT);
            displacement = decay * (cosCoeff * Math.cos(dampedFreq * deltaT) + sinCoeff * Math.sin(dampedFreq * deltaT));
            // Velocity is the derivative of the displacement: the decay rate times the
            // displacement, plus the decay times the derivative of the oscillation.
            currentVelocity = displacement * -naturalFreq * dampingRatio
                    + decay * (-dampedFreq * cosCoeff * Math.sin(dampedFreq * deltaT)
                    + dampedFreq * sinCoeff * Math.cos(dampedFreq * deltaT));
        }
        result.value = (float) (displacement + finalPosition);
        result.velocity = (float) currentVelocity;
        return result;
    }
}
