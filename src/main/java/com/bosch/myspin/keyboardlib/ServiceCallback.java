package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

/**
 * Channel from the SDK features of this app to the mySPIN service.
 */
public interface ServiceCallback {

    /**
     * Sends changed parameters of the given type to the service, which forwards them to the head unit.
     *
     * @param type the parameter type (e.g. 21 launcher app state, 23 push-to-talk)
     * @param params the parameters
     */
    void onParamsChanged(int type, Bundle params);
}
