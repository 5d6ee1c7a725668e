/*
 * Static factory for BackgroundThread. Without a callback, messages from sendMessage go to the
 * Handler's default handleMessage, which does nothing, so such threads are useful only for
 * execute.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Handler;

/**
 * Creates the named background threads of the service and the stacks.
 */
public final class BackgroundThreadFactory {

    private BackgroundThreadFactory() {
    }

    public static BackgroundThread create(String name) {
        return new BackgroundThread(name, null);
    }

    public static BackgroundThread create(String name, Handler.Callback callback) {
        return new BackgroundThread(name, callback);
    }
}
