package com.bosch.myspin.keyboardlib;

/**
 * Provider of the frame rate.
 */
public interface FrameRateProvider {

    /**
     * Must return 1 to 60; FrameProvider throws IllegalStateException otherwise.
     */
    int getMaxFps();
}
