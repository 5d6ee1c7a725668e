/*
 * Dims the whole view to 30% opacity while pressed and restores full opacity on release, on top of
 * the checked and tint behavior of its parent.
 */
package com.bosch.myspin.virtualapps.common.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;

/**
 * <p>
 * Extends the {@link android.widget.ImageView} that combines {@link CheckableTintableImageView} with
 * "Pressable" state added when button pressed.
 * </p>
 */
@Keep
public class PressableCheckableTintableImageView extends CheckableTintableImageView {

    public PressableCheckableTintableImageView(Context context) {
        super(context);
    }

    public PressableCheckableTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressableCheckableTintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PressableCheckableTintableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Calling super first keeps the pressed drawable state and its tint update. The alpha set
        // afterwards applies to the whole view, and release always resets it to 1.0, replacing any
        // alpha set elsewhere.
        super.setPressed(pressed);
        if (pressed) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
    }
}
