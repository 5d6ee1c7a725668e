/*
 * Converts touch reports from the head unit into Android MotionEvents or plain arrays in the app's
 * pixels, multiplying coordinates by a scale factor that can be changed. Two values are shared
 * between calls: the last event time, which calculateUptime keeps from going backwards, and the
 * down time of the open gesture. dispatchTouches sets that down time on a down and toMotionEvent
 * clears it on an up, so dispatchTouches must run for a batch before its touches become events.
 * The stateful methods synchronize on the instance.
 */
package com.bosch.myspin.keyboardlib;

import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Turns the touches received from the head unit into touch events for the app in the foreground.
 * A touch carries its type (0 down, 1 up, 2 move: the MotionEvent actions), its position in head
 * unit pixels and the id (time stamp) the head unit gave it; a gesture runs from a down to an up. Positions are scaled to the app's
 * pixels by the scale factor (phone density over the density the app is drawn with on the car).
 */
public class TouchTranslator {

    /** Receives the translated touches. */
    public interface TouchTranslatorListener {
        void onTouchEvent(long eventTimeStamp, int[] type, int[] x, int[] y, int[] uniqueId, int numTouches);
    }

    /** Touches for apps of an old SDK: the types and positions the app reads. */
    public static class TouchData {
        public final int[] types;
        public final int[] xs;
        public final int[] ys;
        public final int[] ids;

        TouchData(int type, int x, int y, int id) {
            types = new int[]{type};
            xs = new int[]{x};
            ys = new int[]{y};
            ids = new int[]{id};
        }
    }

    /**
     * Multiplies head unit coordinates: with 2.0, an x of 100 becomes 200.
     */
    private float scaleFactor;
    /** event time of the down that began the current gesture, 0 while no touch is down */
    private long downTime;
    /**
     * The latest time handed out by calculateUptime; later times are never earlier than this.
     */
    private long lastEventTime;

    public TouchTranslator(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * @return true if all arrays hold at least numTouches entries and every type is a known one
     */
    public static boolean isValidTouchData(int[] type, int[] x, int[] y, int[] uniqueId, int numTouches) {
        // A count of 0 or less is invalid. Arrays longer than numTouches are allowed, and only the
        // first numTouches entries are checked.
        if (type == null || x == null || y == null || uniqueId == null || numTouches <= 0
                || type.length < numTouches || x.length < numTouches || y.length < numTouches
                || uniqueId.length < numTouches) {
            return false;
        }
        for (int i = 0; i < numTouches; i++) {
            // Only down, up and move pass; any other action, such as cancel, makes the whole batch
            // invalid.
            if (type[i] != MotionEvent.ACTION_DOWN && type[i] != MotionEvent.ACTION_UP
                    && type[i] != MotionEvent.ACTION_MOVE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The event time of a set of touches: now, but never before the previous event, so the
     * events reach the app in order.
     */
    public synchronized long calculateUptime(int[] type, int numTouches) {
        long now = SystemClock.uptimeMillis();
        // Example: with a last event time of 1000 and a clock reading of 990, the batch gets 1000.
        if (now < lastEventTime) {
            now = lastEventTime;
        }
        lastEventTime = now;
        return now;
    }

    /**
     * Keeps the down time of the gesture the touches belong to, for the motion events made from
     * them.
     */
    public synchronized void dispatchTouches(long timestamp, int[] type, int[] x, int[] y, int[] uniqueId,
                                             int numTouches, TouchTranslatorListener listener) {
        // Only downs change the down time; moves and ups leave it. All touches share one
        // timestamp, so several downs in one batch give the same value.
        for (int i = 0; i < numTouches; i++) {
            if (type[i] == MotionEvent.ACTION_DOWN) {
                downTime = timestamp;
            }
        }
    }

    /**
     * @return a MotionEvent of one touch, in the app's pixels
     */
    public synchronized MotionEvent toMotionEvent(long eventTime, int type, int x, int y, int uniqueId) {
        // With no recorded down, for example a move after reset, the event's own time serves as
        // the gesture start.
        long gestureStart = (downTime == 0) ? eventTime : downTime;
        // The down time is cleared after gestureStart has been taken, so the up still carries its
        // gesture's down time.
        if (type == MotionEvent.ACTION_UP) {
            downTime = 0;
        }
        // Coordinates stay as floats without rounding: x 101 at scale 1.5 gives 151.5. The meta
        // state is 0.
        return MotionEvent.obtain(gestureStart, eventTime, type, x * scaleFactor, y * scaleFactor, 0);
    }

    /**
     * @return the touch data of one touch for apps of an old SDK, in the app's pixels
     */
    public TouchData toTouchEventData(int type, int x, int y, int uniqueId) {
        // Here the scaled values are rounded to ints: x 101 at scale 1.5 gives 151.5, which
        // Math.round makes 152.
        return new TouchData(type, Math.round(x * scaleFactor), Math.round(y * scaleFactor), uniqueId);
    }

    public synchronized void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /** Forgets the gesture under way, e.g. when the app leaves the foreground. */
    public synchronized void reset() {
        // Until the next down, events use their own time as the gesture start.
        downTime = 0;
    }
}
