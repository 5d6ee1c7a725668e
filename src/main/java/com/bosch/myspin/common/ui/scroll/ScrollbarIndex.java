/*
 * Shows a letter label beside a ScrollBar's thumb, vertically centered on the thumb and kept
 * inside its own bounds. ScrollBar passes each new thumb position through setThumbPosition, which
 * lays the label out again, and it shows or hides the label while a drag runs. Alignment, label
 * size and background color come from XML attributes.
 */
package com.bosch.myspin.common.ui.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

public class ScrollbarIndex extends FrameLayout {

    private int indexHeight, indexWidth;
    private boolean rightAligned;
    private TextView label;
    private int thumbPosition;
    private int thumbHeight;

    public ScrollbarIndex(Context context) {
        this(context, null);
    }

    public ScrollbarIndex(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollbarIndex(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        setClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        label = new TextView(context);
        label.setClickable(true);
        // The label starts invisible and appears only once show() is called.
        label.setVisibility(View.INVISIBLE);
        addView(this.label);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollbarIndex);
        label.setBackgroundColor(a.getColor(R.styleable.ScrollbarIndex_indexBackgroundColor, 0xFFFFFFFF));
        indexHeight = (int) a.getDimension(R.styleable.ScrollbarIndex_indexHeight, 100);
        indexWidth = (int) a.getDimension(R.styleable.ScrollbarIndex_indexWidth, 100);
        rightAligned = a.getBoolean(R.styleable.ScrollbarIndex_rightAligned, true);
        a.recycle();

        // Padding and text size scale with the index height: an index 100 px high gets 20 px of
        // padding on each side and 80 px text.
        label.setPadding((int) (indexHeight * 0.2), 0, (int) (indexHeight * 0.2), 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexHeight * 0.8f);
        if (!isInEditMode()) {
            // Loading the font from assets is skipped in edit mode, and the asset path comes from
            // a string resource.
            label.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(), getContext().getString(R.string.scrollbar_index_font)));
        }
        label.setText("A");

        if (getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            rightAligned &= true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutLabel();
    }

    private void layoutLabel() {
        // Centers the label on the thumb's center, with the top never above 0: a thumb at 200 with
        // height 100 and an index height of 100 gives a top of 200.
        int top = Math.max(0, thumbPosition + (thumbHeight / 2) - (indexHeight / 2));
        //Bottom alignment
        if (top + indexHeight > getHeight()) {
            // Near the bottom the label is pushed up to fit: in a view 500 high, a top of 450
            // becomes 400.
            top = getHeight() - indexHeight;
        }
        //Left or right alignment
        if (!rightAligned) {
            label.layout(0, top, indexWidth, top + indexHeight);
        } else {
            // Right alignment keeps the label, indexWidth wide, flush with the right edge.
            label.layout(getWidth() - indexWidth, top, getWidth(), top + indexHeight);
        }
    }

    synchronized void show() {
        label.setVisibility(VISIBLE);
    }

    synchronized void hide() {
        label.setVisibility(INVISIBLE);
    }

    void setThumbPosition(int topPx, int thumbHeight) {
        this.thumbPosition = topPx;
        this.thumbHeight = thumbHeight;

        layoutLabel();
    }
}
