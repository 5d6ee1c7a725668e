package com.bosch.myspin.launcherapp.commonlib.launcher.connected;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import unnamed.DisplayUtils;

/** Custom grid layout to display the app items.
 * <br/>
 * The number of rows and columns (both default to 1) can be set in the xml attributes.
 */
public class AppGridLayout extends ViewGroup {

    /** The number of rows to display. */
    private int rowCount = 1;

    /** The number of columns to display. */
    private int columnCount = 1;

    /** The width of a cell. */
    private float cellWidth;

    /** The space in between the rows. */
    private float cellSpacing;

    /** The height of each row. */
    private int rowHeight;

    /** Creates a new AppGridLayout.
     * @param context the current Context
     * @param attrs the Attributes
     * @param defStyle style or 0 for none
     */
    public AppGridLayout(final Context context, final AttributeSet attrs,
                    final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /** Creates a new AppGridLayout.
     * @param context the current Context
     * @param attrs the Attributes
     * @param defStyleAttr style attribute or 0 for none
     * @param defStyleRes style resource or 0 for none
     */
    public AppGridLayout(final Context context, final AttributeSet attrs,
                    final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /** Creates a new AppGridLayout.
     * @param context the current Context
     * @param attrs the Attributes
     */
    public AppGridLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Creates a new AppGridLayout.
     * @param context the current Context
     */
    public AppGridLayout(final Context context) {
        this(context, null);
    }

    /** Reads the XML attributes for this view.
     * @param attrs the xml attributes for this view
     */
    private void readAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            final Context context = getContext();
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.APP_GRID_LAYOUT, 0, 0);

            // Values below 1 are raised to 1, so the divisions by rowCount and columnCount + 1 in
            // onMeasure never divide by zero.
            rowCount = Math.max(a.getInt(R.styleable.ROW_COUNT, 1), 1);
            columnCount = Math.max(a.getInt(R.styleable.COLUMN_COUNT, 1), 1);

            a.recycle();
        }

        final float density = DisplayUtils.getDensity();
        // Both scale with display density; at density 2.0 a cell is 3 px wide and the spacing is
        // 1.2 px.
        cellWidth = 1.5f * density;
        cellSpacing = 0.6f * density;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // The width left after all cells is shared among columnCount + 1 gaps, and each gap is
        // capped at cellWidth.
        final float horizontalSpace = width - cellWidth * columnCount;

        // Example: width 100, cellWidth 10, 4 columns gives space 60, gap min(10, 12) = 10, tile
        // width 20.
        final int tileWidth = (int) (cellWidth + Math.min(cellWidth, horizontalSpace / (columnCount + 1)));

        // Example: height 100, 3 rows, spacing 2 gives (100 - 4) / 3 = 32.
        final int tileHeight = (int) ((height - (rowCount - 1) * cellSpacing)  / rowCount);

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tileWidth,
                MeasureSpec.AT_MOST);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tileHeight,
                MeasureSpec.AT_MOST);

        rowHeight = 0;

        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = getChildAt(i);
            // Only ViewGroup children are measured and shown. Other children are set to GONE and
            // do not count toward rowHeight, but onLayout still indexes all children.
            if (child instanceof ViewGroup) {
                child.setVisibility(View.VISIBLE);

                // Measure to find the height of the row we need (width is set)
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                // The tallest measured child sets the pitch of every row in onLayout.
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            } else {
                child.setVisibility(View.GONE);
            }
        }

        // We don't want to be bigger than our natural size if the measurespec mode is not fixed (e.g. AT_MOST)
        int finalWidth = width;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {

            // Natural width is columnCount cells plus columnCount + 1 gaps of at most cellWidth,
            // so (2 * columnCount + 1) * cellWidth.
            finalWidth = Math.min(width, (int) ((columnCount * 2  + 1) * cellWidth));
        }

        int finalHeight = height;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // rowCount rows of rowHeight plus rowCount - 1 spacings.
            finalHeight = Math.min(height, (int) (rowCount * rowHeight + ((rowCount - 1) * cellSpacing)));
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();
        final int parentTop = getPaddingTop();

        // Same gap formula as onMeasure, but based on the width inside the padding.
        final float horizontalSpace = parentRight - parentLeft - cellWidth * columnCount;

        final float gapVertical = cellSpacing;
        final float gapHorizontal = Math.min(cellWidth, horizontalSpace / (columnCount + 1));

        final int gapLeft = (int) (parentLeft + gapHorizontal);

        for (int rowPos = 0; rowPos < rowCount; rowPos++) {
            for (int columnPos = 0; columnPos < columnCount; columnPos++) {
                View view;
                // In rtl the children of each row are taken in reverse; with 3 columns, row 1
                // places children 5, 4, 3 at column positions 0, 1, 2.
                if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                    // In ltr we go the standard "left to right"
                    view = getChildAt(rowPos * columnCount + columnPos);
                }
                else {
                    // In rtl we start at the end
                    view = getChildAt(columnCount - columnPos - 1 + rowPos * columnCount);
                }

                // Fewer children than rowCount * columnCount leave empty cells; children beyond
                // that count are not laid out.
                if (view != null) {
                    final int height = view.getMeasuredHeight();
                    final int width = view.getMeasuredWidth();

                    final int top = (int) (parentTop
                            + rowPos * (rowHeight + gapVertical));

                    // The nominal and actual center, displaying the icon at the center of the cell
                    final int left = (int) (columnPos * gapHorizontal
                            + (columnPos + 0.5f) * cellWidth - 0.5f * width) + gapLeft;

                    view.layout(left, top, left + width, top + height);
                }
            }
        }
    }

    public int getRowCount() {
        return rowCount;
    }
    public int getColumnCount() {
        return columnCount;
    }
}
