package com.bosch.myspin.keyboardlib;

import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timeout detector, which generates a timeout event if the detector is not reset long enough.
 * <p>
 * Reset the detector with {@link #markActivity()}. The detector uses a separate
 * {@link Timer} thread to check if the last reset was not too long ago. Call {@link #stop()} to
 * remove the timer.
 */
public class TimeoutDetector {

    /** The log category to use */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.MySpinProtocol;

    // timeout handling
    private Timer timer;
    /**
     * Volatile because start writes these fields without the lock.
     */
    private volatile int timeoutMillis;
    private volatile boolean enabled = true;
    private volatile long lastActivityTime;

    /**
     * The delegate object for this {@link TimeoutDetector}.
     */
    private TimeoutDelegate delegate;

    /**
     * A delegate for a {@link TimeoutDetector} is notified via its delegate, if a timeout occurred.
     */
    public interface TimeoutDelegate {
        /** A timeout occurred. */
        void onTimeout();
    }

    /**
     * Constructor for {@link TimeoutDetector}, initializes the delegate object as well as the
     * {@link TimeoutDetector#timeoutMillis} value.
     *
     * @param delegate
     *            the delegate object for this {@link TimeoutDetector}.
     * @param timeoutMillis
     *            the timeout value in milliseconds
     */
    public TimeoutDetector(final TimeoutDelegate delegate, final int timeoutMillis) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate must not be null!");
        }
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("timeout value must be > 0!");
        }
        this.delegate = delegate;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Set the timeout value in milliseconds
     *
     * @param timeoutMillis
     *            the timeout value
     */
    synchronized void setTimeoutValue(final int timeoutMillis) {
        // Logs the old value. The check period set in start does not change; only the threshold
        // does.
        DeepHmiLog.logWarning(logger, "TimeoutDetector/setTimeoutValue: " + this.timeoutMillis);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Check if a timeout has occurred
     */
    private synchronized void checkForTimeout() {
        // elapsedRealtime is monotonic. With 2000 ms and checks every 2000 ms, activity 100 ms
        // after start is caught at the 4000 ms check, about two periods later.
        if ((SystemClock.elapsedRealtime() - lastActivityTime) > timeoutMillis) {
            DeepHmiLog.logWarning(logger, "TimeoutDetector/checkForTimeout: => timeout (" + timeoutMillis + ")");
            // When disabled the timeout is only logged, and the timer keeps checking.
            if (enabled) {
                delegate.onTimeout();
                // Stops its own timer, so after one timeout start must be called again.
                stop();
            }
        }
    }

    /**
     * Mark the current {@link SystemClock#elapsedRealtime()} time as the last activity time
     */
    public synchronized void markActivity() {
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    /**
     * Start this {@link TimeoutDetector}
     *
     * @param enable
     *            enables this {@link TimeoutDetector} instance
     */
    public void start(boolean enable) {
        // Not synchronized. If the timer already exists, only the flag and the activity time
        // change.
        enabled = enable;
        lastActivityTime = SystemClock.elapsedRealtime();
        if (timer == null) {
            timer = new Timer("mySPIN:TimeoutDetectorTimer");
            // The first check and the period both use timeoutMillis as it is at this moment.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        checkForTimeout();
                    } catch (RuntimeException e) {
                        DeepHmiLog.logError(logger, "TimeoutDetector/", e);
                    }
                }
            }, timeoutMillis, timeoutMillis);
        }
    }

    /** Stop this timeout detector. */
    public void stop() {
        // Also called from checkForTimeout while the lock is held.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
