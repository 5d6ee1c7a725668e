package com.bosch.myspin.virtualapps.common.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Custom Checkable ImageView.
 * <p>
 * This customization is needed to support usage of attribute "state_checked" in xml.
 * <p>
 * Modification as following was applied: call super.onCreateDrawableState() with one additional slot, then, if
 * {@link #isChecked()} is true, add {@link android.R.attr#state_checked}.
 */
@Keep
public class CheckableImageView extends ImageView implements Checkable {

    private static final int[] checkedState = new int[]{android.R.attr.state_checked};

    private boolean checked;

    protected CheckableImageView() {
        super(null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Ask the superclass for one extra slot so that the checked state has room to be merged
        // into the array it returns.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            // The checked state is merged only while checked. Selectors see state_checked only
            // then.
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // The refresh runs only on an actual change, so repeated calls with the same value do not
        // rebuild the drawable state.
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
}
