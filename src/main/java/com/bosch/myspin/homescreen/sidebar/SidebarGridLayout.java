/*
 * Splits the padded area into rows × columns equal cells. onMeasure gives every child exactly one
 * cell's size, and onLayout places children in row-major order by child index. In right-to-left
 * layout direction the columns are mirrored. rows and columns default to 1 and must be set before
 * measuring, because both passes divide by them.
 */
package com.bosch.myspin.homescreen.sidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link ViewGroup} which draws all of its children in a sized cell grid.
 * <p>
 * The {@link SidebarGridLayout} assigns size constraints to its children as a grid.
 */
public class SidebarGridLayout extends ViewGroup {

    private int rows = 1;
    private int columns = 1;

    public SidebarGridLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure fixes this view's own measured size from the incoming specs, and the
        // cell sizes below are derived from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // create size constraints
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        // Integer division drops the remainder, e.g. width 100 with 3 columns gives 33 px cells
        // and leaves 1 px unused at the end.
        int cellWidth = width / columns;
        int cellHeight = height / rows;

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        // measure each child
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // l, t, r and b are in the parent's coordinates and are only used here to get the inner
        // width and height. Child positions below are offset by padding relative to this view.
        int pl = l + getPaddingLeft();
        int pr = r - getPaddingRight();
        int pt = t + getPaddingTop();
        int pb = b - getPaddingBottom();

        int width = pr - pl;
        int height = pb - pt;

        int cellWidth = width / columns;
        int cellHeight = height / rows;

        if (getLayoutDirection() ==  View.LAYOUT_DIRECTION_RTL) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                // The column index is mirrored as (columns - 1) - (i % columns), e.g. with 3
                // columns child 0 lands in visual column 2, so its left edge is 2 * cellWidth.
                int childL = (Math.abs((columns-1) - (i % columns))) * cellWidth + getPaddingLeft();
                int childT = (i / columns) * cellHeight + getPaddingTop();
                // This reduces to columns - (i % columns), so child 0 with 3 columns gets its
                // right edge at 3 * cellWidth.
                int childR = (Math.abs((columns-1) - (i % columns)+1)) * cellWidth + getPaddingLeft();
                int childB = (i / columns + 1) * cellHeight + getPaddingTop();

                child.layout(childL, childT, childR, childB);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                // Row-major placement: with 3 columns, child 4 goes to column 4 % 3 = 1 and row 4
                // / 3 = 1.
                int childL = (i % columns) * cellWidth + getPaddingLeft();
                int childT = (i / columns) * cellHeight + getPaddingTop();
                int childR = (i % columns + 1) * cellWidth + getPaddingLeft();
                int childB = (i / columns + 1) * cellHeight + getPaddingTop();

                child.layout(childL, childT, childR, childB);
            }
        }
    }

    /**
     * Callers multiply rows by columns to know how many children fill the grid.
     */
    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }
}
