/*
 * Eight named outcome kinds, covering errors and whether changes occurred.
 */
package com.bosch.myspin.keyboardlib;

public enum CloudErrorType {
    ALREADY_RUNNING,
    CLIENT_CONNECTION_ERROR,
    SERVER_ERROR,
    WRONG_PARAMETERS,
    NO_CHANGES,
    CHANGES,
    IO_ERROR,
    PERSISTENCE_ERROR
}
