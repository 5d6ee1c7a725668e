package com.bosch.myspin.homescreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.FocusGridLayout;
import com.bosch.myspin.keyboardlib.ScreenHelper;

/**
 * 
 * Layout for the home screen as grid.
 * 
 */
@Keep
public class AppGridLayout extends FocusGridLayout {
    /** Count of rows of the grid. */
    private int mRowCount = 1;
    /** Count of columns of the grid. */
    private int mColumnCount = 1;

    /** Size for the grid cells. */
    private float mCellSize;
    /** Vertical gap between the grid rows. */
    private float mRowSpacing;
    /** Horizontal gap between the grid cells. */
    private float mGapBetweenCells;
    /** Height for the grid cells. */
    private int mCellHeight;

    /**
     * Create a new instance of the layout
     * 
     * @param context The context which belongs to this {@link View}
     * @param attrs The attributes of the XML tag that is inflating the layout
     * @param defStyleAttr the style to instantiate. The attribute value in the current theme can contain a reference to
     *        a style resource that defines the default values for the view. Can be 0 to not look for defaults
     * @param defStyleRes A resource identifier of a style resource that supplies default values for the view, used only
     *        if defStyle is 0 or can not be found in the theme. Can be 0 to not look for defaults
     */
    public AppGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The constructors that take attrs read them right after the superclass constructor. The
        // shorter ones reach readAttributes through this(...).
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Create a new instance of the layout
     * 
     * @param context The context which belongs to this {@link View}
     * @param attrs The attributes of the XML tag that is inflating the layout
     * @param defStyle the style to instantiate. The attribute value in the current theme can contain a reference to a
     *        style resource that defines the default values for the view. Can be 0 to not look for defaults
     */
    public AppGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Create a new instance of the layout
     * 
     * @param context The context which belongs to this {@link View}
     */
    public AppGridLayout(Context context) {
        this(context, null);
    }

    /**
     * Create a new instance of the layout
     * 
     * @param context The context which belongs to this {@link View}
     * @param attrs The attributes of the XML tag that is inflating the layout
     */
    public AppGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public int getRowCount() {
        return mRowCount;
    }

    @Override
    protected View getViewAt(int col, int row) {
        View result = null;
        // In RTL each row is read from its last child backwards. With 4 columns, row 1 col 0 maps
        // to child 4*2-1 = 7, while LTR maps it to child 4*1+0 = 4.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            result = getChildAt(mColumnCount * (row + 1) - (col + 1));
        else
            result = getChildAt(mColumnCount * row + col);
        return result;
    }

    @Override
    protected Orientation getOrientation() {
        return Orientation.ROW;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    /**
     * Read the user defined values for this layout
     * 
     * @param attrs The attributes of the XML tag that is inflating the layout
     */
    private void readAttributes(AttributeSet attrs) {
        // load attributes
        if (attrs != null) {
            // load custom styleable attributes
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, R.styleable.AppGridLayout, 0, 0);
            // Both counts are clamped to at least 1. This keeps the divisions by mRowCount and by
            // mColumnCount + 1 in onMeasure away from zero. Without attrs both stay at 1.
            mRowCount = Math.max(a.getInt(R.styleable.AppGridLayout_rows, 1), 1);
            mColumnCount = Math.max(a.getInt(R.styleable.AppGridLayout_columns, 1), 1);
            a.recycle();
        }
        // Sizes come from the row height. A row height of 40 gives cells of 60 and row spacing of
        // 18.
        float rowMillimeter = ScreenHelper.getRowHeight();
        mCellSize = rowMillimeter * 1.5f;
        mRowSpacing = rowMillimeter * 0.45f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int overallWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthWithoutPadding = overallWidth - (getPaddingLeft() + getPaddingRight());
        int overallHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightWithoutPadding = overallHeight - (getPaddingTop() + getPaddingBottom());

        // The gap is an even share of the free width, capped at one cell size. Width 1000, 4
        // columns, cell 60 gives (1000-240)/5 = 152, capped to 60. It turns negative when the
        // width is below columns * cell.
        mGapBetweenCells = Math.min(mCellSize, (widthWithoutPadding - (mColumnCount * mCellSize)) / (mColumnCount + 1));
        // Each child is one cell plus two thirds of a gap wide. Cell 60 and gap 60 give 100.
        int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec((int) (mCellSize + mGapBetweenCells * 2 / 3), MeasureSpec.EXACTLY);
        // Rows share the height left after the spacing, capped at twice the cell size. Height 400,
        // 2 rows, spacing 18 gives (400-18)/2 = 191, capped to 120.
        mCellHeight = (int) Math.min((heightWithoutPadding - ((mRowCount - 1) * mRowSpacing)) / mRowCount,
                mCellSize * 2);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            // Only ViewGroup children are shown and measured. Every other child is set to GONE.
            if (child instanceof ViewGroup) {
                child.setVisibility(View.VISIBLE);
                // measure every child to the same size
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            } else {
                if (child != null)
                    child.setVisibility(View.GONE);
            }
        }
        int minWidth = (int) (((mColumnCount * 2) + 1) * mCellSize) + getPaddingLeft() + getPaddingRight();
        int minHeight =
                mRowCount
                        * mCellHeight
                        + ((int) ((mRowCount - 1) * mRowSpacing)) + getPaddingTop() + getPaddingBottom();
        // Outside EXACTLY mode the result is the smaller of the spec size and the minimum. The
        // minimum width is 2 * columns + 1 cells plus padding.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
            overallWidth = Math.min(overallWidth, minWidth);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            overallHeight = Math.min(overallHeight, minHeight);
        setMeasuredDimension(overallWidth, overallHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // The first column starts two thirds of a gap past the left padding. Each later column
        // steps by cell + gap. Cell 60 and gap 60 give left edges 40, 160, 280, 400 plus padding.
        int mInitialHorizontalOffset = (int) (paddingLeft + mGapBetweenCells * 2 / 3);
        for (int row = 0; row < mRowCount; row++) {
            int topOffset = paddingTop + ((int) (row * (mCellHeight + mRowSpacing)));
            for (int col = 0; col < mColumnCount; col++) {
                // Only rows * columns slots are placed, so any further children get no layout. A
                // null slot, when there are fewer children, is skipped.
                View child = getViewAt(col, row);
                if (child != null) {
                    int height = child.getMeasuredHeight();
                    int width = child.getMeasuredWidth();
                    int leftOffset = (int) (col * (mCellSize + mGapBetweenCells)) + mInitialHorizontalOffset;
                    child.layout(leftOffset, topOffset, leftOffset + width, topOffset + height);
                }
            }
        }
    }
}
