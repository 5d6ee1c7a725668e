/*
 * Tracks which clients declared they can handle push-to-talk, which client is currently resumed,
 * and the last voice-control session status. It uses these to decide whether a push-to-talk event
 * is forwarded and what availability the listener is told. Capability reports come through
 * onAppChangedPttCapability, and resume, pause, unregister, session and disconnect events come
 * from other callers. The listener reflects only the resumed app's capability; session status
 * affects forwarding alone.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.Message;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The state controller for the push-to-talk functionality. Forwards push-to-talk
 * events to the resumed app if it can handle them and notifies a listener about
 * changes of the push-to-talk availability.
 */
public class PttManager implements VoiceControlManager.SessionStatusListener {

    private final MySpinEventDelegate messageSender;
    private final PttStateListener listener;
    /**
     * Holds the last value passed to onSessionStatus. Events are forwarded only while it is 1, and
     * onDisconnected resets it to 0.
     */
    private int voiceControlState = 0;
    /**
     * Null when no app is resumed; only onAppResumed and onAppPaused change it.
     */
    private ClientId resumedApp;
    /**
     * The copy-on-write set allows adds, removes and contains checks from different threads
     * without an external lock. Membership follows ClientId equality.
     */
    private final Set<ClientId> pttCapableApps = new CopyOnWriteArraySet<>();

    /**
     * Create a new PTT-Manager.
     * @param messageSender used to send messages to clients
     * @param listener notified when the push-to-talk availability changes
     */
    public PttManager(final MySpinEventDelegate messageSender, final PttStateListener listener) {
        this.messageSender = messageSender;
        this.listener = listener;
    }

    /**
     * Sends a push-to-talk message to the resumed app if the voice control state
     * allows it and the app can handle push-to-talk events.
     */
    public void onPushToTalkEvent() {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onPushToTalkEvent()");
        // All three checks must pass; otherwise the event is dropped without any log. The pooled
        // Message with what 8 is handed to the message sender, addressed to the resumed app.
        if (voiceControlState == 1
                && resumedApp != null
                && pttCapableApps.contains(resumedApp)) {
            final Message message = Message.obtain();
            message.what = 8;
            messageSender.onMessageReceived(resumedApp, message);
            DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk,
                    "PttManager/onPushToTalkEvent send to client: "
                            + resumedApp.getId());
        }
    }

    /**
     * Reset any state related to VoiceControl.
     */
    public void onDisconnected() {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onDisconnected()");
        // The resumed app is left as it is, so the next onAppResumed call decides the listener
        // state again.
        pttCapableApps.clear();
        voiceControlState = 0;
    }

    /**
     * Call this to pass the current voice control state to the PTT-Manager.
     */
    @Override
    public void onSessionStatus(final int voiceControlState) {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onVoiceControlStateChanged()");
        this.voiceControlState = voiceControlState;
    }

    private void notifyPttState(final boolean pttFeatureIsEnabled) {
        listener.onPttStateChanged(pttFeatureIsEnabled);
    }

    /**
     * Updates the push-to-talk capability of an app. If the app is the resumed
     * app, the listener is notified.
     *
     * @param bundle the input bundle with the boolean key "KEY_CAN_HANDLE_PTT_EVENT"
     */
    public void onAppChangedPttCapability(final ClientId appPackage, final Bundle bundle) {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onAppChangedPttCapability()");
        if (bundle != null) {
            // A missing key counts as not capable, so the app is removed from the set.
            final boolean appIsCapable = bundle
                    .getBoolean("KEY_CAN_HANDLE_PTT_EVENT", false);
            if (appIsCapable) {
                pttCapableApps.add(appPackage);
            }
            else {
                pttCapableApps.remove(appPackage);
            }

            // Only a change for the resumed app reaches the listener. Example: B becomes capable
            // while A is resumed, so the set is updated silently and the listener hears true when
            // B is resumed.
            if (resumedApp != null && resumedApp.equals(appPackage)) {
                notifyPttState(appIsCapable);
            }
        } else {
            DeepHmiLog.logWarning(DeepHmiLog.LogCategory.PushToTalk,
                    "PttManager/onAppChangedPttCapability called with null-bundle.");
        }
    }

    /**
     * Call this to notify that an app was resumed.
     */
    public void onAppResumed(final ClientId packageName) {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onAppResumed(" + packageName +")");
        resumedApp = packageName;
        // A null client, or one that never declared the capability, reports false; the listener is
        // told on every resume either way.
        if (resumedApp != null && pttCapableApps.contains(resumedApp)) {
            notifyPttState(true);
        } else {
            notifyPttState(false);
        }
    }

    /**
     * Call this to notify that an app was paused.
     */
    public void onAppPaused() {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onAppPaused()");
        resumedApp = null;
        // Pausing always reports false, whatever the paused app's capability.
        notifyPttState(false);
    }

    /**
     * Call this to notify that an app was unregistered.
     */
    public void onAppUnregistered(final RegisteredApp app) {
        DeepHmiLog.logDebug(DeepHmiLog.LogCategory.PushToTalk, "PttManager/onAppUnregistered()");
        // The capability entry is dropped without notifying the listener, even if this app was the
        // resumed one.
        pttCapableApps.remove(app.getClientId());
    }

    /**
     * The interface for receiving a callback, when the state of the push to talk-functionality
     * changes.
     */
    public interface PttStateListener {
        /**
         * This method will be called if the state of the pushToTalk functionality changes, regardless whether it is enabled or disabled.
         *
         * @param pttFeatureIsEnabled {@code true} is pushToTalk is available for the active app, {@code false} otherwise.
         */
        void onPttStateChanged(boolean pttFeatureIsEnabled);
    }
}
