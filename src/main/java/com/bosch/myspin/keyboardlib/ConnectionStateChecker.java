/*
 * Answers MySpinServiceController by reading the static state held by MySpinService; both
 * parameters go unused, so any context or package name gives the same answer.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;

import com.bosch.myspin.serverimpl.service.MySpinService;

/**
 * Tells {@link MySpinServiceController} the connection state of the mySPIN service (one of the
 * {@link com.bosch.myspin.serversdk.ConnectionStateNames} states). The service runs in the
 * application's own process, so its state is read directly.
 */
class ConnectionStateChecker {

    /**
     * @param context     the application context
     * @param packageName the package that hosts the service
     * @return the current connection state of the service
     */
    int getConnectionState(Context context, String packageName) {
        return MySpinService.getConnectionState();
    }
}
