/*
 * Tracks whether one constraint anchor's position is resolved, storing the target set and the
 * offset it resolves to. setTarget stores both and calls update, which calls the inherited
 * activate. onActivate, the Node hook, asks an owning WidgetGroup to resolve its chain size when
 * the level is LEVEL_CHAIN. reset clears everything for reuse.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Resolution state of one anchor: once resolved (active) it holds the anchor set it is placed
 * against and its offset from it, and tells its dependents. A chain-level (5) set that is told a
 * dependency resolved asks its owner group to resolve again.
 */
public class AnchorSet extends Node {

    static final int LEVEL_CHAIN = 5;

    final ConstraintAnchor anchor;
    AnchorSet target;
    float value;
    private int level;

    public AnchorSet(ConstraintAnchor anchor) {
        this.anchor = anchor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Resolves this set against the target at the given offset. */
    public void setTarget(AnchorSet target, float value) {
        this.target = target;
        this.value = value;
        update();
    }

    public void addDependency(Node dependent) {
        addChild(dependent);
    }

    /** Marks this set resolved and tells its dependents. */
    public void update() {
        activate();
    }

    @Override
    public void onActivate() {
        if (level == LEVEL_CHAIN && anchor.getOwner() instanceof WidgetGroup) {
            ((WidgetGroup) anchor.getOwner()).resolveChainSize();
        }
    }

    /**
     * Clears the dependents too, so a later pass must register them again with addDependency.
     */
    public void reset() {
        clearChildren();
        target = null;
        value = 0;
        level = 0;
    }
}
