package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;

/**
 * Provides event logging functionality.
 */
public class EventLogger2 {
    /**
     * Eager singleton. Any Context passed to setContext is held for as long as the class stays
     * loaded.
     */
    private static final EventLogger2 INSTANCE = new EventLogger2();
    /**
     * A single static Intent shared by all uses of the class.
     */
    private static final Intent LOG_EVENT_INTENT = new Intent("com.bosch.softtec.ACTION_LOG_EVENT_SDK");
    private Context context;

    /**
     * Private constructor.
     */
    private EventLogger2() {
    }

    /**
     * Set the Context to be used.
     *
     * @param ctx A Context.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns the singleton instance.
     *
     * @return The instance.
     */
    public static EventLogger2 getInstance() {
        return INSTANCE;
    }

}
