/*
 * Shows the icon of the selected category with an arrow at the end, over a background view; all
 * three children are built in code. Its checked state is passed through to a TintableImageView, so
 * checking the entry tints the icon in the selected color. onMeasure sizes the children from the
 * entry's own inner size, and onLayout places the background, the right-aligned arrow and the
 * centered icon. PopupMenu sets the icon and checked state through setIconResource and setChecked.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import unnamed.QueueHelper;
import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;

/**
 * A menu entry displaying the selected category
 */
public class SelectedMenuEntry extends ViewGroup implements Checkable {

    private TintableImageView icon;
    private ImageView arrow;
    private View divider;

    public SelectedMenuEntry(Context context) {
        super(context);
        init();
    }

    public SelectedMenuEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectedMenuEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SelectedMenuEntry(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        int iconMargin = (int) getResources().getDimension(R.dimen.icon_padding);
        int arrowMargin = (int) getResources().getDimension(R.dimen.arrow_padding_end);

        icon = new TintableImageView(getContext());
        // Starts unchecked with the songs icon; the tint set below is applied only while the icon
        // is checked.
        icon.setChecked(false);
        icon.setImageResource(R.drawable.ic_songs);
        icon.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
        icon.setTint(ResourceUtils.getColor(getContext(), R.color.selected));

        arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.ic_arrow);
        arrow.setPadding(iconMargin, 0, arrowMargin, 0);

        divider = new View(getContext());
        divider.setBackgroundResource(R.color.menu_entry_background);

        // Added first, so it is drawn beneath the icon and arrow.
        addView(divider);
        addView(icon);
        addView(arrow);

        QueueHelper.setup(getContext(), this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The entry's own size comes from the default measure; the children are then sized from
        // that size minus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // Example: inner height 70 gives a 70 by 70 icon, an arrow 20 high (70 / 3.5, truncated)
        // and an arrow at most half the inner width wide.
        int iconSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int arrowSpecWidth = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST);
        int arrowSpecHeight = MeasureSpec.makeMeasureSpec((int) (height / 3.5F), MeasureSpec.EXACTLY);

        icon.measure(iconSpec, iconSpec);
        // Measured as a square like the icon, but laid out over the full bounds in onLayout.
        divider.measure(iconSpec, iconSpec);
        arrow.measure(arrowSpecWidth, arrowSpecHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeftWithL = getPaddingLeft() + l;
        int paddingRightWithR = r - getPaddingRight();
        int paddingTopWithT = getPaddingTop() + t;
        int paddingBottomWithB = b - getPaddingBottom();

        // Both sums include the padding and the l and t offsets, so width and height come out as
        // the inner size.
        int width = paddingRightWithR - paddingLeftWithL;
        int height = paddingBottomWithB - paddingTopWithT;
        int iconSize = icon.getMeasuredWidth();
        int arrowSize = arrow.getMeasuredWidth();

        divider.layout(0, 0, r, b);

        int arrowTop = (height - arrow.getMeasuredHeight()) / 2;
        // The arrow sits at the right end of the inner width, centered vertically.
        arrow.layout(width - arrowSize, arrowTop, width, arrowTop + arrow.getMeasuredHeight());

        // center the icon, shifting it left if it would overlap the arrow
        int iconLeft = (width - iconSize) / 2;
        // Example: width 200, icon 70 and arrow 40 give 65, and 65 - 40 is positive, so the icon
        // stays at 65. Width 120 gives 25, and 25 - 40 = -15 moves it to 10.
        iconLeft = iconLeft + Math.min(0, iconLeft - arrowSize);
        icon.layout(iconLeft, 0, iconLeft + icon.getMeasuredWidth(), height);
    }

    @Override
    public void setChecked(boolean checked) {
        // Passes the state to the icon, whose drawable state change switches the tint on or off.
        icon.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return icon.isChecked();
    }

    @Override
    public void toggle() {
        icon.setChecked(!icon.isChecked());
    }

    /**
     * Takes the boxed id from PopupMenu's icon map; it is unboxed for setImageResource.
     */
    void setIconResource(Integer categoryId) {
        if (icon != null) {
            icon.setImageResource(categoryId);
        }
    }
}
