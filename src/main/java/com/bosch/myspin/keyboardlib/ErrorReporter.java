/*
 * Keeps error listeners in one static set backed by ConcurrentHashMap and shared by all users of
 * the class, so addListener may run on any thread, and adding the same listener twice leaves one
 * entry.
 */
package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the registered error listeners.
 */
public class ErrorReporter {
    private static final Logger logger = LoggerFactory.getLogger("Reporter");

    private static Set<ErrorListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<ErrorListener, Boolean>());

    /**
     * Adds a listener for errors.
     */
    public static void addListener(ErrorListener listener) {
        listeners.add(listener);
    }
}
