package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.keyboardlib.utils.KeyboardLogger;

/**
 * Logs {@link Logger2.LogCategory#Keyboard}
 */
class KeyboardCategoryLogger implements KeyboardLogger {

    /**
     * Every override forwards its message and throwable unchanged to Logger2 under this one fixed
     * category, so all keyboard library output lands in the Keyboard category.
     */
    private static final Logger2.LogCategory category = Logger2.LogCategory.Keyboard;

    @Override
    public void logDebug(String message) {
        Logger2.logDebug(category, message);
    }

    @Override
    public void logInfo(String message) {
        Logger2.logInfo(category, message);
    }

    @Override
    public void logWarning(String message) {
        Logger2.logWarning(category, message);
    }

    @Override
    public void logError(String message) {
        Logger2.logError(category, message);
    }

    @Override
    public void logDebug(String message, Throwable tr) {
        Logger2.logDebug(category, message, tr);
    }

    @Override
    public void logInfo(String message, Throwable tr) {
        Logger2.logInfo(category, message, tr);
    }

    @Override
    public void logWarning(String message, Throwable tr) {
        Logger2.logWarning(category, message, tr);
    }

    @Override
    public void logError(String message, Throwable tr) {
        Logger2.logError(category, message, tr);
    }
}
