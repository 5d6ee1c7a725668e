package com.bosch.myspin.keyboardlib;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Arrays;

/**
 * Class providing an incremental framebuffer update mechanism.
 */
public class FrameProvider {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.ScreenCapturing;

    /**
     * An empty array means no frame has been stored yet; a full request then sends nothing.
     */
    private byte[] frameBuffer = new byte[0];

    /**
     * Stays 0 until onRuntimeBegins. scheduleNextFrame divides by it, so addFrame before
     * onRuntimeBegins throws ArithmeticException.
     */
    private int maxFps;

    private boolean incrementalRequestPending;

    /**
     * Holds -1 after a non-selective frame and 0 after resetState. A different frame with an equal
     * hash counts as unchanged.
     */
    private int lastFrameHash;

    private FrameListener frameListener;

    private final Handler handler;

    private FrameRateProvider frameRateProvider;

    private long lastRenderTime;

    private int iviFrameCount;

    private long lastIviFpsTime;

    private boolean frameReady;

    private long lastAppFpsTime;

    private int appFrameCount;

    private int frameId;

    /**
     * @param listener
     *              Must not be {@code null}. Objects implementing this interface will be notified about the new frames sent to IVI.
     * @param handler
     *              Must not be {@code null}.
     * @param frameRateProvider
     *              Must not be {@code null}. Frame rate provider which will be used to calculate next frame scheduling.
     */
    public FrameProvider(FrameListener listener, Handler handler, FrameRateProvider frameRateProvider) {
        if (listener == null) {
            throw new IllegalArgumentException("FrameProviderInterface must not be null.");
        }

        if (handler == null) {
            throw new IllegalArgumentException("Handler must not be null.");
        }

        if (frameRateProvider == null) {
            throw new IllegalArgumentException("FrameRateProviderInterface must not be null.");
        }

        this.frameListener = listener;
        this.handler = handler;
        this.frameRateProvider = frameRateProvider;
    }

    /**
     * Adds a frame to this provider. The frame is forwarded to IVI right away if an incremental request is pending.
     *
     * @param size
     *          Buffer size.
     * @param data
     *          Buffer object holding allocated frame data. Must not be {@code null}.
     * @param frameId
     *          Id of the frame sent by the client.
     * @param updateSelectively
     *          If set to true, Java-Layer frame updates will be performed selectively based on hash of each incoming buffer.
     *          If hash of the current frame coincides with the hash of the previous incoming frame, the frame will not be sent further
     *          to IVI.
     */
    public void addFrame(int size, SharedMemoryReader data, int frameId, boolean updateSelectively) {
        // frameId 0 is accepted; only negative ids are rejected.
        if (data == null || size <= 0 || frameId < 0) {
            throw new IllegalArgumentException("addFrame: invalid input.");
        }

        // Scheduled for every valid call, even when the frame is later dropped or the read fails,
        // so the request cycle keeps running.
        scheduleNextFrame();
        updateAppFps();

        // A fresh array per frame, so an array already passed to onFrameReady is never
        // overwritten.
        byte[] tempBuffer = new byte[size];

        try {
            int bytesRead = data.read(tempBuffer, 0, size);
            if (bytesRead > 0) {
                if (updateSelectively) {
                    int bufferHash = Arrays.hashCode(tempBuffer);
                    if (bufferHash == lastFrameHash) {
                        // Returning here skips the pending-request check, so a pending incremental
                        // request waits for a frame with a different hash.
                        return;
                    } else {
                        lastFrameHash = bufferHash;
                    }
                } else {
                    // The next selective frame is compared against -1 rather than a stale hash.
                    lastFrameHash = -1;
                }

                frameBuffer = tempBuffer;
                this.frameId = frameId;
                frameReady = true;
            } else {
                DeepHmiLog.logWarning(logCategory, "FrameProvider/addFrame, cannot read from input stream");
            }
        } catch (IOException e) {
            DeepHmiLog.logWarning(logCategory, "FrameProvider/addFrame failed: ", e);
        }

        // Also reached after a failed read; sendFrame(true) then sends only an earlier frame that
        // was not yet sent.
        if (incrementalRequestPending) {
            incrementalRequestPending = false;
            sendFrame(true);
        }
    }

