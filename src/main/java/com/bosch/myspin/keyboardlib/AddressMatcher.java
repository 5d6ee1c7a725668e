package com.bosch.myspin.keyboardlib;

/**
 * Component that verifies if two addresses are the same.
 */
public interface AddressMatcher {

    /**
     * Checked once in startObserving with the handler's name. False means nothing is observed.
     */
    boolean isValidAddress(String address);

    /**
     * actual is a connected device's address, and expected is the handler's name.
     */
    boolean matches(String actual, String expected);

}
