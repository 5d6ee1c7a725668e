package com.bosch.myspin.keyboardlib;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

/**
 * KeyClickDispatcher class is used to turn a key click event into a key down and a key up event.
 */
class KeyClickDispatcher {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Keyboard;

    /**
     * Starting at -1 lets the first click through without delay.
     */
    private long lastEventTime = -1;

    /**
     * The minimal delay between two consecutive key click events.
     */
    private static final int DELAY_BETWEEN_CONSECUTIVE_CLICKS = 50;

    /**
     * The delay between an action down and an action up event of the same button
     */
    private static final int DELAY_BETWEEN_DOWN_AND_UP_EVENT = 200;

    /**
     * Handler object used to run the input activities in the main thread of the application
     * and be able to delay posting actions.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Performs a key click; Takes the event time fire up ACTION_DOWN and ACTION_UP events
     * with slight delays to simulate a normal click on the MySpin application.
     *
     * @param uiContainer the view on which the key event is installed
     * @param keyEvent    the input key event
     */
    void postClickEvent(final View uiContainer, final KeyEvent keyEvent) {
        // Only events with action 1011 become a click; all others are ignored.
        if (keyEvent.getAction() == 1011) {
            DeepHmiLog.logDebug(logCategory, "KeyboardClickEventsDispatcher/postClickEvent");

            long eventTimeDown = keyEvent.getEventTime();
            final int actionUp = 1;
            final int actionDown = 0;
            int delay = 0;

            // Clicks closer than 50 ms to the previous release are pushed back. E.g. previous up
            // at 1200 and a new click at 1220 gives a down at 1250, posted 50 ms late.
            if (eventTimeDown - lastEventTime < DELAY_BETWEEN_CONSECUTIVE_CLICKS) {
                delay = DELAY_BETWEEN_CONSECUTIVE_CLICKS;
                eventTimeDown = lastEventTime + DELAY_BETWEEN_CONSECUTIVE_CLICKS;
            }
            // The up event comes 200 ms after the down, matching the second postDelayed offset.
            final long eventTimeUp = eventTimeDown + DELAY_BETWEEN_DOWN_AND_UP_EVENT;
            final int repeatCount = 0;
            final KeyEvent downEvent = new KeyEvent(0, eventTimeDown, actionDown,
                    keyEvent.getKeyCode(), repeatCount);

            final KeyEvent upEvent = new KeyEvent(0, eventTimeUp, actionUp,
                    keyEvent.getKeyCode(), repeatCount);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uiContainer.dispatchKeyEvent(downEvent);
                }
            }, delay);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uiContainer.dispatchKeyEvent(upEvent);
                }
            }, delay + DELAY_BETWEEN_DOWN_AND_UP_EVENT);

            // The next click is measured from this release time.
            lastEventTime = eventTimeUp;

        }
    }
}
