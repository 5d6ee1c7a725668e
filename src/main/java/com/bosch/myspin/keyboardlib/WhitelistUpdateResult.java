package com.bosch.myspin.keyboardlib;

import java.util.Date;

/**
 * Outcome of one update attempt, passed to the subscriber. The timestamp is the storage's
 * last-modified time, not the time of the attempt.
 */
public class WhitelistUpdateResult {

    private final CloudErrorType status;

    private final Date timestamp;

    /**
     * Instantiates a new cloud update result.
     *
     * @param status     the cloud error type
     * @param timestamp  the timestamp of this result
     */
    public WhitelistUpdateResult(final CloudErrorType status, final Date timestamp) {
        this.status = status;
        this.timestamp = timestamp;
    }

    /**
     * Gets the cloud error type.
     *
     * @return the cloud error type
     */
    public CloudErrorType getStatus() {
        return status;
    }
}
