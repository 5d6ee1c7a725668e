package com.bosch.myspin.serverimpl.service;

import com.bosch.myspin.keyboardlib.ClientId;

/**
 * Finds the registered client apps of the session service.
 */
public interface ClientRegistry {

    /**
     * @return the client of the calling uid (and pid), or null if it is not registered
     */
    ClientId findClient(int callingUid, int callingPid);

    /**
     * @return true if the client may not take the voice session now (it is not in the foreground)
     */
    boolean isClientAllowed(ClientId clientId);
}
