package com.bosch.myspin.keyboardlib;

/**
 * Callbacks of {@link MySpinServiceController} about the binding to the mySPIN service.
 */
public interface ServiceCallbacks {

    /**
     * @param serviceInit the interface to set up the bound service
     */
    void onServiceBound(MySpinServiceInit serviceInit);

    /**
     * @param userRequested true if the service was stopped on the user's request
     */
    void onServiceUnbound(boolean userRequested);
}
