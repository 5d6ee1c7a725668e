package com.bosch.myspin.keyboardlib;

/**
 * Package names of the language keyboards.
 */
public class KeyboardPackages {

    /**
     * Keyboard package names.
     */
    static final String[] keyboardPackages = {
            "com.bosch.myspin.keyboard.en",
            "com.bosch.myspin.keyboard.de",
            "com.bosch.myspin.keyboard.ru",
            "com.bosch.myspin.keyboard.fr",
            "com.bosch.myspin.keyboard.es",
            "com.bosch.myspin.keyboard.pt",
            "com.bosch.myspin.keyboard.nl",
            "com.bosch.myspin.keyboard.ko",
            "com.bosch.myspin.keyboard.ja",
            "com.bosch.myspin.keyboard.pinyin",
            "com.bosch.myspin.keyboard.ar"
    };
}
