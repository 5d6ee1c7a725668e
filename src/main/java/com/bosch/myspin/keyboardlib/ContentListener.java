/*
 * Adds only a nested Callback to MenuEntry; implementers call onComplete once their content has
 * changed.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A main menu entry whose page loads content and reports when it changed.
 */
public interface ContentListener extends MenuEntry {

    /**
     * Told when the content of an entry changed, so the menu can be refreshed.
     */
    interface Callback {
        void onComplete();
    }
}
