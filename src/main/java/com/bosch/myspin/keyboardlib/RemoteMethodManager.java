/*
 * Entry point for messages from SDK clients. handleMethod builds a ClientId from the package name
 * and pid in the bundle and dispatches by message type to the audio, vehicle data, voice,
 * push-to-talk and app event features. handleReturnMethod answers the synchronous navigate-to
 * queries with result bundles. Messengers registered with type 1 are kept in a set that
 * sendMessageToClient searches by ClientId. Their removal on unregistration is posted to a
 * Handler, so it runs later on that Handler's thread.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bosch.myspin.serverimpl.service.RemoteExceptionManager;
import com.bosch.myspin.serverimpl.service.ServiceCallbacks;

import java.util.HashSet;
import java.util.Set;

/**
 * This class handles messages coming from the SDK and forwards them to the
 * responsible features.
 */
public class RemoteMethodManager {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.MySpinProxy;
    private final RemoteExceptionManager remoteExceptionManager;
    private final AudioFocusManager audioFocusManager;
    private final VehicleDataManager vehicleDataFeature;
    private final NavigateToHandler navigateToHandler;
    private final VoiceControlManager voiceControlFeature;
    private final ServiceCallbacks appEventListener;
    private final PttManager pttManager;
    /**
     * Elements are compared by ClientId only, so HashSet.add ignores a second registration for an
     * equal ClientId and the first messenger is kept.
     */
    private final Set<ClientMessenger> clientMessengers = new HashSet<ClientMessenger>();
    /**
     * A Handler created without a Looper argument binds to the looper of the constructing thread,
     * and unregistration removals run there.
     */
    private final Handler handler = new Handler();

    /**
     * @param remoteExceptionManager the remote exception manager
     * @param audioFocusManager the audio focus manager
     * @param vehicleDataFeature the vehicle data feature
     * @param navigateToHandler the navigate to handler
     * @param voiceControlFeature the voice control feature
     * @param appEventListener the app event listener
     * @param pttManager the pttManager
     */
    public RemoteMethodManager(final RemoteExceptionManager remoteExceptionManager,
                               final AudioFocusManager audioFocusManager,
                               final VehicleDataManager vehicleDataFeature,
                               final NavigateToHandler navigateToHandler,
                               final VoiceControlManager voiceControlFeature,
                               final ServiceCallbacks appEventListener,
                               final PttManager pttManager) {
        // Every dependency is checked before use, so the dispatch code can call features without
        // null checks.
        if (remoteExceptionManager == null) {
            throw new IllegalArgumentException(
                    "RemoteExceptionManager must not be null!");
        }
        this.remoteExceptionManager = remoteExceptionManager;
        if (audioFocusManager == null) {
            throw new IllegalArgumentException(
                    "AudioFocusManager must not be null!");
        }
        this.audioFocusManager = audioFocusManager;
        if (vehicleDataFeature == null) {
            throw new IllegalArgumentException(
                    "VehicleDataFeature must not be null!");
        }
        this.vehicleDataFeature = vehicleDataFeature;
        if (navigateToHandler == null) {
            throw new IllegalArgumentException(
                    "NavigateToHandler must not be null!");
        }
        this.navigateToHandler = navigateToHandler;
        if (voiceControlFeature == null) {
            throw new IllegalArgumentException(
                    "VoiceControlFeature must not be null!");
        }
        this.voiceControlFeature = voiceControlFeature;
        if (appEventListener == null) {
            throw new IllegalArgumentException(
                    "AppEventListener must not be null!");
        }
        this.appEventListener = appEventListener;
        if (pttManager == null) {
            throw new IllegalArgumentException(
                    "PttManager must not be null!");
        }
        this.pttManager = pttManager;
    }

    private void addClientMessenger(final ClientMessenger clientMessenger) {
        DeepHmiLog.logDebug(logCategory, "RemoteMethodManager/addSdkMessageHandler: "
                + "add messenger for package: " + clientMessenger.getClient()
                + " hash: " + clientMessenger.hashCode());
        // If a messenger for an equal ClientId is already present, this call leaves the set
        // unchanged.
        clientMessengers.add(clientMessenger);
    }

