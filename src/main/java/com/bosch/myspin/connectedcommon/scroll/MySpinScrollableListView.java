/*
 * A ListView that a scroll bar can drive: it reports its vertical scroll range, extent and offset,
 * jumps to an item when given a fraction, and notifies its listener after every scroll change and
 * when an empty adapter is set. It keeps key focus inside the list by consuming a DPAD down press
 * when no next-down focus target is configured. A selection to restore is staged by
 * setPendingSelection or scrollToFocusedChild and applied at the start of the next layoutChildren
 * pass, before the base class lays out the children.
 */
package com.bosch.myspin.connectedcommon.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view that can be controlled by a ScrollBar.
 */
@Keep
public class MySpinScrollableListView extends ListView implements ScrollableView {

    /**
     * Notified from onScrollChanged and setAdapter; while null, no notification is sent.
     */
    private ScrollListener scrollListener;
    /**
     * Last fraction applied by setScrollFraction; a repeated value is ignored, and since it starts
     * at 0 a first call with 0 does nothing.
     */
    private float scrollFraction;
    /**
     * Adapter position to select on the next layout pass; -1 means nothing is pending.
     */
    private int pendingPosition = -1;
    /**
     * Pixel distance from the list's top edge for the pending position, as passed to
     * setSelectionFromTop.
     */
    private int pendingOffset;
    /**
     * Set when scrollToFocusedChild found no enabled child and could not take focus; the next
     * layout retries scrollToFocusedChild once.
     */
    private boolean focusPending;
    /**
     * Touch mode seen at the last window focus change, used to detect leaving touch mode and to
     * decide pendingRestore.
     */
    private boolean wasInTouchMode;
    /**
     * When true, layoutChildren clears the pending selection after applying it; while false the
     * same selection is applied again on every layout.
     */
    private boolean pendingRestore;

    public MySpinScrollableListView(Context context) {
        super(context);
        enableSmoothScrolling();
    }

    public MySpinScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableSmoothScrolling();
    }

    public MySpinScrollableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enableSmoothScrolling();
    }

    /**
     * With smooth scrollbar enabled, the computeVerticalScroll* values read by the getters below
     * also account for partly visible items.
     */
    private void enableSmoothScrolling() {
        setSmoothScrollbarEnabled(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter must not be null here, because isEmpty is called on it.
        super.setAdapter(adapter);
        // An empty list produces no scroll change, so the listener is told directly and the scroll
        // bar can refresh and hide.
        if (adapter.isEmpty() && scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    @Override
    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public int getScrollExtent() {
        return computeVerticalScrollExtent();
    }

    @Override
    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    @Override
    public void setScrollFraction(float fraction) {
        // Fractions outside 0..1 are ignored, not clamped.
        if (fraction >= 0 && fraction <= 1 && scrollFraction != fraction) {
            scrollFraction = fraction;
            // Example: 40 items and fraction 0.25 put item 10 at the top edge.
            setSelectionFromTop((int) (getCount() * fraction), 0);
        }
    }

    @Override
    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The base class runs first so normal focus movement still happens; only the returned
        // result is changed below.
        boolean consumed = super.dispatchKeyEvent(event);

        // consume the down key when no next focus target below is set
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // -1 is View.NO_ID: with no explicit target below, the down press is reported as
            // consumed even when the list could not move, so focus does not leave the list
            // downward.
            if (getNextFocusDownId() == -1) {
                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // nothing to change here
    }

    /**
     * Selects the first enabled visible child on the next layout, or requests focus if there is none.
     */
    public void scrollToFocusedChild() {
        int idx = findEnabledChildIndex();
        // Position and top of the chosen child become the pending selection, so the next layout
        // reselects it at the same place.
        if (idx != -1) {
            int position = getPositionForView(getChildAt(idx));
            int offset = getChildAt(idx).getTop();
            if (idx != 0 && offset == 0) {
                offset = 0;
                for (int c = 0; c < idx; c++) {
                    offset += getChildAt(c).getTop();
                }
                offset = getChildAt(0).getHeight();
            }
            setPendingSelection(position, offset);
        } else if (!requestFocus()) {
            // Taking focus failed, so layoutChildren retries once on its next pass.
            focusPending = true;
        }
    }

    /**
     * Returns the index among visible children of the first child whose adapter position is
     * enabled, or the child after it when that one is partly above the top and another child
     * exists; -1 when none is enabled. Example: child 0 disabled, child 1 enabled with top -12,
     * child 2 present gives 2.
     */
    private int findEnabledChildIndex() {
        int top = 0;
        int idx = -1;

        int c;
        for (c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            int pos = getPositionForView(child);
            // The adapter is expected to be set, since there are children to inspect.
            if (!getAdapter().isEnabled(pos)) {
                continue;
            }

            idx = c;
            top = child.getTop();
            break;
        }
        // no enabled child
        if (idx == -1) {
            return -1;
        }

        // first enabled child is partly scrolled out; use the next one
        if (top < 0 && c + 1 < getChildCount()) {
            return c + 1;
        }
        return idx;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Leaving touch mode for key input marks the pending selection for one-time use and
        // rebuilds the views, so a layout pass applies and clears it.
        if (wasInTouchMode && !isInTouchMode()) {
            // left touch mode
            pendingRestore = true;
            invalidateViews();
        }
        // Stored for the comparison on the next window focus change.
        wasInTouchMode = isInTouchMode();
    }

    @Override
    protected void layoutChildren() {

        // Applied before super.layoutChildren so the base layout is built around this selection;
        // while a position is pending, focusPending is not looked at.
        if (pendingPosition != -1) {
            setSelectionFromTop(pendingPosition, pendingOffset);
            if (pendingRestore) {
                pendingPosition = -1;
                pendingOffset = 0;
            }
        } else if (focusPending) {
            scrollToFocusedChild();
            // scrollToFocusedChild may set the flag again, but clearing it afterwards limits the
            // retry to one pass.
            focusPending = false;
        }

        super.layoutChildren();
    }

    /**
     * Set a pending selection that will be applied on the next layout.
     */
    public void setPendingSelection(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        // Outside touch mode the selection is applied once and cleared; in touch mode it stays
        // until a layout after touch mode is left.
        pendingRestore = !wasInTouchMode;
        // The list takes focus so key input reaches it after the selection is applied.
        if (!isFocused()) {
            requestFocus();
        }
    }

}
