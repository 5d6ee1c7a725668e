/*
 * Parcelled by name, so renaming a constant breaks reading on the other side.
 */
package com.bosch.myspin.serverimpl.service.analytics;

/**
 * Action of an analytics event: it opens (START) or closes (STOP) a group, or stands alone (SINGULAR).
 */
public enum EventAction {
    START,
    STOP,
    SINGULAR
}
