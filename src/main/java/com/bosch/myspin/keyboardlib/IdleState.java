/*
 * Starting state of the request/release cycle. A client's request is queued, the channel is asked
 * for, and the machine moves to REQUESTING with every queued request. A release needs no round
 * trip to the head unit here.
 */
package com.bosch.myspin.keyboardlib;

import java.util.List;
import java.util.Map;

/**
 * No channel is held or asked for. A request asks the head unit for the channel; requests handed
 * on from a release are asked for at once.
 */
class IdleState extends BaseState {

    @Override
    public void enter(List<ClientMessageData> data, TargetListener<Map<String, Object>> targetListener,
                      TransitionRequester<State<ActionWithData<Action, ? extends Object>, List<ClientMessageData>, Map<String, Object>>, List<ClientMessageData>> futureMachine) {
        super.enter(data, targetListener, futureMachine);
        // Requests already queued when this state is entered are asked for at once, so they don't
        // wait for another REQUEST action.
        if (!requests.isEmpty()) {
            request();
            transitionTo(StateKind.REQUESTING, requests.toArray(new ClientMessageData[requests.size()]));
        }
    }

    @Override
    public void handleRequestAction(Action action, ClientMessageData actionData) {
        switch (action) {
            case REQUEST:
                requests.add(actionData);
                request();
                // The array is a snapshot of all queued requests, the new one included, handed on
                // to the next state.
                transitionTo(StateKind.REQUESTING, requests.toArray(new ClientMessageData[requests.size()]));
                break;
            case RELEASE:
                // Nothing is held, so the release is confirmed at once.
                sendResponse(actionData.getClient(), new Response(ResponseType.Close, ErrorCode.NoError));
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "IdleState/handleAction(" + action + ") status: unhandled");
        }
    }

    @Override
    public void handleResponseAction(Action action, Response actionData) {
        // No channel has been asked for in this state, so any response is only logged.
        DeepHmiLog.logWarning(logCategory, "IdleState/handleAction(" + action + ") status: unhandled");
    }

    @Override
    public boolean equals(Object that) {
        // All IdleState instances are equal; hashCode uses StateKind.IDLE so that equal states
        // hash alike.
        return that instanceof IdleState;
    }

    @Override
    public int hashCode() {
        return StateKind.IDLE.hashCode();
    }
}
