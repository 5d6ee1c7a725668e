/*
 * Anything identified by an integer id, passed to TargetListener.onTargetChanged.
 */
package com.bosch.myspin.keyboardlib;

public interface Target {

    int getId();

}
