/*
 * Tracks whether the app can handle push-to-talk events, reports that capability to a service when
 * a connection comes up, and forwards each incoming push-to-talk event to the registered
 * listeners. The connected flag gates each send, and deinitialize drops the service, the
 * capability flag and all listeners.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushToTalkFeature {
    private volatile boolean canHandlePtt;
    private boolean connected;
    /**
     * A copy-on-write set ignores duplicate listeners and lets notifyListeners iterate over a
     * snapshot, so listeners added or removed during a notification do not disturb the loop.
     */
    private final Set<com.bosch.myspin.serversdk.PushToTalkListener> listeners = new CopyOnWriteArraySet();
    private volatile ServiceCallback service;

    public void initialize(ServiceCallback pttService) {
        DeepHmiLog.logD(DeepHmiLog.LogCategory.PushToTalk, "PushToTalkFeature/initialize()");
        this.service = pttService;
    }

    /**
     * While disconnected, the capability is dropped. onConnectionEstablished resends it if
     * canHandlePtt is set.
     */
    private synchronized void sendCapability(boolean canHandlePtt) {
        if (this.connected) {
            Bundle ptt = new Bundle();
            // The capability travels to the service as a single boolean in a bundle passed with
            // parameter id 23.
            ptt.putBoolean("KEY_CAN_HANDLE_PTT_EVENT", canHandlePtt);
            // Requires initialize to have run and deinitialize not since, because service is
            // otherwise null.
            this.service.onParamsChanged(23, ptt);
        }
    }

    public synchronized void onPushToTalkEvent() {
        DeepHmiLog.logD(DeepHmiLog.LogCategory.PushToTalk, "PushToTalkFeature/onPushToTalkEvent()");
        notifyListeners();
    }

    private void notifyListeners() {
        for (com.bosch.myspin.serversdk.PushToTalkListener listener : this.listeners) {
            listener.onPushToTalkEvent();
        }
    }

    public synchronized void deinitialize() {
        DeepHmiLog.logD(DeepHmiLog.LogCategory.PushToTalk, "PushToTalkFeature/deinitialize()");
        this.service = null;
        this.canHandlePtt = false;
        this.listeners.clear();
    }

    public synchronized void onConnectionEstablished() {
        DeepHmiLog.logD(DeepHmiLog.LogCategory.PushToTalk, "PushToTalkFeature/onConnectionEstablished()");
        // The flag is set before sending because sendCapability does nothing while disconnected.
        this.connected = true;
        if (this.canHandlePtt) {
            DeepHmiLog.logD(DeepHmiLog.LogCategory.PushToTalk, "PttFeature/onConnectionEstablished sending app capability to service. ");
            sendCapability(true);
        }
    }

    public void onDisconnected() {
        DeepHmiLog.logD(DeepHmiLog.LogCategory.PushToTalk, "PushToTalkFeature/onDisconnected()");
        this.connected = false;
    }
}
