/*
 * A frame that positions a text label centred on the scroll bar thumb, kept inside its own height
 * and placed against its left or right edge. ScrollBar passes the thumb's top and size through
 * setScrollPosition on every thumb layout and shows or hides the label while a drag runs.
 */
package com.bosch.myspin.connectedcommon.scroll;

import android.support.annotation.Keep;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small view that shows a label next to the scrollbar thumb.
 */
@Keep
public class ScrollbarIndex extends FrameLayout {
    private TextView label;
    private int scrollOffset;
    private int scrollExtent;
    private int labelHeight;
    private int labelWidth;
    private boolean isEndAligned;

    protected ScrollbarIndex() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutLabel();
    }

    private void layoutLabel() {
        // Example: thumb top 100, size 80, label 30 give 100 + 40 - 15 = 125; values below 0
        // become 0, and a label reaching past the bottom is moved up to end there.
        int index = Math.max(0, scrollOffset + (scrollExtent / 2) - (labelHeight / 2));
        if (index + labelHeight > getHeight()) {
            index = getHeight() - labelHeight;
        }
        if (!isEndAligned) {
            label.layout(0, index, labelWidth, index + labelHeight);
        } else {
            label.layout(getWidth() - labelWidth, index, getWidth(), index + labelHeight);
        }
    }

    synchronized void showLabel() {
        label.setVisibility(VISIBLE);
    }

    synchronized void hideLabel() {
        label.setVisibility(INVISIBLE);
    }

    void setScrollPosition(int offset, int scrollExtent) {
        this.scrollOffset = offset;
        this.scrollExtent = scrollExtent;
        layoutLabel();
    }
}
