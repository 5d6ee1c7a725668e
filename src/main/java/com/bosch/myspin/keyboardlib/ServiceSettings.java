package com.bosch.myspin.keyboardlib;

/**
 * Marker interface for service settings.
 *
 */
public interface ServiceSettings {

}
