/*
 * Accepts every address as valid and treats any two addresses as matching, including nulls.
 */
package com.bosch.myspin.keyboardlib;

class PermissiveMatcher implements AddressMatcher {

    @Override
    public boolean matches(String actual, String expected) {
        return true;
    }

    @Override
    public boolean isValidAddress(String address) {
        return true;
    }
}
