/*
 * Image view that lays one color filter over its image while it is checked, using
 * CheckableImageView's checked drawable state. The color comes from the tintColor attribute or
 * from setTint. Each drawable state change, such as a change of checked, applies the filter or
 * clears it.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bosch.myspin.launcherapp.R;

/**
 * An image view with a checked state and tintable
 */
public class TintableImageView extends CheckableImageView {

    /**
     * Zero until the attribute or setTint supplies a color.
     */
    private int tintColor = 0;

    public TintableImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, as when the view is built in code, the color stays at its current
        // value.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, 0, 0);
            this.tintColor = a.getColor(R.styleable.TintableImageView_tintColor, 0);
            a.recycle();
        }
    }

    /**
     * Takes effect at the next drawable state change, such as the next change of checked; a filter
     * already on the view is not updated here.
     */
    public void setTint(int color) {
        this.tintColor = color;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after refreshDrawableState, so setChecked switches the filter immediately.
        if (this.isChecked()) {
            super.setColorFilter(this.tintColor);
        } else {
            super.clearColorFilter();
        }
    }
}
