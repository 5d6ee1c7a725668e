/*
 * Receives the adapter position of a newly selected row from the list adapters.
 */
package com.bosch.myspin.keyboardlib;

public interface SelectionListener {
    void onPositionSelected(int newSelection);
}
