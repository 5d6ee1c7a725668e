/*
 * Accepts only 17-character colon-separated hexadecimal MAC addresses as valid, and compares
 * addresses without regard to case.
 */
package com.bosch.myspin.keyboardlib;

class StrictMatcher implements AddressMatcher {

    @Override
    public boolean matches(String actual, String expected) {
        // actual must be non-null; a null expected gives false.
        return actual.equalsIgnoreCase(expected);
    }

    @Override
    public boolean isValidAddress(String address) {
        if (address == null || address.length() != 17) {
            return false;
        }
        for (int i = 0; i < 17; i++) {
            char c = address.charAt(i);
            // i % 3 picks the slot: 0 and 1 must be hex digits and 2 must be a colon, so in
            // "AA:11:12:13:14:15" the colons sit at indices 2, 5, 8, 11 and 14.
            switch (i % 3) {
                case 0:
                case 1:
                    if (!((c >= '0') && (c <= '9')
                            || ((c >= 'A') && (c <= 'F'))
                            || ((c >= 'a') && (c <= 'f')))) {
                        return false;
                    }
                    break;
                case 2:
                    if (c != ':') {
                        return false;
                    }
                    break;
                default:
                    // Ignore.
            }
        }
        return true;
    }
}
