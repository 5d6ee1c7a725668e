/*
 * Lays out widget containers on a fixed grid of rows by columns read from GRID_LAYOUT attributes,
 * with a default of 1 by 1. Each cell is the padded inner size divided by the column or row count.
 * onMeasure gives each child an exact size equal to its WidgetSize span times one cell. onLayout
 * places each child at its own column and row, mirrored horizontally for right-to-left layouts. A
 * child that is not a WidgetGridElementContainer throws IllegalArgumentException in both passes.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.connected.widget;

import com.bosch.myspin.launcherapp.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.common.ui.widget.WidgetSize;


public class WidgetGridLayout extends ViewGroup {
    /**
     * Rows and columns are divisors in both passes, so a zero value from XML makes the integer
     * division throw ArithmeticException.
     */
    private int rows = 1;
    private int columns = 1;

    public WidgetGridLayout(final Context context) {
        super(context);
    }

    public WidgetGridLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public WidgetGridLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WidgetGridLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GRID_LAYOUT_ATTRS, 0, 0);
            rows = attributes.getInt(R.styleable.GRID_LAYOUT_ROWS, 1);
            columns = attributes.getInt(R.styleable.GRID_LAYOUT_COLUMNS, 1);
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // super sizes this view from the parent specs; the children are sized only afterwards.
        super.onMeasure(parentWidthMeasureSpec, parentHeightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Integer division drops the remainder: an inner width of 1000 across 3 columns gives
        // cells of 333 and leaves 1 pixel unused.
        final int allowedWidth = (width-getPaddingLeft()-getPaddingRight())/columns;
        final int allowedHeight = (height-getPaddingTop()-getPaddingBottom())/rows;
        for (int childIndex = 0; childIndex < getChildCount(); ++childIndex) {
            final View child = getChildAt(childIndex);
            if (!(child instanceof WidgetGridElementContainer)) {
                throw new IllegalArgumentException(
                        "WidgetGridLayout only allows WidgetGridElementContainer as children");
            }
            final WidgetGridElementContainer container = (WidgetGridElementContainer) child;
            final WidgetSize widgetSize = container.getSize();
            // A widget 2 columns wide in 333-pixel cells is measured at exactly 666 pixels.
            final int childWidthSpec = MeasureSpec.makeMeasureSpec(widgetSize.getWidth()*allowedWidth,
                    MeasureSpec.EXACTLY);
            final int childHeightSpec = MeasureSpec.makeMeasureSpec(widgetSize.getHeight()*allowedHeight,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell sizes here come from the bounds passed in rather than from the measured size.
        final int layoutWidth = (r-l)-getPaddingLeft()-getPaddingRight();
        final int layoutHeight = (b-t)-getPaddingTop()-getPaddingBottom();
        final int allowedWidth = layoutWidth/columns;
        final int allowedHeight = layoutHeight/rows;
        final int startX = getPaddingLeft();
        final int startY = getPaddingTop();
        for (int childIndex = 0; childIndex < getChildCount(); ++childIndex) {
            final View child = getChildAt(childIndex);
            if (!(child instanceof WidgetGridElementContainer)) {
                throw new IllegalArgumentException(
                        "WidgetGridLayout only allows WidgetGridElementContainer as children");
            }
            final WidgetGridElementContainer container = (WidgetGridElementContainer) child;
            final WidgetSize widgetSize = container.getSize();
            final int column = container.getColumn();
            final int row = container.getRow();
            // Right-to-left counts columns from the right edge: with 3 columns of 333, column 0
            // ends at startX + 999, and a widget 1 column wide starts at startX + 666.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                int left, right, top, bottom;
                right = startX + (columns-column)*allowedWidth;
                left = right - (widgetSize.getWidth()*allowedWidth);
                top = startY + row*allowedHeight;
                bottom = top + (widgetSize.getHeight()*allowedHeight);
                container.layout(left, top, right, bottom);
            } else {
                int left, right, top, bottom;
                // Left-to-right: column 1 in 333-pixel cells starts at startX + 333.
                left = startX + column*allowedWidth;
                right = left + (widgetSize.getWidth()*allowedWidth);
                // Rows run top to bottom in both directions.
                top = startY + row*allowedHeight;
                bottom = top + (widgetSize.getHeight()*allowedHeight);
                container.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * Exposes the attribute values, which stay fixed after construction because this class has no
     * setter.
     */
    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

}
