/*
 * A single callback with no arguments, so a listener learns only that a press happened.
 */
package com.bosch.myspin.serversdk;

/**
 * Told when the head unit's push-to-talk button is pressed while the app is on the head unit.
 */
public interface PushToTalkListener {

    void onPushToTalkEvent();
}
