/*
 * States are entered with data, a target listener and a transition requester, then receive actions
 * until exit.
 */
package com.bosch.myspin.keyboardlib;

public interface State<Action, Data, TargetData> {

    void enter(Data data,
               TargetListener<TargetData> targetListener,
               TransitionRequester<State<Action, Data, TargetData>, Data> futureMachine);

    void handleAction(Action action);

    void exit();
}
