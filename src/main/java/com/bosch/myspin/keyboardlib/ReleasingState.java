/*
 * Handles the period while a release is pending. New requests are queued, a release gets Close at
 * once, and a CLOSE response moves to IDLE with the remaining queued requests.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Iterator;

class ReleasingState extends BaseState {

    @Override
    public void handleRequestAction(Action action, ClientMessageData actionData) {
        switch (action) {
            case REQUEST:
                // Queued instead of answered, so the request is handed to IDLE when the close
                // arrives.
                requests.add(actionData);
                break;
            case RELEASE: {
                Iterator<ClientMessageData> iterator = requests.iterator();
                // Close goes to the releasing client even if it had no queued request; after that,
                // all of that client's requests are removed.
                sendResponse(actionData.getClient(), new Response(ResponseType.Close, ErrorCode.NoError));
                while (iterator.hasNext()) {
                    ClientMessageData request = iterator.next();
                    if (request.getClient().equals(actionData.getClient())) {
                        iterator.remove();
                    }
                }
                break;
            }
            default:
                DeepHmiLog.logWarning(logCategory, "ReleasingState/handleAction("+action+") status: unhandled");
        }
    }

    @Override
    public void handleResponseAction(Action action, Response actionData) {
        switch (action) {
            case CLOSE:
                transitionTo(StateKind.IDLE, requests.toArray(new ClientMessageData[requests.size()]));
                break;
            case REJECT:
                // A REJECT is only logged, and the state and queue stay unchanged.
                DeepHmiLog.logError(logCategory, "ReleasingState/handleAction("+action+") status: unhandled");
                break;
            default:
                DeepHmiLog.logWarning(logCategory, "ReleasingState/handleAction("+action+") status: unhandled");
        }
    }

    @Override
    public boolean equals(Object that) {
        // All ReleasingState instances are equal, which is consistent with a hashCode that depends
        // only on the state kind.
        if (that != null && that instanceof ReleasingState) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return StateKind.RELEASING.hashCode();
    }
}
