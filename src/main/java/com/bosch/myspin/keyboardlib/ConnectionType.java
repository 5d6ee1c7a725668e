/*
 * Head-unit kinds; ConnectionHolder starts with and resets to UNKNOWN.
 */
package com.bosch.myspin.keyboardlib;

public enum ConnectionType {
    UNKNOWN, NGI, NLI, PCV, MLA, BRP, CHERY, BSOT
}
