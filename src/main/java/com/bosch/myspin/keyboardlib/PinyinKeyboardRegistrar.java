package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

/**
 * Passes the pinyin keyboard extension to the {@link KeyboardRegister}.
 */
public class PinyinKeyboardRegistrar {

    /**
     * One shared instance, so repeated register() calls pass the same object, which keeps its
     * cached keyboard view and focus color.
     */
    private static final KeyboardExtension extension = new PinyinKeyboardExtension();

    /**
     * Register the pinyin keyboard.
     */
    public static void register() {

        final KeyboardRegister register = KeyboardRegister.getInstance();
        register.registerExternalKeyboard(extension);
    }
}
