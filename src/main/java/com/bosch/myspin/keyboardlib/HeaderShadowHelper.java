/*
 * Keeps one view's visibility tied to another's; update() must be called again whenever the
 * header's visibility may have changed.
 */
package com.bosch.myspin.keyboardlib;

import android.view.View;

/**
 * Shows the shadow below a page header only while the header itself is shown.
 */
public class HeaderShadowHelper {

    private final View header;
    private final View shadow;

    public HeaderShadowHelper(View header, View shadow) {
        this.header = header;
        this.shadow = shadow;
    }

    public void update() {
        // isShown() also needs every ancestor to be visible; INVISIBLE keeps the shadow's space in
        // the layout.
        shadow.setVisibility(header.isShown() ? View.VISIBLE : View.INVISIBLE);
    }
}
