package com.bosch.myspin.keyboardlib;

import android.support.constraint.solver.Cache;
import android.support.constraint.solver.SolverVariable;

/**
 * Anchors are positions in the layout that can be connected as targets to other anchors
 * with the {@link ConstraintAnchor#connect(ConstraintAnchor, int, Strength, int)}
 * method
 */
public class ConstraintAnchor {
    final CacheStore owner;
    private AnchorSet anchorSet = new AnchorSet(this);
    ConstraintAnchor target;

    public int margin = 0;

    /**
     * -1 means unset. It is used only when it is 0 or more and the target's owner is GONE.
     */
    int goneMargin = -1;

    /**
     * Defines the type of anchor that can be connected together
     */
    public enum AnchorType {
        /**
         * No anchor type defined
         */
        NONE,
        /**
         * Left side anchor
         */
        LEFT,
        /**
         * Top side anchor
         */
        TOP,
        /**
         * Right side anchor
         */
        RIGHT,
        /**
         * Bottom side anchor
         */
        BOTTOM,
        /**
         * Text baseline anchor
         */
        BASELINE,
        /**
         * Center anchor
         */
        CENTER,
        /**
         * Horizontal center anchor
         */
        CENTER_X,
        /**
         * Vertical center anchor
         */
        CENTER_Y
    }

    final AnchorType anchorType;

    private Strength strength = Strength.NONE;
    private Strictness strictness = Strictness.RELAXED;
    private int priority = 0;

    /**
     * Constructor
     *
     * @param owner      the CacheStore owner of this anchor
     * @param anchorType the type of this anchor (left, right, top, bottom...)
     */
    public ConstraintAnchor(CacheStore owner, AnchorType anchorType) {
        this.owner = owner;
        this.anchorType = anchorType;
    }

    public AnchorSet getAnchorSet() {
        return anchorSet;
    }

    SolverVariable resolution;

    public SolverVariable getResolution() {
        return resolution;
    }

    /**
     * Creates the resolution if there is none yet, otherwise resets it.
     */
    public void resolve(Cache cache) {
        // Reuses an existing resolution across passes instead of allocating a new one.
        if (resolution == null) {
            resolution = new SolverVariable(SolverVariable.Type.UNRESTRICTED, null);
        } else {
            resolution.reset();
        }
    }
    /**
     * Returns the CacheStore owner of this anchor
     *
     * @return the CacheStore owning this anchor
     */
    public CacheStore getOwner() {
        return owner;
    }

    /**
     * Returns the type of this anchor
     *
     * @return the type of this anchor
     */
    public AnchorType getAnchorType() {
        return anchorType;
    }

    /**
     * Get the final computed margin, taking into accounts GONE widgets.
     *
     * @return the computed margin for this anchor
     */
    public int getEffectiveMargin() {
        // visibility 8 means GONE
        if (owner.getVisibility() == 8) {
            return 0;
        }

        // Example: margin 16, goneMargin 4. If the target's owner is GONE the result is 4. If this
        // anchor's own owner is GONE the result is 0 whatever is set. A goneMargin of 0 counts as
        // set and overrides margin.
        if (goneMargin > -1 && target != null && target.owner.getVisibility() == 8) {
            return goneMargin;
        }

        return margin;
    }

    /**
     * Returns the strength of the connection to the target anchor (if any)
     *
     * @return the strength of the connection
     */
    public Strength getStrength() {
        return strength;
    }

    /**
     * Returns the target anchor if connected (or null)
     *
     * @return the connected target anchor
     */
    public ConstraintAnchor getTarget() {
        return target;
    }

    /**
     * Return the priority of this anchor
     *
     * @return the priority of this anchor
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Reset all the properties of this anchor
     */
    public void reset() {
        target = null;
        margin = 0;
        goneMargin = -1;
        strength = Strength.STRONG;
        priority = 0;
        strictness = Strictness.RELAXED;
        anchorSet.reset();
    }

