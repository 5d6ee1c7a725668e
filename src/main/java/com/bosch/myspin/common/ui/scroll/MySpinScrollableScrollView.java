/*
 * Exposes a ScrollView through Scrollable. The linked ScrollListener is notified after every
 * scroll change and after every layout pass, so thumb size and visibility follow content size
 * changes as well as scrolling. A fraction set from outside becomes a pixel scroll position over
 * the part of the single child that overflows the view.
 */
package com.bosch.myspin.common.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MySpinScrollableScrollView extends ScrollView implements Scrollable {

    /**
     * {@link ScrollListener} for this Scrollable.
     */
    private ScrollListener listener;
    /**
     * The fraction value of current scroll state.
     */
    private float scrollFraction;

    public MySpinScrollableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSmoothScrollingEnabled(true);
    }

    public MySpinScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSmoothScrollingEnabled(true);
    }

    public MySpinScrollableScrollView(Context context) {
        super(context);
        setSmoothScrollingEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.updateScrollState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout pass can change the child's height, and with it the scroll range, without any
        // scroll taking place, so the listener is updated here too.
        super.onLayout(changed, l, t, r, b);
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
        // Out-of-range values and repeats are ignored, and a first call with 0 matches the initial
        // field and does nothing.
        if (scrollFraction >= 0 && scrollFraction <= 1 && this.scrollFraction != scrollFraction) {
            this.scrollFraction = scrollFraction;
            final View view = getChildAt(0);
            //Only do the operation when there are children.
            if (view != null) {
                // Only the part of the child taller than the view can scroll: a 2000 px child in a
                // 500 px view at fraction 0.5 scrolls to 750.
                int dest = (int) ((view.getHeight() - getHeight()) * scrollFraction);
                scrollTo(0, dest);
            }
        }
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }
}
