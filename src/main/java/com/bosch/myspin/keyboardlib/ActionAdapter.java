package com.bosch.myspin.keyboardlib;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for dispatching actions to clients.
 */
class ActionAdapter {

    private static final DeepHmiLog.LogCategory analyticsLogCategory = DeepHmiLog.LogCategory.AudioManagement;

    /**
     * One consumer per audio type. Registering the same type again replaces the old one.
     */
    private final Map<AudioType, ActionConsumer<ActionWithData<Action, ? extends Object>>> actionAdapters =
            new HashMap<>();

    /**
     * Associate an audio type to the supplied ActionConsumer
     * @param type   Audio request type
     * @param action Action adapter for this type
     */
    void registerAdapter(final AudioType type,
                         final ActionConsumer<ActionWithData<Action, ? extends Object>> action) {
        actionAdapters.put(type, action);
    }

    /**
     * Removes an existing association between type and ActionConsumer.
     * @param type   Audio request type
     * @return the removed association
     */
    ActionConsumer<ActionWithData<Action, ? extends Object>> removeAdapter(AudioType type) {
        return actionAdapters.remove(type);
    }

    /**
     * Notify client of this message type.
     * @param clientName Client id
     * @param message    Message type (notification or response to a previous request)
     * @param type       Audio service type
     */
    void notifyClient(ClientId clientName,
                      AudioClientMessage message,
                      AudioType type) {
        final ClientMessageData data = new ClientMessageData(clientName, message);
        ClientMessageAction action = new ClientMessageAction(
                Action.fromClientMessage(message), data);
        // A consumer must be registered for this type, or get returns null and the call throws a
        // NullPointerException.
        actionAdapters.get(type).accept(action);
    }

    /**
     * Dispatch action to client.
     * @param request Audio request
     * @param action  Action type
     * @param reason  valid only for AUDIO_INTERRUPT action
     */
    void dispatchAudioAction(final AudioRequest request,
                             ResponseType action,
                             final ErrorCode reason) {
        final Response data = new Response(action, reason);
        AudioDispatchAction audioAction = new AudioDispatchAction(
                Action.fromAudioAction(action), data);
        // The request's type must have a registered consumer, as in notifyClient.
        actionAdapters.get(request.getType()).accept(audioAction);
    }

    /**
     * Returns a supplied boolean that informs if playback is currently active
     */
    boolean getAudioStatus(AudioType type) {

        boolean isCurrentlyPlayingAudio;
        // With no adapters, playback is reported inactive without a lookup.
        if (actionAdapters.isEmpty()) {
            isCurrentlyPlayingAudio = false;
        } else {
            // The consumer for this type must also be a Suppliers.StatusSupplier, or the cast
            // throws. If the map is non-empty but this type is missing, getStatus throws a
            // NullPointerException.
            final Suppliers.StatusSupplier audioStatusSupplier = (Suppliers.StatusSupplier) actionAdapters.get(type);
            isCurrentlyPlayingAudio = audioStatusSupplier.getStatus();
            DeepHmiLog.logVerbose(analyticsLogCategory,
                    "ActionAdapter/getCurrentAudioStatus for type: " + type + " is " + isCurrentlyPlayingAudio);

        }
        return isCurrentlyPlayingAudio;
    }
}
