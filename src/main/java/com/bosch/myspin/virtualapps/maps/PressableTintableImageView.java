package com.bosch.myspin.virtualapps.maps;

import android.support.annotation.Keep;

import com.bosch.myspin.virtualapps.common.ui.TintableImageView;

/**
 * Tintable image view that becomes translucent while it is pressed.
 */
@Keep
public class PressableTintableImageView extends TintableImageView {

    /**
     * Set the pressed state of this view and adjusts its alpha.
     *
     * @param pressed True to set the view pressed state, false otherwise.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // Pressed shows the view at 30% opacity; releasing restores full opacity. It is set
            // after super so it follows every state change.
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
    }

    protected PressableTintableImageView() {
        super(null);
    }

}
