package com.bosch.myspin.keyboardlib;

import android.os.Handler;

/**
 * Creates the named background threads of the service and the stacks.
 */
public final class BackgroundThreadFactory {

    private BackgroundThreadFactory() {
    }

    public static IconTaskDispatcher create(String name) {
        return new IconTaskDispatcher(name, null);
    }

    public static IconTaskDispatcher create(String name, Handler.Callback callback) {
        return new IconTaskDispatcher(name, callback);
    }
}
