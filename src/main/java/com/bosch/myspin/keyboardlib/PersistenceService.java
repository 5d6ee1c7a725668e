package com.bosch.myspin.keyboardlib;

import android.content.Context;

/**
 * Possible service, which needs to store data.
 *
 * @see NewsService
 */
public interface PersistenceService {

    /**
     * Returns the context of the service's application.
     *
     * @return The application's current context.
     */
    Context getContext();

    /**
     * Returns a path to store files.
     *
     * @return The path to use.
     */
    String getStoragePath();

}
