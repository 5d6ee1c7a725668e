/*
 * Handles the state in which new requests are refused. Each REQUEST gets Reject at once, each
 * release gets Close, and the release that empties the queue calls release() and moves to
 * RELEASING. A CLOSE or OPEN response is sent once to each distinct queued client before moving to
 * IDLE or OPENED.
 */
package com.bosch.myspin.keyboardlib;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class SuspendedState extends BaseState {

    @Override
    public void handleRequestAction(Action action, ClientMessageData actionData) {
        switch (action) {
            case REQUEST:
                // Rejected and not queued, so this request is never carried into a later state.
                sendResponse(actionData.getClient(), new Response(ResponseType.Reject, ErrorCode.NoError));
                break;
            case RELEASE:
                // Close goes to the releasing client even if it had nothing queued; then all of
                // its queued requests are removed.
                sendResponse(actionData.getClient(), new Response(ResponseType.Close, ErrorCode.NoError));
                for (Iterator<ClientMessageData> iterator = requests.iterator(); iterator.hasNext();) {
                    ClientMessageData request = iterator.next();
                    if (request.getClient().equals(actionData.getClient())) {
                        iterator.remove();
                    }
                }
                // Once the last queued request is gone, release() is called before the transition,
                // and RELEASING starts with an empty queue.
                if (requests.isEmpty()) {
                    release();
                    transitionTo(StateKind.RELEASING, new ClientMessageData[0]);
                }
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "SuspendedState/handleAction("+action+") status: unhandled");
        }
    }

    @Override
    public void handleResponseAction(Action action, Response actionData) {
        // A set of client ids, so a client with several queued requests gets only one response;
        // for example, queued requests from A, A and B send two responses.
        Set<ClientId> pendingClientIds = new HashSet<>();
        switch (action) {
            case CLOSE:
                for (ClientMessageData request : requests) {
                    pendingClientIds.add(request.getClient());
                }
                for (ClientId clientId : pendingClientIds) {
                    sendResponse(clientId, actionData);
                }
                // On CLOSE the queue is dropped and IDLE starts empty.
                requests.clear();
                transitionTo(StateKind.IDLE, new ClientMessageData[0]);
                break;
            case OPEN:
                for (ClientMessageData request : requests) {
                    pendingClientIds.add(request.getClient());
                }
                for (ClientId clientId : pendingClientIds) {
                    sendResponse(clientId, actionData);
                }
                // On OPEN the whole queue, duplicates included, is carried into OPENED.
                transitionTo(StateKind.OPENED, requests.toArray(new ClientMessageData[requests.size()]));
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "SuspendedState/handleAction("+action+") status: unhandled");
        }
    }

    @Override
    public boolean equals(Object that) {
        // Every SuspendedState equals every other, in line with the kind-based hashCode.
        if (that != null && that instanceof SuspendedState) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return StateKind.SUSPENDED.hashCode();
    }
}
