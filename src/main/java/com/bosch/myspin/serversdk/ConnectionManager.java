package com.bosch.myspin.serversdk;

/**
 * A component of the server SDK's registry {@link SdkComponents}, which creates it on first use; no
 * other member of it is called. (Not the cloud's {@link com.bosch.myspin.keyboardlib.ConnectionManager}.)
 */
public class ConnectionManager {
}
