/*
 * Puts one edge of a group on the outermost matching edge among its children and collapses the
 * group to zero size on that side. layoutChains runs only when the parent LayoutHost has flag 2
 * set. It records the children's anchor sets for the chosen side and makes each depend on the
 * head. resolveChainSize then takes the minimum for left or top, or the maximum for right or
 * bottom, once all of them are resolved. applyConstraints gives the solver the same rule as
 * barriers and equalities, with the orientation code doubling as the index into anchors.
 */
package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;

/**
 * Places its anchors on the outermost edge of its children on one side.
 */
public class ChainHelper extends WidgetGroup {
    // side to align to: 0 left, 1 right, 2 top, 3 bottom
    private int orientation = 0;
    /**
     * Anchor sets of the children that take part, on the chosen side; filled by layoutChains, read
     * by resolveChainSize and emptied by reset.
     */
    private ArrayList<AnchorSet> stateList = new ArrayList<AnchorSet>(4);

    // whether children that are not visible take part as well
    private boolean applyToAll = true;

    public ChainHelper() {
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    @Override
    public void reset() {
        super.reset();
        stateList.clear();
    }

    @Override
    public void layoutChains(int pass) {
        // Skips the pass unless there is a parent with flag 2 set; the parent is cast to
        // LayoutHost, so any other parent type fails here with ClassCastException.
        if (parent != null) {
            LayoutHost layout = (LayoutHost) parent;
            if (!layout.isFlagSet(2))
                return;
        } else {
            return;
        }
        AnchorSet head;
        switch (orientation) {
            case 0:
                head = left.getAnchorSet();
                break;
            case 1:
                head = right.getAnchorSet();
                break;
            case 2:
                head = top.getAnchorSet();
                break;
            case 3:
                head = bottom.getAnchorSet();
                break;
            default:
                return;
        }
        head.setLevel(5);
        // The perpendicular edges lose their targets, so this helper constrains only the chosen
        // axis.
        if (orientation == 0 || orientation == 1) {
            top.getAnchorSet().setTarget(null, 0f);
            bottom.getAnchorSet().setTarget(null, 0f);
        } else {
            left.getAnchorSet().setTarget(null, 0f);
            right.getAnchorSet().setTarget(null, 0f);
        }
        stateList.clear();
        for (int i = 0; i < childCount; i++) {
            CacheStore helper = children[i];

            if (applyToAll || helper.isVisible()) {
                AnchorSet anchorSet = null;
                switch (orientation) {
                    case 0:
                        anchorSet = helper.left.getAnchorSet();
                        break;
                    case 1:
                        anchorSet = helper.right.getAnchorSet();
                        break;
                    case 2:
                        anchorSet = helper.top.getAnchorSet();
                        break;
                    case 3:
                        anchorSet = helper.bottom.getAnchorSet();
                        break;
                }
                if (anchorSet != null) {
                    stateList.add(anchorSet);
                    anchorSet.addDependency(head);
                }
            }
        }
    }

    @Override
    public void resolveChainSize() {
        AnchorSet headSet;

        // The starting values let the first resolved child win: MAX_VALUE for the minimum search
        // on left and top, 0 for the maximum search on right and bottom. For example, left values
        // 12, 5 and 9 move best from 12 to 5, where it stays.
        float bestDimension = Float.MAX_VALUE;

        AnchorSet headTarget = null;

        switch (orientation) {
            case 0:
                headSet = left.getAnchorSet();
                break;
            case 1:
                headSet = right.getAnchorSet();
                bestDimension = 0f;
                break;
            case 2:
                headSet = top.getAnchorSet();
                break;
            case 3:
                headSet = bottom.getAnchorSet();
                bestDimension = 0f;
                break;
            default:
                return;
        }
        int size = stateList.size();
        for (int i = 0; i < size; i++) {
            AnchorSet anchorSet = stateList.get(i);
            // active: the anchor is resolved
            if (anchorSet.isActive()) {
                if (orientation == 0 || orientation == 2) {
                    // we'll get the smallest dimension
                    if (anchorSet.value < bestDimension) {
                        bestDimension = anchorSet.value;
                        headTarget = anchorSet.target;
                    }
                } else {
                    if (anchorSet.value > bestDimension) {
                        bestDimension = anchorSet.value;
                        headTarget = anchorSet.target;
                    }
                }
            } else {
                // A single unresolved child ends the step and leaves the head unchanged.
                return;
            }
        }
        if (ConstraintSolver.getMetrics() != null) {
            ConstraintSolver.getMetrics().measures++;
        }
        // With an empty list the loop is skipped and the head receives the starting value with a
        // null target.
        headSet.target = headTarget;
        headSet.value = bestDimension;
        headSet.update();
        // The opposite edge gets the same target and value, so the helper ends with zero width or
        // height at that edge.
        if (orientation == 0) {
            right.getAnchorSet().setTarget(headTarget, bestDimension);
        } else if (orientation == 1) {
            left.getAnchorSet().setTarget(headTarget, bestDimension);
        } else if (orientation == 2) {
            bottom.getAnchorSet().setTarget(headTarget, bestDimension);
        } else if (orientation == 3) {
            top.getAnchorSet().setTarget(headTarget, bestDimension);
        }
    }

    @Override
    public void applyConstraints(ConstraintSolver system) {
        // Fills anchors in the order left, right, top, bottom so that anchors[orientation] matches
        // the side codes used throughout.
        anchors[0] = left;
        anchors[2] = top;
        anchors[1] = right;
        anchors[3] = bottom;
        for (int i = 0; i < anchors.length; i++) {
            anchors[i].resolution = system.createVariable(anchors[i]);
        }
        if (orientation < 0 || orientation >= 4) {
            return;
        }
        ConstraintAnchor begin = anchors[orientation];
        // True when some participating child stretches along the helper's axis, unless the parent
        // wraps content on that axis; it goes into every barrier and decides whether the helper is
        // also tied to a parent edge.
        boolean identityBoolean = false;
        for (int i = 0; i < childCount; i++) {
            CacheStore helper = children[i];
            if (applyToAll || helper.isVisible()) {
                if ((orientation == 0 || orientation == 1)
                        && helper.getHorizontalDimensionBehaviour() == CacheStore.DimensionBehaviour.MATCH_CONSTRAINT) {
                    identityBoolean = true;
                    break;
                }
                if ((orientation == 2 || orientation == 3)
                        && helper.getVerticalDimensionBehaviour() == CacheStore.DimensionBehaviour.MATCH_CONSTRAINT) {
                    identityBoolean = true;
                    break;
                }
            }
        }
        if (orientation != 0 && orientation != 1) {
            if (getParent().getVerticalDimensionBehaviour() == CacheStore.DimensionBehaviour.WRAP_CONTENT) {
                identityBoolean = false;
            }
        } else if (getParent().getHorizontalDimensionBehaviour() == CacheStore.DimensionBehaviour.WRAP_CONTENT) {
            identityBoolean = false;
        }
        for (int i = 0; i < childCount; i++) {
            CacheStore helper = children[i];
            if (applyToAll || helper.isVisible()) {
                ConstraintAnchor end = helper.anchors[orientation];
                end.resolution = system.createVariable(end);
                if (orientation == 0 || orientation == 2) {
                    // we want the smallest dimension
                    system.addLowerBarrier(begin.resolution, end.resolution, identityBoolean);
                } else {
                    // we want the biggest dimension
                    system.addGreaterBarrier(begin.resolution, end.resolution, identityBoolean);
                }
            }
        }
        if (orientation == 0) {
            // Each case equates the two edges of the axis and, only when identityBoolean is false,
            // binds the left or top edge to a parent edge: right for orientation 0, left for 1,
            // bottom for 2, top for 3.
            system.addEquality(right.resolution, left.resolution, 0, 6);
            if (!identityBoolean) {
                system.addEquality(left.resolution, parent.right.resolution, 0, 5);
            }
        } else if (orientation == 1) {
            system.addEquality(left.resolution, right.resolution, 0, 6);
            if (!identityBoolean) {
                system.addEquality(left.resolution, parent.left.resolution, 0, 5);
            }
        } else if (orientation == 2) {
            system.addEquality(bottom.resolution, top.resolution, 0, 6);
            if (!identityBoolean) {
                system.addEquality(top.resolution, parent.bottom.resolution, 0, 5);
            }
        } else if (orientation == 3) {
            system.addEquality(top.resolution, bottom.resolution, 0, 6);
            if (!identityBoolean) {
                system.addEquality(top.resolution, parent.top.resolution, 0, 5);
            }
        }
    }

}
