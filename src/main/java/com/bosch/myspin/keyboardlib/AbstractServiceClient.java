package com.bosch.myspin.keyboardlib;

import android.content.Context;

import com.bosch.myspin.disconnected.AppPreferences;

/**
 * Base implementation for all service clients. Each subclass should handle accesses to a given
 * service as a client.
 */
public abstract class AbstractServiceClient {
    /**
     * Application context.
     */
    protected Context context;
    /**
     * Handle to the service factory.
     */
    protected LiveServiceProvider service;
    /**
     * Manager to access and modify connection values.
     */
    protected AppPreferences connectionManager;

    /**
     * Constructor.
     *
     * @param context the current context.
     */
    public AbstractServiceClient(Context context) {
        this.context = context;
        // Subclasses keep their stored values through connectionManager. The service field stays
        // null here and has to be set by the subclass before any service call.
        connectionManager = AppPreferences.getInstance(context);
    }
}