    /**
     * Connect a side anchor of a widget to this side anchor
     *
     * @param target   the target anchor to connect this anchor to
     * @param margin   the margin associated with this connection
     * @param strength the strength to apply to this connection
     * @param priority the priority of this connection
     * @return true is this anchor got connected to the target one (and have been valid)
     */
    public boolean connect(
            ConstraintAnchor target,
            int margin,
            Strength strength,
            int priority)
    {
        // Leaves goneMargin unset (-1) and keeps type validation.
        return connect(target, margin, -1, strength, priority, false);
    }

    public boolean connect(
            ConstraintAnchor target,
            int margin,
            int goneMargin,
            Strength strength,
            int priority,
            boolean forceConnection)
    {
        // A null target disconnects the anchor: margins are cleared, strength becomes NONE and
        // priority 2. This always returns true.
        if (target == null) {
            this.target = null;
            this.margin = 0;
            this.goneMargin = -1;
            this.strength = Strength.NONE;
            this.priority = 2;
            return true;
        }
        // forceConnection skips the type check in isValidConnection.
        if (!forceConnection && !isValidConnection(target)) {
            return false;
        }
        this.target = target;
        // Negative margins are stored as 0 (for example -8 becomes 0). goneMargin is stored
        // without clamping.
        if (margin > 0) {
            this.margin = margin;
        } else {
            this.margin = 0;
        }
        this.goneMargin = goneMargin;
        this.strength = strength;
        this.priority = priority;
        return true;
    }

    /**
     * Returns true if this anchor is connected to a target anchor.
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
        return target != null;
    }

    /**
     * Check if this anchor can connect to a target anchor
     *
     * @param target the targetted anchor
     * @return true if we can make the connection
     */
    public boolean isValidConnection(ConstraintAnchor target) {
        // The same type is always valid, except that BASELINE needs both owners to have a
        // baseline. CENTER rejects BASELINE, CENTER_X and CENTER_Y. LEFT and RIGHT accept only
        // LEFT or RIGHT, plus CENTER_X on a GuidelineWidget. TOP and BOTTOM likewise accept only
        // TOP or BOTTOM, plus CENTER_Y.
        if (target == null) {
            return false;
        }
        ConstraintAnchor.AnchorType targetType = target.getAnchorType();
        if (targetType == anchorType) {
            if (anchorType == ConstraintAnchor.AnchorType.BASELINE) {
                return target.getOwner().hasBaseline()
                        && getOwner().hasBaseline();
            }
            return true;
        }
        switch (anchorType) {
            case CENTER: {
                return targetType != ConstraintAnchor.AnchorType.BASELINE
                        && targetType != ConstraintAnchor.AnchorType.CENTER_X
                        && targetType != ConstraintAnchor.AnchorType.CENTER_Y;
            }
            case LEFT:
            case RIGHT:
                boolean isVerticalAnchor = targetType == ConstraintAnchor.AnchorType.LEFT
                        || targetType == ConstraintAnchor.AnchorType.RIGHT;
                if (target.getOwner() instanceof GuidelineWidget) {
                    return isVerticalAnchor || targetType == ConstraintAnchor.AnchorType.CENTER_X;
                } else {
                    return isVerticalAnchor;
                }
            case TOP:
            case BOTTOM:
                boolean isHorizontalAnchor = targetType == ConstraintAnchor.AnchorType.TOP
                        || targetType == ConstraintAnchor.AnchorType.BOTTOM;

                if (target.getOwner() instanceof GuidelineWidget) {
                    return isHorizontalAnchor || targetType == ConstraintAnchor.AnchorType.CENTER_Y;
                } else {
                    return isHorizontalAnchor;
                }
            // These types connect only to an anchor of the same type, which is handled above.
            case BASELINE:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return false;
        }
        // Reached only by an enum constant that has no case in the switch.
        throw new AssertionError(anchorType.name());
    }

    @Override
    public String toString() {
        return owner.getDebugName() + ":" + anchorType.toString();
    }

    /**
     * Connection strength of this anchor
     */
    public enum Strength {
        /**
         * Denotes that no connection is defined
         */
        NONE,
        /**
         * Denotes a strong connection
         */
        STRONG,
        /**
         * Denotes a weak connection
         */
        WEAK
    }

    /**
     * Denote the strictness of this anchor
     */
    public enum Strictness {
        RELAXED,
        STRICT
    }
}
