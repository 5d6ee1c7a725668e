/*
 * Callback that AbstractStateMachine hands to each state it enters.
 */
package com.bosch.myspin.keyboardlib;

public interface TargetListener<Data> {

    void onTargetChanged(Target target, Data data);
}
