/*
 * Shares one Context across the process through a static singleton: one side stores it and others
 * read it without locks.
 */
package com.bosch.myspin.serverimpl.service;

import android.content.Context;

/**
 * Holds the application context of the mySPIN service for the connection classes, which send
 * their broadcasts through it. MySpinService sets it when it is created.
 */
public final class ServiceContextHolder {

    private static final ServiceContextHolder INSTANCE = new ServiceContextHolder();

    /**
     * volatile, so a context set on one thread is seen by readers on other threads; getContext
     * returns null until setContext has run.
     */
    private volatile Context context;

    private ServiceContextHolder() {
    }

    public static ServiceContextHolder getInstance() {
        return INSTANCE;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