    /**
     * Send a message to a messenger.
     *
     * The method tries to find a client by ClientId and sends the provided message.
     *
     * @param client the client
     *
     * @param message the message
     */
    public void sendMessageToClient(final ClientId client, final Message message) {
        DeepHmiLog.logDebug(logCategory, "RemoteMethodManager/sendMessageToClient[" + client + "] message "
                        + message.toString());
        // A null client returns before the search and without the warning log.
        if (client == null) {
            return;
        }

        // Iterate over a snapshot of the registered messengers
        final Set<ClientMessenger> clientMessengersCopy = new HashSet<>(clientMessengers);
        // The loop walks a copy, so changes to the live set during sends do not affect the
        // iteration.
        for (final ClientMessenger clientMessenger : clientMessengersCopy) {
            DeepHmiLog.logDebug(logCategory, "RemoteMethodManager/sendMessageToClient iterating: "
                    + " " + clientMessenger.getClient());
            // At most one messenger per ClientId is stored, so the first match either delivers and
            // returns or fails.
            if (client.equals(clientMessenger.getClient())) {
                try {
                    clientMessenger.sendMessage(message);
                    return;
                } catch (RemoteException e) {
                    // After a RemoteException the exception manager is told about the client and
                    // the loop moves on. With no other match it ends at the warning below, so a
                    // failed send also logs "No messenger found".
                    DeepHmiLog.logError(logCategory,
                            "RemoteMethodManager/sendMessageToClient occurred RemoteException", e);
                    remoteExceptionManager.handleRemoteException(clientMessenger.getClient());
                }
            }

        }
        DeepHmiLog.logWarning(logCategory, "No messenger found for package name: " + client);
    }

