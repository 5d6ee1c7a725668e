package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

/**
 * The focus-control capability of the connected head unit, which picks the keyboards' focus
 * controller: 0 for none (touch only), otherwise the bits of the supported common key sets.
 */
public final class KeyboardFocusProvider {

    private static volatile int capability;

    private KeyboardFocusProvider() {
    }

    public static int getCapability() {
        return capability;
    }

    public static void setCapability(int capabilitySet) {
        capability = capabilitySet;
    }
}
