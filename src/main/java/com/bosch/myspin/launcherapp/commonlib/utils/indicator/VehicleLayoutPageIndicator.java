/*
 * Draws a row of page dots in a horizontal LinearLayout, one ImageView per page plus an extra
 * leading "wrap" dot in circular mode. Size, spacing, colours and circular mode come from XML
 * attributes read once at construction. updateIndicators grows or shrinks the child list to the
 * needed count and then replaces every dot's drawable: the selected one, the wrap one, an optional
 * marked last one, or a plain one. The pageCount field carries the previous page count between
 * calls, and non-circular growth depends on it.
 */
package com.bosch.myspin.launcherapp.commonlib.utils.indicator;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.myspin.launcherapp.R;
import unnamed.DotDrawable;
import unnamed.IndicatorDrawable;
import unnamed.LastDotDrawable;
import unnamed.WrapDotDrawable;

public class VehicleLayoutPageIndicator extends LinearLayout {

    /**
     * Page count from the last updateIndicators call; starts at 0, which matches an empty layout.
     */
    private int pageCount;
    /**
     * Shifts every page's child index by one, because child 0 holds the wrap dot.
     */
    private boolean circular;
    private int indicatorSize;
    private int indicatorSpacing;
    private int selectedColor;
    private int unselectedColor;


    public VehicleLayoutPageIndicator(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public VehicleLayoutPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VehicleLayoutPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Runs from every constructor, so orientation and the LayoutTransition (which animates dots as
     * they are added and removed) are always set, even when attrs is null.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setLayoutTransition(new LayoutTransition());
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VehicleLayoutPageIndicator);
        // getDimension returns pixels, and the fallback 100 is also taken as raw pixels, not dp.
        indicatorSize = (int) typedArray.getDimension(R.styleable.VehicleLayoutPageIndicator_indicatorSize, 100);
        indicatorSpacing = (int) typedArray.getDimension(R.styleable.VehicleLayoutPageIndicator_indicatorSpacing, 100);
        selectedColor = typedArray.getColor(R.styleable.VehicleLayoutPageIndicator_selectedColor, Color.WHITE);
        unselectedColor = typedArray.getColor(R.styleable.VehicleLayoutPageIndicator_unselectedColor, Color.BLACK);
        circular = typedArray.getBoolean(R.styleable.VehicleLayoutPageIndicator_circular, false);
        // The TypedArray is shared and must be recycled once all attributes are read.
        typedArray.recycle();
    }

    public void setPages(int pageCount, int position) {
        updateIndicators(pageCount, position, false);
    }

    /**
     * Does not rebuild the dots; the new child-index offset applies from the next updateIndicators
     * call.
     */
    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    /**
     * Example, circular with newPageCount 3 and position 1: children 0..3 get the wrap, plain,
     * selected and plain drawables. Child count afterwards is always newPageCount (+1 if
     * circular).
     */
    public void updateIndicators(int newPageCount, int position, boolean enableLocating) {
        int count = circular ? newPageCount + 1 : newPageCount;
        if (count > getChildCount()) {
            // Circular example: no children and newPageCount 3 loops i = -1..2 and adds 4 dots (3
            // pages plus the wrap dot). Non-circular example: going from 2 to 5 pages adds 3 dots.
            int fromIndex = circular ? getChildCount() - 1 : pageCount;
            for (int i = fromIndex; i < newPageCount; i++) {
                addView(createDot());
            }
        }

        int firstIndex = circular ? -1 : 0;
        // Each dot gets a fresh drawable on every call, so the state left by earlier calls never
        // matters.
        for (int i = firstIndex; i < newPageCount; i++) {
            IndicatorDrawable drawable = new DotDrawable(indicatorSize, unselectedColor);
            if (i == -1 && circular) {
                drawable = new WrapDotDrawable(indicatorSize, unselectedColor);
            }
            if (enableLocating && i == newPageCount - 1) {
                drawable = new LastDotDrawable(indicatorSize, unselectedColor);
            }
            // The selection check comes last, so the selected dot wins over the wrap and last-dot
            // styles.
            if (i == position) {
                drawable = new DotDrawable(indicatorSize, selectedColor);
            }
            ImageView view = (ImageView) getChildAt(circular ? i + 1 : i);
            // Skips an index with no child view.
            if (view != null) {
                view.setImageDrawable(drawable);
            }
        }

        // Trims dots left over from an earlier, larger page count. Example: non-circular, going
        // from 5 to 2 pages removes children 2..4.
        int removeFromIndex = circular ? newPageCount + 1 : newPageCount;
        int removeCount = getChildCount() - removeFromIndex;
        if (removeCount > 0) {
            removeViews(removeFromIndex, removeCount);
        }
        // Recorded so the next non-circular call computes how many dots to add relative to this
        // count.
        pageCount = newPageCount;
    }

    private ImageView createDot() {
        ImageView view = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each dot gets half the spacing on both sides, so two neighbouring dots end up
        // indicatorSpacing apart.
        params.setMargins(indicatorSpacing / 2, 0, indicatorSpacing / 2, 0);
        view.setLayoutParams(params);
        return view;
    }
}