    /**
     * Requests frame update from FrameProvider. If any new frame available at the moment of receiving a request,
     * the frame will be sent to IVI. Otherwise new frame will be sent immediately after it's ready (see {@link #addFrame(int, SharedMemoryReader, int, boolean)}.
     *
     * @param incrementalUpdate
     *          Set the flag to true if the frame is requested for an incremental update request. This way no frame will be sent to IVI,
     *          until the next call to {@link #addFrame(int, SharedMemoryReader, int, boolean)} with non-equal frame data.
     *          Set the flag to false otherwise. FrameProvider will immediately reply with the latest available frame.
     */
    public void requestFrame(boolean incrementalUpdate) {
        // A full request resends the latest frame even if it was already sent. An incremental
        // request sends only an unsent frame, or parks until the next addFrame.
        if (!incrementalUpdate && frameBuffer.length > 0) {
            sendFrame(false);
        } else if (frameReady) { //if there is a frame ready
            //send it
            sendFrame(true);
        } else {
            //no frame is available yet, perform lazy frame update after one becomes available
            incrementalRequestPending = true;
        }
    }

    /**
     * Schedules the next frame request based on the maximum FPS configured.
     */
    public void scheduleNextFrame() {
        long timeSinceLastRender = SystemClock.uptimeMillis() - lastRenderTime;
        // For example, maxFps 20 gives a 50 ms interval: 30 ms since the last render waits 20 ms,
        // and 60 ms waits 0. Integer division makes 15 fps 66 ms.
        long waitTime = (timeSinceLastRender > (1000 / maxFps)) ? 0 : (1000 / maxFps) - timeSinceLastRender;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameListener.onFrameRequested();
                // Taken after the listener returns, so the next interval starts when the callback
                // ends.
                lastRenderTime = SystemClock.uptimeMillis();
            }
        }, waitTime);
    }

    /**
     * Resets a pending incremental request and recalculates the maximal frame rate.
     */
    public void onRuntimeBegins() {
        DeepHmiLog.logDebug(logCategory, "FrameProvider/onRuntimeBegins");
        // A parked request from before the runtime started is dropped before the rate is read.
        resetPendingRequest();
        calculateMaxFps();
    }

    /**
     * Resets the current state of frame provider.
     */
    public void resetState() {
        DeepHmiLog.logDebug(logCategory, "FrameProvider/resetState, will reset current frame buffer and" +
                " internal state");
        // maxFps is kept, so onRuntimeBegins need not be repeated after a reset.
        incrementalRequestPending = false;
        frameBuffer = new byte[0];
        lastRenderTime = 0;
        iviFrameCount = 0;
        lastIviFpsTime = 0;
        frameReady = false;
        lastAppFpsTime = 0;
        appFrameCount = 0;
        frameId = 0;
        // With 0 here, a first selective frame whose hash is 0 is dropped.
        lastFrameHash = 0;
    }

    /**
     * Sends current frame to IVI.
     *
     * @param onlyReady If true that frame won't be sent until it's ready.
     */
    private void sendFrame(boolean onlyReady) {
        // With onlyReady false the current buffer is sent even if it was already sent.
        if (frameReady || !onlyReady) {
            frameListener.onFrameReady(frameBuffer, frameId);
            frameReady = false;
            updateIviFps();
        }
    }

    private void updateIviFps() {
        iviFrameCount++;
        long now = SystemClock.uptimeMillis();
        // Logs the count roughly once per second. With the time at 0 after a reset, the first
        // frame logs at once.
        if (now >= lastIviFpsTime + 1000) {
            DeepHmiLog.logDebug(logCategory, "FrameProvider/FPS-IVI: " + iviFrameCount);
            iviFrameCount = 0;
            lastIviFpsTime = now;
        }
    }

    private void updateAppFps() {
        appFrameCount++;
        long now = SystemClock.uptimeMillis();
        if (now >= lastAppFpsTime + 1000) {
            DeepHmiLog.logDebug(logCategory, "FrameProvider/FPS-APP: " + appFrameCount);
            appFrameCount = 0;
            lastAppFpsTime = now;
        }
    }

    private void resetPendingRequest() {
        if (!incrementalRequestPending) {
            DeepHmiLog.logDebug(logCategory, "FrameProvider/resetPendingFramebufferUpdateRequest: Not " +
                    "resetting pending incremental reset, because there is none.");
        } else {
            DeepHmiLog.logDebug(logCategory, "FrameProvider/resetPendingFramebufferUpdateRequest: " +
                    "Resetting pending incremental request!");
            incrementalRequestPending = false;
        }
    }

    private void calculateMaxFps() {
        maxFps = frameRateProvider.getMaxFps();
        DeepHmiLog.logDebug(logCategory, "FrameProvider/calculateMaxFPS: Will render with maximal " +
                "frame rate = " + maxFps);
        // Valid range is 1 to 60. The check follows the assignment, so an invalid value stays
        // stored after the throw.
        if (maxFps <= 0 || maxFps > 60) {
            throw new IllegalStateException("Calculated max FPS value is invalid, cannot proceed");
        }
    }
}
