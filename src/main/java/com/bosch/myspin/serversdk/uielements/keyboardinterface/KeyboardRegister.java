/*
 * Keeps one process-wide list of keyboards supplied from outside, looked up by the language of a
 * locale, and forwards the requests those keyboards make to the single listener that shows them.
 * Access to the list and the setter is synchronized on the instance. The forwarding methods read
 * the listener once, without taking the lock.
 */
package com.bosch.myspin.serversdk.uielements.keyboardinterface;

import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the keyboards registered from outside and passes the keyboards' requests (hide, language
 * switch) on to the listener that shows them.
 */
public final class KeyboardRegister {

    /**
     * Told when a keyboard asks to be hidden or to switch to the next language.
     */
    public interface KeyboardRequestListener {
        void onHideRequest();

        void onLanguageButtonClick();
    }

    private static final KeyboardRegister instance = new KeyboardRegister();

    /**
     * Kept in registration order. Ids stay unique because registering an existing id replaces that
     * entry.
     */
    private final List<KeyboardExtension> externalKeyboards = new ArrayList<>();

    private KeyboardRequestListener requestListener;

    private KeyboardRegister() {
    }

    public static KeyboardRegister getInstance() {
        return instance;
    }

    /**
     * Adds a keyboard; a keyboard with the same id replaces the one registered before.
     */
    public synchronized void registerExternalKeyboard(KeyboardExtension extension) {
        // A replacement keeps the old entry's position, so it also keeps that entry's precedence
        // in getExternalKeyboard.
        for (int i = 0; i < externalKeyboards.size(); i++) {
            if (externalKeyboards.get(i).getId().equals(extension.getId())) {
                externalKeyboards.set(i, extension);
                return;
            }
        }
        externalKeyboards.add(extension);
    }

    /**
     * @return the registered keyboard that supports the locale's language, or null.
     */
    public synchronized KeyboardExtension getExternalKeyboard(Locale locale) {
        for (KeyboardExtension extension : externalKeyboards) {
            // Only the language part is compared, so en_US and en_GB find the same keyboard. When
            // several keyboards support the language, the one registered first wins.
            if (extension.getSupportedKeyboardLocals().contains(locale.getLanguage())) {
                return extension;
            }
        }
        return null;
    }

    public synchronized void setKeyboardRequestListener(KeyboardRequestListener listener) {
        requestListener = listener;
    }

    public void onHideRequest() {
        // The field is read once, so a listener cleared by another thread between the null check
        // and the call cannot cause a NullPointerException.
        KeyboardRequestListener listener = requestListener;
        if (listener != null) {
            listener.onHideRequest();
        }
    }

    public void onLanguageButtonClick() {
        KeyboardRequestListener listener = requestListener;
        if (listener != null) {
            listener.onLanguageButtonClick();
        }
    }
}
