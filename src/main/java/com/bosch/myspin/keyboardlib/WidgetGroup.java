/*
 * Keeps a growable array of child widgets for subclasses that take part in layout and add
 * constraints to a solver.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Arrays;

/**
 * A widget placed from a group of other widgets (its children).
 */
public abstract class WidgetGroup extends CacheStore {

    protected CacheStore[] children = new CacheStore[4];
    protected int childCount;

    public void add(CacheStore widget) {
        if (childCount == children.length) {
            // Doubles when full: the fifth add grows 4 slots to 8, and the ninth grows them to 16.
            children = Arrays.copyOf(children, children.length * 2);
        }
        children[childCount++] = widget;
    }

    @Override
    public void reset() {
        super.reset();
        // Clears every slot so the children are no longer referenced, but keeps the grown array.
        Arrays.fill(children, null);
        childCount = 0;
    }

    /** Whether this group takes part in the layout. */
    public abstract boolean isActive();

    /** Sets up the resolution of this group's anchors from its children for the given pass. */
    public abstract void layoutChains(int pass);

    /** Resolves this group's anchors once its children's are resolved. */
    public abstract void resolveChainSize();

    /** Adds this group's constraints to the solver. */
    public abstract void applyConstraints(ConstraintSolver system);
}
