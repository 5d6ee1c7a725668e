/*
 * The six anchors are created with this widget as their owner. They are kept both in the anchors
 * array and, in the same order, in anchorList, which the constructor fills once and getAnchors
 * hands out directly. Per-orientation settings live in two-element arrays indexed 0 for horizontal
 * and 1 for vertical. reset returns every field to its constructor default, and setStyle asks each
 * anchor to resolve against the solver's Cache.
 */
package com.bosch.myspin.keyboardlib;

import android.support.constraint.solver.Cache;

import java.util.ArrayList;

/**
 * A widget of the constraint layout copy: its anchors (left, right, top, bottom, baseline,
 * center), size, visibility, per-orientation chain data and four saved values (see
 * {@link ReferenceCache}).
 */
public class CacheStore {

    /** How the size along one orientation is decided. */
    public enum DimensionBehaviour {
        FIXED,
        WRAP_CONTENT,
        MATCH_CONSTRAINT,
        MATCH_PARENT
    }

    final ConstraintAnchor left = new ConstraintAnchor(this, ConstraintAnchor.AnchorType.LEFT);
    final ConstraintAnchor top = new ConstraintAnchor(this, ConstraintAnchor.AnchorType.TOP);
    final ConstraintAnchor right = new ConstraintAnchor(this, ConstraintAnchor.AnchorType.RIGHT);
    final ConstraintAnchor bottom = new ConstraintAnchor(this, ConstraintAnchor.AnchorType.BOTTOM);
    final ConstraintAnchor baseline = new ConstraintAnchor(this, ConstraintAnchor.AnchorType.BASELINE);
    final ConstraintAnchor center = new ConstraintAnchor(this, ConstraintAnchor.AnchorType.CENTER);

    /** Index orientation*2 is the start and orientation*2+1 the end side (0 horizontal, 1 vertical). */
    protected ConstraintAnchor[] anchors = {left, right, top, bottom, baseline, center};
    /**
     * Holds the same anchor objects as anchors, so a change made through one is seen through the
     * other; a caller that edits the returned list edits the widget's own list.
     */
    private final ArrayList<ConstraintAnchor> anchorList = new ArrayList<>();

    /**
     * Null for a widget with no container; reset clears it.
     */
    protected CacheStore parent;

    // per orientation (0 horizontal, 1 vertical)
    protected DimensionBehaviour[] dimensionBehaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    /**
     * Both entries start at 0, and reset restores 0.
     */
    protected int[] matchConstraintDefaults = {0, 0};
    /**
     * Both weights start at -1, and reset puts -1 back.
     */
    protected float[] weights = {-1, -1};
    /**
     * Next widget per orientation, or null when there is none; reset clears both arrays.
     */
    protected CacheStore[] nextChainWidget = {null, null};
    protected CacheStore[] nextMatchWidget = {null, null};

    private int width;
    private int height;
    /**
     * Only a positive distance counts as a baseline for hasBaseline; the default 0 means none.
     */
    private int baselineDistance;
    // 8 means GONE
    private int visibility;
    private String debugName;

    /**
     * The four saved values; all start at 0, and reset sets them back to 0.
     */
    private int capacity;
    private int maxSize;
    private int keyStrength;
    private int valueStrength;

    public CacheStore() {
        // Adding in array order keeps anchorList in the same left, right, top, bottom, baseline,
        // center order.
        for (ConstraintAnchor anchor : anchors) {
            anchorList.add(anchor);
        }
    }

    /**
     * Anchors are reset in place rather than replaced, so anchorList stays valid.
     */
    public void reset() {
        for (ConstraintAnchor anchor : anchors) {
            anchor.reset();
        }
        parent = null;
        width = 0;
        height = 0;
        baselineDistance = 0;
        // Visibility 0 means visible, as only 8 counts as gone.
        visibility = 0;
        capacity = 0;
        maxSize = 0;
        keyStrength = 0;
        valueStrength = 0;
        // Resets both orientations: index 0 horizontal, 1 vertical.
        for (int i = 0; i < 2; i++) {
            dimensionBehaviours[i] = DimensionBehaviour.FIXED;
            matchConstraintDefaults[i] = 0;
            weights[i] = -1;
            nextChainWidget[i] = null;
            nextMatchWidget[i] = null;
        }
    }

    public CacheStore getParent() {
        return parent;
    }

    public void setParent(CacheStore parent) {
        this.parent = parent;
    }

    public ArrayList<ConstraintAnchor> getAnchors() {
        return anchorList;
    }

    /** @return the anchor of that type, or null for a type this widget has none of */
    public ConstraintAnchor getAnchor(ConstraintAnchor.AnchorType type) {
        switch (type) {
            case LEFT:
                return left;
            case TOP:
                return top;
            case RIGHT:
                return right;
            case BOTTOM:
                return bottom;
            case BASELINE:
                return baseline;
            case CENTER:
                return center;
            default:
                return null;
        }
    }

    public DimensionBehaviour getHorizontalDimensionBehaviour() {
        return dimensionBehaviours[0];
    }

    public DimensionBehaviour getVerticalDimensionBehaviour() {
        return dimensionBehaviours[1];
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A plain widget has no insets: its content takes its whole size. */
    public int getContentWidth() {
        return width;
    }

    /**
     * Same as getContentWidth: the content height is the whole height.
     */
    public int getContentHeight() {
        return height;
    }

    /** A plain widget has no children to place; containers lay theirs out. */
    public void layout() {
    }

    /** Gives every anchor a fresh solver variable. */
    public void setStyle(Cache cache) {
        // Each of the six anchors resolves against the given Cache.
        for (ConstraintAnchor anchor : anchors) {
            anchor.resolve(cache);
        }
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public boolean isVisible() {
        // Only exactly 8 makes a widget invisible; 0, 4 or any other value counts as visible.
        return visibility != 8;
    }

    public String getDebugName() {
        return debugName;
    }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    public void setBaselineDistance(int baselineDistance) {
        this.baselineDistance = baselineDistance;
    }

    public boolean hasBaseline() {
        // A distance of 0 or less means the widget has no baseline.
        return baselineDistance > 0;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getKeyStrength() {
        return keyStrength;
    }

    public void setKeyStrength(int keyStrength) {
        this.keyStrength = keyStrength;
    }

    public int getValueStrength() {
        return valueStrength;
    }

    public void setValueStrength(int valueStrength) {
        this.valueStrength = valueStrength;
    }
}
