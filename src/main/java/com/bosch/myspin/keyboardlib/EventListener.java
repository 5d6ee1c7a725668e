package com.bosch.myspin.keyboardlib;

/**
 * Listener for Whitelist update result.
 */
public interface EventListener {
    /**
     * Listener for Whitelist update results.
     */
    public void onEvent(WhitelistUpdateResult result);
}
