package com.bosch.myspin.keyboardlib;

import android.view.ViewTreeObserver;

/**
 * Gives the {@link ViewCapturer} the views of the screen shown on the head unit.
 */
interface ViewProvider {

    /**
     * @return the views to draw, bottom first
     */
    Iterable<CapturedView> getViews();

    /**
     * @return the keyboard view drawn over the others, or null if none shows
     */
    CapturedView getKeyboardView();

    /**
     * Adds a listener called whenever the views are drawn.
     */
    void addOnDrawListener(ViewTreeObserver.OnDrawListener listener);
}
