/*
 * Lays out a menu header by hand: a background view, a square checkable category icon centered
 * horizontally, and a smaller arrow icon at the end. PopupMenu calls setIconResource to show the
 * chosen category's icon and setChecked to mark whether the current media id belongs to that
 * category. The checked state lives only in the icon, so isChecked and toggle read and flip that
 * icon. onMeasure sizes the children from this view's padded height and width, and onLayout places
 * them. Gaining focus switches the background to the highlight color, and losing focus restores
 * the default.
 */
package com.bosch.myspin.virtualapps.music.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.MediaUtils;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;

/**
 * The view used in the sub menu header files.
 * <p/>
 * DOES NOT: notify any view about navigation change.
 */
@Keep
public class SelectedMenuEntry extends ViewGroup implements Checkable {
    private CheckableTintableImageView checkIcon;
    private ImageView arrowIcon;
    private View backgroundView;

    public SelectedMenuEntry(Context context) {
        super(context);
        initViews();
    }

    public SelectedMenuEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectedMenuEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SelectedMenuEntry(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // The dimensions are truncated to whole pixels by the int cast.
        int largePadding = (int) getResources().getDimension(R.dimen.menu_entry_padding_large);
        int smallPadding = (int) getResources().getDimension(R.dimen.menu_entry_padding_small);

        checkIcon = new CheckableTintableImageView(getContext());
        checkIcon.setChecked(false);
        checkIcon.setImageResource(R.drawable.ic_songs);
        checkIcon.setPadding(largePadding, largePadding, largePadding, largePadding);
        checkIcon.setTint(ContextCompat.getColorStateList(getContext(), R.color.highlight));

        arrowIcon = new ImageView(getContext());
        arrowIcon.setImageResource(R.drawable.music_menu_icon);
        arrowIcon.setPadding(largePadding, 0, smallPadding, 0);

        backgroundView = new View(getContext());
        backgroundView.setBackgroundResource(R.color.menu_entry_background);
        // It is added before the icons, so it is drawn beneath them.
        addView(backgroundView);

        addView(checkIcon);
        addView(arrowIcon);

        MediaUtils.applyDefaultBackground(getContext(), this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass sets only this view's own measured size from the specs; the children are
        // measured below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Normal width & height for -1/-1 layouts.
        int hSpec = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int vSpec = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // The icon and the background get the same square spec with the padded height as its side.
        // Example: height 100 with top and bottom padding 10 gives 80 by 80.
        int checkIconWidthSpec = MeasureSpec.makeMeasureSpec(vSpec, MeasureSpec.EXACTLY);
        int checkIconHeightSpec = MeasureSpec.makeMeasureSpec(vSpec, MeasureSpec.EXACTLY);
        checkIcon.measure(checkIconWidthSpec, checkIconHeightSpec);
        backgroundView.measure(checkIconWidthSpec, checkIconHeightSpec);

        // The arrow may take at most half the padded width, and its height is exactly the padded
        // height divided by 3.5, truncated. Example: 80 / 3.5 gives 22.
        int arrowWidthSpec = MeasureSpec.makeMeasureSpec(hSpec / 2, MeasureSpec.AT_MOST);
        int arrowHeightSpec = MeasureSpec.makeMeasureSpec((int) (vSpec / 3.5f), MeasureSpec.EXACTLY);
        arrowIcon.measure(arrowWidthSpec, arrowHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // l, t, r and b are edges in the parent's coordinates; subtracting the padded edges
        // cancels them, so paddedWidth and paddedHeight are the inner size, and children are then
        // placed from this view's own origin.
        final int paddedLeft = getPaddingLeft() + l;
        final int paddedRight = r - getPaddingRight();
        final int paddedTop = getPaddingTop() + t;
        final int paddedBottom = b - getPaddingBottom();

        final int paddedWidth = paddedRight - paddedLeft;
        final int paddedHeight = paddedBottom - paddedTop;

        int iconWidth = checkIcon.getMeasuredWidth();
        int arrowWidth = arrowIcon.getMeasuredWidth();

        // r and b are the right and bottom edges in the parent's coordinates, not this view's
        // width and height.
        backgroundView.layout(0, 0, r, b);
        // The arrow is placed at the end, vertically centered.
        arrowIcon.layout(paddedWidth - arrowWidth,
                (paddedHeight - arrowIcon.getMeasuredHeight()) / 2,
                paddedWidth,
                (paddedHeight - arrowIcon.getMeasuredHeight()) / 2 + arrowIcon.getMeasuredHeight());
        // Example: padded width 200, icon width 80 and arrow width 30 give x 60, which the next
        // line leaves unchanged.
        int x = (paddedWidth - iconWidth) / 2;
        // In special cases, the icon may be way too big for the slot it is in. Prevents this.
        x += Math.min(0, x - arrowWidth);
        // The icon fills the padded height from the top, with the measured width from onMeasure.
        checkIcon.layout(x, 0, x + checkIcon.getMeasuredWidth(), paddedHeight);
    }

    @Override
    public void setChecked(boolean checked) {
        checkIcon.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkIcon.isChecked();
    }

    @Override
    public void toggle() {
        checkIcon.setChecked(!checkIcon.isChecked());
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            MediaUtils.applyBackground(getContext(), this, R.color.highlight);
        } else {
            MediaUtils.applyDefaultBackground(getContext(), this);
        }
    }

    /**
     * Applies a new Icon to the SelectedMenuEntry.
     *
     * @param iconResId the icon drawables resource identifier.
     */
    void setIconResource(Integer iconResId) {
        if (checkIcon != null) {
            checkIcon.setImageResource(iconResId);
        }
    }
}
