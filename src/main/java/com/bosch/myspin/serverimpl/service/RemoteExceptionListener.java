/*
 * A single callback that names the client whose remote call failed or whose binder died.
 */
package com.bosch.myspin.serverimpl.service;

import com.bosch.myspin.keyboardlib.ClientId;

/**
 * Told when a call into a registered client app failed or the app died.
 */
public interface RemoteExceptionListener {
    void onRemoteException(ClientId clientId);
}
