/*
 * Holds an Action and its Response unchanged and exposes them through ActionWithData so that a
 * dispatcher can read both. The constructor checks neither value, so either may be null.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The head unit's answer for an audio channel as an action for its state machine.
 */
public class AudioDispatchAction implements ActionWithData<Action, Response> {

    private final Action action;
    private final Response data;

    public AudioDispatchAction(Action action, Response data) {
        this.action = action;
        this.data = data;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public Response getData() {
        return data;
    }
}
