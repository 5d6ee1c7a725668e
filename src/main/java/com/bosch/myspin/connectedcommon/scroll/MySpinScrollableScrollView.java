/*
 * A ScrollView that a scroll bar can drive: it reports its vertical range, extent and offset, and
 * notifies its listener after each scroll change and after each layout, so a scroll bar also
 * updates when content size changes without scrolling. setScrollFraction maps 0..1 onto the
 * scrollable distance of the single child.
 */
package com.bosch.myspin.connectedcommon.scroll;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

@Keep
public class MySpinScrollableScrollView extends ScrollView implements ScrollableView {

    private ScrollListener scrollListener;
    /**
     * Last fraction applied; a repeated value is ignored.
     */
    private float scrollFraction;

    public MySpinScrollableScrollView(Context context) {
        super(context);
        enableSmoothScrolling();
    }

    public MySpinScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableSmoothScrolling();
    }

    public MySpinScrollableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enableSmoothScrolling();
    }

    private void enableSmoothScrolling() {
        setSmoothScrollingEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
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
            View child = getChildAt(0);
            if (child != null) {
                // Example: a child 2000 px tall in a 500 px view and fraction 0.4 scroll to y 600.
                scrollTo(0, (int) ((child.getHeight() - getHeight()) * fraction));
            }
        }
    }

    @Override
    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

}
