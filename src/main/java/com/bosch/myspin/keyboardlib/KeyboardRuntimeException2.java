package com.bosch.myspin.keyboardlib;

/**
 * Runtime Exception of the Keyboard library.
 */
public class KeyboardRuntimeException2 extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public KeyboardRuntimeException2(String string) {
        super(string);
    }
}