    /**
     * Handles a message from the SDK and performs the required action.
     *
     * @param messageType received from the app.
     * @param messageData received from the app.
     */
    public void handleMethod(final int messageType, final Bundle messageData) {
        DeepHmiLog.logDebug(logCategory,
                "RemoteMethodManager/handleMethod Message from SDK received: [" + messageType + "]");
        // Without a package name no ClientId can be built, so the message is dropped for every
        // type.
        if (messageData == null || !messageData.containsKey("com.bosch.myspin.KEY_PACKAGE_NAME")) {
            DeepHmiLog.logWarning(logCategory,
                    "RemoteMethodManager/handleMethod Invalid data! Did not handle the message!");
            return;
        }

        // A missing package name is impossible here, but a missing pid defaults to 0. Example: a
        // bundle with package "p" and no pid yields ClientId("p", 0).
        final ClientId client = new ClientId(messageData.getString("com.bosch.myspin.KEY_PACKAGE_NAME", ""),
                messageData.getInt("com.bosch.myspin.KEY_PID", 0));
        DeepHmiLog.logDebug(logCategory, "RemoteMethodManager/handleMethod for " + client);

        switch (messageType) {
            // Only this type fills clientMessengers. A missing key or a null messenger is logged
            // and nothing is registered.
            case 1: // METHOD_SET_SDK_MESSAGE_HANDLER
                if (messageData.containsKey("com.bosch.myspin.KEY_SDK_MESSENGER")) {
                    final Messenger receivedMessenger = messageData
                            .getParcelable("com.bosch.myspin.KEY_SDK_MESSENGER");
                    if (receivedMessenger != null) {
                        final ClientMessenger clientMessenger =
                                new ClientMessenger(client, receivedMessenger.getBinder());
                        addClientMessenger(clientMessenger);
                    } else {
                        DeepHmiLog.logError(logCategory,
                                "RemoteMethodManager/handleMethod "
                                        + "Received messenger must not be null!");
                    }
                } else {
                    DeepHmiLog.logError(logCategory,
                            "RemoteMethodManager/handleMethod "
                                    + "Received data is incomplete! METHOD_SET_SDK_MESSAGE_HANDLER");
                }
                break;
            case 3: // audio control
                if (messageData.containsKey("KEY_AUDIO_CONTROL")) {
                    // The control value is required; the audio type falls back to Undefined when
                    // absent.
                    final VoiceControlMessageType messageParameter =
                            VoiceControlMessageType.fromValue(messageData.getInt("KEY_AUDIO_CONTROL"));
                    final AudioType audioType =
                            AudioType.fromValue(messageData.getInt("KEY_AUDIO_TYPE",
                                    AudioType.Undefined.getValue()));
                    audioFocusManager.handleAudioControl(client, messageParameter, audioType);
                } else {
                    DeepHmiLog.logWarning(logCategory,
                            "RemoteMethodManager/handleMethod Data not complete!");
                }
                break;
            case 4: // vehicle data messenger
                // There is no key check here: a missing or null messenger is ignored silently. A
                // registered messenger goes to the vehicle data feature with version
                // MESSENGER_V130, not into clientMessengers.
                final Messenger receivedMessenger = messageData
                        .getParcelable("com.bosch.myspin.KEY_VEHICLE_DATA_MESSENGER");
                if (receivedMessenger != null) {
                    vehicleDataFeature.addVehicleDataHandler(VehicleDataManager.MessengerVersion.MESSENGER_V130,
                            new ClientMessenger(client, receivedMessenger.getBinder()));
                }
                break;
            case 21: // METHOD_SET_LAUNCHER_APP_STATE
                DeepHmiLog.logDebug(logCategory,
                        "RemoteMethodManager/handleMethod "
                                + "METHOD_SET_LAUNCHER_APP_STATE requested by the app: "
                                + client.getClientPackage().getPackageName());
                if (messageData.containsKey("com.bosch.myspin.KEY_LAUNCHER_APP_STATE")) {
                    // The launcher state is forwarded as a raw int, without checking its range.
                    final int state = messageData.getInt("com.bosch.myspin.KEY_LAUNCHER_APP_STATE");
                    appEventListener.handleClientMessage(client, state);
                } else {
                    DeepHmiLog.logError(logCategory,
                            "RemoteMethodManager/handleMethod missing key: " + "KEY_LAUNCHER_APP_STATE");
                }
                break;
            case 6: // METHOD_SET_VOICE_CONTROL_MESSENGER
                if (messageData.containsKey("KEY_VOICE_CONTROL_MESSENGER")) {
                    final Messenger receivedVoiceHandler = (Messenger) messageData
                            .getParcelable("KEY_VOICE_CONTROL_MESSENGER");
                    if (receivedVoiceHandler == null) {
                        DeepHmiLog.logError(logCategory,
                                "RemoteMethodManager/METHOD_SET_VOICE_CONTROL_MESSENGER "
                                        + "receivedMessenger is null");
                    } else {
                        // The voice messenger is wrapped and kept by the voice control feature,
                        // separate from clientMessengers.
                        voiceControlFeature.addVoiceControlMessenger(
                                new VoiceControlMessenger(receivedVoiceHandler), client);
                    }
                } else {
                    DeepHmiLog.logError(logCategory,
                            "RemoteMethodManager/handleMethod " +
                                    "missing key: METHOD_SET_VOICE_CONTROL_MESSENGER");
                }
                break;
            case 17: // METHOD_REQUEST_VOICE_CONTROL
                if (messageData.containsKey("KEY_VOICE_CONTROL_REQUEST_TYPE")) {
                    final int type = messageData.getInt("KEY_VOICE_CONTROL_REQUEST_TYPE");
                    voiceControlFeature.requestVoiceControl(type, client);
                } else {
                    DeepHmiLog.logError(logCategory,
                            "RemoteMethodManager/handleMethod "
                                    + "missing key: METHOD_REQUEST_VOICE_CONTROL");
                }
                break;
            case 18: // METHOD_RESIGN_VOICE_CONTROL
                if (messageData.containsKey("KEY_VOICE_CONTROL_RESIGN_TYPE")) {
                    final int type = messageData.getInt("KEY_VOICE_CONTROL_RESIGN_TYPE");
                    voiceControlFeature.resignVoiceControl(type, client);
                } else {
                    DeepHmiLog.logError(logCategory,
                            "RemoteMethodManager/handleMethod "
                                    + "missing key: METHOD_RESIGN_VOICE_CONTROL");
                }
                break;
            case 20: // METHOD_INITIATE_PHONE_CALL
                DeepHmiLog.logDebug(logCategory,
                        "RemoteMethodManager/handleMethod "
                                + "METHOD_INITIATE_PHONE_CALL requested by the app: "
                                + client.getClientPackage().getPackageName());
                // The whole bundle, including the package and pid keys, is passed to the command
                // handler.
                appEventListener.handleCommand(messageData);
                break;
            case 19: // METHOD_OPEN_LAUNCHER
                DeepHmiLog.logDebug(logCategory,
                        "RemoteMethodManager/handleMethod "
                                + "METHOD_OPEN_LAUNCHER requested by the app: "
                                + client.getClientPackage().getPackageName());
                appEventListener.openLauncher();
                break;
            case 23: // METHOD_CAN_HANDLE_PTT_EVENT
                DeepHmiLog.logDebug(logCategory,
                        "RemoteMethodManager/handleMethod "
                                + "METHOD_CAN_HANDLE_PTT_EVENT requested by the app: "
                                + client.getClientPackage().getPackageName());
                // The full bundle is passed on; PttManager reads only the capability flag from it.
                pttManager.onAppChangedPttCapability(client, messageData);
                break;
            case 22: // METHOD_DISCONNECT
                DeepHmiLog.logDebug(logCategory,
                        "RemoteMethodManager/handleMethod METHOD_DISCONNECT");
                appEventListener.disconnect();
                break;
            default:
                // Unknown types are only logged, and the sender gets no reply from this method.
                DeepHmiLog.logError(logCategory,
                        "RemoteMethodManager/handleMethod Unknown message received! " + messageType);
                break;
        }
    }

