/*
 * Reads the head unit's focus-control capability through the MySpinServerSdk singleton and turns
 * the SDK's failure into 0, so callers always get a plain int.
 */
package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;

/**
 * The focus-control capability of the connected head unit, which picks the keyboards' focus
 * controller: 0 for none (touch only), otherwise the bits of the supported common key sets.
 */
public final class KeyboardFocusProvider {

    /**
     * The private constructor stops instances from being made; the static method is the only entry
     * point.
     */
    private KeyboardFocusProvider() {
    }

    /**
     * @return the head unit's capability set, 0 while no head unit is connected
     */
    public static int getCapability() {
        try {
            return MySpinServerSdk.getInstance().getFocusControlCapabilities();
        } catch (SdkException e) {
            // getFocusControlCapabilities throws SdkException when there is no session or no
            // client data of the head unit, and both cases read as 0 here.
            return 0;
        }
    }
}
