/*
 * Common start, stop and running-state contract the controller uses for both detectors.
 */
package com.bosch.myspin.serverimpl.connection.detector;

interface Detector {
    void start();

    void stop();

    boolean isRunning();
}