    /**
     * Handle a method that returns a result synchronously.
     *
     * @param messageType the message type
     * @param messageData the message data
     *
     * @return the result bundle
     */
    public synchronized Bundle handleReturnMethod(final int messageType, final Bundle messageData) {
        DeepHmiLog.logDebug(logCategory,
                "RemoteMethodManager/handleReturnMethod "
                        + "Message from SDK received: [" + messageType + "]");
        // Null data yields an empty Bundle rather than null, so callers always receive a Bundle.
        if (messageData == null) {
            DeepHmiLog.logWarning(logCategory,
                    "RemoteMethodManager/handleReturnMethod "
                            + "Invalid data! Did not handle the message!");
            return new Bundle();
        }

        final Bundle bundle;
        // Type 8 ignores the data beyond the null check, while 9 and 16 hand the whole bundle on
        // for key lookup. Both this manager's lock and the navigate-to handler's lock are held
        // during these calls.
        switch (messageType) {
            case 8:
                bundle = navigateToHandler.getStateBundle();
                break;
            case 9:
                bundle = navigateToHandler.handleLocationNavigation(messageData);
                break;
            case 16:
                bundle = navigateToHandler.handleAddressNavigation(messageData);
                break;
            default:
                DeepHmiLog.logError(logCategory,
                        "RemoteMethodManager/handleReturnMethod "
                                + "Unknown message received! " + messageType);
                // An unknown type gets an empty Bundle, which carries neither the state key nor
                // the result key.
                bundle = new Bundle();
                break;
        }
        return bundle;
    }

    /**
     * Removes the messenger of the unregistered client from the active list of clients.
     *
     * @param clientId the client
     */
    public void onAppClientUnregistered(final ClientId clientId) {
        DeepHmiLog.logDebug(logCategory,
                "RemoteMethodManager/onAppClientUnregistered " + clientId);
        // Removal is posted rather than done now, so a sendMessageToClient call before the
        // Runnable runs can still reach the client. The Runnable searches the live set and removes
        // the match only after the loop ends, so the set is not changed during iteration.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClientMessenger toRemove = null;
                for (final ClientMessenger clientMessenger : clientMessengers) {
                    if (clientMessenger.getClient().equals(clientId)) {
                        toRemove = clientMessenger;
                        break;
                    }
                }
                if (toRemove != null) {
                    clientMessengers.remove(toRemove);
                    DeepHmiLog.logDebug(logCategory,
                            "RemoteMethodManager/onAppClientUnregistered, removed the messenger");
                }
            }
        });
    }
}
