package com.bosch.myspin.keyboardlib;

/**
 * Listener which listens to the events driven by the FrameProvider.
 */
public interface FrameListener {

    /**
     * Notifies the listener that a new frame should be prepared for IVI.
     */
    void onFrameRequested();

    /**
     * Notifies the listener that a new frame is ready to be sent to IVI.
     */
    void onFrameReady(byte[] frameBuffer, int frameId);
}
