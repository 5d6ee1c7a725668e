/*
 * Gives the handlers one way back into the session service. It covers client lifecycle changes
 * (register, visible, paused, hidden), the launcher's state report, and requests to place a call,
 * open the launcher, disconnect or start an activity.
 */
package com.bosch.myspin.serverimpl.service;

import android.content.Intent;
import android.os.Bundle;

import com.bosch.myspin.keyboardlib.ClientId;
import com.bosch.myspin.keyboardlib.RegisteredApp;

/**
 * Callbacks of the session service for the app-state, deep-HMI and SDK-method handlers
 * (keyboardlib AppManager, DeepHmiManager, RemoteMethodManager).
 */
public interface ServiceCallbacks {

    /** A client app registered with the service (new or restarted client). */
    void registerClient(RegisteredApp clientSession);

    /** The client app came to the foreground on the head unit. */
    void onClientVisible(RegisteredApp clientSession);

    /** The client app left the foreground. */
    void onAppPaused(RegisteredApp clientSession);

    /** The client app unregistered from the service. */
    void onClientHidden(RegisteredApp clientSession);

    /** A client asked to initiate a phone call; extras hold "name" and "phonenumber". */
    void handleCommand(Bundle extras);

    /** The launcher app reported its state. */
    void handleClientMessage(ClientId clientId, int launcherAppState);

    /** A client asked to open the launcher. */
    void openLauncher();

    /** A client asked to disconnect. */
    void disconnect();

    /** Starts the given app intent (app start from the head unit). */
    void handleIntent(Intent intent);

    void startActivity(Intent intent);
}
