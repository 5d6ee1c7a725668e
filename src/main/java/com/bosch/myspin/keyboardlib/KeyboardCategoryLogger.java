package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.keyboardlib.utils.KeyboardLogger;

/**
 * Logs {@link DeepHmiLog.LogCategory#Keyboard}
 */
class KeyboardCategoryLogger implements KeyboardLogger {

    /**
     * Every override forwards its message and throwable unchanged to DeepHmiLog under this one fixed
     * category, so all keyboard library output lands in the Keyboard category.
     */
    private static final DeepHmiLog.LogCategory category = DeepHmiLog.LogCategory.Keyboard;

    @Override
    public void logDebug(String message) {
        DeepHmiLog.logDebug(category, message);
    }

    @Override
    public void logInfo(String message) {
        DeepHmiLog.logInfo(category, message);
    }

    @Override
    public void logWarning(String message) {
        DeepHmiLog.logWarning(category, message);
    }

    @Override
    public void logError(String message) {
        DeepHmiLog.logError(category, message);
    }

    @Override
    public void logDebug(String message, Throwable tr) {
        DeepHmiLog.logDebug(category, message, tr);
    }

    @Override
    public void logInfo(String message, Throwable tr) {
        DeepHmiLog.logInfo(category, message, tr);
    }

    @Override
    public void logWarning(String message, Throwable tr) {
        DeepHmiLog.logWarning(category, message, tr);
    }

    @Override
    public void logError(String message, Throwable tr) {
        DeepHmiLog.logError(category, message, tr);
    }
}
