/*
 * Four constants for one request's outcome: success, in progress, client-side error or server-side
 * error.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.news.internal;

/**
 * State of one request of a news fetch (the news list or one resource file).
 */
public enum ResponseStatus {
    OK,
    RUNNING,
    CLIENT_ERROR,
    SERVER_ERROR
}
