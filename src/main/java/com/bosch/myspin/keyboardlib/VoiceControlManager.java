/*
 * Arbitrates voice control among client apps that reach it through the binder, and receives
 * session and support values through the PointerListener callbacks that the response handlers
 * forward to. A client first registers a messenger, then requests or resigns control. An accepted
 * request makes that client the holder, sends every other client session status (0, 0), and passes
 * the opaque property to responseHandler. Incoming values are cached and sent to all clients while
 * the session counts as idle, or only to the holder during states 2 to 4. One static lock guards
 * the caches, the messenger map and the holder.
 */
package com.bosch.myspin.keyboardlib;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.bosch.myspin.serverimpl.service.ClientRegistry;
import com.bosch.myspin.serverimpl.service.RemoteExceptionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VoiceControlManager implements KeyboardInputListener.PointerListener {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VoiceControl;
    /**
     * Static, so every VoiceControlManager in the process shares this one lock.
     */
    private final static Object lock = new Object();
    private final ClientRegistry appRegistry;

    private final IntChangeListener responseHandler;
    private final RemoteExceptionManager clientManager;
    /**
     * These four caches are written only inside the lock; they keep the last values from
     * onPointerDown and onPointerUp so that a newly added messenger can be brought up to date.
     */
    private volatile int sessionState = 0;
    private volatile int supportState = 0;
    private volatile int supportConstraint = 0;
    private volatile int sessionConstraint = 0;
    /**
     * Client whose request was accepted last, or null. It is cleared when session state 1 arrives,
     * when a status arrives while its messenger is missing from the map, or through
     * clearRequestingClient.
     */
    private ClientId requestingClient;
    /**
     * Plain HashMap, so each method that touches it does so inside the lock. There is one
     * messenger per client id, and a repeated registration replaces the earlier one.
     */
    private final Map<ClientId, VoiceControlMessenger> messengers = new HashMap<>();
    /**
     * A copy-on-write set, so addListener needs no lock, a duplicate listener is ignored, and
     * notifyListeners iterates a snapshot.
     */
    private final Set<SessionStatusListener> listeners = new CopyOnWriteArraySet<>();
    private final IBinder binder = new VoiceControlService.VoiceControlServiceStub() {

        @Override
        public boolean hasVoiceControlCapability() {
            synchronized (lock) {
                // Any support state other than 0 counts as capability.
                boolean hasVoiceControlCapability = supportState != 0;
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/hasVoiceControlCapability capability: [" + hasVoiceControlCapability + "]");
                return hasVoiceControlCapability;
            }
        }

        @Override
        public void requestVoiceControl(int opaqueRequestProperty) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/requestVoiceControl");
            // The binder calling uid is mapped to a ClientId through appRegistry; the other two
            // client entry points use the same lookup.
            int uid = getCallingUid();
            ClientId clientId = appRegistry.findClient(uid, 0);
            VoiceControlManager.this.requestVoiceControl(opaqueRequestProperty, clientId);
        }

        @Override
        public void resignVoiceControl(int opaqueRequestProperty) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/resignVoiceControl");
            int uid = getCallingUid();
            ClientId clientId = appRegistry.findClient(uid, 0);
            VoiceControlManager.this.resignVoiceControl(opaqueRequestProperty, clientId);
        }

        @Override
        public void setVoiceControlMessenger(IBinder binder) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/setVoiceControlMessenger");
            int uid = getCallingUid();
            ClientId clientId = appRegistry.findClient(uid, 0);
            // The client's binder becomes the outgoing channel for this client's session and
            // support messages.
            Messenger messenger = new Messenger(binder);
            VoiceControlMessenger voiceControlMessenger = new VoiceControlMessenger(messenger);
            VoiceControlManager.this.addVoiceControlMessenger(voiceControlMessenger, clientId);
        }
    };

    public VoiceControlManager(ClientRegistry appRegistry, IntChangeListener responseHandler, RemoteExceptionManager clientManager) {
        this.appRegistry = appRegistry;
        this.clientManager = clientManager;
        this.responseHandler = responseHandler;
    }

    public IBinder getBinder() {
        return binder;
    }

    public void resignVoiceControl(int opaqueResignProperty, ClientId resigningApp) {
        DeepHmiLog.logDebug(logCategory, "VoiceControlManager/resignVoiceControl");
        synchronized (lock) {
            // Only the current holder can resign, and anyone else is logged and ignored. Resigning
            // only notifies responseHandler; requestingClient itself stays set.
            if (requestingClient != null && requestingClient.equals(resigningApp)) {
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/resignVoiceControl");
                responseHandler.onIndexChanged(opaqueResignProperty);
            } else {
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/resignVoiceControl ignored, requesting client  " + requestingClient + " resigning client=" + resigningApp);
            }
        }
    }

    public void requestVoiceControl(int opaqueRequestProperty, ClientId requestingApp) {
        synchronized (lock) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/requestVoiceControl, clientId=" + requestingApp);
            // A client without a registered messenger is dropped with no reply at all.
            if (!messengers.containsKey(requestingApp)) {
                DeepHmiLog.logWarning(logCategory, "VoiceControlManager/requestVoiceControl no messenger set for " + requestingApp + " cancel the request.");
                return;
            }
            // When appRegistry reports true, the client is sent session status (1, 4) and the
            // request ends there, leaving the holder and responseHandler untouched.
            if (appRegistry.isClientAllowed(requestingApp)) {
                DeepHmiLog.logWarning(logCategory, "VoiceControlManager/requestVoiceControl" + requestingApp + " is in background, request is ignored");
                try {
                    messengers.get(requestingApp).sendSessionStatus(1, 4);
                } catch (RemoteException remoteException) {
                    DeepHmiLog.logError(logCategory, "VoiceControlManager/requestVoiceControl on RemoteException", remoteException);
                    clientManager.handleRemoteException(requestingApp);
                }
                return;
            }
            // The holder is replaced without checking whether another client already holds
            // control.
            requestingClient = requestingApp;
            //send 'Unavailable' state to all apps except requesting
            for (ClientId clientId : messengers.keySet()) {
                // For example, with A, B and C registered and B requesting, A and C get (0, 0) and
                // B gets nothing here; B learns its state from the next onPointerDown.
                if (!requestingApp.equals(clientId)) {
                    VoiceControlMessenger messenger = messengers.get(clientId);
                    DeepHmiLog.logDebug(logCategory, "VoiceControlManager/requestVoiceControl: broadcast UNAVAILABLE to not requesting app " + clientId);
                    try {
                        messenger.sendSessionStatus(0, 0);
                    } catch (RemoteException remoteException) {
                        DeepHmiLog.logError(logCategory, "VoiceControlManager/requestVoiceControl on RemoteException", remoteException);
                        clientManager.handleRemoteException(clientId);
                    }
                }
            }
            // responseHandler is called only after the other clients have been told, and still
            // inside the lock.
            responseHandler.onCountChanged(opaqueRequestProperty);
        }
    }

    public void addVoiceControlMessenger(VoiceControlMessenger voiceControlMessenger, ClientId clientId) {

        synchronized (lock) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/addVoiceControlMessenger got new binder: " + clientId);
            // Adds or replaces the entry, then replays the cached values so the client does not
            // wait for the next change.
            messengers.put(clientId, voiceControlMessenger);
            DeepHmiLog.logDebug(logCategory,
                    "VoiceControlManager/addVoiceControlMessenger notifying messenger with hash: " + voiceControlMessenger.hashCode() + " session state " + sessionStateName(sessionState) + ", session constraint " + sessionConstraintName(sessionConstraint) + ", support state " + supportStateName(supportState) + " support constraint " + supportConstraintName(supportConstraint)
            );
            // A RemoteException on the session send skips the support send; either failure is
            // reported once through clientManager for this client.
            try {
                // While any client holds control, including this same client re-registering, the
                // newcomer sees session (0, 0); support info is the cached pair in both branches.
                if (requestingClient != null) {
                    DeepHmiLog.logDebug(logCategory, "VoiceControlManager/addVoiceControlMessenger: broadcast UNAVAILABLE to the not requesting app " + clientId);
                    voiceControlMessenger.sendSessionStatus(0, 0);
                    voiceControlMessenger.sendSupportInfo(supportState, supportConstraint);
                } else {
                    voiceControlMessenger.sendSessionStatus(sessionState, sessionConstraint);
                    voiceControlMessenger.sendSupportInfo(supportState, supportConstraint);
                }
            } catch (RemoteException remoteException) {
                DeepHmiLog.logError(logCategory, "VoiceControlManager/addVoiceControlMessenger on RemoteException", remoteException);
                clientManager.handleRemoteException(clientId);
            }
        }
    }

    private void removeVoiceControlMessenger(ClientId clientId) {
        synchronized (lock) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/removeVoiceControlMessenger() called with: clientId = [" + clientId + "]");
            messengers.remove(clientId);
            // Losing the holder's messenger resigns with property 3 through the normal path, so
            // responseHandler hears of it. The nested synchronized works because Java monitors are
            // reentrant.
            if (requestingClient != null && requestingClient.equals(clientId)) {
                resignVoiceControl(3, clientId);
            }
        }
    }

    public void addListener(SessionStatusListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(int sessionState) {
        for (SessionStatusListener listener : listeners) {
            listener.onSessionStatus(sessionState);
        }
    }

    @Override
    public void onPointerDown(int sessionStatus, int sessionConstraint) {

        synchronized (lock) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/handleVoiceSessionStatus" + " session_state = " + sessionStateName(sessionStatus) + ", session_constraint = " + sessionConstraintName(sessionConstraint));
            // Cached before dispatch so that addVoiceControlMessenger can replay it to clients
            // that register later.
            sessionState = sessionStatus;
            this.sessionConstraint = sessionConstraint;
            // Listeners get the raw state, without the constraint, inside the lock and before any
            // client message.
            notifyListeners(sessionState);
            // Idle means any state other than 2, 3 or 4, so 0, 1 and unknown values are broadcast
            // to every registered messenger.
            if (isSessionIdle(sessionState)) {
                //send session state changes to all apps
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/broadcasting to all apps " + messengers.size());
                for (ClientId clientId : messengers.keySet()) {
                    VoiceControlMessenger messenger = messengers.get(clientId);
                    try {
                        messenger.sendSessionStatus(sessionState, VoiceControlManager.this.sessionConstraint);
                    } catch (RemoteException remoteException) {
                        DeepHmiLog.logError(logCategory, "VoiceControlManager/handleVoiceSessionStatus on RemoteException", remoteException);
                        clientManager.handleRemoteException(clientId);
                    }
                }
            } else {
                //send current session status only to the requesting app
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/handleVoiceSessionStatus to " + requestingClient);
                // In an active state with no holder, nothing is sent, but the cache above has
                // already been updated.
                if (requestingClient == null) {
                    DeepHmiLog.logWarning(logCategory, "VoiceControlManager/handleVoiceSessionStatus, requesting App = null, status will not be propagated");
                } else if (!messengers.containsKey(requestingClient)) {
                    DeepHmiLog.logWarning(logCategory, "VoiceControlManager/handleVoiceSessionStatus no messenger set for " + requestingClient);
                    // A holder whose messenger is gone is dropped, so later active states also go
                    // nowhere until a new request.
                    requestingClient = null;
                } else {
                    try {
                        messengers.get(requestingClient).sendSessionStatus(sessionState, VoiceControlManager.this.sessionConstraint);
                    } catch (RemoteException remoteException) {
                        DeepHmiLog.logError(logCategory, "VoiceControlManager/handleVoiceSessionStatus on RemoteException", remoteException);
                        clientManager.handleRemoteException(requestingClient);
                    }
                }
            }
            //clean current requesting app
            if (requestingClient != null && sessionState == 1) {
                // Runs after the broadcast, so state 1 still reaches everyone before the holder is
                // released. For example, with holder B, state 3 goes only to B, while a following
                // state 1 goes to all clients and clears B.
                requestingClient = null;
            }
        }
    }

    @Override
    public void onPointerUp(int supportStatus, int supportConstraint) {

        synchronized (lock) {
            DeepHmiLog.logDebug(logCategory, "VoiceControlManager/handleVoiceSupportInfo/voiceControlSupportState = "
                    + "support_state = " + supportStateName(supportStatus) + ", support_constraint = " + supportConstraintName(supportConstraint));
            supportState = supportStatus;
            this.supportConstraint = supportConstraint;

            // Routing follows the cached session state, not this call's values: support info is
            // broadcast while idle and otherwise reaches only the holder.
            if (isSessionIdle(sessionState)) {
                //send support info changes to all apps
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/broadcasting to all apps " + messengers.size());

                for (ClientId clientId : messengers.keySet()) {
                    try {
                        messengers.get(clientId).sendSupportInfo(supportState, VoiceControlManager.this.supportConstraint);
                    } catch (RemoteException remoteException) {
                        DeepHmiLog.logError(logCategory, "VoiceControlManager/handleVoiceSupportInfo on RemoteException", remoteException);
                        clientManager.handleRemoteException(clientId);
                    }
                }
            } else {
                //send current support state only to the requesting app
                DeepHmiLog.logDebug(logCategory, "VoiceControlManager/send to the requesting app" + requestingClient);
                if (requestingClient == null) {
                    DeepHmiLog.logWarning(logCategory, "VoiceControlManager/handleVoiceSupportInfo, requesting App = null, status will not be propagated");
                } else if (!messengers.containsKey(requestingClient)) {
                    DeepHmiLog.logWarning(logCategory, "VoiceControlManager/handleVoiceSupportInfo no messenger set for " + requestingClient);
                    // Same rule as for session status: a holder without a messenger is released.
                    requestingClient = null;
                } else {
                    try {
                        messengers.get(requestingClient).sendSupportInfo(supportState, VoiceControlManager.this.supportConstraint);
                    } catch (RemoteException remoteException) {
                        DeepHmiLog.logError(logCategory, "VoiceControlManager/handleVoiceSupportInfo on RemoteException", remoteException);
                        clientManager.handleRemoteException(requestingClient);
                    }
                }
            }
        }
    }

    /**
     * Only these three states make a session active, as used by isSessionIdle.
     */
    private static final int SESSION_STATE_START_REQUESTED = 2;
    private static final int SESSION_STATE_START_RECORDING = 3;
    private static final int SESSION_STATE_END_REQUESTED = 4;

    private boolean isSessionIdle(int sessionState) {
        boolean isIdle = true;
        switch (sessionState) {
            case SESSION_STATE_START_REQUESTED:
                // fall through
            case SESSION_STATE_START_RECORDING:
                // fall through
            case SESSION_STATE_END_REQUESTED:
                isIdle = false;
                break;
            default:
                isIdle = true;
        }
        return isIdle;
    }

    /**
     * Releases the holder without a resign, so responseHandler is not notified.
     */
    public void clearRequestingClient() {
        this.requestingClient = null;
    }

    /**
     * Log-only helpers: each maps its int to a label, and an unknown value is printed with the raw
     * number appended.
     */
    private static String sessionStateName(int sessionState) {
        String name;
        switch (sessionState) {
            case 0:
                name = "[VOICECONTROL_STATUS_UNAVAILABLE]";
                break;
            case 1:
                name = "[VOICECONTROL_STATUS_IDLE]";
                break;
            case 2:
                name = "[VOICECONTROL_STATUS_START_REQUESTED]";
                break;
            case 3:
                name = "[VOICECONTROL_STATUS_START_RECORDING]";
                break;
            case 4:
                name = "[VOICECONTROL_STATUS_END_REQUESTED]";
                break;
            default:
                name = "[UNKNOWN CONSTRAINT] " + sessionState;
        }
        return name;
    }

    private static String sessionConstraintName(int sessionConstraint) {
        String name;
        switch (sessionConstraint) {
            case 0:
                name = "[VOICECONTROL_SESSION_CONSTRAINT_NONE]";
                break;
            case 1:
                name = "[VOICECONTROL_SESSION_CONSTRAINT_NOHFP]";
                break;
            case 2:
                name = "[VOICECONTROL_SESSION_CONSTRAINT_ALREADYACTIVE]";
                break;
            case 3:
                name = "[VOICECONTROL_SESSION_CONSTRAINT_SCOTIMEOUT]";
                break;
            default:
                name = "[UNKNOWN CONSTRAINT] " + sessionConstraint;
        }
        return name;
    }

    private static String supportStateName(int supportState) {
        String name;
        switch (supportState) {
            case 0:
                name = "[VOICECONTROL_SUPPORT_STATUS_NOTSUPPORTED]";
                break;
            case 1:
                name = "[VOICECONTROL_SUPPORT_STATUS_VIRTUALCALLONLY]";
                break;
            case 2:
                name = "[VOICECONTROL_SUPPORT_STATUS_FULLSCO]";
                break;
            default:
                name = "[UNKNOWN STATE] " + supportState;
        }
        return name;
    }

    private static String supportConstraintName(int supportConstraint) {
        String name;
        switch (supportConstraint) {
            case 0:
                name = "[VOICECONTROL_SUPPORT_CONSTRAINT_NONE]";
                break;
            case 1:
                name = "[VOICECONTROL_SUPPORT_CONSTRAINT_MICANDSPEAKER]";
                break;
            default:
                name = "[UNKNOWN CONSTRAINT] " + supportConstraint;
        }
        return name;
    }

    public void onAppClientUnregistered(ClientId clientId) {
        DeepHmiLog.logInfo(logCategory, "VoiceControlManager/onAppClientUnregistered: " + clientId);
        // Removing the messenger stops all further messages to this client and, if it held
        // control, resigns on its behalf.
        removeVoiceControlMessenger(clientId);
    }

    /**
     * Each session state from onPointerDown reaches these listeners, whether idle or active,
     * before any client is messaged.
     */
    public interface SessionStatusListener {
        /**
         * @param sessionState the new voice control session state
         */
        void onSessionStatus(int sessionState);
    }
}
