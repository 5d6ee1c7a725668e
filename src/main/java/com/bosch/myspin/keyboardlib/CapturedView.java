/*
 * Immutable pair: the view and its keyboard flag are fixed in the constructor and read back
 * through package-private getters.
 */
package com.bosch.myspin.keyboardlib;

import android.view.View;

/**
 * A view drawn into the captured frame, and whether it is the on-screen keyboard drawn on top.
 */
class CapturedView {

    private final View view;
    private final boolean keyboardView;

    CapturedView(View view, boolean keyboardView) {
        this.view = view;
        this.keyboardView = keyboardView;
    }

    View getView() {
        return view;
    }

    boolean isKeyboardView() {
        return keyboardView;
    }
}
