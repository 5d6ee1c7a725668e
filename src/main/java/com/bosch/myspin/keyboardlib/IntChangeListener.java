package com.bosch.myspin.keyboardlib;

/**
 * Listener interface for changes of integer values.
 *
 */
public interface IntChangeListener {
    /**
     * the index has changed.
     */
    void onIndexChanged(final int index);
    /**
     * the item count has changed.
     */
    void onCountChanged(final int count);
}
