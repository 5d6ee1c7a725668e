/*
 * Receives actions; AbstractStateMachine forwards each one to its current state.
 */
package com.bosch.myspin.keyboardlib;

public interface ActionConsumer<Action> {

    void accept(Action action);
}
