/*
 * A single call with no arguments, so implementers learn only that the swipe happened.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Told by the connected window when the user swiped it away.
 */
public interface Callback {

    void notifyChanged();
}
