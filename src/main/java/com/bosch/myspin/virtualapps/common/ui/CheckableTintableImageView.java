/*
 * Adds a checked state to a tinting image view. setChecked stores the flag and refreshes the
 * drawable state, and onCreateDrawableState appends state_checked into a slot it reserves. The
 * parent's drawableStateChanged then picks the tint for the new state. After that, an unchecked
 * view can have its color filter cleared, so the tint shows only while checked.
 */
package com.bosch.myspin.virtualapps.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.bosch.myspin.launcherapp.R;

/**
 * <p>
 * A ImageView that combines the functionality of {@link CheckableImageView} and {@link TintableImageView}.
 * </p>
 */
@Keep
public class CheckableTintableImageView extends TintableImageView implements Checkable {

    private static final int[] checkedState = new int[]{android.R.attr.state_checked};

    private boolean checked;

    /**
     * Read from XML with a default of true; the constructor without attributes leaves it false, so
     * that view keeps its tint when unchecked.
     */
    private boolean clearTintWhenUnchecked;

    public CheckableTintableImageView(Context context) {
        super(context);
    }

    public CheckableTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CheckableTintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public CheckableTintableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes =
                    context.obtainStyledAttributes(attributeSet, R.styleable.CheckableTintableImageView, 0, 0);

            clearTintWhenUnchecked = attributes.getBoolean(
                    R.styleable.CheckableTintableImageView_clearTintWhenUnchecked, true);

            attributes.recycle();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_checked, because mergeDrawableStates only writes into free
        // room already present in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshing only on a real change skips rebuilding the drawable state and reapplying the
        // tint for repeated calls with the same value.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // This runs after the parent set the filter from the tint, so it undoes that filter
        // whenever the view is unchecked.
        if (clearTintWhenUnchecked && !isChecked()) {
            clearColorFilter();
        }
    }
}
