/*
 * Lists the five states and maps each kind to its state class and back.
 */
package com.bosch.myspin.keyboardlib;

import java.util.List;
import java.util.Map;

public enum StateKind {
    IDLE,
    REQUESTING,
    OPENED,
    SUSPENDED,
    RELEASING;

    /**
     * Returns a new state object on each call; every constant has a case, so the default branch is
     * not reached.
     */
    public State<ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>> createHandler() {
        BaseState handler = null;
        switch (this) {
            case IDLE:
                handler = new IdleState();
                break;
            case REQUESTING:
                handler = new RequestingState();
                break;
            case OPENED:
                handler = new OpenedState();
                break;
            case RELEASING:
                handler = new ReleasingState();
                break;
            case SUSPENDED:
                handler = new SuspendedState();
                break;
            default:
                throw new IllegalStateException("Unsupported state: " + this);
        }
        return handler;
    }

    /**
     * Maps by runtime type with instanceof, so a subclass of a state class gets its parent's kind;
     * any other object, including null, throws IllegalStateException.
     */
    public static StateKind stateOf(State<ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>> state) {
        StateKind result;

        if (state instanceof IdleState) {
            result = IDLE;
        } else if (state instanceof OpenedState) {
            result = OPENED;
        } else if (state instanceof SuspendedState) {
            result = SUSPENDED;
        } else if (state instanceof RequestingState) {
            result = REQUESTING;
        } else if (state instanceof ReleasingState) {
            result = RELEASING;
        } else {
            throw new IllegalStateException("Unsupported value: " + state);
        }

        return result;
    }
}
