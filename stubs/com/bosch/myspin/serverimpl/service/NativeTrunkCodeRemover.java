package com.bosch.myspin.serverimpl.service;

/*
 * Stand-in for the native trunk-code library the service calls before it asks the head unit to
 * dial, which cannot be had. It does the same work in plain Java: in an international number
 * (leading "+" or "00") the national trunk prefix written after the country code, as "(0)", is
 * dropped, e.g. "+49 (0)711 1234" becomes "+49 711 1234". Other numbers are returned unchanged.
 */
final class NativeTrunkCodeRemover {

    private NativeTrunkCodeRemover() {
    }

    static String removeRedundantTrunkCode(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String trimmed = phoneNumber.trim();
        if (trimmed.startsWith("+") || trimmed.startsWith("00")) {
            return trimmed.replaceFirst("\\s*\\(0\\)\\s*", " ");
        }
        return phoneNumber;
    }
}
