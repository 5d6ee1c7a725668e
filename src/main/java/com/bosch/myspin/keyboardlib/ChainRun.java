/*
 * Walks a chain of CacheStore widgets along one orientation and records its shape. computeChain
 * follows each widget's end anchor to the next widget. It relinks the per-orientation
 * nextChainWidget and nextMatchWidget pointers, so visible widgets and match-constraint widgets
 * each form a singly linked list. It also counts widgets, sums weights and collects flexible
 * widgets. build runs the walk at most once, because the counters accumulate in fields and a
 * second walk would double them.
 */
package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;

public class ChainRun {

    /**
     * Visible widgets that isFlexible accepts, in chain order; this stays null when there are
     * none.
     */
    protected ArrayList<CacheStore> matchWidgets;
    protected CacheStore widget;
    protected CacheStore first, head, firstVisible, lastVisible, firstMatch, lastMatch;
    /**
     * visibleCount rises for every widget visited, whatever its visibility. matchCount counts
     * visible match-constraint widgets with default 0, 2 or 3.
     */
    protected int visibleCount, matchCount;
    protected float totalWeight = 0;
    protected boolean hasLeftWeight, hasRightWeight, weighted;
    private int orientation;
    private boolean center = false;
    private boolean built;

    public ChainRun(CacheStore widget, int orientation, boolean center) {
        this.widget = widget;
        this.orientation = orientation;
        this.center = center;
    }

    /**
     * Default 2 is excluded here, unlike in matchCount, so such widgets are linked as match
     * widgets but never added to matchWidgets.
     */
    private static boolean isFlexible(CacheStore widget, int orientation) {
        if (widget.getVisibility() != 8) {
            if (widget.dimensionBehaviours[orientation] == CacheStore.DimensionBehaviour.MATCH_CONSTRAINT) {
                if ((widget.matchConstraintDefaults[orientation] == 0)
                        || (widget.matchConstraintDefaults[orientation] == 3)
                        ) {
                    return true;
                }
            }
        }
        return false;
    }

    private void computeChain() {
        CacheStore current = this.widget;
        CacheStore begin = this.widget;

        boolean lastChainWidget = false;
        while (!lastChainWidget) {
            visibleCount++;
            // Clears links left by an earlier build, so each list ends at the last widget this
            // walk reaches.
            current.nextChainWidget[orientation] = null;
            current.nextMatchWidget[orientation] = null;
            if (current.getVisibility() != 8) {
                if (firstVisible == null) {
                    firstVisible = current;
                }
                if (lastVisible != null) {
                    lastVisible.nextChainWidget[orientation] = current;
                }
                lastVisible = current;

                if (current.dimensionBehaviours[orientation] == CacheStore.DimensionBehaviour.MATCH_CONSTRAINT) {
                    if (current.matchConstraintDefaults[orientation] == 0
                            || current.matchConstraintDefaults[orientation] == 3
                            || current.matchConstraintDefaults[orientation] == 2) {
                        matchCount++;
                        // Only positive weights add to totalWeight. For flexible widgets, a
                        // negative weight sets hasLeftWeight and any other value, zero included,
                        // sets hasRightWeight.
                        float weight = current.weights[orientation];
                        if (weight > 0) {
                            totalWeight += current.weights[orientation];
                        }
                        if (isFlexible(current, orientation)) {
                            if (weight < 0) {
                                hasLeftWeight = true;
                            } else {
                                hasRightWeight = true;
                            }
                            if (matchWidgets == null) {
                                matchWidgets = new ArrayList<>();
                            }
                            matchWidgets.add(current);
                        }
                        if (firstMatch == null) {
                            firstMatch = current;
                        }
                        if (lastMatch != null) {
                            lastMatch.nextMatchWidget[orientation] = current;
                        }
                        lastMatch = current;
                    }
                }
            }
            // Index orientation*2+1 is the end anchor and orientation*2 the start anchor, and the
            // walk moves on only over a mutual link. If A's end targets B and B's start targets A,
            // B joins the chain; if B's start targets C or nothing, A is the last widget.
            ConstraintAnchor next = current.anchors[orientation * 2 + 1].target;
            if (next != null) {
                CacheStore nextWidget = next.owner;
                if (nextWidget.anchors[orientation * 2].target != null) {
                    if (nextWidget.anchors[orientation * 2].target.owner != current) {
                        nextWidget = null;
                    }
                } else {
                    nextWidget = null;
                }

                if (nextWidget != null) {
                    current = nextWidget;
                } else {
                    lastChainWidget = true;
                }
            } else {
                lastChainWidget = true;
            }
        }
        head = current;
        // With orientation 0 and center set, first is the last widget reached rather than the
        // starting one.
        if (orientation == 0 && this.center) {
            first = head;
        } else {
            first = this.widget;
        }
        // True only when flexible widgets carry both negative and non-negative weights.
        this.weighted = hasLeftWeight && hasRightWeight;
    }

    public void build() {
        if (!built) {
            computeChain();
        }
        this.built = true;
    }
}
