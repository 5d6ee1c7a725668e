/*
 * Exposes a RecyclerView through Scrollable. Each onScrolled call notifies the linked
 * ScrollListener, and the three getters pass through the view's vertical scroll metrics. A
 * fraction set from the listener's side is turned into an adapter position to scroll to.
 */
package com.bosch.myspin.common.ui.scroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MySpinScrollableRecyclerView extends RecyclerView implements Scrollable {

    /**
     * {@link ScrollListener} for this Scrollable.
     */
    private ScrollListener listener;
    /**
     * The fraction value of current scroll state.
     */
    private float scrollFraction;

    public MySpinScrollableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySpinScrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinScrollableRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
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
        // Out-of-range fractions and repeats of the stored value are ignored, and without an
        // adapter only the field is updated.
        if (scrollFraction >= 0 && scrollFraction <= 1 && this.scrollFraction != scrollFraction) {
            this.scrollFraction = scrollFraction;
            if (getAdapter() != null) {
                int itemCount = getAdapter().getItemCount();
                // The index is truncated and capped at the last item: 20 items at 1.0 gives
                // min(20, 19) = 19, and with no items the cap is max(-1, 0) = 0.
                scrollToPosition(Math.min((int) (itemCount * scrollFraction), Math.max(itemCount - 1, 0)));
            }
        }
    }

    @Override
    public void setScrollListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }
}
