/*
 * Channel state while the channel is open. requests holds one entry per open request. REQUEST adds
 * an entry and answers Open; RELEASE answers Close, drops every entry of that client, and when
 * none remain gives the channel back and moves to RELEASING. A CLOSE from the other side tells
 * every queued client, clears the queue and moves to IDLE; a SUSPEND tells them and carries the
 * queue into SUSPENDED.
 */
package com.bosch.myspin.keyboardlib;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The channel is open for the queued clients. Further requests are answered Open at once; the
 * channel is given back when the last client has released it.
 */
class OpenedState extends BaseState {

    @Override
    public void handleRequestAction(Action action, ClientMessageData actionData) {
        switch (action) {
            case REQUEST:
                requests.add(actionData);
                sendResponse(actionData.getClient(), new Response(ResponseType.Open, ErrorCode.NoError));
                break;
            case RELEASE:
                // Close is sent before removal, and also to a client that had no entry.
                sendResponse(actionData.getClient(), new Response(ResponseType.Close, ErrorCode.NoError));
                // Removing through the iterator avoids ConcurrentModificationException. Every
                // entry of the client goes, so one release undoes several requests from it.
                for (Iterator<ClientMessageData> iterator = requests.iterator(); iterator.hasNext();) {
                    if (iterator.next().getClient().equals(actionData.getClient())) {
                        iterator.remove();
                    }
                }
                if (requests.isEmpty()) {
                    // The channel is released before the switch, and RELEASING starts with no
                    // queued requests.
                    release();
                    transitionTo(StateKind.RELEASING, new ClientMessageData[0]);
                }
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "OpenedState/handleAction(" + action + ") status: unhandled");
        }
    }

    @Override
    public void handleResponseAction(Action action, Response actionData) {
        switch (action) {
            case CLOSE:
                notifyClients(actionData);
                requests.clear();
                transitionTo(StateKind.IDLE, new ClientMessageData[0]);
                break;
            case SUSPEND:
                notifyClients(actionData);
                // The queue is handed over so the suspended state still knows its clients.
                transitionTo(StateKind.SUSPENDED, requests.toArray(new ClientMessageData[requests.size()]));
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "OpenedState/handleAction(" + action + ") status: unhandled");
        }
    }

    /** Each client is answered once, even with several queued requests. */
    private void notifyClients(Response response) {
        Set<ClientId> clientIds = new HashSet<>();
        for (ClientMessageData request : requests) {
            clientIds.add(request.getClient());
        }
        for (ClientId clientId : clientIds) {
            sendResponse(clientId, response);
        }
    }

    @Override
    public boolean equals(Object that) {
        // All OpenedState instances are equal; hashCode uses the fixed OPENED kind to stay
        // consistent with that.
        return that instanceof OpenedState;
    }

    @Override
    public int hashCode() {
        return StateKind.OPENED.hashCode();
    }
}
