/*
 * Exposes a ListView through the Scrollable interface, so a linked ScrollListener such as
 * ScrollBar can read its vertical scroll range, extent and offset and can drive it back by
 * fraction. The listener is told to recompute after every scroll change and when an empty adapter
 * is set. A fraction set from outside is turned into an item position.
 */
package com.bosch.myspin.common.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MySpinScrollableListView extends ListView implements Scrollable {

    /**
     * {@link ScrollListener} for this Scrollable.
     */
    private ScrollListener listener;
    /**
     * The fraction value of current scroll state.
     */
    private float scrollFraction;

    public MySpinScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    public MySpinScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public MySpinScrollableListView(Context context) {
        super(context);
        initDefaults();
    }

    /**
     * Internal helper method to declare default attributes
     */
    private void initDefaults() {
        setSmoothScrollbarEnabled(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only an empty adapter triggers an update here; for non-empty content the listener is
        // updated from onScrollChanged.
        if (adapter != null && adapter.isEmpty() && listener != null) {
            listener.updateScrollState();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.updateScrollState();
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
    public void setScrollFraction(float scrollFraction) {
        // Values outside 0..1 and repeats of the last value are ignored, and because the field
        // starts at 0, a first call with 0 does nothing.
        if (scrollFraction >= 0 && scrollFraction <= 1 && this.scrollFraction != scrollFraction) {
            this.scrollFraction = scrollFraction;
            // The fraction maps to an item index by truncation: 50 items at 0.3 selects item 15
            // and places it at the top edge.
            setSelectionFromTop((int) (getCount() * scrollFraction), 0);
        }
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

}
