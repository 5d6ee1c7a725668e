/*
 * Arranges WidgetCell children on a rows × columns grid, where each cell starts at its column and
 * row and spans as many grid units as its WidgetSize gives. The grid size comes from XML
 * attributes and defaults to 1 × 1. onMeasure sizes each child to its exact span, and onLayout
 * positions it, mirroring columns in right-to-left direction. getViewAt maps a visual column and
 * row back to the covering cell for the focus grid base class. Any child that is not a WidgetCell
 * makes measuring and layout throw.
 */
package com.bosch.myspin.homescreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;
import com.bosch.myspin.keyboardlib.FocusGridLayout;
import com.bosch.myspin.launcherapp.R;

/**
 * View which takes {@link WidgetCell}s as children and allocates them in a row/col grid
 * respective to their size and position.
 * <p>
 * This class ensures each {@link WidgetCell} is measured with correct constraints so it
 * can be rendered in a Grid view. Children must be {@link WidgetCell}s. Other children
 * types will raise an {@link IllegalArgumentException}.
 */
@Keep
public class WidgetGridLayout extends FocusGridLayout {

    /**
     * Both are divisors in measure and layout, and they are also reported through getRowCount and
     * getColumnCount.
     */
    private int rows = 1;
    private int columns = 1;

    public WidgetGridLayout(Context context) {
        super(context);
    }

    public WidgetGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public WidgetGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public WidgetGridLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // A missing attribute leaves a 1 × 1 grid.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WidgetGridLayout, 0, 0);
            rows = ta.getInt(R.styleable.WidgetGridLayout_rows, 1);
            columns = ta.getInt(R.styleable.WidgetGridLayout_columns, 1);

            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cell sizes below are derived from the measured size that the base call leaves on
        // this view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // create size constraints
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // we have to compute this here, because it will be the same for all cells and we don't
        // want to recompute it for each cell
        int gridColWidth = width / columns;
        // Integer division, e.g. 400 px over 3 rows gives 133 px rows, so a widget of height 3
        // covers 399 px.
        int gridRowHeight = height / rows;

        // measure all children
        for (int i = 0; i < getChildCount(); i++) {
            // ensure our children are only widget cells, else raise exception
            View v = getChildAt(i);
            if (!(v instanceof WidgetCell)) {
                throw new IllegalArgumentException("WidgetGridLayout only allows" +
                        " WidgetGridElementContainer as children");
            }

            WidgetCell gridChild = (WidgetCell) v;
            // The span size is the unit size times the widget size, e.g. 100 px columns and a
            // widget width of 2 give an exact width spec of 200.
            WidgetSize wSize = gridChild.getSize();

            // compute how big this child will be in the parent grid
            int widthSpec = MeasureSpec.makeMeasureSpec(
                    gridColWidth * wSize.getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(
                    gridRowHeight * wSize.getHeight(), MeasureSpec.EXACTLY);

            gridChild.measure(widthSpec, heightSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // These edges are in the parent's coordinates and serve only to get the inner width and
        // height; child positions below are local to this view.
        int pl = l + getPaddingLeft();
        int pr = r - getPaddingRight();
        int pt = t + getPaddingTop();
        int pb = b - getPaddingBottom();

        int width = pr - pl;
        int height = pb - pt;

        // compute one grid cell size
        int gridColWidth = width / this.columns;
        int gridRowHeight = height / rows;

        for (int i = 0; i < getChildCount(); i++) {

            View v = getChildAt(i);
            if (!(v instanceof WidgetCell)) {
                throw new IllegalArgumentException("WidgetGridLayout only allows" +
                        " WidgetGridElementContainer as children");
            }

            WidgetCell widgetCell = (WidgetCell) v;

            WidgetSize size = widgetCell.getSize();

            int column = widgetCell.getColumn();
            int row = widgetCell.getRow();

            // the layout procedure of the cell differs, dependent on the layout:
            // If it is in RTL, we position the right side of the widget and subtract the width
            // If it is normal LTR, we position the left side and add the width
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // Column 0 becomes the rightmost: with 4 columns of 100 px and no padding, column
                // 0 gets right edge 400, and width 1 puts its left edge at 300.
                int right = getPaddingRight() + gridColWidth * (columns - column);

                int thisChildLeft = right - gridColWidth * size.getWidth();
                int thisChildTop = getPaddingTop() + row * gridRowHeight;
                int thisChildRight = right;
                int thisChildBottom = thisChildTop + gridRowHeight * size.getHeight();

                widgetCell.layout(thisChildLeft, thisChildTop, thisChildRight, thisChildBottom);
            } else {
                // For example, padding 10, column 2 and 100 px columns give a left edge of 210,
                // and width 2 gives a right edge of 410.
                int thisChildLeft = getPaddingLeft() + column * gridColWidth;
                int thisChildTop = getPaddingTop() + row * gridRowHeight;
                int thisChildRight = thisChildLeft + gridColWidth * size.getWidth();
                int thisChildBottom = thisChildTop + gridRowHeight * size.getHeight();

                widgetCell.layout(thisChildLeft, thisChildTop, thisChildRight, thisChildBottom);
            }

        }
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    protected View getViewAt(int column, int row) {
        View view = null;
        for (int i = 0; i < getChildCount() && view == null; i++) {
            View v = getChildAt(i);
            // Children of other types are skipped here instead of throwing as in measure and
            // layout.
            if (v instanceof WidgetCell) {
                WidgetCell cell = (WidgetCell) v;

                WidgetSize size = cell.getSize();

                int startCol;
                int endCol;
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // Converts the cell's span into left-to-right visual columns, e.g. 4 columns
                    // with a cell at column 0 of width 2 give startCol 2 and endCol 3.
                    startCol = getColumnCount() - 1 - (cell.getColumn() + (size.getWidth() - 1));
                    endCol = getColumnCount() - 1 - cell.getColumn();
                } else {
                    startCol = cell.getColumn();
                    endCol = startCol + (size.getWidth() - 1);
                }
                int startRow = cell.getRow();
                // Both bounds are inclusive, so a height 1 cell has endRow equal to startRow.
                int endRow = startRow + (size.getHeight() - 1);

                if (column >= startCol && column <= endCol
                        && row >= startRow && row <= endRow) {
                    view = cell;
                }
            }
        }
        return view;
    }

    @Override
    protected Orientation getOrientation() {
        return Orientation.COLUMN;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }
}
