/*
 * Holds one current state and routes work to it: start enters a first state, accept hands each
 * action to it, and transitionTo or requestTransition exits it before entering the next. Each
 * entered state gets the stored target callback and this machine, so set the callback before
 * start. accept, getState, stop and transitionTo throw IllegalStateException until start has run.
 */
package com.bosch.myspin.keyboardlib;

public abstract class AbstractStateMachine<Type, Action, Data, TargetData> implements StateMachineHandler<Type, Action, Data, TargetData> {

    private State<Action, Data, TargetData> currentState;
    private TargetListener<TargetData> targetCallback;

    @Override
    public void requestTransition(State<Action, Data, TargetData> state, Data data) {
        transitionTo(state, data);
    }

    protected void setTargetCallback(TargetListener<TargetData> targetCallback) {
        this.targetCallback = targetCallback;
    }

    public void start(State<Action, Data, TargetData> state, Data data) {
        currentState = state;
        currentState.enter(data, targetCallback, this);
    }

    /**
     * Clears the state without calling its exit; after this the machine must be started again.
     */
    public void stop() {
        if(currentState==null)
            throw new IllegalStateException("State machine should be started.");
        currentState = null;
    }

    public State<Action, Data, TargetData> getState() {
        if(currentState==null)
            throw new IllegalStateException("State machine should be started.");
        return currentState;
    }

    @Override
    public void accept(Action action) {
        if(currentState==null)
            throw new IllegalStateException("State machine should be started.");
        currentState.handleAction(action);
    }

    public void transitionTo(State<Action, Data, TargetData> newState, Data data) {
        if(currentState==null)
            throw new IllegalStateException("State machine should be started.");
        currentState.exit();
        // The new state is current before its enter runs, so a transition it requests from enter
        // exits this new state.
        currentState = newState;
        currentState.enter(data, targetCallback, this);
    }

}
