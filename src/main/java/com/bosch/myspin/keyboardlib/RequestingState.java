/*
 * Handles the period while an open request is outstanding. Further requests are queued, and a
 * client's release removes its queued requests. The OPEN or REJECT response is forwarded to every
 * queued request before moving to OPENED or IDLE.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Iterator;

class RequestingState extends BaseState {

    @Override
    public void handleRequestAction(Action action, ClientMessageData actionData) {
        switch (action) {
            case REQUEST:
                requests.add(actionData);
                break;
            case RELEASE:
                // Close is sent once per removed request, so a client with two queued requests
                // gets two Close responses and a client with none gets no response.
                for (Iterator<ClientMessageData> iterator = requests.iterator(); iterator.hasNext();) {
                    ClientMessageData request = iterator.next();
                    if (request.getClient().equals(actionData.getClient())) {
                        sendResponse(request.getClient(), new Response(ResponseType.Close, ErrorCode.NoError));
                        iterator.remove();
                    }
                }
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "RequestingState/handleAction("+action+") status: unhandled");
        }
    }

    @Override
    public void handleResponseAction(Action action, Response actionData) {
        switch (action) {
            case OPEN:
                // The loop does not remove duplicates, so a client queued twice gets the response
                // twice; the queued requests move with the transition to OPENED.
                for (ClientMessageData request : requests) {
                    sendResponse(request.getClient(), actionData);
                }
                transitionTo(StateKind.OPENED, requests.toArray(new ClientMessageData[requests.size()]));
                break;
            case REJECT:
                for (ClientMessageData request : requests) {
                    sendResponse(request.getClient(), actionData);
                }
                // Cleared before the transition so IDLE starts with an empty queue.
                requests.clear();
                transitionTo(StateKind.IDLE, new ClientMessageData[0]);
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "RequestingState/handleAction("+action+") status: unhandled");
        }
    }

    @Override
    public boolean equals(Object that) {
        // Every RequestingState equals every other, in line with the kind-based hashCode.
        if (that != null && that instanceof RequestingState) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return StateKind.REQUESTING.hashCode();
    }
}
