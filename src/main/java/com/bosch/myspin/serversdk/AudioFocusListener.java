package com.bosch.myspin.serversdk;

import com.bosch.myspin.keyboardlib.AudioFocusChange;
import com.bosch.myspin.keyboardlib.AudioFocusChangeReason;
import com.bosch.myspin.keyboardlib.AudioFocusState;

/**
 * Listener for audio focus changes.
 */
public interface AudioFocusListener {

    /**
     * Called whenever an audio focus change state is sent to the application, together with the
     * reason for the change.
     * 
     * @param change audio focus change state sent
     * @param reason audio focus changed reason
     * @param currentState audio focus current state (after the change)
     */
    void onAudioFocusChanged(AudioFocusChange change, AudioFocusChangeReason reason, AudioFocusState currentState);
}
