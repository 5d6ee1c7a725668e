/*
 * Result codes a news fetch reports, from success with or without changes to the kinds of failure.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Outcome of a news fetch, handed to {@link NewsCallback#onFinished}.
 */
public enum NewsStatus {
    ALREADY_RUNNING,
    CHANGES,
    NO_CHANGES,
    CLIENT_CONNECTION_ERROR,
    IO_ERROR,
    SERVER_ERROR,
    WRONG_PARAMETERS
}
