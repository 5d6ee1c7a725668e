package com.bosch.myspin.keyboardlib;

/**
 * This Exception is thrown when the Keyboard could not be set up.
 */
public class KeyboardSetupException extends KeyboardLibException {

    /**
     * No cause constructor, so only a message can be attached.
     */
    public KeyboardSetupException(String string) {
        super(string);
    }

}
