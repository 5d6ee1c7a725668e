/*
 * Draws a horizontal row of page indicator images, with one ImageView per page plus an optional
 * leading one. readAttributes takes size, spacing, colours, fill and shape style from XML
 * attributes at construction. updateIndicators then grows the row to the page count and gives each
 * holder a shape drawable. That is a circle or rectangle, rounded squares for the leading slot, a
 * cross for the last page, and the selected colour for the current page. It then trims surplus
 * holders, and pageCount keeps the previous count so the next call knows how many views to drop.
 */
package com.bosch.myspin.launchershared.indicator;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.CircleDrawable;
import com.bosch.myspin.keyboardlib.BaseShapeDrawable;
import com.bosch.myspin.keyboardlib.CrossDrawable;
import com.bosch.myspin.keyboardlib.RectDrawable;
import com.bosch.myspin.keyboardlib.RoundedSquaresDrawable;

/**
 * Custom page indicator view.
 */
@Keep
public class VehicleLayoutPageIndicator extends LinearLayout {

    private int pageCount;
    private int dotSize;
    private int dotSpacing;
    private int selectedColor;
    private int normalColor;
    private boolean hasLeadingPage;
    private boolean filled;
    /**
     * 1 selects circles and 2 rectangles; any other value gets neither base shape in
     * updateIndicators.
     */
    private int indicatorStyle;

    public VehicleLayoutPageIndicator(final Context context) {
        super(context);
        readAttributes(context, null);
    }

    public VehicleLayoutPageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VehicleLayoutPageIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // The LayoutTransition animates dots as updateIndicators adds and removes child views.
        setLayoutTransition(new LayoutTransition());
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pageIndicator);
        // Defaults apply when an attribute is absent: a 100 px dot, 100 px spacing, white selected
        // and black normal colour, filled shapes, style 1.
        dotSize = (int) a.getDimension(R.styleable.pageIndicator_dotSize, 100);
        dotSpacing = (int) a.getDimension(R.styleable.pageIndicator_dotSpacing, 100);
        selectedColor = a.getColor(R.styleable.pageIndicator_selectedColor, Color.WHITE);
        normalColor = a.getColor(R.styleable.pageIndicator_normalColor, Color.BLACK);
        hasLeadingPage = a.getBoolean(R.styleable.pageIndicator_hasLeadingPage, false);
        filled = a.getBoolean(R.styleable.pageIndicator_filled, true);
        indicatorStyle = a.getInt(R.styleable.pageIndicator_indicatorStyle, 1);
        // A TypedArray must be recycled once read; it is not used after this point.
        a.recycle();
    }

    public void setPageState(final int pages, final int selectedPageIndex) {
        updateIndicators(pages, selectedPageIndex, false);
    }

    /**
     * Sets whether an extra indicator is shown before the first page.
     *
     * @param leadingPage whether an indicator is shown before the first page
     */
    public void setHasLeadingPage(final boolean leadingPage) {
        this.hasLeadingPage = leadingPage;
    }

    /**
     * Updates the dots to the new page layout.
     *
     * @param pages             the amount of pages in the new page layout
     * @param selectedPageIndex the selected Page index
     * @param addLastPageCross  whether the last page is shown with a cross indicator
     */
    public void updateIndicators(final int pages, final int selectedPageIndex, final boolean addLastPageCross) {
        BaseShapeDrawable indicatorDrawable = null;
        // Example: 3 pages with a leading page need 4 holders.
        int amountOfHolders = pages + (hasLeadingPage ? 1 : 0);
        if (amountOfHolders > getChildCount()) {
            // Starting from the child count minus the leading slot ends the loop at exactly
            // amountOfHolders children: with 0 children, a leading page and 3 pages, i runs from
            // -1 to 2 and adds 4 dots.
            for (int i = getChildCount() - (hasLeadingPage ? 1 : 0); i < pages; i++) {
                addView(createDot());
            }
        }
        // i is the page index; -1 is the leading slot, which maps to child 0 below.
        for (int i = (hasLeadingPage ? -1 : 0); i < pages; i++) {
            // set page type
            if (indicatorStyle == 1) {
                indicatorDrawable = new CircleDrawable(dotSize, normalColor, filled);
            } else if (indicatorStyle == 2) {
                indicatorDrawable = new RectDrawable(dotSize, normalColor, filled);
            }
            if (i == -1 && hasLeadingPage) {
                indicatorDrawable = new RoundedSquaresDrawable(dotSize, normalColor);
            }
            if (addLastPageCross && i == pages - 1) {
                indicatorDrawable = new CrossDrawable(dotSize, normalColor);
            }

            // For styles 1 and 2 the selected page overrides every earlier choice, including the
            // cross on the last page, and is always drawn filled.
            if (i == selectedPageIndex) {
                if (indicatorStyle == 1) {
                    indicatorDrawable = new CircleDrawable(dotSize, selectedColor, true);
                } else if (indicatorStyle == 2) {
                    indicatorDrawable = new RectDrawable(dotSize, selectedColor, true);
                }
            }

            ImageView holder = (ImageView) getChildAt(hasLeadingPage ? i + 1 : i);
            if (holder != null) {
                holder.setImageDrawable(indicatorDrawable);
            }

        }
        // Shrinking example: with 5 previous pages and 3 now and no leading page, views 3 and 4
        // are removed.
        if (pages < pageCount) {
            removeViews(amountOfHolders, pageCount - pages);
        }
        pageCount = pages;
    }

    private ImageView createDot() {
        ImageView dot = new ImageView(getContext());
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the spacing on each side leaves dotSpacing between neighbouring dots.
        dotParams.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0);
        dot.setLayoutParams(dotParams);
        dot.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return dot;
    }
}
