/*
 * Combines action intake with transition requests; AbstractStateMachine implements both.
 */
package com.bosch.myspin.keyboardlib;

public interface StateMachineHandler<Type, Action, Data, TargetData> extends ActionConsumer<Action>, TransitionRequester<State<Action, Data, TargetData>, Data> {
}
