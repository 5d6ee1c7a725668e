/*
 * Adds a checked flag to an image view and reports it to the framework as the android
 * state_checked drawable state, so state-list drawables and subclasses can react to it. setChecked
 * and toggle change the flag and call refreshDrawableState, which leads the framework to call
 * onCreateDrawableState, where the checked state is merged in.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView which can be checked
 */
public class CheckableImageView extends ImageView implements Checkable {

    private static final int[] checkedState = new int[]{android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Requests one extra slot so mergeDrawableStates has room to append state_checked to the
        // array.
        int[] result = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(result, checkedState);
        }
        return result;
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchanged values return early, so setting the same state twice does not rebuild the
        // drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

}
