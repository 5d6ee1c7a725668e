package com.bosch.myspin.virtualapps.common.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.bosch.myspin.launcherapp.R;

/**
 * <p>
 * Extension of a {@link ConstraintLayout} with an added stateful view that holds an additional disableState state.
 * </p>
 */
@Keep
public class ConstraintLayoutWithDisableState extends ConstraintLayout {

    private boolean disabled;

    public ConstraintLayoutWithDisableState(Context context) {
        super(context);
    }

    public ConstraintLayoutWithDisableState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayoutWithDisableState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * <p>
     * Change the isDisabled state of this layout.
     * </p>
     *
     * @param disabled <code>true</code> if the layout should be disabled, <code>false</code> otherwise
     */
    public void setDisabled(boolean disabled) {
        // The refresh always runs, even if the value is unchanged, so onCreateDrawableState is
        // evaluated again.
        this.disabled = disabled;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot is requested only when something will be merged. The enabled branch
        // passes extraSpace through unchanged.
        if (disabled) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, disabledStateSet);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    /**
     * This is the attribute from AppResources, not the platform one, so selectors must reference
     * the app's state_disabled.
     */
    private static final int[] disabledStateSet = new int[] {
            R.attr.state_disabled
    };
}
