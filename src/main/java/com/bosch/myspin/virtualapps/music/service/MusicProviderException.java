/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.bosch.myspin.virtualapps.music.service;

/**
 * Thrown by {@link MusicProvider} when the media store cannot be queried.
 */
class MusicProviderException extends Exception {

    MusicProviderException(String message) {
        super(message);
    }
}
