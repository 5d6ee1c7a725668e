/*
 * Pairs an Action with the ClientMessageData it carries, as a value fixed at construction and
 * exposed through the two ActionWithData getters.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A client's message as an action for an audio channel state machine.
 */
public class ClientMessageAction implements ActionWithData<Action, ClientMessageData> {

    private final Action action;
    private final ClientMessageData data;

    public ClientMessageAction(Action action, ClientMessageData data) {
        this.action = action;
        this.data = data;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public ClientMessageData getData() {
        return data;
    }
}
